/*
 * Draws a filled pie wedge that starts at the top of the view and sweeps counterclockwise,
 * beginning as a full circle. Each updateSweep call shrinks the wedge as its time argument grows,
 * then redraws. The bounds come from a given RelativeLayout's size or, failing that, from the
 * view's own size at first draw.
 */
package com.selririx.android.cliyp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.selririx.sdk.Logger2;

public class ArcView extends View {

	private float startAngle = 270;
	/**
	 * A negative sweep runs counterclockwise; -360 from 270 degrees (the top) is a full circle.
	 */
	private float sweepAngle = -360;
	private boolean drawCenter = false;
	private int arcRadius = 180;

	private RectF arcBounds;
	private Paint fillPaint;
	private Paint outlinePaint;


	public ArcView(Context context) {
		super(context);
		initPaints(arcRadius);
	}
	
	public ArcView(Context context,AttributeSet attr) {
		super(context,attr);
		initPaints(arcRadius);
		Logger2.logInfo("check123 x = "+getWidth() +" "+getHeight());
	}
	
	public ArcView(Context context,RelativeLayout bitrateDurationView)
	{
		super(context);
        int[] locations={0,0};

        Logger2.logInfo("((RelativeLayout)findViewById(R.id.bitrate_duration_view)) = "+bitrateDurationView );
        bitrateDurationView.getLocationOnScreen(locations);
        int x=locations[0];
        int y=locations[1];
        int w=bitrateDurationView.getWidth();
        int h=bitrateDurationView.getHeight();
        Logger2.logInfo("check123 x = "+x +" y = "+y+" w = "+w+" h = "+h);
		// Only the layout's width and height are used; the bounds sit at this view's own origin,
		// and the screen position is only logged.
		arcBounds = new RectF(0,0,w,h);
		initPaints(arcRadius);

	}

	public final void initPaints(int radius) {
		this.arcRadius = radius;
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(0x6500FF00);
		fillPaint.setStrokeWidth(4.0f);
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStrokeWidth(4.0f);
		// Drawing with the center included and FILL style makes the arc a pie wedge, not a band.
		drawCenter = true;
		fillPaint.setStyle(Style.FILL);
		outlinePaint.setStyle(Style.FILL);
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		Logger2.logInfo("check123 x = "+getWidth() +" "+getHeight());
		if (arcBounds == null)
			arcBounds = new RectF(0,0,getWidth(),getHeight());
		canvas.drawArc(arcBounds, startAngle, sweepAngle, drawCenter, fillPaint);
		// Once the sweep has passed zero, it is put back to a full circle after this draw.
		if (sweepAngle > 0) {
			sweepAngle = -360;
		}

	}

	public final void updateSweep(long passedTimeInSeconds) {	
		// The argument is divided by 1000 in integer math and each unit adds 2 degrees. For
		// example, 90000 gives 90, so the sweep is -360+180=-180, half a circle. A value of 200000
		// gives +40, which is drawn once and then reset.
		sweepAngle = -360 + (passedTimeInSeconds / 1000) * 2.0f;
		Logger2.logInfo("mSweep = " + sweepAngle);
		invalidate();
	}

}
