/*
 * Hands out audio buffers from a shared pool and counts references to them; each buffer holds a
 * 102,400 byte array. The get methods take the oldest pooled buffer or create a new one, reset its
 * metadata and give it one reference. free drops a reference and puts the buffer back in the pool
 * once the count reaches zero. checkLeak reports the counters at intervals.
 */
package com.selririx.streamer.sdk;

import com.selririx.sdk.Logger2;

import java.util.Vector;

public class AudioInputBuffer extends InputBuffer
{
	public static final int AUDIO_FRAME_SIZE_MAX = 100 * 1024;
	public static final int POOL_MONITORING_TICK = 10 * 1000;

	/**
	 * Counts buffers that are handed out: each get raises it, and free lowers it when a buffer
	 * goes back to the pool.
	 */
	public static int counter = 0;

	private static Vector<AudioInputBuffer> bufferPool = new Vector<AudioInputBuffer>();
	public static long logTime = 0;

	private static int allocatedCount = 0;
	
	public AudioInputBuffer()
	{
		super(InputBuffer.TYPE_AUDIO);
		inp_buffer = new byte[AUDIO_FRAME_SIZE_MAX];
		bufferReset();
	}

	@Override
	public void bufferReset()
	{
		// Only metadata is reset; the byte array keeps its old contents, so size and offset decide
		// which bytes are valid.
		size = 0;
		flags = 0;
		frame_complete = false;
		frame_size = 0;
		discontinuity = false;
		offset = 0;
		dts = -1;
		pts = -1;
	}

	public static AudioInputBuffer getAudioBuffer()
	{
		synchronized (bufferPool)
		{
			AudioInputBuffer tmp;
			if(!bufferPool.isEmpty())
			{
				tmp = bufferPool.remove(0);
			}
			else
			{	
				tmp = new AudioInputBuffer();
				++allocatedCount;
			}

			tmp.bufferReset();
			tmp.addRef();
			++counter;
			
			return tmp;
		}
	}
	
	public static AudioInputBuffer getAudioBufferWithParameters(long pts, int size, byte type,
			int offset, boolean frameComplete, int frameSizeEstimate, boolean discontinuity)
	{
		synchronized (bufferPool)
		{
			AudioInputBuffer tmp;
			if(!bufferPool.isEmpty())
			{
				tmp = bufferPool.remove(0);
			}
			else
			{	
				tmp = new AudioInputBuffer();
				++allocatedCount;
			}

			tmp.bufferReset();
			tmp.addRef();
			++counter;
			
			tmp.pts = pts;
			tmp.size = size;
			// The type argument is stored in flags, and frameSizeEstimate goes into frame_size.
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
			synchronized (bufferPool)
			{
				bufferPool.add(this);
				--counter;
			}
		}
	}
	
	public static void checkLeak(int queueSize)
	{
		long currTime = System.currentTimeMillis();
		
		if((currTime - logTime) > POOL_MONITORING_TICK)
		{
			// Free count is allocatedCount minus counter, which is the number of idle pooled
			// buffers; for example, 5 allocated with 3 in use logs 2.
			Logger2.logInfo("Audio Pool :: UI Queue size = " + queueSize + " Pool usage = " + counter + " Free count = " + (allocatedCount - counter));
			logTime = currTime;
		}
	}

	@Override
	public InputBuffer clone()
	{
		Logger2.logError("Application is not supposed to clone Audio buffer. FIXMEEEE");
		return null;
	}
}
