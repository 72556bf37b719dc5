package com.selririx.android.broadcast;

/**
 * Settings handed to the native FFmpeg push (CloudBroadcaster.startFFMPEG). The native side reads
 * the ints and writes back errorCode and, on success, the stream URL into urlChars.
 */
public final class FfmpegParams {
	public int videoWidth;
	public int videoFrameRate;
	public int keyframeMs;
	public int audioBitRate;
	public int audioSampleRate;
	public int audioChannels;
	public int videoBitRate;
	public int bufferMs;
	public int segmentSeconds;
	public int timeoutSeconds;
	public int maxDelayMs;
	public int errorCode;
	public char[] urlChars;

	public FfmpegParams(int videoWidth, int videoFrameRate, int keyframeMs, int audioBitRate, int audioSampleRate,
			int audioChannels, int videoBitRate, int bufferMs, int segmentSeconds, int timeoutSeconds, int maxDelayMs) {
		this.videoWidth = videoWidth;
		this.videoFrameRate = videoFrameRate;
		this.keyframeMs = keyframeMs;
		this.audioBitRate = audioBitRate;
		this.audioSampleRate = audioSampleRate;
		this.audioChannels = audioChannels;
		this.videoBitRate = videoBitRate;
		this.bufferMs = bufferMs;
		this.segmentSeconds = segmentSeconds;
		this.timeoutSeconds = timeoutSeconds;
		this.maxDelayMs = maxDelayMs;
		this.errorCode = 0;
		this.urlChars = new char[0];
	}
}
