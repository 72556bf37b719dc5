package com.selririx.android.broadcast;

import android.media.MediaCodec;
import android.os.Build;

/**
 * Plain copy of a MediaCodec.BufferInfo, with its flag bits decoded into booleans so native code
 * can read fields directly.
 */
public final class BufferInfoCopy {

	public BufferInfoCopy(MediaCodec.BufferInfo info )
	{
		offset = info.offset;
		size = info.size;
		presentationTimeUs = info.presentationTimeUs;
		// SDKs before Lollipop only define the key-frame bit under the SYNC_FRAME name.
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
			isKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
		else
			isKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0;
		isCodecConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
		isEndOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
		
	}
	/**
	 * Start of the valid data in the associated buffer.
	 */
	public int offset;
    /**
     * The size of the valid data in the associated buffer.
     */
    public int size;
    /**
     * The presentation timestamp in microseconds for the buffer.
     * This is derived from the presentation timestamp passed in
     * with the corresponding input buffer.  This should be ignored for
     * a BUFFER_FLAG_CODEC_CONFIG buffer.
     */
    public long presentationTimeUs;

    /**
     * The end-of-stream marker added with flag {@link MediaCodec#BUFFER_FLAG_END_OF_STREAM}.
     */
    public boolean isEndOfStream;

   

    /**
     * This indicates that the (encoded) buffer marked as such contains
     * a sync frame, or the (decoded) buffer marked as such is the first
     * sync frame.

     * @see android.media.MediaFormat#KEY_FRAME_RATE
     */
    public boolean isKeyFrame;
    
    /**
     * This indicated that the buffer contains codec-specific data rather than media data.
     */
    public boolean isCodecConfig;

	
}
