/*
 * Draws a dark grey rectangle over its bounds with the text centred on it in white. Both paints
 * are set up once in the constructor, and alpha and the colour filter are applied to both paints.
 */
package com.selririx.android.uicommons;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A dark placeholder with one line of white text centred on it; the text size is in sp.
 */
public class TextBadgeDrawable extends Drawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    public TextBadgeDrawable(Resources resources, String text, int size) {
        this.text = text;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Converts sp to pixels with the display metrics, so size 14 at a scaled density of 2
        // gives 28 px.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.getDisplayMetrics()));
        backgroundPaint.setColor(Color.DKGRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRect(bounds, backgroundPaint);
        // Ascent is negative and descent positive, so subtracting their average centres the glyphs
        // vertically. With a centre of 50, ascent -20 and descent 6, the baseline is 50 + 7 = 57.
        float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because setAlpha can lower the alpha of both paints.
        return PixelFormat.TRANSLUCENT;
    }
}
