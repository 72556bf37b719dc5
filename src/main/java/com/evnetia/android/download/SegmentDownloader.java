/*
 * Runs a worker thread that fetches queued media segments over HTTP and streams their bytes into
 * the SegmentWriter, one segment at a time. run waits on this object's monitor until wakeUp,
 * cancel or shutdown notifies it. It then calls downloadLoop, which takes segments from
 * manager.nextSegment until none remain or the manager stops, and pauses while at least 5 segments
 * and a queued duration of at least 20 are buffered. Each segment is wrapped in
 * writer.startSegment and endSegment; a finished one goes to manager.addSegment with a bandwidth
 * sample, and a failed one goes through handleError. The httpClient, cancelled and currentSegment
 * fields are shared with calling threads through synchronized(this), and the constructor does not
 * call start().
 */
package com.evnetia.android.download;

import com.evnetia.android.net.HttpFetcher;
import com.evnetia.media.Logger;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public final class SegmentDownloader extends Thread
{
	private PlaylistController manager = null;
	private SegmentWriter writer;
	
	private PlaylistParser.Segment currentSegment = null;
	
	private HttpFetcher httpClient = null;
	/**
	 * One buffer is reused for every read, and bufferLength is the most bytes asked for per read.
	 */
	private byte[] buffer = null;
	private int bufferLength = 0;
	
	private boolean closed = false;
	/**
	 * Set by cancel and cleared when the next segment is taken; it ends the buffer-full wait and
	 * the read loop, and a segment read while it is set is deleted instead of published.
	 */
	private boolean cancelled = false;	
	/**
	 * True while a segment is being fetched, so that wakeUp skips its notify.
	 */
	private boolean downloading = false;
	
	/**
	 * Sequence last passed to writer.endSegment, where -1 means none. shutdown, handleError and
	 * downloadLoop can all end the same segment, and this keeps the writer call to once per
	 * sequence.
	 */
	private long lastSequence = -1;
	
    public SegmentDownloader(PlaylistController manager, SegmentWriter writer) 
	{
		this.manager = manager;
		this.writer = writer;
		
		buffer = new byte[11280];
		bufferLength = buffer.length;
		
		setName("SegmentDownloader");
	}
	
	/**
	 * Builds a new fetcher under the lock so that closeStream on another thread sees and closes
	 * it. The read timeout scales with the segment duration: a 6.0 s segment gets 12000 ms on the
	 * lowest bandwidth and 3000 ms otherwise.
	 */
	private BufferedInputStream openStream(PlaylistParser.Segment segment) throws IOException
	{
		BufferedInputStream stream = null;
		synchronized(this)
		{
			httpClient = new HttpFetcher();
			
			if(manager.isLowestBandwidth(segment))
			{
				// 2 times duration
				httpClient.setReadTimeout((int)(segment.getDuration() * 1000.0 * 2.0));
			}
			else
			{
				// half the duration
				httpClient.setReadTimeout((int)(segment.getDuration() * 1000.0 / 2.0));
			}
			HttpURLConnection connection = httpClient.connect(segment.getUri(), "");
			if(connection != null)
			{
				Logger.error("CloudFront Id = " + connection.getHeaderField("X-Amz-Cf-Id"));
			}
			stream = new BufferedInputStream(httpClient.openStream());
		}
		return stream;
	}
	
	/**
	 * Closes and clears the fetcher. If the manager has stopped, it also deletes the file of the
	 * segment in progress, named in the same fileSequence-<sequence>.ts form used by downloadLoop.
	 */
	private void closeStream() throws IOException
	{
		synchronized(this)
		{
			if(httpClient != null)
			{
				httpClient.close();
			}		
			httpClient = null;
			
			if(!manager.isRunning())
			{
				if(currentSegment != null)
				{
					String uri = "fileSequence-" + currentSegment.getSequence() + ".ts";
					
					deleteSegment(currentSegment.getSequence(), uri, currentSegment.isDiscontinuity());
				}
			}
		}		
	}
	
	/**
	 * The notify reaches either the idle wait in run or the buffer-full wait in downloadLoop;
	 * while a segment is downloading it is skipped.
	 */
	public final void wakeUp()
	{
		if(!downloading)
		{
			synchronized (this) 
			{
				notify();
			}
		}		
	}
		
	/**
	 * Ends the current segment, closes the connection and notifies any wait, then joins. run
	 * returns only once its loop sees manager.isRunning() false, so join waits for that, and
	 * calling this from the downloader thread itself would block forever.
	 */
	public final void shutdown() throws InterruptedException 
	{
		try
		{
			if(currentSegment != null)
			{
				String uri = "fileSequence-" + currentSegment.getSequence() + ".ts";
				
				endSegment(currentSegment.getSequence(), uri);
			}
			closeStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
		synchronized (this) 
		{
			notify();
		}
		Logger.error("Joining with parser thread.");
		join();
	}
		
	@Override
	public final void run() 
	{
		while(manager.isRunning())
		{
			try
			{
				// Wait until woken up to download
				synchronized (this) 
				{
					Logger.error("Downloader going into wait");
					// Each wake runs downloadLoop until the queue is empty or the manager stops,
					// and then the thread comes back here.
					wait();
					Logger.warn("Downloader came out of wait");
				}
				
				downloadLoop();
			}
			catch(InterruptedException e)
			{
				Logger.error("Thread is interrupted while waiting for an event");
				Logger.logException(e);
				break;
			}
		}
		Logger.error("Downloader thread has completed or interupted so exiting. manager.isFinished() = " + manager.isFinished()); 
	}
	
	/**
	 * Always returns false; the loop ends when nextSegment gives null or the manager stops.
	 */
	private boolean downloadLoop()
	{
		while(manager.isRunning())
		{
			// Both limits must be met to wait: 5 segments with a queued duration of 18 do not
			// pause. cancel ends this wait because cancelled becomes true.
			while(!cancelled && manager.getQueuedSegmentCount() >= 5 && manager.getQueuedDuration() >= 20)
			{
				// Enough is buffered, wait
				synchronized (this) 
				{
					try 
					{
						if(manager.isRunning())
						{
							Logger.notice("Seg downloader is going to wait " + manager.getQueuedSegmentCount());
							wait();
							Logger.notice("Seg downloader came out of wait " + manager.getQueuedSegmentCount());
						}
						else
						{
							// Stops waiting once the manager has stopped; the outer loop condition
							// then ends the download loop.
							break;
						}
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}		

			PlaylistParser.Segment segment = manager.nextSegment();			
			if(segment == null)
			{
				// Nothing left to fetch, so control goes back to the idle wait in run.
				break;
			}
			
			// Set under the lock so that closeStream and shutdown see the segment in flight, and
			// so that a cancel aimed at the previous segment does not carry over.
			synchronized(this)
			{
				cancelled = false;
				currentSegment = segment;
			}
			
			String uri = "fileSequence-" + currentSegment.getSequence() + ".ts";
			
			try
			{			
				downloading = true;
				long currentTime =  System.currentTimeMillis();
								
				BufferedInputStream stream = openStream(currentSegment);
								
				int readLen = 0;
				int writeLen = 0;
				
				// Stays 0 if httpClient was already cleared; segmentBW is then 0 and both rate
				// checks let the segment through.
				long contentLength = 0;
				synchronized (this) 
				{
					if(httpClient != null)
					{
						contentLength = httpClient.getContentLength();
					}
				}
				
				long sequence = currentSegment.getSequence();
				
				// reset for every segment
				lastSequence = -1;
				
				// startSegment comes before any data is written. endSegment runs only after the
				// whole body is read, through this class's endSegment, which is why lastSequence was reset
				// above.
				writer.startSegment(sequence, uri);
								
				// The lowest-bandwidth level skips the bandwidth check and the slow-rate check, so
				// it is never abandoned for being slow.
				boolean useFastRate  = manager.isLowestBandwidth(currentSegment);
				// Bits per second. 1,500,000 bytes over 6.0 s gives 2,000,000. For the last segment
				// the duration is rounded up, so 5.5 s counts as 6.
				long segmentBW = (long)(contentLength * 8 / ( !manager.isLastSegment(currentSegment) ? currentSegment.getDuration() : Math.ceil(currentSegment.getDuration())));
				long bwAvailable = manager.currentBandwidth;
				Logger.error("BW of the segment " + currentSegment.getSequence() + " url " + currentSegment.getUri() + " is " + segmentBW + " available " + bwAvailable);
				// Available bandwidth must exceed the segment rate by more than 10 percent. With
				// segmentBW 2,000,000, a value of 2,100,000 throws and 2,300,000 passes, and a
				// value of 0 or less skips the check.
				if(!useFastRate && bwAvailable > 0 && !(bwAvailable > 1.1f * segmentBW))
				{
					Logger.error("Bandwidth is not enough for current segment " + currentSegment.getSequence() + " Bw available " + bwAvailable + " bw of curr seg " + segmentBW);
					throw new IOException("InsufficientBandwidth");
				}
				
				// Read until end of stream, stop or cancel.
				while(manager.isRunning() && readLen >= 0 && !cancelled)
				{
					readLen = stream.read(buffer, 0, bufferLength);
					
					if(readLen > 0)
					{
						writer.writeData(buffer, readLen);
						writeLen = writeLen + readLen;
					}
					// Whole seconds, truncated.
					long elapsedTime = (System.currentTimeMillis() - currentTime) / 1000;
					long bytesRemaining = contentLength - writeLen;
					
					// Example: for a 10.0 s segment of 1,000,000 bytes, reaching 6 s with more
					// than 600,000 bytes left throws, and handleError deletes the file.
					if(contentLength > 0 && !useFastRate)
					{
						// Too slow: 60% of the duration passed with more than 60% still to download
						if (elapsedTime >= currentSegment.getDuration() * 0.6 && bytesRemaining > contentLength * 0.6) 
						{
							Logger.error("Slower segment download rate " + elapsedTime + " " + (bytesRemaining) + " " + contentLength);
							throw new IOException("segment download rate slow");
						}
					}
				}
				
				synchronized (this) 
				{							
					if((!cancelled) && manager.isRunning())
					{
						// A length mismatch is only logged, and the segment is still ended and
						// published below.
						if(writeLen != contentLength)
						{
							Logger.error("CRITCAL:: bytes read not equal to content length. bytes read = " + readLen + " content length = " + contentLength);
						}
					}
				}
				
				Logger.error("KeyCheck: bytes read = " + readLen + " content length = " + contentLength);
				
				// The segment is ended before the connection is closed; the lastSequence guard
				// stops closeStream or a later handleError from ending it again.
				endSegment(currentSegment.getSequence(), uri);
				stream.close();
				closeStream();
				
				synchronized(this)
				{
					// Publishes only when still running and not cancelled, with the elapsed time
					// covering connect plus read, and the sample size taken from the stored file
					// rather than writeLen; otherwise the partial file is deleted.
					if(manager.isRunning() && !cancelled)
					{
						currentTime =  System.currentTimeMillis() - currentTime;
						long bytesRead = manager.getStoredSize(uri);

						BandwidthTracker.getInstance().addSample(bytesRead, currentTime);
						manager.addSegment(currentSegment.getSequence(), uri, currentSegment.getDurationSeconds(), 
								currentSegment.isDiscontinuity(), currentSegment.getDiscontinuitySequence());
					}
					else
					{
						// delete the current segment
						deleteSegment(currentSegment.getSequence(), uri, currentSegment.isDiscontinuity());
					}
				}
			}
			catch(IOException e)
			{
				// The two exceptions thrown above for insufficient bandwidth and slow rate land
				// here, so the file is ended, deleted and reported as failed.
				handleError(e, uri);
			}
			catch(NullPointerException e)
			{
				handleError(e, uri);
			}
			catch(Exception e)
			{
				// When another exception occurs while the manager is still running, no cleanup is
				// done; it is only asserted and logged.
				if(!manager.isRunning())
				{
					handleError(e, uri);
				}
				else
				{
					Logger.checkAssert(false, "FIXME:: Should not hit. Exception.." + e.getMessage());
					e.printStackTrace();
				}				
			}
			
			downloading = false;			
		}
		
		return false;
	}
	
	/**
	 * Cleans up in the order close, end, delete, and reports the failure only while running. If
	 * closeStream throws, the end and delete steps are skipped, and currentSegment is cleared in
	 * every case.
	 */
	private void handleError(Exception e, String uri)
	{
		Logger.logException(e);
		
		try
		{
			closeStream();
			endSegment(currentSegment.getSequence(), uri);
			deleteSegment(currentSegment.getSequence(), uri, currentSegment.isDiscontinuity());
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		
		if(manager.isRunning()) 
		{
			manager.onSegmentFailed(currentSegment, e);
			currentSegment.printInfo("Failed downloading");
		}			
		currentSegment = null;
	}
	
	/**
	 * The read loop and the buffer-full wait check the flag, and downloadLoop then deletes the
	 * partial file.
	 */
	public final void cancel()
	{
		synchronized (this) 
		{  
			cancelled = true;
			// wake up in case downloader is waiting
			notify();
		}
	}
	
	private void endSegment(long sequenceId, String uri) throws IOException
	{
		if(lastSequence != sequenceId)
		{
			lastSequence = sequenceId; 
			writer.endSegment(sequenceId, uri);				
		}
	}
	
	/**
	 * Returns whatever the writer reports for the delete.
	 */
	private boolean deleteSegment(long sequenceId, String uri, boolean isDiscontinuity) throws IOException
	{
		return writer.deleteSegment(sequenceId, uri, isDiscontinuity);
	}
}
