/*
 * Hands out video buffers from a shared pool and counts references to them; each buffer holds a
 * 1,024,000 byte array (10 * 100 * 1024). The getters reuse the oldest pooled buffer or allocate
 * one, reset its metadata and set one reference. free returns a buffer to the pool once its count
 * reaches zero. clone takes a new buffer from the pool and copies the metadata and payload into
 * it.
 */
package com.selririx.streamer.sdk;

import com.selririx.sdk.Logger2;

import java.util.Vector;

public class VideoInputBuffer extends InputBuffer
{
	public static final int VIDEO_INPUT_PKT_SIZE = 10 * 100 * 1024;
	public static final int POOL_MONITORING_TICK = 10 * 1000;
	
	/**
	 * counter is the number of buffers in use; both counters change only while bufferPool is
	 * locked.
	 */
	private static int counter = 0;
	private static Vector<VideoInputBuffer> bufferPool = new Vector<VideoInputBuffer>();
	public static long logTime = 0;
	
	private static int allocatedCount = 0;
	
	public VideoInputBuffer()
	{
		super(InputBuffer.TYPE_VIDEO);
		inp_buffer = new byte[VIDEO_INPUT_PKT_SIZE];
		bufferReset();
	}

	@Override
	public void bufferReset()
	{
		// Only metadata is reset: payload bytes and fields such as segmentNo, isKeyFrame and
		// videoFormat keep whatever the previous use left in them.
		flags = 0;
		size = 0;
		frame_complete = false;
		frame_size = 0;
		discontinuity = false;
		offset = 0;
		dts = -1;
		pts = -1;
	}
	
	public static void checkLeak(int queueSize)
	{
		long currTime = System.currentTimeMillis();
		
		if((currTime - logTime) > POOL_MONITORING_TICK)
		{
			// Logged at error level at most once per 10,000 ms; Free count, allocatedCount -
			// counter, is the number of idle pooled buffers.
			Logger2.logError("Video Queue :: UI Queue size = " + queueSize + " Pool usage = " + counter + " Free count = " + (allocatedCount - counter));
			logTime = currTime;
		}
	}

	public static VideoInputBuffer getVideoBuffer()
	{
		synchronized (bufferPool)
		{
			VideoInputBuffer tmp;
			if(!bufferPool.isEmpty())
			{
				tmp = bufferPool.remove(0);
			}
			else
			{	
				tmp = new VideoInputBuffer();
				++allocatedCount;
			}

			tmp.bufferReset();
			tmp.addRef();
			++counter;
			
			return tmp;
		}
	}
	
	public static VideoInputBuffer getVideoBufferWithParameters(long pts, int size, byte type,
			int offset, boolean frameComplete, int frameSizeEstimate, boolean discontinuity)
	{
		synchronized (bufferPool)
		{
			VideoInputBuffer tmp;
			if(!bufferPool.isEmpty())
			{
				tmp = bufferPool.remove(0);
			}
			else
			{	
				tmp = new VideoInputBuffer();
				++allocatedCount;
			}

			tmp.bufferReset();
			tmp.addRef();
			++counter;
			tmp.pts = pts;
			tmp.size = size;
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

	@Override
	public InputBuffer clone()
	{
		// The copy comes from the pool with its own single reference, so the caller must free it
		// separately from this buffer.
		VideoInputBuffer buf = VideoInputBuffer.getVideoBuffer();
		buf.size = this.size;
		buf.flags = this.flags;
		buf.frame_complete = this.frame_complete;
		buf.frame_size = this.frame_size;
		buf.discontinuity = this.discontinuity;
		buf.offset = this.offset;
		buf.pts = this.pts;
		buf.dts = this.dts;
		
		// Copies size bytes at the same offset in both arrays; offset 4 with size 100 copies bytes
		// 4 to 103.
		System.arraycopy(this.inp_buffer, this.offset, buf.inp_buffer, buf.offset, buf.size);
		return buf;
	}
}
