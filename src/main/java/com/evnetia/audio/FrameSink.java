/*
 * Lets decoders push the audio clock and ask whether to render a buffer.
 */
package com.evnetia.audio;

import android.media.MediaCodec;

public interface FrameSink {
    void setAudioClock(long timeInUs);
    boolean shouldRender(MediaCodec.BufferInfo buffer);
}
