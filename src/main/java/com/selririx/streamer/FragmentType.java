package com.selririx.streamer;

/* 0 = Segment; 1 = KeyFrame; 2 = Fragment */
enum FragmentType {
	Segment,
	KeyFrame,
	/**
	 * One slice of the latest key frame, fetched over totalParts separate requests.
	 */
	Fragment
}
