/*
 * Shared constants: header and file-name strings, default video settings, message codes, clock
 * values, buffer and read limits, negative error codes and timeouts. The class holds no state and
 * no logic.
 */
package com.selririx.streamer.sdk;

public class Defines
{
	public static final String HEADER_SEGMENT_DURATION = "SEGMENT_DURATION";
	public static final String HEADER_FPS = "STREAM_FPS";
	public static final String HEADER_GOP_DURATION = "STREAM_GOP";
	public static final String VIDEO_WIDTH = "width";
	public static final String VIDEO_HEIGHT = "height";
	public static final String VIDEO_ORIENTATION = "orientation";
	
	public static final String VIDEO_PREFIX = "video";
	public static final String AUDIO_PREFIX = "audio";
	
	public static final String VIDEO_NAME = "video";
	public static final String AUDIO_NAME = "audio";
	
	public static final String HEADER_AAC_CONFIG = "AAC_CONFIG";
	public static final String VIDEO_EXT = ".m4v";
	public static final String AUDIO_EXT = ".m4a";
	public static final String HEADER_KEYFRAME_NO = "Keyframe-Number";
	public static final String HEADER_SEGMENT_NO = "Segment-Number";
	public static final String HEADER_FILE_SIZE = "File-Size";
	public static final String HEADER_END_SEGMENT_NO = "Last-Segment";
	public static final String HEADER_LATEST_SEGMENT_NO = "Latest-Segment";
	public static final String HEADER_LATEST_BITRATE = "Bitrate";
	
	/**
	 * The end segment and keyframe numbers default to -1; the default frame is 240 wide and 320
	 * high.
	 */
	public static final int DEFAULT_END_SEGMENT_NO = -1;
	public static final int DEFAULT_KEYFRAME_NO = -1;
	public static final int DEFAULT_VIDEO_WIDTH = 240;
	public static final int DEFAULT_VIDEO_HEIGHT = 320;
	public static final int DEFAULT_VIDEO_ORIENTATION = 0;
	
	/**
	 * -1 means no format; InputBuffer.videoFormat starts at this value.
	 */
	public static final int e_VideoFormatTypeNone = -1;
	public static final int e_VideoFormatTypeAVC = 0;
	
	public static final int MAX_RETRY_COUNT = 3;
	public static final int MAX_BUFFERING = 1000;
	/**
	 * The message groups reuse 0, 1 and 2, so a raw value alone cannot tell, for example,
	 * MSG_DOWNLOAD_AUDIO from MSG_DOWNLOAD_SEGMENT or MSG_DOWNLOAD_KEYFRAME.
	 */
	public static final int MSG_ABORT_DOWNLOAD = 3; 
	
	public static final int MSG_DOWNLOAD_VIDEO = 1;
	public static final int MSG_DOWNLOAD_AUDIO = 0;
	
	public static final int MSG_DOWNLOAD_FRAGMENT = 2;
	
	public static final int MSG_DOWNLOAD_SEGMENT = 0;
	public static final int MSG_DOWNLOAD_KEYFRAME = 1;
	public static final int MSG_FETCH_LATENCY = 2;
	
	public static final int CLOCK_16K = 16;
	public static final int CLOCK_90K = 90;
	
	/**
	 * MAX_BUF_SIZE is 1,024,000, ten times the video read limit of 102,400; the audio read limit
	 * is 4096.
	 */
	public static final int MAX_BUF_SIZE = 1000*1024;
	public static final int MAX_READ_VIDEO_SIZE = 100* 1024;
	public static final int MAX_READ_AUDIO_SIZE = 4096;

	public static final int SERVER_FETCH_INTERVAL = 5000;
	public static final int MAX_LATENCY_ALLOWED = 5000;
	
	//Exception code
	public static final int HTTP_SOCKET_EXCEPTION = -1;
	public static final int HTTP_SOCKET_TIMEOUT_EXCEPTION = -2;
	public static final int HTTP_CONNECTION_CLOSED_EXCEPTION = -3;
	public static final int HTTP_UNKNOWN_HOST_EXCEPTION = -4;
	public static final int HTTP_CONNECT_TIMEOUT_EXCEPTION = -5;
	/**
	 * The codes run from -1 to -6 in a row, and HTTP_ERROR is the only one not named after an
	 * exception.
	 */
	public static final int HTTP_ERROR = -6;
	
	/**
	 * Both timeouts are 5 * 1000 = 5000, the same as SERVER_FETCH_INTERVAL and
	 * MAX_LATENCY_ALLOWED.
	 */
	public static final int SOCKET_CONNECTION_TIMEOUT  = 5 * 1000;
	public static final int SOCKET_READ_TIMEOUT = 5 * 1000;

	public static final int MAX_FRAME_RATE = 30;
}
