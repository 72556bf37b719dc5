/*
 * Routes audio and video frames into two StreamWriter threads. Each writer owns a packet queue and
 * a decoder thread, which it creates from its first usable frame. queuePacket picks the writer,
 * enqueue appends to the queue under its monitor and wakes run(), and run() packs queued packets
 * into decoder input buffers until a packet marked keyFrame closes a buffer. Video output is paced
 * by shouldRender against the clock pushed through setAudioClock, guarded by this object's monitor
 * together with running and playbackEnabled. Both writers and shouldRender share the running flag,
 * so stop() or any stopThread() ends all of them.
 */
package com.evnetia.audio;

import android.media.MediaCodec;
import android.view.Surface;

import com.evnetia.codec.video.MediaCodecWrapper;
import com.evnetia.media.Frame;
import com.evnetia.media.FrameComparer;
import com.evnetia.media.Logger;
import com.evnetia.media.SpsParser;

import java.nio.ByteBuffer;
import java.util.Vector;

public final class MediaSync
implements FrameSink
{
    /**
     * Callbacks into the player: a new video size, entering or leaving a wait for packets while
     * audio plays, and a low audio queue.
     */
    public interface PlaybackListener {
        void onFormatChanged(int width, int height);
        void setWaiting(boolean waiting);
        void onNeedData();
    }

    /**
     * Feeds one decoder from its own queue. packetQueue is the monitor for the queue, the renderer
     * reference, flushPending and every wait/notify between producers and run().
     */
    public final class StreamWriter extends Thread implements Runnable
    {
        // keep list of all frames waiting to be decoded.
        private Vector<Frame>        packetQueue = new Vector<Frame>();

        /**
         * Stays null until enqueue() accepts the first frame, then holds an AudioTrackThread for
         * audio or a SurfaceRenderer for video; the getters return defaults while it is null.
         */
        private CodecThread renderer = null;

        /**
         * Reference-counted hold on the last distinct SPS frame; parseSps releases the previous
         * one, and run() releases the last one on exit.
         */
        private Frame                lastSpsPacket = null;

        private long                 lastQueuedTimestamp = -1L;
        /**
         * Set by requestFlush and cleared by run(); this is the handshake the flush caller waits
         * on.
         */
        private boolean              flushPending = false;
        private PlaybackListener     listener;

        public StreamWriter(String name, PlaybackListener listener)
        {
            this.setName(name);
            this.listener = listener;
        }

        /**
         * Meant for the audio writer: a created renderer is cast to AudioTrackThread, so on a
         * video writer with a renderer the cast throws ClassCastException.
         */
        public boolean isRendererReady()
        {
            synchronized(packetQueue)
            {
                return (renderer != null) ? ((AudioTrackThread) renderer).isPlaying() : false;
            }
        }

        public void resumeRenderer()
        {
            synchronized(packetQueue)
            {
                if(renderer != null) {
                    ((AudioTrackThread) renderer).requestPlay();
                    // Wakes run(), which waits whenever the audio renderer is not playing, so
                    // playback resumes without a new frame arriving.
                    packetQueue.notify();
                }
            }
        }

        public void pauseRenderer()
        {
            synchronized(packetQueue)
            {
                if(renderer != null) {
                    ((AudioTrackThread) renderer).requestPause();
                    // Wakes run() so it sees the pause and goes back to waiting instead of feeding
                    // the codec.
                    packetQueue.notify();
                }
            }
        }

        /**
         * Blocks the caller until run() has flushed the codec and dropped all queued and partly
         * gathered packets. With no renderer yet it returns at once, and clearing running also
         * ends the wait.
         */
        public void requestFlush()
        {
            synchronized(packetQueue)
            {
                if(renderer != null) {
                    flushPending = true;
                    signalQueue();
                    // Another signal (a queued frame) can wake this wait before run() has flushed.
                    while(flushPending && running)
                        awaitQueue();
                }
            }
        }

        /**
         * Releases queued packets only; the decoder is not flushed, and packets run() has already
         * moved into framesInThisBuffer are kept.
         */
        public void clearQueue()
        {
            synchronized(packetQueue)
            {
                releasePackets(packetQueue);
            }
        }

        public int  getRenderedCount()
        {
            synchronized (packetQueue)
            {
                // Valid on the video writer only; an audio writer's renderer is an
                // AudioTrackThread, and the cast would throw.
                return (renderer != null) ? ((SurfaceRenderer) renderer).getRenderedFrames() : 0;
            }
        }

        public int  getQueuedCount()
        {
            synchronized (packetQueue)
            {
                return (renderer != null) ? ((SurfaceRenderer) renderer).getQueuedFrames() : 0;
            }
        }

        /**
         * Returns 0 before the audio renderer exists, which makes the margin in shouldRender 0.
         */
        public long  getFrameDurationUs()
        {
            return (renderer != null) ?  ((AudioTrackThread) renderer).getFrameDurationUs() : 0L;
        }

        public void stopThread()
        {
            synchronized (packetQueue)
            {
                // running is the MediaSync field, so this stops both writers and makes
                // shouldRender return false.
                running = false;
                signalQueue();
            }

            try
            {
                Logger.error("Joining with " + getName());
                // join returns at once if the thread was never started, that is, if no frame ever
                // created a renderer.
                this.join();
                Logger.error("Joined with " + getName());
            }
            catch (InterruptedException e)
            {
                Logger.logException(e);
            }
        }

        /**
         * Removes frames from the head and releases each one, leaving the list empty; callers
         * either hold packetQueue or own the list.
         */
        private static void releasePackets(Vector<Frame> queue)
        {
            while(!queue.isEmpty())
              (queue.remove(0)).release();
        }

        public long getBufferedUs()
        {
            long used = 0L;
            synchronized (packetQueue)
            {
                if(!packetQueue.isEmpty())
                {
                    // Counts every queued frame as 1024000 / sampleRate in integer division: at
                    // 48000 that is 21 per frame, so 10 frames report 210. A sampleRate of 0
                    // throws ArithmeticException once the queue is non-empty.
                    used = packetQueue.size() * (1024000 / sampleRate);
                }
            }
            return used;
        }

        private void awaitQueue()
        {
            synchronized (packetQueue)
            {
                try
                {
                    // Releases packetQueue while waiting; an interrupt is only logged, and the
                    // caller goes on as if it had been signalled.
                    packetQueue.wait();
                }
                catch (InterruptedException e)
                {
                    Logger.logException(e);
                }
            }
        }

        private void signalQueue()
        {
            synchronized (packetQueue)
            {
                packetQueue.notify();
            }
        }

        private void startThread()
        {
            synchronized (packetQueue)
            {
                // The monitor is taken before start(), so the signal that run() sends after
                // startCodec cannot arrive before this thread is waiting; the caller returns once
                // the decoder has started.
                this.start();
                awaitQueue();
            }
        }

        private SpsParser parseSps(Frame frame)
        {
            SpsParser parser = null;

            // Only a frame with flags 7 that compareFrames does not match against lastSpsPacket
            // yields a parser; every other frame returns null.
            if ((frame.flags == 7) &&
                    !FrameComparer.compareFrames(lastSpsPacket, frame)) {

                Logger.error("SPS changed lets decode it to get info and decide to restart decoder or not");

                if (lastSpsPacket != null)
                    lastSpsPacket.release();

                lastSpsPacket = frame;
                // incRef keeps this frame alive after the queue path releases it, until the next
                // distinct SPS or the end of run().
                lastSpsPacket.incRef();

                int startCodeLen = 0;
                // Strips the start code: 00 00 01 gives 3 and 00 00 00 01 gives 4, so a 20-byte
                // frame beginning 00 00 00 01 passes 16 bytes to SpsParser.
                if (frame.data[0] == 0 && frame.data[1] == 0) {
                    if (frame.data[2] == 1) {
                        startCodeLen = 3;
                    } else if (frame.data[2] == 0 && frame.data[3] == 1) {
                        startCodeLen = 4;
                    }
                }

                if (startCodeLen != 0) {
                    byte []sps_pps_data = new byte[(frame.size - startCodeLen)];
                    System.arraycopy(frame.data, startCodeLen, sps_pps_data, 0, sps_pps_data.length);
                    parser = new SpsParser(sps_pps_data);
                } else
                    Logger.checkAssert(false, "FIXME:: Magic not found in SPS unlikely");
            }

            return parser;
        }

        public void enqueue(Frame frame)
        {
            synchronized (packetQueue)
            {
                boolean drop = false;
                // A stopped writer releases every incoming frame.
                if(!running)
                    drop = true;

                if (running) {
                    if (frame.isVideo()) {
                        if (renderer == null) {
                            // Before the video renderer exists, frames that yield no parser are
                            // dropped, so the decoder is only built with a known width and height.
                            // This call also stores the frame as lastSpsPacket, and run() later
                            // compares the same frame against it.
                            SpsParser parser = parseSps(frame);

                            drop = (parser == null);

                            if (!drop) {
                                Logger.info(getName() + ":: Creating Renderer for playback");
                                renderer = new SurfaceRenderer(MediaSync.this, parser.getWidth(), parser.getHeight(), window);
                                // Returns once run() has started the decoder; packetQueue stays
                                // held by this thread, and run() can enter the monitor only
                                // because wait releases it.
                                startThread();

                                videoWidth = parser.getWidth();
                                videoHeight = parser.getHeight();
                                listener.onFormatChanged(parser.getWidth(), parser.getHeight());
                            }
                        }
                    }
                    else if (frame.isAudio())
                    {
                        if (renderer == null) {
                            Logger.info(getName() + ":: Creating Renderer for playback");
                            // The first audio frame builds the renderer from the constructor's
                            // sampleRate and numChannels; audio needs no config frame.
                            renderer = new AudioTrackThread(MediaSync.this, sampleRate, numChannels);
                            startThread();
                        }
                    }
                }

                if (!drop) {
                    packetQueue.add(frame);
                    lastQueuedTimestamp = frame.pts;
                    // Audio wakes run() only once the buffered estimate reaches the threshold:
                    // with the default 5000 at 48000 that needs 239 frames (239 × 21 = 5019), and
                    // after setBufferThreshold one frame (21 ≥ 10). Video wakes it on each packet
                    // marked keyFrame, which run() treats as the end of a buffer.
                    if (((frame.isAudio() && (getBufferedUs() >= getBufferThreshold())) ||
                            (frame.isVideo() && frame.keyFrame))
                            ) {
                        signalQueue();
                    }
                } else
                    frame.release();
            }
        }

        @Override
        public void run()
        {
            Logger.info("****** " + this.getName() + " Thread Started ********");

            // The decoder is started on this writer thread; signalQueue then releases the caller
            // of startThread waiting in enqueue.
            renderer.startCodec();

            Logger.warn(getName() + ":: SYNC::: Unblock Thread Starting Pusher");
            signalQueue();

            // Array indexed by dequeued input indices; it is read again after a codec restart.
            ByteBuffer[] buffers = renderer.getCodec().getInputBuffers();

            Vector<Frame> framesInThisBuffer = new Vector<Frame>();

            // the first pass always waits for a signal before taking frames
            boolean ioReady = false;

            while(running)
            {
                // Audio waits at most audioTimestampDiffUs per attempt (21333 at 48000), so the
                // loop keeps reaching the onNeedData check; video passes -1.
                int index = renderer.getCodec().dequeueInputBuffer((renderer instanceof AudioTrackThread) ? audioTimestampDiffUs : -1L);

                if (index != -1)
                {
                    ByteBuffer buffer = buffers[index];

                    buffer.clear();
                    buffer.position(0);

                    synchronized (packetQueue)
                    {
                        boolean frameComplete = false;
                        boolean restartCodec  = false;

                        // Gathers packets from the queue head until one with keyFrame set, all
                        // under packetQueue, so enqueue and flush requests are serialised with it.
                        while(!frameComplete && running)
                        {
                            // Drops queued packets and any partly collected buffer, and wakes the
                            // thread blocked in requestFlush(). The dequeued index is not queued
                            // in this pass.
                            if (flushPending)
                            {
                                Logger.error(getName() + " Processing flush");
                                renderer.getCodec().requestFlush();
                                releasePackets(packetQueue);
                                releasePackets(framesInThisBuffer);
                                flushPending = false;
                                restartCodec = true;
                                Logger.error(getName() + " Flush completed");
                                signalQueue();
                                break;
                            }

                            Frame frame = packetQueue.isEmpty() ? null : packetQueue.elementAt(0);

                            // Waits while the queue is empty, on the very first pass, or while
                            // audio is paused. The input buffer index stays held meanwhile, and
                            // the loop re-checks every condition after waking.
                            if ((frame == null) || !ioReady ||
                                    ((renderer instanceof AudioTrackThread) && !((AudioTrackThread) renderer).isPlaying()))
                            {
                                ioReady = true;
                                try
                                {
                                    // setWaiting brackets the wait only while audio is playing, so
                                    // a wait caused by a pause is not reported.
                                    if ((renderer instanceof AudioTrackThread) && ((AudioTrackThread) renderer).isPlaying())
                                        listener.setWaiting(true);

                                    packetQueue.wait();

                                    if ((renderer instanceof AudioTrackThread) && ((AudioTrackThread) renderer).isPlaying())
                                        listener.setWaiting(false);
                                }
                                catch (InterruptedException e)
                                {
                                    Logger.logException(e);
                                }

                                continue;
                            }

                            if (frame.isVideo())
                            {
                                // A new SPS mid-stream updates the codec format and reports the
                                // new size before its packets are gathered.
                                SpsParser parser = parseSps(frame);

                                if (parser != null)
                                {
                                    ((MediaCodecWrapper) renderer.getCodec()).updateFormat(parser.getWidth(), parser.getHeight(), -1, -1);
                                    Logger.checkAssert(framesInThisBuffer.isEmpty(),
                                            "Current Frame Queue must be empty as in its new SPS. Previous all frames must have been queued to decoder");

                                    videoWidth = parser.getWidth();
                                    videoHeight = parser.getHeight();
                                    listener.onFormatChanged(parser.getWidth(), parser.getHeight());

                                    if (!renderer.getCodec().isAdaptivePlayback())
                                    {
                                        Logger.error("Adaptive playback unsupported hence restarting codec to coninue");
                                        restartCodec = true;

                                        // restarting codec
                                        disablePlayback();
                                        // The preceding disablePlayback releases any decoder
                                        // thread blocked in shouldRender, which then drops its
                                        // buffer, while the codec restarts.
                                        renderer.getCodec().requestRestart();
                                        enablePlayback();
                                        // Input buffers are read again after the restart. The SPS
                                        // frame was not removed, so the next pass takes it from
                                        // the queue head into a fresh buffer.
                                        buffers = renderer.getCodec().getInputBuffers();
                                        break;
                                    }
                                    else
                                    {
                                        Logger.info("Adaptive playback supported so media codec will handle it for us");
                                    }
                                }
                            }

                            // process this frame
                            framesInThisBuffer.add(frame);
                            // keyFrame marks the last packet of a decoder buffer; earlier packets
                            // of the same buffer are concatenated with it.
                            frameComplete = frame.keyFrame;
                            packetQueue.remove(0);
                        }

                        // After a flush or a restart the dequeued index is skipped and a new one
                        // is dequeued.
                        if(restartCodec)
                            continue;
                    }

                    int         flags = 0;
                    int         size = 0;
                    long        timeStamp = 0L;
                    long        dur = -1L;

                    if(running)
                    {
                        while (!framesInThisBuffer.isEmpty())
                        {
                            Frame frame = framesInThisBuffer.remove(0);

                            // Video packets are examined until flags becomes nonzero: flags 7 or 8
                            // give CODEC_CONFIG and flags 5 gives SYNC_FRAME, and later packets do
                            // not change the result.
                            if (frame.isVideo() && (flags == 0))
                            {
                                if ((frame.flags == 7) || (frame.flags == 8))
                                    flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                                else if (frame.flags == 5) // FIXME:: Fix this magic number to do it elegantly
                                    flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                            }

                            buffer.put(frame.data, frame.offset, frame.size);
                            size += frame.size;
                            // Each packet overwrites the timestamp, so the buffer carries the last
                            // packet's time, e.g. pts 90000 becomes 1000000 µs; audio packets are
                            // converted the same way.
                            timeStamp = (frame.pts * 1000L) / 90; // FIXME:: 90 is magic number, it means timestamps in video track are represented in 90KHZ
                            if (frame.isAudio())
                               dur = frame.duration;

                            if (frame.isVideo()) {
                                Logger.checkAssert(((buffer.get(0) == 0) && (buffer.get(1) == 0) &&
                                                (((buffer.get(2) == 1) ||
                                                        ((buffer.get(2) == 0) && (buffer.get(3) == 1))))),
                                        "FIXME::Frame doesnt start with magic byte");
                            }

                            // priority is checked as the total byte count of the buffer when its
                            // closing packet is copied.
                            Logger.checkAssert(!frame.keyFrame || (size == frame.priority),
                                    "FIXME:: Invalid state -> FrameComplete = " + frame.keyFrame + " sizeCopied = " + size + " frame.frame_size = " + frame.priority);

                            Logger.checkAssert(!frame.keyFrame || framesInThisBuffer.isEmpty(),
                                    "FIXME:: Invalid state -> FrameComplete = " + frame.keyFrame + " Packet count = " + framesInThisBuffer.size());

                            // Each packet is released as soon as its bytes are copied.
                            frame.release();
                        }
                    }

                    if(running) {
                        int flag = 0;
                        flag = running ? flags : MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                        // Queued with the summed size of all gathered packets.
                        renderer.getCodec().queueInputBuffer(index, size, timeStamp, flag);
                    }

                    // lastPresentationUs takes the last audio packet's duration; video buffers
                    // leave dur at -1 and keep the previous value.
                    lastPresentationUs = (dur < 0L) ? lastPresentationUs : dur;
                }

                // audioTrack is always true, so both writers run this check, each on its own
                // queue: at 48000, fewer than 239 queued frames (under 5000) calls onNeedData. The
                // check also runs after a dequeue that returned -1.
                if (audioTrack && (getBufferedUs() < 5000L) && (listener != null))
                    listener.onNeedData();
            }

            // Once running clears, the decoder is stopped and every frame this writer still holds
            // is released.
            renderer.stopCodec();

            releasePackets(framesInThisBuffer);
            releasePackets(packetQueue);

            if (lastSpsPacket != null)
                lastSpsPacket.release();

            Logger.info("****** " + this.getName() + " Thread Stopped ********");
        }
    }

    /**
     * Shared by both writers and shouldRender; true from construction until stop() or any
     * stopThread().
     */
    private boolean         running = false;

    private StreamWriter    audioWriter = null;
    private StreamWriter    videoWriter = null;

    /**
     * Set true in the constructor and never changed, so the onNeedData check in run() always
     * applies.
     */
    private boolean         audioTrack;

    private int             sampleRate = 0;
    private int             numChannels = 0;
    private Surface         window = null;

    // audio clock that video rendering is paced against
    private long            audioClockUs = 0L;

    /**
     * While false, shouldRender stops waiting and drops every buffer; flush, clearQueues and codec
     * restarts clear it around their work.
     */
    private boolean         playbackEnabled = true;

    /**
     * Holds the last audio duration queued, or -1 after flush or clearQueues;
     * getLastPresentationUs reports -1 as 0.
     */
    private long            lastPresentationUs = -1L;
    private int             videoWidth = 0;
    private int             videoHeight = 0;

    /**
     * Buffered estimate, in getBufferedUs units, at which enqueue wakes the audio writer.
     */
    private long            bufferThresholdUs = 5000L;

    /**
     * Audio dequeue timeout: 1024 × 1000000 / sampleRate, e.g. 21333 at 48000.
     */
    private long            audioTimestampDiffUs = -1L;

    /**
     * Last rendered video timestamp; shouldRender drops any buffer not later than it, and flush
     * resets it to -1.
     */
    private long            lastVideoPtsUs = -1L;

    /**
     * Lowers the threshold to 10, so each audio frame wakes the writer; this method locks
     * audioWriter, while getBufferThreshold locks this.
     */
    public void setBufferThreshold()
    {
        synchronized (audioWriter)
        {
            bufferThresholdUs = 10L;
        }
    }

    public long getBufferThreshold()
    {
        synchronized (this)
        {
            return bufferThresholdUs;
        }
    }

    /**
     * Clears running and wakes a waiter in shouldRender before joining the writers, so a decoder
     * blocked there can exit; the video writer is joined first.
     */
    public void stop()
    {
        synchronized(this)
        {
            running = false;
            this.notify();
        }

        if (videoWriter != null)
            videoWriter.stopThread();

        if (audioWriter != null)
            audioWriter.stopThread();
    }

    public void pauseAudio()
    {
        audioWriter.pauseRenderer();
    }

    public void resumeAudio()
    {
        audioWriter.resumeRenderer();
    }

    public boolean isAudioReady()
    {
        return audioWriter.isRendererReady();
    }

    public int getVideoWidth()
    {
        return videoWidth;
    }

    public int getVideoHeight()
    {
        return videoHeight;
    }

    public int getVideoRenderedCount()
    {
        return videoWriter.getRenderedCount();
    }

    public int getVideoQueuedCount()
    {
        return videoWriter.getQueuedCount();
    }

    public long getAudioBufferedUs()
    {
        return audioWriter.getBufferedUs();
    }

    public long getLastPresentationUs()
    {
        return (lastPresentationUs >= 0) ? lastPresentationUs : 0L;
    }

    /**
     * Resets the timestamps so frames after a seek are not dropped as older. Disabling playback
     * lets a decoder blocked in shouldRender return and drop its buffer. Audio is then flushed
     * before video, each call blocking until its writer has flushed.
     */
    public void flush()
    {
        lastPresentationUs = -1L;
        lastVideoPtsUs = -1L;
        disablePlayback();
        audioWriter.requestFlush();
        videoWriter.requestFlush();
        enablePlayback();
    }

    /**
     * Drops queued packets without flushing the decoders; lastVideoPtsUs is kept, so later video
     * must still carry rising timestamps.
     */
    public void clearQueues()
    {
        lastPresentationUs = -1L;
        disablePlayback();
        audioWriter.clearQueue();
        videoWriter.clearQueue();
        enablePlayback();
    }

    public void queuePacket(Frame frame)
    {
        // Frames that are neither audio nor video are released.
        if (frame.isAudio())
            audioWriter.enqueue(frame);
        else if (frame.isVideo())
            videoWriter.enqueue(frame);
        else {
            frame.release();
            new RuntimeException("Invalid stream arrives to player::: FIXME");
        }
    }

    // blocks until the frame is due against the audio clock; returns false to drop it
    @Override
    public boolean shouldRender(MediaCodec.BufferInfo buffer) {
        boolean render;
        long timeToPresent = 0L;
        // The margin is four audio frame durations, e.g. 4 × 21333 = 85332, and 0 before the audio
        // renderer exists.
        long renderingMarginInUs = (4 * audioWriter.getFrameDurationUs());

        synchronized (this)
        {
            boolean wait = (running && playbackEnabled);

            // With margin 85332, pts 1000000 against clock 900000 gives 100000, so it waits up to
            // 100 ms or until setAudioClock, enablePlayback or stop notifies; at clock 950000 the
            // gap of 50000 ends the wait. A gap above the margin but under 1000 µs waits with 0,
            // that is, until a notify.
            while (wait)
            {
                timeToPresent = buffer.presentationTimeUs - audioClockUs;

                wait = (running && playbackEnabled && (timeToPresent > renderingMarginInUs));

                if (wait)
                {
                    try
                    {
                        this.wait(timeToPresent / 1000);
                    }
                    catch (InterruptedException e)
                    {
                        Logger.logException(e);
                    }
                }
            }

            // Renders only if the buffer is no more than the margin late and later than the last
            // rendered pts: clock 1100000 for pts 1000000 gives -100000 < -85332, so it is
            // dropped. If running or playback was off from the start, timeToPresent stays 0 and
            // the flags drop the buffer.
            render = (running && playbackEnabled &&
                      (timeToPresent >= -renderingMarginInUs) &&
                      (buffer.presentationTimeUs > lastVideoPtsUs));

            if (!render)
            {
                Logger.info("Dropping Video frame with PTS = " + buffer.presentationTimeUs + " Last video PTS = " +
                lastVideoPtsUs + " Audio Clock = " + audioClockUs + " renderingMargin = " + renderingMarginInUs +
                " running = " + running + " enablePlayback = " + playbackEnabled);
            }
            else
                lastVideoPtsUs = buffer.presentationTimeUs;
        }

        return render;
    }

    @Override
    public void setAudioClock(long newClockUs)
    {
        synchronized(this)
        {
            audioClockUs = newClockUs;
            // Wakes a decoder thread waiting in shouldRender so it recomputes the gap with the new
            // clock.
            this.notify();
        }
    }

    public void disablePlayback()
    {
        synchronized(this)
        {
            playbackEnabled = false;
            // The notify lets a waiter in shouldRender see the change and drop its buffer.
            this.notify();
        }
    }

    public void enablePlayback()
    {
        synchronized(this)
        {
            playbackEnabled = true;
            this.notify();
        }
    }

    /**
     * Builds both writers without starting them; each thread starts on its first accepted frame. A
     * sampleRate of 0 throws ArithmeticException here.
     */
    public MediaSync(PlaybackListener listener, int sampleRate, int numChannels, Surface window)
    {
        this.sampleRate = sampleRate;
        this.numChannels = numChannels;
        this.window = window;

        audioTrack = true;

        audioTimestampDiffUs = (1024L * 1000000) / this.sampleRate;
        Logger.info("audioTimestampDiffInUs = " + audioTimestampDiffUs);

        running = true;
        audioWriter = new StreamWriter("AudioWriter", listener);
        videoWriter = new StreamWriter("VideoWriter", listener);
    }
}
