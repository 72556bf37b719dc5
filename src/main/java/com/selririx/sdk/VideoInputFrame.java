/*
 * Pools video frames, each with a 2048-byte buffer. Both getters reuse or allocate a frame under
 * the pool lock, then reset it and give it one reference. free puts the frame back once its count
 * reaches zero. bufferReset also clears the video layout fields. clone takes a fresh pooled frame
 * and copies the header and payload bytes into it, so the copy has its own reference and is freed
 * separately.
 */
package com.selririx.sdk;

import java.util.Vector;

public class VideoInputFrame extends InputFrame
{
	public static final int VIDEO_INPUT_PKT_SIZE = 2048;
	public static final int POOL_MONITORING_TICK = 10000;
	/**
	 * Shared by every thread that takes or returns frames; every access to the Vector goes through
	 * synchronized(framePool).
	 */
	private static Vector<VideoInputFrame> framePool = new Vector<VideoInputFrame>();
	/**
	 * Frames handed out and not yet returned; checkLeak reports allocatedCount minus this as the
	 * idle count.
	 */
	private static int counter = 0;
	public static long logTime = 0;
	private static int allocatedCount = 0;

	public VideoInputFrame()
	{
		super(TYPE_VIDEO);
		inp_frame = new byte[VIDEO_INPUT_PKT_SIZE];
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
		aspectWidth = 0;
		aspectHeight = 0;

		encodedStreamWidth = 0;
		encodedStreamHeight = 0;
		orientation = 0;
		// -1 is the same initial value the base class gives videoFormat.
		videoFormat = -1;
		isConfig = false;
	}

	public static void checkLeak(int queueSize)
	{
		long now = System.currentTimeMillis();
		if(now - logTime > POOL_MONITORING_TICK)
		{
			Logger2.logError("Video Queue :: UI Queue size = " + queueSize + " Pool usage = " + counter + " Free count = " + (allocatedCount - counter));
			logTime = now;
		}
	}

	public static VideoInputFrame getVideoFrame()
	{
		synchronized(framePool)
		{
			VideoInputFrame frame;
			if(framePool.isEmpty())
			{
				frame = new VideoInputFrame();
				allocatedCount++;
			}
			else
			{
				frame = framePool.remove(0);
			}

			frame.bufferReset();
			frame.addRef();
			counter++;
			return frame;
		}
	}

	public static VideoInputFrame getVideoFrameWithParameters(long pts, int size,
	                                                          boolean isKeyFrame, boolean isConfig, int offset, boolean frame_complete,
	                                                          int frame_size, boolean discontinuity, int aspectWidth, int aspectHeight,
	                                                          int encodedStreamWidth, int encodedStreamHeight, int orientation,
	                                                          int videoFormat, int playbackWindowMode)
	{
		synchronized(framePool)
		{
			VideoInputFrame frame;
			if(framePool.isEmpty())
			{
				frame = new VideoInputFrame();
				allocatedCount++;
			}
			else
			{
				frame = framePool.remove(0);
			}

			// Reset comes before the copy-in, so fields not passed here, such as dts, keep their
			// reset values.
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
			frame.aspectWidth = aspectWidth;
			frame.aspectHeight = aspectHeight;
			frame.encodedStreamWidth = encodedStreamWidth;
			frame.encodedStreamHeight = encodedStreamHeight;
			frame.orientation = orientation;
			frame.videoFormat = videoFormat;
			frame.playbackWindowMode = playbackWindowMode;
			frame.isConfig = isConfig;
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

	@Override
	public InputFrame clone()
	{
		// The clone comes from the pool with its own reference, independent of this frame's count.
		VideoInputFrame clonedObject = VideoInputFrame.getVideoFrame();

		// Only the fields below are copied; encoded size, orientation, videoFormat and isConfig
		// keep their reset values in the clone.
		clonedObject.size = this.size;
		clonedObject.flags = this.flags;
		clonedObject.isKeyFrame = this.isKeyFrame;
		clonedObject.frame_complete = this.frame_complete;
		clonedObject.frame_size = this.frame_size;
		clonedObject.discontinuity = this.discontinuity;
		clonedObject.offset = this.offset;
		clonedObject.pts = this.pts;
		clonedObject.dts = this.dts;
		clonedObject.aspectWidth = this.aspectWidth;
		clonedObject.aspectHeight = this.aspectHeight;
		// Copies size bytes from this frame's offset to the same offset in the clone; for example,
		// offset 4 and size 100 copy bytes 4..103.
		System.arraycopy(this.inp_frame, this.offset,clonedObject.inp_frame, clonedObject.offset, clonedObject.size);
		return clonedObject;
	}

}
