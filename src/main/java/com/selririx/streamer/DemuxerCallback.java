/*
 * Receives demuxed frames and reports player buffering separately for audio and video.
 */
package com.selririx.streamer;

import com.selririx.sdk.InputFrame;

public interface DemuxerCallback {

	int getSegmentDuration();
	
	void pushData(InputFrame frame);

	long getPlayerBuffering(boolean isAudio);

}
