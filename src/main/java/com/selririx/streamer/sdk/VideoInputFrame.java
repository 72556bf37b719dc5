/*
 * Hands out video frames from a shared pool and counts references to them; each frame holds a
 * 65,536 byte array (64 * 1024). A getter takes the oldest idle frame or creates one, resets it
 * and gives it one reference. free adds a frame back to the pool when its last reference is
 * dropped. clone fills a newly pooled frame with this frame's metadata and payload.
 */
package com.selririx.streamer.sdk;

import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;

import java.util.Vector;

public class VideoInputFrame extends InputFrame
{
	public static final int VIDEO_INPUT_PKT_SIZE = 64 * 1024;
	public static final int POOL_MONITORING_TICK = 10 * 1000;
	
	/**
	 * Frames currently handed out; it rises in the getters and falls in free, both under the
	 * framePool lock.
	 */
	private static int counter = 0;
	private static Vector<VideoInputFrame> framePool = new Vector<VideoInputFrame>();
	public static long logTime = 0;
	
	private static int allocatedCount = 0;
	
	public VideoInputFrame()
	{
		// video frame type
		super(2);
		inp_frame = new byte[VIDEO_INPUT_PKT_SIZE];
		bufferReset();
	}

	@Override
	public void bufferReset()
	{
		// Clears metadata only; the bytes of inp_frame are not zeroed.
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
			// Reported at most once per 10,000 ms tick, at error level; allocatedCount - counter
			// is how many frames wait in the pool.
			Logger2.logError("Video Queue :: UI Queue size = " + queueSize + " Pool usage = " + counter + " Free count = " + (allocatedCount - counter));
			logTime = currTime;
		}
	}

	public static VideoInputFrame getVideoFrame()
	{
		synchronized (framePool)
		{
			VideoInputFrame tmp;
			if(!framePool.isEmpty())
			{
				tmp = framePool.remove(0);
			}
			else
			{	
				tmp = new VideoInputFrame();
				++allocatedCount;
			}

			tmp.bufferReset();
			tmp.addRef();
			++counter;
			
			return tmp;
		}
	}
	
	public static VideoInputFrame getVideoFrameWithParameters(long pts, int size, byte type,
			int offset, boolean frameComplete, int frameSizeEstimate, boolean discontinuity)
	{
		synchronized (framePool)
		{
			VideoInputFrame tmp;
			if(!framePool.isEmpty())
			{
				tmp = framePool.remove(0);
			}
			else
			{	
				tmp = new VideoInputFrame();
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
			synchronized (framePool)
			{
				framePool.add(this);
				--counter;
			}	
		}
	}

	@Override
	public InputFrame clone()
	{
		// The clone is a pooled frame holding its own reference, so the caller frees it
		// independently of the source.
		VideoInputFrame buf = VideoInputFrame.getVideoFrame();
		
		buf.size = this.size;
		buf.flags = this.flags;
		buf.frame_complete = this.frame_complete;
		buf.frame_size = this.frame_size;
		buf.discontinuity = this.discontinuity;
		buf.offset = this.offset;
		buf.pts = this.pts;
		buf.dts = this.dts;
		
		// The payload is copied at the same offset in both frames: offset 0 with size 500 copies
		// bytes 0 to 499.
		System.arraycopy(this.inp_frame, this.offset, buf.inp_frame, buf.offset, buf.size);
		return buf;
	}
}
