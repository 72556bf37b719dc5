/*
 * Receives decoded output buffers with their info when decoding without surface.
 */
package com.evnetia.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface FrameListener {
	void onOutputBuffer(ByteBuffer outBuffer, MediaCodec.BufferInfo info);
}
