/*
 * Pooled video frame with a fixed 1496-byte buffer. obtain() reuses a released frame or allocates
 * one, resets it and gives the caller one reference. release() puts the frame back in the pool
 * when its count reaches zero. copy() and clone() return a separate pooled frame that the caller
 * must release.
 */
package com.evnetia.media;

import java.util.Vector;

public final class VideoFrame extends Frame {

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
		
	public VideoFrame()
	{
		super(VIDEO);
		data = new byte[1496];
		reset();
	}
	
	@Override
	public final void reset()
	{
		flags = 0;
		size = 0;
		keyFrame = false;
		priority = 0;
		discard = false;
		offset = 0;
		dts = -1L;
		pts = -1L;
	}
	
	private static Vector<VideoFrame> pool = new Vector<VideoFrame>();
	public 	static long totalSize = 0;
	private static int createdCount = 0;
	private static int inUseCount = 0;
	
	public static VideoFrame obtain()
	{
		VideoFrame videoFrame = null;
		synchronized(pool) {			
			if(!pool.isEmpty())
			{
			    videoFrame = pool.remove(0);
			}
			else
			{
				videoFrame = new VideoFrame();
				createdCount++;
			}
			videoFrame.reset();
			videoFrame.incRef();
			inUseCount++;
		}
		return videoFrame;
	}
	
	@Override
	public final void release()
	{
		decRef();
		if(refCount == 0)
		{
			synchronized(pool) {
				pool.add(this);
				inUseCount--;
			}
		}
	}

	@Override
	public final Frame copy() {


		// The duplicate comes from the pool already holding one reference.
		VideoFrame videoFrame = obtain();
		videoFrame.size = size;
		videoFrame.flags = flags;
		videoFrame.keyFrame = keyFrame;
		videoFrame.priority = priority;
		videoFrame.discard = discard;
		videoFrame.offset = offset;
		videoFrame.pts = pts;
		videoFrame.dts = dts;
		// Copies size bytes at the same offset in both buffers. offset + size must stay within
		// 1496, or arraycopy throws.
		System.arraycopy(data, offset, videoFrame.data, videoFrame.offset, videoFrame.size);
		return videoFrame;
	}
	
}
