/*
 * Base for broadcasters that pass encoded audio and video to a native library through JNI; the
 * static block loads four native libraries when the class initialises. startBroadcast resets the
 * frame counters, caches the settings in fields, starts the native side, keeps the URL it returns
 * and reports a prebuffer time to the session. stopBroadcast hands that URL back to stopFFMPEG and
 * clears it. Subclasses share the protected fields and the native send methods.
 */
package com.selririx.android.broadcast;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.selririx.android.cliyp.SignalListener;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.nio.ByteBuffer;

public abstract class CloudBroadcaster {
	public interface Listener {
	}
	protected Context context = null;
	protected String streamUrl = null;
	protected String videoId = null;
	private Listener listener = null;
	protected 	boolean recording = false;
	protected 	boolean paused = false;
	protected 	String outputPath = null;
	protected 	String serverUrl = null;
	/**
	 * new Handler() binds to the constructing thread's Looper, so a subclass must be created on a
	 * thread that has one, such as the main thread.
	 */
	protected 	Handler handler = new Handler();	
	private ProgressDialog progressDialog = null;
	protected boolean connected = false;
	protected String inputPath;
	protected SignalListener session;
	
	static { 
		Logger2.logInfo("Loading Core SDK and supporitng library"); 
		System.loadLibrary("crypto");
		System.loadLibrary("havadbg");
		System.loadLibrary("ssl");
		System.loadLibrary("coresdkinterface-jni");
	}
	
	protected XMPPClient xmppClient = null;

	protected int audioBitrate = 0;
	protected int audioSampleRate = 0;
	protected int bufferMs = 0;
	protected int keyframeMs = 0;
	protected int audioChannels = 0;
	protected int videoBitrate = 0;
	protected int frameRate = 0;
	protected int videoWidth = 0;	
	protected int sentAudioFrames = 0;
	protected int sentVideoFrames = 0;
	protected boolean useAudio = false;
	
	public CloudBroadcaster(Listener listener,Context context, String inputPath, SignalListener session)
	{
		this.listener = listener;
		this.inputPath = inputPath;
		this.context = context;
		this.session = session;
	}

	/**
	 * Starts the native broadcast and returns 0 on success or the native error code.
	 */

	protected int startBroadcast(final int videoWidth,  int videoFrameRate, 
								final int keyframeSeconds,
								final int audioBitRate,
								final int audioSampleRate, final int audioChannels, final int videoBitRate, final int bufferSeconds, final boolean useAudio)
	{


		sentAudioFrames = 0;
		sentVideoFrames = 0;
		
		//convert seconds to milis

		final int keyframeMs = keyframeSeconds * 1000;
		// Example: keyframeSeconds 2 and bufferSeconds 3 give keyframeMs 2000 and bufferMs 3000;
		// very large inputs overflow int.
		final int bufferMs = bufferSeconds * 1000;
		//cache params locally

		this.audioBitrate = audioBitRate;
		this.audioSampleRate = audioSampleRate;
		this.bufferMs = bufferMs;
		this.keyframeMs = keyframeMs;
		this.audioChannels = audioChannels;
		this.videoBitrate =  videoBitRate;
		this.frameRate = videoFrameRate;
		this.videoWidth = videoWidth;
		this.useAudio = useAudio;

		// The lock serialises the native start and the URL store between threads; the field
		// caching above runs unlocked.
		synchronized(this)
		{

			final FfmpegParams ffmpegParams = new FfmpegParams(videoWidth, videoFrameRate, keyframeMs,  audioBitRate, audioSampleRate, audioChannels, videoBitRate, bufferMs, bufferSeconds + keyframeSeconds, keyframeSeconds + 10,bufferSeconds + 8000);
			
			// The result comes back through ffmpegParams, whose errorCode and urlChars are read
			// next.
			startFFMPEG(inputPath,Environment.getExternalStorageDirectory().toString(),ffmpegParams);

			// On failure streamUrl is left as it was, so stopBroadcast does not act on this failed
			// start.
			if(ffmpegParams.errorCode != 0)
				return ffmpegParams.errorCode;

			streamUrl = new String(ffmpegParams.urlChars);
			
			Logger2.logInfo("videoID "+videoId);
			Logger2.logError("this.videoID = "+videoId);
			// Integer division: a 2000 ms keyframe plus a 3000 ms buffer gives 5; 2500 plus 0
			// gives 2.
			int prebufferSeconds = (keyframeMs +  bufferMs) / 1000;
			session.onBitrateChanged(prebufferSeconds);
			xmppClient = XMPPClient.getInstanse();
			Logger2.logInfo("url is "+streamUrl);
			return 0;
		}
		
		}
	
	/**
	 * Stops only when a URL is held and then clears it, so a repeated call does nothing; it
	 * returns 0 whatever stopFFMPEG returns.
	 */
	public int stopBroadcast() {
		if(streamUrl != null)
		{
			stopFFMPEG(streamUrl);
			streamUrl = null;
		}
		return 0;
	}

	public native void startFFMPEG(String sdpUrl, String path,FfmpegParams params);
	public native int stopFFMPEG(String url);
	public native int sendAudioDataToFFMPEG(ByteBuffer buffer, BufferInfoCopy info);
	public native int sendVideoDataToFFMPEG(ByteBuffer buffer, BufferInfoCopy info);
	public native int bitRateChangedToFFMPEG(boolean isDynamicRequested, int audioBitrate);

	protected final void hideProgressDialog() {
		Logger2.logError("ROBIN::: Hiding progress dialog");
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	public final String getVideoId() {
		return videoId;
	}
	
	public final void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
