/*
 * Coordinates one live-stream session, either as the broadcaster, which sends camera video, or as
 * the player, which receives and renders it. On the broadcast side, the first constructor builds a
 * LiveStreamBroadcastInterface, and startBroadcast picks bitrate limits by network class before
 * starting the SDK toward the session's stream address. SDK events then reach the
 * BroadcasterControllerCallback, and stopBroadcast tears everything down. On the player side,
 * fetchStreamConfig leads to receivedStreamConfig, which creates the StreamRenderer and
 * PlaybackManager; pushData then feeds frames in and reports format changes. Both sides share the
 * static sInstance, which closeInstanceIfIdle clears while sending end messages through
 * XMPPClient, and errorCode, which gates whether pushData renders or frees frames.
 */
package com.selririx.android.sliqlive.liveStream;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.Surface;

import com.selririx.android.network.NetworkDuration;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.audio.StreamRenderer;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;
import com.selririx.streamer.DemuxerCallback;
import com.selririx.streamer.GetStreamConfig;
import com.selririx.streamer.GetStreamConfigListener;
import com.selririx.streamer.PlaybackManager;
import com.selririx.streamer.StreamNotifier;
import com.selririx.transfer.ServerConfig;
import com.selririx.videocontrol.AppConfig;
import com.selririx.xmpp.XMPPClient;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public final class LiveStreamBroadcastController
        implements NetworkStateListener.NetworkStateCallback,
        LiveStreamBroadcastInterface.LiveStreamCallback,
        StreamMarker, BufferReleaseListener,
        StreamRenderer.SizeListener, DemuxerCallback, GetStreamConfigListener, StreamNotifier {

    private static LiveStreamBroadcastController unusedInstance = null;
    /**
     * Set by whichever constructor ran last and cleared only in closeInstanceIfIdle; getInstance
     * and getLiveStreamSession return null after that, and stopStreamingWithError does its
     * teardown only while it is set.
     */
    private static LiveStreamBroadcastController sInstance = null;
    private String pendingStreamId = null;
    private LiveStreamBroadcastInterface liveSdkInterface = null;
    private LiveStreamSession liveStreamSession;
    private PlayerControllerCallback playerControllerCallback = null;
    private BroadcasterControllerCallback broadcasterControllerCallback = null;
    private StreamingControllerCallback streamingControllerCallback = null;
    private BufferReleaseListener cameraListener = null;
    private StreamRenderer player = null;
    private SurfaceTexture playbackSurfaceTexture = null;
    private SurfaceTexture previewSurfaceTexture = null;
    private VideoFormat videoFormat = null;
    /**
     * Becomes true only after liveSdkInterface.start returns without throwing, so stopBroadcast
     * calls stop only for a stream that actually started.
     */
    private boolean streamStarted = false;
    private boolean unusedFlag = false;
    private boolean cameraFlipPending = false;
    private boolean cameraFlipping = false;
    private Handler handler = null;
    private boolean isActivityRunning = false;
    private boolean isServiceRunning = false;
    private boolean forceStop = false;
    private Context currentContext = null;
    private Context appContext;
    private boolean cameraErrorPending = false;
    private int eventCount = 0;
    private int playbackState = -1;
    private boolean stopped = false;
    // Guards against stopping the stream twice
    private boolean streamingErrorStopped = false;
    private NetworkDuration networkDurationTracker;
    private long startTimeNanos = 0;
    private boolean activityLaunched = false;
    /**
     * A nonzero value makes pushData drop and free every incoming frame; stopBroadcast overwrites
     * it unconditionally, setErrorCodeIfNone writes only over 0, and stopStreamingWithError resets
     * it to 0.
     */
    private int errorCode = 0;
    private ErrorCallback errorCallback = null;

    private PlaybackManager playbackManager = null;
    /**
     * Filled from the stream config in receivedStreamConfig and 0 until then, which is also what
     * getSegmentDuration reports before the config arrives.
     */
    int gopDuration;
    int segmentDuration;
    int fps;
    /**
     * Audio parameters handed to the StreamRenderer in receivedStreamConfig: 16000 and one channel
     * unless changed beforehand.
     */
    int audioSampleRate = 16000;
    int channelCount = 1;
    int aacProfile;
    int initialPlaybackState = 0;
    String streamBaseUrl = null;
    /**
     * Passed to GetStreamConfig by fetchStreamConfig as the location to read the stream config
     * from.
     */
    String streamConfigName = ServerConfig.streamParamsUrl;

    /**
     * Aspect size, orientation and window mode of the video last accepted by pushData;
     * getVideoFormat hands out this single instance, so a reader sees its fields change in place
     * when onVideoFormatChanged fires.
     */
    public final class VideoFormat {
        public int aspectWidth;
        public int aspectHeight;
        public int orientation;
        public int playbackWindowMode;

        public VideoFormat(int width, int height) {
            aspectWidth = width;
            aspectHeight = height;
            orientation = 0;
            playbackWindowMode = 0;
        }
    }

    /**
     * Registers for force-stop from XMPPClient and builds the SDK interface with this controller
     * as its callback; currentContext stays null until startBroadcast sets it, and the 320x240
     * default holds until pushData sees a different frame size.
     */
    public LiveStreamBroadcastController(Context context, LiveStreamSession session) {
        sInstance = this;
        appContext = context;
        liveStreamSession = session;
        liveStreamSession.setContext(context);
        liveSdkInterface = new LiveStreamBroadcastInterface(this, true, XMPPClient.getInstanse().getModelSpecificInfo());
        XMPPClient.getInstanse().registerForceStopLiveStreamListener(this);
        videoFormat = new VideoFormat(320, 240);
        networkDurationTracker = new NetworkDuration();
        handler = new Handler();
        forceStop = false;
        stopped = false;
        streamingErrorStopped = false;
    }

    // Player-side controller: no broadcast interface is created
    public LiveStreamBroadcastController(Context context, LiveStreamSession session, byte playerMarker) {
        // liveSdkInterface stays null on this path. stopBroadcast and flipCamera do nothing here,
        // and registerBroadcasterCallback, startPreview and startBroadcast need the
        // broadcast-side constructor.
        sInstance = this;
        appContext = context;
        currentContext = context;
        liveStreamSession = session;
        XMPPClient.getInstanse().registerForceStopLiveStreamListener(this);
        networkDurationTracker = new NetworkDuration();
        handler = new Handler();
        forceStop = false;
        stopped = false;
        streamingErrorStopped = false;
        // Starting at 0x0 means the first video frame with a nonzero size always differs, so it
        // fires onVideoFormatChanged.
        videoFormat = new VideoFormat(0, 0);
    }

    public static LiveStreamBroadcastController getInstance() {
        return sInstance;
    }

    public final void setPlaybackSurfaceTexture(SurfaceTexture surfaceTexture) {
        playbackSurfaceTexture = surfaceTexture;
    }

    public final SurfaceTexture getPlaybackSurfaceTexture() {
        return playbackSurfaceTexture;
    }

    public final void setPreviewSurfaceTexture(SurfaceTexture surfaceTexture) {
        previewSurfaceTexture = surfaceTexture;
    }

    public final SurfaceTexture getPreviewSurfaceTexture() {
        return previewSurfaceTexture;
    }

    public final void setActivityRunning(boolean isRunning) {
        isActivityRunning = isRunning;
    }

    public final VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public final boolean isForceStop() {
        return forceStop;
    }

    /**
     * Has no effect on the player side or after stopBroadcast, since both leave liveSdkInterface
     * null.
     */
    public final void setAudioRouting(int audioRouting) {
        if (liveSdkInterface != null) {
            liveSdkInterface.audioRoutingChanged(audioRouting);
        }
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final boolean isActivityLaunched() {
        return activityLaunched;
    }

    public final void setPlayerControllerCallback(PlayerControllerCallback handler) {
        playerControllerCallback = handler;
    }

    /**
     * A single slot: a second registration throws instead of replacing the first, and
     * unregistering compares by identity, so it must pass the same object; pushData sends format
     * changes to this callback.
     */
    public final void registerStreamingCallback(StreamingControllerCallback handler) {
        if (streamingControllerCallback != null) {
            throw new RuntimeException("Cannot register as the StreamingControllerCallback is already registered.");
        }

        streamingControllerCallback = handler;
    }

    public final void unregisterStreamingCallback(StreamingControllerCallback handler) {
        if (streamingControllerCallback != handler) {
            throw new RuntimeException("Cannot unregister as the StreamingControllerCallback is not registered.");
        }

        streamingControllerCallback = null;
    }

    /**
     * Hands this controller to the SDK as its camera listener before checking for a duplicate, so
     * a second call still registers it with the SDK and then throws.
     */
    public final void registerBroadcasterCallback(BroadcasterControllerCallback handler) {
        liveSdkInterface.registerCameraListener(this);
        if (broadcasterControllerCallback != null) {
            throw new RuntimeException("Cannot register as the BroadcasterControllerCallback is already registered.");
        }
        broadcasterControllerCallback = handler;
    }

    public final void unregisterBroadcasterCallback(BroadcasterControllerCallback handler) {
        if (broadcasterControllerCallback != handler) {
            throw new RuntimeException("Cannot unregister as the BroadcasterControllerCallback is not registered.");
        }
        broadcasterControllerCallback = null;
    }

    /**
     * Clears the pending flag and marks a flip in progress until the SDK reports
     * onFlipCameraCompleted.
     */
    public final void flipCamera() {
        if (liveSdkInterface != null) {
            cameraFlipPending = false;
            liveSdkInterface.flipCamera();
            cameraFlipping = true;
        }
    }

    /**
     * Camera errors that arrived while no listener was registered are replayed here: one
     * onBufferReleased(2) is posted to the new listener, so the original code is lost and several
     * missed errors collapse into one.
     */
    public final void registerCameraListener(BufferReleaseListener listener) {
        if (cameraListener != null) {
            throw new RuntimeException("CRITICAL:: Cannot register as the CameraListener is already registered.");
        }
        cameraListener = listener;
        if (cameraErrorPending) {
            cameraErrorPending = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger2.logError("CRITICAL:: Error callback from Camera, handling at controller only cameraListener = " + cameraListener);
                    LiveStreamBroadcastController sInstance = LiveStreamBroadcastController.getInstance();
                    if (sInstance != null) {
                        cameraListener.onBufferReleased(2);
                    }
                }
            });
        }
    }

    public final void unregisterCameraListener(BufferReleaseListener listener) {
        if (cameraListener != listener) {
            throw new RuntimeException("CRITICAL:: Cannot unregister as the CameraListener is not registered.");
        }
        cameraListener = null;
    }

    /**
     * Tears the broadcast down once, because liveSdkInterface is nulled partway and later calls
     * only log. The preview stops before the stream, the callback hears onBroadcastStopped, and
     * the network listener is dropped. closeInstanceIfIdle must run last, since it releases the
     * instance only when liveSdkInterface is already null.
     */
    public final void stopBroadcast(int error) {
        Logger2.logInfo("LiveStreamBroadcastController enter stopServer liveSdkInterface = " + liveSdkInterface);
        if (liveSdkInterface != null) {
            stopped = true;

            Logger2.logInfo("stopBroadcast: updating errorCode = " + error);
            // Recorded before teardown so that getErrorCode reports the reason and pushData starts
            // dropping frames if the code is nonzero.
            errorCode = error;

            liveSdkInterface.stopPreview();

            if (streamStarted == true) {
                streamStarted = false;
                liveSdkInterface.stop();
            }

            liveSdkInterface = null;
            if (broadcasterControllerCallback != null) {
                broadcasterControllerCallback.onBroadcastStopped();
            }

            if (AppConfig.getInstance() != null) {
                AppConfig.getInstance().stop();
            }

            NetworkStateListener.getInstance(appContext).unregisterCallback(this);

            closeInstanceIfIdle();
        }
        Logger2.logInfo("LiveStreamBroadcastController leaving stopServer");
    }

    /**
     * Releases the singleton only when neither an activity nor a service is marked running and no
     * SDK interface is held. It then sends end-stream for any session id and, for a live session,
     * also end-broadcast. Clearing sInstance first makes any repeat call do nothing.
     */
    private void closeInstanceIfIdle() {
        Logger2.logError("LiveStreamBroadcastController checkAndCloseInstance " +
                "instance = " + sInstance + " " +
                "isActivityRunning = " + isActivityRunning + " " +
                "isServiceRunning = " + isServiceRunning + " " +
                "liveSdkInterface = " + liveSdkInterface + " " +
                "forceStop = " + forceStop);

        if (sInstance != null) {
            if (isActivityRunning || isServiceRunning || liveSdkInterface != null) {
                return;
            } else {
                //Sending stream end to server
                sInstance = null;
                if (liveStreamSession.getSessionId() != null) {
                    XMPPClient.getInstanse().sendEndStream(liveStreamSession.getSessionId());
                }

                if (liveStreamSession.isLive()) {
                    if (liveStreamSession.getSessionId() != null) {
                        XMPPClient.getInstanse().sendEndBroadcast(liveStreamSession.getSessionId());
                    }
                }
            }
        }
    }

    /**
     * Passes the camera id and preview surface straight to the SDK, so it throws a
     * NullPointerException after stopBroadcast has nulled liveSdkInterface.
     */
    public final void startPreview(int cameraId, SurfaceTexture surface, int width, int height) {
        liveSdkInterface.startPreview(cameraId, surface, false, width, height);
    }

    /**
     * Player teardown, which marks the activity as gone so closeInstanceIfIdle can release the
     * instance. The first stopStreamingWithError call stops and drops the player before
     * playbackManager.deInit; the second finds its guard set and player null, so it only logs.
     */
    public final void stopStreaming() {

        Logger2.logInfo("LiveStreamBroadcastController enter stopStreaming");
        isActivityRunning = false;
        stopStreamingWithError();

        if (playbackManager != null) {
            playbackManager.deInit();
        }

        stopStreamingWithError();
    }

    /**
     * The guarded block runs at most once per controller and only while sInstance is set; the
     * player stop below sits outside the guard and runs whenever a player exists.
     */
    private void stopStreamingWithError() {
        Logger2.logInfo("LiveStreamBroadcastController enter stopStreamingWithError");
        if (streamingErrorStopped == false && sInstance != null) {
            streamingErrorStopped = true;

            Logger2.logInfo("stopStreamingWithError: updating errorCode = " + 0);
            errorCode = 0;

            if (AppConfig.getInstance() != null) {
                AppConfig.getInstance().stop();
            }

            NetworkStateListener.getInstance(appContext).unregisterCallback(this);

            closeInstanceIfIdle();
        }
        Logger2.logInfo("LiveStreamBroadcastController leaving stopStreamingWithError");

        if (player != null) {
            Logger2.logInfo("LiveStreamBroadcastController Stopping player");
            player.stop();
            player = null;
        }
    }

    /**
     * Reports the renderer's buffered amount for audio or video, or 0 when no player exists, that
     * is before the stream config arrives or after teardown.
     */
    @Override
    public final long getPlayerBuffering(boolean audio) {
        long value = 0;
        if (player != null) {
            if (audio == true) {
                value = player.getAudioBuffered();
            } else {
                value = player.getVideoBuffered();
            }
        } else {
            Logger2.logError("Attempt to invoke player api on non-existant instance");
        }
        return value;
    }

    /**
     * Forwards camera buffer codes to the registered listener; with none registered it only sets
     * cameraErrorPending, which registerCameraListener turns into a single replay.
     */
    @Override
    public final void onBufferReleased(int code) {
        if (cameraListener != null) {
            cameraListener.onBufferReleased(code);
        } else {
            Logger2.logError("CRITICAL:: Error callback from Camera, skipping at controller only cameraListener = " + cameraListener + " this + " + this);
            cameraErrorPending = true;
        }
    }

    @Override
    public final void onVideoSizeChanged(int w, int h) {
    }

    /**
     * States above 0 switch the duration tracker to the named network class, while 0 or below
     * (disconnected) leaves it on the last type; the method relies on currentContext, which
     * startBroadcast or the player-side constructor sets.
     */
    @Override
    public final void onNetworkStateChanged(int state, int activeNetworkClass) {
        Logger2.logError("LiveStreamBroadcastController onNetworkStateChanged state = " + state + " class " + activeNetworkClass);
        NetworkStateListener networkStateListener = NetworkStateListener.getInstance(currentContext);
        String activeNetworkClassStr = NetworkStateListener.getNetworkName(activeNetworkClass);
        Logger2.logError("LiveStreamBroadcastController onNetworkStateChanged() activeNetworkClassStr = " + activeNetworkClassStr);

        if (state > 0) {
            Logger2.logError("LiveStreamBroadcastController onNetworkStateChanged() state > NetworkStateListener.NETWORK_STATE_DISCONNECTED = ");
            networkDurationTracker.updateCurrentNetworkType(activeNetworkClassStr);
        } else {
            Logger2.logError("LiveStreamBroadcastController onNetworkStateChanged() state is NetworkStateListener.NETWORK_STATE_DISCONNECTED = " +
                    "so we are not updating duration");
        }
    }

    /**
     * Static so callers can reach the session without holding the controller; returns null once
     * the instance is released.
     */
    public static LiveStreamSession getLiveStreamSession() {
        return sInstance == null ? null : sInstance.liveStreamSession;
    }

    /**
     * Negative codes count as failures and reach the app only when a broadcaster callback is
     * registered, which then gets errorCallback.onError in preference to onBroadcastStopped. Code
     * 1 reports onBroadcastStarted, and other non-negative codes are ignored.
     */
    @Override
    public final void onConnectionStateChanged(int errorCode) {
        Logger2.logInfo("LiveStreamBroadcastController  connectionStateChanged : errorCode = " + errorCode);

        if (errorCode < 0) {
            if (broadcasterControllerCallback != null) {
                if (errorCallback != null) {
                    errorCallback.onError(errorCode);
                } else {
                    Logger2.logInfo("LiveStreamBroadcastController  connectionStateChanged : broadcasterControllerCallback = " + broadcasterControllerCallback);
                    if (broadcasterControllerCallback != null) {
                        broadcasterControllerCallback.onBroadcastStopped();
                    }
                }
            }
        } else if (errorCode == 1) {
            broadcasterControllerCallback.onBroadcastStarted();
        }
    }

    @Override
    public final void onClockInitialized() {
        ++eventCount;
    }

    @Override
    public final int getSegmentDuration() {
        return segmentDuration;
    }

    /**
     * Live sessions open the broadcaster screen and all others the player screen; NEW_TASK is
     * required because appContext need not be an Activity, and CLEAR_TOP removes anything stacked
     * above an existing instance of that screen.
     */
    public final void launchActivity() {
        activityLaunched = true;
        if (liveStreamSession.isLive()) {
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(appContext, LiveStreamBroadcasterActivity.class);
            appContext.startActivity(i);
        } else {
            Intent i = new Intent();
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setClass(appContext, LiveStreamPlayerActivity.class);
            appContext.startActivity(i);
        }
    }

    @Override
    public final void onFlipCameraCompleted() {
        cameraFlipping = false;
    }

    @Override
    public final void onPreviewSizeChanged(int newWidth, int newHeight) {
        if (broadcasterControllerCallback != null) {
            broadcasterControllerCallback.onPreviewSizeChanged(newWidth, newHeight);
        }
    }

    /**
     * Keeps the first reason: with errorCode 0, a call with 5 stores 5, and a later call with 7 is
     * ignored until something resets the code to 0.
     */
    public final void setErrorCodeIfNone(int errorCode) {
        if (this.errorCode == 0) {
            Logger2.logInfo("closeSession: updating errorCode = " + errorCode);
            this.errorCode = errorCode;
        }
    }

    public final ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public final void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;

        if (liveStreamSession.isLive() == false) {
            //send begin stream only for receiver
            XMPPClient.getInstanse().sendBeginStream(liveStreamSession.getSessionId());
        }
    }

    /**
     * Called from pushData only when the video size, orientation or window mode actually changes.
     */
    public interface StreamingControllerCallback {
        void onVideoFormatChanged();
    }

    /**
     * Gets started from connection code 1, stopped from stopBroadcast or from a negative
     * connection code when no errorCallback is set, and preview size changes from the SDK.
     */
    public interface BroadcasterControllerCallback {
        void onBroadcastStarted();

        void onPreviewSizeChanged(int newWidth, int newHeight);

        void onBroadcastStopped();
    }

    public interface PlayerControllerCallback {
    }

    /**
     * Reads the active network class, seeds the duration tracker with it and logs the Wi-Fi
     * address. It then resolves the destination and picks bitrate limits by class before calling
     * liveSdkInterface.start. Any exception in that last part is printed and leaves streamStarted
     * false.
     */
    public final void startBroadcast() {
        Context context = liveStreamSession.getContext();

        String streamId = liveStreamSession.getSessionId();
        Logger2.logError("LiveStreamBroadcastController startBroadcast: startServer here streamId = " + streamId);

        currentContext = context;

        // System.nanoTime divided by 1,000,000, so the field holds a monotonic millisecond
        // reading, not nanoseconds.
        startTimeNanos = System.nanoTime() / (1000 * 1000);

        // Registered before reading the current type so later changes reach
        // onNetworkStateChanged. Both stop paths unregister it.
        NetworkStateListener.getInstance(currentContext).registerCallback(this);

        int activeNetwork = NetworkStateListener.getInstance(currentContext).getActiveNetworkType();
        Logger2.logError("LiveStreamBroadcastController startBroadcast: activeNetwork = " + activeNetwork);

        NetworkStateListener.getInstance(currentContext);
        String networkClass = NetworkStateListener.getNetworkName(activeNetwork);
        Logger2.logError("LiveStreamBroadcastController startBroadcast: networkClass = " + networkClass);

        networkDurationTracker.updateCurrentNetworkType(networkClass);

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        // Worked example for the conversion below: 0x0100A8C0 yields 192.168.0.1.
        int wifiIpAddress = wifiInfo.getIpAddress();

        // The address int holds the first octet in its lowest byte
        String ipAddress = Integer.toString((wifiIpAddress >> 0) & 0xFF) + "."
                + Integer.toString((wifiIpAddress >> 8) & 0xFF) + "."
                + Integer.toString((wifiIpAddress >> 16) & 0xFF) + "."
                + Integer.toString((wifiIpAddress) >> 24 & 0xFF);

        Logger2.logError("LiveStreamBroadcastController startBroadcast: Java Wifi IP = " + ipAddress);

        try {
            // The stream address is read as host or host:port, and without a port ipPort stays 0;
            // a non-numeric port throws NumberFormatException, which the catch below swallows.
            String[] ipParts = liveStreamSession.getStreamAddress().split(":");

            int startBitrate = 0;
            int minBitrate = 0;
            int maxBitrate = 0;

            int destinaiton = ByteBuffer.wrap(InetAddress.getByName(ipParts[0]).getAddress()).getInt();
            int ipPort = 0;
            if (ipParts.length > 1) {
                ipPort = Integer.valueOf(ipParts[1]);
            }

            // Splits destinaiton back into its four bytes, only for the log line below.
            byte[] b = new byte[]{(byte) ((destinaiton >> 24) & 0xFF), (byte) ((destinaiton >> 16) & 0xFF), (byte) ((destinaiton >> 8) & 0xFF), (byte) (destinaiton & 0xFF)};

            // Wi-Fi gets the highest start value, 3g and 4g share one tier, and any other class
            // gets the lowest start and maximum.
            if (networkClass.equals("wifi")) {
                startBitrate = 200;
                minBitrate = 50;
                maxBitrate = 500;
            } else if (networkClass.equals("3g")) {
                startBitrate = 100;
                minBitrate = 30;
                maxBitrate = 500;
            } else if (networkClass.equals("4g")) {
                startBitrate = 100;
                minBitrate = 30;
                maxBitrate = 500;
            } else {
                startBitrate = 50;
                minBitrate = 30;
                maxBitrate = 200;
            }

            Logger2.logError("LiveStreamBroadcastController " + liveStreamSession.getStreamAddress() + " destinaiton IP = " + destinaiton + " ipPort = " + ipPort + " ipStr = " + InetAddress.getByAddress(b).toString() + " byte = " + b[0] + "." + b[1] + "." + b[2] + "." + b[3]);
            Logger2.logError("LiveStreamBroadcastController " + " startBitrate = " + startBitrate + " minBitrate = " + minBitrate + " maxBitrate = " + maxBitrate);

            // The two calls differ only in the fourth argument, which is true only on Wi-Fi.
            if(networkClass.equals("wifi")) {
                liveSdkInterface.start(streamId, destinaiton, ipPort, true, startBitrate, minBitrate, maxBitrate, XMPPClient.getInstanse().getModelSpecificInfo().vp8SwOnly, 1);
            } else {
                liveSdkInterface.start(streamId, destinaiton, ipPort, false, startBitrate, minBitrate, maxBitrate, XMPPClient.getInstanse().getModelSpecificInfo().vp8SwOnly, 1);
            }

            streamStarted = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting makes stopStreaming run on the main thread, whatever thread delivered the
     * end-of-stream event, and after this callback has returned.
     */
    @Override
    public void receivedEos() {
        (new Handler(appContext.getApplicationContext().getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                stopStreaming();
            }
        });
    }

    /**
     * First step of playback: the task reports back to this controller through
     * receivedStreamConfig or errorInGetStreamConfig, and it needs currentContext, which the
     * player-side constructor sets.
     */
    public void fetchStreamConfig() {
        GetStreamConfig task = new GetStreamConfig(streamConfigName,
                liveStreamSession.getSessionId(),
                LiveStreamBroadcastController.this, currentContext);
        task.execute();
    }

    /**
     * On success, stores the config values and builds the stream and update URLs from the session
     * address: with host:8080 and session abc they are host:8080/abc and
     * host:8080/abc/get_latest_information. The renderer is created before playbackManager.init so
     * that frames reaching pushData find a player. On failure it only logs, so no player exists
     * and pushData frees every frame.
     */
    @Override
    public void receivedStreamConfig(boolean streamConfigReceived,
                                     int segmentDuration,
                                     int gopDuration,
                                     int fps,
                                     int aacProfile) {

        if (streamConfigReceived == true) {
            Logger2.logError("Received Stream config. Start playback");
            this.segmentDuration = segmentDuration;
            this.gopDuration = gopDuration;
            this.fps = fps;
            this.aacProfile = aacProfile;

            Logger2.logInfo("LiveStreamBroadcastController enter startStreaming");

            streamBaseUrl = liveStreamSession.getStreamAddress();
            streamBaseUrl = streamBaseUrl + "/";
            String streamUrl = streamBaseUrl + liveStreamSession.getSessionId();
            String updateUrl = streamBaseUrl + liveStreamSession.getSessionId() + "/get_latest_information";
            Logger2.logInfo("Start playback with url " + streamUrl + " gopDuration " + this.gopDuration + " segmentDuration " + this.segmentDuration + " fps " + this.fps + " aacProfile " + this.aacProfile);

            playbackManager = new PlaybackManager(streamUrl, this.gopDuration, this.segmentDuration,
                    this.fps,
                    updateUrl,
                    this, this);

            currentContext = appContext;

            int sampleRate = audioSampleRate;
            int channelCount = this.channelCount;
            int playerState = initialPlaybackState;

            playbackState = playerState;

            // setPlaybackSurfaceTexture must have been called before the config arrives, since the
            // renderer draws through a Surface built from that texture.
            Logger2.assertCondition((playbackSurfaceTexture != null), "FIXME:: playbackSurfaceTexture is not set");

            Surface surface = new Surface(playbackSurfaceTexture);
            int surfaceType = 3;

            player = new StreamRenderer(this, sampleRate, channelCount, aacProfile, surface, surfaceType);
            player.clearBufferingLimit();

            Logger2.logError("LiveStreamBroadcastController player init pushData");

            player.finish();
            playbackManager.init();
        } else {
            Logger2.logError("Could not get stream config. Exit playback");
        }
    }

    /**
     * Codes -1 to -5 are only logged as network errors, with no teardown, and other codes are
     * ignored.
     */
    @Override
    public void receivedError(int errorCode) {
        if (errorCode == -1
                || errorCode == -2
                || errorCode == -3
                || errorCode == -4
                || errorCode == -5) {
            Logger2.logError("received network error, show check internet message to user and stop streaming");
        }
    }

    /**
     * Frames reach the renderer only while a player exists and errorCode is 0; otherwise each one
     * is freed here so its buffer is returned. For video frames the encoded size becomes the
     * aspect size, and any change against videoFormat is copied in and announced once. For
     * example, 640x360 frames after 320x240 fire one onVideoFormatChanged, and further 640x360
     * frames fire none.
     */
    @Override
    public void pushData(InputFrame input) {
        Logger2.logInfo("LiveStreamBroadcastController  pushdata 1111  errorCode = " + errorCode);
        if (player != null && errorCode == 0) {
            Logger2.logInfo("LiveStreamBroadcastController  pushdata 2222  " + input.isVideoFrame());
            if (input.isVideoFrame()) {
                input.aspectHeight = input.encodedStreamHeight;
                input.aspectWidth = input.encodedStreamWidth;
                Logger2.logInfo("LiveStreamBroadcastController  pushdata 3333  ");
                input.logFrameInfo();
                // A 0x0 frame carries no size, so it cannot change the stored format.
                if (input.getAspectWidth() != 0 || input.getAspectHeight() != 0) {
                    Logger2.logInfo("LiveStreamBroadcastController  pushdata 44444");
                    input.playbackWindowMode = 0;
                    if (((input.getAspectWidth() != videoFormat.aspectWidth))
                            || (input.getAspectHeight() != videoFormat.aspectHeight)
                            || (input.orientation != videoFormat.orientation)
                            || (input.playbackWindowMode != videoFormat.playbackWindowMode)) {
                        videoFormat.aspectWidth = input.getAspectWidth();
                        videoFormat.aspectHeight = input.getAspectHeight();
                        videoFormat.orientation = input.orientation;
                        videoFormat.playbackWindowMode = input.playbackWindowMode;
                        Logger2.logError("LiveStreamBroadcastController AspectWidth = " + videoFormat.aspectWidth + " AspectHeight = " + videoFormat.aspectHeight + " Orientation = " + videoFormat.orientation + " Mode = " + videoFormat.playbackWindowMode);
                        if (streamingControllerCallback != null) {
                            streamingControllerCallback.onVideoFormatChanged();
                        }
                    }
                }
            }
            if(player != null) {
                player.enqueueFrame(input);
            }
        } else {
            input.free();
            Logger2.logError("LiveStreamBroadcastController FIXME:: Player must have been initialized before we reach here.");
        }
    }

    @Override
    public void errorInGetStreamConfig(int errorCode) {
        receivedError(errorCode);
    }
}
