/*
 * Receiver for codec events, each flagged audio or video: output format changes, each output
 * buffer with its format and video dimensions, and the measured delivered bitrate.
 */
package com.selririx.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface CodecCallback {

    public void formatChanged(boolean isAudio, MediaFormat format);

    public void dataReceived(boolean isAudio, ByteBuffer buffer,
            MediaCodec.BufferInfo bufferInfo, MediaFormat format, int width,
            int height, int rowStride, int sampleFlags);
    
	public void bitRateChanged(boolean isAudio, int bitrate);
}
