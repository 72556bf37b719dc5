package com.selririx.c.video.vp8;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.selririx.c.video.VideoCodec;
import com.selririx.codec.CodecCallback;
import com.selririx.audio.FrameScheduler;

/**
 * VP8 codec working with an Android Surface.
 */
public class Vp8Codec extends VideoCodec {

    /**
     * Alternative Constructor
     *
     * @param cb callback to perform on Surface inited.
     * @param fScheduler How to schedule frame renderings
     * @param oWidth Output Width
     * @param oHeight Output Height
     * @param iSurface
     */
    public Vp8Codec(  CodecCallback cb,
                      FrameScheduler fScheduler,
                      int oWidth, int oHeight, Surface iSurface) {
        // Same limits as AvcSurfaceCodec: a 1920x1080 maximum, with frame rate, key frame interval
        // and bitrate passed as -1.
        super(Vp8Codec.class.getName(), cb, fScheduler, iSurface, oWidth, oHeight, 1920, 1080, -1, -1, -1);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_VP8);
    }

    /**
     * Required for MediaCodecThread abstract class
     */
    @Override
    protected final boolean isAudio() {
        return false;
    }

    /**
     * Type of Media
     */
    @Override
    protected final int getMediaType() {
        return 0;
    }

    /**
     * Surface passed in to the constructor.
     */
    @Override
    protected final Surface getOutputSurface() {
        return surface;
    }

    /**
    * Should render?
     *
     * @param bi MediaCodec bufferInfo
    */
    @Override
    protected final boolean shouldRender(MediaCodec.BufferInfo bi) {
        // Delegates to the scheduler, so a null fScheduler makes this throw.
        return frameSink.shouldRender(bi);
    }

    /**
     * Sync frame flag.
     */
    @Override
    public final int getSampleFlags() {
        // Every sample is reported with the sync-frame flag, unlike the AVC codecs, which return
        // 0.
        return MediaCodec.BUFFER_FLAG_SYNC_FRAME;
    }
}
