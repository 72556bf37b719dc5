/*
 * Runs a Transcoder built from the stream URL given at construction and registers this object as
 * its codec callback. startTranscoding and stopTranscoding both lock on the instance. The codec
 * callbacks only log each buffer's size, timestamp and flags without forwarding any data, and
 * format and bitrate changes are ignored.
 */
package com.selririx.android.streaming.broadcasters;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.selririx.android.broadcast.CloudBroadcaster;
import com.selririx.android.cliyp.SignalListener;
import com.selririx.codec.CodecCallback;
import com.selririx.sdk.Logger2;
import com.selririx.transcoding.Transcoder;

import java.nio.ByteBuffer;

public final class TranscodingBroadcaster
        extends CloudBroadcaster
        implements CodecCallback {

    private String streamUrl2;
    private Transcoder transcoder;

    /**
     * url is used only to build the transcoder, while serverUrl goes to the superclass as its
     * server address.
     */
    public TranscodingBroadcaster(CloudBroadcaster.Listener listener, String url, String serverUrl, Context context, SignalListener signalListener) {
        super(listener, context, serverUrl, signalListener);
        this.streamUrl2 = url;

        this.transcoder = new Transcoder(streamUrl2);
    }

    /**
     * Always returns 0; passing this makes the transcoder's output come back through dataReceived.
     */
    public final int startTranscoding() {
        TranscodingBroadcaster transcodingBroadcaster = this;
        synchronized (transcodingBroadcaster) {
            Logger2.logError("Start transcoder = " + this.transcoder);
            this.transcoder.start(this);
            return 0;
        }
    }

    /**
     * Returns -1 when transcoder is null at the check, otherwise 0 after stopping it.
     */
    public final int stopTranscoding() {
        TranscodingBroadcaster transcodingBroadcaster = this;
        synchronized (transcodingBroadcaster) {
            Logger2.logError("Stop transcoder  = " + this.transcoder);
            if (this.streamUrl != null) {
                this.transcoder.stop();
            }
            if (this.transcoder == null) {
                return -1;
            }
            this.transcoder.stop();
            return 0;
        }
    }

    @Override
    public final void formatChanged(boolean bl, MediaFormat mediaFormat) {
    }

    @Override
    public final void dataReceived(boolean bl, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, MediaFormat mediaFormat, int n, int n2, int n3, int n4) {
        // bl true marks an audio buffer and false a video buffer; in both cases the data is only
        // logged and then discarded.
        if (bl) {
            Logger2.logInfo("++++++++++++ Audio buffer size = " + Integer.toString(bufferInfo.size) + " PTS = " + Long.toString(bufferInfo.presentationTimeUs) + " Flags = " + Integer.toString(bufferInfo.flags));
        } else {
            Logger2.logInfo("++++++++++++ Video buffer size = " + Integer.toString(bufferInfo.size) + " PTS = " + Long.toString(bufferInfo.presentationTimeUs) + " Flags = " + Integer.toString(bufferInfo.flags));
        }
    }

    @Override
    public final void bitRateChanged(boolean bl, int n) {
    }

}
