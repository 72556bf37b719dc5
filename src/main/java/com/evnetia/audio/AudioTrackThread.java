/*
 * Plays decoded AAC audio on an AudioTrack owned by a dedicated looper thread. The constructor
 * starts the thread and blocks until run has built the track. Play, pause and release requests go
 * to that thread's handler, and each caller waits on this object's monitor until the handler
 * method signals back. Decoded buffers arrive through onOutputBuffer and are written once the
 * track plays. Periodic track notifications report the audio clock, including timestamp gaps, to
 * the FrameSink.
 */
package com.evnetia.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evnetia.codec.FrameListener;
import com.evnetia.codec.audio.aac.DecoderCore;
import com.evnetia.media.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioTrackThread extends CodecThread implements
		AudioTrack.OnPlaybackPositionUpdateListener, FrameListener {
	private AudioTrack audioTrack;
	private FrameSink positionListener;

	private int sampleRate = 0;
	private int channelCount = 0;

	private Handler handler = null;
	private long frameDurationUs = 0;
	private long bufferDurationUs = 0;
	/**
	 * Presentation time of the previous decoded buffer, -1 before the first.
	 */
	private long lastTimestampUs = -1;
	/**
	 * Sum of timestamp gaps added to the play position to form the audio clock.
	 */
	private long timestampOffsetUs = 0;
	private byte[] pcmBuffer = null;

	public AudioTrackThread(FrameSink positionListener, int sampleRate, int channelCount) {
		setName(AudioTrackThread.class.getName());
		this.positionListener = positionListener;
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;

		// start runs inside the monitor, so run's signal blocks until wait releases it and cannot
		// be missed.
		synchronized (this) {
			start();
			awaitSignal();
		}
		// Also reached when run signalled just before throwing on a failed track creation.
		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			throw new RuntimeException("Failed to create AudioTrack SR " + sampleRate);
		}
	}

	private void awaitSignal() {
		synchronized (this) {
			try {
				wait();
			} catch (InterruptedException e) {
				Logger.logException(e);
			}
		}
	}

	private void signal() {
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	public final void startCodec() {
		requestPlay();
	}

	public final boolean isPlaying() {
		synchronized (this) {
			return (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		}
	}

	/**
	 * The extra signal wakes a writer blocked in onOutputBuffer so it drops its sample. The caller
	 * then waits for releaseTrack's signal and joins once the looper has quit.
	 */
	@Override
	public final void stopCodec() {
		synchronized (this) {
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
			signal();
			awaitSignal();
		}

		Logger.info("Trying to Join with Thread " + this.getName());
		try {
			join();
		} catch (InterruptedException e) {
			Logger.logException(e);
		}
		Logger.info("Joined with Thread " + this.getName());

	}

	/**
	 * Removing the pending message keeps at most one play request queued. The monitor is held
	 * while posting, so the handler's signal cannot arrive before the wait.
	 */
	public final void requestPlay() {
		synchronized (this) {
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
			awaitSignal();
		}
	}

	public final void requestPause() {
		synchronized (this) {
			handler.removeMessages(2);
			handler.sendEmptyMessage(2);
			awaitSignal();
		}
	}

	public final void releaseTrack() {
		synchronized (this) {
			audioTrack.setPlaybackPositionUpdateListener(null);
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
			Logger.error("AudioTrack released");

			// quitSafely still runs messages already due; older platforms only offer quit, which
			// drops them.
			if (Build.VERSION.SDK_INT >= 19) {
				handler.getLooper().quitSafely();
			} else {
				handler.getLooper().quit();
			}
			signal();
		}
	}

	public final void startPlayback() {
		synchronized (this) {
			if (audioTrack != null) {
				audioTrack.play();
			}
			// Signals even without a track so the requester is never left waiting.
			signal();
		}
	}

	public final void pausePlayback() {
		synchronized (this) {
			if (audioTrack != null) {
				audioTrack.pause();
			}
			signal();
		}
	}

	public static void notImplemented() {
		throw new RuntimeException("API not implemented");
	}

	// Message codes: 0 release, 1 play, 2 pause, 3 unsupported
	private final class MessageHandler implements Handler.Callback {
		@Override
		public final boolean handleMessage(Message msg) {

			int intValue01 = 0;
			int intValue02 = 0;
			switch (msg.what) {
			case 0:
				releaseTrack();
				break;
			case 1:
				startPlayback();
				break;
			case 2:
				pausePlayback();
				break;
			case 3:
				intValue01 = msg.arg1;
				intValue02 = msg.arg2;
				notImplemented();
				break;

			default:
				throw new RuntimeException();
			}

			return false;
		}
	}

	@Override
	public void run() {
		Logger.info("************* Starting " + this.getName() + " ******************");

		// The handler binds to the creating thread's looper, which must therefore be prepared
		// first.
		Looper.prepare();
		Looper.myLooper();
		handler = new Handler(new MessageHandler());

		codec = new DecoderCore(this, sampleRate, channelCount);
		int minAudioBufferSize = 0;

		// Microseconds for 1024 samples: at 44100 Hz, 1,024,000,000 / 44100 = 23219.
		frameDurationUs = ((1024000 * 1000) / sampleRate);
		bufferDurationUs = (1024 * 1000 * 90) / sampleRate;
		int channelFormat = (channelCount == 2) ? AudioFormat.CHANNEL_OUT_STEREO
				: AudioFormat.CHANNEL_OUT_MONO;
		minAudioBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelFormat,
				AudioFormat.ENCODING_PCM_16BIT);

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelFormat,
				AudioFormat.ENCODING_PCM_16BIT, minAudioBufferSize,
				AudioTrack.MODE_STREAM);

		if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			Logger.error("Retrying AudioTrack creation " + sampleRate + " Format "
					+ channelFormat);
			audioTrack.release();
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, ((sampleRate)),
					channelFormat, AudioFormat.ENCODING_PCM_16BIT, minAudioBufferSize,
					AudioTrack.MODE_STREAM);
		}

		// Create track and setup the callbacks
		boolean audioTrackInitialized = (audioTrack.getState() == AudioTrack.STATE_INITIALIZED);
		if (!audioTrackInitialized) {
			// Wakes the constructor before throwing so it can report the uninitialized track.
			signal();
			throw new RuntimeException("Failed to create AudioTrack SR " + sampleRate
					+ " Format " + channelFormat + " Min Buff " + minAudioBufferSize);
		}
		// Calls onPeriodicNotification every 1024 played frames.
		audioTrack.setPositionNotificationPeriod(1024);
		audioTrack.setPlaybackPositionUpdateListener(this);
		super.startCodec();
		Logger.info("Audio decoder started");
		// Wake the constructing thread once the track is ready
		signal();
		// Handles messages until releaseTrack quits the looper.
		Looper.loop();

		Logger.info("lets stop Audio decoder");
		super.stopCodec();
		Logger.info("############## Stopped " + this.getName() + " ##################");
	}

	public final long getFrameDurationUs() {
		return frameDurationUs;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		// Not used but is here for reminder
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		if (audioTrack != null) {
			int playHeadPositionInFrames = track.getPlaybackHeadPosition();
			int samplingRate = track.getSampleRate();
			// 44100 frames at 44100 Hz give 1,000,000 µs before the offset is added.
			long trackDurationInUs = (long) ((double) playHeadPositionInFrames / samplingRate
					* 1000.0 * 1000.0);
			trackDurationInUs += timestampOffsetUs;
			positionListener.setAudioClock(trackDurationInUs);
		}
	}

	@Override
	public final void onOutputBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {

		long audioTimestampInUs = bufferInfo.presentationTimeUs;
		// The first buffer's whole timestamp becomes the offset; later ones add only the gap
		// beyond one frame. At 44100 Hz, a buffer at 1,023,219 after one at 1,000,000 adds 0,
		// while one at 1,100,000 adds 76,781.
		long audioTimestampDiffInUs = audioTimestampInUs;
		if (lastTimestampUs != -1) {
			audioTimestampDiffInUs = bufferInfo.presentationTimeUs - lastTimestampUs
					- frameDurationUs;
		}
		if (audioTimestampDiffInUs != 0) {
			Logger.notice("ALEX :: Mark Discon " + audioTimestampDiffInUs
					+ " bufferInfo.presentationTimeUs = " + bufferInfo.presentationTimeUs
					+ " lastAudioTimestampInUs = " + lastTimestampUs
					+ " audioTimestampDiffInUs = " + frameDurationUs);
		}

		timestampOffsetUs += audioTimestampDiffInUs;
		lastTimestampUs = bufferInfo.presentationTimeUs;

		// The copy buffer only grows, so it is reused whenever it is large enough.
		if (pcmBuffer == null || pcmBuffer.length < bufferInfo.size) {
			Logger.info("Decoded Audio buffer insufficient. Old size = "
					+ ((pcmBuffer != null) ? pcmBuffer.length : 0) + " New one = "
					+ bufferInfo.size);
			pcmBuffer = new byte[bufferInfo.size];
		}
		((Buffer) outputBuffer).position(bufferInfo.offset);
		outputBuffer.get(pcmBuffer, 0, bufferInfo.size);
		((Buffer) outputBuffer).clear();
		if (bufferInfo.size > 0) {
			synchronized (this) {
				// Waits for startPlayback, releaseTrack or stopCodec to signal; the sample is then
				// written only if playing, otherwise dropped.
				if (audioTrack != null && !isPlaying()) {
					Logger.info(getName()
							+ " thread going into wait because Audio track is not in play mode yet. isPlaying = "
							+ isPlaying());
					awaitSignal();
					Logger.info(getName()
							+ " thread came out of wait lets write data on track. isPlaying = "
							+ isPlaying());

				}
				if (isPlaying()) {
					audioTrack.write(pcmBuffer, 0, bufferInfo.size);
				} else {
					Logger.info(getName()
							+ " Thread not writting this sample on Audio track as cleanup is initiated. isPlaying = "
							+ isPlaying());
				}
			}
		}
	}
}
