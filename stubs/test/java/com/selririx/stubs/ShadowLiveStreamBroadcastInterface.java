// Stand-in for the app's native core library (JNI libraries crypto, havadbg, ssl,
// coresdkinterface-jni) as far as
// com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastInterface declares it: the live
// broadcast sender. A Robolectric shadow: start keeps the stream started and reports it connected
// (connectionStateChanged with state 1, which the controller takes as "broadcast started"), writeData
// takes the frames of a started stream and getLastSentTimestamp reads back the last one's time, stop
// ends the stream. The natives not written here return Robolectric's default (0).
package com.selririx.stubs;

import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastInterface;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

@Implements(LiveStreamBroadcastInterface.class)
public class ShadowLiveStreamBroadcastInterface {

    @RealObject
    private LiveStreamBroadcastInterface sender;

    private String streamId;
    private long lastSentTimestamp;

    @Implementation
    protected int start(String streamId, int destination, int port, boolean wifi, int startBitrate, int minBitrate,
                        int maxBitrate, boolean softwareVideo, int fps) {
        this.streamId = streamId;
        lastSentTimestamp = 0;
        // reported after start has returned, as the library's own thread does
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(sender,
                "connectionStateChanged", ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1)));
        return 0;
    }

    @Implementation
    protected int stop() {
        streamId = null;
        return 0;
    }

    @Implementation
    protected boolean writeData(boolean isAudio, ByteBuffer data, boolean isIdr, int csd0Size, int csd1Size,
                                int offset, int size, long timeStamp, int aspectWidth, int aspectHeight, int width,
                                int height, int streamType, int encryption) {
        if (streamId == null) {
            return false;
        }
        lastSentTimestamp = timeStamp;
        return true;
    }

    @Implementation
    protected long getLastSentTimestamp() {
        return lastSentTimestamp;
    }
}
