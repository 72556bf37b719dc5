package com.selririx.videocontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.selririx.android.model.Listing;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener.AspectRatioFlags;
import com.selririx.audio.StreamRenderer;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.coresdk.CoreSdkInterface;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ConnectionDetails;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The call state machine between the call screens, CallService, XMPPClient and the native core.
 * One instance per call: XMPPClient makes it with {@code new CallController()} and calls
 * {@link #init(Context, boolean)}; {@link #resetCall()} releases the call, and the instance stays
 * readable (status -1, cleared) until the next call makes a new one.
 *
 * Status: -1 disconnected, 0 none, 1 connecting, 2 starting, 3 ringing, 4 streaming.
 */
public class CallController implements CoreSdkInterface.CoreSdkCallback, StreamRenderer.SizeListener {

	public static final int CALL_TYPE_AUDIO = 1;
	public static final int CALL_TYPE_VIDEO = 4;

	/** The current call: status, end reason, start time and type. */
	public static final class CallState {
		private int status = 0;
		private int endReason = 0;
		private long startTime = 0;
		private int callType = CALL_TYPE_AUDIO;

		public int getStatus() {
			return status;
		}

		public int getEndReason() {
			return endReason;
		}

		/** Milliseconds on the System.nanoTime() clock when streaming began, 0 before. */
		public long getStartTime() {
			return startTime;
		}

		/** 1 audio only, 4 video. */
		public int getCallType() {
			return callType;
		}
	}

	/** Video size, aspect and orientation of the remote picture. windowMode 1 is the small window. */
	public class FrameInfo {
		public int orientation;
		public int width;
		public int height;
		public int aspectWidth;
		public int aspectHeight;
		public int windowMode;

		public FrameInfo(int orientation) {
			this.orientation = orientation;
		}
	}

	/** Call events heard by CallService and the call screen. */
	public interface CallListener {
		void onCallStateChanged(CallState callState);

		void onAutoAcceptRequested();

		void onRemoteVideoStateChanged(boolean started);

		void onStreamingStarted();

		void onFrameInfoChanged(FrameInfo info);

		void onVideoSizeChanged(int width, int height);

		void onForceStopVideo(boolean needUserInteraction);

		default void onStreamingStopped() {
		}

		default void onAudioRouteChanged(int route) {
		}

		default void onCallStarted() {
		}
	}

	/** Events only the call screen handles, set with {@link #setCallback}. */
	public interface CallContollerCallback {
		void onRemoteRinging();

		/** 3 is low quality. */
		void onVideoQualityChanged(int quality);

		void onCameraSwitched();

		void onServiceStopped();

		void onFreeDataDurationOver();
	}

	private static CallController instance = null;

	private final CallState callState = new CallState();
	private final List<CallListener> listeners = new CopyOnWriteArrayList<CallListener>();
	private final List<BufferReleaseListener> bufferReleaseListeners = new ArrayList<BufferReleaseListener>();
	private CallContollerCallback callback = null;
	private Context context;
	private CoreSdkInterface coreSdk;
	private StreamRenderer renderer;
	private FrameInfo frameInfo;

	/** The status before the last change. */
	public int lastCallStatus = 0;

	private boolean endedLocally = false;
	private boolean callEnding = false;
	private boolean callCleared = false;
	private boolean forceStopInProgress = false;
	private boolean serviceRunning = false;
	private boolean callActivityActive = false;
	private boolean frontCamera = true;
	private boolean flashOn = false;
	private boolean cameraSwitchInProgress = false;
	private boolean capturerRunning = false;
	private boolean connected = false;
	private int videoRequestState = 0;
	private int adsLoadedCount = 0;
	private long callDurationSeconds = 0;
	private SurfaceTexture playerSurface;
	private SurfaceTexture cameraSurface;
	private SurfaceTexture dummySurface;

	public CallController() {
		instance = this;
		frameInfo = new FrameInfo(90);
	}

	public static CallController getInstance() {
		return instance;
	}

	public static ConnectionDetails getConnectionDetails() {
		return XMPPClient.getInstanse().getConnectionDetails();
	}

	/** The contact on the other end, or null when the peer is not in the contacts. */
	public static Listing getRemoteContact() {
		ConnectionDetails details = getConnectionDetails();
		if (details == null || details.getCallDetail() == null) {
			return null;
		}
		ArrayList<Listing> list = XMPPClient.getInstanse().friendsDataBase.getContactsById(details.getCallDetail().getContactId());
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	/** Starts the core for this call; the caller then connects, the receiver waits to ring. */
	public void init(Context context, boolean audioOnly) {
		this.context = context;
		callState.callType = audioOnly ? CALL_TYPE_AUDIO : CALL_TYPE_VIDEO;
		ConnectionDetails details = getConnectionDetails();
		if (details != null) {
			frontCamera = details.isFrontCamInUse();
		}
		setStatus(1);
		coreSdk = new CoreSdkInterface(this, frontCamera, new AspectRatioFlags());
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int rc = coreSdk.start(context.getFilesDir().getAbsolutePath(), details, screenWidth,
				am == null ? 0 : am.getMemoryClass(), am == null ? 0 : am.getLargeMemoryClass(), false, Build.VERSION.SDK_INT);
		Logger2.logInfo("CallController init audioOnly = " + audioOnly + " start = " + rc);
	}

	public CallState getCallState() {
		return callState;
	}

	private synchronized void setStatus(int status) {
		if (status == callState.status) {
			return;
		}
		lastCallStatus = callState.status;
		callState.status = status;
		Logger2.logInfo("CallController status " + lastCallStatus + " -> " + status + " endReason " + callState.endReason);
		for (CallListener l : new ArrayList<CallListener>(listeners)) {
			l.onCallStateChanged(callState);
		}
		if (status == -1 && listeners.isEmpty() && callback == null) {
			resetCall();
		}
	}

	public boolean isCallInProgress() {
		return callState.status > 0 && !callEnding;
	}

	public boolean isCallEnding() {
		return callEnding;
	}

	public boolean isCallCleared() {
		return callCleared;
	}

	public boolean isEndedLocally() {
		return endedLocally;
	}

	public boolean isForceStopInProgress() {
		return forceStopInProgress;
	}

	/** The receiver answers a ringing call. */
	public void acceptCall() {
		if (callState.status != 3 || getConnectionDetails() == null || getConnectionDetails().isInitiator()) {
			Logger2.logError("CallController acceptCall ignored at status " + callState.status);
			return;
		}
		coreSdk.startStreaming();
	}

	/** Ends the call for the given reason (27 hang-up or reject, 29 task removed, 30 camera, 31 audio focus, 35 GSM call). */
	public void endCall(int reason) {
		if (callState.status == -1 || callEnding) {
			return;
		}
		callEnding = true;
		endedLocally = true;
		callState.endReason = reason;
		if (coreSdk != null) {
			coreSdk.sendCallEndReason(reason, 0);
			coreSdk.disconnect();
		}
		setStatus(-1);
	}

	/** Records the end type and value the peer is told of when the call ends. */
	public void setCallEndInfo(int type, int value) {
		Logger2.logInfo("CallController setCallEndInfo type " + type + " value " + value);
		if (coreSdk != null) {
			coreSdk.sendCallEndReason(type, value);
		}
	}

	/** Releases the core and the call's audio and hands the ended call back to XMPPClient; only the first call counts. */
	public void resetCall() {
		if (callCleared) {
			return;
		}
		callCleared = true;
		if (callState.status != -1) {
			callEnding = true;
			setStatus(-1);
		}
		if (renderer != null) {
			renderer.stop();
			renderer = null;
		}
		if (coreSdk != null) {
			coreSdk.stopPreview();
			coreSdk.stop();
		}
		if (AppConfig.getInstance() != null) {
			AppConfig.getInstance().stop();
		}
		capturerRunning = false;
		listeners.clear();
		bufferReleaseListeners.clear();
		callback = null;
		XMPPClient.getInstanse().callEnded(callState.endReason);
	}

	public void setCallDuration(long seconds) {
		callDurationSeconds = seconds;
	}

	public synchronized void addCallListener(CallListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeCallListener(CallListener listener) {
		listeners.remove(listener);
	}

	public void addBufferReleaseListener(BufferReleaseListener listener) {
		bufferReleaseListeners.add(listener);
		if (coreSdk != null) {
			coreSdk.registerCameraListener(listener);
		}
	}

	public void removeBufferReleaseListener(BufferReleaseListener listener) {
		bufferReleaseListeners.remove(listener);
		if (coreSdk != null) {
			coreSdk.unRegisterCameraListener(listener);
		}
	}

	public void setCallback(CallContollerCallback callback) {
		this.callback = callback;
	}

	public void setServiceRunning(boolean running) {
		boolean stopped = serviceRunning && !running;
		serviceRunning = running;
		if (stopped && callback != null) {
			callback.onServiceStopped();
		}
	}

	public boolean isCallServiceRunning() {
		return serviceRunning;
	}

	/** The service has to go when the call screen is back in front. */
	public boolean shouldStopService() {
		return serviceRunning && callActivityActive;
	}

	public void setCallActivityActive(boolean active) {
		callActivityActive = active;
	}

	public int getAdsLoadedCount() {
		return adsLoadedCount;
	}

	public void setAdsLoadedCount(int count) {
		adsLoadedCount = count;
	}

	public int getVideoRequestState() {
		return videoRequestState;
	}

	/** Asks the peer to stop its video; forced when the battery is low. */
	public void requestRemoteVideoStop(boolean forced, int batteryLevel) {
		forceStopInProgress = forced;
		videoRequestState = 2;
		if (coreSdk != null) {
			coreSdk.currentBatteryStatus(false, batteryLevel);
			coreSdk.sendVideoStopRequest();
		}
	}

	/** The peer's relay (from XMPP) handed to the core. */
	public void setRelayDetails(String ip, int port, int maxBitrate) {
		if (coreSdk != null) {
			coreSdk.setRelayInfo(ip, port, maxBitrate);
		}
	}

	// Surfaces and camera

	public FrameInfo getFrameInfo() {
		return frameInfo;
	}

	public SurfaceTexture getPlayerSurface() {
		return playerSurface;
	}

	public void setPlayerSurface(SurfaceTexture surface) {
		playerSurface = surface;
	}

	public SurfaceTexture getCameraSurface() {
		return cameraSurface;
	}

	public void setCameraSurface(SurfaceTexture surface) {
		cameraSurface = surface;
	}

	public void setDummySurface(SurfaceTexture surface) {
		dummySurface = surface;
	}

	/** Opens the camera on the given surface; capture for the peer starts with startCapturer. */
	public void startCameraPreview(int orientation, SurfaceTexture surface, int width, int height) {
		cameraSurface = surface;
		coreSdk.startPreview(orientation, surface, frontCamera, 0, 0);
		coreSdk.setCameraDisplayOrientation(width, height, orientation);
	}

	public void startCapturer() {
		coreSdk.enableVideo(true);
		coreSdk.enableCapturer();
		capturerRunning = true;
		videoRequestState = 1;
		coreSdk.sendVideoStartRequest(false);
	}

	public void resumeCapturer() {
		coreSdk.enableCapturer();
		capturerRunning = true;
	}

	public void stopCapturer() {
		coreSdk.disableCapturer();
		coreSdk.enableVideo(false);
		capturerRunning = false;
	}

	public void switchCamera() {
		cameraSwitchInProgress = true;
		frontCamera = !frontCamera;
		ConnectionDetails details = getConnectionDetails();
		if (details != null) {
			details.setFrontCamInUse(frontCamera);
		}
		coreSdk.flipCamera();
	}

	public boolean isCameraSwitchInProgress() {
		return cameraSwitchInProgress;
	}

	public boolean isCameraAvailable() {
		return coreSdk != null && coreSdk.checkCameraAvailability();
	}

	/** The core's flash calls need its camera capturer, so they are made only while there is one. */
	public boolean isFlashAvailable() {
		return capturerRunning && isCameraAvailable() && coreSdk.isFlashSupported();
	}

	public boolean isFlashOn() {
		return flashOn;
	}

	public void setFlash(boolean on) {
		flashOn = on;
		if (capturerRunning && isCameraAvailable()) {
			coreSdk.enableFlash(on);
		}
		ConnectionDetails details = getConnectionDetails();
		if (details != null) {
			details.setFlashInUse(on);
		}
	}

	/** Device rotation in degrees with the display size, for the encoder. */
	public void setDeviceOrientation(int degrees, int width, int height) {
		if (coreSdk != null) {
			coreSdk.setCameraDisplayOrientation(width, height, degrees);
		}
	}

	/** 0 headset in, 1 headset out, 2 speaker on, 3 speaker off. */
	public void notifyHeadsetState(int state) {
		if (coreSdk != null) {
			coreSdk.handleAudioRoutingChange(state);
		}
		for (CallListener l : new ArrayList<CallListener>(listeners)) {
			l.onAudioRouteChanged(state);
		}
	}

	// CoreSdkCallback: what the native core reports

	@Override
	public void onServerStarted() {
		Logger2.logInfo("CallController server started");
		if (callState.status < 2) {
			setStatus(2);
		}
	}

	/** The receiver connects to the caller once its TURN session is bound. */
	@Override
	public void onTurnSessionBound() {
		ConnectionDetails details = getConnectionDetails();
		if (details != null && !details.isInitiator() && !connected && callState.status > 0) {
			int mediaType = details.isAudioOnly() ? 0 : 3;
			coreSdk.connect("dummy", "0000", mediaType, "Android", "Android", "Android", "1.0", "en", "Samsung", 0, 0);
		}
	}

	/** 1: the receiver reached the caller, who accepts the connection; 2: the peer went away. */
	@Override
	public void onIncomingConnection(int incomingConnState, int type) {
		ConnectionDetails details = getConnectionDetails();
		if (incomingConnState == 1 && details != null) {
			if (details.isInitiator()) {
				coreSdk.acceptIncomingConnection("sampleuser", "0000", details.isAudioOnly() ? 0 : 3,
						"Android", "Android", "Android", "1.0", "en", "Samsung", 0, 0);
			}
			connected = true;
		} else if (incomingConnState == 2 && callState.status != -1) {
			setStatus(-1);
		}
	}

	@Override
	public void onConnectionStateChanged(int state, int reason) {
		Logger2.logInfo("CallController connection state " + state + " reason " + reason);
		ConnectionDetails details = getConnectionDetails();
		switch (state) {
		case 3: // connected: the call rings on both ends
			if (callState.status > 0 && callState.status < 3) {
				setStatus(3);
				if (details != null && details.isInitiator()) {
					if (callback != null) {
						callback.onRemoteRinging();
					}
				} else {
					XMPPClient.getInstanse().startCallActivity();
					if (details != null && details.isAllowAutoAccept()) {
						for (CallListener l : new ArrayList<CallListener>(listeners)) {
							l.onAutoAcceptRequested();
						}
					}
				}
			}
			break;
		case 6: // disconnected
		case 8: // error
			if (callState.status != -1) {
				if (!endedLocally) {
					callState.endReason = reason;
				}
				setStatus(-1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCallEnded(int reason, int value) {
		if (callState.status != -1) {
			callState.endReason = reason;
			setStatus(-1);
		}
	}

	@Override
	public void onPlaybackStarted(int samplingRate, int channelCount, int aacProfile, int peerVideoEncodingCapability) {
		if (callCleared) {
			return;
		}
		Surface surface = (callState.callType == CALL_TYPE_AUDIO || playerSurface == null) ? null : new Surface(playerSurface);
		renderer = new StreamRenderer(this, samplingRate, channelCount, 16, surface, AudioManager.STREAM_VOICE_CALL);
		// The core calls this on its own thread; the screens hear of streaming on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callState.status == -1) {
					return;
				}
				callState.startTime = System.nanoTime() / 1000000;
				ConnectionDetails details = getConnectionDetails();
				if (details != null) {
					details.setCallStartedAt(System.nanoTime() / 1000000 / 1000);
				}
				setStatus(4);
				for (CallListener l : new ArrayList<CallListener>(listeners)) {
					l.onCallStarted();
					l.onStreamingStarted();
				}
			}
		});
	}

	@Override
	public void onFrameReceived(InputFrame frame) {
		if (renderer != null) {
			renderer.enqueueFrame(frame);
		} else {
			frame.free();
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		frameInfo.width = width;
		frameInfo.height = height;
		for (CallListener l : new ArrayList<CallListener>(listeners)) {
			l.onVideoSizeChanged(width, height);
		}
	}

	@Override
	public void onPreviewSizeChanged(int width, int height) {
		frameInfo.aspectWidth = width;
		frameInfo.aspectHeight = height;
		for (CallListener l : new ArrayList<CallListener>(listeners)) {
			l.onFrameInfoChanged(frameInfo);
		}
	}

	@Override
	public void onVideoSourceChanged(boolean available) {
		for (CallListener l : new ArrayList<CallListener>(listeners)) {
			l.onRemoteVideoStateChanged(available);
		}
	}

	@Override
	public int onRemoteVideoStartRequested() {
		videoRequestState = 0;
		for (CallListener l : new ArrayList<CallListener>(listeners)) {
			l.onRemoteVideoStateChanged(true);
		}
		return 0;
	}

	@Override
	public int onRemoteVideoStopRequested() {
		for (CallListener l : new ArrayList<CallListener>(listeners)) {
			l.onForceStopVideo(false);
		}
		return 0;
	}

	@Override
	public void onBatteryStatusReceived(boolean charging, int batteryLevel) {
		Logger2.logInfo("CallController peer battery " + batteryLevel + " charging " + charging);
	}

	@Override
	public void onBufferingStatusChanged(boolean buffering, double percentage) {
		// XMPPClient's next login restarts a call whose media stalled (buffering since, bit rate 0)
		ConnectionDetails details = getConnectionDetails();
		if (details != null) {
			details.setBufferingStartedAt(buffering ? System.currentTimeMillis() : 0);
			details.setCurrentCallBitRate(coreSdk.getBitrate());
		}
		if (callback != null && buffering) {
			callback.onVideoQualityChanged(3);
		}
	}

	@Override
	public void onCameraFlipped() {
		cameraSwitchInProgress = false;
		if (callback != null) {
			callback.onCameraSwitched();
		}
	}

	@Override
	public void onRelayInfoReceived(String relayIp, int relayPort) {
		if (getConnectionDetails() != null) {
			XMPPClient.getInstanse().sendRelayIpPortDetails(relayIp, String.valueOf(relayPort));
		}
	}

	@Override
	public void onTurnError(int error) {
		Logger2.logError("CallController TURN error " + error);
	}

	@Override
	public void onCapturerStarting() {
	}

	@Override
	public void onClockUpdated(long newBaseClock) {
	}

	@Override
	public void onClockInitialized() {
	}

	@Override
	public void onP2PConnectionEstablished() {
	}
}
