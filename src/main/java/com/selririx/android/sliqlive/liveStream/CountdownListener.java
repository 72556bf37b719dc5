/*
 * Called by CountdownOverlay once its last tick hides the countdown text.
 */
package com.selririx.android.sliqlive.liveStream;

public interface CountdownListener {
    void onCountdownFinished();
}
