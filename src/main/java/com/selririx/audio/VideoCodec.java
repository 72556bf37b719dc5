/*
 * Video decoder thread that picks an AVC surface decoder for videoFormat 0 or a VP8 decoder for 1,
 * and can rebuild it when a stream's format changes. Any other value leaves codec unassigned. Its
 * CodecCallback methods do nothing.
 */
package com.selririx.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.selririx.codec.CodecCallback;
import com.selririx.c.video.avc.AvcSurfaceCodec;
import com.selririx.c.video.vp8.Vp8Codec;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;

import java.nio.ByteBuffer;

public final class VideoCodec extends CodecThread implements CodecCallback {

    /**
     * -1 until configure runs.
     */
    int videoFormat = -1;

    public VideoCodec(FrameScheduler frameSink, int encodedStreamWidth, int encodedStreamHeight, Surface surface, int videoFormat) {

        configure(frameSink, encodedStreamWidth, encodedStreamHeight, surface, videoFormat);
    }

    private void configure(FrameScheduler frameSink, int encodedStreamWidth, int encodedStreamHeight, Surface surface, int videoFormat) {

        this.videoFormat = videoFormat;
        if (videoFormat == 0) {
            codec = new AvcSurfaceCodec(this, frameSink, encodedStreamWidth, encodedStreamHeight, surface);
        } else if (videoFormat == 1) {
            codec = new Vp8Codec(this, frameSink, encodedStreamWidth, encodedStreamHeight, surface);
        }
    }

    @Override
    public void formatChanged(boolean isVideo, MediaFormat format) {
        // nothing
    }

    @Override
    public void dataReceived(boolean isVideo, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaFormat outputFormat, int videoWidth, int videoHeight, int frameRate, int frames) {
        // nothing
    }

    @Override
    public void bitRateChanged(boolean isVideo, int bitRate) {
        // nothing
    }

    public boolean needsReconfigure(InputFrame currentFrame) {

        com.selririx.c.video.VideoCodec codec = (com.selririx.c.video.VideoCodec) this.codec;
        // getWidth() is compared against the stream width alongside getHeight(). Any
        // difference, or a format change, forces reconfiguration.
        return isFormatChanged(currentFrame) || codec.getWidth() != currentFrame.encodedStreamWidth || codec.getHeight() != currentFrame.encodedStreamHeight;
    }

    /**
     * Throws unless the frame's format differs. The old decoder's frame sink and surface are
     * reused, and so is its size, which the caller has already set from the frame. The old decoder
     * shuts down before the new one is built, and startAndWait blocks until the new one is
     * running.
     */
    public void restart(InputFrame inputFrame) {

        if (inputFrame.videoFormat == videoFormat)
        {
            throw new RuntimeException("FIXME:: Restart should not hit if format is unchanged");
        } else
        {
            Logger2.logError("Old Video format = " + videoFormat + " New Video format" + inputFrame.videoFormat);
        }
        com.selririx.c.video.VideoCodec codec = (com.selririx.c.video.VideoCodec) this.codec;
        this.codec.shutdown();
        configure(codec.frameSink, codec.getWidth(), codec.getHeight(), codec.surface, inputFrame.videoFormat);
        this.codec.startAndWait();
    }

    public boolean isFormatChanged(InputFrame frame)
    {
        return videoFormat != frame.videoFormat;
    }
}
