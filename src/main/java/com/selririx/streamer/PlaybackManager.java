/*
 * Builds and runs the audio and video playback pipeline from the stream settings. Each download
 * manager gets its demuxer, the shared SegmentManager and the playback URL. init must run before
 * deInit, which otherwise dereferences null fields.
 */
package com.selririx.streamer;

public class PlaybackManager {
	String playbackUrl;
	String fetchUrl;
	int gopDuration = 0;
	int segmentDuration = 0;
	int frameRate = 0;
	StreamNotifier streamNotifier;
	DemuxerCallback demuxerCallback;
	
	//Download managers
	DownloadManager adm;
	DownloadManager vdm;
	
	//Demuxers
	Demuxer audioDemuxer;
	Demuxer videoDemuxer;
	SegmentManager sgm;
	
	public PlaybackManager(
			String playbackUrl,
			int gopDuration,
			int segmentDuration,
			int frameRate,
			String fetchUrl, StreamNotifier streamNotifier, DemuxerCallback callback) {
		this.playbackUrl = playbackUrl;
		this.gopDuration = gopDuration; 
		this.segmentDuration = segmentDuration; 
		this.frameRate = frameRate;
		this.fetchUrl = fetchUrl;
		this.streamNotifier = streamNotifier;
		this.demuxerCallback = callback;
	}
	
	
	public void init()
	{
		//Create demuxers
		audioDemuxer = new AudioDemuxer(demuxerCallback);
		videoDemuxer =  new VideoDemuxer(demuxerCallback);
		
		//Create segment manager
		sgm = new SegmentManager(
				gopDuration, 
				segmentDuration,
				frameRate,
				fetchUrl,
				streamNotifier);
		
		//Create download managers
		adm = new AudioDownloadManager("audio", audioDemuxer, sgm, playbackUrl);
		vdm = new VideoDownloadManager("video", videoDemuxer, sgm, playbackUrl);
		
		//Start download managers
		adm.startProcessing();
		vdm.startProcessing();
		
		//Start demuxers
		audioDemuxer.startProcessing();
		videoDemuxer.startProcessing();
		
		//Start segment manager
		sgm.startProcessing(adm, vdm);
	}
	
	/**
	 * Stops in roughly reverse order: the segment manager first, then the demuxers, then the
	 * download managers, video before audio.
	 */
	public void deInit()
	{
		//Stop segment manager
		sgm.stopProcessing();
		
		//Stop demuxers
		audioDemuxer.stopProcessing();
		videoDemuxer.stopProcessing();
		
		// Stop download managers
		vdm.stopProcessing();
		adm.stopProcessing();
	}
}
