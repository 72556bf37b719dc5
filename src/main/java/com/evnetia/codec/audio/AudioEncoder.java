/*
 * Base for audio codec threads. The constructor puts sample rate and channel count into the shared
 * MediaFormat, leaving bitrate unset, and onStatus logs whatever the format currently holds.
 */
package com.evnetia.codec.audio;

import android.media.MediaFormat;

import com.evnetia.codec.DecoderThread;
import com.evnetia.codec.FrameListener;
import com.evnetia.media.Logger;

public abstract class AudioEncoder extends DecoderThread {
    protected AudioEncoder(String logTag, FrameListener frameQueue, int sampleRate, int channelCount) {
        super(logTag, frameQueue);
        Logger.debug("Audio Parameters requested:: samplerate = " + sampleRate + " Channel count = " + channelCount + " Bit rate = " + "-1");
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        Logger.warn("Chosen Audio Parameter:: Sampling Rate = " + sampleRate + " Channel Count = " + channelCount + " Bit rate = -1");
    }

    @Override
    protected final void onStatus(String msg) {
        // MediaFormat.getInteger throws when a key is missing, so any failure while building the
        // message is swallowed and the log line is skipped.
        try {
        Logger.info(msg + "::Audio Parameter:: Sampling rate = " + format.getInteger(MediaFormat.KEY_SAMPLE_RATE) +
                " Channel Count = " + format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) +
                " BitRate = " + getBitrate());
        } catch (Exception e) {

        }
    }
}
