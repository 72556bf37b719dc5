/*
 * DownloadManager for the video track; it overrides only isAudio, returning false, and passes all
 * else to the superclass.
 */
package com.selririx.streamer;

public class VideoDownloadManager extends DownloadManager {

	protected VideoDownloadManager(String name, Demuxer demuxer, DownloadInfoCallback callback, String playbackUrl) {
		super(name, demuxer, callback, playbackUrl);
	}
	
	@Override
	protected boolean isAudio()
	{
		return false;
	}
}
