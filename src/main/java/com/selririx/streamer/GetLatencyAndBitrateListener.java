/*
 * Receives each poll's segment number and bitrate, or a negative error code.
 */
package com.selririx.streamer;

public interface GetLatencyAndBitrateListener {
		void GetLatencyAndBitrateInfo(final int getLatestSegmentNo, int mLatestAverageBitrate);
		void errorInGetLatencyAndBitrate(int error);
}
