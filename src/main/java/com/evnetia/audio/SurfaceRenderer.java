package com.evnetia.audio;

import android.media.MediaCodec;
import android.view.Surface;

import com.evnetia.codec.FrameListener;
import com.evnetia.codec.video.MediaCodecWrapper;
import com.evnetia.codec.video.avc.SurfaceCodec;

import java.nio.ByteBuffer;

/**
 * Video renderer. The codec draws straight onto the Surface, so output buffers need no handling
 * here; counters come from the wrapper.
 */
public final class SurfaceRenderer extends CodecThread implements FrameListener
{
    public SurfaceRenderer(FrameSink sink, int width, int height, Surface window)
    {
        this.codec = new SurfaceCodec(this, sink, width, height, window);
    }

    @Override
    public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo buffinfo)
    {
        // No more to do here for video since the decoder is configured to
        // render the video on the output surface
    }

    public int getQueuedFrames()
    {
        return ((MediaCodecWrapper) this.getCodec()).getQueuedFrames();
    }

    public int getRenderedFrames()
    {
        return ((MediaCodecWrapper) this.getCodec()).getRenderedFrames();
    }
}
