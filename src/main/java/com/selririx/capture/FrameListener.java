package com.selririx.capture;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Receives captured frames: the buffer, its pool slot id, timing, rotation and size.
 */
public interface FrameListener {
    void frameReceived(boolean isAudio, ByteBuffer buffer, int bufferId, MediaCodec.BufferInfo bufferInfo,
                       int rotation, int width, int height);
}
