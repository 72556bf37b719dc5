/*
 * Routes incoming InputFrames to two writer threads, one for audio and one for video. Each writer
 * creates its decoder thread on the first usable frame, then fills decoder input buffers from its
 * pending queue. The audio writer also tunes playback speed from how many milliseconds are queued
 * or inside the decoder, and drops queued frames above 1024 ms. Video output calls shouldRender,
 * which blocks until the audio clock given to setAudioClock reaches the frame's timestamp within
 * renderingMargin, and drops frames that are too late. The outer monitor guards running,
 * playbackEnabled, audioClock and bufferingLimit, while each writer's pendingFrames vector guards
 * its queue and its start handshake.
 */
package com.selririx.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.selririx.codec.CodecCallback;
import com.selririx.c.audio.aac.AacCodec;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;

import java.nio.ByteBuffer;
import java.util.Vector;

public final class StreamRenderer implements FrameScheduler {

	private TrackWriter audioWriter = null;
	private TrackWriter videoWriter = null;
	private int sampleRate = 0;
	private int channelCount = 0;
	private int bitDepth = 0;
	private android.view.Surface surface = null;
	private long audioClock = 0;
	private boolean playbackEnabled = true;
	private boolean finished = false;
	private boolean running = false;
	/**
	 * Last value returned by the audio writer's playback-rate adjustment.
	 */
	int decodeDelay = 0;

	private boolean needsFlush = false;

	/**
	 * absolutePts of the latest submitted audio input buffer; stays -1 until one has been sent.
	 */
	private long  lastAudioPts = -1;
	/**
	 * In milliseconds, the unit getBuffered reports; an audio enqueue wakes the writer only once
	 * queued audio reaches this, so clearBufferingLimit (0) makes every audio frame wake it.
	 */
	private long bufferingLimit = 5000; // 5Seconds.
	private long videoSyncMargin = 0;
	/**
	 * One AAC frame in microseconds, the tolerance shouldRender allows around the audio clock; it
	 * stays 0 until the audio writer gets its first frame.
	 */
	private long renderingMargin = 0;
	public interface SizeListener
	{
		public void onVideoSizeChanged(int width, int height);
	}
	
	/**
	 * The writer threads are not started here but by their first usable frame; playbackStream
	 * becomes the audio session id read when the audio renderer is created.
	 */
	public StreamRenderer(SizeListener listener, int sampleRate, int channelCount, int bitDepth, final android.view.Surface surface, int playbackStream) {
	
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
		this.bitDepth = bitDepth;
		this.surface = surface;
		needsFlush = false;
		running = true;
		
		audioWriter  = new TrackWriter("AudioWriter", listener);
		videoWriter = new TrackWriter("VideoWriter", listener);

		audioWriter.setSessionId(playbackStream);
	}

	public void clearBufferingLimit()
	{
		synchronized (this) {
			this.bufferingLimit = 0;
		}
	}

	public long getBufferingLimit()
	{
		synchronized (this) {
			return bufferingLimit;
		}
	}
    
	/**
	 * Clearing running under the outer monitor wakes a video frame held in shouldRender; joining a
	 * writer whose thread never started returns at once.
	 */
	public void stop() {
		
		synchronized (this) {
			running = false;
			notify();
		}
		
		if(videoWriter!=null)
		{
			videoWriter.stopAndJoin();
		}

		if(audioWriter!=null)
		{
			audioWriter.stopAndJoin();
		}
	}

	public long getAudioBuffered() {

		return audioWriter.getBuffered();
	}

	public long getVideoBuffered() {

		return videoWriter.getBuffered();
	}

	/**
	 * Frames that are neither audio nor video are freed and discarded.
	 */
	public void enqueueFrame(InputFrame frame)
	{
		if(frame.isAudioFrame())
    	{
	        audioWriter.enqueue(frame);
    	} else if(frame.isVideoFrame())
    	{
    		videoWriter.enqueue(frame);
    	} else
    	{
    		frame.free();
			new RuntimeException("Invalid stream arrives to player::: FIXME");
    	}
	}

	/**
	 * One writer per media type; its thread name decides which buffering formula getBuffered uses.
	 */
	public final class TrackWriter extends Thread implements CodecCallback {

		/**
		 * Also the monitor for the writer's start handshake and for its wake-ups.
		 */
		private Vector<InputFrame> pendingFrames = new Vector<InputFrame>();
		private CodecThread renderer = null;
		private InputFrame currentFrame = null;
		private long lastPts = -1;
        private boolean flushRequested = false;
        /**
         * Input buffers queued to the decoder and not yet matched by a dataReceived output; it is
         * turned into milliseconds of decoder-side buffering.
         */
        private int submittedBuffers = 0;
        private int sessionId = 0;
		private SizeListener listener;

		public TrackWriter(String threadName, SizeListener listener) {
			
			setName(threadName);
			this.listener = listener;
		}

        /**
         * The monitor is reentrant, so callers already holding pendingFrames can call this.
         */
        private void wakeUp() {
			synchronized(pendingFrames)
			{
            	pendingFrames.notify();
			}
        }

        /**
         * Starting the thread while holding the lock means its wakeUp in run, sent after
         * startCodec, cannot arrive before this thread is waiting, because wait is what releases
         * the lock.
         */
        private void startAndWait() {

			synchronized (pendingFrames) {

                start();
                synchronized (pendingFrames)
                {
                    try {
                        pendingFrames.wait();
                    } catch (InterruptedException e) {
                        Logger2.logException(e);
                    }
                }
            }
        }

		/**
		 * running is the outer field that both writers' loops test, so stopping either writer ends
		 * both loops.
		 */
		public void stopAndJoin() {
			
			synchronized (pendingFrames) 
			{
				running = false;
				wakeUp();
			}
			
			try {
				Logger2.logError("Joining with " + getName());
				join();
				Logger2.logError("Joined with " + getName());
			} catch (InterruptedException e) {
				Logger2.logException(e);
			}
		}
		
		/**
		 * Frees in FIFO order until empty; the caller holds the vector's lock where it is shared.
		 */
		private static void freeFrames(final Vector<InputFrame> frames)
		{
			while(!frames.isEmpty())
			{
				frames.remove(0).free();
			}
		}
		/**
		 * Video reports the absolutePts span of the queue divided by 1000; audio counts frames
		 * times one frame's integer milliseconds, e.g. 1024 samples at 48000 Hz gives 21 ms, so 10
		 * queued frames report 210.
		 */
		public long getBuffered() {
			long baseBuffering = 0;
			synchronized (pendingFrames)
			{
				if(!pendingFrames.isEmpty())
				{
					baseBuffering = getName().equals("VideoWriter")?
							((pendingFrames.lastElement().absolutePts - pendingFrames.firstElement().absolutePts) / 1000) :
							(pendingFrames.size() * (AacCodec.samplesPerFrame * 1000/(sampleRate)));
				}
				return baseBuffering;
			}
		}

		/**
		 * Video frames are freed until one carries non-zero width and height; that frame builds
		 * the decoder, blocks until it has started and reports the size. Frames arriving after
		 * stop are freed too.
		 */
		public void enqueue(InputFrame frame) {

			boolean mustDropFrame = false;
			synchronized (pendingFrames) {

				mustDropFrame = !running;
				if (running) {

					if (frame.isVideoFrame()) {
						if (renderer == null) {
							mustDropFrame = frame.encodedStreamWidth == 0 || frame.encodedStreamHeight == 0;
							if (!mustDropFrame) {
								Logger2.logInfo(getName() + ":: Creating Renderer for playback");
								renderer = new VideoCodec(StreamRenderer.this, frame.encodedStreamWidth, frame.encodedStreamHeight, surface, frame.videoFormat);
								startAndWait();
								listener.onVideoSizeChanged(frame.encodedStreamWidth, frame.encodedStreamHeight);
							}
						}
					} else if (frame.isAudioFrame()) {
						if (renderer == null) {
							Logger2.logInfo(getName() + ":: Creating Renderer for playback");
							renderer = new AudioRenderThread(StreamRenderer.this, sampleRate, channelCount, this, bitDepth, sessionId);
							// E.g. 1024 samples at 48000 Hz gives 1024 * 1000000 / 48000 = 21333
							// microseconds.
							renderingMargin = AacCodec.samplesPerFrame * (1000 * 1000) / sampleRate;
							// The same one-frame span in 90 kHz ticks.
							videoSyncMargin = (AacCodec.samplesPerFrame * (1000 * 90)) / sampleRate;
							startAndWait();
						}
					}
				}
					
				if (!mustDropFrame) {
					pendingFrames.add(frame);
					// Locks are taken in the order pendingFrames, then the outer monitor. Audio
					// wakes the writer only past the buffering limit; video wakes it on the
					// fragment that completes a frame.
					if((frame.isAudioFrame() && getBuffered() >= getBufferingLimit()) || 
							(frame.isVideoFrame() && frame.frame_complete))
					{	
						wakeUp();
					}
				} else {
					frame.free();
				}
			}
		}

		/**
		 * Starts the decoder, releases the thread blocked in startAndWait, then loops: take an
		 * input buffer, gather the fragments of one frame from the queue, copy them in and queue
		 * the buffer.
		 */
		@Override
		public void run() {

			Logger2.logInfo("****** " + getName() + " Thread Started ********");
			renderer.startCodec();
			Logger2.logWarning(getName() + ":: SYNC::: Unblock Thread Starting Pusher");
			wakeUp();
			ByteBuffer inputBuffers[] = renderer.getCodec().getInputBuffers();
			
			Vector<InputFrame> frames = new Vector<InputFrame>();
			// Forces one wait before the first frame is collected, so collection starts on a later
			// wake-up.
			boolean init = true;
			while (running) {
				int inputBufferIndex = renderer.getCodec().dequeueInputBuffer(-1);
				Logger2.logError("input buffer index = " + inputBufferIndex);
				if (inputBufferIndex != -1) {
					java.nio.ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
					inputBuffer.clear();
					inputBuffer.position(0);
					boolean packageCollected = false;
					// Set after a flush or a codec reconfiguration: nothing is submitted for this input buffer
					boolean retryInput = false;
					synchronized (pendingFrames)
					{
						// Moves fragments into the local list until one with frame_complete has
						// been taken.
						while(!packageCollected && running)
						{
							if(flushRequested)
							{
								Logger2.logError(getName() + " Processing flush");
								renderer.getCodec().flushCodec();
								freeFrames(pendingFrames);
								flushRequested = false;
								retryInput = true;
								Logger2.logError(getName() + " Flush completed");
								wakeUp();
								break;
							}
							InputFrame currentFrame = pendingFrames.isEmpty()? null : pendingFrames.elementAt(0);
							// Waits on the first pass, on an empty queue, or while audio is not
							// playing; continue re-checks after every notify, including the one
							// from stop.
							if(init || currentFrame == null || (renderer instanceof AudioRenderThread && !((AudioRenderThread) renderer).isPlaying()))
							{
								init = false;
								try {

									if(renderer instanceof AudioRenderThread)
									{
										((AudioRenderThread) renderer).isPlaying();
									}
									pendingFrames.wait();

									if(renderer instanceof AudioRenderThread)
									{
										((AudioRenderThread) renderer).isPlaying();
									}
								} catch (InterruptedException e) {
									Logger2.logException(e);
								}
								continue;
							}
							
							if (currentFrame.isVideoFrame()) {

								VideoCodec videoRenderer = (VideoCodec) renderer;
								com.selririx.c.video.VideoCodec codec = (com.selririx.c.video.VideoCodec) videoRenderer.getCodec();
								// On a size or format change the decoder is rebuilt before this
								// frame is taken. Playback is disabled meanwhile so shouldRender
								// drops frames, and the dequeued index is abandoned because it
								// belongs to the old decoder.
								if (videoRenderer.needsReconfigure(currentFrame)) {
									codec.configure(currentFrame.encodedStreamWidth, currentFrame.encodedStreamHeight, -1, -1,
											-1, -1, -1);

									Logger2.checkCondition(frames.isEmpty(),
											"Current Frame Queue must be empty as in its new SPS. "
													+ "Previous all frames must have been queued to decoder");
									listener.onVideoSizeChanged(currentFrame.encodedStreamWidth, currentFrame.encodedStreamHeight);
									disablePlayback();
									if (videoRenderer.isFormatChanged(currentFrame)) {
										videoRenderer.restart(currentFrame);
									} else {
										Logger2.logError("Adaptive playback unsupported hence restarting codec to coninue");
										videoRenderer.getCodec().setEncoderMode(false);
									}
									enablePlayback();
									inputBuffers = renderer.getCodec().getInputBuffers();
									retryInput = true;
									break; // Get new inputBufferIndex
								}
							}
							frames.add(currentFrame);
							packageCollected = currentFrame.frame_complete;
							pendingFrames.remove(0);
						}
					}

					if(retryInput)
					{
						continue;
					}

					// pts comes from the last fragment copied; flags come from the first video
					// fragment that sets one, with codec config taking priority over key frame.
					long pts = 0;
					long absolutePts = -1;
					int full_size = 0;
					int flags = 0;
					if (running) {

						while (!frames.isEmpty()) {
							InputFrame in = frames.remove(0);
							if(in.isVideoFrame() && flags == 0)
							{
								if(in.isConfig)
								{
									flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
								} else if (in.isKeyFrame) {
									flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
								}
							}

							inputBuffer.put(in.inp_frame, in.offset, in.size);
							full_size += in.size;
							// Converts 90 kHz ticks to microseconds, e.g. 90000 ticks gives
							// 1000000.
							pts = (in.pts * 1000L) / 90L;
							if(in.isAudioFrame())
							{
								absolutePts = in.absolutePts;
							}
							lastPts = in.pts;
							Logger2.logInfo("buffer sent to decoder. offset = " + in.offset + " size = " + in.size + " pts = " + in.pts + " absolute pts = " + in.absolutePts);
							Logger2.checkCondition(!in.frame_complete || full_size == in.frame_size, "FIXME:: Invalid state -> FrameComplete = "+ in.frame_complete+" sizeCopied = "+full_size +" frame.frame_size = "+in.frame_size);
							Logger2.checkCondition(!in.frame_complete || frames.isEmpty(), "FIXME:: Invalid state -> FrameComplete = "+ in.frame_complete+" Packet count = "+frames.size());
							in.free();
						}
					}

					if(running)
					{
						renderer.getCodec().queueInputBuffer(inputBufferIndex, full_size, pts, running ? flags : android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						submittedBuffers++;
					}
					// Unchanged when the buffer held no audio fragment.
					lastAudioPts = absolutePts >= 0 ? absolutePts : lastAudioPts;
				}
				if(needsFlush)
				{
					getBuffered();
				}

				// Decoder plus queue buffering drives the audio rate; e.g. 20 submitted buffers at
				// 21 ms is 420, plus 300 queued makes 720, which falls in the 640 to 768 band and
				// calls increasePlaybackRate(100).
				if(renderer instanceof AudioRenderThread)
				{
					long totalBuffering = 0;
					long decoderBuffering = 0;
					synchronized(pendingFrames)
					{
						boolean loop = true;
						while(loop)
						{
							Logger2.checkCondition(submittedBuffers >= 0, "FIXME:: Buffers submitted to decoder cannot be negative");
							decoderBuffering = (submittedBuffers*(AacCodec.samplesPerFrame*1000/sampleRate));
							totalBuffering = getBuffered() + decoderBuffering;
							Logger2.logError("Total buffering till now = "+totalBuffering+" decoderBuffering = "+decoderBuffering);

							if(isFinished())
							{
								break;
							}

							// Drop queued frames while more than 1024 ms is buffered
							loop = (totalBuffering > 1024 && pendingFrames.isEmpty() == false);
							if(loop)
							{
								pendingFrames.remove(0).free();
							}
						}
					}

					// After finish, both dropping and rate control are skipped.
					if(isFinished())
					{
						continue;
					}

					if(totalBuffering > 896)
					{
						// extra fast
						decodeDelay = ((AudioRenderThread)renderer).increasePlaybackRate(500);
					} else if(totalBuffering > 768)
					{
						// fast
						decodeDelay = ((AudioRenderThread)renderer).increasePlaybackRate(200);
					} else if(totalBuffering > 640)
					{
						decodeDelay = ((AudioRenderThread)renderer).increasePlaybackRate(100);
					} else if(totalBuffering < 128)
					{
						decodeDelay = ((AudioRenderThread)renderer).decreasePlaybackRate();
					} else
					{
						// Sync
						decodeDelay = ((AudioRenderThread)renderer).syncPlaybackRate();
					}
				}
			}
			// Reached once running is false: the decoder stops, then local and queued frames are
			// freed.
			renderer.stopCodec();
			freeFrames(frames);
			freeFrames(pendingFrames);

			if(currentFrame != null)
			{
				currentFrame.free();
			}
			Logger2.logInfo("****** " + getName() + " Thread Stopped ********");
		}

		@Override
		public void formatChanged(boolean isAudio, MediaFormat format) {

			Logger2.checkCondition(isAudio, "FIXME:: only Audio render allowed");
			// nothing
		}

		@Override
		public void dataReceived(boolean isAudio, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, MediaFormat outputFormat, int videoWidth, int videoHeight, int frameRate, int frames) {

			Logger2.checkCondition(isAudio, "FIXME:: only Audio render allowed");
			submittedBuffers--;
			
			((AudioRenderThread)renderer).writeSample(buffer, bufferInfo);
		}

		@Override
		public void bitRateChanged(boolean isAudio, int bitRate) {

			Logger2.checkCondition(isAudio, "FIXME:: only Audio render allowed");
			// nothing
		}

		/**
		 * Must be called before the first audio frame, since the value is read when the audio
		 * renderer is created.
		 */
		public void setSessionId(int sessionId) {

			this.sessionId = sessionId;
		}
    }

    public void enablePlayback()
    {
    	synchronized(this)
    	{
			playbackEnabled = true;
			notify();
    	}
    }

    @Override
    public boolean shouldRender(MediaCodec.BufferInfo bufferInfo)
    {
    	synchronized (this) {
			boolean renderVideo = running && playbackEnabled;
			long diff = 0;
			// Hold the frame until the audio clock comes within the rendering margin of its timestamp
			while (renderVideo && (diff = (bufferInfo.presentationTimeUs - audioClock)) > renderingMargin)
			{
				renderVideo = running && playbackEnabled && diff > renderingMargin;
				if (renderVideo) {
					try {
						wait(diff / 1000);
					} catch (InterruptedException e) {
						Logger2.logException(e);
					}
				}
			}

			renderVideo = running && playbackEnabled && diff >= -renderingMargin;
			if (!(renderVideo && diff >= -renderingMargin)) {
				Logger2.logInfo(
						"Must Drop @Renderer Video frame with PTS = " + bufferInfo.presentationTimeUs + " Audio Clock = "
								+ audioClock + " renderingMargin = " + renderingMargin + " running = " + running + " enablePlayback = "
								+ playbackEnabled + " Diff = " + diff / 1000);
			}
			return renderVideo;
		}
    }

    @Override
    public void setAudioClock(long audioClock)
    {
    	synchronized(this)
    	{
    		this.audioClock = audioClock;
			notify();
    	}
    }

    public void disablePlayback() {
		
    	
    	synchronized(this)
    	{
			playbackEnabled = false;
			notify();
		}
    }
    
    /**
     * Makes the audio writer loop skip dropping and rate control.
     */
    public void finish()
    {
    	finished = true;
    }
    
    public boolean isFinished()
    {
    	return finished;
    }
}
