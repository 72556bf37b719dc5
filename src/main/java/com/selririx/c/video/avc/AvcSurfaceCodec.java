package com.selririx.c.video.avc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.selririx.c.video.VideoCodec;
import com.selririx.codec.CodecCallback;
import com.selririx.audio.FrameScheduler;
import com.selririx.sdk.Logger2;

/**
 * H264 codec working with an Android Surface.
 */
public class AvcSurfaceCodec extends VideoCodec {

    /**
     * Alternative Constructor
     *
     * @param cb callback to perform on Surface inited.
     * @param fScheduler
     * @param oWidth Output Width
     * @param oHeight Output Height
     * @param iSurface
     */
    public AvcSurfaceCodec(  CodecCallback cb,
                            FrameScheduler fScheduler,
                            int oWidth, int oHeight, Surface iSurface) {
        // Caps the size at 1920x1080. Frame rate, key frame interval and bitrate are passed as -1,
        // so the first two stay unset.
        super(AvcSurfaceCodec.class.getName(), cb, fScheduler, iSurface, oWidth, oHeight, 1920, 1080, -1, -1, -1);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);

    }

    /**
     * Alternative Constructor
     *
     * @param cb callback to perform on Surface inited.
     * @param fScheduler
     * @param oWidth Output Width
     * @param oHeight Output Height
     * @param mediaFormat format supplying csd-0 and csd-1
     */
    public AvcSurfaceCodec(  CodecCallback cb,
                            FrameScheduler fScheduler,
                            int oWidth, int oHeight, MediaFormat mediaFormat) {
        // There is no output surface in this form, so getOutputSurface returns null.
        super(AvcSurfaceCodec.class.getName(), cb, fScheduler, null, oWidth, oHeight, 1920, 1080, -1, -1, -1);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        // The given format supplies the stream's csd-0 and csd-1. Only these two keys are taken
        // from it.
        format.setByteBuffer("csd-0", mediaFormat.getByteBuffer("csd-0"));
        format.setByteBuffer("csd-1", mediaFormat.getByteBuffer("csd-1"));
        Logger2.logInfo("our format = " + format.toString());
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

    @Override
    protected final boolean shouldRender(MediaCodec.BufferInfo bi) {
        // Requires a non-null scheduler. Both constructors pass fScheduler through unchanged.
        return frameSink.shouldRender(bi);
    }

    @Override
    public final int getSampleFlags() {
        // Unlike Vp8Codec, no sync-frame flag is reported.
        return 0;
    }
}
