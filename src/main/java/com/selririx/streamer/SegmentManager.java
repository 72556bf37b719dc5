/*
 * Drives adaptive download of a live audio and video stream on its own looper thread. run() builds
 * a Handler whose message 0 fetches the next audio segment through adm, message 1 the next video
 * piece through vdm, and message 2 reruns the server info runnable. Each finished download reports
 * back through DownloadInfo, which feeds the bandwidth and bitrate moving averages, advances the
 * counters in the shared DownloadState and posts the next message, so each stream runs as a chain
 * with one pending request. UpdateDownloadState moves video between full, skipping, keyframe-only,
 * partial-keyframe and audio-only modes, and GetLatencyAndBitrateInfo starts playback at the live
 * edge and flags jumps back to it. startProcessing must come first, since it sets the managers and
 * starts the thread; stopProcessing quits the looper and joins the thread.
 */
package com.selririx.streamer;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selririx.sdk.Logger2;
import com.selririx.streamer.sdk.MovingAverage;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Every callback below reads currentState and posts to messageHandler, so run() must have created
 * the handler before any callback arrives.
 */
public class SegmentManager extends Thread implements Handler.Callback, DownloadInfoCallback, GetLatencyAndBitrateListener
{
	DownloadState currentState;
	DownloadManager adm, vdm;

	StreamNotifier streamNotifier;

	/**
	 * Durations are in milliseconds: segmentDuration is used directly as a Handler delay, and both
	 * durations divide bits * 1000 to give bits per second.
	 */
	int gopDuration;
	int segmentDuration;
	/**
	 * Segments per GOP, for example 4000 / 1000 = 4; it sizes both moving averages, is the modulus
	 * of gopOffset and bounds skipCount.
	 */
	int gopSize;
	// Upper cap for bandwidth samples (580 Kbps)
	static final long bwCutoff = 580*1000;
	static final long bwCutoffMargine = 80*1000;
	static final double bwPercentMax = 0.9;
	static final boolean bUsingNewMethod = true;
	/**
	 * 0.9 / 4 = 0.225; the downward thresholds in UpdateDownloadState are 0.225, 0.45, 0.675 and
	 * 0.9 times the average bitrate.
	 */
	static final double decreaseStep = bwPercentMax/(double)4;


	/**
	 * Both hold samples in bits per second: bandwidth from download speed, bitrate from bytes per
	 * unit of media time.
	 */
	MovingAverage bandwidthTracker;
	MovingAverage bitrateTracker;

	/**
	 * Mutable progress shared by all callbacks and by NextVideoSegment: counters for both streams,
	 * the current mode and the live-edge data from the server.
	 */
	private class DownloadState
	{
		DownloadFragment videoFragment;
		SGM_State downloadState; //state
		/**
		 * In SKIP mode, how many trailing segments of each GOP are dropped; UpdateDownloadState
		 * keeps it between 0 and gopSize - 1.
		 */
		int skipCount; //skip
		int audioSegmentNo;
		/**
		 * Last segment of the stream; only values above 0 mean an end is known.
		 */
		int endSegmentNo;
		int latestSegmentNo;
		int latestAverageBitrate;
		/**
		 * When set, the next audio completion or audio error moves audioSegmentNo to
		 * latestSegmentNo instead of stepping by one.
		 */
		boolean skipToLatest;
		int retyCount;

		public DownloadState()
		{
			videoFragment = new DownloadFragment();
			downloadState = SGM_State.STATE_DOWNLOAD_PARALLEL;
			videoFragment.currentPart = 0;
			// Partial mode splits the keyframe into this many parts; each transition into PARTIAL
			// sets it to 5 again.
			videoFragment.totalParts = 5;
			skipCount = 0;
			skipToLatest = true;
		}
	}

	int frameRate;

	enum SGM_State {
		STATE_DOWNLOAD_PARALLEL,
		STATE_DOWNLOAD_SKIP,
		STATE_DOWNLOAD_SERIAL,
		STATE_DOWNLOAD_KEYFRAME,
		STATE_DOWNLOAD_PARTIAL,
		STATE_DOWNLOAD_AUDIO,
	}

	boolean isRunning;

	/**
	 * Created in run() on this thread; every download request and retry is posted through it.
	 */
	Handler messageHandler;

	String fetchUrl;

	/**
	 * Posted once at start and rerun on message 2; it reports back through
	 * GetLatencyAndBitrateInfo or errorInGetLatencyAndBitrate.
	 */
	Runnable getInfoFromServer;

	public SegmentManager(int gopDuration, int segmentDuration, int frameRate, String fetchUrl, StreamNotifier notifier)
	{
		this.gopDuration = gopDuration;
		this.segmentDuration = segmentDuration;
		this.frameRate = frameRate;
		this.fetchUrl = fetchUrl;
		this.streamNotifier = notifier;
		currentState = new DownloadState();
		gopSize = gopDuration/segmentDuration;
		bandwidthTracker = new MovingAverage(gopSize);
		bitrateTracker = new MovingAverage(gopSize);
	}

	@Override
	public void DownloadInfo(boolean isAudio, FragmentType type, int contentLength , long downloadTime, int endSegmentNo, boolean downloadSkipped, long bufferingLevel, int segmentNo, boolean bPacketLossDetected)
	{

		Logger2.logInfo("Received download info isAudio " + isAudio + " type " + type + " contentLength "  + contentLength +" downloadTime " + downloadTime  + " endSegmentNo = " + endSegmentNo + " downloadSkipped = " + downloadSkipped + " current buffering level = " + bufferingLevel + " downloaded segment no = " + segmentNo +" discontinuity = "+bPacketLossDetected);

		// The buffering level shares segmentDuration's millisecond unit; above 1000 the next
		// request is held back by one segment duration. The call for skipped segments passes -1,
		// so it never delays.
		boolean overFlow =  (bufferingLevel > 1000) ? true : false;

		// Sync the current video segment number with the one actually downloaded
		if(!isAudio)
		{
			// -1 comes from the skipped-segment call in NextVideoSegment and means no real
			// segment; otherwise the counter is set to what was actually fetched before it is
			// advanced below.
			if((segmentNo != -1) && currentState.videoFragment.segmentNo != segmentNo)
			{
				Logger2.logInfo("Downloaded video segment number "+segmentNo +" is different from current segment number "+currentState.videoFragment.segmentNo+". Updating");
				currentState.videoFragment.segmentNo = segmentNo;
			}
		}

		// Outside audio-only mode only video downloads measure bandwidth; in audio-only mode audio
		// is the only traffic, so it is measured as well.
		if (currentState.downloadState != SGM_State.STATE_DOWNLOAD_AUDIO)
		{
			if (!downloadSkipped && !isAudio && downloadTime > 0)
			{
				// Bits per second are bytes * 8 * 1000 / ms: 50000 bytes in 1000 ms gives 400000,
				// while 100000 bytes in 1000 ms gives 800000, which the next line caps at 580000.
				long sample = (long) contentLength * 8 * 1000 / downloadTime;
				sample = sample > bwCutoff ? bwCutoff : sample;
				bandwidthTracker.add(sample);
			}
		}
		else
		{
			// if downloadSkipped == true then contentLength and downloadTime are irrelevant

			if (!downloadSkipped && downloadTime > 0) {
				long sample = contentLength * 8 * 1000 / downloadTime;
				sample = sample > bwCutoff ? bwCutoff : sample;
				bandwidthTracker.add(sample);
			}
		}

		if(isAudio)
		{
			// A finished audio download ends any streak of errors counted in ErrorInDownload.
			currentState.retyCount = 0;

			// Dropping any queued audio request keeps at most one pending, since a delayed retry
			// may already be waiting.
			messageHandler.removeMessages(0);

			// A jump flagged by GetLatencyAndBitrateInfo replaces the usual step of one segment.
			if(currentState.skipToLatest)
			{
				currentState.audioSegmentNo = currentState.latestSegmentNo;
				currentState.skipToLatest = false;
			}
			else
				currentState.audioSegmentNo++;

			// Past a known end the audio chain stops: no message 0 is posted, so no further audio
			// is requested.
			if(endSegmentNo > 0 && (currentState.audioSegmentNo > endSegmentNo))
			{
				streamNotifier.receivedEos();
			}
			else
			{
				if(endSegmentNo > 0 && (currentState.endSegmentNo != endSegmentNo))
				{
					currentState.endSegmentNo = endSegmentNo;
				}
				if(overFlow)
				{
					Logger2.logInfo("**********Overflow. Delay next audio segment download by "+segmentDuration+"msec**********");
					messageHandler.sendEmptyMessageDelayed(0, segmentDuration);
				}
				else
					messageHandler.sendEmptyMessage(0);
			}
		}
		else
		{
			if (type == FragmentType.Segment && !downloadSkipped) {
				// Estimates the stream bitrate from the media time a download covers. For example,
				// 100000 bytes over a 2000 ms segment gives 400000. A keyframe is spread over the
				// whole GOP. A skipped segment gives no sample.
				long bitrate = (long) contentLength * 8 * 1000 / segmentDuration;
				bitrateTracker.add(bitrate);
			} else if (type == FragmentType.KeyFrame) {
				long bitrate = (long) contentLength * 8 * 1000 / gopDuration;
				bitrateTracker.add(bitrate);
			} else if (type == FragmentType.Fragment) {
				// currentPart is still the index of the part just fetched, because it is advanced
				// below, so the whole keyframe's frameSize is sampled once per keyframe, on part
				// 0.
				if (currentState.videoFragment.currentPart == 0) {
					long bitrate = (long) currentState.videoFragment.frameSize * 8 * 1000 / gopDuration;
					bitrateTracker.add(bitrate);
				}
			}

			// Keeps at most one pending video request, because a delayed retry may be queued.
			messageHandler.removeMessages(1);

			// Segment modes advance one segment and wrap gopOffset. With gopSize 4 the offsets run
			// 1, 2, 3, 0, and the mode is reassessed at 0, so once per GOP, or at once when packet
			// loss is reported.
			if(currentState.downloadState == SGM_State.STATE_DOWNLOAD_PARALLEL || currentState.downloadState == SGM_State.STATE_DOWNLOAD_SERIAL || currentState.downloadState == SGM_State.STATE_DOWNLOAD_SKIP)
			{
				currentState.videoFragment.segmentNo++;
				currentState.videoFragment.gopOffset = (currentState.videoFragment.gopOffset + 1) % gopSize;
				if(currentState.videoFragment.gopOffset == 0 || bPacketLossDetected == true)
				{
					UpdateDownloadState(bufferingLevel);
				}
			}
			else if(currentState.downloadState == SGM_State.STATE_DOWNLOAD_KEYFRAME || currentState.downloadState == SGM_State.STATE_DOWNLOAD_AUDIO)
			{
				// Keyframe and audio-only modes do not advance the segment counter here and
				// reassess after every download.
				UpdateDownloadState(bufferingLevel);
			}
			else if(currentState.downloadState == SGM_State.STATE_DOWNLOAD_PARTIAL)
			{
				// Reassessed only after the last of totalParts parts, when the index wraps back to
				// 0.
				currentState.videoFragment.currentPart = (currentState.videoFragment.currentPart+1)%currentState.videoFragment.totalParts;
				if(currentState.videoFragment.currentPart == 0)
				{
					UpdateDownloadState(bufferingLevel);
				}
			}

			if(overFlow)
			{
				Logger2.logInfo("**********Overflow. Delay next video segment download by "+segmentDuration+"msec**********");
				messageHandler.sendEmptyMessageDelayed(1,segmentDuration);
			}
			else
				messageHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Every message is reported as handled, unknown codes included.
		boolean bMsgParsed = true;
		switch(msg.what)
		{
			case 0:
				adm.download(NextAudioSegment());
				break;
			case 1:
				// NextVideoSegment returns null when nothing is to be fetched, and that null is
				// passed to vdm as it is.
				vdm.download(NextVideoSegment());
				break;
			case 2:
				getInfoFromServer.run();
				break;
			default:
				Logger2.logError("invalid message");
				break;
		}

		return bMsgParsed;
	}

	@Override
	public void run()
	{
		// Order matters: the Looper must exist before the Handler, the handler before the runnable
		// that receives it, and the first post before loop(), which blocks until stopProcessing
		// quits the looper.
		Looper.prepare();
		messageHandler = new Handler(this);
		getInfoFromServer = new GetLatencyAndBitrate(messageHandler, this, fetchUrl);
		messageHandler.post(getInfoFromServer);
		Looper.loop();
	}

	public void startProcessing(DownloadManager adm, DownloadManager vdm)
	{
		Logger2.logInfo("Segment Manager startProcessing");
		// The managers are assigned before start(), so the new thread sees them. A Thread can be
		// started only once, so a second call throws.
		synchronized (this)
		{
			this.adm = adm;
			this.vdm = vdm;
			this.start();
		}
	}

	public void stopProcessing()
	{
		// Clears queued downloads and info requests before quitting; this reads messageHandler,
		// which exists only once run() has executed.
		messageHandler.removeCallbacksAndMessages(null);

		// quitSafely, available from API 19, still handles messages that are already due; older
		// versions only offer quit, which drops them.
		if(Build.VERSION.SDK_INT >= 19)
    		messageHandler.getLooper().quitSafely();
    	else
            messageHandler.getLooper().quit();

        try {
        	synchronized (this) {

                Logger2.logInfo(this.getName() + ":: Trying to join");
                // join returns once Looper.loop() returns and run() ends.
                join();
                Logger2.logInfo(this.getName() + ":: Joined");
            }
        } catch (InterruptedException e) {
            Logger2.logException(e);
        }

		isRunning = false;
	}

	private void UpdateDownloadState(long bufferingLevel)
	{
		// max is 90% of the average measured bandwidth and avg is the average stream bitrate, both
		// in bits per second.
		long max = (long) (bandwidthTracker.getAverage() * bwPercentMax);
		long avg = bitrateTracker.getAverage();

		Logger2.logInfo("UpdateDownloadState In. current state = " + currentState.downloadState + " avg bw = " + max + " avg br = " + avg + " skip count = " + currentState.skipCount + " current buffering level = " + bufferingLevel);

		// No decision is made until both trackers have a nonzero average.
		if (max == 0 || avg == 0)
		{
			Logger2.logInfo("Not enough data to update download state.");
			return;
		}


		// Buffer expressed in whole segments, for example 3000 / 1000 = 3; the -1 passed for a
		// skipped segment truncates to 0.
		int bufferLevelSegment = (int) (bufferingLevel / segmentDuration);

		if (max < avg) // going toward low bandwidth state
		{
			if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_PARALLEL || currentState.downloadState == SGM_State.STATE_DOWNLOAD_SKIP)
			{
				int bwBitrateRatio = 0;

				// The lower max is relative to avg, the more segments are dropped. For avg 400000
				// and max 200000: 200000 is not below 90000 or 180000 but is below 270000, so the
				// ratio is 2.
				if (max < avg * decreaseStep * 1)
				{
					bwBitrateRatio = 4;
				}
				else if (max < avg * decreaseStep * 2)
				{
					bwBitrateRatio = 3;
				}
				else if (max < avg * decreaseStep * 3)
				{
					bwBitrateRatio = 2;
				}
				else if (max < avg * decreaseStep * 4)
				{
					bwBitrateRatio = 1;
				}
				else
				{
					bwBitrateRatio = 0;
				}

				Logger2.logInfo("skip due to bw = " + bwBitrateRatio + " unskip due to buffering = " + bufferLevelSegment);


				// Buffered segments offset the drop. Ratio 2 with 1 buffered segment gives skip 1;
				// with skipCount 0 and gopSize 4 the total 1 lies inside (0, 4), so the mode
				// becomes SKIP with skipCount 1.
				int skip = bwBitrateRatio - bufferLevelSegment;

				if (skip <= 0)
				{
					Logger2.logInfo("UpdateDownloadState no downward change to current state = " + currentState.downloadState + " with skip count = " + currentState.skipCount);
					Logger2.logInfo("DownloadState2 :  skip = " + skip + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_NOCHANGE buffering = " + bufferingLevel + " avg(" + max + "bw," + avg + "br)");
				}
				else if ((currentState.skipCount + skip) < gopSize && (currentState.skipCount + skip) > 0)
				{
					currentState.skipCount += skip;
					currentState.downloadState = SGM_State.STATE_DOWNLOAD_SKIP;
					// Each transition resets bitrateTracker, because the bitrate formula per
					// download differs between modes.
					bitrateTracker.reset();
					Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_SKIP with skipcount = " + currentState.skipCount + "**********");
					Logger2.logInfo("DownloadState2 :  skip = " + skip + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_SKIP     buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
				}
				else if ((currentState.skipCount + skip) >= gopSize)
				{
					currentState.skipCount = 0;
					currentState.videoFragment.gopOffset = 0;
					currentState.downloadState = SGM_State.STATE_DOWNLOAD_KEYFRAME;
					bitrateTracker.reset();
					currentState.videoFragment.frameNo = -1; //Force to download keyframe info again
					Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_KEYFRAME**********");
					Logger2.logInfo("DownloadState2 :  skip = " + skip + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_KEYFRAME buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
				}
				else
				{
					Logger2.logInfo("DownloadState2 :  skip = " + skip + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_NOCHANGE buffering = " + bufferingLevel + " avg(" + max + "bw," + avg + "br)");
				}
			}
			else if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_KEYFRAME || currentState.downloadState == SGM_State.STATE_DOWNLOAD_PARTIAL || currentState.downloadState == SGM_State.STATE_DOWNLOAD_AUDIO)
			{
				// Below the segment modes, the step down happens only when bandwidth falls under
				// half the measured bitrate: KEYFRAME goes to PARTIAL and PARTIAL to audio only,
				// which is the lowest level.
				if (max < bitrateTracker.getAverage() * 0.5)
				{
					if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_KEYFRAME)
					{
						currentState.videoFragment.currentPart = 0;
						currentState.videoFragment.totalParts = 5;
						currentState.downloadState = SGM_State.STATE_DOWNLOAD_PARTIAL;
						bitrateTracker.reset();
						Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_PARTIAL**********");
						Logger2.logInfo("DownloadState2 :  skip = " + 0 + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_PARTIAL  buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
					}
					else if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_PARTIAL)
					{
						currentState.downloadState = SGM_State.STATE_DOWNLOAD_AUDIO;
						bitrateTracker.reset();
						Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_AUDIO**********");
						Logger2.logInfo("DownloadState2 :  skip = " + 0 + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_AUDIO    buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
					}
				}
			}
		}
		else // going toward better bandwidth state
		{
			if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_PARALLEL || currentState.downloadState == SGM_State.STATE_DOWNLOAD_SKIP)
			{
				int bwBitrateRatio = 0;

				// Spare bandwidth gives a negative skip, meaning fewer dropped segments. For avg
				// 400000 and max 650000: 650000 exceeds 600000 (1.5x) but not 700000 (1.75x), so
				// the ratio is -2.
				if (max > avg * 2)
				{
					bwBitrateRatio = -4;
				}
				else if (max > avg * 1.75)
				{
					bwBitrateRatio = -3;
				}
				else if (max > avg * 1.5)
				{
					bwBitrateRatio = -2;
				}
				else if (max > avg * 1.25)
				{
					bwBitrateRatio = -1;
				}
				else
				{
					bwBitrateRatio = 0;
				}

				Logger2.logInfo("skip due to bw = " + bwBitrateRatio + " unskip due to buffering = " + bufferLevelSegment);


				// Here buffered segments push skip further negative, so a full buffer restores
				// segments faster; skip >= 0 means no change.
				int skip = bwBitrateRatio - bufferLevelSegment;

				if (skip >= 0)
				{
					Logger2.logInfo("UpdateDownloadState no upward change to current state = " + currentState.downloadState + " with skip count = " + currentState.skipCount);
					Logger2.logInfo("DownloadState2 :  skip = " + skip + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_NOCHANGE buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
				}
				else if ((currentState.skipCount + skip) < gopSize && (currentState.skipCount + skip) > 0)
				{
					currentState.skipCount += skip;
					currentState.downloadState = SGM_State.STATE_DOWNLOAD_SKIP;
					bitrateTracker.reset();
					Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_SKIP with skipcount = " + currentState.skipCount + "**********");
					Logger2.logInfo("DownloadState2 :  skip = " + skip + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_SKIP     buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
				}
				else if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_SKIP && (currentState.skipCount + skip) <= 0)
				{
					currentState.skipCount = 0;
					currentState.downloadState = SGM_State.STATE_DOWNLOAD_PARALLEL;
					bitrateTracker.reset();
					Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_PARALLEL**********");
					Logger2.logInfo("DownloadState2 :  skip = " + skip + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_PARALLEL buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
				}
				else
				{
					Logger2.logInfo("DownloadState2 :  skip = " + skip + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_NOCHANGE buffering = " + bufferingLevel + " avg(" + max + "bw," + avg + "br)");
				}
			}
			else if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_KEYFRAME || currentState.downloadState == SGM_State.STATE_DOWNLOAD_PARTIAL || currentState.downloadState == SGM_State.STATE_DOWNLOAD_AUDIO)
			{
				// Climbing out of the low modes compares against the server-reported
				// latestAverageBitrate, not the local tracker: with 400000 reported, max must
				// exceed 200000. Each pass moves up one level.
				if (max > currentState.latestAverageBitrate * 0.5)
				{
					if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_KEYFRAME)
					{
						// Re-entering SKIP at gopSize - 1 keeps only the first segment of each
						// GOP, the one NextVideoSegment requests with its keyframe.
						currentState.skipCount = gopSize - 1;
						currentState.downloadState = SGM_State.STATE_DOWNLOAD_SKIP;
						bitrateTracker.reset();
						Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_SKIP with skipcount = " + currentState.skipCount + "**********");
						Logger2.logInfo("DownloadState2 :  skip = " + 0 + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_SKIP     buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
					}
					else if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_PARTIAL)
					{
						currentState.skipCount = 0;
						currentState.videoFragment.gopOffset = 0;
						currentState.downloadState = SGM_State.STATE_DOWNLOAD_KEYFRAME;
						bitrateTracker.reset();
						currentState.videoFragment.frameNo = -1; //Force to download keyframe info again
						Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_KEYFRAME**********");
						Logger2.logInfo("DownloadState2 :  skip = " + 0 + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_KEYFRAME buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
					}
					else if (currentState.downloadState == SGM_State.STATE_DOWNLOAD_AUDIO)
					{
						currentState.videoFragment.currentPart = 0;
						currentState.videoFragment.totalParts = 5;
						currentState.downloadState = SGM_State.STATE_DOWNLOAD_PARTIAL;
						bitrateTracker.reset();
						Logger2.logInfo("**********UpdateDownloadState to STATE_DOWNLOAD_PARTIAL**********");
						Logger2.logInfo("DownloadState2 :  skip = " + 0 + " prv-skip = " + currentState.skipCount + ",STATE_DOWNLOAD_PARTIAL  buffering = " + bufferingLevel + "avg(" + max + "bw," + avg + "br)");
					}
				}
			}
		}
	}

	private DownloadFragment NextAudioSegment()
	{
		Logger2.logVerbose("NextAudioSegment In");
		// Audio is requested by number in order; the counter is moved only by DownloadInfo,
		// ErrorInDownload and GetLatencyAndBitrateInfo.
		return new DownloadFragment(FragmentType.Segment, currentState.audioSegmentNo);
	}

	private DownloadFragment NextVideoSegment()
	{

		Logger2.logInfo("NextVideoSegment In. gopoffset = "+currentState.videoFragment.gopOffset+" current video segment = "+currentState.videoFragment.segmentNo+" current audio segment no = "+currentState.audioSegmentNo+" current download state = "+currentState.downloadState.name());

		DownloadFragment fragment;

		boolean bNeedSegmentWithKeyFrame = false;

		// Realignment applies only when video trails audio by more than 10 segments and the jump
		// crosses a GOP boundary. With audio 50, video 38, gopOffset 2 and gopSize 4: 2 + 12 >= 4,
		// so video jumps to 50 at offset 0 and asks for a keyframe.
		if(currentState.videoFragment.segmentNo < (currentState.audioSegmentNo-10))
		{
			//If video is lagging audio by large amount then skip to latest segment to adjust video play head with audio play head
			//If skipping crosses a GOP boundary then we need a segment with keyframe

			int framesToSkip = currentState.audioSegmentNo - currentState.videoFragment.segmentNo;
			if(((currentState.videoFragment.gopOffset + framesToSkip) >= gopSize))
			{
				Logger2.logInfo("**********video is lagging audio. Skip to video segment key frame nearest to latest audio frame**********");
				Logger2.logInfo("old video segment no = "+currentState.videoFragment.segmentNo+" audio segment no = "+currentState.audioSegmentNo+" gop offset = "+currentState.videoFragment.gopOffset+" gop size = "+gopSize);
				currentState.videoFragment.segmentNo = currentState.audioSegmentNo;
				currentState.videoFragment.gopOffset = 0;
				bNeedSegmentWithKeyFrame = true;
				Logger2.logInfo("new video segment no = "+currentState.videoFragment.segmentNo);
			}
		}

		switch(currentState.downloadState)
		{
			case STATE_DOWNLOAD_PARALLEL:
			case STATE_DOWNLOAD_SERIAL:
				fragment = new DownloadFragment(FragmentType.Segment, currentState.videoFragment.segmentNo);
				break;
			case STATE_DOWNLOAD_SKIP:
				Logger2.checkCondition(currentState.skipCount > 0, "Skip count not greater than 0 in skip mode");
				// Each GOP fetches its first segment with a keyframe and drops the last skipCount
				// segments. With gopSize 4 and skipCount 1, offsets 0 to 2 are fetched (4 - 2 = 2
				// > 1) and offset 3 is dropped; with skipCount 3 only offset 0 is fetched.
				if((currentState.videoFragment.gopOffset == 0))
				{
					fragment = new DownloadFragment(FragmentType.Segment, currentState.videoFragment.segmentNo);
					fragment.setNeedSegmentWithKeyFrame(true);
				}
				else if((gopSize - currentState.videoFragment.gopOffset) > currentState.skipCount)
				{
					fragment = new DownloadFragment(FragmentType.Segment, currentState.videoFragment.segmentNo);
				}
				else
				{
					// Skip this segment and move on as if it had been downloaded
					DownloadInfo(false,FragmentType.Segment,0,0,currentState.endSegmentNo,true, -1, -1,false);
					// The report above advances segmentNo and gopOffset and posts message 1
					// itself, so the chain continues without a network request.
					return null;
				}
				break;
			case STATE_DOWNLOAD_KEYFRAME:
				fragment = new DownloadFragment(FragmentType.KeyFrame);
				break;
			case STATE_DOWNLOAD_PARTIAL:
				// Requests part currentPart of totalParts of keyframe frameNo, using the number
				// and size stored by KeyFrameDownloadInfo.
				fragment = new DownloadFragment(FragmentType.Fragment, currentState.videoFragment.currentPart, currentState.videoFragment.totalParts, currentState.videoFragment.frameNo, currentState.videoFragment.frameSize);
				break;
			case STATE_DOWNLOAD_AUDIO: // we do not want to download anything
				return null;
			default:
				return null;
		}

		if(bNeedSegmentWithKeyFrame == true)
		{
			fragment.setNeedSegmentWithKeyFrame(true);
		}

		// One-shot flag set at start-up: it is copied to the first fragment built and then
		// cleared.
		if(currentState.videoFragment.getNeedSegmentWithKeyFrame() == true)
		{
			fragment.setNeedSegmentWithKeyFrame(true);
			currentState.videoFragment.setNeedSegmentWithKeyFrame(false);
		}

		return fragment;
	}

	@Override
	public void GetLatencyAndBitrateInfo(int latestSegmentNo, int latestAverageBitrate)
	{
		Logger2.logInfo("Latest segment no "+latestSegmentNo +" Latest average bitrate "+latestAverageBitrate);
		// Both values are refreshed on every report, whether or not playback has started.
		currentState.latestSegmentNo  = latestSegmentNo;
		currentState.latestAverageBitrate  = latestAverageBitrate;
		
		if(!isRunning)
		{
			// A negative number means no segments on the server yet; isRunning stays false, so a
			// later report tries the start again.
			if(latestSegmentNo < 0)
        		Logger2.logError("Latest segment number is invalid. Not starting playback since segments are not available on server. Will try again in few seconds");
        	else
        	{
        		// Start: both streams begin at the live edge, video at a GOP start with a
        		// keyframe, and one request is queued per stream.
        		isRunning = true;
        		currentState.audioSegmentNo  = currentState.latestSegmentNo;
        		currentState.videoFragment.segmentNo = currentState.audioSegmentNo;
        		currentState.videoFragment.gopOffset = 0;
        		currentState.videoFragment.setNeedSegmentWithKeyFrame(true);
				currentState.skipToLatest = false;

        		messageHandler.removeMessages(0);
				messageHandler.sendEmptyMessage(0);
				messageHandler.removeMessages(1);
				messageHandler.sendEmptyMessage(1);
        	}
		}
		else
		{
			if(latestSegmentNo < currentState.audioSegmentNo && latestSegmentNo < currentState.videoFragment.segmentNo)
			{
				Logger2.logInfo("Good network. Latest segment number "+latestSegmentNo+" is lower than current segment no "+currentState.audioSegmentNo);
			}

			// Jump to the live edge when the audio play head lags it by more than 5 seconds
			if((latestSegmentNo - currentState.audioSegmentNo)*segmentDuration > 5000)
			{
				// With segmentDuration 1000, latest 20 and audio 14: 6 * 1000 = 6000 > 5000, so
				// the flag is set. Video follows through the lag check in NextVideoSegment.
				Logger2.logInfo("**********Skip to segment no "+latestSegmentNo+" from "+currentState.audioSegmentNo+" to remove latency from live**********");
        		currentState.skipToLatest = true;
        	}
		}
	}
	
	@Override
	public void KeyFrameDownloadInfo(int frameNo, int frameSize)
	{
		Logger2.logInfo("Keyframe download info: number = "+frameNo+" size = "+frameSize);
		// Both values feed PARTIAL requests and the fragment bitrate sample; frameNo is also
		// returned by GetLastKeyFrameNumber.
		currentState.videoFragment.frameNo = frameNo;
		currentState.videoFragment.frameSize = frameSize;
	}

	@Override
	public void ErrorInDownload(boolean isAudio, DownloadFragment fragment, Exception e) {

		// Each of the five named exception classes maps to its own code from -1 to -5, and any
		// other exception gives -6. The error is reported, then the download is retried below.
		if (e instanceof SocketException)
			streamNotifier.receivedError(-1);
		else if (e instanceof SocketTimeoutException)
			streamNotifier.receivedError(-2);
		else if (e instanceof ConnectionClosedException)
			streamNotifier.receivedError(-3);
		else if (e instanceof UnknownHostException)
			streamNotifier.receivedError(-4);
		else if (e instanceof ConnectTimeoutException)
			streamNotifier.receivedError(-5);
		else
			streamNotifier.receivedError(-6);

		if (isAudio) {
			// retry the audio download after 100 ms

			currentState.retyCount++;

			// The audio retry fetches the same number again unless a live-edge jump is pending,
			// which is applied here before the retry runs.
			messageHandler.removeMessages(0);
			messageHandler.sendEmptyMessageDelayed(0, 100);

			if (currentState.skipToLatest) {
				currentState.audioSegmentNo = currentState.latestSegmentNo;
				currentState.skipToLatest = false;
			}
		} else {
			// retry the video download after 100 ms

			messageHandler.removeMessages(1);
			// The video retry rebuilds its request in NextVideoSegment from state that this error
			// left unchanged.
			messageHandler.sendEmptyMessageDelayed(1, 100);
		}
	}
	
	@Override
	public int GetLastKeyFrameNumber()
	{
		// Returns -1 after any switch into KEYFRAME mode until KeyFrameDownloadInfo stores a new
		// number.
		return currentState.videoFragment.frameNo;
	}

	@Override
	public void errorInGetLatencyAndBitrate(int errorType) {
		// Server info errors are forwarded unchanged; no retry is scheduled here.
		streamNotifier.receivedError(errorType);
	}
}
