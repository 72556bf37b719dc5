/*
 * Audio variant of DownloadManager: all behaviour is inherited, and isAudio answers true.
 */
package com.selririx.streamer;

public class AudioDownloadManager extends DownloadManager{

	protected AudioDownloadManager(String hlsUrl, Demuxer demuxer,
			DownloadInfoCallback infoCallback, String ts) {
		super(hlsUrl, demuxer, infoCallback, ts);
	}

	@Override
	protected boolean isAudio() {
		return true;
	}

}
