/*
 * Demuxes the media at url on one worker thread and passes each track's format, then each sample
 * in stream order, to a CodecCallback as if it came from an encoder. start launches the worker and
 * stop ends and joins it. The volatile running flag is shared by both threads, and worker is
 * guarded by the object's lock. After each full second of sample time, the kilobits read in that
 * window are reported for audio and for video.
 */
package com.selririx.transcoding;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.selririx.codec.CodecCallback;
import com.selririx.sdk.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads the media at a URL on its own thread and hands each track's format and each sample to a
 * CodecCallback, as an encoder would, with the bitrate of every second of samples.
 */
public final class Transcoder {
	private final String url;
	private Thread worker = null;
	private volatile boolean running = false;

	public Transcoder(String url) {
		this.url = url;
	}

	public synchronized void start(final CodecCallback callback) {
		// A second start while a worker exists does nothing; after stop, worker is null again and
		// start can run a new one.
		if (worker != null) {
			return;
		}
		running = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				pump(callback);
			}
		}, "Transcoder");
		worker.start();
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			running = false;
			t = worker;
			worker = null;
		}
		// The join is skipped when stop runs on the worker itself, for example from a callback,
		// since a thread cannot wait for its own end.
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void pump(CodecCallback callback) {
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(url);
			int tracks = extractor.getTrackCount();
			boolean[] audio = new boolean[tracks];
			MediaFormat[] formats = new MediaFormat[tracks];
			for (int i = 0; i < tracks; i++) {
				formats[i] = extractor.getTrackFormat(i);
				String mime = formats[i].getString(MediaFormat.KEY_MIME);
				audio[i] = mime != null && mime.startsWith("audio/");
				// Every track is selected, so samples of all tracks come back interleaved.
				extractor.selectTrack(i);
				callback.formatChanged(audio[i], formats[i]);
			}
			// One 1 MiB buffer is cleared and reused for each sample.
			ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long windowStartUs = -1;
			long[] windowBytes = new long[2];
			while (running) {
				int track = extractor.getSampleTrackIndex();
				if (track < 0) {
					break;
				}
				buffer.clear();
				int size = extractor.readSampleData(buffer, 0);
				if (size < 0) {
					break;
				}
				long timeUs = extractor.getSampleTime();
				// Maps the extractor's sync flag to the codec's key-frame flag; no other flag is
				// passed on.
				int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
				info.set(0, size, timeUs, flags);
				MediaFormat format = formats[track];
				int width = format.containsKey(MediaFormat.KEY_WIDTH) ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
				int height = format.containsKey(MediaFormat.KEY_HEIGHT) ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
				callback.dataReceived(audio[track], buffer, info, format, width, height, width, flags);
				// Index 0 sums audio bytes and index 1 those of every other track.
				int kind = audio[track] ? 0 : 1;
				windowBytes[kind] += size;
				if (windowStartUs < 0) {
					windowStartUs = timeUs;
				} else if (timeUs - windowStartUs >= 1000000) {
					// Example: 250,000 bytes read between 0 and 1,000,000 us give 250000 * 8 /
					// 1000 = 2000; the sample that closes a window is counted in it, and its time
					// starts the next window.
					callback.bitRateChanged(true, (int) (windowBytes[0] * 8 / 1000));
					callback.bitRateChanged(false, (int) (windowBytes[1] * 8 / 1000));
					windowBytes[0] = 0;
					windowBytes[1] = 0;
					windowStartUs = timeUs;
				}
				extractor.advance();
			}
		} catch (IOException e) {
			Logger2.logError("Transcoder cannot read " + url + ": " + e.getMessage());
		} finally {
			// Runs on every exit path, including an IOException from setDataSource and a stop
			// mid-stream.
			extractor.release();
		}
	}
}
