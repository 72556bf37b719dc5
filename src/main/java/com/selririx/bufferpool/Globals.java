package com.selririx.bufferpool;

/**
 * Sizes shared by the capture buffers.
 */
final class Globals {
    /** One pool slot holds a whole camera callback buffer (CameraCapturer.frameBufferSize). */
    static final int bitmapSize = CameraCapturer.frameBufferSize;
}
