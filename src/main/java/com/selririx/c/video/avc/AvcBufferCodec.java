package com.selririx.c.video.avc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.selririx.c.video.VideoCodec;
import com.selririx.codec.CodecCallback;

/**
 * H264 codec without an output surface.
 */
public class AvcBufferCodec extends VideoCodec {
    /**
     * Alternative Constructor
     * cb callback to perform on Surface inited.
     * oWidth Output Width
     * oHeight Output Height
     * useSurfaceInput selects the surface color format instead of YUV420 semi planar
     */
    public AvcBufferCodec(  CodecCallback cb,
                            int oWidth, int oHeight, int frameRate, int keyFrameInterval, int bitRate, boolean useSurfaceInput) {
        // No scheduler and no surface are given. shouldRender always returns false here, so
        // frameSink is never read. Max sizes of -1 are skipped.
        super(AvcBufferCodec.class.getName(), cb, null, null, oWidth, oHeight, -1, -1, frameRate, keyFrameInterval, bitRate);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // These raw values match MediaCodecInfo.CodecProfileLevel AVCProfileBaseline (1) and
        // AVCLevel13 (16).
        format.setInteger(MediaFormat.KEY_PROFILE, 1);
        format.setInteger(MediaFormat.KEY_LEVEL, 16);
        // Surface input needs COLOR_FormatSurface. Otherwise frames are fed as YUV420 semi-planar
        // buffers.
        if (useSurfaceInput) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        } else {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        }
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
        return 1;
    }

    /**
     * This codec has no output surface.
     */
    @Override
    protected final Surface getOutputSurface() {
        return null;
    }

    @Override
    protected final boolean shouldRender(MediaCodec.BufferInfo bi) {
        return false;
    }

    @Override
    public final int getSampleFlags() {
        return 0;
    }
}
