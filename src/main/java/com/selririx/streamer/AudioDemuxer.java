/*
 * Parses an in-memory MP4 buffer, treats its trak as the audio track and pushes each sample to the
 * demuxer callback as an AudioInputFrame. Timestamps start from the first edit list entry and
 * advance by the stts durations. The Demuxer base thread calls extractFrames once for each queued
 * buffer, so the callback passed to the constructor must be set before that thread runs. A private
 * helper builds a 7-byte ADTS header from an audio sample entry.
 */
package com.selririx.streamer;

import com.selririx.sdk.Logger2;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.EditListBox;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.mdat.SampleList;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.boxes.mp4.objectdescriptors.BitWriterBuffer;
import com.googlecode.mp4parser.util.Path;
import com.selririx.streamer.sdk.AudioInputFrame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class AudioDemuxer extends Demuxer{

	/**
	 * The callback goes into the inherited field, and the thread is named "audio", which prefixes
	 * the Demuxer log lines.
	 */
	public AudioDemuxer(DemuxerCallback demuxerCallback)
	{
		super();
		this.demuxerCallback = demuxerCallback;
		setName("audio");
	}

	@Override
	protected void extractFrames(byte inBuf[], boolean disc) throws IOException {

		MemoryDataSourceImpl inChannel = new MemoryDataSourceImpl(inBuf);

		Logger2.logInfo("extractRawAac In buffer size = " + inBuf.length);

		IsoFile fi = new IsoFile(inChannel);


		TrackBox trak = (TrackBox)Path.getPath(fi, "/moov/trak");


        // The stts box is first taken through the sample table; if that throws or gives null, it
        // is looked up by its full box path.
        TimeToSampleBox stsb = null;
        try {
            stsb = trak.getSampleTableBox().getTimeToSampleBox();
        }
        catch(Exception e) {
            Logger2.logError("Error in getting stts box " + e.getMessage() + " try alternative approach");
        }
        if(stsb == null) {
            stsb = (TimeToSampleBox)Path.getPath(fi, "/moov/trak/mdia/minf/stbl/stts");
            if(stsb == null) {
                Logger2.checkCondition(stsb != null, "FIXME:: time to sample box not present. Giving up.");
            }
        }
		stsb.parseDetails();

        EditListBox elstb = null;
        EditListBox.Entry elste = null;

        // Only the first edit list entry sets the segment start; without an edit list it is 0.
        elstb = (EditListBox)Path.getPath(fi, "/moov/trak/edts/elst");
        if (elstb != null) {
            elstb.parseDetails();
            elste = elstb.getEntries().get(0);
        }

        // Examples: an edit entry with media time -1 and segment duration 500 gives 500, an entry
        // with media time 1024 gives 1024, and no edit list gives 0.
        long startPts;

        if (elste == null)
        {
            startPts = 0;
        }
        else if (elste.getMediaTime() == -1)
        {
			startPts = elste.getSegmentDuration();
        }
        else
        {
            startPts = elste.getMediaTime();
        }

        Logger2.logInfo("audio segment start pts = " + startPts);

		SampleList sdb = new SampleList(trak);
		Logger2.logInfo(sdb.size() + " samples parsed");
		AudioInputFrame frame;
		int frameNo = 1;
		// sttsIdx selects the current stts entry and cnt counts the samples still left for it; cnt
		// 0 means the first entry has not been loaded yet.
		int sttsIdx = 0;
        // startPts 1024 starts the first frame at 1024*90 = 92160.
        long audioPts = startPts * 90;
        long cnt = 0;
		Iterator<Sample> sample_iter = sdb.iterator();

		while(sample_iter.hasNext()) {
			Sample sample = sample_iter.next();
			ByteBuffer bb = sample.asByteBuffer();

			frame = AudioInputFrame.getAudioFrame();

            long sampleSize = sample.getSize();
            // The check keeps the arraycopy in bounds for both the sample buffer and the frame
            // buffer; Demuxer.run only logs the IOException, so the later samples of this buffer
            // are not pushed.
            if (sampleSize < 0 || sampleSize > bb.remaining() || sampleSize > frame.inp_frame.length) {
                throw new IOException("audio sample size " + sampleSize + " does not fit frame buffer of size " + frame.inp_frame.length);
            }
            frame.size = frame.frame_size = (int)sampleSize;
			Logger2.logInfo("array offset = "+ bb.arrayOffset() + " array position = " + bb.position() + " array size = " + bb.limit()+ " frame size = " + frame.size);
			// The copy starts at arrayOffset plus position because the sample's ByteBuffer may be
			// a view into a larger backing array.
			System.arraycopy(bb.array(), bb.arrayOffset() + bb.position(), frame.inp_frame, 0, frame.size);
			frameNo = frameNo + 1;
			frame.pts = audioPts;
			frame.mp4pts = audioPts;
            // Division comes first, so 92160 gives 1024*1000 = 1024000, and any remainder below 90
            // is dropped.
            frame.absolutePts = audioPts/90 * 1000;

            // The step is the delta divided by 16 and then multiplied by 90, in integer math, so
            // delta 1024 adds 64*90 = 5760; the frame keeps the pts from before this step.
            audioPts += stsb.getEntries().get(sttsIdx).getDelta()/16 * 90;

            // Trace with entries of count 3 and count 1: sample 1 loads cnt 3 and lowers it to 2,
            // sample 2 lowers it to 1, sample 3 moves to entry 1 and loads cnt 1, and sample 4
            // moves past the last entry, where frameNo exceeds the sample count and only a log
            // line is written. Each entry's delta thus covers exactly its count of samples.
            if(cnt > 1) {
                cnt = cnt - 1;
            }
            else {
                if(cnt == 0) {
                    cnt = stsb.getEntries().get(sttsIdx).getCount();
                }
                if(cnt == 1) {
                    sttsIdx++;
                    if (sttsIdx == stsb.getEntries().size() && frameNo > sdb.size()) {
                        Logger2.logInfo("reached last sample.");
                    } else {
                        cnt = stsb.getEntries().get(sttsIdx).getCount();
                    }
                }
                else if(cnt > 1) {
                    cnt = cnt - 1;
                }
                else {
                    Logger2.logError("Error: delta count should not be 0");
                }
            }

			frame.frame_complete = true;
			Logger2.logInfo("send audio frame of size=" + frame.size + ", pts=" + frame.pts + " for playback");
	    	demuxerCallback.pushData(frame);
		}

		// Both are closed only after the loop, because every sample buffer is read from inChannel.
		fi.close();
		inChannel.close();
		Logger2.logInfo("extractRawAac Out");
		return;
	}

	@Override
	protected boolean isAudio() {
		return true;
	}
	/**
	 * Profile 0 and one channel are fixed; a sample rate of 8000 selects index 11, and every other
	 * rate keeps index 8. For the length field, a frame with limit 200 gives packetLen 199, and
	 * 206 is written.
	 */
	private ByteBuffer createADTSHeader(ByteBuffer frame, AudioSampleEntry ase) {
		int profile = 0;
		int freqIdx = 8; // 16KHz
		int chanCfg = 1; // channel configuration

		ByteBuffer header;
		// 7-byte header, no CRC
		header = ByteBuffer.allocateDirect(7);
		BitWriterBuffer buffer = new BitWriterBuffer(header);

		int packetLen = frame.limit() -1;

		buffer.writeBits(0xFFF, 12); // 12 bits Sync
		buffer.writeBits(0, 1); // 1 bit MPEG-4
		buffer.writeBits(1, 2); // 2 bits Layer
		buffer.writeBits(1, 1); // 1 bits protection absent (1. 1 => no CRC)
		buffer.writeBits(profile, 2); // 2 bits profile
		int sRate = (int) ase.getSampleRate();
		switch (sRate) {
			case 8000:
				freqIdx = 11;
				break;
			default:
		}
		buffer.writeBits(freqIdx, 4); // 4 bits sampling freq index
		buffer.writeBits(0, 1); // 1 bit private bit
		buffer.writeBits(chanCfg, 3); // 3 bits Channel
		buffer.writeBits(0,1);
		buffer.writeBits(0,1);
		buffer.writeBits(0,1);
		buffer.writeBits(0,1);
		buffer.writeBits(packetLen + 7, 13); // 13 bits form the full packet size
		buffer.writeBits(0x7FF, 11); // 11 bits Fullness => Variable Bit rate
		buffer.writeBits(frame.limit(), 2); // 2 bits Frames

		return (header);
	}
}
