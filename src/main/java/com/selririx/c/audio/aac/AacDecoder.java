package com.selririx.c.audio.aac;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.selririx.codec.CodecCallback;

/**
 * AAC codec without codec specific data.
 */
public class AacDecoder extends AacCodec {

    /**
     * Class Constructor
     *
     * @param cb
     * @param sr
     * @param channels
     * @param br
     * @param aacType
     */
    public AacDecoder(CodecCallback cb, final int sr, final int channels, final int br, final int aacType) {
        super(AacDecoder.class.getName(), cb, sr, channels, br, aacType);
        // No csd-0 is set here, only the MIME type and the profile.
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        // The static profile is copied into this format now, so later AacCodec constructions do
        // not change it.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
    }

    @Override
    protected final boolean isAudio() {
        return true;
    }

    /**
     * Audio doesn't need an output surface.
     *
     * @return
     */
    @Override
    protected final Surface getOutputSurface() {
        return null;
    }

    @Override
    protected final int getMediaType() {
        return 1;
    }

    @Override
    protected final boolean shouldRender(MediaCodec.BufferInfo bi) {
        return false;
    }

}
