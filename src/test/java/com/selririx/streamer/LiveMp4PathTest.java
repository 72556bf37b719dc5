/*
 * Builds a small MP4 audio file in memory with mp4parser, runs it through AudioDemuxer, and checks
 * that each sample comes out as an InputFrame with its bytes, size and timestamp. audioSegment
 * makes the file, with or without an edit list, and demux collects every frame the demuxer pushes
 * to its callback, in order. Both tests use the same three samples, so only the first pts differs
 * between them.
 */
package com.selririx.streamer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Edit;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.selririx.sdk.InputFrame;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live-stream path: an MP4 audio segment, as the server sends it, is read back through
 * isoparser into InputFrames for the player.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMp4PathTest {

	@Test
	public void audioSegmentBecomesTimedInputFrames() throws Exception {
		List<InputFrame> frames = demux(audioSegment(true));

		// Three 1024-sample frames at 16 kHz after an edit starting at media time 1600: pts start
		// at 1600 * 90 and step by 1024 / 16 * 90 = 5760.
		assertEquals(3, frames.size());
		for (int i = 0; i < 3; i++) {
			InputFrame f = frames.get(i);
			assertEquals(20 + i, f.size);
			// Sample i holds 20 + i bytes, each equal to i + 1. Comparing only the first f.size
			// bytes checks that the frame carries exactly that sample, however long the inp_frame
			// buffer is.
			byte[] expected = new byte[20 + i];
			Arrays.fill(expected, (byte) (i + 1));
			assertArrayEquals(expected, Arrays.copyOf(f.inp_frame, f.size));
			assertEquals(144000 + i * 5760, f.pts);
		}
	}

	@Test
	public void audioSegmentWithoutAnEditListStartsAtZero() throws Exception {
		List<InputFrame> frames = demux(audioSegment(false));

		assertEquals(3, frames.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(20 + i, frames.get(i).size);
			// Without an edit the first pts is 0, and the step stays 5760.
			assertEquals(i * 5760, frames.get(i).pts);
		}
	}

	private static List<InputFrame> demux(byte[] segment) throws Exception {
		final List<InputFrame> frames = new ArrayList<InputFrame>();
		// The frames are collected from pushData in the order the demuxer pushes them.
		// getSegmentDuration and getPlayerBuffering both answer zero.
		AudioDemuxer demuxer = new AudioDemuxer(new DemuxerCallback() {
			@Override
			public int getSegmentDuration() {
				return 0;
			}

			@Override
			public void pushData(InputFrame frame) {
				frames.add(frame);
			}

			@Override
			public long getPlayerBuffering(boolean isAudio) {
				return 0;
			}
		});

		// The tests read the list as soon as this call returns, so they rely on every frame being
		// pushed within it.
		demuxer.extractFrames(segment, false);
		return frames;
	}

	private static byte[] audioSegment(boolean withEdit) throws Exception {
		final List<Sample> samples = new ArrayList<Sample>();
		// Each sample gets its own size and fill byte, so a frame that is dropped, repeated or
		// reordered shows up in the assertions.
		for (int i = 0; i < 3; i++) {
			byte[] data = new byte[20 + i];
			Arrays.fill(data, (byte) (i + 1));
			samples.add(new SampleImpl(ByteBuffer.wrap(data)));
		}
		AbstractTrack track = new AbstractTrack("audio") {
			private final TrackMetaData meta = new TrackMetaData();

			{
				// The timescale equals the sample rate, so a duration of 1024 is 1024 samples,
				// which is 64 ms.
				meta.setTimescale(16000);
			}

			@Override
			public SampleDescriptionBox getSampleDescriptionBox() {
				SampleDescriptionBox stsd = new SampleDescriptionBox();
				AudioSampleEntry mp4a = new AudioSampleEntry("mp4a");
				mp4a.setSampleRate(16000);
				mp4a.setChannelCount(1);
				mp4a.setSampleSize(16);
				stsd.addBox(mp4a);
				return stsd;
			}

			@Override
			public long[] getSampleDurations() {
				return new long[] {1024, 1024, 1024};
			}

			@Override
			public TrackMetaData getTrackMetaData() {
				return meta;
			}

			@Override
			public String getHandler() {
				return "soun";
			}

			@Override
			public List<Sample> getSamples() {
				return samples;
			}

			@Override
			public void close() {
			}
		};
		if (withEdit) {
			// Media time 1600 in timescale 16000, at rate 1.0, for 0.192 s, which is 3 × 1024 /
			// 16000: the whole track.
			track.getEdits().add(new Edit(1600, 16000, 1.0, 0.192));
		}
		Movie movie = new Movie();
		movie.addTrack(track);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole movie is written to memory, and those bytes are what the demuxer reads.
		new DefaultMp4Builder().build(movie).writeContainer(Channels.newChannel(out));
		return out.toByteArray();
	}
}
