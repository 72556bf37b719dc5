/*
 * Contract through which a decoder asks whether to render a frame and is given the audio clock.
 */
package com.selririx.audio;

import android.media.MediaCodec;

public interface FrameScheduler {

    boolean shouldRender(MediaCodec.BufferInfo info);
    void setAudioClock(long timeUs);
}
