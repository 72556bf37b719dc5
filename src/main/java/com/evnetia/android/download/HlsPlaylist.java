/*
 * Builds a live HLS media playlist from fetched segments. onSegmentFetched queues each segment in
 * rising sequence order with its playlist lines already built, and awaitPlaylist blocks a serving
 * thread until two segments are queued, then returns a header plus those first two entries. The
 * segments vector is both the queue and the lock that guards the playlist buffer and the other
 * state. reset and flush empty the queue, delete the stored files and wake waiters;
 * deleteSegmentsUpTo trims the queue from the front.
 */
package com.evnetia.android.download;

import com.evnetia.media.Logger;
import java.io.IOException;
import java.util.Vector;

public final class HlsPlaylist implements SegmentListener {

    private PlaylistController       manager = null;
    private Vector<PlaylistParser.Segment>  segments = new Vector<PlaylistParser.Segment>();
    private StringBuffer        playlist = null;
    private PlaylistParser.Segment          lastSegment = null;
    /**
     * Set false when awaitPlaylist starts waiting and true by reset or flush, so clearing the
     * queue ends a pending wait.
     */
    private boolean             flushed = true;
    private SegmentWriter        storage = null;

    public HlsPlaylist(PlaylistController manager, SegmentWriter storage) {
        this.manager = manager;
        this.storage = storage;
        playlist = new StringBuffer(16 * 1024);
    }

    @Override
    public final void onSegmentFetched(PlaylistParser.Segment s, boolean lastsegmentformanifest) {
        synchronized (segments) {
            // Sequences must rise strictly: if the last accepted segment is 7, an incoming 7 or 5
            // is logged and dropped.
            if (lastSegment != null && s.getSequence() <= lastSegment.getSequence()) {
                Logger.error("CRITICAL:: Ignoring segment " + s.getSequence() + " as it is less than last segment " + lastSegment.getSequence());
            } else {
                try {
                    // Records the stored file's modification time so flush can later tell whether
                    // the file changed after arrival; a failed lookup records 0.
                    s.index = storage.lastModified(s.getUri());
                } catch (IOException e) {
                    s.index = 0;
                    e.printStackTrace();
                }
                // A change in discontinuity sequence from the previous accepted segment marks this
                // one as a discontinuity.
                if (lastSegment != null && lastSegment.getDiscontinuitySequence() != s.getDiscontinuitySequence())
                    s.setDiscontinuity(true);
                lastSegment = s;
                if (s.isDiscontinuity())
                    s.label += "#EXT-X-DISCONTINUITY\n";
                // The duration is cut to an int after subtracting one, so 6.8 seconds gives (int)
                // 5.8 = 5.
                s.label += "#EXTINF:" + (int) (s.getDurationSeconds() - 1.0) + ",\n";
                s.label += s.getUri() + "\n";
                if (lastsegmentformanifest)
                    s.label += "#EXT-X-ENDLIST\n";
                segments.add(s);
                // Wakes one thread blocked in awaitPlaylist so it can recheck the queue size.
                segments.notify();
            }
        }
    }

    @Override
    public final void reset() {
        synchronized (segments) {
            buildHeader();
            for (int i = 0; i < segments.size(); i++) {
                PlaylistParser.Segment s = segments.elementAt(i);
                try {
                    Logger.notice("Deleting seg " + s.getUri());
                    // Deletes every queued file whatever its modification time, unlike flush.
                    if (storage.deleteSegment(s.getSequence(), s.getUri(), false) == false)
                        Logger.error("Failed to delete file = " + s.getUri());
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            segments.removeAllElements();
            // Together with flushed = true below, lets any waiter leave its loop even though the
            // queue is now empty.
            segments.notifyAll();
            lastSegment = null;
            flushed = true;
        }
    }
    
    @Override
    public final void flush() {
        synchronized (segments) {
            buildHeader();
            for (int i = 0; i < segments.size(); i++) {
                PlaylistParser.Segment s = segments.elementAt(i);
                try {
                    long n = storage.lastModified(s.getUri());
                    // Deletes only files whose modification time still matches the value recorded
                    // on arrival. A different time is logged as still being written and the file
                    // is kept, but its entry is dropped from the queue anyway.
                    if (n == s.index) {
                        Logger.notice("Deleting seg " + s.getUri());
                        if (storage.deleteSegment(s.getSequence(), s.getUri(), false) == false)
                            Logger.error("Failed to delete file = " + s.getUri());
                    }
                    else {
                        Logger.notice("Not Deleting seg " + s.getUri() + " as currently under modification " + n + "/" + s.index);
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            segments.removeAllElements();
            segments.notifyAll();
            lastSegment = null;
            flushed = true;
        }
    }

    private void buildHeader() {
        // The buffer is always cleared first; with no segments it stays empty, which awaitPlaylist
        // checks for.
        playlist.setLength(0);
        if (segments.isEmpty())
            return;
        
        String key = null;
        PlaylistParser.KeyInfo k = manager.getKeyInfo();
        // The IV part is added only when the key info carries one.
        if (k != null)
            key = "METHOD=" + k.method + ",URI=" + k.keyUrl + "," + ((k.iv != null)? "IV=" + k.iv : "");
        
        // Media sequence is the first queued segment's sequence. Target duration comes from
        // elapsed milliseconds, so 7500 ms gives 7 - 1 = 6.
        String header = "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:" + segments.elementAt(0).getSequence() + "\n"
                + "#EXT-X-TARGETDURATION:" + ((int) (manager.getElapsedTime() / 1000) - 1) + "\n" 
                + ((key != null)? "#EXT-X-KEY:" + key + "\n": "");

        playlist.append(header);
    }

    @Override
    public final int size() {
        synchronized(segments) {
            return segments.size();
        }
    }

    @Override
    public final int totalDuration() {
        synchronized(segments) {
            int n = 0;
            for (int i = 0; i < segments.size(); i++)
                n += segments.get(i).getDuration();
            return n;
        }
    }

    @Override
    public final boolean deleteSegmentsUpTo(long index) {
        boolean res = false;
        synchronized(segments) {
            // Removes from the front while sequence <= index, stopping after the entry equal to
            // index, after a failed delete, or at a larger sequence. With queue 3,4,5 and index 4,
            // it deletes 3 and 4 and stops. It returns the last delete result, or false if nothing
            // was removed.
            while (!segments.isEmpty()) {
                PlaylistParser.Segment s = segments.elementAt(0);
                if (s.getSequence() <= index) {
                    try {
                        res = storage.deleteSegment(s.getSequence(), s.getUri(), false);
                        Logger.checkAssert(res, "Failed to delete Segment with index = " + s.getSequence() + " URI = " + s.getUri());
                    } 
                    catch (IOException e) {
                        res = false;
                        Logger.error("Failed to delete segment... Most probably current segment Index = " + index);
                        Logger.logException(e);
                    }

                    // The entry leaves the queue even when its file could not be deleted.
                    segments.removeElementAt(0);
                    if (s.getSequence() == index || res == false)
                        break;
                }
                else
                    break;
            }
        }
        return res;
    }

    // Waits until at least two segments are queued (or the playlist is reset) and returns the playlist text.
    public final String awaitPlaylist() throws IOException {
        synchronized(segments) {
            flushed = false;
            try {
                // Each wait lasts up to 50 seconds. After waking, an empty queue with a running
                // manager and no flush throws a timeout, while a single queued segment keeps the
                // loop waiting.
                while (manager.isRunning() && segments.size() < 2 && flushed == false) {
                    Logger.info("HLS server thread going to wait.");
                    segments.wait(50 * 1000);
                    if (manager.isRunning() && segments.isEmpty() && flushed == false)
                        throw new IOException("Request timed out.");
                    Logger.info("HLS server thread came out of wait.");
                }
            } 
            catch (InterruptedException e) {
                Logger.logException(e);
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for segments.");
            }
            
            String playlistString = null;
            // A stopped manager with nothing queued gets a minimal playlist that holds only the
            // end tag.
            if (!manager.isRunning() && segments.size() <= 0) {
                Logger.error("Manager is not running and playlist is empty, so return empty playlist response..");
                playlist.setLength(0);
                playlist.append("#EXTM3U\n#EXT-X-ENDLIST\n"); 
                playlistString = playlist.toString();
                Logger.info(playlistString);
            } 
            else {
                buildHeader();
                // Appends at most the first two labels. A label may already end the playlist with
                // #EXT-X-ENDLIST.
                for (int i = 0; i < 2 && i < segments.size(); i++) {
                    PlaylistParser.Segment s = segments.elementAt(i);
                    playlist.append(s.label);
                }
                playlistString = playlist.toString();
                // The text is empty only when the queue is empty, for example after a reset or
                // flush woke the wait while the manager is still running.
                if (playlistString.length() > 0) {
                    Logger.info(playlistString);
                }
                else {
                    Logger.error("We should not be hitting this case... Unlikely that playlist response is <= 0");
                    playlist.append("#EXTM3U\n#EXT-X-ENDLIST\n"); 
                    playlistString = playlist.toString();
                    Logger.info(playlistString);
                }
            }
            return playlistString;
        }
    }
}
