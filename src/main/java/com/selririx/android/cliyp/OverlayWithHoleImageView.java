/*
 * Draws a full-view colour overlay with a transparent circular hole on top of the image. Until
 * setHole is given non-negative coordinates and a positive radius, only the image is drawn.
 */
package com.selririx.android.cliyp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sliq.android.sliq.R;

public class OverlayWithHoleImageView extends ImageView {

	private Paint overlayPaint;
	private float holeX, holeY, holeRadius;

	@SuppressLint("NewApi")
	public OverlayWithHoleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // -1 marks that no hole is set, and the check in onDraw then skips the overlay.
        holeX = -1;
        holeY = -1;
        holeRadius = -1;
        // setLayerType exists from API 11. The software layer lets the CLEAR circle erase overlay
        // pixels rather than render as black under hardware acceleration.
        if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);		
        }
	}
	
	public final void setHole(float x, float y, float radius) {
		holeX = x;
		holeY = y;
		holeRadius = radius;
		// postInvalidate allows the hole to be moved from a non-UI thread.
		postInvalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	    if (holeX >= 0 && holeY >= 0 && holeRadius > 0) {

			// Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circle edge. A fresh paint is
			// made on each draw so the CLEAR xfermode set on the previous pass does not erase the
			// fill.
			overlayPaint = new Paint(1);
			overlayPaint.setColor(getResources().getColor(R.color.color_help));
            overlayPaint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(overlayPaint);

            //creating hole
            overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawCircle(holeX, holeY, holeRadius, overlayPaint);

        }
	}

}
