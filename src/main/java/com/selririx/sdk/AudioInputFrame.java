/*
 * Keeps a shared pool of reusable audio frames, each holding a fixed 2048-byte buffer. Both
 * getters take a frame from the Vector, or allocate one if the Vector is empty. They then reset
 * the frame and give it one reference. free drops a reference and returns the frame to the pool
 * when the count reaches zero. counter tracks frames handed out and not yet returned, and
 * allocatedCount tracks every frame ever created; checkLeak logs both at most once per monitoring
 * tick.
 */
package com.selririx.sdk;

import java.util.Vector;

public class AudioInputFrame extends InputFrame
{
	private static Vector<AudioInputFrame> framePool = new Vector<AudioInputFrame>();
	/**
	 * Only ever grows, so allocatedCount minus counter is the number of frames idle in the pool.
	 */
	private static int allocatedCount = 0;

	public static int counter = 0;
	public static long logTime = 0;
	public static final int POOL_MONITORING_TICK = 10000;

	public static final int AUDIO_FRAME_SIZE_MAX = 2048;

	public AudioInputFrame()
	{
		super(TYPE_AUDIO);
		inp_frame = new byte[AUDIO_FRAME_SIZE_MAX];
		bufferReset();
	}

	@Override
	public void bufferReset()
	{
		flags = 0;
		size = 0;
		isKeyFrame = false;
		frame_complete = false;
		frame_size = 0;
		discontinuity = false;
		offset = 0;
		dts = -1L;
		pts = -1L;
	}

	public static AudioInputFrame getAudioFrame()
	{
		synchronized(framePool)
		{
			AudioInputFrame frame;
			if(framePool.isEmpty())
			{
				frame = new AudioInputFrame();
				allocatedCount++;
			}
			else
			{
				frame = framePool.remove(0);
			}

			// Runs on every take and clears the flags, sizes, offsets and timestamps left by the
			// previous user; the byte buffer contents are not cleared.
			frame.bufferReset();
			frame.addRef();
			counter++;
			return frame;
		}
	}

	public static AudioInputFrame getAudioFrameWithParameters(long pts, int size,
	                                                   boolean isKeyFrame, int offset, boolean frame_complete,
	                                                   int frame_size, boolean discontinuity)
	{
		synchronized(framePool)
		{
			AudioInputFrame frame;
			if(framePool.isEmpty())
			{
				frame = new AudioInputFrame();
				allocatedCount++;
			}
			else
			{
				frame = framePool.remove(0);
			}

			frame.bufferReset();
			frame.addRef();
			counter++;

			frame.pts = pts;
			frame.size = size;
			frame.flags = 0;
			frame.isKeyFrame = isKeyFrame;

			frame.offset = offset;
			frame.frame_complete = frame_complete;
			frame.frame_size = frame_size;
			frame.discontinuity = discontinuity;
			return frame;
		}
	}

	// Returns the frame to the pool once no references remain
	@Override
	public void free()
	{
		removeRef();
		if(refCount == 0)
		{
			synchronized(framePool)
			{
				framePool.add(this);
				counter--;
			}
		}
	}

	public static void checkLeak(int queueSize)
	{
		long now = System.currentTimeMillis();
		// Logs only when more than 10000 ms have passed since the last log; logTime starts at 0,
		// so the first call logs.
		if(now - logTime > POOL_MONITORING_TICK)
		{
			Logger2.logInfo("Audio Pool :: UI Queue size = " + queueSize + " Pool usage = " + counter + " Free count = " + (allocatedCount - counter));
			logTime = now;
		}
	}

	@Override
	public InputFrame clone()
	{
		Logger2.logError("Application is not supposed to clone Audio frame. FIXMEEEE");
		return null;
	}
}
