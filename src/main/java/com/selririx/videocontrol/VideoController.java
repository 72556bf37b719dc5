/*
 * Bridges callbacks from the CoreSdk media library to the UI activity and to the XMPP call
 * signalling client, through one shared controller reached by static accessors. Connection and
 * incoming-connection callbacks update shared flags (connected, serverRunning, connectionReady,
 * serverSentDisconnect, videoState) and forward events to the activity when it implements
 * FrameListener. When no activity is attached, the same callbacks instead decide whether to open
 * the call screen, stop the server, or report the call ended and drop the shared instance.
 * Streaming starts only once the connection reports ready; a request made earlier is remembered
 * and replayed from the connected-state callback.
 */
package com.selririx.videocontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.selririx.android.cliyp.CallActivity;
import com.selririx.android.model.CallInfo;
import com.selririx.coresdk.CoreSdkInterface;
import com.selririx.identity.ActivityIdentity;
import com.selririx.sdk.FrameListener;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.NamedValue;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

/**
 * Several callbacks (camera flipped, clock initialized, battery, call ended, TURN error, P2P
 * established) have empty bodies, and both remote-video requests return 0.
 */
public final class VideoController implements CoreSdkInterface.CoreSdkCallback {
	/**
	 * Set when the incoming-connection callback reports state 2; from then on the error callback
	 * reports onError(0) to the activity instead of the real error code.
	 */
	private boolean serverSentDisconnect;
	/**
	 * True between incoming-connection states 5 and 6; with no activity attached it decides
	 * whether a disconnect or error stops the server or ends the call directly.
	 */
	private boolean serverRunning;
	/**
	 * Singleton instance of the VideoController
	 */
	private static VideoController instance = null;
	/* Interface for CoreSdk library APIs */
	private CoreSdkInterface coreSdk;

	/**
	 * Set when an incoming connection reaches state 1 and cleared by sendDisconnect; while true,
	 * onTurnSessionBound will not connect again.
	 */
	private boolean connected;
	/**
	 * Activity which is managing UI
	 */
	Activity currentActivity;
	/**
	 * State of the video connection
	 */
	private int videoState;
	/**
	 * Cleared when the responder starts connecting; while true, onPlaybackStarted does not notify
	 * the activity.
	 */
	private boolean cancelled;
	/**
	 * True after connection state 3 and false after state 6; startStreamingIfReady checks it to
	 * decide between streaming now and deferring.
	 */
	private boolean connectionReady;
	/**
	 * Pending streaming request, set when startStreamingIfReady runs before the connection is
	 * ready and consumed by the connected-state callback.
	 */
	private boolean needToStartStreaming;
	private boolean disconnectSent;

	/* Gives the Controller Instance (Not to call attach...) */
	public static VideoController getInstance() {
		// Returns null with an error log rather than throwing, so callers such as
		// onTurnSessionBound must check the result.
		if (instance == null) {
			Logger2.logError("Invalid Controller instance");
			return null;
		} else
			return instance;
	}

	/**
	 * Unlike getInstance, this throws when no controller exists; a null activity keeps the current
	 * one, so attach(null) only returns the instance.
	 */
	public static VideoController attach(Activity activity) {
		if (instance == null) {
			throw new RuntimeException("Invalid Controller instance");
		}
		if (activity != null) {
			instance.currentActivity = activity;
		}

		return instance;
	}

	/**
	 * Assumes the attached activity is a CallActivity; unlike the other callbacks there is no
	 * instanceof check here.
	 */
	@Override
	public void onPreviewSizeChanged(int width, int height) {
		((CallActivity) this.currentActivity).setVideoSize(width, height);
	}

	/**
	 * Unlike attach, a null argument clears the activity, and the callbacks below then take their
	 * no-UI branches.
	 */
	public void setActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	// Send the Disconnect event
	public void sendDisconnect() {
		// Throws rather than skipping when no SDK interface is held, so callers must only
		// disconnect while a session exists.
		if (this.coreSdk == null) {
			throw new RuntimeException(
					"Stop error: Connection Context already destroyed or not created.");
		}

		Logger2.logInfo("enter Sending disconnect message to Server videoState = "
				+ videoState);
		videoState = 5;
		this.coreSdk.disconnect();
		disconnectSent = true;
		// Clearing connected lets a later disconnected or error callback without an activity treat
		// the call as over, either ending it or stopping the server.
		connected = false;
		Logger2.logInfo("leaving Sending disconnect message to Server videoState = "
				+ videoState);
	}

	/**
	 * Stops the SDK session and camera preview; only when no activity is attached does it also
	 * clear serverRunning, drop the shared instance and report the call ended with reason 0.
	 */
	public void stopServer() {
		Logger2.logInfo("enter stopServer");
		coreSdk.stop();
		coreSdk.stopPreview();

		if (this.currentActivity == null) {
			this.serverRunning = false;
			clearInstance();
			XMPPClient.getInstanse().callEnded(0);
		}
		Logger2.logInfo("leaving stopServer");
	}

	/**
	 * Every state except 8 reaches the onStateChanged forward at the end, including 3 and 6 after
	 * their extra handling.
	 */
	@Override
	public final void onConnectionStateChanged(final int connectionState,
			final int errorCode) {

		Logger2.logError("[CSC] connectionStateChanged connectionState = "
				+ connectionState);
		NamedValue userResponseUUID = null;
		if (this.currentActivity != null) {
			String userResId = ActivityIdentity
					.getUserResId(this.currentActivity);
			String timeStamp = ActivityIdentity
					.getTimeStamp(this.currentActivity);
			if (userResId != null && timeStamp != null) {
				userResponseUUID = new NamedValue(userResId, timeStamp);
			}
		}

		switch (connectionState) {

		case 3: // connected
			this.videoState = 3;
			connectionReady = true;

			// With no UI attached, only the side that is not the initiator launches the call
			// activity; the initiator just logs.
			if (this.currentActivity == null) {
				Logger2.logError("[CSC] oops! server is talking to me. check what she is saying");
				Logger2.logError("[CSC] oops! connectionState = "
						+ connectionState);

				if (!XMPPClient.getInstanse().getConnectionDetails()
						.isInitiator()) {
					XMPPClient.getInstanse().startCallActivity();
				}

			}

			Logger2.logError("oops! currentActivity = " + currentActivity);
			// Replays a streaming request that arrived before the connection was ready; the flag
			// is cleared first, and startStreamingIfReady now sees connectionReady true and calls
			// startStreaming once.
			if (currentActivity != null && needToStartStreaming) {
				needToStartStreaming = false;
				Logger2.logDebug("[CONNOPT] connectionStateChanged: needToStartStreaming = "
						+ needToStartStreaming);
				startStreamingIfReady();
			}

			break;

		case 6: // disconnected

			connectionReady = false;

			// Without an activity the two flags decide: not connected and no server ends the call
			// and drops the instance; not connected with a running server calls stopServer, which
			// ends the call itself since no activity is attached; while still connected nothing
			// happens.
			if (this.currentActivity == null) {
				// check if the connection state is disconnected from server or
				// not
				if (!connected && !serverRunning) {
					Logger2.logDebug("[CONNOPT] going to call ended ConnectionStateDisconnected  videoState = "
							+ this.videoState);
					clearInstance();
					XMPPClient.getInstanse().callEnded(0);
				} else if (!connected && serverRunning) {
					Logger2.logDebug("[CONNOPT] need to stop server  videoState = "
							+ this.videoState);
					this.stopServer();
				}
			} else {
				Logger2.logDebug("[CONNOPT] not calling call ended ConnectionStateDisconnected  videoState = "
						+ this.videoState);
			}
			break;

		case 8: // error

			// Built by appending a string resource to the empty string; code 0 sets it to null,
			// and codes handled only by checkCondition leave it empty, which is what the log line
			// below prints.
			String errStr = "";
			Logger2.logError("[CSC] errorCode = " + errorCode);
			if (this.currentActivity != null) {

				switch (errorCode) {
				case 0:
					Logger2.logError("FIXME: No error: not expected");
					errStr = null;
					break;
				case 1:
					errStr += this.currentActivity.getResources().getString(
							R.string.msg_networkdown);
					break;
				case 2:
					errStr += this.currentActivity.getResources().getString(
							R.string.str_error_usr_not_available);
					break;
				case 3:
					Logger2.checkCondition(false,
							"VideoController: FIXME:: Access denied. Please check your password and try\tagain.");
					break;
				case 4:
					Logger2.checkCondition(false,
							"VideoController: FIXME:: Unexpected network problem. Please try again later.");
					break;
				case 5:
					errStr += this.currentActivity.getResources().getString(
							R.string.msg_p2pnotresponding);
					break;
				case 6:
					errStr += this.currentActivity.getResources().getString(
							R.string.str_connection_timeout)
							+ " ErrorCodePeerTimeout";
					break;
				case 7:
					errStr += this.currentActivity.getResources().getString(
							R.string.str_connection_lost);
					break;
				case 8:
					errStr += this.currentActivity.getResources().getString(
							R.string.msg_closedbypeer);
					break;
				case 9: // peer busy
					errStr += this.currentActivity.getResources().getString(
							R.string.str_peer_busy);
					break;
				case 10:
					Logger2.checkCondition(false,
							"VideoController: FIXME:: Clyp  not found..");
					break;
				case 11:
					Logger2.checkCondition(
							false,
							"VideoController: FIXME:: Central server unreachable. Please check your internet connection.");
					break;
				case 12:
					errStr += this.currentActivity.getResources().getString(
							R.string.msg_invalid_stream);
					break;
				case 14:
					Logger2.checkCondition(false,
							"VideoController: FIXME:: Unable to start streaming. Remote streaming is in progress.");
					break;
				case 16:
					Logger2.checkCondition(false,
							"VideoController: FIXME:: Streaming has stopped since a recording is in progress.");
					break;
				case 15:
					errStr += this.currentActivity.getResources().getString(
							R.string.str_unable_to_connect)
							+ " ErrorCodeServerErroneousState";

					break;
				case 18:
					errStr += this.currentActivity.getResources().getString(
							R.string.str_unable_to_connect)
							+ " ErrorCodeServerOemIncompatible";
					break;
				default:
					Logger2.logError("Unhandled error case " + errorCode);
					errStr += this.currentActivity.getResources().getString(
							R.string.msg_invalid_stream);
				}

				// Only the peer-busy error shows a dialog: yes reports onError(0) and opens the
				// media message screen for the current call details, while no or cancel only
				// report onError(0). show() does not wait, so the error is also reported to the
				// activity right after.
				if (errorCode == 9) {
					final CallInfo callDetail = XMPPClient.getInstanse()
							.getConnectionDetails().getCallDetail();

					// The dialog is built on a themed wrapper around the activity rather than on
					// the activity context directly.
					final Context ctx = new ContextThemeWrapper(
							this.currentActivity,
							android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							ctx);

					builder.setMessage(errStr);
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (currentActivity instanceof FrameListener) {
								((FrameListener) currentActivity).onError(0);
							}
						}
					});

					builder.setPositiveButton(currentActivity.getResources()
							.getString(R.string.str_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (currentActivity instanceof FrameListener) {
										((FrameListener) currentActivity)
												.onError(0);
									}

									XMPPClient.getInstanse()
											.startMediaMessageActivity(
													callDetail);
								}
							});

					builder.setNegativeButton(currentActivity.getResources()
							.getString(R.string.str_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (currentActivity instanceof FrameListener) {
										((FrameListener) currentActivity)
												.onError(0);
									}
								}
							});

					builder.show();
				}

			}

			Logger2.logInfo("[CSC] Got error in Connected state: Error ("
					+ errStr + " ): " + errorCode);
			// With a FrameListener activity the error goes to the UI; once the server has
			// signalled disconnect through incoming state 2, it is reported as 0 and treated as a
			// proper disconnect.
			if (this.currentActivity != null
					&& this.currentActivity instanceof FrameListener) {
				if (this.serverSentDisconnect) {
					Logger2.logInfo("**** isServerRecivedDisconnectEvent = true means assume proper disconnect even client msg not received other party ****");
					((FrameListener) this.currentActivity).onError(0);
				} else {
					((FrameListener) this.currentActivity)
							.onError(errorCode);
				}
			} else {
				// The shared instance may already be cleared by an earlier teardown path; then
				// nothing more happens and videoState is left unchanged.
				if (instance == null) {
					Logger2.logInfo("[CONNOPT] it is some timing issue already cleaned properly");
					return;
				}

				// Same decision as for state 6, except that a running server is both disconnected
				// and stopped here even when connected is already false; sendDisconnect throws if
				// coreSdk is null.
				if (!connected && !serverRunning) {
					Logger2.logInfo("[CONNOPT] call ended ConnectionStateDisconnected  videoState = "
							+ this.videoState);
					clearInstance();
					XMPPClient.getInstanse().callEnded(0);
					return;
				} else if (serverRunning) {

					Logger2.logInfo("[CONNOPT] going to stopServer");
					sendDisconnect();
					stopServer();
				} else {
					Logger2.logInfo("[CONNOPT] nothing action taken simply leaving");
				}
			}
			// Reached after every error except the two early returns above.
			this.videoState = 0;
			// the error state is not forwarded as a state change
			return;
		default:
			break;
		}

		if (this.currentActivity != null
				&& this.currentActivity instanceof FrameListener) {
			((FrameListener) this.currentActivity)
					.onStateChanged(connectionState);
		}
	}

	@Override
	public final void onVideoSourceChanged(boolean available) {
		// On loss of the video source the activity gets code 0 and the session is disconnected
		// directly through the SDK, without changing connected as sendDisconnect would.
		if (!available) { // ERROR
			Logger2.logError("Video source not available");
			if (this.currentActivity != null)
				if (this.currentActivity instanceof FrameListener) {
					((FrameListener) this.currentActivity).onError(0);
				}

			coreSdk.disconnect();
			videoState = 0;
		} else {
			Logger2.logError("Video source connected..");
		}
	}

	@Override
	public final void onFrameReceived(final InputFrame inputVideoFrame) {
		// The frame goes to the activity's onFrameReady; when no listener can take it, it is freed
		// here so it is not left unreleased.
		if (this.currentActivity != null
				&& this.currentActivity instanceof FrameListener) {
			((FrameListener) this.currentActivity).onFrameReady(inputVideoFrame);
		} else {
			Logger2.logError("FIXME:: Data is nor being pushed to Activity..");
			inputVideoFrame.free();
		}
	}

	@Override
	public final void onPlaybackStarted(int previewWidth, int presentHeight,
			int videoFormat, int framesPerSecond) {
		Logger2.logInfo("UI Callback startPlayback invoked videoState = "
				+ videoState + " cancelled = " + cancelled
				+ " currentActivity = " + currentActivity);
		// Asserts the state is not already 4; the branch below sends the format to the activity at
		// most once until videoState changes again, because it then sets 4.
		Logger2.checkCondition(
				videoState != 4,
				"Invalid Video state");

		if (!cancelled) {
			if (videoState != 4) {
				if (this.currentActivity != null
						&& this.currentActivity instanceof FrameListener) {
					((FrameListener) this.currentActivity).onFormatChanged(
							previewWidth, presentHeight, videoFormat);
					// Set only when a listener received the format, so a later call tries again if
					// no activity was attached.
					videoState = 4;
				}

			}
		}
	}

	public final boolean getServerRunning() {
		return this.serverRunning;
	}

	@Override
	public final void onServerStarted() {
		// A listening activity is notified through onStop, not onStart; with no activity only a
		// log line results.
		if (this.currentActivity != null
				&& this.currentActivity instanceof FrameListener) {
			((FrameListener) this.currentActivity).onStop();
		}

		if (this.currentActivity == null) {
			Logger2.logError("[DEV] non initiator, try starting remote, waiting for handleIncomingConnection");
		}
	}

	@Override
	public final void onClockUpdated(long clockValue) {
		if (this.currentActivity != null
				&& this.currentActivity instanceof FrameListener) {
			((FrameListener) this.currentActivity).onTimestamp(clockValue);
		}
	}

	@Override
	public final void onBufferingStatusChanged(boolean isBuffering,
			double bufferRate) {
		// Only the buffer rate is forwarded; isBuffering is not passed on.
		if (this.currentActivity != null
				&& this.currentActivity instanceof FrameListener) {
			((FrameListener) this.currentActivity).onRateChanged(bufferRate);
		}
	}

	@Override
	public void onCapturerStarting() {
		if (this.currentActivity != null
				&& this.currentActivity instanceof FrameListener) {
			((FrameListener) this.currentActivity).onStart();
		}
	}

	public final void flipCamera3() {
		coreSdk.flipCamera();
	}

	@Override
	public void onCameraFlipped() {
	}

	@Override
	public void onClockInitialized() {
	}

	public final void setFlashEnabled(boolean value) {
		coreSdk.enableFlash(value);
	}

	public final boolean isFlashSupported2() {
		return coreSdk.isFlashSupported();
	}

	public final CoreSdkInterface getCoreSdk() {
		return coreSdk;
	}

	public final int getVideoState() {
		return videoState;
	}

	public final boolean isConnected() {
		return connected;
	}

	/**
	 * Either streams now or defers: before the connection is ready it sets needToStartStreaming,
	 * which the connected case of onConnectionStateChanged consumes. Calling it twice before ready
	 * still starts streaming only once.
	 */
	public final void startStreamingIfReady() {
		if (connectionReady) {
			Logger2.logDebug("[CONNOPT] going to call startStreaming");
			coreSdk.startStreaming();
		} else {
			needToStartStreaming = true;
			Logger2.logDebug("[CONNOPT] startStreaming: needToStartStreaming = "
					+ needToStartStreaming);
		}
	}

	/**
	 * Only drops the static reference; the SDK session and flags are untouched, and getInstance
	 * returns null afterwards while this object can still get callbacks.
	 */
	public static void clearInstance() {
		Logger2.logInfo("[CONNOPT] setting setFreeVideoController");
		instance = null;
	}

	/**
	 * Cancels a deferred streaming request so the next connected event does not start streaming.
	 */
	public final void clearNeedToStart() {
		needToStartStreaming = false;
	}

	@Override
	public final void onRelayInfoReceived(String relayIP, int relayPort) {
		Logger2.logInfo("relayIP = " + relayIP + " relayPort = " + relayPort);
		// Right now it is sending to Relay IP and Relay Port to Other person
		if (XMPPClient.getInstanse().getConnectionDetails() != null) {
			XMPPClient.getInstanse().sendRelayIpPortDetails(relayIP,
					String.valueOf(relayPort));
		}
	}

	@Override
	public final void onTurnSessionBound() {
		// Starts the responder's media connection once the TURN session is bound, only when the
		// shared instance exists, connection details are present, this side is not the initiator
		// and not yet connected.
		if (getInstance() != null) {
			if (XMPPClient.getInstanse().getConnectionDetails() != null) {
				if (!XMPPClient.getInstanse().getConnectionDetails()
						.isInitiator() && !connected) {
					Logger2.logError("[HIC] connection accepted, start connecting to initiator...");
					boolean audioOnly = XMPPClient.getInstanse()
							.getConnectionDetails().isAudioOnly();
					Logger2.logError("[SRTC] call start");

					// Media type 0 for audio-only calls and 3 otherwise; for example an audio-only
					// call connects with 0.
					int mediaType = audioOnly ? 0 : 3;

					Logger2.logDebug("[CONNOPT] ******** going to start *************");
					// videoState is set to 1 and cancelled cleared before connecting, so a later
					// onPlaybackStarted can notify the activity.
					this.videoState = 1;
					cancelled = false;
					coreSdk.connect("dummy", "0000", mediaType, "Android",
							"Android", "Android", "1.0", "en", "Samsung",
							0, 0);
				}
			}
		}
	}

	@Override
	public final int onRemoteVideoStartRequested() {
		// The request is ignored and 0 returned; the stop request below behaves the same.
		return 0;
	}

	@Override
	public final int onRemoteVideoStopRequested() {
		return 0;
	}

	@Override
	public void onBatteryStatusReceived(boolean charging, int batteryLevel) {

	}

	@Override
	public void onCallEnded(int reason, int extra) {

	}

	@Override
	public void onIncomingConnection(int incomingConnState, int activeVideoId) {
		// States 5 and 6 toggle serverRunning, 1 marks connected, 2 records the server's
		// disconnect; the raw state and video id then go to the activity through onSizeChanged,
		// and without an activity the teardown below runs.
		Logger2.logError("[HIC] handleIncomingConnection incomingConnState = "
				+ incomingConnState);
		if (5 == incomingConnState) { // server started
			if (XMPPClient.getInstanse().getConnectionDetails() != null) {
				serverRunning = true;
				if (!XMPPClient.getInstanse().getConnectionDetails()
						.isInitiator()) {
					if (!connected) {
						Logger2.logError("[HIC] handleIncomingConnection audioOnly = "
								+ false);
					}

				}

			} else {
				Logger2.checkCondition(
						false,
						"[CONNOPT] fix this,   this is not correct for IncomingConnectionServerStarted");
			}

		} else if (6 == incomingConnState) { // server stopped
			serverRunning = false;

		} else if (incomingConnState == 1) { // connected

			Logger2.logInfo("check XMPPClient.getInstanse().getConnectionDetails() = "
					+ XMPPClient.getInstanse().getConnectionDetails());
			if (XMPPClient.getInstanse().getConnectionDetails() != null) {
				if (!XMPPClient.getInstanse().getConnectionDetails()
						.isInitiator()) {

					if (!connected) {
						Logger2.logError("[HIC] handleIncomingConnection audioOnly = "
								+ false);

						// The responder resets audio-only to false on its first connection.
						XMPPClient.getInstanse().getConnectionDetails()
								.setAudioOnly(false);
					}

				} else {

					// call acceptIncomingConnection
					if (XMPPClient.getInstanse().getConnectionDetails() != null
							&& XMPPClient.getInstanse().getConnectionDetails()
									.isInitiator()) {
						boolean audioOnly = XMPPClient.getInstanse()
								.getConnectionDetails().isAudioOnly();
						Logger2.logError("[SRTC] call acceptIncomingConnection");
						// The initiator accepts with the same media type rule as
						// onTurnSessionBound: 0 for audio-only, else 3.
						coreSdk.acceptIncomingConnection("sampleuser", "0000",
								audioOnly ? 0 : 3,
								"Android", "Android", "Android", "1.0", "en",
								"Samsung", 0, 0);
					}

				}

				// Set for both roles, which stops onTurnSessionBound from connecting again.
				connected = true;

			} else {

				Logger2.checkCondition(
						false,
						"[CONNOPT] fix this,   this is not correct for IncomingConnectionStateConnected");
			}
		} else if (incomingConnState == 2) { // disconnected
			Logger2.logDebug("[CONNOPT] isServerRecivedDisconnectEvent is true");
			serverSentDisconnect = true;
		}

		if (this.currentActivity != null
				&& this.currentActivity instanceof FrameListener) {
			((FrameListener) this.currentActivity).onSizeChanged(
					incomingConnState, activeVideoId);
		}

		if (this.currentActivity == null) {

			Logger2.logError("[HIC] handleIncomingConnection incomingConnState = "
					+ incomingConnState);
			if (incomingConnState == 2) {
				Logger2.logError("[HIC] handleIncomingConnection else, videoState = "
						+ this.videoState);

				// With no activity and a server disconnect: if the call screen never started, the
				// call is ended when the SDK already reports 6 (the value onConnectionStateChanged
				// treats as disconnected), otherwise a disconnect is sent, and the server is
				// stopped in both cases; if the screen exists, the state goes back to the SDK.
				if (!XMPPClient.getInstanse().isCallActivityStarted()) {

					if (coreSdk.getConnectionState() == 6) {
						Logger2.logError("[HIC] handleIncomingConnection else 1");
						XMPPClient.getInstanse().callEnded(0);
					} else {
						Logger2.logError("[HIC] handleIncomingConnection else 2");
						Logger2.logError("[HSR] call handleStopRemote");
						sendDisconnect();
					}

					Logger2.logError("[HIC] handleIncomingConnection stopServer");
					stopServer();

				} else {
					coreSdk.handleIncomingConnection(incomingConnState,
							false, -1);
				}

			} else if (6 == incomingConnState) {

				// When the server stops while the SDK connection is also at 6, the call is
				// reported ended before the instance is dropped, the reverse of the order in
				// stopServer.
				if (coreSdk.getConnectionState() == 6) {
					Logger2.logError("[HIC] handleIncomingConnection else 1");
					XMPPClient.getInstanse().callEnded(0);
					clearInstance();
				}

			} else {
				Logger2.logError("[HIC] handleIncomingConnection audioOnly = "
						+ false);
				Logger2.logError("[HIC] incomingConnState = "
						+ incomingConnState);
			}
		}
	}

	@Override
	public void onTurnError(int error) {

	}

	@Override
	public void onP2PConnectionEstablished() {

	}
}
