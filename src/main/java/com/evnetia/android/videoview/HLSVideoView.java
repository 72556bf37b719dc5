/*
 * Plays an HLS stream inside a VideoView by one of two paths, chosen by platform level. Before
 * Jelly Bean, a PlaylistController and PlaybackController download segments through the
 * SegmentWriter callbacks here and serve a local playlist, which the inherited VideoView
 * MediaPlayer then plays. From Jelly Bean on, the demuxer hands audio and video frames to onFrame,
 * which filters them, injects parameter frames before key frames and queues them. A BufferPusher
 * thread then moves them in timestamp order to a MediaSync player, which is created once both the
 * surface and the audio parameters are known. The pusher object is the lock and wait/notify
 * monitor for both queues and the sync fields, while the view itself guards the player reference.
 * Buffering, completion, readiness and errors reach the app through the listener interfaces
 * declared at the end, mostly posted through the Handler of the thread that built the view.
 */
package com.evnetia.android.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evnetia.android.download.PlaybackController;
import com.evnetia.android.download.PlaylistController;
import com.evnetia.android.download.PlaylistParser;
import com.evnetia.android.download.SegmentWriter;
import com.evnetia.audio.MediaSync;
import com.evnetia.media.Demuxer;
import com.evnetia.media.Frame;
import com.evnetia.media.FrameComparer;
import com.evnetia.media.Logger;
import com.evnetia.media.VideoFrame;
import com.evnetia.util.ApiCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HLSVideoView extends VideoView implements OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener,
        SurfaceHolder.Callback, PlaybackController.Callback, SegmentWriter, MediaSync.PlaybackListener,
        Demuxer.Listener {
    // Shared buffer used by copyRange
    private static byte[] copyBuffer = null;
    /**
     * Set only on the pre-Jelly Bean path, in onPrepared, and cleared to null on seek or stop;
     * getCurrentPosition uses it to pick the position formula.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * MediaSync player for the Jelly Bean path; created by createPlayer and read or replaced under
     * the view's own lock by BufferPusher, stopPlayback and seekTo.
     */
    private MediaSync player;
    /**
     * Stays -1 until onAudioParams reports a sample rate and channel count; createPlayer refuses
     * to build a player while either is not positive.
     */
    private int audioRate = -1;
    private int audioChannels = -1;

    private Context appContext;
    private PlaylistController playlistManager;
    private PlaybackController downloader;

    /**
     * Last seen parameter frames, held with an extra reference so they can be re-injected ahead of
     * a key frame; released on seek, on a change and when the pusher exits.
     */
    private Frame spsFrame = null;
    private Frame ppsFrame = null;
    /**
     * Started in startPlayback on the Jelly Bean path; its object doubles as the monitor that
     * onFrame, seekTo, stopPlayback and createPlayer synchronize and wait or notify on.
     */
    private BufferPusher pusher = null;
    private Vector<Frame> audioQueue = new Vector<Frame>();
    private Vector<Frame> videoQueue = new Vector<Frame>();
    /**
     * While true, video frames are released instead of queued until a key frame arrives with both
     * parameter frames known.
     */
    private boolean awaitingKeyFrame = true;
    /**
     * While true, every queued frame triggers syncAudioToVideo, which trims audio older than the
     * head video frame and clears this flag once an aligned audio frame is found.
     */
    private boolean syncPending = false;
    /**
     * Loop condition for BufferPusher and for the back-pressure wait in onFrame; clearing it and
     * notifying the pusher is what lets both threads leave.
     */
    private boolean pushing = false;

    private boolean playbackStarted = false;
    /**
     * First audio pts handed to the player after a start or seek, in 90 kHz ticks; -1 means not
     * yet known, and getCurrentPosition then keeps its last value.
     */
    private long baseTimestamp = -1;

    private InfoHandler infoListener;
    private ErrorHandler errorListener;
    private CompletionListener completionListener;
    private BufferingListener bufferingListener;
    private ReadyListener readyListener;
    private SeekRestartListener seekRestartListener;
    private boolean buffering;
    private Handler handler;
    private MediaController mediaController;
    private Surface surface = null;
    /**
     * Last value returned by getCurrentPosition; on the MediaPlayer path a zero here makes the
     * next positive reading become the new positionOffset.
     */
    private int lastPosition = 0;
    private int positionOffset = 0;
    /**
     * seekPending stays true from seekTo until onSeekCompleted, so setWaiting does not report
     * completion for buffering caused by the seek.
     */
    boolean seeking = false;
    boolean seekPending = false;

    /**
     * Open handle of the segment being downloaded; startSegment requires it to be null and
     * endSegment closes and clears it.
     */
    private RandomAccessFile outputFile = null;
    private String segmentUri = null;
    private long segmentIndex = -1L;
    private boolean useExternalStorage = false;
    /**
     * Set when the last segment has been demuxed; setWaiting then turns the next buffering report
     * into completion, unless a seek is pending.
     */
    private boolean endOfStream = false;
    /**
     * Set when seekTo tears down the MediaPlayer so the next onPrepared is treated as a restart
     * rather than first readiness.
     */
    private boolean restartAfterSeek = false;

    /**
     * Fires 50 s after scheduleTimeout; if buffering is still true then, the error handler gets an
     * IO error, posted so it runs on the Handler's thread.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (buffering) {
                Logger.error("Showing n/w error since buffering timed out.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorListener != null) {
                            errorListener.handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN,
                                    MediaPlayer.MEDIA_ERROR_IO);
                        }
                    }
                });
            }
            // Removing its own pending copies keeps a stale post from firing after this run.
            handler.removeCallbacks(timeoutRunnable);
        }
    };

    public HLSVideoView(Context context) {
        super(context);
        initialize(context);
    }

    public HLSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public HLSVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Shared by all three constructors: registers this view for prepare, completion and error
     * events on the inherited VideoView, and for surface events, which drive createPlayer on the
     * Jelly Bean path.
     */
    private void initialize(Context context) {
        this.appContext = context;
        this.handler = new Handler();
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
        super.setOnErrorListener(this);
        getHolder().addCallback(this);
    }

    public final void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    public final void setBufferingListener(BufferingListener listener) {
        this.bufferingListener = listener;
    }

    /**
     * Replaces the VideoView completion callback with one that calls the listener directly, so the
     * listener must be non-null when the MediaPlayer completes.
     */
    public final void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer player) {
                completionListener.onCompleted();
            }
        });
    }

    public final void setErrorHandler(ErrorHandler handler) {
        this.errorListener = handler;
    }

    /**
     * Detaches any previous controller by hiding it, then anchors the new one to the parent view
     * when there is one, otherwise to this view.
     */
    @Override
    public void setMediaController(MediaController controller) {
        Logger.error("Setting media controller");
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (mediaController != null) {
            Logger.error("Attaching media controller");
            mediaController.setMediaPlayer(this);
            View anchorView = this.getParent() instanceof View
                    ? (View) this.getParent() : this;
            mediaController.setAnchorView(anchorView);
            mediaController.setEnabled(true);
        }

    }

    /**
     * Local paths are refused outright; playback has to start from setVideoURI or openVideo with
     * an http(s) URI.
     */
    @Override
    public void setVideoPath(String uri) {
        throw new UnsupportedOperationException("Only HLS URLs are supported");
    }

    /**
     * The scheme check is a substring test, so both "http" and "https" pass; a null URI or a
     * missing scheme throws.
     */
    @Override
    public void setVideoURI(Uri uri) {
        if (!isHttpUri(uri)) {
            throw new RuntimeException("Invalid Video URI " + uri);
        }
        restartAfterSeek = false;
        startPlayback(uri, null, null, !ApiCompat.isJellyBeanOrLater(), false, -1);
    }

    /**
     * Unlike setVideoURI, an invalid URI is only logged here; offsetMs is passed to the
     * PlaylistController, and -1 is what setVideoURI passes.
     */
    public final void openVideo(Uri uri, String productCode, String jsessionId, boolean local, long offsetMs) {

        if (!isHttpUri(uri)) {
            Logger.error("Invalid Video URL");
        } else {
            restartAfterSeek = false;
            startPlayback(uri, productCode, jsessionId, !ApiCompat.isJellyBeanOrLater(), local, offsetMs);
        }
    }

    /**
     * Any touch toggles the controller; returning false leaves the event unconsumed for other
     * handlers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mediaController != null) {
            toggleControls();
        }
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (mediaController != null) {
            toggleControls();
        }
        return false;
    }

    private void toggleControls() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    /**
     * In MediaSync mode, playing means the player reports its audio as ready, so a stalled or
     * paused audio path reads as not playing.
     */
    @Override
    public boolean isPlaying() {
        if (this.player != null) {
            return player.isAudioReady();
        } else {
            return super.isPlaying();
        }
    }

    /**
     * Reports progress 1 to the buffering listener, the same value setWaiting uses for buffering
     * while paused, so MediaSync mode expects a buffering listener to be set.
     */
    @Override
    public void pause() {
        if (this.player != null) {
            player.pauseAudio();
            cancelTimeout();
            bufferingListener.onProgress(1);
        } else {
            super.pause();
        }
    }

    @Override
    public void resume() {
        if (this.player != null) {
            player.resumeAudio();
        } else {
            super.resume();
        }
    }

    @Override
    public int getDuration() {
        // Prefers the download controller's duration (MediaPlayer path), falling back to the
        // playlist length; any exception, including a missing controller, yields 0.
        try {
            if (downloader != null) {
                return (int) downloader.getDuration();
            } else {
                return (int) playlistManager.getPlaylistDurationMs();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        int ret = -1;

        // The last known position is returned if a new one can't be calculated.
        if (mediaPlayer != null) {
            // Example of the MediaPlayer path: if the first positive reading is 4000 ms it becomes
            // positionOffset, so the result is the download offset plus 0; a later reading of
            // 10000 gives offset plus 6000.
            int playerpos = mediaPlayer.getCurrentPosition();
            if (lastPosition == 0 && playerpos > 0) {
                positionOffset = playerpos; // video starts at offset time
            }
            ret = (int) (downloader.getPositionOffset() + playerpos - positionOffset);
            if (playerpos > 0) {
                lastPosition = playerpos;
            }
        } else if (player != null) {
            // Example of the MediaSync path: with baseTimestamp 900000 and last queued audio at
            // 1350000, (1350000 - 900000) / 90 = 5000 ms is added to the playlist's elapsed time.
            ret = lastPosition;
            // Position is derived from the last queued audio timestamp (90 kHz clock)
            long lastQueuedAudioTimestamp = -1;
            int playerPosition = -1;
            try {
                // The view lock keeps the read consistent with BufferPusher, which queues packets
                // to the player under the same lock.
                synchronized (this) {
                    lastQueuedAudioTimestamp = player.getLastPresentationUs();
                }
                if (baseTimestamp >= 0 && lastQueuedAudioTimestamp > 0) {
                    playerPosition = (int) ((lastQueuedAudioTimestamp - baseTimestamp) / 90);
                    ret = (int) playlistManager.getElapsedTime() + playerPosition;
                }
                Logger.notice("HLSVideoView lastQueuedAudioTimestamp = " + lastQueuedAudioTimestamp
                        + " baseTimestamp " + baseTimestamp +
                        " playlistManager.getElapsedTime() = " +
                        (playlistManager.getElapsedTime()) + " playerPos " + playerPosition);
            } catch (Exception e) {
                Logger.error("Exc get position " + e.getMessage());
            }
        }
        // Negative results, such as the initial -1 when neither player exists, are clamped to 0
        // before being remembered.
        if (ret < 0) {
            ret = 0;
        }
        lastPosition = ret;
        return ret;
    }

    @Override
    public void seekTo(int msec) {
        seeking = true;
        seekPending = true;
        Logger.notice("HLSVideoView [buggy] seekTo..");
        try {
            // Seek target as a whole percentage: 30000 ms into a 120000 ms stream gives 30000 *
            // 100 / 120000 = 25; a zero duration throws and is caught below.
            int ratio = ((msec) * 100 / getDuration()); // seek position as a percentage of the duration
            if (downloader != null) {
                Logger.notice("HLSVideoView Seeking.." + ratio);
                lastPosition = 0;
                // On the MediaPlayer path the controller restarts delivery at the percentage, and
                // the old MediaPlayer is stopped and dropped so that a new onPrepared follows.
                downloader.seek(ratio);
                if (mediaPlayer != null) {
                    restartAfterSeek = true;
                    Logger.notice("HLSVideoView Seeking..");
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.notice("HLSVideoView Seek started");
                        mediaPlayer = null;
                    }
                }
            } else if (playlistManager != null) {
                Logger.notice("HLSVideoView Seeking.. " + ratio + " Duration " + getDuration() + " msec " + msec);
                this.seekReset = false;
                // A seek to the very end, for example 120000 of 120000 ms, is reported as
                // completion instead of reloading the playlist; this only happens when a
                // completion listener is set.
                if (ratio >= 100) { // Handle last second Seek.
                    Logger.notice("HLSVideoView percent " + ratio);
                    if (completionListener != null) {
                        Logger.notice("HLSVideoView trigger onCompletion ");
                        completionListener.onCompleted();
                        this.endOfStream = true;
                        return;
                    }
                }
                this.lastPosition = msec;
                // The playlist restarts at the percentage, after which everything buffered for the
                // old position is discarded under the pusher lock.
                playlistManager.reload(ratio);
                synchronized (pusher) {
                    // clear out all the data
                    clearQueues();

                    // Resetting the timestamps and skew state makes the first frames after the
                    // seek start fresh, instead of being judged as negative skew or an audio jump.
                    baseTimestamp = -1;

                    lastAudioTs = 0;
                    lastVideoTs = 0;
                    dropVideo = false;
                    audioJumpBase = 0;

                    // Forget the parameter frames as well, so the next key frame is only accepted
                    // after fresh ones are seen in the new stream.
                    awaitingKeyFrame = true;
                    syncPending = true;

                    if (this.spsFrame != null) {
                        this.spsFrame.release();
                        this.spsFrame = null;
                    }
                    if (this.ppsFrame != null) {
                        this.ppsFrame.release();
                        this.ppsFrame = null;
                    }
                    // Wakes BufferPusher, and any demuxer thread blocked in onFrame, so they
                    // re-check the emptied queues.
                    pusher.notifyAll();
                }
                synchronized (this) {
                    if (this.player != null) {
                        // The player is resumed only so that flush can run; a player that was
                        // paused before the seek is paused again afterwards.
                        boolean paused = !isPlaying();
                        this.player.resumeAudio();
                        this.player.flush();
                        if (paused) {
                            this.pause();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Exc seek " + e.getMessage());
        }
        seeking = false;
    }

    public final long getSegmentDurationMs() {
        return (playlistManager != null) ? playlistManager.getSegmentDurationMs() : -1;
    }

    /**
     * Jelly Bean path: pushing is cleared first, so once notified the pusher loop and any
     * back-pressure wait in onFrame both exit; the thread is then joined before the playlist stops
     * and the queues are freed.
     */
    @Override
    public void stopPlayback() {
        if (ApiCompat.isJellyBeanOrLater()) {
            this.cancelTimeout();

            this.pushing = false;
            synchronized (this) {
                if (this.player != null) {
                    this.player.stop();
                    this.player = null;
                    this.playbackStarted = false;
                }
            }
            if (this.pusher != null) {
                final BufferPusher localPusher = this.pusher;
                synchronized (localPusher) {
                    Logger.error("Ask pusher thread to shutdown");
                    localPusher.notifyAll();
                }
                try {
                    Logger.error("Lets join with BufferPusher");
                    localPusher.join();
                    Logger.error("Joined with BufferPusher");
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }

            if (this.playlistManager != null) {
                this.playlistManager.stop();
                this.playlistManager = null;
            }

            this.clearQueues();

            baseTimestamp = -1;
            lastAudioTs = 0;
            lastVideoTs = 0;
            dropVideo = false;
            audioJumpBase = 0;
        } else {
            if (this.playlistManager != null) {
                this.playlistManager.stop();
            }
            // Older path: the MediaPlayer or VideoView is stopped 100 ms later on the Handler's
            // thread, and the download controller after it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.notice("HLSVideoView Stopping..");
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.notice("HLSVideoView Mp stooped");
                        mediaPlayer = null;
                    } else {
                        Logger.notice("HLSVideoView Stopping playback");
                        HLSVideoView.super.stopPlayback();
                    }
                    Logger.notice("HLSVideoView Stooped..");
                    if (downloader != null) {
                        downloader.stop();
                    }
                }
            }, 100);

            baseTimestamp = -1;
            // Unlike the Jelly Bean branch, the key-frame and sync flags are cleared here, since
            // this path has no frame queue to gate.
            this.awaitingKeyFrame = false;
            this.syncPending = false;

            lastAudioTs = 0;
            lastVideoTs = 0;
            dropVideo = false;
            audioJumpBase = 0;
        }
    }

    /**
     * Called once VideoView has prepared the local playlist; it keeps the MediaPlayer, starts it,
     * and reads the position once so that positionOffset is captured early.
     */
    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        this.mediaPlayer = mediaplayer;
        this.mediaPlayer.setOnBufferingUpdateListener(this);

        mediaplayer.start();
        getCurrentPosition();
        // After a seek restart the ready listener is not called again; it only fires for the first
        // preparation.
        if (restartAfterSeek) {
            restartAfterSeek = false;
            if (seekRestartListener != null) {
            }
        } else if (readyListener != null) {
            readyListener.onReady();
        }

        if (mediaController != null) {
            mediaController.setEnabled(true);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns the info handler's answer, or false when none is set.
        return infoListener != null ? infoListener.isHandled() : false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {
        if (bufferingListener != null) {
            bufferingListener.onProgress(i);
        }
    }

    /**
     * Errors with extra 0, IO errors, and malformed errors raised while the playlist controller is
     * already stopped are treated as handled; anything else goes to the error handler, whose
     * result is returned, or false when no handler is set.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        boolean handled = extra == 0;
        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            handled = true;
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            // playback already stopped
            if (playlistManager != null && playlistManager.isRunning() == false) {
                Logger.notice("HLSVideoView Error is during playback stop. Ignoring it.");
                handled = true;
            }
        }

        return (!handled && errorListener != null) ? errorListener.handleError(what, extra) : handled;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (completionListener != null) {
            completionListener.onCompleted();
        }
    }

    private static boolean isHttpUri(Uri uri) {
        return (uri != null) && uri.getScheme() != null && uri.getScheme().contains("http");
    }

    /**
     * Starts one of the two pipelines. With usemediaplayer, the PlaybackController serves the
     * playlist locally for VideoView, as set up in onPlaylistReady.
     */
    private void startPlayback(Uri uri, String productCode, String jsessionId,
                               boolean usemediaplayer, boolean local, long playseekoffset) {
        // usemediaplayer is true only before Jelly Bean. In that case a PlaybackController serves
        // the playlist locally for VideoView (see onPlaylistReady).
        if (usemediaplayer) {
            this.playlistManager = new PlaylistController(uri.toString(), appContext, this, productCode, jsessionId, HLSVideoView.this,
                    !ApiCompat.isJellyBeanOrLater(), local, playseekoffset);
            this.downloader = new PlaybackController(playlistManager, this);
        } else {
            // BufferPusher is running before the PlaylistController exists, so frames from the
            // demuxer always have a consumer. The buffering timeout starts here and fires after 50
            // s unless cancelled.
            this.pushing = true;
            this.awaitingKeyFrame = true;
            this.syncPending = true;
            // BufferPusher is running before the PlaylistController exists, so frames from the
            // demuxer always have a consumer. The buffering timeout starts here and fires after 50
            // s unless it is cancelled.
            this.pusher = new BufferPusher();
            this.pusher.start();
            this.playlistManager = new PlaylistController(uri.toString(), appContext, this, productCode, jsessionId, HLSVideoView.this,
                    !ApiCompat.isJellyBeanOrLater(), local, playseekoffset);
            buffering = true;
            scheduleTimeout();
        }
    }

    /**
     * Opens the file the segment's bytes are written to; writeData appends to it, and endSegment
     * closes it.
     */
    @Override
    public final void startSegment(long segment, String name) throws IOException {
        Logger.checkAssert(this.outputFile == null, "We must not have open handle here segmentIndex = " + segment +
                " URI = " + name + " last seg index " + segment);

        this.segmentUri = name;
        this.segmentIndex = segment;

        // The segment name is resolved through fileInDir in both branches, so it cannot point
        // outside the chosen directory.
        if (this.useExternalStorage) {
            this.outputFile = new RandomAccessFile(fileInDir(new File(Environment.getExternalStorageDirectory().
                    getPath()), name), "rw");
        } else {
            Context context = appContext;
            File dirs = context.getFilesDir();
            dirs.mkdirs();
            this.outputFile = new RandomAccessFile(fileInDir(dirs, name), "rw");
        }
    }

    /**
     * Rejects names whose canonical path leaves dir. For dir /data/files, "../x" resolves to
     * /data/x and throws. Appending the separator keeps a sibling such as /data/files2/x from
     * passing the prefix test.
     */
    private static File fileInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid segment name " + name);
        }
        return file;
    }

    /**
     * Removing any pending copy first means the 50000 ms countdown always restarts from now rather
     * than from an earlier call.
     */
    private void scheduleTimeout() {
        this.handler.removeCallbacks(timeoutRunnable);
        this.handler.postDelayed(timeoutRunnable, 50000);
    }

    private void cancelTimeout() {
        this.handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * A name or index that differs from the one given to startSegment is only logged; the open
     * file is closed either way.
     */
    @Override
    public final void endSegment(long segmentIndex, String name) throws IOException {
        if (this.segmentIndex == -1 || this.segmentUri == null || !this.segmentUri.equals(name)
                || segmentIndex != this.segmentIndex) {
            Logger.error("Segment started with URI = " + this.segmentUri + " End caled with URI = " + name
                    + "... FIXMEEEE");
            Logger.error("Segment started with index = " + this.segmentIndex + " End called with index = " + segmentIndex);
        }
        if (this.outputFile != null) {
            this.outputFile.close();
        } else {
            Logger.error("End segment called without starting new segment. FIXME??????");
        }
        this.outputFile = null;
    }

    /**
     * Bytes are dropped when no segment is open, yet the full length is still returned to the
     * caller.
     */
    @Override
    public final int writeData(byte[] buffer, int length) throws IOException {
        if (this.outputFile != null) {
            this.outputFile.write(buffer, 0, length);
        }
        return length;
    }

    /**
     * With restart, the open segment is closed first. On internal storage the result is whether
     * the app files directory removed the file; otherwise it stays false.
     */
    @Override
    public final boolean deleteSegment(long segmentIndex, String name, boolean restart) throws IOException {
        boolean ret = false;
        if (restart) {
            this.endSegment(segmentIndex, name);
        }
        if (this.useExternalStorage) {
            File file = new File(Environment.getExternalStorageDirectory().
                    getPath() + File.separator + name);
        } else {
            Context context = this.appContext;
            ret = context.deleteFile(name);
        }
        return ret;
    }

    /**
     * External storage names pass through fileInDir; internal names are opened with
     * Context.openFileInput.
     */
    @Override
    public final InputStream openInput(String name) throws IOException {
        if (this.useExternalStorage) {
            return new FileInputStream(fileInDir(new File(Environment.getExternalStorageDirectory().
                    getPath()), name));
        } else {
            Context context = appContext;
            File dirs = context.getFilesDir();
            dirs.mkdirs();
            return context.openFileInput(name);
        }
    }

    /**
     * Decrypts the downloaded segment in place when the playlist supplies key details: the plain
     * text goes to decrypt.ts, the encrypted file is deleted, and decrypt.ts is renamed to the
     * segment's name.
     */
    @Override
    public final void decryptSegment(long segmentIndex, String name) {
        // Decrypts the downloaded segment in place when key details are present
        PlaylistParser.KeyInfo keyInfo = playlistManager.getKeyInfo();

        if (keyInfo != null) {
            BufferedInputStream segmentInputStream = null;
            BufferedOutputStream decryptedSegmentOutputStream = null;
            InputStream is = null;
            try {
                File keyfile;
                File segmentfile;
                File decryptedSegmentfile;
                if (this.useExternalStorage) {
                    keyfile = new File(Environment.getExternalStorageDirectory().
                            getPath() + File.separator + "keyfile.p12");
                    segmentfile = fileInDir(new File(Environment.getExternalStorageDirectory().
                            getPath()), name);
                    segmentInputStream = new BufferedInputStream(new FileInputStream(segmentfile));
                    decryptedSegmentfile = new File(Environment.getExternalStorageDirectory().
                            getPath() + File.separator + "decrypt.ts");

                    decryptedSegmentOutputStream = new BufferedOutputStream(
                            new FileOutputStream(decryptedSegmentfile));
                } else {
                    Context context = this.appContext;
                    File dirs = context.getFilesDir();
                    dirs.mkdirs();
                    // The whole content of keyfile.p12 is read and used directly as the raw AES
                    // key bytes.
                    keyfile = this.appContext.getFileStreamPath("keyfile.p12");
                    segmentfile = fileInDir(dirs, name);
                    segmentInputStream = new BufferedInputStream(context.openFileInput(name));
                    decryptedSegmentfile = new File(dirs, "decrypt.ts");
                    decryptedSegmentOutputStream = new BufferedOutputStream(
                            context.openFileOutput("decrypt.ts", Context.MODE_PRIVATE));
                }
                Logger.notice("HLSVideoView Decrypting segment..." + segmentIndex);
                is = new FileInputStream(keyfile);
                BufferedInputStream inputBuffer = new BufferedInputStream(is);
                byte[] rawkey = new byte[(int) keyfile.length()];
                inputBuffer.read(rawkey);
                SecretKeySpec skeySpec = new SecretKeySpec(rawkey, "AES");
                is.close();
                // Uses the Bouncy Castle (BC) provider
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
                IvParameterSpec ivspec = null;
                if (keyInfo.iv != null) {
                    // The IV string is decoded from hex, and 16 bytes starting at index 1 are
                    // used, which needs at least 17 decoded bytes (34 hex digits).
                    byte[] iv = hexToBytes(keyInfo.iv.toCharArray());
                    Logger.notice("HLSVideoView iv " + keyInfo.iv + "/" + iv + " len " + iv.length);
                    ivspec = new IvParameterSpec(iv, 1, 16);
                } else {
                    Logger.error("FIXME:: IV is not present in the Key details");
                }


                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);

                CipherInputStream cipherInputStream = new CipherInputStream(
                        segmentInputStream, cipher);

                byte[] b = new byte[2048];
                int noOfBytes = 0;
                // Streams in 2048-byte blocks; the cipher strips the padding at the end of the
                // stream.
                while ((noOfBytes = cipherInputStream.read(b, 0, 2048)) != -1) {
                    decryptedSegmentOutputStream.write(b, 0, noOfBytes);
                }
                decryptedSegmentOutputStream.flush();
                decryptedSegmentOutputStream.close();
                cipherInputStream.close();
                segmentfile.delete();
                decryptedSegmentfile.renameTo(segmentfile);
                Logger.notice("HLSVideoView Decrypting segment complete..." + segmentIndex);
            } catch (Exception e) {
                Logger.notice("HLSVideoView FIXMEE:: Unable to decrypt segment " + e.getMessage());
                e.printStackTrace();
            } finally {
                closeQuietly(segmentInputStream);
                closeQuietly(decryptedSegmentOutputStream);
                closeQuietly(is);
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Turns each pair of hex digits into one byte, for example "0a1f" into 10 and 31, and "ff"
     * into 255, which is stored as -1; the array is half the input length.
     */
    private static byte[] hexToBytes(char[] hex) {
        int length = hex.length / 2;
        byte[] raw = new byte[length];
        for (int i = 0, j = 0; i < hex.length; i++, j++) {
            int high = Character.digit(hex[i], 16);
            int low = Character.digit(hex[++i], 16);
            int value = (high << 4) | low;
            if (value > 127)
                value -= 256;
            raw[j] = (byte) value;
        }
        return raw;
    }

    /**
     * Returns the file's modification time in milliseconds, or 0 when the internal file does not
     * exist.
     */
    @Override
    public final long lastModified(String name) throws IOException {
        long size = 0;
        if (this.useExternalStorage) {
            File fe = new File(Environment.getExternalStorageDirectory().
                    getPath() + File.separator + name);
            size = fe.lastModified();
        } else {
            Context context = this.appContext;
            File fe = context.getFileStreamPath(name);
            if (fe != null && fe.exists()) {
                size = fe.lastModified();
            }
        }
        return size;
    }

    /**
     * Copy data from the specified file to the given stream in the range of [start, end)
     *
     * @param os    the destination output stream
     * @param name  the source file name
     * @param start the index of the first byte to copy
     * @param end   the end (exclusive) to stop copying
     */
    @Override
    public final boolean copyRange(OutputStream os, String name, long start, long end)
            throws IOException {
        FileInputStream fi = null;
        boolean ret = false;
        try {
            // The 524288-byte buffer is allocated once, on first use, and reused by later calls.
            if (copyBuffer == null) {
                copyBuffer = new byte[524288];
            }
            // Only the last path component is used, so "a/b/seg1.ts" is read as "seg1.ts" from the
            // storage directory.
            if (name.contains("/")) {
                name = name.substring(name.lastIndexOf("/") + 1, name.length());
            }

            if (this.useExternalStorage) {
                fi = new FileInputStream(Environment.getExternalStorageDirectory().
                        getPath() + File.separator + name);
            } else {
                Context context = this.appContext;
                fi = context.openFileInput(name);
            }
            fi.skip(start);
            // Example: start 0 and end 1000000 copy 524288 bytes, then 475712; an early end of
            // file stops the loop and still returns true.
            while (start < end) {
                int leftToCopy = (int) (end - start);
                int readSize = (leftToCopy < copyBuffer.length) ? leftToCopy : copyBuffer.length;

                int readCount = fi.read(copyBuffer, 0, readSize);
                if (readCount < 0) {
                    break;
                }
                os.write(copyBuffer, 0, readCount);

                start += readCount;
            }
            ret = true;
        } catch (Exception e) {
            Logger.logException(e);
            Logger.error("Failed to open file or write to output stream. Critical...");
        } finally {
            if (fi != null) {
                fi.close();
            }
            os.flush();
        }

        return ret;
    }

    /**
     * Only the last path component is used; File.length gives 0 for a missing file.
     */
    @Override
    public final long sizeOf(String name) {
        File fe = null;
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1, name.length());
        }
        if (this.useExternalStorage) {
            fe = new File(Environment.getExternalStorageDirectory().
                    getPath() + File.separator + name);

        } else {
            Context context = HLSVideoView.this.appContext;
            File dirs = context.getFilesDir();
            fe = new File(dirs, name);
        }
        return fe.length();
    }

    @Override
    public final void init() {
    }

    /**
     * Copies the whole file from the app files directory and then closes the caller's stream, so
     * nothing more can be written to it afterwards.
     */
    @Override
    public final boolean copySegment(OutputStream os, String filename) throws IOException {
        boolean ret = false;
        BufferedInputStream in = null;
        try {
            Context context = appContext;
            in = new BufferedInputStream(context.openFileInput(filename));
            byte[] buffer = new byte[4096];
            while (true) {
                int len;
                if ((len = in.read(buffer)) <= 0) {
                    break;
                }
                os.write(buffer, 0, len);
            }
            os.flush();
            os.close();
            in.close();
            ret = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return ret;
    }

    @Override
    public final long fileSize(String segmentName) {
        Context context = appContext;
        File dirs = context.getFilesDir();
        File file2 = new File(dirs, segmentName);
        return file2.length();
    }

    /**
     * Points the inherited VideoView at the playlist served by PlaybackController on localhost;
     * this is done on the Handler's thread and only on pre-Jelly Bean platforms.
     */
    @Override
    public final void onPlaylistReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ApiCompat.isJellyBeanOrLater()) {
                    HLSVideoView.super.setVideoURI(Uri.parse("http://localhost:" + PlaybackController.localPort + "/prog_index.m3u8"));
                }
            }
        });
    }

    /**
     * Lets the player set its buffer threshold; if it is buffering when the last segment of a
     * stream arrives, completion is reported on the Handler's thread.
     */
    @Override
    public final void onLastSegmentDownloaded(boolean lastSegmentDownloaded) {
        Logger.notice("HLSVideoView Segment download completes.." + this.buffering
                + " live " + lastSegmentDownloaded);
        MediaSync currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.setBufferThreshold();
        }
        if (this.buffering && lastSegmentDownloaded) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Logger.notice("HLSVideoView Live Playback completed...");
                    if (completionListener != null) {
                        completionListener.onCompleted();
                    }
                }
            });
        }
    }

    /**
     * Marks end of stream for setWaiting, which then reports completion when buffering starts with
     * nothing left to demux.
     */
    @Override
    public final void setLastSegmentDemuxed(boolean lastSegmentDemuxCompleted) {
        Logger.info("last segment demux completed " + lastSegmentDemuxCompleted);
        if (lastSegmentDemuxCompleted) {
            Logger.info("last segment demux completed");
            endOfStream = true;
        }
    }

    /**
     * Clears the flag that stops setWaiting from reporting completion while a seek is in progress.
     */
    @Override
    public final void onSeekCompleted() {
        seekPending = false;
        Logger.notice("HLSVideoView [buggy] seekComplete..");
    }

    @Override
    public final void onPlaylistError(int minimumAudioChunckSize) {
    }

    @Override
    public final void onStartDone() {
    }

    private boolean seekReset = false;

    long lastAudioTs = 0;
    long lastVideoTs = 0;
    boolean dropVideo = false;
    long audioJumpBase = 0;

    /**
     * Demuxer callback run under the pusher lock, so pusher must already exist. Frames that
     * survive the timestamp checks are queued, and the call blocks while both queues hold more
     * than 500 ms.
     */
    @Override
    public final int onFrame(Frame frame) {
        boolean drop = false;

        synchronized (pusher) {
            if (frame.isAudio()) {
                // Timestamps are 90 kHz ticks, so the 20000-tick skew limit is about 222 ms;
                // backward audio is dropped.
                long delta = frame.pts - lastAudioTs;
                if (delta < 0 || delta > (20000)) {
                    Logger.error("ALEX:: Audio timestamp SKEW = " + delta + " old Audio = " + lastAudioTs + " New Audio = " + frame.pts);
                }
                if (delta < 0) {
                    drop = true;
                    Logger.error("ALEX:: Dropping Audio Frame due to negative skew. timestamp = " + frame.pts);
                } else {
                    // A forward audio jump of at least 3000 ms, such as 270000 ticks, flushes both
                    // queues and the player and drops video older than the new audio until a key
                    // frame arrives.
                    if (lastAudioTs != 0 && (delta / 90) >= 3000) { // 3 Secs
                        dropVideo = true;
                        audioJumpBase = frame.pts;
                        if (player != null) {
                            player.clearQueues();
                        }
                        Logger.warn("ALEX:: Starting Video dropping mode to handle sudden jumps in Audio stream");
                        clearQueues(); // big gap in audio: flush and wait for SPS/PPS and a key frame
                        awaitingKeyFrame = true;
                        Logger.warn("ALEX:: Completed Flush rest will be taken care automtically");
                    }
                    lastAudioTs = frame.pts;
                }
            } else if (frame.isVideo()) {
                // Backward video timestamps are kept rather than dropped, but they do not move
                // lastVideoTs back.
                long delta = frame.pts - lastVideoTs;
                if (delta < 0 || delta > (20000)) {
                    Logger.error("ALEX:: Video timestamp SKEW = " + delta + " old Video = " + lastVideoTs + " New Video = " + frame.pts);
                }
                if (delta >= 0) {
                    lastVideoTs = frame.pts;
                }

                if (dropVideo && frame.pts < audioJumpBase) {
                    drop = true;
                    awaitingKeyFrame = true; // Make sure look for Key frame when video resumes
                    Logger.error("ALEX:: Dropping video to handle jump in Audio timestamps. Base Audio TS = " + audioJumpBase + " Current Video TS = " + frame.pts);
                } else {
                    if (dropVideo) { // only in case we dropped frames
                        Logger.info("ALEX:: Dropping video due to Audio jump completed. Base Audio TS = " + audioJumpBase + " Current Video TS = " + frame.pts);
                    }
                    dropVideo = false;
                }

            } else {
                throw new RuntimeException("Invalid frame type received");
            }

            if (drop) {
                frame.release();
            } else {

                if (pushing) {
                    // Decode and presentation times are made equal, and only the low five bits of
                    // flags are kept as the frame type compared below.
                    frame.dts = frame.pts;
                    if (frame.isVideo()) {
                        frame.flags = (byte) (frame.flags & 0x1f);
                        // A type 7 frame equal to the stored spsFrame only refreshes its pts and
                        // is released; a different one replaces it and also drops the stored PPS,
                        // so a matching new one must follow.
                        if (frame.flags == 7) {
                            if (FrameComparer.compareFrames(spsFrame, frame)) {
                                spsFrame.pts = frame.pts;
                                frame.release();
                                return 0;
                            }

                            Logger.warn("SPS is changed lets update it");
                            if (spsFrame != null) {
                                spsFrame.release();
                            }
                            spsFrame = frame;
                            frame.incRef();
                            if (this.ppsFrame != null) {
                                this.ppsFrame.release();
                                this.ppsFrame = null;
                            }
                        } else if (frame.flags == 8) {
                            if (FrameComparer.compareFrames(ppsFrame, frame)) {
                                ppsFrame.pts = frame.pts;
                                frame.release();
                                return 0;
                            }

                            if (ppsFrame != null) {
                                ppsFrame.release();
                            }

                            Logger.warn("PPS is changed lets update it");
                            ppsFrame = frame;

                            frame.incRef();
                        } else if (frame.flags == 9) {
                            frame.release(); // Drop it
                            return 0;
                        }
                        boolean iframe = (frame.flags == 5);
                        // The same PPS packet can be used for multiple frames or time periods, so
                        // the PPS is rewritten in the timeline even if it's not required. Copies
                        // of SPS and PPS stamped with the key frame's timestamps go in ahead of
                        // it, so decoding can restart there.
                        if (awaitingKeyFrame && iframe && spsFrame != null && ppsFrame != null) {
                            // The same PPS packet can be used for multiple frames/time periods,
                            // so the PPS is rewritten in the timeline even if it's not required.

                            Frame curr = VideoFrame.obtain();
                            // The copies are built from fresh frames, so the stored SPS and PPS
                            // keep their own buffers and references for later injections.
                            System.arraycopy(spsFrame.data, 0, curr.data, 0, spsFrame.size);
                            curr.pts = frame.pts;
                            curr.dts = frame.dts;
                            curr.discard = true;
                            curr.priority = spsFrame.priority;
                            curr.size = spsFrame.size;
                            curr.flags = spsFrame.flags;
                            curr.keyFrame = spsFrame.keyFrame;

                            videoQueue.addElement(curr);

                            Frame curr2 = VideoFrame.obtain();
                            System.arraycopy(ppsFrame.data, 0, curr2.data, 0, ppsFrame.size);
                            curr2.pts = frame.pts;
                            curr2.dts = frame.dts;
                            curr2.discard = false;
                            curr2.priority = ppsFrame.priority;
                            curr2.size = ppsFrame.size;
                            curr2.flags = ppsFrame.flags;
                            curr2.keyFrame = ppsFrame.keyFrame;

                            videoQueue.addElement(curr2);
                            awaitingKeyFrame = false;
                        }

                        // Frames before the first usable key frame are released, so the video
                        // queue always begins with the injected parameter frames.
                        if (!awaitingKeyFrame) {
                            videoQueue.addElement(frame);
                            if (syncPending)
                                syncAudioToVideo();
                        } else {
                            frame.release();
                        }
                    } else if (frame.isAudio()) {
                        audioQueue.addElement(frame);
                        if (syncPending)
                            syncAudioToVideo();
                    } else {
                        Logger.notice("HLSVideoView Inavlid frame type " + frame.type);
                        frame.release();
                    }
                    // A plain notify wakes the pusher only once a key frame and a player exist,
                    // because the pusher waits on this same monitor.
                    if (hasSyncedFrame()) {
                        pusher.notify();
                    }
                    // Back pressure: the demuxer thread waits on the pusher while both queues span
                    // more than 500 ms, and the pusher's notify after each batch lets it re-check.
                    while (pushing && calculateQueueDuration(audioQueue) > 500 && calculateQueueDuration(videoQueue) > 500) {
                        Logger.notice("HLSVideoView Segment Pusher going to wait " + calculateQueueDuration(audioQueue) + "/" + calculateQueueDuration(videoQueue));
                        try {
                            pusher.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Logger.notice("HLSVideoView Segment Pusher came out of wait " + calculateQueueDuration(audioQueue) + "/" + calculateQueueDuration(videoQueue));
                    }
                } else {
                    frame.release();
                }


            }
        }
        return 0;
    }

    /**
     * Consumer thread for the queues. Under the pusher lock it moves the earlier-stamped head
     * frames to a local list, then hands them to the player under the view lock, so onFrame is
     * never blocked while the player is fed.
     */
    private final class BufferPusher extends Thread {
        @Override
        public void run() {
            Logger.error("Pusher starteddddddddddddddddd");
            this.setName("BufferPusher");
            Vector<Frame> pendingWorkItems = new Vector<Frame>();
            while (pushing) {
                synchronized (pusher) {
                    if (hasSyncedFrame()) {
                        // Returning to the loop head drops the lock, which gives onFrame a chance
                        // to fill the empty queue.
                        if (videoQueue.isEmpty() || audioQueue.isEmpty()) {
                            continue;
                        }
                        Frame videoFrame = videoQueue.elementAt(0);
                        Frame audioFrame = audioQueue.elementAt(0);
                        // Enforce A/V sync (must be audio-before-video)
                        if (baseTimestamp < 0) {
                            // The first audio frame sent after a start or seek fixes the base that
                            // getCurrentPosition subtracts.
                            baseTimestamp = audioFrame.pts;
                        }
                        // Audio goes first when its pts is at or before the head video frame;
                        // otherwise video frames are moved through the next frame whose keyFrame
                        // flag is set.
                        if (audioFrame.pts <= videoFrame.pts) {
                            audioQueue.removeElementAt(0);
                            pendingWorkItems.add(audioFrame);
                        } else {
                            Frame v;
                            do {
                                v = videoQueue.remove(0);
                                pendingWorkItems.add(v);
                            } while (!v.keyFrame);
                            Logger.checkAssert(pendingWorkItems.lastElement().keyFrame,
                                    "Last packet should have frame complete flag on");
                        }
                    }
                    if (pushing) {
                        // Sleeps only when no frame was moved, until onFrame, seekTo, createPlayer
                        // or stopPlayback notifies.
                        if (pendingWorkItems.isEmpty()) {
                            try {
                                pusher.wait();
                            } catch (InterruptedException e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
                while (pushing && !pendingWorkItems.isEmpty()) {
                    Frame frame = pendingWorkItems.remove(0);
                    synchronized (HLSVideoView.this) {
                        if (player != null) {
                            player.queuePacket(frame);
                        }
                    }
                }
                // Wakes a demuxer thread blocked in onFrame, now that the queues have shrunk.
                synchronized (pusher) {
                    pusher.notify();
                }
            } // end while
            // On exit, frames taken but not yet queued to the player, and the stored parameter
            // frames, are released.
            for (int i = 0; i < pendingWorkItems.size(); i++) {
                pendingWorkItems.elementAt(i).release();
            }
            pendingWorkItems.removeAllElements();
            if (spsFrame != null) {
                spsFrame.release();
                spsFrame = null;
            }
            if (ppsFrame != null) {
                ppsFrame.release();
                ppsFrame = null;
            }
            Logger.error("Pusher exited successfully");
        }
    }

    /**
     * Drops queued audio frames that precede the first queued video frame.
     */
    private void syncAudioToVideo() {
        // Drops queued audio frames that precede the first queued video frame. Example: with video
        // at 9000 and audio at 6000, 8000 and 9100, the first two are released and 9100 is marked
        // discard. If the audio runs out first, syncPending stays set and the check runs again on
        // the next frame.
        if (!videoQueue.isEmpty()) {
            Frame videoFrame = videoQueue.firstElement();
            while (!audioQueue.isEmpty()) {
                Frame audioFrame = audioQueue.elementAt(0);
                long delta = (videoFrame.pts - audioFrame.pts);
                if (delta <= 0) {
                    // Best sync found
                    audioFrame.discard = true;
                    Logger.info("After getting Video Key frame :: Best Sync audio found Diff = " + delta + " Video Time = " + videoFrame.pts + " Audio Time = " + audioFrame.pts);
                    syncPending = false;
                    return;
                }
                audioQueue.removeElementAt(0);
                audioFrame.release();
            }
            return; // no audio. Nothing to do.
        }
    }

    /**
     * True only while pushing, with at least one audio frame, some queued video frame flagged
     * keyFrame, and an existing player; the pusher waits until this holds.
     */
    private boolean hasSyncedFrame() {
        if (pushing && !audioQueue.isEmpty()) {
            boolean hasKeyFrame = false;
            for (int i = 0, size = videoQueue.size(); i < size; i++) {
                Frame f = videoQueue.elementAt(i);
                if (f.keyFrame) {
                    hasKeyFrame = true;
                    break;
                }
            }
            return (hasKeyFrame && player != null);
        }
        return false;
    }

    private long frameTicks = 0;

    /**
     * Only the first report matters: parameters are stored on the Handler's thread and a player is
     * created if the surface is already there.
     */
    @Override
    public final void onAudioParams(final int sampleRate, final int channels) {
        Logger.notice("HLSVideoView Got Audio Params " + sampleRate + "/" + channels + " Player = " + player);
        if (player == null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (this) {
                        audioRate = sampleRate;
                        audioChannels = channels;
                        // Number of 90 kHz ticks in 1024 samples: at 44100 Hz, 92160000 / 44100 =
                        // 2089 by integer division.
                        frameTicks = (1024 * 90000L) / audioRate;
                        createPlayer();
                    }
                }
            });
        }
    }

    /**
     * Called from both surfaceCreated and onAudioParams; whichever of the surface and the audio
     * parameters arrives last creates the player.
     */
    private void createPlayer() {
        if (player == null) {
            if (surface != null && audioRate > 0 && audioChannels > 0) {
                player = new MediaSync(this, audioRate, audioChannels, surface);
                // The player starts playing. BufferPusher is woken because hasSyncedFrame needs a
                // player.
                player.resumeAudio();
                // The player starts playing, and BufferPusher is woken because hasSyncedFrame
                // needs a player.
                synchronized (pusher) {
                    pusher.notifyAll();
                }
            }
        }
    }

    /**
     * Audio buffered in the player, in microseconds, or 0 before a player exists.
     */
    @Override
    public final long getBufferedAudio(boolean headFrame) {
        long ret = 0;
        synchronized (this) {
            if (player != null) {
                ret = player.getAudioBufferedUs();
            }
        }
        return ret;
    }

    /**
     * Called with true when playback starts waiting for data; the timeout runs only if the player
     * reports playing, and it is cancelled otherwise.
     */
    @Override
    public final void setWaiting(final boolean flag) {
        Logger.notice("HLSVideoView [buggy] Buffering " + flag + " is End of stream " + this.endOfStream);

        this.buffering = flag; // For player timeout handling

        if (flag && this.isPlaying()) {
            this.scheduleTimeout();
        } else {
            this.cancelTimeout();
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {

                if (player != null) {
                    // The first callback after a player exists also reports readiness and enables
                    // the controller.
                    if (!playbackStarted) {
                        playbackStarted = true;
                        if (readyListener != null) {
                            readyListener.onReady();
                        }
                        if (mediaController != null) {
                            mediaController.setEnabled(true);
                        }
                    }
                    if (flag) {
                        // Buffering at end of stream, with no seek pending, means playback
                        // finished; during a seek the end flag is cleared so playback can carry
                        // on.
                        if (endOfStream && !seekPending) {
                            if (completionListener != null) {
                                completionListener.onCompleted();
                            }
                        } else {

                            // while seeking we wont be able to trigger any playback complete here
                            if (endOfStream) {
                                endOfStream = false; // Let it play if we are in between
                            }
                            if (bufferingListener != null) {
                                // Progress 0 signals buffering while playing, 1 while paused, and
                                // 100 that buffering has ended.
                                if (isPlaying()) {
                                    bufferingListener.onProgress(0);
                                } else {
                                    bufferingListener.onProgress(1);
                                }
                            }
                        }
                    } else if (bufferingListener != null) {
                        bufferingListener.onProgress(100);
                    }
                } else {
                    Logger.error("Ignoring callback as player is null..");
                }
            }
        });
    }

    @Override
    public final void onFormatChanged(int i, int j) {
    }

    /**
     * The player wants more frames, so the playlist controller is signalled.
     */
    @Override
    public final void onNeedData() {
        if (this.playlistManager != null) {
            this.playlistManager.signal();
        }
    }

    /**
     * Surface Change methods
     *
     * @param holder
     * @param format
     * @param width
     * @param height
     */

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.error("surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.error("surfaceCreated while player is " + player);
        // Keep the surface, since MediaSync needs it; if audio parameters came first, the player
        // is created now.
        surface = holder.getSurface(); // Use local reference for Jellybean approach
        createPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.error("surfaceDestroyed");
    }

    /**
     * Listeners
     */
    public interface InfoHandler {
        /**
         * Answer returned from onInfo for every info event.
         */
        boolean isHandled();
    }

    public interface ErrorHandler {
        /**
         * Receives MediaPlayer error codes, including the IO error posted by the buffering
         * timeout; its result becomes onError's return value.
         */
        boolean handleError(int what, int extra);
    }

    public interface CompletionListener {
        /**
         * Called when the MediaPlayer completes, at end of stream, or on a seek to the last
         * percent.
         */
        void onCompleted();
    }

    public interface BufferingListener {
        /**
         * Receives MediaPlayer buffering percentages, or 0, 1 and 100 from setWaiting and pause.
         */
        void onProgress(int progress);
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface SeekRestartListener {
    }

    /**
     * Span in milliseconds between the first and last queued pts: 0 for an empty queue, and 45000
     * ticks between them gives 500.
     */
    private static long calculateQueueDuration(Vector<Frame> queue) {
        long duration = 0;
        if (!queue.isEmpty()) {
            Frame first = queue.firstElement();
            Frame last = queue.lastElement();
            duration = (last.pts - first.pts) / 90;
        }
        return duration;
    }

    /**
     * Each frame is released before the vectors are emptied; video entries are cast to VideoFrame
     * for the release.
     */
    private void clearQueues() {
        Logger.info("Before Cleanup LIVE :: Audio Queue size = " + audioQueue.size() + " Video Queue size = " + videoQueue.size());
        for (int i = 0; i < audioQueue.size(); i++) {
            audioQueue.elementAt(i).release();
        }
        audioQueue.removeAllElements();
        for (int i = 0; i < videoQueue.size(); i++) {
            ((VideoFrame) videoQueue.elementAt(i)).release();
        }
        videoQueue.removeAllElements();
        Logger.info("After Cleanup LIVE :: Audio Queue size = " + audioQueue.size() + " Video Queue size = " + videoQueue.size());
    }
}
