/*
 * Repeatedly downloads an m3u8 playlist on its own thread, turning #EXTINF entries into Segment
 * objects and #EXT-X-STREAM-INF entries into selectable variants. Each pass of run() fetches with
 * HttpFetcher, parses line by line, then passes the new list to updateSegments, which finds the
 * playback position again and notifies the SegmentDownloader. That downloader is started alongside
 * this thread and pulls segments through nextSegment(). The segments vector is both the lock and
 * the wait/notify monitor for all shared state: current variant, indices, key info, durations, and
 * the end-of-list and switch flags. Other threads steer parsing through switchVariant, seek and
 * stopParsing.
 */
package com.evnetia.android.download;

import android.content.Context;

import com.evnetia.android.net.HttpFetcher;
import com.evnetia.media.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the refresh loop; between passes a live playlist waits about one average segment duration,
 * while an ended playlist waits until the monitor is notified.
 */
public final class PlaylistParser extends Thread {

	/**
	 * Updated from #EXT-X-TARGETDURATION; segments whose rounded duration exceeds it are dropped
	 * during parsing.
	 */
	private double targetDuration = 5;
	private boolean endList = false;
	/**
	 * Sequence of the final segment once #EXT-X-ENDLIST has been seen; reset to -1 at the start of
	 * every pass.
	 */
	private long lastSequence = -1;
	/**
	 * Set by #EXT-X-DISCONTINUITY and cleared after the next #EXTINF, so only that one segment
	 * carries the flag.
	 */
	private boolean discontinuity = false;

	private long version = -1;
	private PlaylistController.PlaylistVariant currentVariant;
	private HttpFetcher downloader = null;
	private SegmentDownloader downloadThread = null;
	private PlaylistController controller;
	private String baseUrl = null;
	private boolean isVariantPlaylist = false;
	/**
	 * Set by switchVariant; it ends the current parse loop, makes updateSegments discard its list
	 * and skips the refresh wait. Cleared at the start of each pass.
	 */
	private boolean switchPending = false;

	/**
	 * -1 means no pending seek; otherwise updateSegments positions playback just before this
	 * sequence.
	 */
	private long seekSequence = -1;
	/**
	 * Index of the segment last returned by nextSegment; -1 makes the next call return element 0,
	 * and the initial -2 marks "no position yet" so the first update picks a start point.
	 */
	private int currentIndex = -2;
	private long currentSequence = -1;
	/**
	 * Sequence expected to be fetched next; getBufferedMs measures from the list start up to it.
	 */
	private long nextSequence = -1;

	private long playlistDurationMs = 0;
	private long segmentDurationMs = 0;
	private long lastUpdateTime = 0;
	private boolean paused = false;
	/**
	 * Delay computed by switchVariant so the next refresh keeps the old schedule; run() only
	 * honours it when above 1500 ms.
	 */
	private long waitHintMs = 0;

	/**
	 * Cached so getBufferedMs returns the previous figure while the list is empty.
	 */
	private long bufferedMs = 0;

	private Vector<Segment> segments = new Vector<Segment>();
	private KeyInfo keyInfo;
	private Vector<PlaylistController.PlaylistVariant> variants = new Vector<PlaylistController.PlaylistVariant>();

	private SegmentWriter listener;

	private String userAgent;
	private Context context;
	private String token;

	public PlaylistParser(PlaylistController controller, PlaylistController.PlaylistVariant currentVariant, SegmentWriter listener, Context context, String userAgent, String token) {

		this.controller = controller;
		this.currentVariant = currentVariant;
		this.baseUrl = (currentVariant.url != null) ? currentVariant.url.substring(0, currentVariant.url.lastIndexOf("/") + 1) : null;
		this.targetDuration = 4;
		this.listener = listener;
		this.context = context;
		this.userAgent = userAgent;
		this.token = token;

		setName("PlaylistParser");
		// Created here but only started in start(), together with this thread.
		this.downloadThread = new SegmentDownloader(controller, listener);
	}

	@Override
	public void start() {

		// Both threads start together, the downloader first.
		downloadThread.start();
		super.start();
	}

	public void stopParsing() {

		synchronized (segments) {
			// Clearing nextSequence and the list under the lock lets the downloader see there is
			// nothing left to fetch; notify wakes one thread waiting on the monitor.
			nextSequence = -1;

			// Empty segment list so that download thread can check if download needs to be aborted.
			this.segments.removeAllElements();
			segments.notify();
		}

		// Wait for parsing thread to clear references to data and exit.
		Logger.info("Join with UI thread");
		try {
			// The join is bounded at 200 ms, so the caller never blocks longer, even if the loop
			// is still inside network I/O; the thread may still be alive afterwards.
			join(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.info("Joined with UI thread");
	}

	public long getTargetDuration() {
		return (long) targetDuration;
	}

	public KeyInfo getKeyInfo() {
		synchronized (segments) {
			return keyInfo;
		}
	}

	public void switchVariant(PlaylistController.PlaylistVariant variant, long seekSequence) {

		synchronized (segments) {
			// Change playlist only if it's new or seek to different sequence in same playlist.
			if ((currentVariant != null && currentVariant.url.equals(variant.url)) && this.seekSequence == seekSequence) {
				return;
			}
			Logger.notice("BWTracker:: New url " + variant.url);

			this.seekSequence = seekSequence;
			endList = false;
			switchPending = true;

			// Next playlist update should be after this duration.
			waitHintMs = getSegmentDurationMs() - 1 - (System.currentTimeMillis() - lastUpdateTime);

			currentVariant = variant;

			// With the list empty, nextSegment returns null until the new playlist is parsed;
			// notify wakes the parser from its refresh wait.
			segments.removeAllElements();
			segments.notify();
		}
	}

	public PlaylistController.PlaylistVariant getVariant() {
		synchronized (segments) {
			return currentVariant;
		}
	}

	public void wakeDownloader() {
		if (downloadThread != null) {
			downloadThread.wakeUp();
		}
	}

	private void closeDownloader() throws IOException {
		if (downloader != null) {
			downloader.close();
		}
	}

	/**
	 * Replaces the shared list with a freshly parsed one and moves currentIndex so the next
	 * nextSegment call continues from the right sequence.
	 */
	private void updateSegments(Vector<Segment> updatedList) {

		synchronized (segments) {

			// Abort update if a variant switch is pending.
			if (switchPending) {
				return;
			}

			// If there are segments in new list the update
			if (updatedList.size() > 0) {
				// If current index is still valid
				if (currentIndex >= -1) {

					// Update segment list
					segments.clear();

					segments.addAll(updatedList);

					// Look for match
					boolean match = false;
					for (int i = 0; i < segments.size(); i++) {
						if (segments.elementAt(i).sequence == currentSequence) {

							// Set current index to match with current sequence
							match = true;
							currentIndex = i;
							break;
						}
					}

					// If match then indexes are already set to proper values
					if (!match) {
						Logger.error("Sequence number " + currentSequence + " not found in playlist. Moving ahead ");

						// Try to proceed by one segment
						currentIndex = segments.size() - 2;
						currentIndex = (currentIndex >= -1) ? currentIndex : -1;

						// Update next sequence
						nextSequence = segments.elementAt(currentIndex + 1).sequence;
					}
				} else {
					// Update segment list
					segments.clear();
					segments.addAll(updatedList);

					// At end of stream advance by one segment
					if (endList) {
						// First update of an ended playlist: -2 + 1 = -1, so playback starts at
						// the first segment.
						currentIndex = currentIndex + 1;
						nextSequence = segments.elementAt(0).sequence;
					} else {
						// Otherwise start 3 segments from end
						currentIndex = segments.size() - 4;
						currentIndex = (currentIndex >= -1) ? currentIndex : -1;

						nextSequence = segments.elementAt(currentIndex + 1).sequence;
					}
				}
			}

			// Set last sequence number if it's end of stream.
            if (endList && segments.size() > 0) {
                lastSequence = segments.elementAt(segments.size() - 1).sequence;
            }

			if (seekSequence > -1 && segments.size() > 0) {
				for (int i = 0; i < segments.size(); i++) {
					if (segments.elementAt(i).sequence == seekSequence) {
						// Index is set one below the match because nextSegment increments before
						// reading; if no segment matches, the index is left unchanged and the seek
						// is still cleared.
						currentIndex = i - 1; // Seek to one segment before new location
						break;
					}
				}
			}
			seekSequence = -1;

			if (segments.size() > 0) {
				Logger.notice("PARSER:: Update complete seq " + segments.elementAt(0).sequence + " - " + segments.elementAt(segments.size() - 1).sequence + " avg dur " + getSegmentDurationMs());
			}
		}

		// Wakes the downloader after the segments lock is released so it picks up the new list.
		synchronized (downloadThread) {
			downloadThread.notify();
		}
	}

	public Vector<PlaylistController.PlaylistVariant> getVariants() {

		// Returns the same vector the parse thread fills, sorts and clears, not a copy.
		return variants;
	}

	public boolean isLastSegment(Segment segment) {

		synchronized (segments) {
			// Requiring lastSequence > 0 means a segment numbered 0 is never reported as last.
			return (endList && lastSequence > 0 && lastSequence == segment.sequence);
		}
	}

	public boolean seek(int percent, PlaylistController.PlaylistVariant variant) {

		int segIndex = -1;
		int prevIndex = currentIndex;

		synchronized (segments) {
			// Maps the percentage onto the list, e.g. 20 segments at 50% gives (19 * 50) / 100 =
			// 9; at 100% the 19 is clamped below to 17 (ended) or 16 (live).
			segIndex = ((segments.size() - 1) * percent) / 100;

			if ((segIndex >= 0) && (segIndex < segments.size())) {

				// Seeking close to the end is clamped to size - 3 (size - 4 for live streams).
				if (segIndex > segments.size() - 3) {
					if (endList) {
						segIndex = segments.size() - 3;
					} else {
						segIndex = segments.size() - 4;
					}
				}
				// Short playlists must not move the index before the first segment.
				if (segIndex < -1) {
					segIndex = -1;
				}

				currentIndex = segIndex;
				currentSequence = segments.elementAt(currentIndex + 1).sequence;
				nextSequence = currentSequence;

				if (variant != null) {
					// switchVariant takes the same lock again; Java monitors are reentrant, so
					// this does not block.
					switchVariant(variant, -1);
				}
			}
		}
		// The in-flight download is cancelled only when the new index is non-negative.
		if (segIndex >= 0) {
			// Cancel current download so that fetch for new segment can start.
			downloadThread.cancel();
		}

		Logger.notice("Seek Index " + currentIndex + " curr seg " + currentSequence + " Fwd seek " + (currentIndex > prevIndex));
		// True when the position moved forward compared with before the call.
		return (currentIndex > prevIndex);
	}

	public long getPlaylistDurationMs() {

		synchronized (segments) {
			return playlistDurationMs;
		}
	}

	public long getSegmentDurationMs() {

		synchronized (segments) {
			return segmentDurationMs;
		}
	}

	public long getBufferedMs() {

		synchronized (segments) {
			if (segments.size() > 0) {
				// Example: first sequence 100, nextSequence 104, average 6000 ms gives 4 * 6000 =
				// 24000 ms.
				bufferedMs = (nextSequence - segments.elementAt(0).sequence) * getSegmentDurationMs();
			}
		}
		return bufferedMs;
	}

	public Segment nextSegment() {

		Segment segment = null;

		synchronized (segments) {
			// Advances first, then reads; on an out-of-range index the step is undone so the same
			// index is retried after the next playlist update.
			currentIndex++;
			if (currentIndex >= 0 && currentIndex < segments.size()) {
				segment = segments.elementAt(currentIndex);
				currentSequence = segment.sequence;
			} else {
				currentIndex--; // Don't allow currentIndex to grow in that case so that new segments from subsequent playlist get fetched
			}
		}

		return segment;
	}

	public boolean isEndList() {
		synchronized (segments) {
			return endList;
		}
	}

	public void run() {


		while (controller.isRunning()) {

			try {
				// Cleared each pass so a stale end-of-list sequence does not survive a variant
				// switch.
				lastSequence = -1;

				synchronized (segments) {
					switchPending = false;
				}

				synchronized (segments) {
					if (paused) {
						try {
							segments.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				PlaylistController.PlaylistVariant variant = null;
				KeyInfo key = null;
				double playlistDurationS = 0;

				synchronized (segments) {
					// The variant is read under the lock so a concurrent switch cannot change the
					// URL partway through a pass.
					variant = currentVariant;
					baseUrl = (variant.url != null) ? variant.url.substring(0, variant.url.lastIndexOf("/") + 1) : null;
				}

				// Open connection to file with url provided in Variant.
				downloader = new HttpFetcher();
				downloader.connect(variant.url, "");
				InputStream instream = downloader.openStream();

				if (instream == null) {

					Logger.error("Parsing failed as input stream is null");
					this.closeDownloader();
					throw new IOException("InputStream is null");
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
				Vector<Segment> updatedList = new Vector<Segment>();
				boolean firstLine = false;
				long seqNumber = 0;
				do {

					// Mark entire remaining of this playlist
					int available = instream.available();
					// The mark covers the rest of the buffered response (at least 100 chars) so
					// reset() at an #EXTINF line can rewind to that line's start.
					if (available <= 100) {
						available = 100;
					}
					reader.mark(available);

					String line = reader.readLine();
					if (line == null) {
						break;
					}

					// The first line must be #EXTM3U; otherwise parsing stops with an empty list,
					// which updateSegments ignores, leaving the old segments in place.
					if (!firstLine) {
						if (line.startsWith("#EXTM3U")) {
							firstLine = true;
							continue;
						} else {
							// Not a m3u8 file
							updatedList.removeAllElements();
							break;
						}
					}

					if (line.length() <= 0 || line.equals("\n") || line.equals("\r\n")) {
						continue;
					}

					// Ignore non extm tags
					if (line.startsWith("#") && !line.startsWith("#EXT")) {
						continue;
					}

					if (line.startsWith("#EXTINF:")) {
						// Extract duration and title
						reader.reset();
						Segment nextSeg = new Segment(reader, seqNumber);

						// Skip segments whose rounded duration exceeds the target duration
						if (Math.round(nextSeg.getDurationSeconds()) <= targetDuration) {
							// Stores the variant's bandwidth in the segment's discontinuity
							// sequence field.
							nextSeg.setDiscontinuitySequence(variant.bandwidth);
							nextSeg.setDiscontinuity(discontinuity);
							updatedList.add(nextSeg);
							playlistDurationS += nextSeg.getDurationSeconds();
						}
						// Every segment should have a sequence number.
						seqNumber++;
						discontinuity = false;
					}
					else if (line.startsWith("#EXT-X-ENDLIST")) {
						Logger.error("EOS observedddddddddddddddddddddddddddddddddd...");
						// The do-while condition checks isEndList, so parsing stops right after
						// this tag.
						endList = true;
					}
					// Update the targetDuration with new one if available
					else if (line.startsWith("#EXT-X-TARGETDURATION")) {
						targetDuration = Double.parseDouble((extractBetween(line, ":", null)));
					} else if (line.startsWith("#EXT-X-DISCONTINUITY")) {
						Logger.error("Discontinuity in stream. Let see if we can use it");
						discontinuity = true;
					} else if (line.startsWith("#EXT-X-VERSION")) {
						version = extractLong(line, ":");
					} else if (line.startsWith("#EXT-X-BYTERANGE")) {
						// Not used.
					} else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
						// Sets the sequence number given to the next #EXTINF segment.
						seqNumber = extractLong(line, ":");
					} else if (line.startsWith("#EXT-X-KEY")) {
						HashMap<String, String> attributes = parseKeyAttributes(line);
						Iterator<Map.Entry<String, String>> iterator = attributes.entrySet().iterator();

						while (iterator.hasNext()) {
							Map.Entry<String, String> entry = iterator.next();
							Logger.info(entry.getKey() + "," + entry.getValue());
						}

						// The previous key info is kept so the new attributes can be compared with
						// it.
						key = keyInfo;
						synchronized (segments) {
							keyInfo = new KeyInfo();
							keyInfo.iv = attributes.get("IV");
							String keyUri = attributes.get("URI");
							// Surrounding quotes are removed from the key URI before it is used
							// for download.
							keyInfo.uri = (keyUri != null) ? keyUri.replace("\"", "") : null;
							keyInfo.keyUrl = "\"http://localhost:" + PlaybackController.localPort + "/keyfile.p12\"";
							keyInfo.method = attributes.get("METHOD");
						}

						// The key file is downloaded only when a URI exists and there was no
						// previous key, or its method, URI, local URL or IV changed, or the
						// previous IV was missing.
						if (keyInfo.uri != null && (key == null || keyInfo == null || !key.method.equals(keyInfo.method) || !keyInfo.uri.equals(key.uri) || !key.keyUrl.equals(keyInfo.keyUrl) || key.iv == null || !key.iv.equals(keyInfo.iv))) {
							// We are seeing new uri or method. So download the key file.
							HttpFetcher keyFetcher = new HttpFetcher();
							Logger.info("Downloading key file.." + keyInfo.uri + "/" + keyInfo.iv + "/" + keyInfo.keyUrl + "/" + keyInfo.method);
							try {
								keyFetcher.downloadKeyFile(keyInfo.uri, context, "keyfile.p12",userAgent,token);
							} finally {
								keyFetcher.close();
							}
						}
					} else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
						// Not used.
					} else if (line.startsWith("#EXT-X-ALLOW-CACHE")) {
						// Not used.
					} else if (line.startsWith("#EXT-X-PLAYLIST-TYPE")) {
						// Not used.
					} else if (line.startsWith("#EXT-X-STREAM-INF")) {
						// Each stream entry starts a new variant whose URL comes from the next
						// .m3u8 line.
						isVariantPlaylist = true;
						variant = controller.new PlaylistVariant();
						currentVariant.isMasterPlaylist = isVariantPlaylist;

						HashMap<String, String> attributes = parseVariantAttributes(line);
						Iterator<Map.Entry<String, String>> iterator = attributes.entrySet().iterator();

						while (iterator.hasNext()) {
							Map.Entry<String, String> entry = iterator.next();
							Logger.info(entry.getKey() + "," + entry.getValue());
						}
						variant.programId = attributes.get("PROGRAM-ID");
						String res = attributes.get("RESOLUTION");
						String[] arr;
						if (res != null) {
							arr = res.split("x");
						} else {
							arr = null;
						}
						if (null == arr || arr.length != 2) {
							Logger.error("Not able to extract resolution from " + res);
							arr = null;
						}

						int res_wt = -1;
						if (arr != null && arr.length == 2) {
							int width = Integer.parseInt(arr[0]);
							int height = Integer.parseInt(arr[1]);
							// Width and height must both fit a tier; a 640x360 stream gets weight
							// 2.
							if (width <= 176 && height <= 144) {
								res_wt = 0; //QCIF
							} else if (width <= 352 && height <= 288) {
								res_wt = 1; //CIF
							} else if (width <= 900 && height <= 576) {
								res_wt = 2; //SDTV
							} else {
								res_wt = 3; //HDTV
							}
						}
						variant.resolutionWeight = res_wt;
						variant.bandwidth = Long.valueOf(attributes.get("BANDWIDTH"));
						// Lower bandwidths get a larger factor: 1.1 from 1000000 up, 1.2 from
						// 500000, otherwise 1.3.
						if (variant.bandwidth >= 1000000) {
							variant.bandwidthFactor = 1.1;
						} else if (variant.bandwidth >= 500000) {
							variant.bandwidthFactor = 1.2;
						} else {
							variant.bandwidthFactor = 1.3;
						}
					}
					else if (line.startsWith("#EXT-X-I-FRAME-STREAM-INF")
							|| line.startsWith("#EXT-X-I-FRAMES-ONLY")
							|| line.startsWith("#EXT-X-MEDIA")) {
						continue;
					} else // Either variant or final URI for the playlist
					if (line.contains(".m3u8")) {
						if (line.startsWith("http")) {
							variant.url = line;
						} else {
							if (line.startsWith("/")) {
								variant.url = baseUrl + line.substring(1);
							} else {
								variant.url = baseUrl + line;
							}
						}
						variants.add(variant);
					} else {
						Logger.error("Unhandled case is hitting. Response line = " + line);
					}
				} while (controller.isRunning() && !isEndList() && !switchPending);

				if (switchPending) {
					Logger.info("Update Playlist Aborted..");
				}
				closeDownloader();

				synchronized (segments) {
					playlistDurationMs = (long) (playlistDurationS * 1000);
					// Average per segment, e.g. three segments totalling 18.0 s give 6000 ms; with
					// none kept it falls back to targetDuration seconds.
					segmentDurationMs = (updatedList.size() > 0) ? (playlistDurationMs / updatedList.size()) : ((long) targetDuration * 1000);
				}
				updateSegments(updatedList);
				lastUpdateTime = System.currentTimeMillis();

				if (!switchPending) {
					controller.onPlaylistFailed(currentVariant, null);

					synchronized (segments) {
						if (controller.isRunning()) {
							if (isVariantPlaylist) {
								// Orders variants by descending bandwidth before the controller
								// picks the initial one; a null choice ends the loop.
								Collections.sort(variants, new Comparator() {

									@Override
									public int compare(Object v1, Object v2) {

										return (int) (((PlaylistController.PlaylistVariant) v2).bandwidth - ((PlaylistController.PlaylistVariant) v1).bandwidth);
									}
								});

								// Switch to the variant selected from the master playlist
								isVariantPlaylist = false;
								currentVariant = controller.selectInitialPlaylist();
								if (currentVariant == null) {
									Logger.notice("PARSER: no supported playlist found. Skip playback");
									break;
								}
							} else if (isEndList()) {
								// An ended playlist is not refetched until the monitor is
								// notified.
								segments.wait();
							} else {
								// A live playlist is refreshed after roughly one average segment,
								// or after the switch hint when that is longer than 1500 ms.
								long timeout = getSegmentDurationMs() - 1;
								if (waitHintMs > 1500) {
									timeout = waitHintMs;
								}
								waitHintMs = 0;
								segments.wait(timeout);
							}
						}
					}
				}

			} catch (IOException e) {
				Logger.logException(e);
				try {
					closeDownloader();
				} catch (IOException e2) {
					Logger.logException(e2);
				}
				if (controller.isRunning()) {

					// Assume that playlist is not available and try next available variant
					PlaylistController.PlaylistVariant nextVariant = controller.onPlaylistFailed(currentVariant, e);
					synchronized (segments) {
						if (nextVariant != null) {
							variants.clear();
							currentVariant = nextVariant;
						} else {
							try {
								segments.wait(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}

						}
					}
				}
			} catch (InterruptedException e1) {
				Logger.logException(e1);
			}
		}

		try {
			Logger.error("Cleaning downloader thread");
			// Once the loop ends, the downloader thread is shut down before this thread exits.
			downloadThread.shutdown();
			Logger.error("Cleaned downloader thread");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Logger.error("Playlist parsing thread exiting. Either EOS or interrupted to exit.");
	}

	/**
	 * Splits the text after "#EXT-X-STREAM-INF:" on commas and then on '='. Pieces without '=',
	 * such as parts of a quoted value containing commas, are dropped, and only the first two parts
	 * of a pair are kept.
	 */
	private static HashMap<String, String> parseVariantAttributes(String input) {
		HashMap<String, String> map = new HashMap<String, String>();

		if (input.startsWith("#EXT-X-STREAM-INF")) {

			String inf = "#EXT-X-STREAM-INF";

			int indx = input.indexOf(inf);
			String values = input.substring(indx + inf.length() + 1);

			String[] pairs = values.split(",");
			if (pairs == null || pairs.length <= 0) {
				return map;
			}

			for (int j = 0; j < pairs.length; j++) {
				String[] pair = pairs[j].split("=");
				if (pair.length > 1) {
					map.put(pair[0], pair[1]);
				}
			}
		}
		return map;
	}

	/**
	 * Same split as for variants, but a value containing '=' is joined back, e.g. URI="k?a=b"
	 * yields the value "\"k?a=b\"" with its quotes kept.
	 */
	private static HashMap<String, String> parseKeyAttributes(String input) {
		String inf = "#EXT-X-KEY";
		HashMap<String, String> map = new HashMap<String, String>();

		if (input.startsWith(inf)) {

			int indx = input.indexOf(inf);
			String values = input.substring(indx + inf.length() + 1);

			String[] pairs = values.split(",");
			if (pairs == null || pairs.length <= 0) {
				return map;
			}

			String pair[];
			for (int j = 0; j < pairs.length; j++) {
				pair = pairs[j].split("=");
				if (pair.length > 1) {
					String str = pair[1];
					// A value may itself contain '=', so join the remaining parts again.
					if (pair.length > 2) {
						for (int i = 2; i < pair.length; i++) {
							str = str + "=" + pair[i];
						}
					}

					map.put(pair[0], str);
				}
			}
		}
		return map;
	}


	/**
	 * @param srcStr source string
	 * @param start  starting string to scan first occurrence
	 * @param end    ending string, or null to read to the end of srcStr
	 * @return the string between the two positions, or an empty string if there is none
	 */
	public static String extractBetween(String srcStr, String start, String end) {
		// Example: "#EXTINF:10.0,t" with ":" and ",": s = 7 + 1 = 8, e = 12 + 1 - 1 = 12, giving
		// "10.0"; with a null end the rest of the line is taken.
		String retVal = "";
		int indx = srcStr.indexOf(start), s, e;
		s = indx + start.length();
		if (end != null) {
			e = srcStr.indexOf(end) + end.length() - 1;
		} else {
			e = srcStr.length();
		}

		if (e > s) {
			retVal = srcStr.substring(s, e);
		}
		return retVal;
	}

	public static double extractDouble(String srcStr, String start, String end) {
		return Double.parseDouble(extractBetween(srcStr, start, end));
	}

	private static long extractLong(String srcStr, String start) {
		return Long.parseLong(extractBetween(srcStr, start, null));
	}


	public final class KeyInfo {

		public String keyUrl;
		public String iv;
		public String method;
		public String uri;
	}

	public final class Segment {

		/**
		 * NaN until an #EXTINF line has been parsed.
		 */
		private double duration = Double.NaN;
		private String title = null;
		private String uri = null;
		public String label = "";
		private long sequence = 0;
		public long index;
		private long discontinuitySequence;
		private boolean discontinuityFlag = false;

		public Segment(long sequence, double mDuration, String title, boolean discontinuity) {

			this.sequence = sequence;
			this.duration = mDuration;
			this.uri = title;
			this.discontinuityFlag = discontinuity;
		}

		/**
		 * Reads from the rewound reader: it takes duration and title from #EXTINF, skips other
		 * tags and blank lines, and uses the first plain line as the URI, resolved against the
		 * parser's baseUrl. If input ends or the controller stops first, uri stays null.
		 */
		public Segment(BufferedReader reader, long seqNo) throws IOException {

			String line;
			// Extract duration and title
			this.sequence = seqNo;
			while (controller.isRunning() && (line = reader.readLine()) != null) {
				if (line.startsWith("#EXTINF:")) {

					// Extract duration and title
					this.duration = PlaylistParser.extractDouble(line, ":", ",");
					// The title is everything after the first comma.
					this.title = PlaylistParser.extractBetween(line, ",", null);

				} else if (line.startsWith("#") || line.trim().length() == 0) {
					continue;
				} else {
					if (line.startsWith("http")) {
						this.uri = line;
					} else {
						if (line.startsWith("/")) {
							this.uri = baseUrl + line.substring(1);
						} else {
							this.uri = baseUrl + line;
						}
					}
					break;
				}
			}
		}

		public double getDuration() {
			return duration;
		}

		public long getDiscontinuitySequence() {
			return discontinuitySequence;
		}

		public void setDiscontinuitySequence(long discontinuitySequence) {
			this.discontinuitySequence = discontinuitySequence;
		}

		public void setDiscontinuity(boolean discontinuity) {
			this.discontinuityFlag = discontinuity;
		}

		public boolean isDiscontinuity() {
			return discontinuityFlag;
		}

		public double getDurationSeconds() {
			return duration;
		}

		public String getUri() {
			return this.uri;
		}

		public long getSequence() {
			return sequence;
		}

		public void printInfo(String tag) {
			Logger.info("******************* " + tag + " Segment ***************************");
			Logger.info("Sequence number = " + this.sequence);
			Logger.info("Duration = " + this.duration);
			Logger.info("Title = " + this.title);
			Logger.info("URI = " + this.uri);
			Logger.info("********************* End of Segment info **************************");
		}
	}
}
