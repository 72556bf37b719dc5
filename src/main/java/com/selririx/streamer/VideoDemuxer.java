package com.selririx.streamer;

import com.selririx.sdk.Logger2;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.EditListBox;
import com.coremedia.iso.boxes.SyncSampleBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.coremedia.iso.boxes.mdat.SampleList;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Sample;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;
import com.googlecode.mp4parser.util.Path;
import com.selririx.streamer.sdk.VideoInputFrame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads video media segments (mp4) and extracts the raw H264 frames.
 *
 */
public class VideoDemuxer extends Demuxer {

	public VideoDemuxer(DemuxerCallback callback) {
		demuxerCallback = callback;
		this.setName("video");
	}

	/**
	 * Creates raw video buffers from a h264 mp4.
	 * @throws IOException 
	 */
	@Override
	protected void extractFrames(byte[] data, boolean afterDiscontinuity) throws IOException {

		//Read mpeg4 file and extract frames
		//everything is done in memory
		MemoryDataSourceImpl dataSource = new MemoryDataSourceImpl(data);

		Logger2.logInfo("extractRawH264 In buffer size = "+data.length);
		IsoFile isoFile = new IsoFile(dataSource);
		TrackBox trackBox = (TrackBox)Path.getPath(isoFile, "/moov/trak");
		TimeToSampleBox tsb = null;
		try {
			tsb = trackBox.getSampleTableBox().getTimeToSampleBox();
		} catch (Exception e) {
			Logger2.logError("Error in getting stts box " + e.getMessage() + " try alternative approach");
		}
		if (tsb == null) {
			// fall back to looking up the stts box by its path
			tsb = (TimeToSampleBox) Path.getPath(isoFile, "/moov/trak/mdia/minf/stbl/stts");
			if (tsb == null) {
				Logger2.checkCondition(tsb != null, "FIXME:: time to sample box not present. Giving up.");
			}
		}
		tsb.parseDetails();
		EditListBox elst = (EditListBox)Path.getPath(isoFile, "/moov/trak/edts/elst");
		if (elst != null) {
			elst.parseDetails();
		}
 

		TrackHeaderBox thb = trackBox.getTrackHeaderBox();
		thb.parseDetails();

		//Find absolute starting point of this segment.
		EditListBox.Entry entry = (elst != null) ? elst.getEntries().get(0) : null;
		// Start time comes from the first edit list entry, or 0 without an edit list. A media time of -1 marks an empty edit,
		// so its duration is used as the start instead.
		long pts = 0;

		if(entry == null) {
			pts = 0;
		} else if(entry.getMediaTime() == -1) {
			pts = entry.getSegmentDuration();
		} else {
			pts = entry.getMediaTime();
		}
		Logger2.logInfo("video segment start pts = "+pts);
		
		// find the list of sync samples
		long[] syncSamples = new long[0];
		SyncSampleBox ssbox = trackBox.getSampleTableBox().getSyncSampleBox();
		if (ssbox != null) {
			ssbox.parseDetails();
			syncSamples = ssbox.getSampleNumber();
			// After a discontinuity, decoding must restart at a key frame. An empty sync sample
			// list means the segment has none, so the whole segment is dropped.
			if (afterDiscontinuity && syncSamples.length <= 0) {
				// we need at least one key frame to proceed
				Logger2.logError("****no key frame present in segment after discontinuity. Dropping segment****");
				isoFile.close();
				dataSource.close();
				return;
			}
		}

		//create sample list
		SampleList sampleList = new SampleList(trackBox);
		Logger2.logInfo(sampleList.size()+" samples parsed");
		
		//Start parsing boxes
		byte marker[] = {0,0,0,1};
		ByteBuffer markerBuf = ByteBuffer.wrap(marker);
		AvcConfigurationBox acb = (AvcConfigurationBox)Path.getPath(trackBox , "mdia/minf/stbl/stsd/avc1/avcC");
		try {
			acb.parseDetails();
			int len_sizeprev = acb.getLengthSizeMinusOne();
		} catch (Exception e) {
		}
		
		// Now send the data to application
		int start = 0;
		int sampleNumber = 1;
		long delta = 0;
		for (Sample sample: sampleList) {
			ByteBuffer byteBuffer = sample.asByteBuffer();
			VideoInputFrame frame = VideoInputFrame.getVideoFrame();
			frame.isKeyFrame = (ssbox == null);
			// Sync sample numbers are 1-based, matching sampleNumber. With no stss box every
			// sample is a sync sample, so every frame is flagged as key.
			for(int i =0; i < syncSamples.length; i++) {
				if (syncSamples[i] == sampleNumber) {
					frame.isKeyFrame = true;
					break;
				}
			}
			sampleNumber++;
			
			frame.size=frame.frame_size = (int)sample.getSize();
			
			frame.pts = pts;
			frame.mp4pts = pts;
			// Example: pts 180045 / 90 truncates to 2000, times 1000 gives 2000000.
			frame.absolutePts = (pts/90)*1000;
			
			// Each frame is stamped before its delta is added, so its pts is the start plus the
			// deltas of all earlier samples.
			if (start < tsb.getEntries().size()) {
				pts += tsb.getEntries().get(start).getDelta();
			}

			// track how many samples remain for the current stts entry
			if (delta > 1 ) {
				delta -= 1;
			} else {
				if (delta == 0 && start < tsb.getEntries().size()) {
					delta = tsb.getEntries().get(start).getCount();
				}
				if (delta == 1) {
					start++;
					if (start < tsb.getEntries().size()) {
						delta = tsb.getEntries().get(start).getCount();
					} else if (sampleNumber > sampleList.size()) {
						Logger2.logInfo("reached last sample.");
					} else {
						Logger2.logError("Error: stts entries end before the last sample");
					}
				} else if (delta > 1) {
					delta -= 1;
				} else {
					Logger2.logError("Error: delta count should not be 0");
				}
			}

			frame.frame_complete = true;
			frame.encodedStreamHeight = (int)thb.getHeight();
			frame.encodedStreamWidth = (int)thb.getWidth();
			frame.videoFormat = 0;
			// Frames before the first key frame after a discontinuity are freed and skipped.
			// Timing above has already advanced, so later frames keep correct pts.
			if ((afterDiscontinuity == true) && (frame.isKeyFrame == false)) {
				Logger2.logInfo("Dropping non-key frames in the segment after a discontinuity");
				frame.free();
				continue;
			} else if ((afterDiscontinuity == true) && (frame.isKeyFrame == true)) {
				afterDiscontinuity = false;
			}
			//copy h264 frame in local buffer
			Logger2.logInfo("array offset = "+byteBuffer.arrayOffset()+ " position = " +byteBuffer.position() +" array size = "+byteBuffer.limit() +" frame size = "+frame.size);
			Logger2.checkCondition(frame.size <= frame.inp_frame.length, "FIXME:: frame size more than allocated memory");
			// The size must fit both the frame buffer and the bytes left in the sample. Otherwise
			// the frame is freed and skipped.
			if (frame.size < 0 || frame.size > frame.inp_frame.length || frame.size > byteBuffer.remaining()) {
				Logger2.logError("Dropping video frame with invalid size " + frame.size);
				frame.free();
				continue;
			}
			// Copies the sample bytes unchanged, starting at the buffer's current position.
			System.arraycopy(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(), frame.inp_frame, 0, frame.size);

			Logger2.logInfo("send video frame of size=" + frame.size + ", pts=" + frame.pts
					+ ", keyframe=" + frame.isKeyFrame + ", width=" + frame.encodedStreamWidth
					+ ", height=" + frame.encodedStreamHeight + " for playback");
			demuxerCallback.pushData(frame);
		}
		isoFile.close();
		dataSource.close();

		Logger2.logInfo("extractRawH264 Out");
	}

	@Override
	protected boolean isAudio() {		
		return false;
	}
}
