/*
 * Runs a thread, started by the constructor, that takes stored segment files in order from a
 * pending queue and feeds their bytes through a Demuxer. The demuxer's frame and audio callbacks
 * are passed on to the clock listener. Other threads call onSegmentFetched, which appends to the
 * queue under the pending lock and notifies run. run removes the head, reads the file through
 * writer.openInput, resets the demuxer when the discontinuity sequence changes or a sequence
 * number is skipped, pauses while the clock reports more than 10000 buffered, and finally deletes
 * the file through the manager. reset and flush empty the queue and set resetRequired, which ends
 * the current read and makes the callbacks drop frames until run resets the demuxer.
 */
package com.evnetia.android.download;

import com.evnetia.media.Counters;
import com.evnetia.media.Demuxer;
import com.evnetia.media.Frame;
import com.evnetia.media.Logger;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SegmentPusher extends Thread implements SegmentListener, Demuxer.Listener
{
	/**
	 * FIFO of segments awaiting demuxing; its monitor also guards lastSegment, endSegment and the
	 * clearing of resetRequired.
	 */
	private Vector<PlaylistParser.Segment> pending = new Vector<PlaylistParser.Segment>();	
	private StringBuffer playlist = null;
	
	private PlaylistController manager = null;
	private SegmentWriter writer;
	
	/**
	 * Volatile because the demuxer callbacks read it without the lock; it starts true so that the
	 * first segment resets the demuxer.
	 */
	private volatile boolean resetRequired = true;
	
	private byte[] buffer = null;
	private int bufferLength = 0;
	/**
	 * The read length is trimmed only once, the first time the demuxer reports a block size.
	 */
	private boolean bufferResized = false;
	private Demuxer demuxer = null;	
	private Demuxer.Listener clock = null;
	
	private boolean closed = false;
	
	/**
	 * Newest accepted segment, used to reject older or repeated sequences and to spot
	 * discontinuity changes; reset and flush clear it so that any sequence is accepted afterwards.
	 */
	private PlaylistParser.Segment lastSegment = null;
	private PlaylistParser.Segment endSegment = null;
    /**
     * The counters are zeroed and the demuxer initialised before start() is called last, so run
     * begins with every field set.
     */
    public SegmentPusher(PlaylistController manager, Demuxer.Listener clock, SegmentWriter writer) 
	{
			this.manager = manager;
			this.clock = clock;
			
			this.writer = writer;
			
			buffer = new byte[11280];
			bufferLength = buffer.length;
			
			playlist = new StringBuffer(16384);
			demuxer = new Demuxer(this);
			Counters counters = new Counters();
			counters.sampleCount = 0;
			counters.minValue = 0;
			counters.maxValue = 0;
			counters.startTime = 0;
			counters.sumValue = 0;
			counters.countValue = 0;
			counters.endTime = 0;
			demuxer.setCounters(counters);
			demuxer.init();
									
			setName("SegmentPusher");
			start();
	}

	/**
	 * decryptSegment runs before the lock and for every segment, including ones then rejected. If
	 * lastSegment is 42, both 42 and 41 are ignored, while 43 is queued.
	 */
	@Override
	public final void onSegmentFetched(PlaylistParser.Segment segment, boolean lastSegment)
	{
		Logger.info("New segment fetched " + segment.getUri());
		
		writer.decryptSegment(segment.getSequence(), segment.getUri());
		synchronized(pending)
		{
			if(this.lastSegment != null && segment.getSequence() <= this.lastSegment.getSequence())
			{
				Logger.error("CRITICAL:: Ignoring segment " + segment.getSequence() + " as it is less than last segment " + this.lastSegment.getSequence());
			}
			else
			{
				try 
				{
					// The stored timestamp lets flush tell whether the file has changed since it
					// was queued; 0 if it cannot be read.
					segment.index = writer.lastModified(segment.getUri());
				} 
				catch (IOException e) 
				{
					segment.index = 0;
					e.printStackTrace();
				}
				
				// A change of discontinuity sequence from the previous segment marks this one as a
				// discontinuity.
				if(this.lastSegment != null && this.lastSegment.getDiscontinuitySequence() != segment.getDiscontinuitySequence())
				{
					segment.setDiscontinuity(true);				
				}
				
				this.lastSegment = segment;
					
				if(lastSegment)
				{
					this.endSegment = segment; // to mark the last segment
				}
				
				pending.add(segment);
				if(segment.isDiscontinuity())
				{
					segment.label += "#EXT-X-DISCONTINUITY\n";
				}
				// The duration is lowered by one and truncated, so 6.0 s gives "#EXTINF:5,".
				segment.label += "#EXTINF:" + (int)(segment.getDurationSeconds() - 1.0) + ",\n";
				segment.label += segment.getUri() + "\n";
				if(lastSegment)
				{
					segment.label += "#EXT-X-ENDLIST\n";
				}
				// wake the pusher thread if it is waiting
				pending.notify();
			}			
		}
	}

	@Override
	public final void run() 
	{
		Logger.notice("Segment Pusher started");
		long lastSegmentBW = -1;
		long lastSegmentSeq = -1;
		while(manager.isRunning())
		{
			PlaylistParser.Segment segment = null;
			
			synchronized (pending) 
			{
				// After a wake, segment stays null, so this pass does nothing and the loop
				// re-checks the queue.
				if(pending.size() > 0)
				{
					segment = pending.remove(0);
				}
				else
				{
					Logger.info("Segment Pusher waiting for new segments to be added.");
					try 
					{
						pending.wait();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					Logger.info("Segment Pusher came out of wait");					
				}				
			}
			if(segment != null)
			{
				int readLen = 0;
				int parsedLen = 0;
				int offset = 0;
				BufferedInputStream inputStream = null;
				try
				{
					segment.printInfo("Demuxing");
					
					inputStream = new BufferedInputStream(writer.openInput(segment.getUri()));
					
					// The first segment gets an imaginary predecessor so that the gap check
					// passes. The first discontinuity sequence is only recorded. After that, seq
					// 10 followed by seq 12, or a change from disc 0 to disc 1, sets
					// resetRequired.
					if(lastSegmentSeq == -1)
					{
						lastSegmentSeq = segment.getSequence() - 1;
					}
					
					// reset the demuxer when the discontinuity sequence changes or a segment was skipped
					if(lastSegmentBW != segment.getDiscontinuitySequence() || !(segment.getSequence() == (lastSegmentSeq + 1)))
					{
						Logger.error("switch lastSegmentBW = " + lastSegmentBW + "  current = " + segment.getDiscontinuitySequence());
												
						if(lastSegmentBW == -1)
						{
							lastSegmentBW = segment.getDiscontinuitySequence();
						}
						else
						{
							resetRequired = true;						
							lastSegmentBW = segment.getDiscontinuitySequence();
						}						
					}
					lastSegmentSeq = segment.getSequence();
					
					Logger.info("Reset is " + resetRequired);
					// reset and flush set the flag from other threads, so it is cleared under the
					// same lock.
					synchronized (pending) 
					{
						if(resetRequired)
						{
							Logger.notice("Initializing demuxer.." + manager.isRunning());
							demuxer.reset();					
							resetRequired = false;
						}
					}
					
					// Ends at end of file (read returns -1) or when reset or flush sets
					// resetRequired; the rest of the file is then skipped and deleted below.
					while(manager.isRunning() && readLen >= 0 && !resetRequired)
					{
						long systemTime = clock.getBufferedAudio(false);
						if(systemTime > 10000) 
						{
							Logger.error("Segment pusher going to wait " + (systemTime));
							manager.waitForSignal();
							Logger.error("Segment pusher came out of wait " + (clock.getBufferedAudio(false)));
						}
						
						// check again to be in sync
						if(manager.isRunning())
						{
							// parsedLen is how far the buffer is filled and offset is how far the
							// demuxer has consumed; each read appends after parsedLen.
							readLen = inputStream.read(buffer, parsedLen, bufferLength - parsedLen);
							if(readLen > 0)
							{
								parsedLen = parsedLen + readLen;
								// Only the unconsumed bytes from offset to parsedLen are parsed,
								// and the returned count moves offset forward.
								offset = offset + (int)demuxer.parse(new DataInputStream(new ByteArrayInputStream(buffer, offset, parsedLen - offset)));
								
								Logger.checkAssert((offset <= parsedLen), "Parsing offset cannot be more than read offset");
								// Rounds the read length down to a multiple of the block size, so
								// a block size of 1000 turns 11280 into 11000.
								if(!bufferResized && Demuxer.getBlockSize() > 0)
								{
									// align the buffer length to the demuxer block size
									bufferLength = (buffer.length / Demuxer.getBlockSize()) * Demuxer.getBlockSize();
									Logger.error("Length of buffer = " + bufferLength + " Bytes read = " + readLen);
									bufferResized = true;
									
									// If more than the new length is already held, the unconsumed
									// tail moves to the front. With offset 11000 and parsedLen
									// 11280, 280 bytes move and parsedLen becomes 280.
									if(bufferLength < parsedLen)
									{
										Logger.error("Length of buffer is less that actual read amount lets shift rest of data");
										parsedLen = parsedLen - offset;
										System.arraycopy(buffer, offset, buffer, 0, parsedLen);
										offset = 0;							
									}
								}
								
								// The buffer is filled again from the start only when every byte
								// up to bufferLength has been consumed.
								if(offset == bufferLength)
								{
									offset = 0;
									parsedLen = 0;
								}					
							}	
						}
					}
					// A read of -1 means the file was read to its end. The manager is told, and
					// endOfStream is true only for the segment marked as last in onSegmentFetched.
					if(readLen < 0)
					{
						boolean endOfStream = false;
						if(endSegment != null && segment.equals(endSegment))
						{
							endOfStream = true;
						}
						manager.setLastSegmentDemuxed(endOfStream);
					}					
					inputStream.close();
					
				} catch (IOException e) 
				{
					segment.printInfo("Failed downloading");
					e.printStackTrace();
					if(inputStream != null)
					{
						try
						{
							inputStream.close();
						}
						catch (IOException ce)
						{
							Logger.logException(ce);
						}
					}
				}
				// The file is deleted after every pass, whether it finished, failed or was cut
				// short by a reset.
				Logger.notice("Deleting curr seg " + segment.getUri());
				try
				{
					if(!manager.deleteSegment(segment.getSequence(), segment.getUri()))
					{
						Logger.error("Failed to delete file = " + segment.getUri());
					}
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		Logger.notice("Segment Pusher exited");
	}
		
	/**
	 * Builds the header from the queue before emptying it, deletes every queued file, closes the
	 * demuxer, and wakes run so it sees the empty queue.
	 */
	@Override
	public final void reset() 
	{
		synchronized (pending) 
		{
			resetRequired = true;
			buildPlaylistHeader();
	
			for (int i = 0; i < pending.size(); i++)
			{
				PlaylistParser.Segment segment = pending.elementAt(i);
				try 
				{
					Logger.notice("Deleting seg " + segment.getUri());
					if(!writer.deleteSegment(segment.getSequence(), segment.getUri(), false))
					{
						Logger.error("Failed to delete file = " + segment.getUri());
					}
				}
				catch (IOException e) 
				{			
					Logger.logException(e);
				}
			}
			if(demuxer != null)
			{
				demuxer.close();
			}

			pending.removeAllElements();
			pending.notifyAll();
			lastSegment = null;
			
		}
	}
	
	/**
	 * Like reset, but it keeps files modified since they were queued and leaves the demuxer open.
	 */
	@Override
	public final void flush() 
	{
		synchronized (pending) 
		{
			resetRequired = true;
			buildPlaylistHeader();
	
			for (int i = 0; i < pending.size(); i++)
			{
				PlaylistParser.Segment segment = pending.elementAt(i);
				try 
				{
					long sizeAt = writer.lastModified(segment.getUri());
					// A timestamp equal to the one recorded when the segment was queued means the
					// file is unchanged, so it can be deleted.
					if(sizeAt == segment.index)
					{
						Logger.notice("Deleting seg " + segment.getUri());
						if(!writer.deleteSegment(segment.getSequence(), segment.getUri(), false))
						{
							Logger.error("Failed to delete file = " + segment.getUri());
						}						
					}
					else
					{
						Logger.notice("Not Deleting seg " + segment.getUri() + " as currently under modification " + sizeAt + "/" + segment.index);						
					}
				}
				catch (IOException e) 
				{			
					Logger.logException(e);
				}
			}
			pending.removeAllElements();
			pending.notifyAll();
			lastSegment = null;
		}
	}
	
	public final int size()
	{
		synchronized (pending) 
		{
			return pending.size();
		}
	}
	
	/**
	 * Sums getDuration over the queue under the lock, in an int.
	 */
	public final int totalDuration()
	{
		int duration = 0;
		
		synchronized (pending) 
		{
			for(int index = 0; index < pending.size(); index++)
			{
				PlaylistParser.Segment segment = pending.get(index);
				duration += segment.getDuration();
			}
		}
		
		return duration;
	}
	
	/**
	 * Removes queued segments from the head while their sequence is at most the argument. It stops
	 * after the matching sequence, at the first newer one, or after a failed delete, whose entry
	 * is still removed. With a queue of 5, 6, 7 and an argument of 6, it deletes 5 and 6. The
	 * result is the last delete's outcome, or false if none was tried.
	 */
	@Override
	public final boolean deleteSegmentsUpTo(long segmentSequence)
	{
		boolean deleted = false;
				
		synchronized (pending) 
		{
			while (!pending.isEmpty()) 
			{
				PlaylistParser.Segment segment = pending.elementAt(0);
				
				// keep segments newer than the requested sequence
				if(segment.getSequence() > segmentSequence)
				{
					break;
				}
				try
				{
					deleted = writer.deleteSegment(segment.getSequence(), segment.getUri(), false);
					
					Logger.checkAssert(deleted, "Failed to delete Segment with index = " + segment.getSequence() + " URI = " + segment.getUri());
				} 
				catch (IOException e) 
				{
					deleted = false;
					Logger.error("Failed to delete segment... Most probably current segment Index = " + segmentSequence);
					Logger.logException(e);
				}
				pending.removeElementAt(0);
				
				if (segment.getSequence() == segmentSequence)
				{
					break;
				}
				if(!deleted)
				{
					break;
				}
			}
		}
		return deleted;
	}
		
	// Implementation of the callback interface
	@Override
	public final int onFrame(Frame frame) 
	{
		// While a reset is pending, frames are released here and not passed on, and -1 is
		// returned.
		if(clock != null && !resetRequired)
		{
			return clock.onFrame(frame);
		}
		else
		{
			frame.release();
			Logger.notice("Ignoring callback as pusher is resetted.." + frame.pts);
		}		
		return -1;
	}

	@Override
	public final void onAudioParams(int current, int total) 
	{
		if(clock != null && !resetRequired)
		{
			clock.onAudioParams(current, total);
		}
	}
	
	@Override
	public final long getBufferedAudio(boolean wall) 
	{
		return (clock != null && !resetRequired) ? clock.getBufferedAudio(wall) : 0;
	}

	/**
	 * Uses the first queued sequence as the media sequence and leaves the playlist empty when the
	 * queue is empty. The target duration is truncated and then lowered by one, so 6.7 gives 5.
	 */
	private void buildPlaylistHeader() 
	{
		playlist.setLength(0);

		if (!pending.isEmpty())
		{
			PlaylistParser.KeyInfo hlsKey = manager.getKeyInfo();
			String keyInfo = null;

			if (hlsKey != null)
			{
				keyInfo = "METHOD=" + hlsKey.method
						+ ",URI=" + hlsKey.keyUrl + ",IV=" + hlsKey.iv;
			}

			String header = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:" + pending.elementAt(0).getSequence() + '\n';

			header += (keyInfo != null) ? ("#EXT-X-KEY:" + keyInfo + '\n') : "";
			header += "#EXT-X-TARGETDURATION:" + ((int)manager.getTargetDuration() - 1) + '\n';
			playlist.append(header);
		}
	}
}
