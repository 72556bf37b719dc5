/*
 * Abstract base for media buffers. Its public fields hold a byte array along with timing, size and
 * frame metadata, plus a manual reference count. Subclasses provide the array, the reset, the
 * pooling and free; addRef and removeRef change the count that those free methods check.
 */
package com.selririx.streamer.sdk;

import com.selririx.sdk.Logger2;

public abstract class InputBuffer
{
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_ASF = 3;
	public static final int TYPE_M2TS = 4;
	
	public byte[] inp_buffer;
	public long pts;
	public byte flags;
	public int size;
	public long dts;
	public int offset = 0;
	public boolean frame_complete = false;
	public int frame_size = 0;
	public int refCount = 0;
	public boolean discontinuity = false;
	public int type;
	public int segmentNo = 0;
	public int tsMuxerOffset = 0;
	public long absolutePts;
	public boolean isKeyFrame;
	public int encodedStreamWidth = 0;
	public int encodedStreamHeight = 0;
	public int videoFormat = Defines.e_VideoFormatTypeNone;
	public boolean isConfig = false;
	public long mp4pts;
	public int sizeForMuxer;
	public long frameSizeForMuxer;
	
	public InputBuffer(int bufferType)
	{
		type = bufferType;
		refCount = 0;
	}
	
	public abstract void bufferReset();
	public abstract void free();
	@Override
	public abstract InputBuffer clone();
	
	public void addRef()
	{
		++refCount;
	}
	
	public void removeRef()
	{
		--refCount;
		
		// Going below zero means there were more frees than references; after the error is logged,
		// the count is set back to 0.
		if(refCount < 0)
		{
			Logger2.logError("Object = " + this + " Possibily double free. Refcount must be >= 0 current = " + refCount + " isAudio = " + isAudioBuffer());
			refCount = 0;
		}
	}

	public boolean isVideoBuffer()
	{
		return (type == TYPE_VIDEO);
	}

	public boolean isAudioBuffer()
	{
		return (type == TYPE_AUDIO);
	}
	
	public void logFrameInfo()
	{
		Logger2.logInfo("Frame size = " + frame_size + " Packet size = " + size + " Complete ? " + frame_complete +
				" PTS = " + pts + 
				" Flag = " + Integer.toHexString(flags & 0xff) + 
				" isAudio = " + this.isAudioBuffer());
		
		// Always dumps the first ten bytes in hex, whatever size is, so inp_buffer must hold at
		// least 10 bytes.
		for(int i = 0; i < 10; i++)
			Logger2.logInfo("Buffer[" + i + "] = " + Integer.toHexString(inp_buffer[i] & 0xff));
		
	}
}
