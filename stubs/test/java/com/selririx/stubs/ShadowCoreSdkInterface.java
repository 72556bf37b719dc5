// Stand-in for the app's native core library (JNI libraries crypto, havadbg, ssl,
// coresdkinterface-jni) as far as com.selririx.coresdk.CoreSdkInterface declares it: the call media
// engine. A Robolectric shadow: start reports the engine started (serverStarted) and, for a call
// whose details name a relay server, the relay address it takes there (receivedRelayInfo: the first
// server and port of the details); the media server address comes from the settings (CoreSettings,
// core.media.address), and the timestamp of the last frame written is read back by
// getLastSentTimestamp. No peer media is carried, so no connection is reported. The natives not
// written here return Robolectric's default (0, false, null).
package com.selririx.stubs;

import com.selririx.coresdk.CoreSdkInterface;
import com.selririx.xmpp.ConnectionDetails;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

@Implements(CoreSdkInterface.class)
public class ShadowCoreSdkInterface {

    @RealObject
    private CoreSdkInterface sdk;

    private long lastSentTimestamp;

    @Implementation
    protected int start(String folder, ConnectionDetails details, int screenWidth, int memoryClass, int memoryMax,
                        boolean slaveMode, int sdkInt) {
        sdk.serverStarted();
        if (details != null && details.getServerIPs() != null && details.getServerIPs().length > 0) {
            sdk.receivedRelayInfo(details.getServerIPs()[0], details.getServerPorts()[0]);
        }
        return 0;
    }

    @Implementation
    protected String getServerIpAddress() {
        return CoreSettings.get("core.media.address");
    }

    @Implementation
    protected boolean writeData(boolean input, ByteBuffer buffer, boolean flag, int mode, int index, int cpbSize,
                                int ctx, long timestamp, int width, int height, int sampleRate, int channels,
                                int desc, int offset) {
        lastSentTimestamp = timestamp;
        return true;
    }

    @Implementation
    protected long getLastSentTimestamp() {
        return lastSentTimestamp;
    }
}
