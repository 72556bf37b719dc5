/*
 * A RelativeLayout that shows a heart icon with a tap counter in its bottom-right corner. Each
 * receiveHearts call adds a short-lived HeartParticle that pops out of that corner, drifts up and
 * left on a sine-shaped sway, fades, shrinks and then removes itself. receiveHearts sizes the
 * travel area from this view's measured size, trims it at random and hands it to
 * HeartParticle.animateUp. animateUp builds an AnimationSet that includes two SwayAnimation legs.
 * The static swayAmplitude is set in initViews and read by every particle. The icon and counter
 * stay invisible until setHidden(false), and clicks on either are forwarded to this view's own
 * click listener.
 */
package com.selririx.android.uicommons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.Random;

public class HeartView extends RelativeLayout {

	/**
	 * Moves vertically from the start to the end Y value while swaying
	 * sideways along a sine curve.
	 */
	public static final class SwayAnimation extends Animation {

		/**
		 * Each type is 0, which is Animation.ABSOLUTE, so resolveSize in initialize returns the
		 * matching value unchanged, in pixels.
		 */
		private int startXType = 0;
		private int endXType = 0;
		private int startYType = 0;
		private int endYType = 0;

		private float startXValue = 0.0f;
		private float endXValue = 0.0f;
		private float startYValue = 0.0f;
		private float endYValue = 0.0f;

		private float startX;
		private float endX;
		private float startY;
		private float endY;

		private PointF cornerPoint;
		private PointF startPoint;
		private PointF endPoint;

		private float amplitude;

		public SwayAnimation(float startX, float endX, float startY,
				float endY, float amplitude) {
			super();

			this.amplitude = amplitude;

			this.startXValue = startX;
			this.endXValue = endX;
			this.startYValue = startY;
			this.endYValue = endY;

			this.startXType = 0;
			this.endXType = 0;
			this.startYType = 0;
			this.endYType = 0;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			// startPoint and endPoint are built in initialize, so the framework must initialize
			// this animation before any frame is applied.
			float savedStartY = startPoint.y;
			float savedEndY = endPoint.y;

			float curveHeigth = amplitude;

			// The vertical offset counts from zero and grows with progress by the span between the
			// two Y values, so only their difference matters: with start -50 and end -680 it is
			// -315 at half time and -630 at the end.
			float y = (savedEndY - savedStartY) * interpolatedTime;

			double freq = 3.4540000000000006 * y / 180;
			// The sideways offset comes from this sine alone, scaled by amplitude, so it stays
			// within plus or minus amplitude pixels and is zero where y is zero.
			float x = (float) ((curveHeigth) * Math.sin(freq));

			transformation.getMatrix().setTranslate(x, y);
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);

			// The framework calls this before the first frame with the sizes of this view and its
			// parent; with absolute types those sizes are not used.
			startX = resolveSize(startXType, startXValue, width, parentWidth);
			endX = resolveSize(endXType, endXValue, width, parentWidth);

			startY = resolveSize(startYType, startYValue, height, parentHeight);
			endY = resolveSize(endYType, endYValue, height, parentHeight);

			startPoint = new PointF(startX, startY);
			endPoint = new PointF(endX, endY);
			cornerPoint = new PointF(startX, endY);

		}

	}

	private boolean hidden = false;
	private int heartHeight = 0;
	private int heartWidth = 0;
	/**
	 * Shared by every HeartView and HeartParticle: each new HeartView rewrites it in initViews,
	 * and animateUp reads it when building its sway legs.
	 */
	public static int swayAmplitude = 0; // lower numbers = less sway
	private int baseOffset = 0;
	/**
	 * Pixel step used by receiveHearts to trim the particle's travel area by one to four steps.
	 */
	private int stepSize = 0;

	private int heartCount = 0; // number of hearts received so far
	private TextView countText = null;
	private ImageView heartIcon = null;

	public HeartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Must be assigned before initViews, because dpToPx reads this field.
		this.context = context;

		initViews();
	}

	public HeartView(Context context) {
		super(context);

		this.context = context;
		initViews();
	}

	public HeartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private int iconResId = -1;

	private Context context;

	private void initViews() {
		

		swayAmplitude = dpToPx(20);
		stepSize = dpToPx(20);
		baseOffset = dpToPx(12);
		heartHeight = dpToPx(50);
		heartWidth = dpToPx(50);

		heartIcon = new ImageView(getContext());
		// The id lets countText anchor itself ABOVE the icon.
		heartIcon.setId(R.id.imgHeartIcon);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the rule on.
		layoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
		layoutParams.rightMargin = dpToPx(15);
		addView(heartIcon, layoutParams);
		heartIcon.setClickable(true);
		heartIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger2.logInfo("heart_animation : onClick : imgHeartIcon : ");
				// Forwards taps on the icon to the listener set on this HeartView itself.
				HeartView.super.callOnClick();
			}
		});
		heartIcon.setVisibility(View.INVISIBLE);

		countText = new TextView(getContext());
		countText.setGravity(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams = new LayoutParams(dpToPx(30),
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
		layoutParams.addRule(ABOVE, heartIcon.getId());
		layoutParams.addRule(ALIGN_BASELINE);
		layoutParams.rightMargin = dpToPx(15);
		addView(countText, layoutParams);
		countText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger2.logInfo("heart_animation : onClick : txtHeartCount : ");
				HeartView.super.callOnClick();
			}
		});
		countText.setVisibility(View.INVISIBLE);

		heartIcon.setImageResource(R.drawable.heart_icon_big);

		countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		countText.setText("");

	}
	
	/**
	 * Fallback image for particles when receiveHearts is passed -1; if this is also -1, the
	 * particle draws its own vector heart.
	 */
	public void setIconResId(int resId)
	{
		this.iconResId = resId;
	}

	public void setHidden(boolean flag) {
		hidden = flag;

		if (hidden) {
			heartIcon.setVisibility(View.INVISIBLE);
			countText.setVisibility(View.INVISIBLE);
		} else {
			heartIcon.setVisibility(View.VISIBLE);
			countText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each call adds one heart: it bumps the counter, launches one particle and shows the new
	 * total. The travel area uses measured sizes, so before layout both of them start at zero.
	 */
	public void receiveHearts(int resId) {

		/**
		 * receive 1 heart per tap.
		 */
		int count = 1;
		Logger2.logInfo("heart_animation : heartsReceived : count : " + count);
		this.heartCount++;

		// This loop runs exactly once.
		for (int i = 0; i <= 0; i++) {

			Logger2.logInfo("heart_animation : popNewHeart");

			// go back as far as possible vertically
			int height = this.getMeasuredHeight();
			// go as far left as possible, add some variability
			int width = this.getMeasuredWidth();
			HeartParticle heart = new HeartParticle(getContext());
			
			// An image passed by the caller wins over iconResId; the bitmap is decoded anew on
			// every call.
			if (resId != -1) {
				heart.bitmap = BitmapFactory.decodeResource(
						heart.getResources(), resId);
			} else {
				if (this.iconResId != -1) {
					heart.bitmap = BitmapFactory.decodeResource(
							heart.getResources(), this.iconResId);
				}
			}
			LayoutParams layoutParams = new LayoutParams(heartWidth,
					heartHeight);
			layoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
			layoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
			// The negative margin pushes the particle 10dp past this view's right edge.
			layoutParams.rightMargin = (-1) * dpToPx(10);
			layoutParams.bottomMargin = (-1) * dpToPx(0);
			addView(heart, layoutParams);

			Random rand = new Random();
			// nextInt(9) yields 0 to 8. Values 0 to 3 shorten the height by four down to one step,
			// 5 to 8 shorten the width the same way, and 4 leaves both. With stepSize 40px, height
			// 800 and a roll of 1, the height becomes 680.
			int bar = rand.nextInt(9 - 0) + 0;
			switch (bar) {
			case 5:
				width = width - (stepSize * 4);
				break;
			case 6:
				width = width - (stepSize * 3);
				break;
			case 7:
				width = width - (stepSize * 2);
				break;
			case 8:
				width = width - (stepSize * 1);
				break;
			case 0:
				height = height - (stepSize * 4);
				break;
			case 1:
				height = height - (stepSize * 3);
				break;
			case 2:
				height = height - (stepSize * 2);
				break;
			case 3:
				height = height - (stepSize * 1);
				break;
			}

			// Only the Rect's width and height matter to animateUp, which uses them as travel
			// distances.
			heart.animateUp(new Rect(0, 0, width, height));
		}

		countText.setText(Integer.toString(heartCount));
	}

	/**
	 * A View that draws either a bitmap stretched to its own size or a filled heart path, and
	 * animates itself away once animateUp is called.
	 */
	public static final class HeartParticle extends View {

		private int color = Color.RED;
		/**
		 * Set by receiveHearts before the first draw; null selects the vector heart.
		 */
		Bitmap bitmap = null;

		private Path path = new Path();
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public HeartParticle(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			if (bitmap != null) {
				canvas.drawColor(Color.TRANSPARENT);

				Rect dst = new Rect(0, 0, this.getMeasuredWidth(),
						this.getMeasuredHeight());

				// A null source rectangle draws the whole bitmap, scaled into the view's bounds.
				canvas.drawBitmap(bitmap, null, dst, paint);
			} else {
				canvas.drawColor(Color.TRANSPARENT);

				paint.setShader(null);
				float width = this.getMeasuredWidth();
				float height = this.getMeasuredHeight();
				// Four cubic curves trace the outline from the notch at a fifth of the height,
				// around the left lobe down to the bottom tip at the centre, then up around the
				// right lobe back to the notch.
				path.moveTo(width / 2, height / 5);
				path.cubicTo(5 * width / 14, 0, 0, height / 15, width / 28,
						2 * height / 5);
				path.cubicTo(width / 14, 2 * height / 3, 3 * width / 7,
						5 * height / 6, width / 2, height);
				path.cubicTo(4 * width / 7, 5 * height / 6, 13 * width / 14,
						2 * height / 3, 27 * width / 28, 2 * height / 5);
				path.cubicTo(width, height / 15, 9 * width / 14, 0, width / 2,
						height / 5);

				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, paint);
			}
		}

		public void animateUp(Rect boundRect) {
			Random rand = new Random();

			// A random opaque colour, which shows only when no bitmap is set.
			int r = rand.nextInt(256);
			int g = rand.nextInt(256);
			int b = rand.nextInt(256);
			int a = 255;
			int barraca = Color.argb(a, r, g, b);
			color = barraca;

			// Negated so the sway legs move the particle upward; a 680px tall area gives an end Y
			// of -680.
			final int width = (-1) * boundRect.width();
			final int height = (-1) * boundRect.height();

			Logger2.logInfo("heart_animation : boundRect : "
					+ boundRect.toString());
			Logger2.logInfo("heart_animation : width : " + width + " height : "
					+ height);

			// true makes the children share the set's interpolator. fillAfter keeps the final
			// faded, shrunk state until the listener hides the view.
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setFillAfter(true);

			// Timeline: the pop-out leg and the grow run from 0 to 500ms, the float-up leg from
			// 600 to 3000ms, and the fade and shrink from 800 to 3200ms, when the set ends.
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(2400);
			fadeOut.setStartOffset(800);

			animationSet.addAnimation(fadeOut);

			// shrink while fading out
			float start = 1.f;
			float end = 0.f;
			// With no pivot given, scaling is about the particle's top-left corner.
			ScaleAnimation preScaleAnim = new ScaleAnimation(start, end, start,
					end);
			preScaleAnim.setDuration(2400);
			preScaleAnim.setStartOffset(800);
			animationSet.addAnimation(preScaleAnim);

			// heart floats up towards the bound rect
			SwayAnimation translateAnimation = new SwayAnimation(-20, width,
					-50, height, swayAmplitude);
			translateAnimation
					.setDuration(2400);
			translateAnimation.setStartOffset(600);
			animationSet.addAnimation(translateAnimation);

			// heart pops out from the icon
			translateAnimation = new SwayAnimation(0, -20, 0, -50,
					swayAmplitude);
			translateAnimation.setDuration(500);
			animationSet.addAnimation(translateAnimation);

			// grow while popping out
			start = 0.f;
			end = 1.f;
			ScaleAnimation postScaleAnim = new ScaleAnimation(start, end, start,
					end);
			postScaleAnim.setDuration(500);
			animationSet.addAnimation(postScaleAnim);

			animationSet
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Logger2.logInfo("heart_animation : self_destruct on end");
							// The view is hidden at once so it stops drawing. A Handler bound to
							// the current thread's looper removes it from its parent 100ms later,
							// outside this callback.
							HeartParticle.this.setVisibility(View.GONE);

							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									((ViewGroup) HeartParticle.this.getParent())
											.removeView(HeartParticle.this);
								}
							}, 100);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});

			this.startAnimation(animationSet);

		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			Logger2.logInfo("heart_animation : onAttachedToWindow");
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			Logger2.logInfo("heart_animation : onDetachedFromWindow");
		}

	}

	/**
	 * Multiplies dp by the screen density and rounds the result: at density 1.5, 12dp gives 18px.
	 */
	private int dpToPx(int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}
}
