package com.evnetia.media;

import static org.junit.Assert.assertEquals;

import com.evnetia.android.download.HlsPathTest;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemuxerTest {

	@Test
	public void consumesWholePacketsOnlyAndSkipsBytesBeforeTheSyncByte() throws Exception {
		final List<Frame> frames = new ArrayList<Frame>();
		Demuxer demuxer = new Demuxer(new Demuxer.Listener() {
			@Override
			public int onFrame(Frame frame) {
				frames.add(frame);
				return 0;
			}

			@Override
			public void onAudioParams(int sampleRate, int channels) {
			}

			@Override
			public long getPlaybackTimestamp(boolean headFrame) {
				return 0;
			}
		});
		demuxer.init();
		byte[] segment = HlsPathTest.segment();
		// Three stray bytes, the segment, then the first 100 bytes of its first packet again.
		byte[] input = new byte[3 + segment.length + 100];
		System.arraycopy(segment, 0, input, 3, segment.length);
		System.arraycopy(segment, 0, input, 3 + segment.length, 100);

		long used = demuxer.parse(new DataInputStream(new ByteArrayInputStream(input)));

		// SegmentPusher keeps the unconsumed tail and offers it again with the next read.
		assertEquals(3 + segment.length, used);
		assertEquals(6, frames.size());
	}
}
