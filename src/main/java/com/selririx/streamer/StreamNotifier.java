/*
 * Callbacks, passed by PlaybackManager to SegmentManager, for error codes and end of stream.
 */
package com.selririx.streamer;

public interface StreamNotifier {	
	public void		receivedError(int error);
	public void		receivedEos();	
}
