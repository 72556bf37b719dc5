/*
 * Describes one download request: its fragment type, segment number, GOP offset and URL, and for a
 * partial download the current and total part counts plus a frame number and size. Each
 * constructor sets only its own subset of fields, and the rest keep the defaults shown (Segment
 * type, zeros, empty url). The key frame flag is reachable only through its getter and setter.
 */
package com.selririx.streamer;

public class DownloadFragment {
    FragmentType type = FragmentType.Segment;
    int segmentNo = 0;
    int gopOffset = 0;
    String url = "";

    int frameNo = 0;
    int frameSize = 0;

    int currentPart = 0;
    int totalParts = 0;

    private boolean needSegmentWithKeyFrame = false;

    public DownloadFragment() {
        this.type = FragmentType.Segment;
        this.gopOffset = 0;
    }

    public DownloadFragment(FragmentType type) {
        this.type = type;

    }

    public DownloadFragment(FragmentType type, int no) {
        this.type = type;
        this.segmentNo = no;

    }

    public DownloadFragment(FragmentType type, int currentPart, int totalParts, int frameNo, int frameSize) {
        this.type = type;
        this.currentPart = currentPart;
        this.totalParts = totalParts;

        this.frameNo = frameNo;
        this.frameSize = frameSize;

    }

    public boolean getNeedSegmentWithKeyFrame() {
        return needSegmentWithKeyFrame;
    }

    public void setNeedSegmentWithKeyFrame(boolean val) {
        needSegmentWithKeyFrame = val;
    }
}
