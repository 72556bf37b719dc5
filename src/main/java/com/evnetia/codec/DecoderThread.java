/*
 * Runs a MediaCodec decoder on its own looper thread. run() prepares a Looper, makes an
 * OutputPoller the Handler callback, configures the codec from format and loops until shutdown
 * quits the looper, then stops the codec. Callers feed input through dequeueInputBuffer and
 * queueInputBuffer, while the poller drains output every 10 ms, hands it to the FrameListener when
 * there is no output surface, and releases each buffer with render chosen by shouldRender.
 * requestRestart and requestFlush post messages 0 and 1 and block until the looper thread calls
 * signal().
 */
package com.evnetia.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.evnetia.media.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class DecoderThread extends Thread implements Runnable {
	private final class OutputPoller implements Handler.Callback, Runnable {
		private long baseTime = 0;
		private int frameCount = 0;
		private long lastOutputTime = -1;

		@Override
		public final void run() {
			String tag = null;
			// Uses a 0 timeout, so the looper thread never blocks here; the result is a buffer
			// index or a negative INFO_ code.
			int index = dequeueOutputBuffer(bufferInfo);
			if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					Logger.warn("Output format of " + getName()
							+ " Changed to " + codec.getOutputFormat()
									.toString());
					codec.getOutputFormat();
				} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					Logger.warn(
							"Output buffers modified lets update ourself");
					// Indices from later dequeues refer to the new array, so the cached one must
					// be replaced.
					outputBuffers = getOutputBuffers();
				} else if (index < 0) {
					tag = getName() + ":: FIXME:: Failed to get Output buffer... Unlikely";
				} else {
					ByteBuffer buffer = outputBuffers[index];
					if (buffer != null) {
						((Buffer) buffer).position(bufferInfo.offset);
						((Buffer) buffer).limit(bufferInfo.offset + bufferInfo.size);
					}

					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
						// When decoding to a surface, frames reach the screen through
						// releaseOutputBuffer and the listener gets nothing.
						if (getOutputSurface() == null) {
							callback.onOutputBuffer(buffer, bufferInfo);
						}
					} else {
						Logger.info(getName() + " :: EOS received... must be breaking from loop");
					}
					// An end-of-stream buffer is never rendered, and only rendered buffers raise
					// frameCount.
					boolean render = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
							&& shouldRender(bufferInfo);
					releaseOutputBuffer(index, render);
					if (render)
						frameCount++;
				}
			}

			Logger.checkAssert(tag == null, tag);

			// Repoll every 10 ms until bufferInfo.flags has BUFFER_FLAG_END_OF_STREAM set;
			// bufferInfo keeps its old value when nothing was dequeued.
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0)
				handler.postDelayed(this, 10);
		}

		@Override
		public final boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Releases the codec and configures a new one; configureCodec ends with signal(),
				// waking requestRestart.
				case 0:
					stopCodec();
					startDecoding();
					break;
				case 1:
					// Runs on the looper thread, so it cannot race the output poll; signal() then
					// wakes requestFlush.
					codec.flush();
					signal();
					break;
				default:
					throw new RuntimeException();
			}
			return true;
		}

		public final void startDecoding() {
			baseTime = 0;
			frameCount = 0;

			configureCodec(getOutputSurface());
			// Clears a previous end-of-stream flag, otherwise the first poll would not repost
			// itself; removeCallbacks keeps a restart from leaving two poll chains running.
			bufferInfo.flags = 0;
			handler.removeCallbacks(this);
			handler.postDelayed(this, 10);
		}

		public final void stopDecoding() {
			stopCodec();
		}
	}

	/**
	 * Created only in run(), so the request and shutdown methods need the thread started first.
	 */
	private Handler handler;
	private OutputPoller poller;
	/**
	 * Must hold at least KEY_MIME before the thread starts, since configureCodec reads it.
	 */
	protected MediaFormat format = new MediaFormat();
	protected MediaCodec codec = null;

	private FrameListener callback = null;

	private Surface surface = null;

	private ByteBuffer[] inputBuffers = null;
	private ByteBuffer[] outputBuffers = null;
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	/**
	 * Counts queued inputs across restarts; startDecoding resets only the rendered count.
	 */
	private int frameCounter = 0;
	/**
	 * Recomputed only for video, so audio keeps false.
	 */
	private boolean adaptivePlayback = false;

	protected DecoderThread(String name, FrameListener callback) {
		this.handler = null;
		this.poller = null;
		this.inputBuffers = null;
		this.outputBuffers = null;
		setName(name);
		this.callback = callback;
	}

	@Override
	public void run() {
		Logger.info("************* Starting " + getName() + " ******************");
		Looper.prepare();
		Looper.myLooper();
		this.poller = new OutputPoller();
		handler = new Handler(poller);
		poller.startDecoding();
		Looper.loop();
		// Reached only after shutdown quits the looper, so the codec is released on this thread.
		poller.stopDecoding();
		Logger.info("############## Stopped " + getName() + " ##################");
	}

	protected abstract boolean isAudio();

	/** start and configure codec with specific data which will be set after construction of the object */
	protected final void configureCodec(Surface surface) {
		try {
			codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
		} catch (Exception e) {
			// The cause is logged here; the thrown exception carries only a message.
			Logger.logException(e);
			throw new RuntimeException("Unable to create Decoder");
		}
		if (!isAudio()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				adaptivePlayback = codec.getCodecInfo()
						.getCapabilitiesForType(format.getString(MediaFormat.KEY_MIME))
						.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
			else
				adaptivePlayback = false;
		}
		Logger.info(getName() + "::Starting codec with Parameter + " + format.toString());
		// A null surface makes the codec return decoded data in output buffers.
		codec.configure(this.format, surface, null, 0);
		codec.start();
		inputBuffers = codec.getInputBuffers();
		outputBuffers = codec.getOutputBuffers();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			Logger.warn("Component started:: " + codec.getName());
		signal();
	}

	protected final void stopCodec() {
		Logger.info("Stopping codec " + getName());
		codec.flush();
		codec.stop();
		inputBuffers = null;
		codec.release();
		// Until configureCodec runs again, any call that uses codec will fail with a null
		// reference.
		codec = null;
		Logger.warn("Stopped codec " + getName());
	}

	//current input buffers of the codec
	public final ByteBuffer[] getInputBuffers() {
		return codec.getInputBuffers();
	}

	//Returned value is index in inputbuffer, timeout in microseconds
	public final int dequeueInputBuffer(long timeout) {
		return codec.dequeueInputBuffer(timeout);
	}

	//offset is always 0 here
	public final void queueInputBuffer(int index, int numbytes, long presentationTimeUs, int flags) {
		// Data must start at the beginning of the input buffer; every call, end-of-stream
		// included, raises frameCounter.
		codec.queueInputBuffer(index, 0, numbytes, presentationTimeUs, flags);
		frameCounter++;
	}

	public final int getQueuedFrames() {
		return frameCounter;
	}

	public final int getRenderedFrames() {
		return (poller != null) ? poller.frameCount : 0;
	}

	public final ByteBuffer[] getOutputBuffers() {
		return codec.getOutputBuffers();
	}

	//We use 0 timeout for non-blocking call
	public final int dequeueOutputBuffer(MediaCodec.BufferInfo info) {
		return codec.dequeueOutputBuffer(info, 0);
	}

	//render is true if you want it to render onto surface or false to avoid it..
	public final void releaseOutputBuffer(int index, boolean render) {
		codec.releaseOutputBuffer(index, render);
	}

	protected abstract Surface getOutputSurface();

	public final int getBitrate() {
		int val = -1;
		try {
			// getInteger throws when the key is absent, which leaves -1.
			val = format.getInteger(MediaFormat.KEY_BIT_RATE);
		} catch (Exception ex) {
		}
		return val;
	}

	protected abstract void onStatus(String status);

	public final void requestRestart() {
		// The monitor is held from posting until wait() releases it, so signal() on the looper
		// thread cannot notify before this thread waits.
		synchronized (this) {
			// Drops a restart still pending so repeated requests run once.
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
			awaitSignal();
		}
	}

	public final void shutdown() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			handler.getLooper().quitSafely();
		else
			handler.getLooper().quit();
		try {
			Logger.info(getName() + ":: Trying to join");
			// Waits for run() to stop the codec; calling this from the decoder thread itself would
			// never return.
			join();
			Logger.info(getName() + ":: Joined");
		} catch (InterruptedException ex) {
			Logger.logException(ex);
		}
	}

	public final void awaitSignal() {
		synchronized (this) {
			try {
				wait();
			} catch (InterruptedException ex) {
				Logger.logException(ex);
			}
		}
	}

	public final void signal() {
		synchronized (this) {
			notifyAll();
		}
	}

	protected abstract boolean shouldRender(MediaCodec.BufferInfo bufferInfo);

	public final boolean isAdaptivePlayback() {
		return adaptivePlayback;
	}

	public final void requestFlush() {
		synchronized (this) {
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
			awaitSignal();
		}
	}
}
