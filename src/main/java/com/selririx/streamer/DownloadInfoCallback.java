/*
 * Lets download code report finished fragments with their timing, size and discontinuity, download
 * errors with the failing fragment, and key frame positions.
 */
package com.selririx.streamer;

public interface DownloadInfoCallback {

    void DownloadInfo(boolean isAudio,
                      FragmentType type, int seq, long endTime, int total_size,
                      boolean disc, long mp4sttspts, int mp4cttsoff, boolean is_istreamer);

    void ErrorInDownload(boolean isAudio, DownloadFragment frag, Exception e);

    void KeyFrameDownloadInfo(int segNo, int frameNo);

    int GetLastKeyFrameNumber();

}
