/*
 * Base for pooled media frames. It holds the payload buffer, timestamps and flags, plus a
 * reference count that subclasses use to decide when release() returns a frame to its pool.
 * clone() delegates to copy().
 */
package com.evnetia.media;

public abstract class Frame {
	
	public static final int AUDIO = 1;
	public static final int VIDEO = 2;
	
	public int  size;
	public byte flags;
	public byte[] data;		/* Frame data */
	public int  padding 		= 0;
	public long timeBase;
	public long pts;
	public long dts;
	public int  offset 			= 0;
	public long duration;
	public boolean keyFrame 	= false;
	public int priority 		= 0;
	public int refCount 		= 0;
	public boolean discard 		= false;
	public int type;
	
	public Object clone() throws CloneNotSupportedException {
		
		return copy();	
	}
	
	public Frame(int type){
		
		this.type = type;
		refCount = 0;
	}
	
	public abstract void reset();
	
	public final void incRef()
	{
		refCount++;
	}
	
	public abstract void release();
	
	public final void decRef()
	{
		// A count below zero means release was called more often than references were taken. The
		// count is logged and clamped to 0 so later pool checks still see zero.
		refCount--;
		if(refCount < 0)
		{
			Logger.error("Object = " + this + " Possibily double free. Refcount must be >= 0 current = " 
										+ refCount + " isAudio = " + isAudio());
			refCount = 0;
		}
	}
	
	public abstract Frame copy();
	
	public final boolean isVideo()
	{
		return(this.type == VIDEO);
	}
	
	public final boolean isAudio()
	{
		return(this.type == AUDIO);
	}
	
}
