/*
 * Runs a dedicated thread that owns an AudioTrack playing 16-bit PCM, plus an AAC encoder started
 * through the CodecThread base. The constructor starts the thread and blocks until run() has built
 * the Handler, encoder and track and signalled back. startCodec and stopCodec post play or release
 * messages to the thread's Looper and wait for the handler to call signalWaiters, and every wait
 * and notify uses this object's monitor. writeSample copies each decoded PCM buffer and writes it
 * to the track, waiting while the track is not playing. Periodic position callbacks report an
 * audio clock to the FrameScheduler, shifted by the timestamp gaps that writeSample has added up.
 */
package com.selririx.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selririx.codec.CodecCallback;
import com.selririx.c.audio.aac.AacCodec;
import com.selririx.c.audio.aac.AacEncoder;
import com.selririx.sdk.Logger2;

import java.nio.ByteBuffer;

public class AudioRenderThread extends CodecThread implements AudioTrack.OnPlaybackPositionUpdateListener {

    /**
     * Receives the audio clock computed in onPeriodicNotification, once per AAC frame of played
     * samples.
     */
    private FrameScheduler listener;


    private AudioTrack      audioTrack;
    private int             sampleRate;
    private int             channelCount;
    private int             bitRate;

    private Handler         handler;

    /**
     * Microseconds per AAC frame, set in run(); writeSample uses it as the expected gap between
     * consecutive timestamps.
     */
    private long            frameDurationUs;
    private long            ticksPerFrame;
    /**
     * -1 means no sample has been written yet, so the next sample's whole timestamp becomes the
     * first offset.
     */
    private long            lastTimestampUs;
    /**
     * Running sum of timestamp gaps; onPeriodicNotification adds it to the track position so the
     * reported clock follows presentation times rather than played samples alone.
     */
    private long            timeOffsetUs;

    /**
     * Reused across writeSample calls and only ever grown, never shrunk.
     */
    private byte[]          pcmBuffer;

    private CodecCallback   sink;

    private int             streamType;

    final int[]         sampleRates = {
            7350, 8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000, 64000, 88200, 96000
    };

    public AudioRenderThread(FrameScheduler observer, int sampleRate, int channelCount, CodecCallback dataSink, int
            bitRate, int streamType)
    {
        this.sampleRate    = 0;
        this.channelCount  = 0;
        this.bitRate       = 0;
        this.handler       = null;
        this.frameDurationUs = 0;
        this.ticksPerFrame     = 0;
        this.lastTimestampUs = -1;
        this.timeOffsetUs    = 0;
        this.pcmBuffer     = null;
        this.sink          = null;
        this.streamType    = 0;

        this.setName(AudioRenderThread.class.getName());

        this.listener = observer;
        this.sink = dataSink;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitRate = bitRate;
        this.streamType = streamType;

        // The monitor is held from start() until wait() releases it. run() cannot enter
        // signalWaiters before this thread is waiting, so its notify cannot be lost.
        synchronized (this)
        {
            this.start();

            this.waitForSignal();
        }
    }


    /**
     * Blocks until some thread calls notifyAll on this object; an interrupt is logged and the
     * method returns as if signalled.
     */
    private void    waitForSignal()
    {
        synchronized (this)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException e)
            {
                Logger2.logException(e);
            }
        }
    }

    private void    signalWaiters()
    {
        synchronized (this)
        {
            this.notifyAll();
        }
    }

    /**
     * Runs on the render thread's Looper: 0 releases the track, 1 plays it, 2 pauses it, and 3 or
     * any other code throws.
     */
    private final class MessageCallback implements Handler.Callback
    {
        @Override
        public final boolean    handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:     // RELEASE
                    releaseTrack();
                    break;
                case 1:     // PLAY
                    playTrack();
                    break;
                case 2:     // PAUSE
                    pauseTrack();
                    break;
                case 3:
                {
                    int arg1 = msg.arg1;
                    int arg2 = msg.arg2;
                    notImplemented();
                    break;
                }
                default:
                    throw new RuntimeException();
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    }

    public final boolean    isPlaying()
    {
        synchronized (this)
        {
            return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        }
    }

    @Override
    public final void       startCodec()
    {
        synchronized (this)
        {
            // Dropping any queued play request first leaves at most one pending; the caller then
            // waits until playTrack signals, and wait() releases the monitor so the looper thread
            // can enter playTrack.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
            waitForSignal();
        }
    }

    @Override
    public final void       stopCodec()
    {
        synchronized (this)
        {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);

            // Wakes a writeSample call that is blocked waiting for playback, so it can recheck and
            // drop its sample once the track is released; then waits for releaseTrack's own
            // signal.
            signalWaiters();
            waitForSignal();
        }

        Logger2.logInfo("Trying to Join with Thread " + getName());
        try
        {
            // Returns only after run() has left Looper.loop(), stopped the encoder and cleared the
            // codec.
            join();
        }
        catch (InterruptedException e)
        {
            Logger2.logException(e);
        }

        Logger2.logInfo("Joined with Thread " + getName());
    }

    /**
     * Returns the current rate when it is already at or above sampleRate + threshold, and
     * otherwise the status from setPlaybackRate. Example: sampleRate 44100, threshold 200 and
     * current rate 44100 gives 44100 < 44300, so the rate is set to 44300 and SUCCESS comes back.
     */
    public final int    increasePlaybackRate(int play_rate_threshold)
    {
        int             playbackRate;

        playbackRate = audioTrack.getPlaybackRate();
        if (playbackRate < (sampleRate + play_rate_threshold))
        {
            playbackRate = audioTrack.setPlaybackRate(sampleRate + play_rate_threshold);
            if (playbackRate != AudioTrack.SUCCESS)
                Logger2.logError("[AB] playbackRate - increasePlaybackRateStepping - unable to increase playback "
                        + "rate current Playback rate = " + playbackRate);
        }

        return playbackRate;
    }

    /**
     * Lowers the rate to a fixed 500 Hz below sampleRate, with the same mixed return: the current
     * rate when no change is needed, or the set status otherwise.
     */
    public final int    decreasePlaybackRate()
    {
        int playbackRate = 0;

        playbackRate = audioTrack.getPlaybackRate();
        if (playbackRate > (sampleRate - 500))
        {
            playbackRate = audioTrack.setPlaybackRate(sampleRate - 500);
            if (playbackRate != AudioTrack.SUCCESS)
                Logger2.logError("[AB] playbackRate - decreasePlaybackRateStepping - unable to increase playback "
                        + "rate current Playback rate = " + playbackRate);
        }

        return playbackRate;
    }

    public final int    syncPlaybackRate()
    {
        if (sampleRate != audioTrack.getPlaybackRate())
            return audioTrack.setPlaybackRate(sampleRate);
        else
            return AudioTrack.SUCCESS;
    }

    /**
     * Runs on the looper thread. The position listener is cleared first so no periodic callback
     * reaches a released track. quitSafely on API 19 and later still handles messages already due,
     * while quit drops them; either way run() continues past Looper.loop().
     */
    public final void   releaseTrack()
    {
        synchronized (this)
        {
            audioTrack.setPlaybackPositionUpdateListener(null);
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;

            Logger2.logError("AudioTrack released");

            if (Build.VERSION.SDK_INT >= 19)
                handler.getLooper().quitSafely();
            else
                handler.getLooper().quit();

            signalWaiters();
        }
    }

    public final void       playTrack()
    {
        synchronized (this)
        {
            if (audioTrack != null)
                audioTrack.play();
            // Signals even when the track is null, so a startCodec caller never stays blocked.
            signalWaiters();
        }
    }

    public final void       pauseTrack()
    {
        synchronized (this)
        {
            if (audioTrack != null)
                audioTrack.pause();
            signalWaiters();
        }
    }

    public static void  notImplemented()
    {
        throw new RuntimeException("API not implemented");
    }


    @Override
    public void run()
    {
        Logger2.logInfo("************* Starting " + this.getName() + " ******************");

        // A Looper must exist on this thread before the Handler below is created, because that
        // Handler binds to the current thread's Looper.
        Looper.prepare();
        Looper.myLooper();

        handler = new Handler(new MessageCallback());
        codec = new AacEncoder(sink, sampleRate, channelCount, -1, bitRate);
        // Integer math truncates: for a 1024-sample frame at 44100 Hz this gives 1024000000 /
        // 44100 = 23219 µs. The line below gives the same period in 90 kHz ticks, 92160000 / 44100
        // = 2089.
        frameDurationUs = (1000 * 1000 * AacCodec.samplesPerFrame) / sampleRate;
        ticksPerFrame = (1000 * 90 * AacCodec.samplesPerFrame) / sampleRate;


        // A channel count of 2 maps to stereo, and any other value plays as mono.
        int channel = (channelCount == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);


        Logger2.logInfo("checking here , streamType " + streamType);
        audioTrack = new AudioTrack(streamType, sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
                AudioTrack.MODE_STREAM);



        // The notification period is in frames, so onPeriodicNotification fires once per AAC frame
        // of played samples.
        audioTrack.setPositionNotificationPeriod(AacCodec.samplesPerFrame);
        audioTrack.setPlaybackPositionUpdateListener(this);



        super.startCodec();


        Logger2.logInfo("Audio decoder started");
        // Releases the constructor, which is blocked in waitForSignal.
        signalWaiters();                    // Let the parent know
        Looper.loop();                      // Start the message loop
        Logger2.logInfo("lets stop Audio decoder");
        // Reached only after releaseTrack quits the Looper.
        super.stopCodec();

        codec = null;
        // Clears the static codec-specific data shared through AacCodec, so the next encoder does
        // not reuse it.
        AacCodec.codecSpecificData = null;

        Logger2.logInfo("############## Stopped " + this.getName() + " ##################");
    }

    @Override
    public void     onMarkerReached(AudioTrack track)
    {

    }

    @Override
    public void     onPeriodicNotification(AudioTrack track)
    {
        if (audioTrack != null)
        {
            // Frames played divided by the sample rate, in microseconds. Example: 88200 frames at
            // 44100 Hz gives 2,000,000 µs, before timeOffsetUs is added.
            long audioUs = (long) (((double) track.getPlaybackHeadPosition() / track.getSampleRate()) * 1000 * 1000);
            listener.setAudioClock(audioUs + timeOffsetUs);
        }
    }

    public final void   writeSample(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo)
    {

        // On the first sample the gap is the whole presentation time. After that it is the actual
        // gap minus one frame duration. Example: frame 23219 µs and last 1,000,000; a sample at
        // 1,023,219 adds 0, while one at 1,100,000 adds 76,781 to timeOffsetUs.
        long timediffUs, audioTimestampDiffInUs = bufferInfo.presentationTimeUs;

        if (lastTimestampUs != -1)
        {
            audioTimestampDiffInUs = bufferInfo.presentationTimeUs - lastTimestampUs - frameDurationUs;
        }

        timediffUs = audioTimestampDiffInUs;
        timeOffsetUs += audioTimestampDiffInUs;
        if (timediffUs != 0)
            Logger2.logNotice("ALEX :: Mark Discon " + timediffUs + " bufferInfo.presentationTimeUs = "
                + bufferInfo.presentationTimeUs + " lastAudioTimestampInUs = " + lastTimestampUs +
                " audioTimestampDiffInUs = " + frameDurationUs);

        lastTimestampUs = bufferInfo.presentationTimeUs;

        if (pcmBuffer == null || pcmBuffer.length < bufferInfo.size)
        {
            Logger2.logInfo("Decoded Audio buffer insufficient. Old size = " + (pcmBuffer != null ? pcmBuffer.length :
                    0) + " New one = " + bufferInfo.size);
            pcmBuffer = new byte[bufferInfo.size];
        }

        // Copies bufferInfo.size bytes from bufferInfo.offset; clear() then resets position and
        // limit so the caller can reuse the buffer.
        byteBuffer.position(bufferInfo.offset);
        byteBuffer.get(pcmBuffer, 0, bufferInfo.size);
        byteBuffer.clear();

        // Empty buffers still update the timestamps above, but nothing is written to the track.
        if (bufferInfo.size > 0)
            synchronized (this)
            {
                // Waits for a signal from playTrack, pauseTrack, releaseTrack or stopCodec, then
                // rechecks. If the track is still not playing, for example after release, the
                // sample is dropped rather than written.
                if (null != audioTrack && !isPlaying()) {
                    Logger2.logInfo(AudioRenderThread.this.getName() + " thread going into wait because " +
                            "Audio track is not in play mode yet. isPlaying = " + isPlaying());
                    waitForSignal();
                    Logger2.logInfo(AudioRenderThread.this.getName() + " thread came out of wait lets write data on " +
                            "track. isPlaying = " + isPlaying());
                }
                if (isPlaying()) {
                    audioTrack.write(pcmBuffer, 0, bufferInfo.size);
                } else {
                    Logger2.logInfo(AudioRenderThread.this.getName() + " Thread not writting this sample on Audio " +
                            "track as cleanup is initiated. isPlaying = " + isPlaying());
                }
            }

    }

}
