/*
 * Base class for pooled media frames: it holds the byte buffer, the payload window (offset, size),
 * timing (pts, dts) and video layout fields, all as public fields. Subclasses own allocation and
 * pooling through bufferReset, free and clone. addRef and removeRef keep the reference count that
 * free checks before pooling. logFrameInfo prints the header fields and, for frames that are not
 * audio, the first 20 buffer bytes in hex.
 */
package com.selririx.sdk;

public abstract class InputFrame
{
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_ASF = 3;
	public static final int TYPE_M2TS = 4;
	/**
	 * Counts holders of the frame; pool getters set it to 1, and free returns the frame to its
	 * pool when it reaches 0.
	 */
	public int refCount = 0;
	public int type;
	public long pts;
	public long dts;
	public int size;
	public byte flags;
	public boolean isKeyFrame;
	public byte[] inp_frame;
	public int offset = 0;
	public int sizeForMuxer;
	public long frameSizeForMuxer;
	public int tsMuxerOffset = 0;

	public boolean frame_complete = false;
	public int frame_size = 0;
	public boolean discontinuity = false;
	public long absolutePts;
	public long mp4pts;

	public int aspectWidth = 0;
	public int aspectHeight = 0;

	public int encodedStreamWidth = 0;
	public int encodedStreamHeight = 0;

	public int orientation = 0;
	public int videoFormat = -1;
	public int playbackWindowMode = -1;
	public boolean isConfig = false;

	public InputFrame(int type)
	{
		this.type = type;
		refCount = 0;
	}

	public void addRef()
	{
		// Each extra holder calls this once and must balance it with one call to free.
		refCount++;
	}

	public void removeRef()
	{
		refCount--;
		// Below zero means more frees than references; the count is clamped to 0 and logged rather
		// than thrown.
		if(refCount < 0)
		{
			Logger2.logError("Object = " + this + " Possibily double free. Refcount must be >= 0 current = " + refCount + " isAudio = " + isAudioFrame());
			refCount = 0;
		}
	}

	public boolean isVideoFrame()
	{
		return (type == TYPE_VIDEO);
	}

	public boolean isAudioFrame()
	{
		return (type == TYPE_AUDIO);
	}

	public abstract void free();

	@Override
	public abstract InputFrame clone();

	public abstract void bufferReset();
	
	public void logFrameInfo()
	{
		Logger2.logInfo("Frame size = " + frame_size +
		" Packet size = " + size + " Complete ? " + frame_complete
		+ " PTS = " + pts + " KeyFrame = " + isKeyFrame  + " isAudio = " + isAudioFrame());

		// Any frame that is not audio gets the layout line and a dump of bytes 0 to 19, four per
		// line, so inp_frame must hold at least 20 bytes.
		if(!isAudioFrame())
		{
			Logger2.logInfo("Aspect Width = " + aspectWidth + " Aspect Height = " + aspectHeight + " Video Width = " +
			                encodedStreamWidth + " Video Height = " + encodedStreamHeight + " Orientation = " + orientation + " isConfig " + isConfig + " videoFormat = " + videoFormat);
		                
			
			// Masking with 0xFF turns the signed byte into 0..255, so byte 0xF0 prints as f0
			// rather than fffffff0.
			Logger2.logError("Bytes = " + Integer.toHexString(inp_frame[0]&0x000000FF) + " " + Integer.toHexString(inp_frame[1]&0x000000FF) + " " +
			                 Integer.toHexString(inp_frame[2]&0x000000FF) + " " + Integer.toHexString(inp_frame[3]&0x000000FF));  
			

			Logger2.logError("Bytes = " + Integer.toHexString(inp_frame[4]&0x000000FF) + " " + Integer.toHexString(inp_frame[5]&0x000000FF) + " " +
			                 Integer.toHexString(inp_frame[6]&0x000000FF) + " " + Integer.toHexString(inp_frame[7]&0x000000FF)); 
			
			Logger2.logError("Bytes = " + Integer.toHexString(inp_frame[8]&0x000000FF) + " " + Integer.toHexString(inp_frame[9]&0x000000FF) + " " +
			                 Integer.toHexString(inp_frame[10]&0x000000FF) + " " + Integer.toHexString(inp_frame[11]&0x000000FF));
			                 
			Logger2.logError("Bytes = " + Integer.toHexString(inp_frame[12]&0x000000FF) + " " + Integer.toHexString(inp_frame[13]&0x000000FF) + " " +
			                 Integer.toHexString(inp_frame[14]&0x000000FF) + " " + Integer.toHexString(inp_frame[15]&0x000000FF));
			                 
			Logger2.logError("Bytes = " + Integer.toHexString(inp_frame[16]&0x000000FF) + " " + Integer.toHexString(inp_frame[17]&0x000000FF) + " " +
			                 Integer.toHexString(inp_frame[18]&0x000000FF) + " " + Integer.toHexString(inp_frame[19]&0x000000FF));
		}
	}

	public int getAspectWidth()
	{
		return (aspectWidth);
	}

	public int getAspectHeight()
	{
		return (aspectHeight);
	}
}
