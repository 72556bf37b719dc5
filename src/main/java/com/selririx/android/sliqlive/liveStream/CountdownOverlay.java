/*
 * Shows a counting-down number in a TextView, fading it out over each second, then hides the view
 * and tells an optional listener. start schedules the one tick runnable on a Handler bound to the
 * creating thread's looper, once at once and once per second after. Each tick shows remaining and
 * decrements it; the tick after it reaches zero hides the text and calls onCountdownFinished. With
 * the default count of 3, ticks at 0, 1000, 2000 and 3000 ms show 3, 2, 1 and then finish.
 */
package com.selririx.android.sliqlive.liveStream;

import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public final class CountdownOverlay {
    private TextView countView;
    private Animation fadeAnimation;
    private int remaining;
    private Handler handler = new Handler();
    private CountdownListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public final void run() {
            if (CountdownOverlay.this.remaining > 0) {
                CountdownOverlay.this.countView.setText("" + CountdownOverlay.this.remaining);
                CountdownOverlay.this.countView.startAnimation(CountdownOverlay.this.fadeAnimation);
                CountdownOverlay.this.remaining--;
            } else {
                CountdownOverlay.this.countView.setVisibility(8);
                if (CountdownOverlay.this.listener != null) {
                    CountdownOverlay.this.listener.onCountdownFinished();
                }
            }
        }
    };
    private int initialCount = 3;

    public CountdownOverlay(TextView countTextView) {
        countView = countTextView;
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(1000);
    }

    public final void start() {
        // Drops ticks still pending from an earlier start.
        handler.removeCallbacks(tick);
        countView.setText("" + initialCount);
        countView.setVisibility(0);
        remaining = initialCount;
        handler.post(tick);
        for (int i = 1; i <= initialCount; i++) {
            handler.postDelayed(tick, i * 1000);
        }
    }

    public final void setListener(CountdownListener listener) {
        this.listener = listener;
    }
}
