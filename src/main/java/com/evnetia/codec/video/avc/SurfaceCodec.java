/*
 * AVC video codec thread that sends its output to the Surface passed in. It lets the FrameSink
 * decide, buffer by buffer, whether a decoded frame is rendered.
 */
package com.evnetia.codec.video.avc;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.evnetia.audio.FrameSink;
import com.evnetia.codec.FrameListener;
import com.evnetia.codec.video.MediaCodecWrapper;

public class SurfaceCodec extends MediaCodecWrapper {
    public SurfaceCodec(FrameListener frameQueue, FrameSink frameSink, int frameWidth, int frameHeight, Surface decoderSurface) {
        super(SurfaceCodec.class.getName(), frameQueue, frameWidth, frameHeight);
        surface = decoderSurface;
        this.frameSink =frameSink;
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    private Surface surface;
    private FrameSink frameSink;

    @Override
    protected final boolean isAudio() {
        return false;
    }

    @Override
    protected final Surface getOutputSurface() {
        return surface;
    }

    @Override
    protected final boolean shouldRender(MediaCodec.BufferInfo bufferInfo) {
        // The sink's answer is returned unchanged, so any timing or dropping rules live in
        // FrameSink, not here.
        return frameSink.shouldRender(bufferInfo);
    }
}
