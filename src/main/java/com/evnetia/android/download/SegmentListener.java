/*
 * Callbacks for queuing fetched segments and for pruning, clearing and measuring that queue.
 */
package com.evnetia.android.download;

public interface SegmentListener 
{
	void onSegmentFetched(PlaylistParser.Segment segment, boolean edgeCase);
	
	boolean deleteSegmentsUpTo(long sequence);
	
	void reset();
	
	void flush();
	
	int size();
	
	int totalDuration();
}
