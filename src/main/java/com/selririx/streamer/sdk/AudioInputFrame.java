/*
 * Hands out audio frames from a shared pool and counts references to them; each frame holds a 2048
 * byte array. The getters reuse the oldest pooled frame or allocate a new one, reset it and set
 * one reference. free returns a frame to the pool when its count drops to zero. checkLeak logs
 * pool usage at most once per 10,000 ms.
 */
package com.selririx.streamer.sdk;

import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;

import java.util.Vector;

public class AudioInputFrame extends InputFrame
{
	public static final int AUDIO_FRAME_SIZE_MAX = 2 * 1024;
	public static final int POOL_MONITORING_TICK = 10 * 1000;

	/**
	 * Counts frames that are out of the pool; it changes only while framePool is locked.
	 */
	public static int counter = 0;

	private static Vector<AudioInputFrame> framePool = new Vector<AudioInputFrame>();
	public static long logTime = 0;

	private static int allocatedCount = 0;
	
	public AudioInputFrame()
	{
		// audio frame type
		super(1);
		inp_frame = new byte[AUDIO_FRAME_SIZE_MAX];
		bufferReset();
	}

	@Override
	public void bufferReset()
	{
		// Only metadata is cleared here; the bytes in inp_frame stay as they were.
		size = 0;
		flags = 0;
		frame_complete = false;
		frame_size = 0;
		discontinuity = false;
		offset = 0;
		dts = -1;
		pts = -1;
	}

	public static AudioInputFrame getAudioFrame()
	{
		synchronized (framePool)
		{
			AudioInputFrame tmp;
			if(!framePool.isEmpty())
			{
				tmp = framePool.remove(0);
			}
			else
			{	
				tmp = new AudioInputFrame();
				++allocatedCount;
			}

			tmp.bufferReset();
			tmp.addRef();
			++counter;
			
			return tmp;
		}
	}
	
	public static AudioInputFrame getAudioFrameWithParameters(long pts, int size, byte type,
			int offset, boolean frameComplete, int frameSizeEstimate, boolean discontinuity)
	{
		synchronized (framePool)
		{
			AudioInputFrame tmp;
			if(!framePool.isEmpty())
			{
				tmp = framePool.remove(0);
			}
			else
			{	
				tmp = new AudioInputFrame();
				++allocatedCount;
			}

			tmp.bufferReset();
			tmp.addRef();
			++counter;
			
			tmp.pts = pts;
			tmp.size = size;
			// The byte type is stored in flags, and frameSizeEstimate is used as frame_size.
			tmp.flags = type;
			tmp.offset = offset;
			tmp.frame_complete = frameComplete;
			tmp.frame_size = frameSizeEstimate;
			tmp.discontinuity = discontinuity;
			
			return tmp;
		}
	}
	
	@Override
	public void free()
	{
		removeRef();
		
		if (refCount == 0)
		{
			synchronized (framePool)
			{
				framePool.add(this);
				--counter;
			}
		}
	}
	
	public static void checkLeak(int queueSize)
	{
		long currTime = System.currentTimeMillis();
		
		if((currTime - logTime) > POOL_MONITORING_TICK)
		{
			// Free count is allocatedCount - counter, the frames sitting idle: 4 created with 1 in
			// use reports 3.
			Logger2.logInfo("Audio Pool :: UI Queue size = " + queueSize + " Pool usage = " + counter + " Free count = " + (allocatedCount - counter));
			logTime = currTime;
		}
	}

	@Override
	public InputFrame clone()
	{
		Logger2.logError("Application is not supposed to clone Audio frame. FIXMEEEE");
		return null;
	}
}
