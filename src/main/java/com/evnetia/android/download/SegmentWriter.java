/*
 * Stores segment files by sequence and uri and can write, copy, open, time-stamp and delete them,
 * plus playback callbacks. SegmentPusher compares lastModified values to decide whether a queued
 * file changed. It also asks for decryption and deletes with discontinuity false.
 */
package com.evnetia.android.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Segment file storage. SegmentDownloader calls startSegment before writeData and endSegment
 * after the body. SegmentPusher reads files back through openInput and sizeOf.
 */
public interface SegmentWriter 
{
	
	void endSegment(long sequence, String uri) throws IOException;
	void startSegment(long sequence, String uri) throws IOException;
	
	boolean deleteSegment(long sequence, String uri, boolean discontinuity) throws IOException;

	/**
	 * SegmentDownloader ignores the returned int and passes the count of valid bytes at the start
	 * of the buffer.
	 */
	int writeData(byte[] buffer, int length) throws IOException;

	void onSeekCompleted();
	
	void onPlaylistReady();
	
	public void init();
	
	long lastModified(String uri) throws IOException;
	
	boolean copySegment(OutputStream segmentOutputStream, String id) throws IOException;

	boolean copyRange(OutputStream out, String ref, long offset, long limit) throws IOException;
	
	InputStream openInput(String uri) throws IOException;
	
	void onPlaylistError(int size);
	
	void setLastSegmentDemuxed(boolean paused);
	
	void decryptSegment(long sequence, String uri);
	void onLastSegmentDownloaded(boolean reset);
		
	long sizeOf(String path);
	
	long fileSize(String uri);

}
