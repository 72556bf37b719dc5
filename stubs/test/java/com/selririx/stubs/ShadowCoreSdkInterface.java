// Stand-in for the app's native core library (JNI libraries crypto, havadbg, ssl,
// coresdkinterface-jni) as far as com.selririx.coresdk.CoreSdkInterface declares it: the call media
// engine. A Robolectric shadow: start reports the engine started (serverStarted), for a call whose
// details name a relay server the relay address it takes there (receivedRelayInfo: the first server
// and port of the details) and, on the receiving side, its TURN session bound; connect reaches the
// caller, so both ends ring (connection state 3), as when the callee's engine reaches the caller's
// (peerConnected, once the callee's client has the caller's relay); startStreaming and a callee's
// answer (peerAnswers(true)) start the peer's media (startPlayback, on a thread of its own like the
// library's, with the audio format of the settings), a callee's rejection reaches the caller as the
// end reason his app sends (27); peerLeft is the other end closing its connection, and the media
// stalls (bufferingStatus, the buffer empty) when the device loses its network and flows again (the
// buffer full) when the network the call's relay was taken on returns (another leaves it stalled);
// getBitrate is the rate of the peer's media while it flows (its 16-bit samples, in kbit/s), 0 before
// and while it stalls. The media server address comes from the settings (CoreSettings), and the
// timestamp of the last frame written is read back by getLastSentTimestamp. The natives not written
// here return Robolectric's default (0, false, null).
package com.selririx.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selririx.coresdk.CoreSdkInterface;
import com.selririx.xmpp.ConnectionDetails;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

@Implements(CoreSdkInterface.class)
public class ShadowCoreSdkInterface {

    /** The engine of the call running now, null between calls. */
    private static ShadowCoreSdkInterface running;

    @RealObject
    private CoreSdkInterface sdk;

    private long lastSentTimestamp;
    private boolean audioOnly;
    private boolean streaming;
    private boolean stalled;
    /** The type of the network the call's relay was taken on. */
    private int path;

    @Resetter
    public static void reset() {
        running = null;
    }

    /**
     * Reports the media stalled (buffering, nothing arriving) when the device loses its network, and
     * flowing again when the network the relay was taken on returns (another leaves it stalled).
     */
    private final BroadcastReceiver network = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo now = manager.getActiveNetworkInfo();
            if (now == null ? !stalled : stalled && now.getType() == path) {
                stalled = now == null;
                ReflectionHelpers.callInstanceMethod(sdk, "bufferingStatus", ClassParameter.from(boolean.class, stalled),
                        ClassParameter.from(double.class, stalled ? 0.0 : 100.0));
            }
        }
    };

    @Implementation
    protected int start(String folder, ConnectionDetails details, int screenWidth, int memoryClass, int memoryMax,
                        boolean slaveMode, int sdkInt) {
        running = this;
        path = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo().getType();
        RuntimeEnvironment.getApplication().registerReceiver(network, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        audioOnly = details.isAudioOnly();
        sdk.serverStarted();
        if (details.getServerIPs() != null && details.getServerIPs().length > 0) {
            sdk.receivedRelayInfo(details.getServerIPs()[0], details.getServerPorts()[0]);
        }
        if (!details.isInitiator()) {
            sdk.turnSessionBinded();
        }
        return 0;
    }

    /** The receiver connects to the caller: both ends are connected and ring. */
    @Implementation
    protected int connect(String remoteId, String streamId, int info, String username, String password,
                          String sessionId, String signalServer, String signalServerPassword, String turnServer,
                          int port, int type) {
        ReflectionHelpers.callInstanceMethod(sdk, "connectionStateChanged", ClassParameter.from(int.class, 3),
                ClassParameter.from(int.class, 0));
        return 0;
    }

    /** The callee's engine (another user's client) connects to this caller's: an incoming connection, then both ring. */
    static void peerConnected() {
        running.sdk.handleIncomingConnection(1, running.audioOnly, 0);
        running.connect(null, null, 0, null, null, null, null, null, null, 0, 0);
    }

    /**
     * The callee's user answers the ringing call (his media starts to arrive) or rejects it (the
     * reason his app ends it with, 27, reaches this caller).
     */
    public static void peerAnswers(boolean answer) throws InterruptedException {
        if (answer) {
            running.startStreaming();
        } else {
            running.sdk.receivedCallEndReason(27, 0);
        }
    }

    /** The call is answered: the peer's media starts to arrive. */
    @Implementation
    protected int startStreaming() throws InterruptedException {
        streaming = true;
        Thread media = new Thread(() -> ReflectionHelpers.callInstanceMethod(sdk, "startPlayback",
                ClassParameter.from(int.class, Integer.parseInt(CoreSettings.get("core.media.samplingRate"))),
                ClassParameter.from(int.class, Integer.parseInt(CoreSettings.get("core.media.channels"))),
                ClassParameter.from(int.class, Integer.parseInt(CoreSettings.get("core.media.aacProfile"))),
                ClassParameter.from(int.class, 0)));
        media.start();
        media.join();
        return 0;
    }

    @Implementation
    protected int stop() {
        if (running == this) {
            running = null;
            RuntimeEnvironment.getApplication().unregisterReceiver(network);
        }
        return 0;
    }

    /** The other end of the running call closes its connection. */
    public static void peerLeft() {
        running.sdk.handleIncomingConnection(2, running.audioOnly, 0);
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

    /** The rate of the peer's media in kbit/s (its 16-bit samples), 0 before it flows and while it stalls. */
    @Implementation
    protected double getBitrate() {
        return streaming && !stalled ? Integer.parseInt(CoreSettings.get("core.media.samplingRate"))
                * Integer.parseInt(CoreSettings.get("core.media.channels")) * 16 / 1000.0 : 0;
    }

    @Implementation
    protected long getLastSentTimestamp() {
        return lastSentTimestamp;
    }
}
