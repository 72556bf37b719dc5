package com.evnetia.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnetia.media.Demuxer;
import com.evnetia.media.Frame;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HLS path: a playlist and a TS segment served from 127.0.0.1 are fetched by
 * PlaylistController, stored through the SegmentWriter and demuxed into the frames HLSVideoView
 * consumes.
 */
@RunWith(RobolectricTestRunner.class)
public class HlsPathTest {

	static final int VIDEO_PID = 0x100;
	static final int AUDIO_PID = 0x101;
	static final long VIDEO_PTS = 900000;
	static final long AUDIO_PTS = 899000;

	private HttpServer server;
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring(1);
			byte[] body = served.get(name);
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void playlistAndSegmentBecomeFrames() throws Exception {
		served.put("live.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:7\n"
				+ "#EXTINF:4.0,\nseg7.ts\n").getBytes("UTF-8"));
		served.put("seg7.ts", segment());
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/live.m3u8";

		Collector player = new Collector(6);
		PlaylistController controller = new PlaylistController(url, RuntimeEnvironment.getApplication(),
				new MemoryWriter(), "clientcert.p12", "root_ca.crt", player, false, false, -1);
		try {
			assertTrue("frames did not arrive", player.await(20000));
		} finally {
			controller.stop();
		}

		assertEquals("44100/2", player.audioParams);
		List<Frame> video = player.of(Frame.VIDEO);
		List<Frame> audio = player.of(Frame.AUDIO);

		// SPS, PPS and the 2005-byte IDR NAL, which takes two 1496-byte frame buffers.
		assertEquals(4, video.size());
		int[] types = {7, 8, 5, 5};
		int[] sizes = {10, 8, 1496, 509};
		boolean[] last = {true, true, false, true};
		int[] totals = {10, 8, 2005, 2005};
		for (int i = 0; i < 4; i++) {
			Frame f = video.get(i);
			assertEquals(types[i], f.flags);
			assertEquals(sizes[i], f.size);
			assertEquals(last[i], f.keyFrame);
			assertEquals(totals[i], f.priority);
			assertEquals(VIDEO_PTS, f.pts);
		}
		assertArrayEquals(new byte[] {0, 0, 0, 1, 0x67}, Arrays.copyOf(video.get(0).data, 5));

		// Two ADTS frames of one PES: headers stripped, the second 1024 samples (2089 ticks) later.
		assertEquals(2, audio.size());
		for (int i = 0; i < 2; i++) {
			Frame f = audio.get(i);
			assertEquals(100, f.size);
			assertTrue(f.keyFrame);
			assertEquals(AUDIO_PTS + i * 2089, f.pts);
			assertEquals((byte) (0x30 + i), f.data[0]);
		}
	}

	/** PAT, PMT, a video PES (SPS, PPS, IDR), an audio PES (2 ADTS frames) and the next video PES. */
	public static byte[] segment() {
		ByteArrayOutputStream ts = new ByteArrayOutputStream();
		byte[] pat = {0x00, (byte) 0xB0, 13, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
				0x00, 0x01, (byte) 0xF0, 0x00, 0, 0, 0, 0};
		byte[] pmt = {0x02, (byte) 0xB0, 23, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
				(byte) 0xE1, 0x00, (byte) 0xF0, 0x00,
				0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00,
				0x0F, (byte) 0xE1, 0x01, (byte) 0xF0, 0x00, 0, 0, 0, 0};
		write(ts, 0, section(pat));
		write(ts, 0x1000, section(pmt));

		ByteArrayOutputStream es = new ByteArrayOutputStream();
		nal(es, 0x67, 5);
		nal(es, 0x68, 3);
		nal(es, 0x65, 2000);
		write(ts, VIDEO_PID, pes(0xE0, VIDEO_PTS, es.toByteArray(), false));

		ByteArrayOutputStream adts = new ByteArrayOutputStream();
		for (int i = 0; i < 2; i++) {
			int len = 107;
			adts.write(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x80 | (len >> 11)),
					(byte) (len >> 3), (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC}, 0, 7);
			byte[] payload = new byte[100];
			Arrays.fill(payload, (byte) (0x30 + i));
			adts.write(payload, 0, 100);
		}
		write(ts, AUDIO_PID, pes(0xC0, AUDIO_PTS, adts.toByteArray(), true));

		ByteArrayOutputStream aud = new ByteArrayOutputStream();
		nal(aud, 0x09, 1);
		write(ts, VIDEO_PID, pes(0xE0, VIDEO_PTS + 3003, aud.toByteArray(), false));
		return ts.toByteArray();
	}

	private static byte[] section(byte[] table) {
		byte[] s = new byte[table.length + 1];
		System.arraycopy(table, 0, s, 1, table.length);
		return s;
	}

	private static void nal(ByteArrayOutputStream out, int header, int bodyLength) {
		out.write(new byte[] {0, 0, 0, 1, (byte) header}, 0, 5);
		for (int i = 0; i < bodyLength; i++) {
			out.write(0x11);
		}
	}

	private static byte[] pes(int streamId, long pts, byte[] payload, boolean withLength) {
		int length = withLength ? payload.length + 8 : 0;
		byte[] header = {0, 0, 1, (byte) streamId, (byte) (length >> 8), (byte) length,
				(byte) 0x80, (byte) 0x80, 5,
				(byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1),
				(byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1)};
		byte[] p = Arrays.copyOf(header, header.length + payload.length);
		System.arraycopy(payload, 0, p, header.length, payload.length);
		return p;
	}

	/** Splits payload into 188-byte packets, padding the last one with an adaptation field. */
	static void write(ByteArrayOutputStream ts, int pid, byte[] payload) {
		int off = 0;
		int cc = 0;
		while (off < payload.length) {
			int len = Math.min(184, payload.length - off);
			byte[] p = new byte[188];
			p[0] = 0x47;
			p[1] = (byte) (((off == 0) ? 0x40 : 0) | (pid >> 8));
			p[2] = (byte) pid;
			int start = 4;
			if (len < 184) {
				p[3] = (byte) (0x30 | (cc & 0x0F));
				int stuffing = 183 - len;
				p[4] = (byte) stuffing;
				if (stuffing > 0) {
					p[5] = 0;
					Arrays.fill(p, 6, 5 + stuffing, (byte) 0xFF);
				}
				start = 5 + stuffing;
			} else {
				p[3] = (byte) (0x10 | (cc & 0x0F));
			}
			System.arraycopy(payload, off, p, start, len);
			ts.write(p, 0, 188);
			off += len;
			cc++;
		}
	}

	/** The player side: keeps every frame and the audio parameters. */
	static final class Collector implements Demuxer.Listener {
		final List<Frame> frames = new ArrayList<Frame>();
		String audioParams;
		private final int expected;

		Collector(int expected) {
			this.expected = expected;
		}

		@Override
		public synchronized int onFrame(Frame frame) {
			frames.add(frame);
			notifyAll();
			return 0;
		}

		@Override
		public synchronized void onAudioParams(int sampleRate, int channels) {
			audioParams = sampleRate + "/" + channels;
		}

		@Override
		public long getPlaybackTimestamp(boolean headFrame) {
			return 0;
		}

		synchronized boolean await(long ms) throws InterruptedException {
			long end = System.currentTimeMillis() + ms;
			while (frames.size() < expected && System.currentTimeMillis() < end) {
				wait(100);
			}
			return frames.size() >= expected;
		}

		synchronized List<Frame> of(int type) {
			List<Frame> list = new ArrayList<Frame>();
			for (Frame f : frames) {
				if (f.type == type) {
					list.add(f);
				}
			}
			return list;
		}
	}

	/** Segment storage in memory, as HLSVideoView keeps it in files. */
	static final class MemoryWriter implements SegmentWriter {
		private final Map<String, byte[]> files = new HashMap<String, byte[]>();
		private ByteArrayOutputStream current;
		private String currentUri;

		@Override
		public synchronized void closeSegment(long sequence, String uri) {
			current = new ByteArrayOutputStream();
			currentUri = uri;
		}

		@Override
		public synchronized int writeData(byte[] buffer, int length) {
			current.write(buffer, 0, length);
			return length;
		}

		@Override
		public synchronized void openSegment(long sequence, String uri) {
			files.put(currentUri, current.toByteArray());
		}

		@Override
		public synchronized boolean deleteSegment(long sequence, String uri, boolean discontinuity) {
			return files.remove(uri) != null;
		}

		@Override
		public synchronized long sizeOf(String uri) {
			byte[] f = files.get(uri);
			return (f == null) ? 0 : f.length;
		}

		@Override
		public synchronized InputStream openInput(String uri) {
			return new ByteArrayInputStream(files.get(uri));
		}

		@Override
		public long lastModified2(String path) {
			return sizeOf(path);
		}

		@Override
		public long fileSize(String uri) {
			return sizeOf(uri);
		}

		@Override
		public boolean copySegment(OutputStream out, String id) {
			return false;
		}

		@Override
		public boolean copyRange(OutputStream out, String ref, long offset, long limit) {
			return false;
		}

		@Override
		public void clearAll() {
		}

		@Override
		public void flushAll() {
		}

		@Override
		public void init() {
		}

		@Override
		public void setBufferSize(int size) {
		}

		@Override
		public void setPaused(boolean paused) {
		}

		@Override
		public void markSegment(long sequence, String uri) {
		}

		@Override
		public void setResetPending(boolean reset) {
		}
	}
}
