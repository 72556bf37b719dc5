package com.evnetia.media;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * MPEG-TS parser: reads 188-byte packets, finds the H.264 and AAC (ADTS) streams through PAT and
 * PMT, collects PES payloads and hands them to the listener as pooled frames. Timestamps stay on
 * the 90 kHz clock. Each H.264 NAL unit (with its start code) and each AAC frame (without its ADTS
 * header) is one unit; a unit larger than a frame's buffer is split over several frames. Every
 * frame of a unit carries the unit's total size in priority, and the last one has keyFrame set.
 * Video frames carry the NAL type in flags.
 */
public final class Demuxer {

	public interface Listener {
		int onFrame(Frame frame);

		void onAudioParams(int sampleRate, int channels);

		long getBufferedAudio(boolean headFrame);
	}

	private static final int PACKET_SIZE = 188;
	private static final int STREAM_TYPE_AAC = 0x0F;
	private static final int STREAM_TYPE_H264 = 0x1B;
	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000,
			22050, 16000, 12000, 11025, 8000, 7350 };

	/** Payload of one PES packet being collected for a PID. */
	private static final class PesBuffer {
		byte[] data = new byte[65536];
		int size = 0;
		int expected = 0;
		boolean started = false;

		void append(byte[] src, int off, int len) {
			if (size + len > data.length) {
				byte[] bigger = new byte[Math.max(data.length * 2, size + len)];
				System.arraycopy(data, 0, bigger, 0, size);
				data = bigger;
			}
			System.arraycopy(src, off, data, size, len);
			size += len;
		}
	}

	public static int getBlockSize() {
		return PACKET_SIZE;
	}

	private final Listener listener;
	private Counters counters;
	private final byte[] packet = new byte[PACKET_SIZE];
	private int pmtPid = -1;
	private int videoPid = -1;
	private int audioPid = -1;
	private PesBuffer videoPes = new PesBuffer();
	private PesBuffer audioPes = new PesBuffer();
	private int sampleRate = -1;
	private int channels = -1;

	public Demuxer(Listener listener) {
		this.listener = listener;
	}

	public void setCounters(Counters counters) {
		this.counters = counters;
	}

	public void init() {
		reset();
	}

	/** Forgets the program tables and any partly collected PES, e.g. after a discontinuity. */
	public void reset() {
		pmtPid = -1;
		videoPid = -1;
		audioPid = -1;
		videoPes = new PesBuffer();
		audioPes = new PesBuffer();
	}

	public void close() {
		reset();
	}

	/**
	 * Parses the whole packets available in the stream and returns the bytes consumed. A trailing
	 * partial packet is left for the next call. Bytes before a sync byte are skipped.
	 */
	public long parse(DataInputStream in) throws IOException {
		long consumed = 0;
		while (in.available() >= PACKET_SIZE) {
			in.readFully(packet, 0, 1);
			consumed++;
			if (packet[0] != 0x47) {
				continue;
			}
			in.readFully(packet, 1, PACKET_SIZE - 1);
			consumed += PACKET_SIZE - 1;
			parsePacket();
		}
		return consumed;
	}

	private void parsePacket() {
		boolean unitStart = (packet[1] & 0x40) != 0;
		int pid = ((packet[1] & 0x1F) << 8) | (packet[2] & 0xFF);
		int adaptation = (packet[3] >> 4) & 0x03;
		int offset = 4;
		if (adaptation == 2 || adaptation == 3) {
			offset += 1 + (packet[4] & 0xFF);
		}
		if (adaptation == 0 || adaptation == 2 || offset >= PACKET_SIZE) {
			return;
		}
		if (pid == 0) {
			parsePat(unitStart, offset);
		} else if (pid == pmtPid) {
			parsePmt(unitStart, offset);
		} else if (pid == videoPid) {
			collectPes(videoPes, true, unitStart, offset);
		} else if (pid == audioPid) {
			collectPes(audioPes, false, unitStart, offset);
		}
	}

	/** Returns the offset of the section after the pointer field, or -1. */
	private int sectionStart(boolean unitStart, int offset) {
		if (!unitStart) {
			return -1;
		}
		int start = offset + 1 + (packet[offset] & 0xFF);
		return (start + 3 <= PACKET_SIZE) ? start : -1;
	}

	private static int sectionEnd(byte[] p, int start) {
		int length = ((p[start + 1] & 0x0F) << 8) | (p[start + 2] & 0xFF);
		// The section ends 4 bytes of CRC before start + 3 + length.
		return Math.min(start + 3 + length - 4, PACKET_SIZE);
	}

	private void parsePat(boolean unitStart, int offset) {
		int start = sectionStart(unitStart, offset);
		if (start < 0 || packet[start] != 0x00) {
			return;
		}
		int end = sectionEnd(packet, start);
		for (int i = start + 8; i + 4 <= end; i += 4) {
			int program = ((packet[i] & 0xFF) << 8) | (packet[i + 1] & 0xFF);
			if (program != 0) {
				pmtPid = ((packet[i + 2] & 0x1F) << 8) | (packet[i + 3] & 0xFF);
				break;
			}
		}
	}

	private void parsePmt(boolean unitStart, int offset) {
		int start = sectionStart(unitStart, offset);
		if (start < 0 || packet[start] != 0x02 || start + 12 > PACKET_SIZE) {
			return;
		}
		int end = sectionEnd(packet, start);
		int infoLength = ((packet[start + 10] & 0x0F) << 8) | (packet[start + 11] & 0xFF);
		for (int i = start + 12 + infoLength; i + 5 <= end; ) {
			int type = packet[i] & 0xFF;
			int pid = ((packet[i + 1] & 0x1F) << 8) | (packet[i + 2] & 0xFF);
			int esInfo = ((packet[i + 3] & 0x0F) << 8) | (packet[i + 4] & 0xFF);
			if (type == STREAM_TYPE_H264 && videoPid < 0) {
				videoPid = pid;
			} else if (type == STREAM_TYPE_AAC && audioPid < 0) {
				audioPid = pid;
			}
			i += 5 + esInfo;
		}
	}

	private void collectPes(PesBuffer pes, boolean video, boolean unitStart, int offset) {
		if (unitStart) {
			if (pes.started) {
				flushPes(pes, video);
			}
			pes.size = 0;
			pes.started = true;
			int length = ((packet[offset + 4] & 0xFF) << 8) | (packet[offset + 5] & 0xFF);
			pes.expected = (length > 0) ? length + 6 : 0;
		}
		if (!pes.started) {
			return;
		}
		pes.append(packet, offset, PACKET_SIZE - offset);
		// A PES with a stated length is complete as soon as all of it is here.
		if (pes.expected > 0 && pes.size >= pes.expected) {
			pes.size = pes.expected;
			flushPes(pes, video);
		}
	}

	private static long readTimestamp(byte[] p, int i) {
		return (((long) (p[i] & 0x0E)) << 29) | ((p[i + 1] & 0xFFL) << 22) | ((p[i + 2] & 0xFEL) << 14)
				| ((p[i + 3] & 0xFFL) << 7) | ((p[i + 4] & 0xFEL) >> 1);
	}

	private void flushPes(PesBuffer pes, boolean video) {
		pes.started = false;
		byte[] d = pes.data;
		if (pes.size < 9 || d[0] != 0 || d[1] != 0 || d[2] != 1) {
			return;
		}
		int ptsDtsFlags = (d[7] >> 6) & 0x03;
		int payload = 9 + (d[8] & 0xFF);
		long pts = -1;
		long dts = -1;
		if ((ptsDtsFlags & 0x02) != 0 && pes.size >= 14) {
			pts = readTimestamp(d, 9);
			dts = pts;
			if (ptsDtsFlags == 3 && pes.size >= 19) {
				dts = readTimestamp(d, 14);
			}
		}
		if (payload >= pes.size) {
			return;
		}
		if (video) {
			splitNals(d, payload, pes.size, pts, dts);
		} else {
			splitAdts(d, payload, pes.size, pts);
		}
	}

	/** Returns the index of the next 00 00 01 at or after from, or -1. */
	private static int findStartCode(byte[] d, int from, int end) {
		for (int i = from; i + 2 < end; i++) {
			if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
				return i;
			}
		}
		return -1;
	}

	private void splitNals(byte[] d, int start, int end, long pts, long dts) {
		int sc = findStartCode(d, start, end);
		while (sc >= 0) {
			// A zero before 00 00 01 makes it a 4-byte start code of this NAL.
			int nalStart = (sc > start && d[sc - 1] == 0) ? sc - 1 : sc;
			int next = findStartCode(d, sc + 3, end);
			int nalEnd = end;
			if (next >= 0) {
				nalEnd = (d[next - 1] == 0 && next - 1 > sc + 2) ? next - 1 : next;
			}
			if (sc + 3 < nalEnd) {
				byte type = (byte) (d[sc + 3] & 0x1F);
				emit(VideoFrame.obtain(), d, nalStart, nalEnd - nalStart, type, pts, dts, 0);
			}
			sc = next;
		}
	}

	private void splitAdts(byte[] d, int start, int end, long pts) {
		int i = start;
		int index = 0;
		while (i + 7 <= end) {
			if ((d[i] & 0xFF) != 0xFF || (d[i + 1] & 0xF0) != 0xF0) {
				i++;
				continue;
			}
			boolean noCrc = (d[i + 1] & 0x01) != 0;
			int rateIndex = (d[i + 2] >> 2) & 0x0F;
			int channelConfig = ((d[i + 2] & 0x01) << 2) | ((d[i + 3] >> 6) & 0x03);
			int frameLength = ((d[i + 3] & 0x03) << 11) | ((d[i + 4] & 0xFF) << 3) | ((d[i + 5] >> 5) & 0x07);
			int headerLength = noCrc ? 7 : 9;
			if (frameLength <= headerLength || i + frameLength > end || rateIndex >= SAMPLE_RATES.length) {
				break;
			}
			int rate = SAMPLE_RATES[rateIndex];
			if (rate != sampleRate || channelConfig != channels) {
				sampleRate = rate;
				channels = channelConfig;
				listener.onAudioParams(rate, channelConfig);
			}
			// Each AAC frame holds 1024 samples; later frames of one PES follow the first.
			long ticks = (1024 * 90000L) / rate;
			long framePts = (pts >= 0) ? pts + index * ticks : -1;
			emit(AudioFrame.obtain(), d, i + headerLength, frameLength - headerLength, (byte) 0, framePts, framePts,
					framePts + ticks);
			i += frameLength;
			index++;
		}
	}

	/**
	 * Hands one unit to the listener in pieces that fit the frame buffers. The first frame comes
	 * from the caller; later pieces take frames of the same kind. For audio, duration carries the
	 * unit's end on the 90 kHz clock, which MediaSync reports as the last presentation time.
	 */
	private void emit(Frame first, byte[] d, int off, int len, byte flags, long pts, long dts, long end) {
		Frame frame = first;
		int done = 0;
		while (done < len) {
			if (frame == null) {
				frame = first.isVideo() ? VideoFrame.obtain() : AudioFrame.obtain();
			}
			int n = Math.min(len - done, frame.data.length);
			System.arraycopy(d, off + done, frame.data, 0, n);
			frame.size = n;
			frame.flags = flags;
			frame.pts = pts;
			frame.dts = dts;
			frame.priority = len;
			frame.duration = end;
			done += n;
			frame.keyFrame = (done == len);
			if (counters != null) {
				counters.sampleCount++;
			}
			listener.onFrame(frame);
			frame = null;
		}
	}
}
