/*
 * Drives adaptive playback of a playlist. The constructor builds a PlaylistParser for the start
 * URL and a segment consumer (HlsPlaylist or SegmentPusher), then starts the parser, which is
 * handed this controller. The public callbacks pass each new segment to the consumer and storage,
 * measure bandwidth through the shared BandwidthTracker and switch variants against per-variant
 * thresholds. The upload entities call uploadSegment and writeKeyFile to copy stored data out,
 * which frees queued segments and may wake the downloader.
 */
package com.evnetia.android.download;

import android.content.Context;

import com.evnetia.media.Logger;
import com.evnetia.media.Demuxer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class PlaylistController {
    public final class PlaylistVariant {
        public String label;
        public long bandwidth;
        public String url;
        public double duration;
        public boolean visited = false;
        public int profileLevel = -1;
        public boolean isMasterPlaylist;
        public String programId;
        public int resolutionWeight;
        public double bandwidthFactor;

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Copies only label, bandwidth, url, duration and visited; the other fields of the copy
         * keep their defaults, such as profileLevel -1.
         */
        public final PlaylistVariant copy() {

            PlaylistVariant copyOfObj = new PlaylistVariant();
            copyOfObj.label = this.label;
            copyOfObj.bandwidth = this.bandwidth;
            copyOfObj.url = this.url;
            copyOfObj.duration = this.duration;
            copyOfObj.visited = this.visited;
            return copyOfObj;
        }
    }

    private String url;
    private SegmentWriter storage;
    private volatile boolean running;
    private PlaylistParser fetcher;
    private SegmentListener pusher;
    private boolean profileChanged;
    /**
     * Number of BandwidthTracker samples addSegment waits for before it re-evaluates. It is
     * normally 3 and drops to 1 after an InsufficientBandwidth failure, so the next sample
     * triggers a new choice.
     */
    private int sampleThreshold;
    private int segmentCount;
    private long lastSegmentNumber;
    /**
     * profileMode is only ever set to 1 in this class, so every switch guard of the form
     * profileMode == 1 || maxBandwidth < Long.MAX_VALUE passes.
     */
    private int profileMode;
    private int maxProfile;
    private long maxBandwidth;
    private boolean foundActivePlaylist;
    private int state;
    private boolean startAtHighest;
    private long estimatedBandwidth;
    private boolean pendingSwitch;
    long currentBandwidth;
    private Long[] thresholds;
    Vector<PlaylistVariant> playlists;
    /**
     * Monitor used only by waitForSignal and signal. It is kept apart from the monitor of this,
     * which guards segmentCount.
     */
    private Object lock;

    public PlaylistController(String url2, Context context, SegmentWriter storage2, String segmentPath, String streamLabel, Demuxer.Listener target, boolean enableHls, boolean cloneStart, long bandwidth) {
        url = null;
        storage = null;
        running = true;
        fetcher = null;
        pusher = null;
        profileChanged = true;
        sampleThreshold = 3;
        segmentCount = 0;
        lastSegmentNumber = -1;
        profileMode = 1;
        maxProfile = 3;
        maxBandwidth = Long.MAX_VALUE;
        foundActivePlaylist = false;
        state = 0;
        startAtHighest = false;
        estimatedBandwidth = -1;
        pendingSwitch = false;
        currentBandwidth = -1;
        thresholds = null;
        lock = new Object();
        url = url2;
        storage = storage2;
        maxProfile = 3;
        profileMode = 1;
        startAtHighest = cloneStart;
        estimatedBandwidth = bandwidth;
        PlaylistVariant variant = new PlaylistVariant();
        variant.url = url;
        variant.bandwidth = -1;
        segmentCount = 0;
        fetcher = new PlaylistParser(this, variant, storage2, context, segmentPath, streamLabel);
        if (enableHls) {
            pusher = new HlsPlaylist(this, storage);
        } else {
            pusher = new SegmentPusher(this, target, storage);
        }
        fetcher.start();
        state = 0;
    }

    /**
     * Shutdown order: clear running, stop the parser, wake any waitForSignal caller and reset the
     * consumer. A SegmentPusher thread is then joined before storage.init, so storage is
     * reinitialised only after that thread has ended; an interrupted join is printed and storage
     * is still reset.
     */
    public final void stop() {
        Logger.notice("Cleaning Playlist....");
        running = false;
        fetcher.stopParsing();
        signal();
        pusher.reset();

        if (pusher instanceof SegmentPusher) {
            Logger.error("Joining with SegmentPusher");
            try {
                ((SegmentPusher) pusher).join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.error("Joined with SegmentPusher");
        }
        storage.init();
    }

    /**
     * Seeks to seekPoint on the variant that follows the current one in the list, found by
     * matching bandwidth. For example, with three variants and the current at index 1, index 2 is
     * used; if the current is last, null is passed to seek. pendingSwitch makes the next
     * addSegment report onSeekCompleted.
     */
    public final boolean reload(int seekPoint) {
        pendingSwitch = true;
        PlaylistVariant pl = fetcher.getVariant();
        if (playlists != null && (profileMode == 1 || maxBandwidth < Long.MAX_VALUE)) {
            // Continue with the playlist that follows the current one
            int indx = -1;
            int i = 0;
            while (true) {
                if (i < playlists.size()) {
                    if (pl.bandwidth == playlists.elementAt(i).bandwidth) {
                        indx = i + 1;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (indx < playlists.size()) {
                pl = playlists.elementAt(indx);
            } else {
                pl = null;
            }
        }
        boolean res = fetcher.seek(seekPoint, pl);
        pusher.flush();
        signal();
        synchronized (this) {
            segmentCount = 0;
        }
        BandwidthTracker.getInstance().clear();
        // The next addSegment reports onPlaylistReady to storage.
        profileChanged = true;
        return res;
    }

    public final long getPlaylistDurationMs() {
        return fetcher.getPlaylistDurationMs();
    }

    public final long getElapsedTime() {
        return fetcher.getBufferedMs();
    }

    public final PlaylistParser.Segment nextSegment() {
        return fetcher.nextSegment();
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Chooses where to resume after a failed download. An InsufficientBandwidth failure moves to a
     * variant of strictly lower bandwidth whose threshold currentBandwidth exceeds; other failures
     * fall back to the last variant and restart sampling. Resumption is at the failed segment, or
     * at the one after it when isLowestBandwidth holds.
     */
    public final void onSegmentFailed(PlaylistParser.Segment seg, Exception ex) {
        long segnum = seg.getSequence();
        Logger.error("BWTracker:: Segment " + segnum + " download failed " + ex.getMessage() + " is lowest " + isLowestBandwidth(seg));
        int count;
        synchronized (this) {
            count = segmentCount;
        }
        // This branch reads playlists and thresholds without null checks, so it needs
        // selectInitialPlaylist to have built them.
        if (ex != null && ex.getMessage() != null && ex.getMessage().equals("InsufficientBandwidth")) {
            PlaylistVariant currPl = fetcher.getVariant();
            sampleThreshold = 1;
            long currBw = currentBandwidth;
            PlaylistVariant selectedPl = playlists.elementAt(playlists.size() - 1);
            int i = 0;
            while (true) {
                if (i < thresholds.length) {
                    PlaylistVariant pl = playlists.elementAt(i);
                    if (currBw <= thresholds[i] || pl.profileLevel > maxProfile || pl.bandwidth >= currPl.bandwidth) {
                        i++;
                    } else {
                        selectedPl = pl;
                        break;
                    }
                } else {
                    break;
                }
            }
            Logger.info("errSegment: selected playlist index = " + i + "current band width " + currBw + " selected playlist bandwidth = " + selectedPl.bandwidth);
            fetcher.switchVariant(selectedPl, isLowestBandwidth(seg) ? segnum + 1 : segnum);
        } else if (count == 0 || count > 0) {
            if (playlists != null) {
                PlaylistVariant selectedPl = playlists.elementAt(playlists.size() - 1);
                if (profileMode == 1 || maxBandwidth < Long.MAX_VALUE) {
                    fetcher.switchVariant(selectedPl, isLowestBandwidth(seg) ? segnum + 1 : segnum);
                }
            }
            BandwidthTracker.getInstance().clear();
            sampleThreshold = 3;
        } else if (profileMode == 1 || maxBandwidth < Long.MAX_VALUE) {
            fetcher.switchVariant(fetcher.getVariant(), isLowestBandwidth(seg) ? segnum + 1 : segnum);
        }
    }

    /**
     * Wraps the reported segment in a PlaylistParser.Segment and passes it on. Once enough
     * segments and samples have arrived, it re-evaluates the variant from the measured bandwidth.
     */
    public final void addSegment(long sequenceNumber, String urlStr, double duration, boolean discontinuity, long discontinuityIndex) {
        PlaylistParser.Segment seg = fetcher.new Segment(sequenceNumber, duration, urlStr, discontinuity);
        seg.setDiscontinuitySequence(discontinuityIndex);
        boolean lastSegment = fetcher.isLastSegment(seg);

        // The pusher sees the segment first. Storage is told when the last segment arrives, and
        // whether more are expected after it.
        pusher.onSegmentFetched(seg, lastSegment);
        if (lastSegment) {
            storage.onLastSegmentDownloaded(!fetcher.isEndList());
        }
        // Storage is told the seek completed on the first segment after a reload.
        if (pendingSwitch) {
            pendingSwitch = false;
            storage.onSeekCompleted();
        }
        int count;
        synchronized (this) {
            count = ++segmentCount;
        }
        if (profileChanged) {
            profileChanged = false;
            storage.onPlaylistReady();
        }
        // Re-evaluation needs a variant list with thresholds, at least sampleThreshold samples and
        // at least three segments since the last reload. The samples are then cleared, so the next
        // decision uses fresh ones.
        if (playlists != null && thresholds != null && BandwidthTracker.getInstance().getSampleCount() >= sampleThreshold && count >= 3) {
            sampleThreshold = 3;
            long newBw = BandwidthTracker.getInstance().getAverageBandwidth();
            BandwidthTracker.getInstance().clear();
            Logger.notice("BWTracker:: curr bw " + newBw + " prev " + currentBandwidth + " diff " + Math.abs(currentBandwidth - newBw));
            // A switch is considered on the first measurement or when the rate moved by more than
            // 1000 bit/s. Smaller changes keep both the current variant and currentBandwidth.
            if (currentBandwidth < 0 || Math.abs(currentBandwidth - newBw) > 1000) {
                PlaylistVariant selectedPl = null;
                // With thresholds 2200000, 880000 and 330000, a rate of 1000000 skips index 0 and
                // picks index 1, while 200000 passes none and ends on the last variant the loop
                // visited. A rate above thresholds[0] with an allowed profile takes index 0
                // directly.
                if (newBw <= thresholds[0] || playlists.elementAt(0).profileLevel > maxProfile) {
                    int i = 0;
                    while (i < thresholds.length) {
                        selectedPl = playlists.elementAt(i);
                        if (newBw > thresholds[i] && selectedPl.profileLevel <= maxProfile) {
                            break;
                        }
                        i++;
                    }
                } else {
                    selectedPl = playlists.elementAt(0);
                }
                Logger.info("addSegment: selected playlist is current band width " + newBw + " selected playlist bandwidth = " + selectedPl.bandwidth);
                if (profileMode == 1 || maxBandwidth < Long.MAX_VALUE) {
                    fetcher.switchVariant(selectedPl, -1);
                }
                currentBandwidth = newBw;
            }
        }
    }

    public final long getCurrentBandwidth() {
        return currentBandwidth;
    }

    /**
     * Without a variant list every segment counts as lowest, so the failure handlers resume after
     * the failed segment rather than retry it.
     */
    public final boolean isLowestBandwidth(PlaylistParser.Segment segment) {
        if (playlists != null && playlists.size() > 0) {
            PlaylistVariant lastPlaylist = playlists.elementAt(playlists.size() - 1);
            return (profileMode != 1 && maxBandwidth == Long.MAX_VALUE) || segment.getDiscontinuitySequence() <= lastPlaylist.bandwidth;
        }
        return true;
    }

    public final boolean isLastSegment(PlaylistParser.Segment segment) {
        return fetcher.isLastSegment(segment);
    }

    public final boolean isFinished() {
        return fetcher.isEndList();
    }

    public final double getTargetDuration() {
        return fetcher.getTargetDuration();
    }

    public final long getSegmentDurationMs() {
        return fetcher.getSegmentDurationMs();
    }

    public final PlaylistParser.KeyInfo getKeyInfo() {
        return fetcher.getKeyInfo();
    }

    public final int getQueuedSegmentCount() {
        return pusher.size();
    }

    public final int getQueuedDuration() {
        return pusher.totalDuration();
    }

    /**
     * Takes the text between the last fileSequence- and the last .ts, e.g. 42 from
     * seg/fileSequence-42.ts; text that is not a number throws NumberFormatException.
     */
    private static long parseSegmentNumber(String str) {
        return Long.parseLong(str.substring("fileSequence-".length() + str.lastIndexOf("fileSequence-"), str.lastIndexOf(".ts")));
    }

    /**
     * Copies bytes start to end of the stored segment uri into os. Only on success are queued
     * segments up to its number deleted from the consumer, the downloader woken and the number
     * recorded as lastSegmentNumber.
     */
    public final boolean uploadSegment(OutputStream os, String uri, long start, long end) throws IOException {
        long seq = parseSegmentNumber(uri);
        boolean ok = storage.copyRange(os, uri, start, end);
        if (ok) {
            boolean result = pusher.deleteSegmentsUpTo(seq);
            Logger.checkAssert(result, "Failed to delete segment. Critical...");
            // wakeDownloader runs while getQueuedDuration() is below five target durations, e.g.
            // below 50 for a target of 10.
            if (((double) getQueuedDuration()) < getTargetDuration() * 5.0d) {
                fetcher.wakeDownloader();
            }
            lastSegmentNumber = seq;
        } else {
            Logger.error("Failed to upload segment to client. FIXMEEEEE");
        }
        return ok;
    }

    public final boolean deleteSegment(long startPos, String url) throws IOException {
        if (((double) getQueuedDuration()) < getTargetDuration() * 5.0d) {
            fetcher.wakeDownloader();
        }
        return storage.deleteSegment(startPos, url, false);
    }

    public final long getStoredSize(String uri) {
        SegmentWriter store = storage;
        parseSegmentNumber(uri);
        return store.sizeOf(uri);
    }

    /**
     * Blocks on the HlsPlaylist consumer. A controller built without enableHls holds a
     * SegmentPusher, and the cast then throws ClassCastException.
     */
    public final String getLocalUrl() throws IOException {
        return ((HlsPlaylist) pusher).awaitPlaylist();
    }

    public final boolean writeKeyFile(OutputStream os) throws IOException {
        return storage.copySegment(os, "keyfile.p12");
    }

    public final long getKeyFileSize() {
        return storage.fileSize("keyfile.p12");
    }

    /**
     * Waits for one notify on lock with no condition check, so any signal, including those from
     * stop and reload, releases the waiter. An interrupt is printed and the method returns.
     */
    public final void waitForSignal() {
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void signal() {
        synchronized (lock) {
            lock.notify();
        }
    }

    public final void setLastSegmentDemuxed(boolean isLive) {
        storage.setLastSegmentDemuxed(isLive);
    }

    /**
     * Builds thresholds from the parser's variant list and picks the starting variant. It returns
     * null when no variant from the chosen index onward has a profileLevel within maxProfile.
     */
    public final PlaylistVariant selectInitialPlaylist() {
        thresholds = null;
        Logger.notice("Multi playlist found");
        Logger.checkAssert(profileMode == 1, "Only auto profile selection is supported");
        playlists = fetcher.getVariants();
        if (playlists.size() > 1) {
            thresholds = new Long[playlists.size()];
            int i = 0;
            while (i < playlists.size()) {
                Logger.notice("URL " + playlists.elementAt(i).url + "  BW " + playlists.elementAt(i).bandwidth);
                long j = playlists.elementAt(i).bandwidth;
                // The threshold is 1.1 times the variant bandwidth with a floor of 30000; e.g.
                // 800000 gives 880000, and 20000 gives 22000, which is raised to 30000.
                long add = (long) (1.1f * ((float) j)) > 30000 ? (long) (1.1f * ((float) j)) : 30000;
                thresholds[i] = Long.valueOf(add);
                Logger.notice("Threshold bw " + thresholds[i]);
                i++;
            }
        }
        int indx = playlists.size() - 1;
        // Two or fewer variants start on the last one. With more, a positive estimate picks the
        // first variant whose threshold it exceeds and whose profile fits, else the last. Without
        // an estimate, the second to last is used unless startAtHighest is set, which keeps the
        // last.
        if (playlists.size() <= 2) {
            indx = playlists.size() - 1;
        } else if (estimatedBandwidth > 0) {
            int i = 0;
            while (i < thresholds.length) {
                PlaylistVariant pl = playlists.elementAt(i);
                if (estimatedBandwidth <= thresholds[i] || pl.profileLevel > maxProfile) {
                    i++;
                } else {
                    indx = i;
                    break;
                }
            }
        } else if (!startAtHighest) {
            indx = playlists.size() - 2;
        }
        if (indx < 0) {
            Logger.error("FIXME:: Invalid playlist index " + indx);
        } else {
            while (indx < playlists.size() && playlists.elementAt(indx).profileLevel > maxProfile) {
                indx++;
            }
            if (indx >= playlists.size()) {
                Logger.error("No matching profile found. Max PlaylistProfile of device is " + maxProfile);
                return null;
            }
        }
        Logger.notice("Init Playlist Bw = " + playlists.elementAt(indx).bandwidth + " Estimated = " + estimatedBandwidth);
        return playlists.elementAt(indx);
    }

    /**
     * Handles the outcome of a playlist fetch and returns a variant to retry. The result is
     * non-null only when a missing playlist on the first origin is rewritten to the backup origin.
     */
    public final PlaylistVariant onPlaylistFailed(PlaylistVariant pl, Exception exc) {
        PlaylistVariant ppl = null;
        Logger.notice("errPlaylst " + exc);
        // A null exception means a successful fetch. The first such fetch of a variant not yet
        // visited sets foundActivePlaylist, which later turns missing playlists into end of
        // stream.
        if (exc == null) {
            if (!foundActivePlaylist && !pl.visited) {
                Logger.notice("Found active playlist " + pl.url);
                foundActivePlaylist = true;
            }
        } else if (!exc.toString().contains("FileNotFound")) {
            Logger.error("Critical exc while fetching playlist " + exc);
            storage.onPlaylistError(-2);
        } else if (foundActivePlaylist) {
            Logger.notice("FileNotFound:: might be end of stream");
            storage.onPlaylistError(-1);
        } else {
            // Retry a missing playlist once from the fallback origin
            int id = -1;
            if (pl.url != null) {
                if (pl.url.contains("http://cdn.example/app/")) {
                    id = 0;
                } else if (pl.url.contains("https://backup.example/media/crtmp/")) {
                    id = 2;
                }
            }
            // A URL on the first origin is copied with its prefix replaced by the backup one. A
            // URL already on the backup reports -1, and any other URL returns null without
            // notifying storage.
            switch (id) {
                case 0:
                    ppl = pl.copy();
                    ppl.url = pl.url.replaceFirst("http://cdn.example/app/", "https://backup.example/media/crtmp/");
                    break;
                case 2:
                    storage.onPlaylistError(-1);
                    break;
            }
            if (ppl != null) {
                Logger.notice(" Trying with new playlist " + ppl.url);
            }
        }
        return ppl;
    }
}
