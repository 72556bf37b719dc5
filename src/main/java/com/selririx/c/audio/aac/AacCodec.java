package com.selririx.c.audio.aac;

import android.media.MediaCodecInfo;

import com.selririx.c.audio.AudioCodec;
import com.selririx.codec.CodecCallback;

/**
 * A base class for AAC codecs.
 */
public abstract class AacCodec extends AudioCodec {

    /**
     * These are shared by every AAC codec. Each constructor overwrites them, so the last codec
     * built sets the profile and frame size for all.
     */
    public static int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectELD;
    public static int samplesPerFrame = 512;  // AAC frame size.
    public static byte[] codecSpecificData = null;

    /**
     * Class Constructor
     *
     * @param name
     * @param cb
     * @param samplingRate
     * @param channelCount
     * @param bitRate
     * @param aacType 0 selects AAC-ELD, anything else AAC-LC
     */
    protected AacCodec(String name, CodecCallback cb, int samplingRate, int channelCount, int bitRate, int aacType) {
        super(name, cb, samplingRate, channelCount, bitRate);
        // Example: aacType 0 gives ELD with 512 samples per frame, and 1 gives LC with 1024.
        if (aacType == 0) {
            aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectELD;
            samplesPerFrame = 512;
        } else {
            aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
            samplesPerFrame = 1024;
        }
    }
}
