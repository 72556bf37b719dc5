/*
 * Records camera capture into an MP4 file through MediaMuxer. A VideoCapturer calls back here as
 * the CodecCallback: formatChanged adds a track for each stream and starts the muxer once both
 * audio and video exist. dataReceived writes samples only after that start, so anything earlier is
 * dropped. stopCapture stops and releases the muxer, so one instance writes a single file.
 */
package com.selririx.muxer;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.selririx.capture.FrameListener;
import com.selririx.capture.video.VideoCapturer;
import com.selririx.codec.CodecCallback;
import com.selririx.sdk.Logger2;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class Muxer implements FrameListener, CodecCallback {


    private MediaMuxer        muxer        = null;
    /**
     * Track indexes stay -1 until formatChanged adds each track; started turns true only when both
     * are set.
     */
    private int               videoTrack   = -1;
    private int               audioTrack   = -1;
    private boolean           started      = false;

    private VideoCapturer     encoder      = null;
    /**
     * Whether the capturer's thread has been started, so startCapture starts it only once.
     */
    private boolean               capturing    = false;

    public Muxer(String path, SurfaceTexture surfaceTexture, boolean mirrored, int displayRotation, boolean
            disablePreview, int fps, int bps)
    {
        try
        {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        catch (IOException e)
        {
            // Wraps the checked exception so the constructor declares none.
            throw new RuntimeException("MediaMuxer creation failed", e);
        }

        encoder = new VideoCapturer(mirrored, surfaceTexture, displayRotation, disablePreview, fps, bps);
    }

    @Override
    public final void   formatChanged(boolean audio, MediaFormat mediaFormat)
    {
        if (audio)
            Logger2.logError("Trying to add Audio Track into Muxer");
        else
            Logger2.logError("Trying to add Video Track into Muxer");

        // MediaMuxer needs every track added before start(), so start waits for both. A second
        // format call for the same stream adds another track and overwrites the stored index.
        int                 trackId = muxer.addTrack(mediaFormat);

        if (audio)
        {
            Logger2.logError("Added Audio Track into Muxer");
            audioTrack = trackId;
        }
        else
        {
            Logger2.logError("Added Video Track into Muxer");
            videoTrack = trackId;
        }

        // Whichever format arrives second starts the muxer.
        if (audioTrack != -1 && videoTrack != -1)
        {
            muxer.start();
            started = true;
        }
    }

    @Override
    public final void                   dataReceived(boolean audio, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo,
                                                     MediaFormat mediaFormat, int codecBitrate, int streamBitrate, int
                                                             numLostVideoFrames, int videoFrameRate)
    {
        if (started)
            muxer.writeSampleData((audio) ? audioTrack : videoTrack, buffer, bufferInfo);
    }

    public final int    startCapture()
    {
        synchronized (this)
        {
            Logger2.logError("Start Capturer capturercapturercapturercapturercapturer = "+encoder);
            if (!capturing)
            {
                encoder.start();
                capturing = true;
            }

            // Passes this object as both the frame listener and the codec callback, and runs on
            // every call even when the capturer was already started.
            encoder.startCapturer(this, this, 16000, 1, 128000, 0, null);

            return 0;
        }
    }

    public final void   stopCapture(boolean releaseEncoder)
    {
        synchronized (this)
        {
            this.encoder.stopAllCapture();

            // stop() is called only when the muxer started, because MediaMuxer.stop() throws
            // IllegalStateException otherwise. Nulling the field makes a later call skip this
            // block.
            if (muxer != null)
            {
                if (started)
                    muxer.stop();
                muxer.release();
                muxer = null;
                started = false;
            }

            // Without releaseEncoder the capturer stays started, so a later startCapture skips
            // start() but the muxer is already gone.
            if (releaseEncoder)
            {
                encoder.stop();
                capturing = false;
            }
        }
    }

    @Override
    public final void   bitRateChanged(boolean audio, int bps)
    {
    }

    /**
     * Restarts the capturer and marks it capturing; it does not create a new muxer.
     */
    public final void       resume()
    {
        if (encoder != null)
        {
            encoder.start();
            capturing = true;
        }
    }
    public final void       stop()
    {
        this.stopCapture(true);
        capturing = false;
    }

    public final void  setTorch(boolean on)
    {
        encoder.setTorch(on);
    }

    public final boolean   isTorchSupported()
    {
        return encoder.isTorchSupported();
    }

    public final void           switchCamera(boolean frontCamera)
    {
        encoder.setFlipped(frontCamera);
    }

    /**
     * Raw frames are ignored; samples reach the file only through dataReceived.
     */
    @Override
    public final void   frameReceived(boolean b, ByteBuffer byteBuffer, int i, MediaCodec.BufferInfo bufferInfo, int
            i1, int i2, int i3)
    {
    }

}
