package com.evnetia.android.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Segment file storage. SegmentDownloader calls closeSegment before writeData and openSegment
 * after the body. SegmentPusher reads files back through openInput and sizeOf.
 */
public interface SegmentWriter 
{
	
	void openSegment(long sequence, String uri) throws IOException;
	void closeSegment(long sequence, String uri) throws IOException;
	
	boolean deleteSegment(long sequence, String uri, boolean discontinuity) throws IOException;

	int writeData(byte[] buffer, int length) throws IOException;

	void clearAll();
	
	void flushAll();
	
	public void init();
	
	long sizeOf(String uri) throws IOException;
	
	boolean copySegment(OutputStream segmentOutputStream, String id) throws IOException;

	boolean copyRange(OutputStream out, String ref, long offset, long limit) throws IOException;
	
	InputStream openInput(String uri) throws IOException;
	
	void setBufferSize(int size);
	
	void setPaused(boolean paused);
	
	void markSegment(long sequence, String uri);
	void setResetPending(boolean reset);
		
	long lastModified2(String path);
	
	long fileSize(String uri);

}
