/*
 * Fetches audio or video pieces of a stream over HTTP on its own looper thread, fills buffers
 * taken from the demuxer, queues them back to it and reports timing, size or errors through
 * DownloadInfoCallback. Callers first run startProcessing, which starts the thread and waits until
 * run has built the task and its handler. download then builds the request URL on the caller's
 * thread and passes the fragment to DownloadTask, which posts itself to that handler so the HTTP
 * read happens on the looper thread. Only one download runs at a time, and the parts of a split
 * key frame are gathered in one shared buffer. stopProcessing cancels, quits the looper and joins
 * the thread.
 */
package com.selririx.streamer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selririx.sdk.Logger2;
import com.selririx.streamer.sdk.InputBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

public abstract class DownloadManager extends Thread {
	private Context context;
	/**
	 * These are created on the download thread in run and read by callers of download and
	 * stopProcessing, hence volatile; both stay null until startProcessing has returned.
	 */
	private volatile DownloadTask downloadTask = null;
	private volatile Handler downloadHandler = null;
	/**
	 * Released once run has created the task and handler, so startProcessing can wait for both
	 * before any download is issued.
	 */
	private final CountDownLatch setupDone = new CountDownLatch(1);
	
	/**
	 * True selects the audio URL scheme, 4 KB reads and the Last-Segment header; false selects the
	 * video paths.
	 */
	protected abstract boolean isAudio();
	
	private String baseUrl;
	private Demuxer demuxer = null;
	private DownloadInfoCallback downloadInfoCallback = null;
	private int deliveredBitRate  = 0;
	
	/**
	 * Shared by the parts of one split key frame: part 0 stores a fresh demuxer buffer here and
	 * later parts append to it, so part 0 must complete first.
	 */
	private InputBuffer partialBuffer = null;
	
	/**
	 * Once a segment has been requested with previousSkip=1 this stays true, so the following
	 * segments also ask for previousSkip=1 until a download completes and run clears it.
	 */
	private boolean markDiscontinuity = false;
	
	protected DownloadManager(String name, Demuxer demuxer, DownloadInfoCallback callback, String url){
		this.setName(name);
		this.demuxer = demuxer;
		this.downloadInfoCallback = callback;
		this.baseUrl = url;
	}
	
	@Override
	public void run(){
		// Looper.prepare must come before the Handler is built so the handler binds to this
		// thread's queue; Looper.loop then blocks until stopProcessing quits it.
		Looper.prepare();
		this.downloadTask = new DownloadTask(this.context);
		this.downloadHandler = new Handler(this.downloadTask);
		this.setupDone.countDown();
		Looper.loop();
	}
	
	public void startProcessing(){
		Logger2.logInfo(this.getName() + " startProcessing");
		synchronized(this) {
			this.start();
		}
		try {
			// download and stopProcessing use downloadTask and downloadHandler, so they must not
			// be called before this wait ends; an interrupt only logs and returns.
			this.setupDone.await();
		} catch (InterruptedException e) {
			Logger2.logException(e);
		}
		
	}
	
	/**
	 * Returns false for a null fragment or when another download is still running, otherwise true
	 * once the task is posted. Segment numbers are zero-padded to five digits, so segment 42 gives
	 * /video00042.m4v.
	 */
	public boolean download(DownloadFragment fragment) {
		boolean ret = false;
		
		if(fragment == null) {
			Logger2.logError("Received null segment to download. Returning.");
		} else {
			Logger2.logInfo(this.getName() + " start downloading " + fragment.segmentNo + " type " + fragment.type);
			
			if(this.isAudio()) {
				fragment.url = this.baseUrl + "/audio" + String.format("%05d", fragment.segmentNo) + ".m4a";	
			} else {
				if(fragment.type == FragmentType.Segment) {
					fragment.url = this.baseUrl + "/video" + String.format("%05d", fragment.segmentNo) + ".m4v";
					if(fragment.getNeedSegmentWithKeyFrame() || this.markDiscontinuity) {
						fragment.url = fragment.url + "?previousSkip=1";
						this.markDiscontinuity = true;
					} else {
						fragment.url = fragment.url + "?previousSkip=0";
						this.markDiscontinuity = false;
					}
				} else if(fragment.type == FragmentType.KeyFrame || (fragment.type == FragmentType.Fragment && fragment.currentPart == 0)) {
					fragment.url = this.baseUrl + "/get_latest_keyframe?number=-1&offset=-1&size=-1";
				} else if(fragment.type == FragmentType.Fragment) {
					fragment.url = this.baseUrl + "/get_latest_keyframe";
					fragment.url = fragment.url + "?number=" + Long.toString(fragment.frameNo);
					// Each part except the last covers frameSize/totalParts bytes at offset
					// part*share, and the last takes the remainder. For frameSize 1000 and 3
					// parts: part 1 asks offset 333 size 333, and part 2 asks offset 666 size 334.
					fragment.url = fragment.url + "&offset=" + Integer.toString((fragment.frameSize/fragment.totalParts)*fragment.currentPart);
					if((fragment.currentPart+1) == fragment.totalParts) {
						int lastPartSize = fragment.frameSize - (fragment.frameSize/fragment.totalParts)*(fragment.totalParts-1);
						fragment.url = fragment.url + "&size=" + Integer.toString(lastPartSize);
					} else {
						fragment.url = fragment.url + "&size=" + Integer.toString(fragment.frameSize/fragment.totalParts);
					}
				}  
			}
			// The HTTP work runs later on the looper thread; true only means the task was accepted
			// and posted.
			ret = this.downloadTask.startDownload(fragment);
		}
		
		return ret;
	}
	
	/**
	 * Must follow startProcessing, since it dereferences downloadHandler and downloadTask.
	 */
	public void stopProcessing(){
		// notify Task if download is in progress to cancel the download as thread is terminating
		if(this.downloadTask.isInProgress()) {
			// clean download is in progress
			this.downloadTask.isCancelled = true;
		}
		
		// Drops posted downloads that have not started yet; a download already reading only
		// notices isCancelled between chunks.
		this.downloadHandler.removeCallbacksAndMessages(null);
		
		// Either call makes Looper.loop return so run ends, which the join below waits for.
		if (android.os.Build.VERSION.SDK_INT >= 19) 
			this.downloadHandler.getLooper().quitSafely();	//Api level >= 19
		else
			this.downloadHandler.getLooper().quit();
		
		// for a clean termination let the thread join
		try {
			Logger2.logInfo(this.getName()+":: Trying to join");
			this.join();
			Logger2.logInfo(this.getName()+":: Joined");
		} catch (InterruptedException e) {
			Logger2.logException(e);
		}
		
		// A download that was posted but removed before it ran never reaches its finally block, so
		// its in-progress flag is reset here.
		if(this.downloadTask.isInProgress()) {
			this.downloadTask.setDownloadInProgress(false);
		}
	}
	
	/**
	 * Holds the caller on this object's monitor until another thread calls unblock; an interrupt
	 * only logs and returns.
	 */
	public void block(){
		synchronized (this) {
			try {
				this.wait();	
			} catch (InterruptedException e) {
				Logger2.logException(e);
			}
		}
	}
	
	public void unblock(){
		synchronized (this) {
			this.notifyAll();
		}
		
	}
	
	/**
	 * Runs on the looper thread: startDownload records the fragment and posts this runnable to
	 * downloadHandler.
	 */
	private class DownloadTask implements Handler.Callback, Runnable{
		
		private Context context;
		private DownloadFragment fragment;
		private boolean isDownloadInProgress;
		/**
		 * Written by stopProcessing on another thread, hence volatile; the read loop checks it
		 * after each chunk.
		 */
		private volatile boolean isCancelled;
		
		public DownloadTask(Context context){
			this.context = context;
			isCancelled = false;
			isDownloadInProgress = false;
		}

		/**
		 * Any exception, including a non-200 status, a stale key frame or an oversized response,
		 * goes to ErrorInDownload and returns, so the buffer is neither queued nor reported.
		 */
		@Override
		public void run() {
			long tStart = System.currentTimeMillis();
			long tEnd;
			long tDelta;
			long tTotal;
			int lastSegmentNo = -1;
			int segmentNumber = -1;
			long tPartStart = -1;
			int contentLength = -1;
			boolean discontinuity = false;
		    InputBuffer inputBuffer = null;
		    int totalBytesRead = 0;
		    
			Logger2.logInfo("Start downloading "+ this.fragment.url);
			
			setDownloadInProgress(true);

			InputStream stream = null;
			HttpURLConnection connection = null;
			int partialFrameSize = 0;
			// Upper bound for one read call; audio lowers it to 4 KB, and a split frame to its
			// part size when that is smaller.
			int readSize = 102400;	// 100 KB
			
			try {
				URL url = new URL(this.fragment.url);

				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.connect();
				int rc = connection.getResponseCode(); 
				if(rc != HttpURLConnection.HTTP_OK) {
					Logger2.logNotice("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage()+" for " + url);
					throw new IOException("Server returned error " + connection.getResponseCode() + " : " + connection.getResponseMessage());
				}
				contentLength = connection.getContentLength();
				
				if(isAudio()) {
					// -1 when the header is absent; it is passed back unchanged in DownloadInfo.
					lastSegmentNo = connection.getHeaderFieldInt("Last-Segment", -1);
					readSize = 0x1000; //4K
				} else {
					if(this.fragment.type == FragmentType.Segment) {
						// Defaults to the requested number, so a missing header alone never flags
						// a discontinuity.
						segmentNumber = connection.getHeaderFieldInt("Segment-Number", this.fragment.segmentNo);
						if(this.fragment.getNeedSegmentWithKeyFrame() || markDiscontinuity) {
							Logger2.logInfo("Set discontinuity. Segment must start with key frame.");
							discontinuity = true;
						} else {
							if (segmentNumber != this.fragment.segmentNo) {
								Logger2.logInfo("Returned segment no " + segmentNumber + " is different from requested segment no " + this.fragment.segmentNo);
								discontinuity = true;
							} else {
								discontinuity = false;
							}
						}
					} else if(this.fragment.type == FragmentType.KeyFrame) {
						int keyFrameNumber = connection.getHeaderFieldInt("Keyframe-Number", -1);
						int keyFrameHeight = connection.getHeaderFieldInt("height", 320);
						int keyFrameWidth = connection.getHeaderFieldInt("width", 240);
						// A key frame no newer than the last one downloaded is rejected; the
						// exception routes it to ErrorInDownload instead of the demuxer.
						if(downloadInfoCallback.GetLastKeyFrameNumber() >= keyFrameNumber) {
							throw new Exception("Last key frame downloaded = " + downloadInfoCallback.GetLastKeyFrameNumber() + " is greater than / equal to current key frame number = " + keyFrameNumber + ". Skipping download\"");
						}
					} else if(this.fragment.type == FragmentType.Fragment) {
						int fullFrameSize = 0;
						if(this.fragment.currentPart == 0) {
							int frame_no_to_check = -1;
							frame_no_to_check = connection.getHeaderFieldInt("Keyframe-Number", -1);
							// Part 0 reads the frame's full size, reports it with the frame
							// number, and counts its own share as fullFrameSize/totalParts.
							fullFrameSize = connection.getHeaderFieldInt("File-Size", 0);
							downloadInfoCallback.KeyFrameDownloadInfo(frame_no_to_check, fullFrameSize);
							partialFrameSize = fullFrameSize/this.fragment.totalParts;
						} else {
							// Later parts take their part size from the text after size= in the
							// URL built by download.
							partialFrameSize = Integer.parseInt(this.fragment.url.split("size=")[1]);
						}
						
						// A positive part size under 100 KB becomes the read size, so a 333-byte
						// part reads in 333-byte calls.
						readSize = (partialFrameSize > 0 && partialFrameSize < readSize) ? partialFrameSize : readSize;							
						Logger2.logInfo("Content length to download for partial frame = " + partialFrameSize);
					}
				}
				Logger2.logInfo("Server reported content length " + contentLength);
				
				// A later part appends to partialBuffer after its current fill level; part 0 takes
				// a fresh buffer and keeps it there.
				if(!isAudio() && (this.fragment.type == FragmentType.Fragment && this.fragment.currentPart > 0)) {
					inputBuffer = partialBuffer;
				} else if(!isAudio() && (this.fragment.type == FragmentType.Fragment && this.fragment.currentPart == 0)) {
					inputBuffer = demuxer.getEmptyBuffer(isAudio());
					partialBuffer = inputBuffer;
				} else {
					inputBuffer = demuxer.getEmptyBuffer(isAudio());
				}
				totalBytesRead = inputBuffer.size;
				int capacity = inputBuffer.inp_buffer.length - totalBytesRead;
				// Fails before reading when the expected bytes cannot fit: the part size for a
				// split frame, else Content-Length. A length of -1 passes, and readChunk then
				// guards the buffer end.
				if(partialFrameSize > capacity || (partialFrameSize <= 0 && contentLength > capacity)) {
					throw new IOException("Response size exceeds buffer capacity of " + capacity + " bytes");
				}
				tPartStart = System.currentTimeMillis();

				stream = connection.getInputStream();
				int len = 0;
				
				while((len = readChunk(stream, inputBuffer.inp_buffer, totalBytesRead, readSize)) != -1) {
					if(this.isCancelled) {
						Logger2.logError("Download cancelled on demand");
						break;
					} else if((totalBytesRead - inputBuffer.size) < partialFrameSize && (totalBytesRead - inputBuffer.size + len) >= partialFrameSize) {
						int remaining = partialFrameSize - (totalBytesRead - inputBuffer.size);
						totalBytesRead += remaining;
						Logger2.logInfo("Write "+ remaining +" remaining bytes for this fragment. Total bytes written "+ totalBytesRead);
						// Fragment download done
						break;
					}
					
					totalBytesRead += len;
					Logger2.logInfo("Write "+ len +" bytes. Total bytes written "+ totalBytesRead);
					
					if(isAudio()){
						tEnd = System.currentTimeMillis();
						tDelta = tEnd - tPartStart;
						tTotal = tDelta;
						Logger2.logInfo("DownlaodInfo2 (A) - : segmentNo : "+ fragment.segmentNo +" tTotal : "+ tTotal + " tDelta : "+ tDelta + " downloaded : "+ len);
					}else{
						tEnd = System.currentTimeMillis();
						tDelta = tEnd - tPartStart;
						tTotal = tDelta;
						Logger2.logInfo("DownlaodInfo2 (V) - : segmentNo : "+ fragment.segmentNo +" tTotal : "+ tTotal + " tDelta : "+ tDelta + " downloaded : "+ len);
					}
				}
			} catch (final Exception e) {
				Logger2.logNotice(e.toString());
				downloadInfoCallback.ErrorInDownload(isAudio(),this.fragment, e);
				return;
			} finally {
				try {
					if (null != stream) {
						stream.close();
					}
					// Cleared here so that startDownload accepts a new fragment once this one has
					// finished or failed.
					setDownloadInProgress(false);
				} catch (final IOException e1) {
					// a failed close is ignored
				}
				if (null != connection) {
					connection.disconnect();
				}
			}

			// tDelta runs from the start of the body read, tTotal from the start of run.
			tEnd = System.currentTimeMillis();
			tDelta = tEnd - tPartStart;
			tTotal = tEnd - tStart;
			if(tTotal > 0){
				if(isAudio()) {
					Logger2.logInfo("DownlaodInfo2 (A) + : segmentNo : "+ fragment.segmentNo +" tTotal : "+ tTotal + " tDelta : "+ tDelta + " downloaded : "+ totalBytesRead);
				} else {
					Logger2.logInfo("DownlaodInfo2 (V) + : segmentNo : "+ fragment.segmentNo +" tTotal : "+ tTotal + " tDelta : "+ tDelta + " downloaded : "+ totalBytesRead);
				}
			}
			// Parts add their share to the shared buffer, while whole responses take
			// Content-Length as the size when known, else the bytes counted.
			if(partialFrameSize > 0)
				inputBuffer.size += partialFrameSize;
			else
				inputBuffer.size = (contentLength >= 0) ? contentLength : totalBytesRead;
			inputBuffer.segmentNo = segmentNumber;
			inputBuffer.discontinuity = discontinuity;
			Logger2.logInfo("Finished downloading " + this.fragment.url + " size = " + inputBuffer.size + " segment no = " + inputBuffer.segmentNo);
			// Cleared only after a completed download, so the next segment goes back to
			// previousSkip=0 unless it needs a key frame.
			if(markDiscontinuity) {
				markDiscontinuity = false;
			}

			// Cancelled downloads are not queued. Audio and whole video responses are queued at
			// once, and a split frame only after its last part, such as part 2 of 3.
			if(!this.isCancelled) {
				if(isAudio()) {
					demuxer.queueFilledBuffer(true, inputBuffer);
				} else if (this.fragment.type != FragmentType.Fragment || (this.fragment.type == FragmentType.Fragment && (this.fragment.currentPart+1) == this.fragment.totalParts)){
					demuxer.queueFilledBuffer(false, inputBuffer);
				}
			}

			// A part reports its own size with no buffering or segment number; whole responses
			// report contentLength, which is -1 when the server sent none.
			if(partialFrameSize > 0) {
				downloadInfoCallback.DownloadInfo(false, FragmentType.Fragment, partialFrameSize, tDelta, lastSegmentNo, false,  -1, -1, inputBuffer.discontinuity);
			} else if(this.fragment.type == FragmentType.KeyFrame) {
				downloadInfoCallback.DownloadInfo(false, FragmentType.KeyFrame, contentLength, tDelta, lastSegmentNo, false,  -1, -1, inputBuffer.discontinuity);
			} else {
				downloadInfoCallback.DownloadInfo(isAudio(), this.fragment.type, contentLength, tDelta, lastSegmentNo, false,  demuxer.getBuffering(), segmentNumber, inputBuffer.discontinuity);
			}
		}

		/**
		 * Reads at most maxLength bytes at offset, capped by the space left. With a full buffer it
		 * reads one more byte: end of stream returns -1, while further data raises an IOException
		 * instead of overrunning the array.
		 */
		private int readChunk(InputStream stream, byte[] buffer, int offset, int maxLength) throws IOException {
			int space = buffer.length - offset;
			if(space <= 0) {
				if(stream.read() == -1) {
					return -1;
				}
				throw new IOException("Response exceeds buffer capacity of " + buffer.length + " bytes");
			}
			return stream.read(buffer, offset, Math.min(maxLength, space));
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Downloads arrive as posted runnables, which the Handler runs without calling this
			// method; message 0 is left unhandled and any other value throws.
			switch (msg.what) {
			case 0:
				return false;
				
			default:
				throw new RuntimeException();
			}
		}
		
		private boolean isInProgress(){
			synchronized(this){
				return this.isDownloadInProgress;
			}
		}
		
		private void setDownloadInProgress(boolean isDownloadInProgress){
			synchronized(this){
				this.isDownloadInProgress = isDownloadInProgress;
			}
		}
		
		/**
		 * The check and the set share one lock, so two callers cannot both start; the flag is set
		 * before posting, so later calls return false until run's finally block clears it.
		 */
		public boolean startDownload(DownloadFragment fragment) {
			synchronized(this) {
				if(this.isInProgress()){
					Logger2.logError(getName() + ": Can't download " + fragment.url+ " as "+ this.fragment.url +" download is in progress");
					return false;
				}else{
					this.fragment = fragment;
					this.setDownloadInProgress(true);
					downloadHandler.post(this);
					return true;
				}
			}
		}
	}
}
