package com.selririx.c.audio.aac;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.selririx.codec.CodecCallback;
import com.selririx.sdk.Logger2;

import java.nio.ByteBuffer;

/**
 * AAC codec that sets up the codec specific data.
 */
public class AacEncoder extends AacCodec {

    /**
     * Class Constructor
     *
     * @param cb
     * @param sr
     * @param channels
     * @param br
     * @param aacType
     */
    public AacEncoder(CodecCallback cb, final int sr, final int channels, final int br, final int aacType) {
        super(AacEncoder.class.getName(), cb, sr, channels, br, aacType);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        // aacProfile was just reset from aacType by AacCodec's constructor.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
        // The static codec data is rebuilt for each encoder so it matches this encoder's
        // rate, channel count and profile.
        codecSpecificData = null;
        if (codecSpecificData == null) {
            if (aacProfile == MediaCodecInfo.CodecProfileLevel.AACObjectLC) {
                int samplingIndex = 0;
                int objectType = aacProfile;
                // Rates not listed fall back to index 0, the same as 96000.
                switch (sr) {
                    case 96000:
                        samplingIndex = 0;
                        break;
                    case 88200:
                        samplingIndex = 1;
                        break;
                    case 64000:
                        samplingIndex = 2;
                        break;
                    case 48000:
                        samplingIndex = 3;
                        break;
                    case 44100:
                        samplingIndex = 4;
                        break;
                    case 32000:
                        samplingIndex = 5;
                        break;
                    case 24000:
                        samplingIndex = 6;
                        break;
                    case 22050:
                        samplingIndex = 7;
                        break;
                    case 16000:
                        samplingIndex = 8;
                        break;
                    case 12000:
                        samplingIndex = 9;
                        break;
                    case 11025:
                        samplingIndex = 10;
                        break;
                    case 8000:
                        samplingIndex = 11;
                        break;
                    case 7350:
                        samplingIndex = 12;
                        break;
                    default:
                        samplingIndex = 0;
                }

                // object type (5 bits), sampling index (4 bits), channel config (4 bits)
                int csd = (objectType << 11) | (samplingIndex << 7) | (channels << 3);

                Logger2.logError("CSDDDDDDDDDDDDDD = " + csd);
                // Example, LC (2) at 44100 Hz stereo: (2<<11)|(4<<7)|(2<<3) = 0x1210, giving bytes
                // 0x12 and 0x10. A channel count above 15 spills into the sampling index bits.
                codecSpecificData = new byte[]{(byte) ((csd & 0xFF00) >> 8), // byte 1
                        (byte) (csd & 0x00FF)}; // byte 2

                for (int i = 0; i < codecSpecificData.length; i++) {
                    Logger2.logError("Byte[" + i + "] = " + Integer.toHexString(0xFF & codecSpecificData[i]));
                }

            } else {

                // Fixed codec specific data for the AAC-ELD profile
                codecSpecificData = new byte[]{(byte) 0xF8, (byte) 0xF0, 0x21, 0x28, (byte) 0x00, (byte) 0xBA, (byte) 0x00};
            }
        }
        // csd-0 is set on every encoder from the data just built.
        ByteBuffer csd0 = ByteBuffer.wrap(codecSpecificData);
        format.setByteBuffer("csd-0", csd0);
    }

    @Override
    protected final boolean isAudio() {
        return true;
    }

    @Override
    protected final int getMediaType() {
        return 0;
    }

    @Override
    protected final Surface getOutputSurface() {
        return null;
    }

    /**
     * On audio there is nothing to render.
     */
    @Override
    protected final boolean shouldRender(MediaCodec.BufferInfo bi) {
        return false;
    }


}
