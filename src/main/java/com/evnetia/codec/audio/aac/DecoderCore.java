/*
 * Sets up an AAC-LC audio codec thread. It adds MIME type and profile to the format from
 * AudioEncoder and builds the two-byte csd-0 buffer from sample rate and channel count. It has no
 * output surface, and shouldRender always returns false.
 */
package com.evnetia.codec.audio.aac;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.evnetia.codec.FrameListener;
import com.evnetia.codec.audio.AudioEncoder;
import com.evnetia.media.Logger;

import java.nio.ByteBuffer;

public class DecoderCore extends AudioEncoder {
    public DecoderCore(FrameListener frameQueue, int sampleRate, int channelCount) {
        super(DecoderCore.class.getName(), frameQueue, sampleRate, channelCount);
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        int byteCount = 2;
        int sampleRateIdx = 0;
        // Maps the sample rate to its index in the listed rates, from 96000 down to 7350. A rate
        // not listed leaves the index at 0, the same as 96000.
        switch (sampleRate) {
            case 96000:
                sampleRateIdx = 0;
                break;
            case 88200:
                sampleRateIdx = 1;
                break;
            case 64000:
                sampleRateIdx = 2;
                break;
            case 48000:
                sampleRateIdx = 3;
                break;
            case 44100:
                sampleRateIdx = 4;
                break;
            case 32000:
                sampleRateIdx = 5;
                break;
            case 24000:
                sampleRateIdx = 6;
                break;
            case 22050:
                sampleRateIdx = 7;
                break;
            case 16000:
                sampleRateIdx = 8;
                break;
            case 12000:
                sampleRateIdx = 9;
                break;
            case 11025:
                sampleRateIdx = 10;
                break;
            case 8000:
                sampleRateIdx = 11;
                break;
            case 7350:
                sampleRateIdx = 12;
                break;
        }

        // Two-byte codec specific data: object type, sampling frequency index, channel configuration
        int sampleRateInt = sampleRateIdx;
        // Traced for 44100 Hz and two channels: index 4 gives audioProfile 4>>1|16 = 18, and csd =
        // 18<<8 | 4<<7 | 2<<3 = 4608+512+16 = 5136, which is 0x1410.
        int audioProfile = sampleRateInt >> 1 | 16;
        int csd = (audioProfile << 8) | (sampleRateInt << 7) | (channelCount << 3);
        Logger.error("CSDDDDDDDDDDDDDD = " + csd);
        // The high byte comes first, so 5136 becomes the bytes 0x14 and 0x10.
        byte[] csdArray = {
                (byte) ((csd & 65280) >> 8),
                (byte) (csd & 255)
        };
        for (int i = 0; i < byteCount; i++) {
            Logger.error("Byte["+i+"] = "+Integer.toHexString(csdArray[i]));
        }
        ByteBuffer csd0 = ByteBuffer.wrap(csdArray);
        format.setByteBuffer("csd-0", csd0);
    }

    @Override
    protected final boolean isAudio() {
        return true;
    }

    @Override
    protected final Surface getOutputSurface() {
        return null;
    }

    /**
     * Returning false means no output buffer is rendered, which fits the null surface above.
     */
    @Override
    protected final boolean shouldRender(MediaCodec.BufferInfo bufferInfo) {
        return false;
    }
}
