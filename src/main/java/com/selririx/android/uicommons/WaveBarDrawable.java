/*
 * Draws three white bars whose heights step with a frame counter. startAnimation posts a tick on
 * the host view every 120 ms, and each tick bumps the phase and invalidates the drawable.
 * stopAnimation clears running, removes the pending tick and redraws at phase 0.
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
import android.view.View;

/**
 * Three vertical bars rising and falling like a level meter, redrawn on the host view while the
 * animation runs.
 */
public class WaveBarDrawable extends Drawable {

    private static final int BARS = 3;
    private static final long FRAME_MS = 120;

    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int phase = 0;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Once running is false, the chain ends without reposting.
            if (running) {
                phase++;
                invalidateSelf();
                host.postDelayed(this, FRAME_MS);
            }
        }
    };

    public WaveBarDrawable(Resources resources, View host) {
        this.host = host;
        paint.setColor(Color.WHITE);
    }

    public void startAnimation() {
        // The guard keeps a second tick chain from being posted, which would step the bars twice
        // per frame.
        if (!running) {
            running = true;
            host.postDelayed(tick, FRAME_MS);
        }
    }

    public void stopAnimation() {
        running = false;
        host.removeCallbacks(tick);
        // The reset means a restart begins from the same pattern, and the invalidate redraws the
        // bars at rest.
        phase = 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Bars and gaps alternate, filling 3 + 2 = 5 equal slots, so a 100 px width gives 20 px
        // each.
        float barWidth = bounds.width() / (BARS * 2f - 1f);
        for (int i = 0; i < BARS; i++) {
            // Each bar cycles through 4 heights, offset from its neighbour.
            float level = ((phase + i * 2) % 4 + 1) / 4f;
            // Bar i starts at slot 2i, so the bars start at 0, 40 and 80 px in the 100 px example.
            float left = bounds.left + i * 2 * barWidth;
            // At phase 0 the levels are 1/4, 3/4 and 1/4, so with an 80 px height the middle bar's
            // top is 60 px above the bottom.
            float top = bounds.bottom - bounds.height() * level;
            canvas.drawRect(left, top, left + barWidth, bounds.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
