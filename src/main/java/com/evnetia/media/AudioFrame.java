/*
 * Pooled audio frame with a fixed 1496-byte buffer. obtain() reuses a released frame, or allocates
 * one if the pool is empty, then resets it and gives the caller one reference. release() puts the
 * frame back in the pool once its count reaches zero. Cloning and copy() only log an error and
 * return null.
 */
package com.evnetia.media;

import java.util.Vector;

public final class AudioFrame extends Frame {
	
	/* Disable cloning for AudioFrame */
	@Override
	public final Object clone() throws CloneNotSupportedException 
	{
		Logger.error("Application is not supposed to clone Audio frame. FIXMEEEE");
		return null;
	}	
	
	public AudioFrame()
	{
		super(AUDIO);
		data = new byte[1496];
		reset();
	}
	
	@Override
	public final void reset()
	{
		size = 0;
		flags = 0;
		keyFrame = false;
		priority = 0;
		discard = false;
		offset = 0;
		dts = -1L;
		pts = -1L;
	}
	
	public static int inUseCount = 0;
	private static Vector<AudioFrame> pool = new Vector<AudioFrame>();
	
	public static AudioFrame obtain()
	{
		AudioFrame videoFrame = null;
		synchronized(pool) {			
			if(!pool.isEmpty())
			{
				// Takes the earliest released frame, so the pool is reused first in, first out.
				videoFrame = pool.remove(0);
			}
			else
			{
				videoFrame = new AudioFrame();
				createdCount++;
			}
			// A pooled frame still holds the metadata of its last use, so it is reset here. Its
			// data bytes are not cleared.
			videoFrame.reset();
			videoFrame.incRef();
			inUseCount++;
		}
		return videoFrame;
	}
	
	public static long totalSize = 0;
	private static int createdCount = 0;

	@Override
	public final void release()
	{
		decRef();
		// The frame goes back to the pool only when the last holder releases it.
		if(refCount == 0)
		{
			synchronized(pool){
				pool.add(this);
				inUseCount--;
			}
		}
	}

	@Override
	public final Frame copy() {
		Logger.error("Application is not supposed to clone Audio frame. FIXMEEEE");
		return null;
	}
	
}
