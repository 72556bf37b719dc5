/*
 * Connects camera preview capture and encoder output to the cloud broadcaster's FFmpeg sending,
 * and handles the end of a thumbnail upload. startPreview creates and starts a VideoCapturer on a
 * SurfaceTexture, and stopPreview or stopBroadcast stop it while holding the object lock. Encoded
 * buffers arrive in dataReceived, which caches the video codec config and puts it in front of key
 * frames before passing audio and video to the superclass senders. Bitrate callbacks are summed
 * and reported to the session. Upload completion is posted to the handler, which updates recording
 * state and the stored thumbnail.
 */
package com.selririx.android.streaming.broadcasters;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;

import com.selririx.android.broadcast.BufferInfoCopy;
import com.selririx.android.broadcast.CloudBroadcaster;
import com.selririx.android.cliyp.SignalListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.capture.FrameListener;
import com.selririx.capture.video.VideoCapturer;
import com.selririx.codec.CodecCallback;
import com.selririx.sdk.Logger2;
import com.selririx.g.upload.ThumbnailUpload;
import com.selririx.g.upload.UploadListener;

import java.nio.ByteBuffer;

public final class ThumbnailBroadcaster
extends CloudBroadcaster
implements FrameListener, CodecCallback, UploadListener {
    private VideoCapturer preview = null;
    private SurfaceTexture surfaceTexture = null;
    public String thumbnailPath = null;
    private ThumbnailUpload thumbnailTask = null;
    private PhoneModelsAspectRatioListener.AspectRatioFlags listener2 = null;
    /**
     * bl2 becomes connected, which startPreview later passes to VideoCapturer as its first
     * argument; ratio is kept in listener2.
     */
    public ThumbnailBroadcaster(CloudBroadcaster.Listener listener, boolean bl2, String string2, Context context, SignalListener signalListener, PhoneModelsAspectRatioListener.AspectRatioFlags ratio) {
        super(listener, context, string2, signalListener);
        this.connected = bl2;
        this.listener2 = ratio;
    }


    public final void startPreview(SurfaceTexture surfaceTexture1) {
        ThumbnailBroadcaster thumbnailBroadcaster = this;
        synchronized (thumbnailBroadcaster) {
            // A second call while a capturer exists does nothing, so a different SurfaceTexture
            // passed then is ignored until stopPreview clears preview.
            if (this.preview == null) {
                this.preview = new VideoCapturer(this.connected, surfaceTexture1);
                this.surfaceTexture = surfaceTexture1;
                this.preview.start();
                Logger2.logDebug("start Preview is called here with the parameter of thumbnailpath =" + Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            return;
        }
    }



    public final void stopPreview() {
        ThumbnailBroadcaster thumbnailBroadcaster = this;
        synchronized (thumbnailBroadcaster) {
            // The progress dialog is hidden even when no preview is running.
            this.hideProgressDialog();
            if (this.preview != null) {
                this.preview.stop();
                this.preview = null;
            }
            return;
        }
    }

    @Override
    public final void formatChanged(boolean bl, MediaFormat mediaFormat) {
    }

    @Override
    public final void frameReceived(boolean bl, ByteBuffer byteBuffer, int n, MediaCodec.BufferInfo bufferInfo, int n2, int n3, int n4) {
    }

    /**
     * Holds the byte length of the last video codec config, and 0 until one arrives, which is what
     * stops key frames from being prefixed before any config is seen.
     */
    int codecParamSize = 0;
    /**
     * Set after the first video config buffer, so later config buffers are only cached and not
     * sent again.
     */
    boolean configReceived = false;

    @Override
    public final void dataReceived(boolean bl, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mediaFormat, int n, int n2, int n3, int n4) {
        // With bl false the buffer is video; audio config buffers are dropped in the else branch.
        if (!bl) {
            // Keep the video codec config (SPS/PPS) so it can be put in front of the next key frame
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Logger2.logError("SPSPSSPS PPPS RECEVIDED IDR ?? = " +
                        ((bufferInfo.flags & (Build.VERSION.SDK_INT >= 18 ?  MediaCodec.BUFFER_FLAG_KEY_FRAME : MediaCodec.BUFFER_FLAG_SYNC_FRAME)) != 0));

                // The config is written from position 0, replacing any earlier config, and its
                // size is recorded so the next key frame can be appended right after it.
                codecConfigBuffer.clear();
                codecConfigBuffer.put(byteBuffer);
                codecParamSize = bufferInfo.size;
                if(configReceived) return;

                configReceived = true;
            }
            else if ((bufferInfo.flags & (Build.VERSION.SDK_INT >= 18 ?
                    MediaCodec.BUFFER_FLAG_KEY_FRAME :
                    MediaCodec.BUFFER_FLAG_SYNC_FRAME)) != 0 &&
                    codecParamSize != 0) {
                Logger2.logError("IDR RECEVDEDDDDDDDDDDDDDDDDD codecParamSize = " + codecParamSize);
                // For example, with 30 bytes of config and a 5000 byte key frame, the frame is
                // written at position 30, and the buffer sent has size 5030 and offset 0.
                codecConfigBuffer.position(codecParamSize);
                codecConfigBuffer.put(byteBuffer);
                byteBuffer = codecConfigBuffer;
                bufferInfo.size += codecParamSize;
                bufferInfo.offset = 0;
            }
        }
        else {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                return;
            }
        }
        // The BufferInfo is copied before sending, so the sender gets its own snapshot of size,
        // offset, flags and timestamp.
        BufferInfoCopy bufferInfoCopy = new BufferInfoCopy(bufferInfo);
        if (true == bl) {
            // sentAudioFrames holds whole seconds taken from the audio timestamp: 2,500,000 us
            // gives 2, and the session is told only when this number grows.
            if ((int)(bufferInfoCopy.presentationTimeUs / 1000000L) > this.sentAudioFrames) {
                this.sentAudioFrames = (int)(bufferInfoCopy.presentationTimeUs / 1000000L);
                this.session.onDurationChanged(this.sentAudioFrames);
            }
            super.sendAudioDataToFFMPEG(byteBuffer, bufferInfoCopy);
        } else {
            super.sendVideoDataToFFMPEG(byteBuffer, bufferInfoCopy);
        }
    }

    @Override
    public final void bitRateChanged(boolean bl, int n) {
        // With bl true n is stored in keyframeMs, otherwise in bufferMs; their sum is what gets
        // reported.
        if (bl) {
            this.keyframeMs = n;
        } else {
            this.bufferMs = n;
        }

        super.bitRateChangedToFFMPEG(bl, n);
        // For example, 64000 and 1000000 give 1064000, which is stored in sentVideoFrames and
        // reported only when it differs from the previous sum.
        if (this.sentVideoFrames != this.keyframeMs + this.bufferMs) {
            this.sentVideoFrames = this.keyframeMs + this.bufferMs;
            this.session.onBitrateChanged(this.sentVideoFrames);
        }
    }

    @Override
    public final int startBroadcast(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8, boolean bl) {
        Logger2.logError("Start Capturer capturercapturercapturercapturercapturer = " + this.preview);
        return super.startBroadcast(n, n2, n3, n4, n5, n6, n7, n8, bl);
    }

    @Override
    public final int stopBroadcast() {
        // Stays -1 when there is no preview; otherwise it is the result of stopAllCapture.
        int n = -1;
        synchronized (this) {
            Logger2.logError("Stop Capturer capturercapturercapturercapturercapturer = " + this.preview);
            if (this.preview != null) {
                n = this.preview.stopAllCapture();
                this.preview.stop();
            }
            this.preview = null;
            this.paused = false;
            this.recording = false;
        }
        // Called after the lock is released, once the capturer and the paused and recording flags
        // have been reset.
        super.stopBroadcast();
        return n;
    }


    /**
     * A 1 MiB direct buffer reused for every config and key frame, so config and frame together
     * must fit in 1048576 bytes.
     */
    ByteBuffer codecConfigBuffer = ByteBuffer.allocateDirect(1048576);
    /**
     * Requires a running preview. With preview null this throws NullPointerException, as do
     * isTorchSupported and setFrontCamera.
     */
    public final void setTorch(boolean bl) {
        this.preview.setTorch(bl);
    }

    public final boolean isTorchSupported() {
        return this.preview.isTorchSupported();
    }

    @Override
    public final void onComplete(final String localUrl, final String remoteUrl) {
        Logger2.logWarning("Thumbnail generated :: Local URL = " + localUrl + " Remote URL = " + remoteUrl);
        // The results are applied on the handler's thread instead of the upload callback's thread.
        this.handler.post(new Runnable() {

            @Override
            public final void run() {
                ThumbnailBroadcaster.this.recording = true;
                ThumbnailBroadcaster.this.outputPath = localUrl;
                ThumbnailBroadcaster.this.serverUrl = remoteUrl;

                // The thumbnail row is updated only when a local file exists, using the user's own
                // ID, the remote URL, the current time and the local path.
                if (localUrl != null) {
                    String[] receiverIds = videoId.split("_");
                    ThumbnailBroadcaster.this.xmppClient.getFriendsDataBase().syncTable.updateThumbnail(ThumbnailBroadcaster.this.xmppClient.getMyID(), remoteUrl, System.currentTimeMillis(), localUrl);
                }

                if (thumbnailTask != null) {
                    thumbnailTask.shutdown();
                }
            }
        });
    }

    /**
     * connected is updated as well, so a preview started later uses the same setting.
     */
    public final void setFrontCamera(final boolean bl) {
        this.preview.setFlipped(bl);
        this.connected = bl;
    }
}
