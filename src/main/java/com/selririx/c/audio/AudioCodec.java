package com.selririx.c.audio;

import android.media.MediaFormat;

import com.selririx.codec.CodecCallback;
import com.selririx.codec.MediaCodecThread;
import com.selririx.sdk.Logger2;

/**
 * Base class for audio codecs.
 */
public abstract class AudioCodec extends MediaCodecThread {

    /**
     * Class Constructor
     *
     * @param name
     * @param cb
     * @param samplingRate
     * @param channelCount
     * @param bitRate
     */
    protected AudioCodec(String name, CodecCallback cb, int samplingRate, int channelCount, int bitRate) {
        super(name, cb);
        Logger2.logDebug("Audio Parameters requested:: samplerate = " + samplingRate + " Channel count = " + channelCount + " Bit rate = " + bitRate);
        // Bitrate goes through the inherited setter; sample rate and channel count are written
        // directly into the shared format.
        this.setBitrate(bitRate);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, samplingRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        Logger2.logWarning("Chosen Audio Parameter:: Sampling Rate = "
                + samplingRate + " Channel Count = " + channelCount + " Bit rate = " + bitRate);
    }

    /**
     * Sets the bitrate of the codec.
     */
    public final void setBitRate(int targetRate) {
        this.setBitrate(targetRate);
    }

    /**
     * Get Sampling rate of the codec
     *
     * @return sampling rate
     */
    public final int getSamplingRate() {
        // The constructor always sets both keys, so these reads have a value unless the format is
        // changed later.
        return format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    /**
     * Get Channel Count of the codec
     *
     * @return channel Count
     */
    public final int getChannelCount() {
        return format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    /**
     * Logs the current audio parameters with the given prefix.
     *
     * @param which log prefix
     */
    @Override
    protected final void logParameters(final String which) {
        // MediaFormat.getInteger throws when a key is absent, so logging failures are swallowed
        // here and never reach the caller.
        try {
            Logger2.logInfo(
                    which
                            + "::Audio Parameter:: Sampling rate = "
                            + getSamplingRate() + " Channel Count = "
                            + getChannelCount() + " BitRate = "
                            + getBitrate());
        } catch (Exception e) {
        }
    }

    /**
     * Sample Flags
     */
    @Override
    public final int getSampleFlags() {
        // Audio reports -1, while the video codecs return 0 or the sync-frame flag.
        return -1;
    }

}
