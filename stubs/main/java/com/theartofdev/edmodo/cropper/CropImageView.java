// Stand-in for CropImageView of the Android-Image-Cropper library (com.theartofdev.edmodo:android-image-cropper),
// which is not served: an ImageView that shows the picked image with a crop rectangle the user can drag.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    private final Paint borderPaint = new Paint();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(Color.WHITE);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    /** Shows the bitmap with the library's default crop window: the image less 10 % on each side. */
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm != null) {
            float padX = bm.getWidth() * 0.1f;
            float padY = bm.getHeight() * 0.1f;
            cropRect.set(padX, padY, bm.getWidth() - padX, bm.getHeight() - padY);
        }
        invalidate();
    }

    /** The part of the image inside the crop window, or null when no image is shown. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(cropRect.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(cropRect.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF onScreen = new RectF(cropRect);
        getImageMatrix().mapRect(onScreen);
        onScreen.offset(getPaddingLeft(), getPaddingTop());
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(onScreen, borderPaint);
        } else {
            canvas.drawRect(onScreen, borderPaint);
        }
    }

    /** Dragging moves the crop window, kept inside the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] delta = {event.getX() - lastX, event.getY() - lastY};
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            inverse.mapVectors(delta);
            float dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, delta[0]));
            float dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, delta[1]));
            cropRect.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
