package com.selririx.android.cliyp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.contacts.TemplateMessageAdapter;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.SideSizes;
import com.selririx.sdk.WindowLayout;
import com.selririx.videocontrol.AppConfig;
import com.selririx.videocontrol.CallController;
import com.selririx.xmpp.ConnectionDetails;
import com.selririx.xmpp.XMPPClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sliq.android.sliq.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

// Call status values: -1 disconnected, 0 none, 1 connecting, 2 starting,
// 3 ringing, 4 streaming.
public class CallActivityNew extends Activity implements SensorEventListener,
		GestureDetector.OnGestureListener, View.OnClickListener, CallStateCallback,
		ActionListener, NetworkStateListener.NetworkStateCallback, BufferReleaseListener,
		AppConfig.AudioListener, CallController.CallContollerCallback, CallController.CallListener {

	/**
	 * These are static, so the last video size reported by onVideoSizeChanged carries over to
	 * the next instance of this activity.
	 */
	private static int videoWidth = 150; // initially some dummy value
	private static int videoHeight = 200; // initially some dummy value
	/**
	 * Fractions of the player window. 0.2 is the margin added around the small-mode player in
	 * updatePlayerView and the end point of the resize animation; 0.4 is where that animation
	 * starts and sets the initial sizePercent of 40.
	 */
	private static float reductionPercent = 0.2f;
	private static float largeReductionPercent = 0.4f;
	/**
	 * Overlay shown while video is off on a side. In the audio layout it also takes taps and
	 * toggles the controls.
	 */
	private RelativeLayout disablePreviewPlayerBackground;
	// Video View for Cliyp preview window.
	private TextureView cameraPreview;
	// Views
	private RelativeLayout initiatorCallView;
	private RelativeLayout receiverCallView;
	private LinearLayout acceptRejectLayout;
	private ImageButton micButton;
	private ImageButton cameraButton;
	private ImageButton speakerButton;
	private ImageButton flashButton;
	private ImageButton bluetoothButton;
	private ImageButton videoOnOffButton;

	private TextView titleView;
	private TextView subtitleView;
	private ImageView profilePicture;
	private ImageView profilePictureBackground;
	private LinearLayout bottomLayout;
	private LinearLayout bottomLayoutWidgets;

	/**
	 * Snapshot refreshed by updateUI from the controller. The touch handlers and updatePlayerView
	 * read its status from here, not from the controller.
	 */
	CallController.CallState callState;
	private String callEndDate;
	private GestureDetector gestureDetector;
	private OrientationEventListener orientationListener;
	private WindowLayout windowInfo;
	/**
	 * Replaced by onFrameInfoChanged; updatePlayerView reads windowMode, orientation and the
	 * aspect width and height from it.
	 */
	private CallController.FrameInfo frameInfo; // For video aspect ratio and orientation.
	// Flags
	private boolean cameraTextureReady;
	/**
	 * Set by the camera and player surface listeners. Only when both are true is
	 * checkPlayerPreviewRunnable posted; once both are false, checkAndStartCallService moves the
	 * call to CallService. Streaming in updateUI also sets the camera flag.
	 */
	private boolean playerTextureReady;
	private PowerManager powerManager;
	private Listing remoteUser;
	private AdView adView;
	private NetworkStateListener networkStateListener;
	private SimpleDateFormat clockFormat;
	private FinishCallReceiver finishReceiver;
	CallController callController;
	ConnectionDetails connectionDetails;
	private AppConfig audioRouter;
	private View decorView;
	private View logoView;
	private RelativeLayout mainLayout;
	private TextureView dummyTextureView;
	private FrameLayout playerRootLayout;
	// Cliyp player window.
	private TextureView playerView;
	private FrameLayout rootLayout;

	/**
	 * Removed by BatteryStatusReceiver while charging. When it runs and the activity is not
	 * finishing, it shows the dialog that offers to restore video.
	 */
	private Runnable moveVideoRunnable = new Runnable() {

		@Override
		public void run() {
			Logger2.logInfo("CallActivityNew  moveVideoRunnable started");
			if (!isFinishing()) {
				showLowBatteryDialog();
			}
		}
	};

	/**
	 * Posted one second after BatteryStatusReceiver sees the battery drain below 10% during video,
	 * so checkAndMoveAudioOnlyCall can decide whether to stop video.
	 */
	private Runnable moveAudioRunnable = new Runnable() {

		@Override
		public void run() {
			Logger2.logInfo("CallActivityNew  moveAudioRunnable started");
			if (!isFinishing()) {
				checkAndMoveAudioOnlyCall();
			}
		}
	};

	private BatteryStatusReceiver batteryReceiver = null;
	private boolean isInitiator = false;
	private boolean isAudioOnly = false;
	private int displayHeight = 0;
	private int displayWidth = 0;
	private int calculatedWidth = 0;
	private int calculatedHeight = 0;
	private boolean controlsHidden = false;
	/**
	 * Where the preview is placed by transformPreviewSurface: the center of the preview when
	 * centerOnTouch is true, its top-left corner when false.
	 */
	private float touchX = 0.0f;
	private float touchY = 0.0f;
	private boolean centerOnTouch = true;
	/**
	 * While true, updatePlayerView recomputes touchX and touchY from the player window. A drag
	 * sets it false so the dragged position survives the next layout.
	 */
	private boolean needsResize = true;
	/**
	 * Preview's short side as a percent of the display's short side; it starts at 40. It becomes
	 * 100 when remote video is off, and savedSizePercent brings the old value back when remote
	 * video returns.
	 */
	private int sizePercent = (int) (largeReductionPercent * 100.0f);
	private int savedSizePercent = 100;
	/**
	 * While true, neither onAdLoaded nor control toggling makes the ad layout visible. The ad
	 * close button sets it.
	 */
	private boolean adClosed = true;
	private int showControlsCounter = 0;
	private boolean isAnimating = false;
	private boolean isTouched = false;
	/**
	 * Starts at -1 so the first orientation event differs from every Surface rotation (0 to 3) and
	 * triggers a full relayout.
	 */
	private int currentRotation = -1;
	private BroadcastReceiver screenReceiver = null;
	private SensorManager sensor_manager = null;
	private Sensor proximity_sensor = null;
	private PowerManager pwr = null;
	private PowerManager.WakeLock wakelock = null;
	/**
	 * resumeAd builds and resumes the banner only when this is above 0. onNetworkStateChanged sets
	 * it.
	 */
	private int network_class = -1;
	/**
	 * Set by onRemoteRinging so that a late status 1 or 2 update leaves the ringing subtitle in
	 * place and a status 3 update does not replay the ring alert.
	 */
	private boolean isRinging = false;
	private ArcView dataArcView = null;
	String pendingText = "";
	/**
	 * Milliseconds taken from System.nanoTime. Control toggles closer than 250 ms to the previous
	 * one are dropped.
	 */
	private long lastTouchEventTime = 0;
	private CallStateListener callStateMonitor = null;

	/** Ends this call when XMPPClient or the reconnect screen asks, with the reason they give. */
	private final VisibilityListener forceStopListener = new VisibilityListener() {

		@Override
		public void onCallMerged() {
		}

		@Override
		public void onForceStopCall(int endReason) {
			callController.endCall(endReason);
		}
	};

	/**
	 * Posted 300 ms after onResume when the remote camera is off, so the player is hidden and the
	 * preview fills the screen once layout has settled.
	 */
	private Runnable resetPlayerViewRunnable = new Runnable() {

		@Override
		public void run() {
			resetPlayerView();
		}
	};

	/**
	 * Posted 200 ms after both surfaces are ready. It brings the views in line with the camera
	 * flags and then tries auto-accept.
	 */
	private Runnable checkPlayerPreviewRunnable = new Runnable() {

		@Override
		public void run() {
			Logger2.logInfo("CallActivityNew  checkPlayerPrivewRunnable started");
			if (!isFinishing()) {
				// The full background is shown only on the first run with both cameras off.
				// Setting firstLaunchDone right after keeps later runs from doing it again.
				if (isPrivewAndPlayerStopped()
						&& !connectionDetails.isFirstLaunchDone()) {
					findViewById(R.id.disable_preview_player_background)
							.setVisibility(View.VISIBLE);
				}
				connectionDetails.setFirstLaunchDone(true);
				if (!connectionDetails.isEnabledRemoteCamera()) {
					resetPlayerView();
				} else {
					findViewById(R.id.disable_preview_player_background)
							.setVisibility(View.GONE);
				}
				if (!connectionDetails.isEnabledLocalCamera()) {
					disableCapturer(false);
				} else {
					findViewById(R.id.disable_preview_player_background)
							.setVisibility(View.GONE);
				}
				// Auto-accept runs here so that an incoming call is accepted only after both
				// surfaces exist.
				checkAutoAccept();
			}
		}
	};

	/**
	 * Posted 200 ms after the streaming layout in updateUI. Unlike the launch check, it only hides
	 * the player or preview and then reapplies the background and layout rules.
	 */
	private Runnable adjustPlayerPreviewRunnable = new Runnable() {

		@Override
		public void run() {
			Logger2.logInfo("CallActivityNew  adjustPlayerPrivewRunnableAtStreaming started");
			if (!isFinishing()) {
				if (isPrivewAndPlayerStopped()
						&& !connectionDetails.isFirstLaunchDone()) {
					findViewById(R.id.disable_preview_player_background)
							.setVisibility(View.VISIBLE);
				}
				if (!connectionDetails.isEnabledRemoteCamera()) {
					playerView.setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.disable_preview_player_background)
							.setVisibility(View.GONE);
				}
				if (!connectionDetails.isEnabledLocalCamera()) {
					cameraPreview.setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.disable_preview_player_background)
							.setVisibility(View.GONE);
				}
				checkAndShowBackgroundForVideoViewState();
			}
		}
	};

	/**
	 * Posted by onStreamingStarted when the camera was switched off before streaming began. A peer
	 * reporting engine version below 3 instead gets the camera turned back on, with a toast.
	 */
	private Runnable disableCapturerRunnable = new Runnable() {
		@Override
		public void run() {
			Logger2.logInfo("CallActivityNew  disableCapturererRunnable started");
			if (!isFinishing() && connectionDetails.isNeedToStopCameraAfterStreamingStart()) {
				if (connectionDetails.getPeerCallEngineVersion() < 3 && !isAudioOnly) {
					enableCapturer();

					Toast.makeText(CallActivityNew.this, getResources().getString(R.string.str_peer_old),
							Toast.LENGTH_SHORT).show();

				} else {
					disableCapturer(true);
				}
			}
		}
	};
	/**
	 * When run, it attaches the click listener to the caller camera button again;
	 * removeAllCallbacks cancels it.
	 */
	private Runnable cameraClickRunnable = new Runnable() {

		@Override
		public void run() {
			findViewById(R.id.callerImageCamera).setOnClickListener(
					CallActivityNew.this);
		}
	};
	private ListView emoticonList = null;
	private TemplateMessageAdapter emoticonAdapter = null;
	/**
	 * Counts automatic Bluetooth switch-on attempts. handleBluetoothHeadsetStateChange stops
	 * scheduling more after 5, spaced 250 ms apart.
	 */
	private int bluetoothRetryCount = 0;
	private Runnable bluetoothRetryRunnable = new Runnable() {

		@Override
		public void run() {
			bluetoothRetryCount++;
			switchOnBluetooth();
		}
	};
	/**
	 * Set when the speaker button or a wired headset forces Bluetooth off, so the Bluetooth state
	 * 0 or 3 that follows does not reroute audio to the default. It is cleared after that state is
	 * handled.
	 */
	private boolean speakerSwitchPending = false;
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Every runnable in
	 * this class is posted here, and removeAllCallbacks clears it.
	 */
	Handler handler = new Handler();

	private Runnable hideControlsRunnable = new Runnable() {

		@Override
		public void run() {
			hideControls();
		}
	};

	/**
	 * Shrinks currentReductionPercent from 0.4 to 0.2 in steps of (0.4 - 0.2) / 5 = 0.04, one step
	 * every 50 ms: 0.4, 0.36, 0.32, 0.28, 0.24, 0.2. Each step is rounded to hundredths so the
	 * final value compares equal to reductionPercent in onSingleTapUp.
	 */
	private Runnable resizeAnimationRunnable = new Runnable() {

		@Override
		public void run() {
			// Window mode 1 is the small screen mode.
			if (frameInfo.windowMode == 1) {
				// The relayout is posted before the step, so every value, including the last,
				// reaches updatePlayerView.
				handler.post(updatePlayerViewRunnable);
				if (currentReductionPercent > reductionPercent) {
					float reduction = (largeReductionPercent - reductionPercent) / 5.0f;
					currentReductionPercent = Math.round((currentReductionPercent - reduction) * 100.0f) / 100.0f;
					Logger2.logError("mCurrentReductionPercent = " + currentReductionPercent + " reduction = " + reduction);
					handler.postDelayed(resizeAnimationRunnable, 50);
				}
			} else {
				// The window left small mode during the animation, so the reduction is reset to
				// the large value and the player is laid out once more.
				Logger2.logError("Stopping resize animation as window moved to full screen");
				currentReductionPercent = largeReductionPercent;
				handler.removeCallbacks(resizeAnimationRunnable);
				handler.post(updatePlayerViewRunnable);
			}
		}
	};

	/**
	 * Once running, it posts itself again every 4000 ms and counts each tick in
	 * showControlsCounter.
	 */
	private Runnable controlsTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			showControlsCounter++;
			handler.removeCallbacks(controlsTimeoutRunnable);
			handler.postDelayed(controlsTimeoutRunnable, 4000);
		}
	};

	/**
	 * Share of the free player area that the preview takes in small mode. Single taps switch it
	 * between 0.2 and 0.4.
	 */
	private float currentReductionPercent = reductionPercent;

	/**
	 * Starts at -1 so the first streaming layout counts as a window mode change.
	 */
	private int lastWindowMode = -1;

	private Runnable updatePlayerViewRunnable = new Runnable() {

		@Override
		public void run() {
			updatePlayerView();
		}
	};

	private double totalSent = 0;
	private double totalReceived = 0;
	/**
	 * Total shown and reported: the partial duration carried over plus the current session, in
	 * milliseconds.
	 */
	private long current_call_duration_ms = 0;

	/**
	 * Set in onCreate from the partial call detail's getCallType() value times 1000, when that
	 * value is above 0.
	 */
	private long partial_call_duration_ms = 0;
	/**
	 * Counted down once per duration tick; at 0 or below the battery is checked again. It is reset
	 * to the battery percent (37% gives about 37 ticks), to at least 5, to 1800 (30 minutes) after
	 * a popup or forced stop, and to 10 after video is enabled.
	 */
	private int checkBatteryAfterSec = 5;

	private Runnable durationTickRunnable = new Runnable() {

		@Override
		public void run() {
			updateCallDuration();
		}
	};

	/**
	 * Tick time in milliseconds from System.nanoTime. updateCallDuration subtracts the call
	 * state's start time from it.
	 */
	private long callEndTimeMs = 0;

	private TextView callDuraion = null;

	private View durationView = null;

	private SimpleDateFormat dateformat = null;

	private SimpleDateFormat durationFormat = null;

	/**
	 * Makes the listener registration in onResume happen once. releaseResources clears it when the
	 * listeners are removed.
	 */
	private boolean acquiredResources = false;

	/**
	 * Posted when the call turns audio-only while the display is rotated. It lays out again at the
	 * current size, locks portrait, and shows the profile and controls.
	 */
	private Runnable forceOrientationRunnable = new Runnable() {

		@Override
		public void run() {
			Logger2.logInfo("CallActivityNew  forceOrienationChange enter");
			updatePlayerView();
			rotateControls();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			showProfile();
			showControls();
		}

	};

	private RelativeLayout arcViewParent = null;

	AlertDialog alertDialog = null;

	/**
	 * Posted 7 seconds after the free data time ends, so the duration and arc views are updated
	 * again.
	 */
	private Runnable wifiFreeDataOverRunnable = new Runnable() {

		@Override
		public void run() {
			Logger2.logInfo("CallActivityNew onWifi free data duration over");
			if (!isFinishing()) {
				updateDataUsageView();
			}
		}
	};

	// Rotates the call controls to match the current display rotation.
	private void rotateControls() {
		// Does nothing until updateDisplayDimensions has filled displayWidth and displayHeight.
		Logger2.logError("ORC:" + displayHeight);
		if (displayWidth > 0 && displayHeight > 0) {
			Display display = getWindowManager().getDefaultDisplay();
			boolean isPortrait = display.getRotation() == Surface.ROTATION_0
					|| display.getRotation() == Surface.ROTATION_180
					|| (display.getRotation() != Surface.ROTATION_90
							&& display.getRotation() != Surface.ROTATION_270);
			// An audio-only call keeps the controls upright in portrait even when the display is
			// turned.
			if (!isPortrait && isPrivewAndPlayerStopped()) {
				isPortrait = true;
			}
			// In landscape the call view turns 270 degrees and each button 90 the other way, so
			// the icons stay upright on screen.
			int buttonRotation;
			int layoutRotation;
			if (isPortrait) {
				buttonRotation = 0;
				layoutRotation = 0;
			} else {
				layoutRotation = 270;
				buttonRotation = 90;
			}
			micButton.setRotation(buttonRotation);
			cameraButton.setRotation(buttonRotation);
			speakerButton.setRotation(buttonRotation);
			flashButton.setRotation(buttonRotation);
			bluetoothButton.setRotation(buttonRotation);
			videoOnOffButton.setRotation(buttonRotation);
			// Both bottom bars take displayHeight as their width, so the bars still span the
			// screen after the call view is turned in landscape.
			RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			bottomParams.width = displayHeight;
			bottomParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bottomLayout.setLayoutParams(bottomParams);
			RelativeLayout.LayoutParams widgetParams = (RelativeLayout.LayoutParams) bottomLayoutWidgets.getLayoutParams();
			widgetParams.width = displayHeight;
			widgetParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bottomLayoutWidgets.setGravity(Gravity.CENTER_VERTICAL);
			bottomLayoutWidgets.setLayoutParams(widgetParams);
			View callView;
			ImageButton endButton;
			if (initiatorCallView.getVisibility() == View.VISIBLE) {
				callView = initiatorCallView;
				endButton = (ImageButton) findViewById(R.id.callerButtonReject);
			} else {
				callView = receiverCallView;
				endButton = (ImageButton) findViewById(R.id.calleeButtonDisconnect);
			}
			RelativeLayout.LayoutParams callViewParams = (RelativeLayout.LayoutParams) callView.getLayoutParams();
			// In landscape the turned view is pushed right by the side difference, for example
			// 1920 - 1080 = 840 px.
			callViewParams.leftMargin = isPortrait ? 0 : displayWidth - displayHeight;
			callView.setLayoutParams(callViewParams);
			callView.setRotation(layoutRotation);
			// The end-call icon is decoded again and drawn into a new bitmap with the button
			// rotation applied.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.call_disconnect_n);
			Matrix matrix = new Matrix();
			matrix.postRotate(buttonRotation);
			endButton.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		}
	}

	/**
	 * Run from the OK button of the low-battery dialog. During streaming it restarts local capture
	 * and sends requestRemoteVideoStop(false, ...) with the battery level to get the peer's video
	 * back.
	 */
	private void restoreVideoCall() {
		if (!isFinishing() && callController.getCallState().getStatus() == 4) {
			if (!connectionDetails.isEnabledLocalCamera()) {
				enableCapturer();
			}
			if (!connectionDetails.isEnabledRemoteCamera()) {
				callController.requestRemoteVideoStop(false, (int) DevUtil.getBatteryLevel(getApplicationContext()));
			}
		}
	}

	/**
	 * Reads the status through the callController field; the static instance is only checked for
	 * null.
	 */
	private boolean isCallActive() {
		return CallController.getInstance() != null
				&& callController.getCallState().getStatus() != -1;
	}

	/**
	 * Runs from a surface destroy callback and acts once neither surface is ready. It drops the
	 * listeners, resets the XMPP minimize and lock flags, starts CallService, and registers
	 * FinishCallReceiver for an action that ends with this call's id.
	 */
	private void checkAndStartCallService() {
		if (!cameraTextureReady && !playerTextureReady) {
			releaseResources();
			XMPPClient.getInstanse().resetScreenMinimizeAndLockFlags();
			Logger2.logError("CallActivityNew  Starting CallService " + callController.getCallState().getStatus());
			startService(new Intent(this, CallService.class));
			if (!isFinishing()) {
				if (finishReceiver == null) {
					Logger2.logInfo("CallActivityNew checkAndStartCallService: initializing stopReceiver");
					finishReceiver = new FinishCallReceiver();
					IntentFilter intentFilter = new IntentFilter();
					// Including the call id means only a finish broadcast for this call reaches
					// the receiver.
					intentFilter.addAction("com.cliypcall.sliq.work"
							+ connectionDetails.getCallDetail().getCallId());
					registerReceiver(finishReceiver, intentFilter);
				} else {
					Logger2.logInfo("CallActivityNew checkAndStartCallService: skipping initializing stopReceiver because already initialized");
				}
			}
		}
	}

	@Override
	public void onCallRinging() {
		Logger2.logNotice("PKMKC -------------- Phone Ringing Started    --------------------------------  ");
	}

	/**
	 * Ends the call with reason 36 after setting end info (2, 35). updateUI skips the call-end
	 * screen for reason 36.
	 */
	@Override
	public void onCallAnswered(int callDuration) {
		Logger2.logNotice("PKMKC -------------- Phone RInging Stopped    --------------------------------  ");
		callController.setCallEndInfo(2, 35);
		callController.endCall(36);
	}

	/**
	 * Three battery bands. At or below 4% with video on, video is forced off with a toast. Below
	 * 10% with video on and no popup shown yet for this ConnectionDetails, a dialog asks first.
	 * Otherwise the next check is set that many ticks away: 7% with the popup already shown gives
	 * 7 ticks.
	 */
	private void checkAndMoveAudioOnlyCall() {
		if (connectionDetails != null) {
			Logger2.logInfo("CallActivityNew enter checkAndMoveAudioOnlyCall ShowedLowBatteryPopup = "
					+ connectionDetails.getShowedLowBatteryPopup());
			float batteryLevel = DevUtil.getBatteryLevel(this);
			if (batteryLevel <= 4.0f && !isPrivewAndPlayerStopped()) {
				if (!isPrivewAndPlayerStopped()) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.str_force_stop_video_power_msg),
							Toast.LENGTH_LONG).show();
					forceStopVideoCallOnPower();
					// 30 * 60 = 1800 one-second ticks, about half an hour before the battery is
					// checked again.
					checkBatteryAfterSec = 30 * 60;
				}
			} else if (batteryLevel < 10.0f
					&& !isPrivewAndPlayerStopped()
					&& connectionDetails.getShowedLowBatteryPopup() == 0) {
				// Only one low-battery dialog is kept: an open one is dismissed before a new one
				// is built.
				if (null != alertDialog) {
					alertDialog.dismiss();
					alertDialog = null;
				}
				String message = getResources().getString(
						R.string.str_stop_video_power_msg);
				Logger2.logInfo("message = " + message);
				LayoutInflater inflater = LayoutInflater.from(this);
				View soundchangeview = inflater.inflate(
						R.layout.custom_alert_view, null);
				ContextThemeWrapper ctw = new ContextThemeWrapper(this,
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				alertDialog = new AlertDialog.Builder(ctw).create();

				alertDialog.setView(soundchangeview);

				TextView txt_msg = (TextView) soundchangeview
						.findViewById(R.id.txt_alert);
				txt_msg.setText(message);
				Button btn_yes = (Button) soundchangeview
						.findViewById(R.id.btn_alert_yes);
				Button btn_cancel = (Button) soundchangeview
						.findViewById(R.id.btn_alert_cancel);
				btn_yes.setText(getResources().getString(R.string.str_ok));
				btn_cancel.setText(getResources()
						.getString(R.string.str_cancel));
				btn_cancel.setVisibility(View.VISIBLE);
				alertDialog.setCanceledOnTouchOutside(false);
				FontHelper.setRobotoRegular(btn_yes);
				FontHelper.setRobotoRegular(btn_cancel);
				FontHelper.setRobotoRegular(txt_msg);
				btn_yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
						forceStopVideoCallOnPower();
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
				Logger2.logInfo("alertDialog = " + alertDialog);

				alertDialog.show();
				// The popup counter goes up after showing, so this band asks only once per
				// ConnectionDetails.
				checkBatteryAfterSec = 30 * 60;
				connectionDetails
						.setShowedLowBatteryPopup(connectionDetails
								.getShowedLowBatteryPopup() + 1);

			} else {
				checkBatteryAfterSec = (int) batteryLevel;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_activity_new);
		// The stored version string is parsed as an int, and any value above 0 shows the
		// reject-with-message button. Later code changes that choice.
		String EmoticonVersion = getSharedPreferences("Cliyp", Context.MODE_PRIVATE)
				.getString("emoticonVerion", "0");
		isRinging = false;
		if (Integer.parseInt(EmoticonVersion) > 0) {
			findViewById(R.id.rejectCallWithMsgBtn).setVisibility(View.VISIBLE);
			Logger2.logNotice("EmoticonVer --- call New Visible = " + EmoticonVersion);
		} else {
			findViewById(R.id.rejectCallWithMsgBtn).setVisibility(View.GONE);
			Logger2.logNotice("EmoticonVer --- call New Gone = " + EmoticonVersion);
		}
		// Orientation stays fixed until streaming switches to FULL_SENSOR in updateUI.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		Logger2.logError("CallActivityNew  onCreate getRequestedOrientation() = "
				+ getRequestedOrientation());
		PackageManager manager = this.getPackageManager();
		try {
			Logger2.logError("CallActivityNew  CallActivityNew Android Application version = "
					+ manager.getPackageInfo(this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		callController = CallController.getInstance();
		// If the controller is gone or a force stop is running, the else branch finishes the
		// activity without binding anything.
		if (callController != null && !callController.isForceStopInProgress()) {
			// Reject-with-message is offered only before streaming (status below 4). This
			// overrides the emoticon check above.
			if (callController.getCallState().getStatus() < 4) {
				findViewById(R.id.rejectCallWithMsgBtn).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.rejectCallWithMsgBtn).setVisibility(View.GONE);
			}
			callController.setCallActivityActive(true);

			if (callController == null) {
				Logger2.assertCondition(false,
						"CallActivityNew mCallController cannot be null");
			}
			callController.setCallback(this);
			// onDestroy unregisters this listener only if XMPPClient still holds this same
			// instance.
			XMPPClient.getInstanse().registerForceStopCallListener(forceStopListener);

			connectionDetails = CallController.getConnectionDetails();
			if (connectionDetails == null) {
				Logger2.assertCondition(false,
						"CallActivityNew mConnectionDetails cannot be null");
			}

			remoteUser = CallController.getRemoteContact();

			isInitiator = connectionDetails.isInitiator();
			isAudioOnly = connectionDetails.isAudioOnly();
			// A partial call detail with a positive getCallType() adds that many seconds to every
			// duration shown.
			if (XMPPClient.getInstanse().getConnectionDetails()
					.getPartialCallDetail() != null
					&& XMPPClient.getInstanse().getConnectionDetails()
							.getPartialCallDetail().getCallType() > 0) {
				partial_call_duration_ms = (XMPPClient.getInstanse()
						.getConnectionDetails().getPartialCallDetail()
						.getCallType() * 1000);
			}
			Logger2.logError("CallActivityNew  mIsInitiator = " + isInitiator
					+ " isPrivewAndPlayerStopped = "
					+ isPrivewAndPlayerStopped());
			Logger2.logError("CallActivityNew  isEnabledLocalCamera = "
					+ connectionDetails.isEnabledLocalCamera()
					+ " isEnabledRemoteCamera = "
					+ connectionDetails.isEnabledRemoteCamera());
			mainLayout = (RelativeLayout) findViewById(R.id.callActivityMainNew);
			playerRootLayout = (FrameLayout) findViewById(R.id.rootPlayerView);
			playerView = (TextureView) findViewById(R.id.callActivityPlayerView);
			dummyTextureView = (TextureView) findViewById(R.id.dummyTextureView);
			rootLayout = (FrameLayout) findViewById(R.id.rootView);
			cameraPreview = (TextureView) findViewById(R.id.textureViewCamera);

			initiatorCallView = (RelativeLayout) findViewById(R.id.InitiatorCallView);
			receiverCallView = (RelativeLayout) findViewById(R.id.ReceiverCallView);
			acceptRejectLayout = (LinearLayout) findViewById(R.id.acceptRejectLayout);
			logoView = findViewById(R.id.call_logo);
			clockFormat = new SimpleDateFormat("HH:mm:ss");

			// An initiator binds the callee-side views and a receiver the caller-side views. Most
			// later code reaches the active set only through these fields.
			if (isInitiator) {
				subtitleView = (TextView) findViewById(R.id.calleeSubtitle);
				titleView = (TextView) findViewById(R.id.calleeTitle);
				profilePicture = (ImageView) findViewById(R.id.calleeProfilePicture);
				profilePictureBackground = (ImageView) findViewById(R.id.calleeProfilePictureBackground);
				bottomLayout = (LinearLayout) findViewById(R.id.callerBottomLayout);
				bottomLayoutWidgets = (LinearLayout) findViewById(R.id.callerBottomLayoutWidgets);

				micButton = (ImageButton) findViewById(R.id.callerImageMic);
				cameraButton = (ImageButton) findViewById(R.id.callerImageCamera);
				speakerButton = (ImageButton) findViewById(R.id.callerImageSpeaker);
				flashButton = (ImageButton) findViewById(R.id.callerImageFlash);
				bluetoothButton = (ImageButton) findViewById(R.id.callerImageBluetooth);
				videoOnOffButton = (ImageButton) findViewById(R.id.callerImageVideoOnOff);

			} else {
				subtitleView = (TextView) findViewById(R.id.callerSubtitle);
				titleView = (TextView) findViewById(R.id.callerTitle);
				profilePicture = (ImageView) findViewById(R.id.callerProfilePicture);
				profilePictureBackground = (ImageView) findViewById(R.id.callerProfilePictureBackground);
				bottomLayout = (LinearLayout) findViewById(R.id.calleeBottomLayout);
				bottomLayoutWidgets = (LinearLayout) findViewById(R.id.calleeBottomLayoutWidgets);

				micButton = (ImageButton) findViewById(R.id.calleeImageMic);
				cameraButton = (ImageButton) findViewById(R.id.calleeImageCamera);
				speakerButton = (ImageButton) findViewById(R.id.calleeImageSpeaker);
				flashButton = (ImageButton) findViewById(R.id.calleeImageFlash);
				bluetoothButton = (ImageButton) findViewById(R.id.calleeImageBluetooth);
				videoOnOffButton = (ImageButton) findViewById(R.id.calleeImageVideoOnOff);
			}

			// The video button shows selected when either camera is enabled.
			if (isPrivewAndPlayerStopped()) {
				videoOnOffButton.setSelected(false);
			} else {
				videoOnOffButton.setSelected(true);
			}

			// Hides everything to a baseline. The real layout waits for updateUI in onResume, once
			// surfaces and listeners are in place.
			updateCallStateUI();

			audioRouter = AppConfig.getInstance(this.getApplicationContext());

			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			powerManager = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);

			mainLayout.setKeepScreenOn(true);

			decorView = getWindow().getDecorView();
			// When the status bar comes back during streaming, the controls are shown too.
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							Logger2.logError("CallActivityNew  onSystemUiVisibilityChange");
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
									&& callController.getCallState().getStatus() == 4) {
								showControls();
							}
						}
					});

			disablePreviewPlayerBackground = (RelativeLayout) findViewById(R.id.disable_preview_player_background);
			// Taps on the audio background toggle the controls during streaming. Down marks the
			// touch, up toggles it if 250 ms have passed since the last toggle, and other actions
			// return false so they pass through.
			disablePreviewPlayerBackground.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = true;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isTouched = true;
						Logger2.logError("CallActivityNew  [TOUCH_EVENTS] Audio Call Layout ACTION_DOWN");
						break;

					case MotionEvent.ACTION_UP:
						Logger2.logError("CallActivityNew  [TOUCH_EVENTS] Audio Call Layout ACTION_UP  isTouched = " + isTouched + " diff = "
								+ ((System.nanoTime() / 1000000) - lastTouchEventTime > 250));
						if (isTouched
								&& callState.getStatus() == 4
								&& ((System.nanoTime() / 1000000) - lastTouchEventTime) > 250) {
							lastTouchEventTime = System.nanoTime() / 1000000;
							if (controlsHidden) {
								showControls();
							} else {
								hideControls();
							}
						}
						isTouched = false;
						break;

					case MotionEvent.ACTION_MOVE:
						Logger2.logError("CallActivityNew  [TOUCH_EVENTS] Audio Call Layout ACTION_MOVE");
						break;

					default:
						ret = false;
						break;
					}
					return ret;
				}
			});

			gestureDetector = new GestureDetector(getApplicationContext(), this);

			// Single touch handler for the video area. It drives the preview drag, the preview tap
			// through the gesture detector, and the control toggle on taps elsewhere. Touches
			// while finishing are taken but ignored.
			rootLayout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					boolean ret = true;
					if (isFinishing()) {
						Logger2.logError(
								"CallActivityNew   [TOUCH_EVENTS]  Ignoring onTouch as Activity is in finishing state");
					} else {

						// The preview's horizontal extent is calculatedHeight and its vertical
						// extent calculatedWidth, matching how transformPreviewSurface stores
						// them. Only touches inside it reach the gesture detector, and only with
						// both cameras on.
						if (event.getX() > cameraPreview.getX() && event.getX() < cameraPreview.getX() + calculatedHeight && event.getY() > cameraPreview.getY()
								&& event.getY() < cameraPreview.getY() + calculatedWidth
								&& connectionDetails.isEnabledLocalCamera() && connectionDetails.isEnabledRemoteCamera()) {
							gestureDetector.onTouchEvent(event);
						}

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Logger2.logError("CallActivityNew  [TOUCH_EVENTS] frameLayout ACTION_DOWN");
							Logger2.logError(
									"CallActivityNew  [TOUCH_EVENTS] mCalculatedHeight = " + calculatedHeight + " mCalculatedWidth = " + calculatedWidth);
							// Before the preview has a computed size (both 0), any down counts as
							// a touch on the preview.
							if (calculatedHeight != 0 && calculatedWidth != 0) {
								Logger2.logError("CallActivityNew  [TOUCH_EVENTS] event.getX() = " + event.getX() + " mTextureView.getX() = "
										+ cameraPreview.getX() + " mCalculatedWidth = " + calculatedWidth);
								Logger2.logError("CallActivityNew  [TOUCH_EVENTS] event.getY() = " + event.getY() + " mTextureView.getY() = "
										+ cameraPreview.getY() + " mCalculatedHeight = " + calculatedHeight);

								if (event.getX() > cameraPreview.getX() && event.getX() < cameraPreview.getX() + calculatedHeight && event.getY() > cameraPreview.getY()
										&& event.getY() < cameraPreview.getY() + calculatedWidth) {
									Logger2.logError("CallActivityNew  [TOUCH_EVENTS] y lies inside");
									Logger2.logError("CallActivityNew  [TOUCH_EVENTS] x lies inside");
									isTouched = true;
								}
							} else {
								isTouched = true;
							}
							break;

						case MotionEvent.ACTION_UP:

							// By operator precedence this reads (not on preview and streaming) or
							// local camera off or remote camera off. So a tap outside the preview
							// during video, or any tap when a camera is off, toggles the controls,
							// with the 250 ms debounce.
							if (!isTouched
									&& callState.getStatus() == 4
									|| !connectionDetails.isEnabledLocalCamera()
									|| !connectionDetails.isEnabledRemoteCamera()) {
								if (((System.nanoTime() / 1000000) - lastTouchEventTime) > 250) {
									Logger2.logError("CallActivityNew  [TOUCH_EVENTS] frameLayout ACTION_UP isControlsHidden = " + controlsHidden + " diff = "
											+ ((System.nanoTime() / 1000000) - lastTouchEventTime));
									lastTouchEventTime = System.nanoTime() / 1000000;
									if (controlsHidden) {
										showControls();
									} else {
										hideControls();
									}
								} else {
									Logger2.logError("CallActivityNew  [TOUCH_EVENTS] skipping due to less gap frameLayout ACTION_UP isControlsHidden = " + controlsHidden);
								}
							} else {
								Logger2.logError("CallActivityNew  [TOUCH_EVENTS] skipping frameLayout ACTION_UP isControlsHidden = "
										+ controlsHidden);
							}
							isTouched = false;
							break;

						// Dragging moves the preview only when both cameras are on and the touch
						// began on it. The finger becomes the preview center, and needsResize is
						// cleared so the next layout keeps that spot.
						case MotionEvent.ACTION_MOVE:
							Logger2.logError("CallActivityNew  [TOUCH_EVENTS] frameLayout ACTION_MOVE");
							if (!connectionDetails.isEnabledLocalCamera()) {
								Logger2.logError("CallActivityNew  [TOUCH_EVENTS] Ignoring onTouch because local camera is stopped");
							} else if (!connectionDetails.isEnabledRemoteCamera()) {
								Logger2.logError("CallActivityNew  [TOUCH_EVENTS] Ignoring onTouch because remote camera is stopped");
							} else if (isTouched
									&& callState.getStatus() == 4) {
								touchX = (int) event.getX();
								touchY = (int) event.getY();
								centerOnTouch = true;
								needsResize = false;
								transformPreviewSurface(touchX, touchY, centerOnTouch);
							}
							break;

						default:
							ret = false;
							break;
						}
					}
					return ret;

				}
			});

			playerTextureReady = false;
			// The dummy surface sits behind the player and is filled with a solid color by
			// fillDummySurface.
			dummyTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture arg0,
						int arg1, int arg2) {
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
					// Returning false while a call is live keeps the SurfaceTexture alive, since
					// the TextureView then leaves releasing it to the client; the controller still
					// holds it.
					boolean ret = true;

					if (CallController.getInstance() != null
							&& callController.getCallState().getStatus() != -1) {
						Logger2.logError("CallActivityNew  dummyTexture onSurfaceTextureDestroyed");
						ret = false;
					}
					return ret;
				}

				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture arg0,
						int arg1, int arg2) {
					if (CallController.getInstance() != null
							&& callController.getCallState().getStatus() != -1) {
						callController.setDummySurface(arg0);
					}
				}

			});

			cameraPreview
					.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

						@Override
						public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
						}

						@Override
						public void onSurfaceTextureSizeChanged(
								SurfaceTexture arg0, int arg1, int arg2) {
							Logger2.logError("CallActivityNew  mCameraPreview onSurfaceTextureSizeChanged");
						}

						@Override
						public boolean onSurfaceTextureDestroyed(
								SurfaceTexture arg0) {
							// When the preview surface goes during a live call, two paths follow.
							// On Android M and later without overlay permission, the call ends
							// with reason 27, the same code as the reject button. Otherwise the
							// call moves to CallService and the texture is kept (false) so
							// onResume can reattach it.
							boolean ret = true;
							Logger2.logError("CallActivityNew  mCameraPreview onSurfaceTextureDestroyed");
							cameraTextureReady = false;
							if (isCallActive()) {
								boolean isOverlayPermissionGranted = true;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (!Settings.canDrawOverlays(CallActivityNew.this)) {
										isOverlayPermissionGranted = false;
									}
								}
								if (!isOverlayPermissionGranted) {
									callController.endCall(27);
									Toast.makeText(
											CallActivityNew.this,
											getResources()
													.getString(
															R.string.str_draw_over_other_apps_disconnect_call),
											Toast.LENGTH_LONG).show();
									Logger2.logNotice("Marshmallow ---- Show alert Back Key -----");
								} else {
									checkAndStartCallService();
									ret = false;
								}
							}
							return ret;
						}

						@Override
						public void onSurfaceTextureAvailable(
								SurfaceTexture arg0, int width, int height) {
							Logger2.logError("CallActivityNew  mCameraPreview onSurfaceTextureAvailable width = "
									+ width + " height = " + height);
							// The display rotation becomes degrees (0, 90, 180, 270) for
							// startCameraPreview; any other value is treated as 0.
							if (CallController.getInstance() != null
									&& callController.getCallState().getStatus() != -1) {
								callController.setCameraSurface(arg0);
								int cameraInputOrientation;
								switch (getWindowManager().getDefaultDisplay().getRotation()) {
								case Surface.ROTATION_0:
									cameraInputOrientation = 0;
									break;
								case Surface.ROTATION_90:
									cameraInputOrientation = 90;
									break;
								case Surface.ROTATION_180:
									cameraInputOrientation = 180;
									break;
								case Surface.ROTATION_270:
									cameraInputOrientation = 270;
									break;
								default:
									cameraInputOrientation = 0;
									break;
								}
								callController.startCameraPreview(
										cameraInputOrientation, arg0, width,
										height);
							}
							// Whichever of the two surface callbacks finishes second posts
							// checkPlayerPreviewRunnable. If a camera is off, the background is
							// shown first so no empty texture is visible in the 200 ms gap.
							cameraTextureReady = true;
							if (playerTextureReady) {
								if (!connectionDetails.isEnabledRemoteCamera()
										|| !connectionDetails.isEnabledLocalCamera()) {
									findViewById(
											R.id.disable_preview_player_background)
											.setVisibility(View.VISIBLE);

								}
								handler.postDelayed(checkPlayerPreviewRunnable,
										200);
							} else {
								Logger2.logError("CallActivityNew  checkPlayerPrivewRunnable not calling mIsPlayerTextureInitialized = "
										+ playerTextureReady);
							}
						}
					});

			// Mirrors the preview listener for the remote video surface: the same destroy
			// handling, and the same 200 ms check once the camera surface is also ready.
			playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture arg0,
						int arg1, int arg2) {
					Logger2.logError("CallActivityNew  mPlayerView onSurfaceTextureSizeChanged");
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
					boolean ret = true;
					Logger2.logError("CallActivityNew  mPlayerView onSurfaceTextureDestroyed");
					playerTextureReady = false;

					if (isCallActive()) {
						boolean isOverlayPermissionGranted = true;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (!Settings.canDrawOverlays(CallActivityNew.this)) {
								isOverlayPermissionGranted = false;
							}
						}
						if (!isOverlayPermissionGranted) {
							callController.endCall(27);
							Toast.makeText(
									CallActivityNew.this,
									getResources()
											.getString(
													R.string.str_draw_over_other_apps_disconnect_call),
									Toast.LENGTH_LONG).show();
							Logger2.logNotice("Marshmallow ---- Show alert Back Key -----");
						} else {
							checkAndStartCallService();
							ret = false;
						}
					}
					return ret;
				}

				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture arg0,
						int width, int height) {
					// Marked ready before the controller check, so the readiness pairing works
					// even when the call has ended.
					playerTextureReady = true;
					Logger2.logError("CallActivityNew  mPlayerView onSurfaceTextureAvailable");
					if (CallController.getInstance() != null
							&& callController.getCallState().getStatus() != -1) {
						callController.setPlayerSurface(arg0);
					}
					if (cameraTextureReady) {
						if (!connectionDetails.isEnabledRemoteCamera()
								|| !connectionDetails.isEnabledLocalCamera()) {
							findViewById(R.id.disable_preview_player_background)
									.setVisibility(View.VISIBLE);

						}

						handler.postDelayed(checkPlayerPreviewRunnable, 200);
					} else {
						Logger2.logError("CallActivityNew  checkPlayerPrivewRunnable not calling mIsCameraTextureInitialized = "
								+ cameraTextureReady);
					}
				}
			});

			// Proximity dimming setup. On SDK above 19 a proximity screen-off wake lock is used;
			// otherwise onSensorChanged falls back to window brightness.
			sensor_manager = (SensorManager) this
					.getSystemService(Context.SENSOR_SERVICE);
			if (sensor_manager != null) {
				proximity_sensor = sensor_manager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				if (proximity_sensor != null) {
					pwr = (PowerManager) getSystemService(Context.POWER_SERVICE);
					Logger2.logInfo("CallActivityNew sensor distance Max range"
							+ proximity_sensor.getMaximumRange());
					if (Build.VERSION.SDK_INT > 19 && null != pwr) {
						Logger2.logInfo("CallActivityNew sensor distance 32");
						wakelock = pwr
								.newWakeLock(
										PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
										getLocalClassName());
					}
				}
			}

			// Fires often, but acts only when the display rotation really changed and video is on.
			// It measures again, tells the controller the angle and sizes, then posts the player
			// relayout and the control rotation.
			orientationListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_UI) {

				@Override
				public void onOrientationChanged(int orientation) {
					float degrees = 0.0f;
					if (isPrivewAndPlayerStopped()) {
						Logger2.logError("CallActivityNew [OEL] ignoring isPrivewAndPlayerStopped = "
								+ isPrivewAndPlayerStopped());
					} else {
						int rotation = getWindowManager().getDefaultDisplay().getRotation();
						Logger2.logError("CallActivityNew [OEL] currentRotation "
								+ currentRotation + " rotation = " + rotation);
						if (currentRotation != rotation) {
							switch (rotation) {
							case Surface.ROTATION_90:
								degrees = 90.0f;
								break;
							case Surface.ROTATION_180:
								degrees = 180.0f;
								break;
							case Surface.ROTATION_270:
								degrees = 270.0f;
								break;
							default:
								break;
							}
							Logger2.logError("CallActivityNew [OEL] NewRotation = "
									+ rotation);
							updateDisplayDimensions();
							callController.setDeviceOrientation((int) degrees,
									displayWidth, displayHeight);
							needsResize = true;
							handler.post(updatePlayerViewRunnable);
							handler.post(new Runnable() {
								@Override
								public void run() {
									rotateControls();
								}
							});
							currentRotation = rotation;
						}
					}
				}
			};

			// When orientation can't be detected, the listener is dropped and
			// onConfigurationChanged handles rotation instead.
			if (orientationListener.canDetectOrientation()) {
				Logger2.logError("CallActivityNew  OrientationEventListener is supported. enabling it.");
				orientationListener.enable();
			} else {
				Logger2.logError("CallActivityNew  OrientationEventListener not supported..fallback to configChangeListener");
				orientationListener.disable();
				orientationListener = null;
			}

			frameInfo = callController.getFrameInfo();
			// Click listeners go on both the caller-side and callee-side button sets, whatever the
			// role; onClick handles each pair with the same case.
			findViewById(R.id.callerImageCamera).setOnClickListener(this);
			findViewById(R.id.callerImageSpeaker).setOnClickListener(this);
			findViewById(R.id.callerButtonReject).setOnClickListener(this);
			findViewById(R.id.callerImageMic).setOnClickListener(this);
			findViewById(R.id.callerImageFlash).setOnClickListener(this);
			findViewById(R.id.callerImageBluetooth).setOnClickListener(this);
			findViewById(R.id.callerImageVideoOnOff).setOnClickListener(this);

			findViewById(R.id.calleeButtonAccept).setOnClickListener(this);
			findViewById(R.id.calleeButtonReject).setOnClickListener(this);
			findViewById(R.id.calleeImageCamera).setOnClickListener(this);
			findViewById(R.id.calleeImageSpeaker).setOnClickListener(this);
			findViewById(R.id.calleeImageFlash).setOnClickListener(this);
			findViewById(R.id.calleeButtonDisconnect).setOnClickListener(this);
			findViewById(R.id.calleeImageMic).setOnClickListener(this);
			findViewById(R.id.calleeImageBluetooth).setOnClickListener(this);
			findViewById(R.id.calleeImageVideoOnOff).setOnClickListener(this);

			((ImageView) findViewById(R.id.ad_close))
					.setOnClickListener(this);

			findViewById(R.id.rejectCallWithMsgBtn).setOnClickListener(this);

			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
			// battery state right after registering.
			batteryReceiver = new BatteryStatusReceiver();
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver, ifilter);
			// Analytics.
			AnalyticsTracker.getInstance(getApplicationContext()).sendScreenView(
					"Call", isInitiator ? "Initiated" : "Received");
			// Started in onResume and stopped in onDestroy.
			callStateMonitor = new CallStateListener(this, this);
			Logger2.logInfo("current call state = " + callStateMonitor.getCallState());
		} else {
			Logger2.logError("CallActivityNew Finishing CallActivity as force stop in progress or call already ended");
			finish();
		}
	}

	/**
	 * True (status 3 or lower) keeps the navigation bar. False adds hide-navigation and
	 * low-profile for streaming. Open system dialogs are closed first in both cases.
	 */
	private void updateSystemUiVisibility(boolean showNavigation) {
		this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		int visFlag = showNavigation ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN)
				: (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		decorView
				.setSystemUiVisibility(visFlag);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger2.logError("CallActivityNew  CallActivityNew onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger2.logError("CallActivityNew  onRestart()");
		// Back in the foreground, so the broadcast that would finish a backgrounded call is no
		// longer wanted.
		if (finishReceiver != null) {
			Logger2.logError("CallActivityNew onRestart() com.cliypcall.sliq.work unrgister");
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
		// If CallService took over, this activity finishes and the service is told to stop.
		if (callController.isCallServiceRunning()) {
			Logger2.logError("CallActivityNew onRestart() CallService is running, lets stop if first and acquire resources");
			destroySelf();
			stopCallService();
		} else {
			// An empty container means onStop removed the view, so it is added back and its
			// surface is created again.
			if (rootLayout.getChildCount() == 0) {
				rootLayout.addView(cameraPreview);
			}
			if (playerRootLayout.getChildCount() == 0) {
				playerRootLayout.addView(playerView);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger2.logError("CallActivityNew  onResume()");
		// A call that ended while the activity was away finishes it here.
		if (CallController.getInstance() == null || CallController.getInstance().getCallState()
				.getStatus() == -1) {
			Logger2.logError("CallActivityNew  onResume() Call is in disconnected state..finish");
			destroySelf();
		} else {

			Window wind = getWindow();
			wind = getWindow();
			// Lets the call screen show over the lock screen and turn the screen on.
			wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			updateSystemUiVisibility(CallController.getInstance()
					.getCallState()
					.getStatus() <= 3);
			// Screen on and off broadcasts are registered once and kept until onDestroy.
			if (screenReceiver == null) {
				Logger2.logError("CallActivityNew  onResume() register broadcast receiver");
				IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				screenReceiver = new MyReceiver();
				registerReceiver(screenReceiver, filter);
			}
			// Same handoff as in onRestart: a running CallService means this activity finishes and
			// the service is stopped.
			if (callController.isCallServiceRunning()) {
				Logger2.logError("CallActivityNew onResume() CallService is running, lets stop if first and acquire resources");
				destroySelf();
				stopCallService();
			} else {
				Logger2.logError("CallActivityNew onResume() CallService is not running, lets stop if first and acquire resources");
				Logger2.logError("CallActivityNew Acquiring resources... acquiredResources = "
						+ acquiredResources
						+ "/"
						+ cameraTextureReady
						+ "/" + playerTextureReady);
				// Listeners are added once per acquire, paired with releaseResources.
				if (!acquiredResources) {
					callController.addCallListener(this);
					callController.addBufferReleaseListener(this);
					audioRouter.addListener(this);
					// When the views were rebuilt, the SurfaceTextures the controller kept are set
					// back on them, so rendering goes on into the same textures.
					if (!cameraTextureReady) {
						SurfaceTexture renderSurface = callController
								.getPlayerSurface();
						if (renderSurface != null) {
							playerView.setSurfaceTexture(renderSurface);
						}
						SurfaceTexture cameraSurface = callController.getCameraSurface();
						if (cameraSurface != null) {
							cameraPreview.setSurfaceTexture(cameraSurface);
						}
					}

					acquiredResources = true;
				}

				// Unregistered again in onPause.
				if (sensor_manager != null && proximity_sensor != null) {
					sensor_manager.registerListener(this,
							proximity_sensor,
							SensorManager.SENSOR_DELAY_NORMAL);
				}
				updateUI();
			}

		}
		resumeAd();
		callStateMonitor.startListening();
		// The video button works only during streaming (see onClick), so it is dimmed to half
		// alpha before that.
		if (callController.getCallState().getStatus() == 4) {
			if (!connectionDetails.isEnabledRemoteCamera()) {
				Logger2.logInfo("CallActivityNew  hidding player surface onsurface");
				handler.postDelayed(resetPlayerViewRunnable, 300);
			}
			videoOnOffButton.setAlpha(1.0f);
		} else {
			videoOnOffButton.setAlpha(0.5f);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseAd();
		// The proximity wake lock is let go so the screen is not left off while the activity is in
		// the background.
		if (sensor_manager != null) {
			if (wakelock != null && wakelock.isHeld()) {
				wakelock.release();
			}
			sensor_manager.unregisterListener(this);
		}
		Logger2.logError("CallActivityNew  onPause()");
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Logger2.logError("CallActivityNew  onUserLeaveHint()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger2.logError("CallActivityNew  onStop() " + powerManager.isScreenOn()
				+ "/" + isFinishing());

		// Only with the screen on and a live call. Removing the TextureViews destroys their
		// surfaces, which triggers the CallService handoff in the surface callbacks; with the
		// screen off the views stay attached.
		if (powerManager.isScreenOn()
				&& CallController.getInstance() != null
				&& CallController.getInstance().getCallState().getStatus() != -1) {
			Logger2.logError("CallActivityNew  calling releaseResources()");
			// Remove the preview/player windows from hierarchy and it
			// will be added to hierarchy when application is resumed
			rootLayout.removeAllViews();
			playerRootLayout.removeAllViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger2.logError("CallActivityNew  onDestroy()");

		if (sensor_manager != null) {
			if (wakelock != null && wakelock.isHeld()) {
				wakelock.release();
			}
			sensor_manager.unregisterListener(this);
		}

		if (screenReceiver != null) {
			Logger2.logError("CallActivityNew  unregister broadcast receiver");
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}

		if (finishReceiver != null) {
			Logger2.logError("CallActivityNew com.cliypcall.sliq.work unregister");
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
		if (batteryReceiver != null) {
			Logger2.logError("CallActivityNew powerReceiver unrgister");
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}

		// All pending handler work is dropped before the controller callbacks are detached.
		removeAllCallbacks();
		if (null != callController) {
			callController.setCallback(null);
			callController.setCallActivityActive(false);
		}
		// The screen of a restarted call may have registered its own listener already.
		if (XMPPClient.getInstanse().getForceStopCallListener() == forceStopListener) {
			XMPPClient.getInstanse().unregisterForceStopCallListener();
		}
		if (callStateMonitor != null) {
			callStateMonitor.stopListening();
		}
		if (adView != null) {
			adView.destroy();
			Logger2.logInfo("CallActivityNew Destroyed GoogleAd");
		}
	}

	private void pauseAd() {
		if (null != adView) {
			adView.pause();
			Logger2.logInfo("CallActivityNew Paused GoogleAd");
		}
	}

	/**
	 * The banner is built lazily on the first call with a network class above 0 and resumed each
	 * time after. Its layout stays hidden until it loads and adClosed is false.
	 */
	private void resumeAd() {
		if (network_class > 0) {
			if (null == adView) {
				adView = new AdView(this);
				adView.setAdUnitId(getResources().getString(
						R.string.banner_ad_unit_id_video_call));
				adView.setAdSize(AdSize.BANNER);

				RelativeLayout adlayout = (RelativeLayout) findViewById(R.id.media_ad_layout_banner);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				adlayout.addView(adView, lp);
				adlayout.requestLayout();
				adView.setVisibility(View.VISIBLE);

				AdRequest adRequest1 = new AdRequest.Builder().build();
				adView.loadAd(adRequest1);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						Logger2.logInfo("Show GoogleAd");
						if (!adClosed) {
							findViewById(R.id.ad_layout).setVisibility(
									View.VISIBLE);
							findViewById(R.id.media_ad_layout_banner)
									.setVisibility(View.VISIBLE);
						} else {
							Logger2.logInfo("Ignoring show GoogleAd");
						}

					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						Logger2.logInfo("Received GoogleAd"
								+ errorCode);
					}
				});
			}
			if (null != adView) {
				adView.resume();
				Logger2.logInfo("CallActivityNew Resumed GoogleAd");
			}
		}
	}

	@Override
	public void onNetworkStateChanged(int state, int networkClass) {
		Logger2.logError("CallActivityNew onNetworkStateChanged state = " + state + " class " + networkClass);
		// State 2 takes the given network class and pauses or resumes the ad. State 0 reads the
		// active network type from the listener instead.
		if (state == 2) {
			network_class = networkClass;
			if (network_class > 0) {
				resumeAd();
			} else {
				pauseAd();
			}
		} else if (state == 0) {
			network_class = NetworkStateListener.getInstance(getApplicationContext()).getActiveNetworkType();
		}
	}

	/**
	 * Reset step of updateUI: every layout, surface view and both roles' profile views are set to
	 * GONE.
	 */
	private void updateCallStateUI() {
		mainLayout.setVisibility(View.GONE);
		initiatorCallView.setVisibility(View.GONE);
		receiverCallView.setVisibility(View.GONE);
		acceptRejectLayout.setVisibility(View.GONE);
		bottomLayoutWidgets.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		dummyTextureView.setVisibility(View.GONE);
		playerView.setVisibility(View.GONE);
		cameraPreview.setVisibility(View.GONE);
		findViewById(R.id.calleeSubtitle).setVisibility(View.GONE);
		findViewById(R.id.calleeTitle).setVisibility(View.GONE);
		findViewById(R.id.calleeProfilePicture).setVisibility(View.GONE);
		findViewById(R.id.calleeProfilePictureBackground).setVisibility(
				View.GONE);
		findViewById(R.id.callerProfilePicture).setVisibility(View.GONE);
		findViewById(R.id.callerProfilePictureBackground)
				.setVisibility(View.GONE);
		findViewById(R.id.callerSubtitle).setVisibility(View.GONE);
		findViewById(R.id.callerTitle).setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the screen for the current call status. Every path first resets to the hidden
	 * baseline, and the buttons are refreshed at the end.
	 */
	private void updateUI() {
		updateCallStateUI();

		mainLayout.setVisibility(View.VISIBLE);

		dummyTextureView.setVisibility(View.VISIBLE);
		playerView.setVisibility(View.VISIBLE);
		cameraPreview.setVisibility(View.VISIBLE);

		// Status 3 or below keeps the navigation bar visible; streaming hides it.
		boolean status = (CallController.getInstance().getCallState().getStatus() <= 3);
		updateSystemUiVisibility(status);
		callState = callController.getCallState();
		Logger2.logError("CallActivityNew  updateUI() getCallStatus callState.getCallStatus() = "
				+ callState.getStatus());
		switch (callState.getStatus()) {
		// Disconnected: audio focus is released, the ringtone stops, then end handling runs and
		// the activity finishes.
		case -1:
			Logger2.logError("CallActivityNew  updateUI() getCallStatus CallState.CALL_STATUS_DISCONNECTED "
					+ callController.isForceStopInProgress() + " " + callController.getCallState().getEndReason());
			Logger2.logError("CallActivityNew updateUI() AudioFocus abandonFocus? " + audioRouter.abandonAudioFocus());
			cameraTextureReady = false;
			audioRouter.stopRingtone();
			// End reasons 23 and 36 skip the call-end screen. 36 is the value
			// onCallAnswered passes to endCall.
			if (callController.getCallState().getEndReason() != 23
					&& callController.getCallState().getEndReason() != 36) {
				// A receiver whose call ended with reason 27 while the last status was 1 to 3 (it
				// rejected) finishes at once, with no end screen.
				if (!isInitiator && callController.getCallState().getEndReason() == 27
						&& callController.lastCallStatus > 0 && callController.lastCallStatus < 4) {
					Logger2.logNotice("ReceiverReject Case Do not Show Call End ");
					callController.resetCall();
					destroySelf();
					break;
				}
				// The final duration is worked out before it goes to the call-end screen.
				updateCallDuration();
				Logger2.logError("CallActivityNew launchCallEndActivity() endReason = "
						+ callController.getCallState().getEndReason());
				XMPPClient.getInstanse().launchCallEndActivity(connectionDetails, remoteUser,
						current_call_duration_ms, totalSent, totalReceived,
						callController.getCallState().getEndReason());
			}
			callController.resetCall();
			// An audio-only call ended by the peer, after it started and with no restart needed,
			// gets a 200 ms vibration and ring tone type 4.
			if (!callController.isEndedLocally() && connectionDetails.getCallStartedAt() > 0
					&& !connectionDetails.isRestartRequired() && isPrivewAndPlayerStopped()) {
				((Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
				audioRouter.playRingTone(4, false, false);
			}
			destroySelf();
			break;

		case 0:
			Logger2.assertCondition(false,
					"CallActivityNew updateUI() getCallStatus CallState.CALL_STATUS_NONE");
			break;

		// Status 1 sets up audio, and the initiator plays alert type 1. There is no break, so it
		// falls into the status 2 layout.
		case 1:
			initAudioState();
			if (isInitiator) {
				playAlert(1, false);
			}
		case 2:
			Logger2.logError("CallActivityNew  updateUI() getCallStatus CallState.CALL_STATUS_CONNECTING | CallState.CALL_STATUS_STARTING");
			Logger2.logError("CallActivityNew  updateUI() AudioFocus (AUDIO_FOCUS_TYPE_MAY_DUCK) granted? "
					+ (audioRouter.requestAudioFocus(0)));
			showProfile();
			if (isInitiator) {
				initiatorCallView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				bottomLayoutWidgets.setVisibility(View.VISIBLE);
				// A reconnect shows its own subtitle. Otherwise "calling" is shown unless
				// onRemoteRinging already switched to ringing.
				if (connectionDetails.isRestartConnetion()) {
					subtitleView
							.setText(getResources()
									.getString(R.string.str_reconnecting));
				} else if (!isRinging) {
					Logger2.logNotice("CallActivityNew 1 Showing Calling Before Passing Relay Info");
					subtitleView
							.setText(getResources()
									.getString(R.string.callee_subtitle_calling));
				} else {
					Logger2.logNotice("CallActivityNew 1 Call State Connecting , But Already shown Ringing on Passing Relay Info");
				}
			} else {
				receiverCallView.setVisibility(View.VISIBLE);
				acceptRejectLayout.setVisibility(View.VISIBLE);
				if (connectionDetails.isRestartConnetion()) {
					subtitleView
							.setText(getResources()
									.getString(R.string.str_reconnecting));

				} else {
					subtitleView
							.setText(getResources()
									.getString(R.string.callee_subtitle_calling));
				}
			}
			break;
		case 3:
			Logger2.logError("CallActivityNew  updateUI() getCallStatus CallState.CALL_STATUS_RINGING");

			if (isInitiator) {
				Logger2.logError("CallActivityNew updateUI() AudioFocus (AUDIO_FOCUS_TYPE_MAY_DUCK) granted? "
						+ (audioRouter.requestAudioFocus(0)));
			}
			showProfile();
			if (isInitiator) {
				initiatorCallView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				bottomLayoutWidgets.setVisibility(View.VISIBLE);

				if (connectionDetails.isRestartConnetion()) {
					subtitleView
							.setText(getResources()
									.getString(R.string.str_reconnecting));
				} else {
					Logger2.logNotice("CallActivityNew 1 Call State Ringing , Showing Ringing");
					((TextView) findViewById(R.id.calleeSubtitle))
							.setText(getResources()
									.getString(
											R.string.callee_subtitle_ringing));
				}
				// The ring alert is skipped on reconnect and when onRemoteRinging already played
				// it.
				if (!connectionDetails.isRestartConnetion() && !isRinging) {
					playAlert(2, false);
				}
			} else {
				receiverCallView.setVisibility(View.VISIBLE);
				acceptRejectLayout.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.callerSubtitle))
						.setText(getResources().getString(
								R.string.str_incoming_call));
				initAudioState();
				// The receiver's incoming alert follows the ringer mode; see playIncomingAlert.
				playIncomingAlert(false);
			}
			break;

		// Streaming: the reject-with-message button and the background go away, the tick starts,
		// audio focus and camera are checked, and the layout turns to video or audio.
		case 4:

			findViewById(R.id.rejectCallWithMsgBtn).setVisibility(View.GONE);
			findViewById(R.id.disable_preview_player_background)
					.setVisibility(View.GONE);
			videoOnOffButton.setAlpha(1.0f);
			if (connectionDetails.isEnabledLocalCamera()) {
				videoOnOffButton.setSelected(true);
			} else {
				videoOnOffButton.setSelected(false);
			}

			Logger2.logError("CallActivityNew  updateUI() getCallStatus CallState.CALL_STATUS_STREAMING");

			// After a restart the button states are restored from the saved audio state.
			if (XMPPClient.getInstanse().getConnectionDetails().isRestartConnetion() && null !=
					XMPPClient.getInstanse().getConnectionDetails().getAudioState()) {

				Logger2.logInfo("CallActivityNew check_restart isFlashEnabled = "
						+ XMPPClient.getInstanse().getConnectionDetails()
								.isFlashInUse() + " frontCam = "
						+ XMPPClient.getInstanse().getConnectionDetails()
								.isFrontCamInUse());
				Logger2.logInfo("CallActivityNew check_restart mute = "
						+ XMPPClient.getInstanse().getConnectionDetails()
								.getAudioState().micMuted + " speaker = "
						+ XMPPClient.getInstanse().getConnectionDetails()
								.getAudioState().speakerOn);

				updateButtonStates();
			}

			audioRouter.stopRingtone();
			handler.postDelayed(durationTickRunnable, 1000);
			AppConfig.AudioState audioState = audioRouter.getState();
			// With useAlternateConfig false, handleHeadsetStateChange does not consult the first
			// argument; it just reapplies the current speaker state.
			handleHeadsetStateChange(audioState.headsetConnected ? audioState.headsetConnected
					: !audioState.speakerOn, audioState.headsetConnected);
			handleBluetoothHeadsetStateChange(audioState.bluetoothState, false);
			// Type 1 is logged as transient focus. Failure to get it ends the call with reason 31.
			boolean success = audioRouter.requestAudioFocus(1);

			Logger2.logError("CallActivityNew updateUI() AudioFocus (AUDIO_FOCUS_TYPE_TRANSIENT) granted? "
					+ success);

			if (success) {
				// Check camera availability if local video is enabled.
				if (connectionDetails.isEnabledLocalCamera()) {
					// With local video on, a camera that can't be opened ends the call with reason
					// 30.
					boolean cameraAvailable = callController.isCameraAvailable();
					Logger2.logError("CallActivityNew updateUI() Received audio focus cameraAvailable = " + cameraAvailable);
					if (!cameraAvailable) {
						Logger2.logError("CallActivityNew updateUI() Disconnecting as we are not able to access camera");
						callController.endCall(30);
						break;
					}
				}
				resizeCameraPreview();
				handler.post(updatePlayerViewRunnable);
				showControls();

				// Restore screen orientation.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

				// Marks the camera side ready for updateButtonStates, so the flash button is
				// checked.
				cameraTextureReady = true;

				if (isInitiator) {
					initiatorCallView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.calleeSubtitle))
							.setText(getResources().getString(
									R.string.str_on_call));
				} else {
					receiverCallView.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.callerSubtitle))
							.setText(getResources().getString(
									R.string.str_on_call));
				}
				updateCallDuration();
				updateDataUsageView();
				if (isPrivewAndPlayerStopped()) {
					findViewById(R.id.disable_preview_player_background)
							.setVisibility(View.VISIBLE);

				}
				// Delayed so the views that just became visible are laid out before
				// adjustPlayerPreviewRunnable hides any disabled side.
				handler.postDelayed(adjustPlayerPreviewRunnable, 200);
			} else {
				Logger2.logError("CallActivityNew updateUI() Disconnecting as we are not able to get Audio focus");
				callController.endCall(31);
			}
			break;

		default:
			break;
		}

		// Both branches keep all four buttons visible; an audio-only call also shows flash as
		// deselected.
		if (isPrivewAndPlayerStopped()) {
			micButton.setVisibility(View.VISIBLE);
			cameraButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			flashButton.setVisibility(View.VISIBLE);
			flashButton.setSelected(false);
		} else {
			micButton.setVisibility(View.VISIBLE);
			cameraButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			flashButton.setVisibility(View.VISIBLE);
		}
		updateButtonStates();

	}

	/**
	 * true first plays alert type 0 with vibration. An audio-only receiver gets the speaker on so
	 * the ring is heard. The ringer mode then picks the alert: normal follows the system
	 * vibrate-when-ringing setting, silent plays nothing, vibrate-only plays type 0 with
	 * vibration.
	 */
	private void playIncomingAlert(boolean needToPlayAlert) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (needToPlayAlert) {
			playAlert(0, true);
		}
		Logger2.logError("CallActivityNew [PLAY] am.getRingerMode() = "
				+ am.getRingerMode());
		if (isPrivewAndPlayerStopped() && !isInitiator) {
			audioRouter.setSpeakerphoneOn(true);
		}
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_NORMAL:
			Logger2.logInfo("CallActivityNew [PLAY] Device is in normal Mode. Ring and Vibrate");
			int vibration = Settings.System.getInt(getApplicationContext()
					.getContentResolver(), "vibrate_when_ringing", 0);
			// A reconnect with auto-accept allowed plays type 1 rather than type 2.
			if (1 == vibration) {
				if (connectionDetails.isRestartConnetion() && connectionDetails.isAllowAutoAccept()) {
					playAlert(1, true);
				} else {
					playAlert(2, true);
				}
			} else {
				if (connectionDetails.isRestartConnetion() && connectionDetails.isAllowAutoAccept()) {
					playAlert(1, false);
				} else {
					playAlert(2, false);
				}
			}
			break;

		case AudioManager.RINGER_MODE_SILENT:
			Logger2.logInfo("CallActivityNew [PLAY] Device is in silent Mode. Do nothing.");

			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			Logger2.logInfo("CallActivityNew [PLAY] Device is in vibration only Mode. Vibrate.");
			playAlert(0, true);
			break;

		default:
			break;
		}
	}

	/**
	 * Takes back the speaker routing playIncomingAlert turned on for an audio-only receiver, then
	 * asks the controller to accept.
	 */
	private void acceptCall() {
		if (isPrivewAndPlayerStopped() && !isInitiator) {
			audioRouter.setSpeakerphoneOn(false);
		}
		callController.acceptCall();
	}

	/**
	 * Synchronized on the activity, like disableCapturer and onRemoteVideoStateChanged. The flags
	 * are set even before streaming, so onStreamingStarted can act on the choice later.
	 */
	private void enableCapturer() {
		synchronized (this) {
			videoOnOffButton.setSelected(true);
			Logger2.logInfo("CallActivityNew enter enableCapturer "
					+ connectionDetails.isNeedToStopCameraAfterStreamingStart());
			if (callController.getCallState().getStatus() == 4) {
				// A camera that was stopped before streaming is resumed. Otherwise the speaker is
				// turned on when no speaker, wired headset or Bluetooth state 2 is active, and
				// capture starts fresh.
				if (connectionDetails.isNeedToStopCameraAfterStreamingStart()) {
					callController.resumeCapturer();
				} else {
					Logger2.logInfo("CallActivityNew enter onSpeakerAtUpperLayerOnly");
					AppConfig.AudioState state = audioRouter.getState();
					if (!state.speakerOn && !state.headsetConnected && state.bluetoothState != 2) {
						speakerButton.setSelected(state.speakerOn);
						audioRouter.setSpeakerphoneOn(!state.speakerOn);
					}
					callController.startCapturer();
				}
			}
			connectionDetails.setNeedToStopCameraAfterStreamingStart(false);
			connectionDetails.setEnabledLocalCamera(true);
			cameraPreview.setVisibility(View.VISIBLE);
			checkAndShowBackgroundForVideoViewState();
			updateFlashButton();
		}
	}

	/**
	 * Flash goes off first. During streaming, capture stops now when stopCapturer is true; before
	 * streaming, needToStopCameraAfterStreamingStart is set so onStreamingStarted stops it later.
	 */
	private void disableCapturer(boolean stopCapturer) {
		synchronized (this) {

			videoOnOffButton.setSelected(false);
			turnOffFlash();
			disableFlashButton();
			if (callController.getCallState().getStatus() == 4) {
				if (stopCapturer) {
					callController.stopCapturer();
				}
				connectionDetails.setNeedToStopCameraAfterStreamingStart(false);
			} else {
				connectionDetails.setNeedToStopCameraAfterStreamingStart(true);
			}
			connectionDetails.setEnabledLocalCamera(false);
			cameraPreview.setVisibility(View.INVISIBLE);
			checkAndShowBackgroundForVideoViewState();
		}
	}

	@Override
	public void onClick(View v) {
		if (isFinishing()) {
			Logger2.logError("CallActivityNew Ignoring onClick as Activity is in finishing state");
		} else {
			switch (v.getId()) {
			case R.id.ad_close:
				Logger2.logError("CallActivityNew  CallActivityNew ad close");
				findViewById(R.id.ad_layout).setVisibility(View.GONE);
				findViewById(R.id.media_ad_layout_banner).setVisibility(
						View.GONE);
				adClosed = true;
				break;
			case R.id.calleeButtonAccept:
				Logger2.logError("CallActivityNew  CallActivityNew accept button");
				// Accept works only while ringing (status 3).
				if (callController.getCallState().getStatus() == 3) {
					acceptCall();
				}
				break;

			case R.id.calleeButtonReject:
			case R.id.callerButtonReject:
				Logger2.logError("CallActivityNew  CallActivityNew reject button");
				// Reject and disconnect both end the call with reason 27.
				callController.endCall(27);
				break;
			case R.id.calleeButtonDisconnect:
				Logger2.logError("CallActivityNew  CallActivityNew disconnect button");
				callController.endCall(27);
				break;

			case R.id.calleeImageCamera:
			case R.id.callerImageCamera:
				Logger2.logError("CallActivityNew BottomLayout CallActivityNew change camera");
				showControls();

				if (!connectionDetails.isEnabledLocalCamera()) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.str_enable_video),
							Toast.LENGTH_SHORT).show();
				} else {
					// The camera button stays disabled until onCameraSwitched, and flash is marked
					// off because the new camera starts with it off.
					callController.switchCamera();
					disableFlashButton();
					cameraButton.setEnabled(false);
					XMPPClient.getInstanse().getConnectionDetails()
							.setFlashInUse(false);
				}
				break;
			case R.id.calleeImageSpeaker:
			case R.id.callerImageSpeaker: {
				Logger2.logError("CallActivityNew BottomLayout CallActivityNew change speaker");
				AppConfig.AudioState state = audioRouter.getState();
				// Selected is set from the state before the toggle. Speaker off gives selected
				// false, then the speaker is turned on, matching the rule that selected means
				// speaker off.
				speakerButton.setSelected(state.speakerOn);
				// Turning the speaker on while Bluetooth state is 2 switches Bluetooth off first.
				// The pending flag stops the state change that follows from rerouting audio.
				if (!state.speakerOn
						&& state.bluetoothState == 2) {
					speakerSwitchPending = true;
					switchOffBluetooth();
				}
				audioRouter.setSpeakerphoneOn(!state.speakerOn);
				if (null != callController
						&& CallController.getInstance() != null) {
					Logger2.logError("CallActivityNew Notifying headphone state change to native");
					// The controller is told 2 when the speaker was on before the toggle and 3
					// when it was off.
					callController.notifyHeadsetState(state.speakerOn ? 2 : 3);
				}
				if (!isPrivewAndPlayerStopped()) {
					showControls();
				}
				break;
			}
			case R.id.calleeImageMic:
			case R.id.callerImageMic: {
				Logger2.logError("CallActivityNew BottomLayout CallActivityNew change mic");
				AppConfig.AudioState audioState = audioRouter.getState();
				// Selected becomes not-muted before the toggle, which equals the muted state after
				// it.
				micButton.setSelected(!audioState.micMuted);
				audioRouter.setMicrophoneMute(!audioState.micMuted);
				if (!isPrivewAndPlayerStopped()) {
					showControls();
				}
				break;
			}
			case R.id.calleeImageFlash:
			case R.id.callerImageFlash:
				Logger2.logError("CallActivityNew BottomLayout CallActivityNew control flash");
				if (isPrivewAndPlayerStopped()) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.str_enable_video),
							Toast.LENGTH_SHORT).show();
				} else {
					// Flash toggles only when the camera reports flash support; the state is also
					// kept in ConnectionDetails.
					if (updateFlashButton()) {
						if (callController.isFlashOn()) {
							turnOffFlash();
							XMPPClient.getInstanse().getConnectionDetails()
									.setFlashInUse(false);
						} else {
							turnOnFlash();
							XMPPClient.getInstanse().getConnectionDetails()
									.setFlashInUse(true);
						}
					}
					showControls();
				}
				break;
			case R.id.rejectCallWithMsgBtn: {
				Logger2.logNotice("ClickDummy Show Emotions");
				findViewById(R.id.template_message_view).setVisibility(View.VISIBLE);
				findViewById(R.id.click_view_to_hide_emoticons).setVisibility(View.VISIBLE);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float logicalDensity = getResources().getDisplayMetrics().density;
				// Despite the names, these are pixel counts; the panel and its dismiss area each
				// take half the screen height and the full width.
				int heightDpi = metrics.heightPixels;
				int widthDpi = metrics.widthPixels;
				Logger2.logNotice("Testinggg" + " heightDpi = " + heightDpi * logicalDensity + "widthDpi = " + widthDpi * logicalDensity);
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.template_message_view);
				ViewGroup.LayoutParams params = rl.getLayoutParams();
				params.height = (int) (heightDpi * 0.50);
				params.width = widthDpi;
				rl.setLayoutParams(params);

				RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.click_view_to_hide_emoticons);
				ViewGroup.LayoutParams params2 = rl2.getLayoutParams();
				params2.height = (int) (heightDpi * 0.50);
				params2.width = widthDpi;
				rl2.setLayoutParams(params2);

				findViewById(R.id.click_view_to_hide_emoticons).setOnClickListener(this);
				emoticonList = (ListView) findViewById(R.id.template_list);
				emoticonAdapter = new TemplateMessageAdapter(CallActivityNew.this, this);
				emoticonList.setAdapter(emoticonAdapter);

				findViewById(R.id.template_cancel_button).setOnClickListener(this);

				break;
			}

			case R.id.template_cancel_button:
				Logger2.logNotice("CallActivityNew cancel Template Msg View");
				findViewById(R.id.template_message_view).setVisibility(View.GONE);
				break;

			case R.id.calleeImageVideoOnOff:
			case R.id.callerImageVideoOnOff:
				Logger2.logError("CallActivityNew BottomLayout CallActivityNew change Audio video call");
				showControls();
				if (callController.getCallState().getStatus() == 4) {
					// Video can be toggled only while streaming, and not with a peer reporting
					// engine version below 3.
					if (connectionDetails.getPeerCallEngineVersion() < 3) {
						Toast.makeText(CallActivityNew.this, getResources().getString(R.string.str_peer_old),
								Toast.LENGTH_SHORT).show();

					} else {
						if (!connectionDetails.isEnabledLocalCamera()) {
							// Turning video on schedules a battery check 10 ticks later.
							checkBatteryAfterSec = 10;
							enableCapturer();
						} else {
							disableCapturer(true);
						}
						updateDataUsageView();
					}
				}
				break;
			case R.id.calleeImageBluetooth:
			case R.id.callerImageBluetooth:
				Logger2.logError("CallActivityNew BottomLayout CallActivityNew Bluetooth change");
				audioRouter.refreshBluetoothState();
				if (refreshBluetoothButton()) {
					AppConfig.AudioState bluetoothState = audioRouter.getState();
					// State 2 switches Bluetooth audio off; states 1 and 3 switch it on.
					if (bluetoothState.bluetoothState == 2) {
						switchOffBluetooth();
					} else if (bluetoothState.bluetoothState == 3
							|| bluetoothState.bluetoothState == 1) {
						switchOnBluetooth();
					}
				}
				if (!isPrivewAndPlayerStopped()) {
					showControls();
				}
				break;
			case R.id.click_view_to_hide_emoticons:
				Logger2.logNotice("ClickDummy Hide Emotions");
				findViewById(R.id.template_message_view).setVisibility(View.GONE);
				findViewById(R.id.click_view_to_hide_emoticons).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Any Bluetooth state above 0 enables the button. The return value tells the caller whether a
	 * Bluetooth action can go ahead.
	 */
	private boolean refreshBluetoothButton() {
		AppConfig.AudioState state = audioRouter.getState();
		Logger2.logError("BluetoothHeadsetManager state " + state.bluetoothState);
		boolean connected;
		if (state.bluetoothState > 0) {
			enableBluetoothButton();
			connected = true;
		} else {
			disableBluetoothButton();
			connected = false;
		}
		return connected;
	}

	private void switchOnBluetooth() {
		AppConfig.AudioState audioState = audioRouter.getState();

		// The speaker is turned off before Bluetooth audio is requested.
		if (audioState.speakerOn) {
			speakerButton.setSelected(audioState.speakerOn);
			audioRouter.setSpeakerphoneOn(!audioState.speakerOn);
		}

		audioRouter.setBluetoothAudio(true);

	}

	private void switchOffBluetooth() {
		audioRouter.setBluetoothAudio(false);
	}

	/**
	 * Audio-only calls go to the earpiece (speaker off, button selected); video calls go to the
	 * speaker.
	 */
	private void routeAudioToDefault() {
		Logger2.logError("routeAudioToDefault " + isPrivewAndPlayerStopped());
		if (isPrivewAndPlayerStopped()) {
			speakerButton.setSelected(true);
			audioRouter.setSpeakerphoneOn(false);

		} else {
			speakerButton.setSelected(false);
			audioRouter.setSpeakerphoneOn(true);
		}
	}

	private void enableBluetoothButton() {
		bluetoothButton.setEnabled(true);
		bluetoothButton.setClickable(true);
		bluetoothButton.setAlpha(1.0f);
	}

	private void disableBluetoothButton() {
		bluetoothButton.setEnabled(false);
		bluetoothButton.setClickable(false);
		bluetoothButton.setAlpha(0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Logger2.logError("CallActivityNew  CallActivityNew KEYCODE_BACK");
			// On Android M and later without overlay permission, back shows a toast, returns false
			// and leaves the activity in place. Otherwise the activity finishes.
			boolean isOverlayPermissionGranted = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(CallActivityNew.this)) {
					isOverlayPermissionGranted = false;
				}
			}
			if (!isOverlayPermissionGranted) {
				Toast.makeText(
						this,
						getResources()
								.getString(
										R.string.str_draw_over_other_apps_not_enabled),
						Toast.LENGTH_LONG).show();
				Logger2.logNotice("Marshmallow ---- Show alert Back Key -----");
				return false;
			}
			destroySelf();
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			Logger2.logError("CallActivityNew  CallActivityNew KEYCODE_VOLUME_UP");
			// Before streaming, a receiver's volume keys only silence the ringtone and are taken.
			if (!isInitiator && callController.getCallState().getStatus() <= 3) {
				audioRouter.stopRingtone();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			Logger2.logError("CallActivityNew  CallActivityNew KEYCODE_VOLUME_DOWN");
			if (!isInitiator && callController.getCallState().getStatus() <= 3) {
				audioRouter.stopRingtone();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back finishes the call screen; the call itself is not ended here.
	 */
	@Override
	public void onBackPressed() {
		Logger2.logError("CallActivityNew  CallActivityNew onBackPressed");
		destroySelf();
	}

	@Override
	public void onCallStateChanged(CallController.CallState callStateArg) {
		Logger2.logError("CallActivityNew  callStateChanged callState.getCallStatus() = "
				+ callStateArg.getStatus());
		// An initiator's video call gets a 250 ms vibration on connecting; then the full UI is
		// rebuilt for any status.
		if (callStateArg.getStatus() == 4
				&& connectionDetails.isInitiator()
				&& !isPrivewAndPlayerStopped()) {
			Vibrator v = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(250);
		}
		updateUI();
	}

	/**
	 * Called when the peer starts ringing. It shows the initiator layout and the ringing subtitle
	 * (or reconnecting), and plays alert type 2; isRinging stops updateUI from repeating either.
	 */
	@Override
	public void onRemoteRinging() {
		isRinging = true;
		initiatorCallView.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayoutWidgets.setVisibility(View.VISIBLE);
		if (connectionDetails.isRestartConnetion()) {
			subtitleView.setText(getResources().getString(
					R.string.str_reconnecting));
		} else {
			Logger2.logNotice("CallActivityNew 1 Showing Ringing on Passing Relay Info");
			((TextView) findViewById(R.id.calleeSubtitle))
					.setText(getResources().getString(
							R.string.callee_subtitle_ringing));
		}
		playAlert(2, false);
	}

	@Override
	public void onVideoQualityChanged(int nQuality) {
		// Quality 3 during video shows a toast. It goes through runOnUiThread because the caller's
		// thread is not fixed.
		if (!isPrivewAndPlayerStopped() && nQuality == 3) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							CallActivityNew.this,
							getResources()
									.getString(
											R.string.small_resolution_video_peer),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	@Override
	public void onFrameInfoChanged(CallController.FrameInfo info) {
		frameInfo = info;
		handler.post(updatePlayerViewRunnable);
	}

	/**
	 * Stored in the static fields, so the aspect ratio is kept across instances;
	 * transformPreviewSurface reads it.
	 */
	@Override
	public void onVideoSizeChanged(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		Logger2.logError("CallActivityNew  [CCSC] =============== got video params");
		Logger2.logError("CallActivityNew  [CCSC] mVideoHeight = " + videoHeight
				+ " mVideoWidth = " + videoWidth);
		handler.post(updatePlayerViewRunnable);
	}

	@Override
	public void onCameraSwitched() {
		// Runs on the UI thread: the camera button is enabled again and the flash state is checked
		// on the new camera.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				cameraButton.setEnabled(true);
				updateFlashButton();
			}
		});
	}

	/**
	 * Finishes only when the call is gone; a service stopped during a live call leaves the
	 * activity open.
	 */
	@Override
	public void onServiceStopped() {
		if (CallController.getInstance() == null
				|| CallController.getInstance().getCallState().getStatus() == -1) {
			Logger2.logError("CallActivityNew  Service stopped due to disconnect let us finish ");
			destroySelf();
		}
	}

	private void loadProfile() {
		if (connectionDetails != null) {
			Bitmap profileBitmap = null;
			// "N/A" is the no-photo marker. Image bytes from getStatusPhoto() are used when longer
			// than 5 bytes. Otherwise the call detail's photo path is tried.
			if (remoteUser != null && remoteUser.getStatusPhotoPath() != null
					&& !remoteUser.getStatusPhotoPath().equals("N/A")) {
				Logger2.logNotice("ProfilePicUpdate --- Status Photo is there");
				byte[] bArray = remoteUser.getStatusPhoto();
				if (bArray != null && bArray.length > 5) {
					Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
					profileBitmap = DevUtil.decodeBitmap(bArray);
					if (profileBitmap != null) {
						// Decoded status photos are scaled to a square of normal_profile_pic_width
						// and then rounded.
						profileBitmap = DevUtil
								.toRoundedBitmap(
										Bitmap.createScaledBitmap(
												profileBitmap,
												(int) getResources()
														.getDimension(
																R.dimen.normal_profile_pic_width),
												(int) getResources()
														.getDimension(
																R.dimen.normal_profile_pic_width),
												false),
										(int) getResources()
												.getDimension(
														R.dimen.normal_profile_pic_width));
					}
				} else {
					Logger2.logNotice("ProfilePicUpdate --- Down Load Profile Picture to do ");
				}
			}
			Logger2.logError("CallActivityNew  [profilepic] load 1 mConnectionDetails.getCallDetail().getPhotoPath() = "
					+ connectionDetails.getCallDetail().getPhotoPath());
			// The call detail's photo path is tried only when the status photo gave no bitmap.
			if (profileBitmap == null && null != connectionDetails.getCallDetail().getPhotoPath()
					&& !connectionDetails.getCallDetail().getPhotoPath().equals("N/A")) {
				profileBitmap = DevUtil.loadNormalProfilePicture(this, connectionDetails.getCallDetail()
						.getPhotoPath());
			}
			Logger2.logError("CallActivityNew  [profilepic] load 2");
			if (profileBitmap != null) {
				Logger2.logError("CallActivityNew  [profilepic] load 3");
				profilePicture.setImageBitmap(profileBitmap);
			}

		}
		// The title is the contact's nickname, or the formatted peer number when there is no
		// contact.
		if (remoteUser == null) {
			titleView.setText(DevUtil.formatPhoneNumber(connectionDetails
					.getRemotePeerUser()));
		} else {
			titleView.setText(remoteUser.getNickName());
		}
	}

	private void showProfile() {
		loadProfile();
		profilePictureBackground.setVisibility(View.VISIBLE);
		profilePicture.setVisibility(View.VISIBLE);
		subtitleView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * With remote video on, the preview keeps its size and spot. Otherwise it fills the display at
	 * 100% from the origin.
	 */
	private void resizeCameraPreview() {
		Logger2.logError("CallActivityNew  resizeCameraPreview");
		if (connectionDetails.isEnabledRemoteCamera()) {
			transformPreviewSurface(touchX, touchY, centerOnTouch);
		} else {
			Logger2.logError("CallActivityNew [TPS]  resizeCameraPreview");
			sizePercent = 100;
			transformPreviewSurface(0, 0, true);
		}
	}

	/**
	 * Sizes the preview with a scale matrix on a view the size of the display, then moves it.
	 * Example: portrait 1080x1920, sizePercent 30, video 150x200 gives a 324 px short side and 243
	 * px long side. That means 324 px wide and 243 px tall on screen, stored as
	 * calculatedHeight=324 and calculatedWidth=243.
	 */
	private void transformPreviewSurface(float dx, float dy, boolean moveCenter) {
		Logger2.logError("CallActivityNew [TPS] transformPreviewSurface positionX = " + dx + " positionY = " + dy
				+ " centerPoint = " + moveCenter);
		Display display = getWindowManager().getDefaultDisplay();
		boolean isPortrait = display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180;
		if (isPrivewAndPlayerStopped()) {
			isPortrait = true;
		}
		updateDisplayDimensions();
		Logger2.logError("CallActivityNew [TPS]=================== START =========== isPortrait = "
				+ isPortrait);
		Logger2.logError("CallActivityNew [TPS] mDisplayWidth = " + displayWidth
				+ " mDisplayHeight = " + displayHeight);
		// The short side of the display is the base: 1080 * 30 / 100 = 324.
		int avlSize = Math.min(displayWidth, displayHeight);
		Logger2.logError("CallActivityNew [TPS] smallDim = " + avlSize);
		float scaledSize = (avlSize * ((float) sizePercent / 100));
		Logger2.logError("CallActivityNew [TPS] mSizePercent = " + sizePercent);
		Logger2.logError("CallActivityNew [TPS] scaled = " + scaledSize);
		// The aspect ratio comes from the static video size; the defaults give 150 / 200 = 0.75,
		// so newWidth = round(324 * 0.75) = 243.
		float fVideoRatio = ((float) videoWidth / (float) videoHeight);
		Logger2.logError("CallActivityNew [TPS] mVideoWidth = " + videoWidth
				+ " mVideoHeight = " + videoHeight);
		Logger2.logError("CallActivityNew [TPS] cameraAspect = " + fVideoRatio);
		Logger2.logError("CallActivityNew [TPS] scaleX = "
				+ (scaledSize / fVideoRatio) + " scaleY = " + scaledSize);
		// The scales are fractions of the full-display view. In the portrait example scaleX =
		// 243/1920 ≈ 0.127 and scaleY = 324/1080 = 0.3.
		int newWidth = Math.round((scaledSize * fVideoRatio));
		int newHeight = Math.round((scaledSize));
		float scaleX, scaleY;
		if (isPortrait) {
			scaleX = ((float) newWidth / (float) displayHeight);
			scaleY = ((float) newHeight / (float) displayWidth);
		} else {
			scaleX = ((float) newWidth / (float) displayWidth);
			scaleY = ((float) newHeight / (float) displayHeight);

		}

		Logger2.logError(
				"CallActivityNew [TPS] scaleX = " + (scaleX) + " scaleY = "
						+ scaleY);
		Logger2.logError(
				"CallActivityNew [TPS] newHeight = " + (newHeight)
						+ " newWidth = " + newWidth);

		// Portrait swaps the factors: 0.3 horizontal on a 1080 px view gives 324 px, and 0.127
		// vertical on a 1920 px view gives 243 px. The scale has no pivot, so the preview shrinks
		// toward the top-left corner.
		Matrix matrix = new Matrix();
		if (isPortrait) {
			matrix.setScale(scaleY, scaleX);
		} else {
			matrix.setScale(scaleX, scaleY);
		}
		cameraPreview.setTransform(matrix);
		// calculatedHeight holds the horizontal extent and calculatedWidth the vertical one; the
		// touch hit test relies on this.
		calculatedWidth = newWidth;
		calculatedHeight = newHeight;
		if (!isPortrait) {
			calculatedWidth = newHeight;
			calculatedHeight = newWidth;
		}

		// Centering moves the point to the top-left corner: a touch at (540, 960) gives (540 -
		// 162, 960 - 121) = (378, 839).
		if (moveCenter) {
			dx -= (calculatedHeight / 2);
			dy -= (calculatedWidth / 2);
		}

		Logger2.logError("CallActivityNew [TPS] dx = " + dx + " dy = " + dy);

		Logger2.logError("CallActivityNew [TPS] mCalculatedWidth = " + calculatedWidth + " mCalculatedHeight = " + calculatedHeight);

		// The far edges are clamped so the preview stays on screen: x at most 1080 - 324 = 756 and
		// y at most 1920 - 243 = 1677 in the example.
		if (dx >= (float) (displayWidth - calculatedHeight)) {
			dx = (float) (displayWidth - calculatedHeight);
		}
		if (dy >= (float) (displayHeight - calculatedWidth)) {
			dy = (float) (displayHeight - calculatedWidth);
		}
		// A negative offset goes to 0 while remote video plays. Without remote video the preview
		// is centered, for example (1080 - 324) / 2 = 378.
		if (dx < 0) {
			if (!connectionDetails.isEnabledRemoteCamera()) {
				dx = (displayWidth - calculatedHeight) / 2;
			} else {
				dx = 0;
			}

		}
		if (dy < 0) {
			if (!connectionDetails.isEnabledRemoteCamera()) {
				dy = (displayHeight - calculatedWidth) / 2;
			} else {
				dy = 0;
			}
		}
		cameraPreview.setTranslationX(dx);
		cameraPreview.setTranslationY(dy);
		Logger2.logError("CallActivityNew [TPS] dx = " + dx + " dy = " + dy);
		Logger2.logError("CallActivityNew [TPS]=================== END ===========");

		// The view keeps the full display size; the matrix alone makes it look small.
		cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(
				displayWidth, displayHeight));

	}

	private void updateDisplayDimensions() {
		Logger2.logError("CallActivityNew [UDD] updateDisplayDimensions");
		Logger2.logError("CallActivityNew  initializeDisplay");
		// Sizes come from the visible rect of the main layout, not the raw display, and are stored
		// in SideSizes for other code.
		Rect displayFrame = new Rect();
		mainLayout.getGlobalVisibleRect(displayFrame);
		SideSizes.setSides(displayFrame.right - displayFrame.left,
				displayFrame.bottom - displayFrame.top);
		Display display = getWindowManager().getDefaultDisplay();
		boolean isPortrait = display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180;
		if (isPrivewAndPlayerStopped()) {
			isPortrait = true;
		}
		// Landscape uses the long side as width. Portrait, or an audio-only call, swaps them: a
		// 1080x1920 rect gives width 1080 and height 1920 in portrait, and 1920x1080 in landscape.
		displayWidth = SideSizes.getMaxSide();
		displayHeight = SideSizes.getMinSide();
		Logger2.logError("CallActivityNew [UDD] init isPortrait = " + isPortrait
				+ " mDisplayWidth = " + displayWidth + " mDisplayHeight = "
				+ displayHeight);
		if (isPortrait) {
			displayWidth = SideSizes.getMinSide();
			displayHeight = SideSizes.getMaxSide();
		}
		Logger2.logError("CallActivityNew [UDD] final isPortrait = " + isPortrait
				+ " mDisplayWidth = " + displayWidth + " mDisplayHeight = "
				+ displayHeight);

	}

	private void showControls() {
		if (!isFinishing()) {
			// The ad is hidden while the controls show, so the two don't overlap.
			if (!adClosed) {
				findViewById(R.id.ad_layout).setVisibility(View.GONE);
				findViewById(R.id.media_ad_layout_banner).setVisibility(
						View.GONE);
			}
			bottomLayoutWidgets.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			controlsHidden = false;
			handler.removeCallbacks(hideControlsRunnable);
			// Auto-hide after 5 seconds applies only during streaming; earlier the controls stay
			// up.
			if (callController.getCallState().getStatus() == 4) {
				handler.postDelayed(hideControlsRunnable, 5000);
			}
		}
	}

	private void hideControls() {
		if (!isFinishing() && CallController.getInstance() != null) {
			// Controls hide only in a video call; an audio-only call keeps them and marks them
			// shown. System UI is applied again either way, hiding navigation once past status 3.
			if (!isPrivewAndPlayerStopped()) {
				Logger2.logNotice("TOUCH_EVENTS --- preview and player enabled on any side so.video call");
				bottomLayoutWidgets.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				if (!adClosed) {
					findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.media_ad_layout_banner).setVisibility(View.VISIBLE);
				}
				controlsHidden = true;
				handler.removeCallbacks(hideControlsRunnable);
			} else {
				controlsHidden = false;
				Logger2.logNotice("TOUCH_EVENTS --- preview and player disabled on both side so.audio call");
			}
			updateSystemUiVisibility(CallController.getInstance()
					.getCallState()
					.getStatus() > 3 ? false
					: true);
		}
	}

	/**
	 * Paints the surface behind the player a solid color: the parsed dark color in small-window
	 * mode, black otherwise.
	 */
	private void fillDummySurface(int color) {
		Canvas canvas = dummyTextureView.lockCanvas(null);
		if (canvas != null) {
			canvas.drawColor(color);
		}
		dummyTextureView.unlockCanvasAndPost(canvas);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		float degrees = 0.0f;
		super.onConfigurationChanged(newConfig);
		Logger2.logError("CallActivityNew  onConfigurationChanged newOrientation = "
				+ newConfig.orientation);
		// Landscape changes are ignored during audio-only calls, and all changes are ignored when
		// the orientation listener runs; only the fallback path below relayouts.
		if (isPrivewAndPlayerStopped()
				&& newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger2.logError("CallActivityNew  Ingnoring onConfigurationChanged isPrivewAndPlayerStopped = "
					+ isPrivewAndPlayerStopped()
					+ " newOrientation = "
					+ newConfig.orientation);
		} else if (orientationListener != null) {
			Logger2.logError(
					"CallActivityNew  OrientationEventListener is supported, hence ingnoring onConfigurationChanged");
		} else {
			switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90.0f;
				break;
			case Surface.ROTATION_180:
				degrees = 180.0f;
				break;
			case Surface.ROTATION_270:
				degrees = 270.0f;
				break;
			default:
				break;
			}
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Toast.makeText(this, "landscape degrees = " + degrees,
						Toast.LENGTH_SHORT).show();
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Toast.makeText(this, "portrait degrees = " + degrees,
						Toast.LENGTH_SHORT).show();
			}
			// The fallback takes the raw display size instead of updateDisplayDimensions, then
			// resizes the preview and player and refreshes the data view.
			displayWidth = getWindowManager().getDefaultDisplay().getWidth();
			displayHeight = getWindowManager().getDefaultDisplay().getHeight();
			Logger2.logError("CallActivityNew  [onConfigurationChanged] mDisplayWidth = "
					+ displayWidth + " mDisplayHeight = " + displayHeight);
			resizeCameraPreview();
			handler.post(updatePlayerViewRunnable);
			updateDataUsageView();
		}
	}

	/**
	 * The initiator flag goes to the ring tone player together with the alert type.
	 */
	private void playAlert(int alertType, boolean vibrate) {
		audioRouter.playRingTone(alertType, vibrate, isInitiator);
	}

	@Override
	public void onBluetoothStateChanged(int state) {
		handleBluetoothHeadsetStateChange(state, true);
	}

	/**
	 * useAlternateConfig is true for live state changes and false for the first check in
	 * streaming, which keeps that check from rerouting audio.
	 */
	private void handleBluetoothHeadsetStateChange(int state, boolean useAlternateConfig) {
		Logger2.logNotice("CallActivityNew  handleBluetoothHeadsetStateChange " + state + " Auto switch on " + audioRouter.isAutoSwitchOn()
				+ " Spk " + audioRouter.getState().speakerOn);
		switch (state) {
		// State 0 reroutes to the default unless a speaker or headset switch caused it, then
		// disables the button.
		case 0:
			if (!speakerSwitchPending && useAlternateConfig) {
				routeAudioToDefault();
			}
			speakerSwitchPending = false;
			disableBluetoothButton();
			break;

		// State 1 enables the button and schedules a switch-on 250 ms later, while fewer than 5
		// tries have been made; any earlier pending try is replaced.
		case 1:
			enableBluetoothButton();
			handler.removeCallbacks(bluetoothRetryRunnable);
			if (bluetoothRetryCount < 5) {
				Logger2.logInfo(
						"CallActivityNew  Automatically switching on bluetooth");
				handler.postDelayed(bluetoothRetryRunnable, 250);
			} else {
				Logger2.logInfo(
						"CallActivityNew  Max BT switching tries expired.");
			}
			break;

		case 2:
			bluetoothButton.setSelected(true);
			break;
		// State 3 deselects the button. It switches Bluetooth on again when AppConfig has
		// auto-switch on, or reroutes to the default unless a pending speaker switch caused the
		// state.
		case 3:
			bluetoothButton.setSelected(false);
			if (audioRouter.isAutoSwitchOn()) {
				switchOnBluetooth();
				audioRouter.refreshBluetoothState();
			} else if (!speakerSwitchPending && useAlternateConfig) {
				routeAudioToDefault();
			}
			speakerSwitchPending = false;
			break;

		default:
			break;
		}

	}

	@Override
	public void onHeadsetStateChanged(boolean connected) {
		// With Bluetooth in state 2, unplugging a wired headset changes nothing. Plugging one in
		// turns Bluetooth off, with the pending flag set.
		if (audioRouter.getState().bluetoothState == 2) {
			if (!connected) {
				return;
			}
			speakerSwitchPending = true;
			switchOffBluetooth();
		}
		handleHeadsetStateChange(connected, true);
		// The controller is told 0 for headset connected and 1 for disconnected.
		if (null != callController && CallController.getInstance() != null) {
			Logger2.logError("CallActivityNew headsetStateChanged Notifying headphone state change to native");
			callController.notifyHeadsetState(connected ? 0 : 1);
		}
	}

	private void handleHeadsetStateChange(boolean connected, boolean useAlternateConfig) {
		Logger2.logError("CallActivityNew  handleHeadsetStateChange connected = " + connected);
		// Wired headset connected: the speaker goes off, except for a receiver that is ringing. An
		// initiator still at status 3 also hears the incoming alert again.
		if (useAlternateConfig) {
			if (connected) {
				if (callController.getCallState().getStatus() != 3
						|| isInitiator) {
					speakerButton.setSelected(true);
					audioRouter.setSpeakerphoneOn(false);
					if (callController.getCallState().getStatus() == 3) {
						playIncomingAlert(true);
					}
				}
			} else {
				// Headset removed outside ringing: audio-only goes to the earpiece and video to
				// the speaker. An initiator at status 3 with video goes to the speaker.
				if (callController.getCallState().getStatus() != 3) {
					if (isPrivewAndPlayerStopped()) {
						speakerButton.setSelected(true);
						audioRouter.setSpeakerphoneOn(false);
					} else {
						speakerButton.setSelected(false);
						audioRouter.setSpeakerphoneOn(true);
					}
				} else if (callController.getCallState().getStatus() == 3
						&& isInitiator) {
					if (!isPrivewAndPlayerStopped()) {
						speakerButton.setSelected(false);
						audioRouter.setSpeakerphoneOn(true);
					}

				}
			}
		} else {
			// Reapplies the current state as it stands: selected means speaker off.
			AppConfig.AudioState state = audioRouter.getState();
			speakerButton.setSelected(!state.speakerOn);
			audioRouter.setSpeakerphoneOn(state.speakerOn);
		}

	}

	@Override
	public void onAudioFocusChanged(int focusState) {
		// Losing focus (state 0) during streaming ends the call with reason 31, the same code as a
		// failed focus request.
		if (focusState == 0
				&& callController.getCallState().getStatus() == 4) {
			Logger2.logError(
					"CallActivityNew  We have lost audio focus, disconnecting..");
			if (null != callController) {
				callController.endCall(31);
			}
		}
	}

	/**
	 * Runs once, guarded by AppConfig's own flag. Audio-only starts with initAudio(false); a video
	 * initiator passes true only without a wired headset; a video receiver passes true.
	 */
	private void initAudioState() {
		if (!audioRouter.isAudioInitialized()) {
			if (isPrivewAndPlayerStopped()) {
				audioRouter.initAudio(false);
			} else {
				if (isInitiator) {
					audioRouter.initAudio(!audioRouter.getState().headsetConnected);
				} else {
					audioRouter.initAudio(true);
				}

				flashButton.setSelected(true);
			}

			AppConfig.AudioState state = audioRouter.getState();
			speakerButton.setSelected(!state.speakerOn);
			micButton.setSelected(state.micMuted);
		}

	}

	/**
	 * Selected states are inverted in places: speaker selected means speaker off, flash selected
	 * means flash off.
	 */
	private void updateButtonStates() {
		// Show the right button state.
		AppConfig.AudioState state = audioRouter.getState();
		speakerButton.setSelected(!state.speakerOn);
		micButton.setSelected(state.micMuted);
		// Flash is checked only once the camera side is ready; until then the button is greyed.
		if (cameraTextureReady) {
			if (updateFlashButton()) {
				// Show the correct flash state.
				if (callController.isFlashOn()) {
					turnOnFlash();
				} else {
					turnOffFlash();
				}
			}

		} else {
			disableFlashButton();
		}

		if (callController.isCameraSwitchInProgress()) {
			cameraButton.setEnabled(false);
		} else {
			cameraButton.setEnabled(true);
		}
		refreshBluetoothButton();
	}

	/**
	 * Deselected means lit; turnOffFlash and disableFlashButton set selected back to true.
	 */
	private void turnOnFlash() {
		flashButton.setSelected(false);
		callController.setFlash(true);
	}

	private void turnOffFlash() {
		flashButton.setSelected(true);
		callController.setFlash(false);
	}

	/**
	 * Returns whether the camera has flash. When it does, the button is enabled and shown as off;
	 * otherwise it is greyed and not clickable.
	 */
	private boolean updateFlashButton() {
		boolean flashAvailable = true;
		if (callController.isFlashAvailable()) {
			flashButton.setSelected(true);
			flashButton.setClickable(true);
			flashButton.setAlpha(1.0f);
		} else {
			disableFlashButton();
			flashAvailable = false;
		}
		return flashAvailable;
	}

	private void disableFlashButton() {
		flashButton.setSelected(true);
		flashButton.setClickable(false);
		flashButton.setAlpha(0.5f);
	}

	/**
	 * Runs only once: a second call while finishing is ignored. It stops the timers and
	 * orientation events, drops the listeners and the finish receiver, then finishes.
	 */
	private void destroySelf() {
		Logger2.logError("CallActivityNew  Destroying self...isFinishing = "
				+ isFinishing());
		if (!isFinishing()) {
			removeAllCallbacks();
			if (orientationListener != null) {
				orientationListener.disable();
				orientationListener = null;
			}
			releaseResources();
			if (finishReceiver != null) {
				Logger2.logError("CallActivityNew Unregister com.cliypcall.sliq.work");
				unregisterReceiver(finishReceiver);
				finishReceiver = null;
				Logger2.logError("CallActivityNew  456 CallActivityNew finish");
			}

			finish();
		} else {
			Logger2.logError("CallActivityNew Ignoring destroySelf as we are finishing");
		}
	}

	/**
	 * removeCallbacksAndMessages(null) alone drops every pending runnable on the handler; the
	 * named removals follow it.
	 */
	private void removeAllCallbacks() {
		handler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(durationTickRunnable);
		handler.removeCallbacks(hideControlsRunnable);
		handler.removeCallbacks(updatePlayerViewRunnable);
		handler.removeCallbacks(controlsTimeoutRunnable);
		handler.removeCallbacks(cameraClickRunnable);
		handler.removeCallbacks(resizeAnimationRunnable);
		handler.removeCallbacks(bluetoothRetryRunnable);
	}

	/**
	 * Sent through startService with the stop_service extra, so the running service gets it in its
	 * start command.
	 */
	private void stopCallService() {
		Intent callServiceIntent = new Intent(getApplicationContext(), CallService.class);
		callServiceIntent.putExtra("stop_service", true);
		startService(callServiceIntent);
	}

	/**
	 * Ticks once a second while it keeps posting itself. Example: started 75,000 ms ago with
	 * 30,000 ms carried over gives 105,000 ms, shown as 01:45; at one hour (3,600,000 ms) or more
	 * the format becomes HH:mm:ss.
	 */
	private void updateCallDuration() {
		Logger2.logError("[TICK] updateCallDuration");
		Calendar cal = Calendar.getInstance();
		callEndTimeMs = System.nanoTime() / 1000000;
		callEndDate = clockFormat.format(cal.getTime());
		long current_call_duration = 0;
		// A start time of 0 (not started) counts as zero session time.
		if (callController.getCallState().getStartTime() != 0) {
			current_call_duration = callEndTimeMs - callController.getCallState().getStartTime();
		}
		if (partial_call_duration_ms > 0) {
			current_call_duration_ms = partial_call_duration_ms
					+ current_call_duration;
		} else {
			current_call_duration_ms = current_call_duration;
		}

		// The controller gets whole seconds: 105,000 ms gives 105.
		callController.setCallDuration(current_call_duration_ms / 1000);
		Logger2.logError("[TICK] mElapsedCallDuration " + ((current_call_duration_ms / 1000) / 3600) + ":" + ((current_call_duration_ms / 1000) / 60) + ":"
				+ ((current_call_duration_ms / 1000)));
		Logger2.logError("[TICK] mEndDate = " + callEndDate + " mCallEndTimeMs = " + callEndTimeMs + " startTime = "
				+ callController.getCallState().getStartTime()
				+ " mElapsedCallDuration = " + current_call_duration_ms
				+ " currentSessionDuration = " + current_call_duration);
		handler.removeCallbacks(durationTickRunnable);
		handler.postDelayed(durationTickRunnable, 1000);
		// The views and formats are bound on the first tick. The views match the call mode and
		// role at that moment; checkAndShowBackgroundForVideoViewState and updateDataUsageView
		// pick them again later.
		if (callDuraion == null) {
			FontHelper.setOpenSansRegular((TextView) findViewById(R.id.audio_callee_callCurrentDuration));
			FontHelper.setOpenSansRegular((TextView) findViewById(R.id.audio_caller_callCurrentDuration));
			FontHelper.setOpenSansRegular((TextView) findViewById(R.id.video_callCurrentDuration));
			callDuraion = (TextView) findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.audio_callee_callCurrentDuration
					: R.id.audio_caller_callCurrentDuration)
					: R.id.video_callCurrentDuration);
			durationView = findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.audio_callee_durationView
					: R.id.audio_caller_durationView)
					: R.id.video_durationView);
			durationView.setVisibility(View.VISIBLE);
			// Both formats use UTC so a millisecond count since the epoch prints as elapsed time
			// with no zone shift.
			dateformat = new SimpleDateFormat("HH:mm:ss");
			dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
			durationFormat = new SimpleDateFormat("mm:ss");
			durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		Logger2.logError("[TICK] updateCallDuration callDuraion visiable = " + callDuraion.getVisibility() + " text = "
				+ callDuraion.getText() + " checkBatteryAfterSec = " + checkBatteryAfterSec);
		// java.sql.Date is used here only as a java.util.Date holding the elapsed milliseconds.
		Date dateDuration = new Date(current_call_duration_ms);
		SimpleDateFormat formate = dateformat;
		if (current_call_duration_ms < 60 * 60 * 1000) {
			formate = durationFormat;
		}
		String durationString = formate.format(dateDuration);
		callDuraion.setText(durationString);
		// When the countdown runs out, a new one of about battery-percent ticks is set (at least
		// 5), unless checkAndMoveAudioOnlyCall sets its own value.
		if (checkBatteryAfterSec <= 0) {
			checkBatteryAfterSec = (int) DevUtil.getBatteryLevel(this);
			checkAndMoveAudioOnlyCall();
			if (checkBatteryAfterSec < 5) {
				checkBatteryAfterSec = 5;
			}
		}
		checkBatteryAfterSec--;

		// On cellular, while elapsed seconds stay within the free data time, the arc is shown and
		// swept; it is hidden on the exact second the free time runs out.
		if (XMPPClient.getInstanse().getConnectionDetails() != null
				&& !XMPPClient.getInstanse().getConnectionDetails().isWifi()
				&& XMPPClient.getInstanse().getConnectionDetails().getFreeDataDuration() >= (int) (current_call_duration_ms / 1000)) {

			if (dataArcView == null || dataArcView.getWidth() == 0) {
				dataArcView = (ArcView) findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.audio_callee_round_arc_view
						: R.id.audio_caller_round_arc_view)
						: R.id.video_round_arc_view);

				dataArcView.initPaints(XMPPClient.getInstanse().getConnectionDetails().getFreeDataDuration());
				Logger2.logInfo("mSweep = Create");
			}
			Logger2.logInfo("mSweep = width" + dataArcView.getWidth());
			if (XMPPClient.getInstanse().getConnectionDetails().getFreeDataDuration()
					>= (int) (current_call_duration_ms / 1000)) {
				dataArcView.updateSweep(current_call_duration_ms);
				if (dataArcView.getVisibility() != View.VISIBLE) {
					Logger2.logInfo("mSweep = VISIBLE");
					dataArcView.setVisibility(View.VISIBLE);
				}

			}
			if (XMPPClient.getInstanse().getConnectionDetails().getFreeDataDuration()
					== (int) (current_call_duration_ms / 1000)) {
				Logger2.logInfo("mSweep = GONE");
				dataArcView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Pairs with the registration in onResume.
	 */
	private void releaseResources() {
		Logger2.logError("CallActivityNew Releasing resources..." + acquiredResources);
		if (acquiredResources) {
			callController.removeCallListener(this);
			callController.removeBufferReleaseListener(this);
			if (null != AppConfig.getInstance()) {
				AppConfig.getInstance(this.getApplicationContext())
						.removeListener(this);
				// The acquired flag is cleared only when AppConfig exists, so a later call
				// retries the removal.
				acquiredResources = false;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		// Key code 26 is KEYCODE_POWER. The event is always taken, and a receiver's ringtone
		// stops.
		final int KEYCODE_POWER = 26;
		if (event.getKeyCode() == KEYCODE_POWER) {
			Logger2.logError("CallActivityNew  CallActivityNew dispatchKeyEvent KeyEvent.KEYCODE_POWER");
			if (!isInitiator) {
				audioRouter.stopRingtone();
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		AppConfig.AudioState audioState = audioRouter.getState();
		// By boolean rules this holds only for an audio-only call with the speaker off.
		if (!isFinishing() && null != proximity_sensor
				&& (!audioState.speakerOn || !isPrivewAndPlayerStopped())
				&& isPrivewAndPlayerStopped()) {
			float distance = event.values[0];
			Logger2.logInfo("CallActivityNew onSensorChanged sensor distance = " + distance);
			// An initiator needs a status above 0; a receiver needs streaming (4 or above).
			if ((!isInitiator || callController.getCallState().getStatus() > 0)
					&& (isInitiator || callController.getCallState().getStatus() >= 4)) {
				// Near means below the sensor's maximum range. The screen goes off through the
				// wake lock, or brightness 0 without one, but only when the speaker is off (button
				// selected).
				if (distance < proximity_sensor.getMaximumRange()) {
					Logger2.logInfo("CallActivityNew onSensorChanged 000 sensor distance = " + distance);
					if (speakerButton.isSelected()) {
						if (null != wakelock) {
							if (!wakelock.isHeld()) {
								Logger2.logInfo("CallActivityNew onSensorChanged 111 sensor distance = " + distance);
								wakelock.acquire();
							}
						} else {
							Logger2.logInfo("CallActivityNew onSensorChanged 444 sensor distance = " + distance);
							WindowManager.LayoutParams params = getWindow()
									.getAttributes();
							params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
							params.screenBrightness = 0.00f;
							getWindow().setAttributes(params);
						}
					}
				} else {
					// Far releases the wake lock, or sets brightness back to 0.9 without one.
					if (null != wakelock) {
						if (wakelock.isHeld()) {
							Logger2.logInfo("CallActivityNew onSensorChanged 222 sensor distance = " + distance);
							wakelock.release();
						}
					} else {
						WindowManager.LayoutParams params = getWindow()
								.getAttributes();
						params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						params.screenBrightness = 0.90f;
						getWindow().setAttributes(params);
					}
				}
			}
		} else {
			Logger2.logInfo("CallActivityNew onSensorChanged no action isPrivewAndPlayerStopped = " + isPrivewAndPlayerStopped());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * In small mode a tap on the preview switches currentReductionPercent between 0.2 and 0.4 and
	 * posts a relayout.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (frameInfo.windowMode == 1) {
			currentReductionPercent = currentReductionPercent == reductionPercent ? largeReductionPercent
					: reductionPercent;
			handler.post(updatePlayerViewRunnable);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Accepts only as receiver, with connection details present, both surfaces ready and the call
	 * ringing; every other request is dropped.
	 */
	@Override
	public void onAutoAcceptRequested() {
		if (isInitiator || XMPPClient.getInstanse()
				.getConnectionDetails() == null || !playerTextureReady
				|| !cameraTextureReady || callController.getCallState().getStatus() != 3) {
			Logger2.logInfo("CallActivityNew Allowing auto accept dropping");
			return;
		}
		Logger2.logInfo("CallActivityNew Allowing auto accept");
		acceptCall();
	}

	/**
	 * Used after both surfaces are ready; it accepts when auto-accept is allowed and the call is
	 * ringing.
	 */
	private void checkAutoAccept() {
		if (XMPPClient.getInstanse().getConnectionDetails() != null
				&& XMPPClient.getInstanse().getConnectionDetails()
						.isAllowAutoAccept()
				&& callController.getCallState().getStatus() == 3) {
			Logger2.logInfo("CallActivityNew AutoAccept: Allowing auto accept");
			acceptCall();
		} else {
			Logger2.logInfo("CallActivityNew AutoAccept: Allowing auto accept else "
					+ XMPPClient.getInstanse()
							.getConnectionDetails()
							.isAllowAutoAccept());
		}
	}

	@Override
	public void onActionWithValue(String emoticonCode) {

		Logger2.logInfo("emoticonCode = " + emoticonCode);
		// The emoticon code goes into the end info as an int with type 1, is sent to the contact,
		// and the call ends with reason 27.
		callController
				.setCallEndInfo(1, Integer.valueOf(emoticonCode).intValue());

		String cId = connectionDetails.getCallDetail().getContactId();
		String cHost = connectionDetails.getCallDetail().getHost();
		String cGid = connectionDetails.getCallDetail().getGroupId();
		ContactKey contactKey = new ContactKey(cId, cHost, cGid);
		XMPPClient.getInstanse().sendEmoticon(contactKey, emoticonCode, null);
		callController.endCall(27);
	}

	@Override
	public void onCustomMessageSelected() {
		String cId = connectionDetails.getCallDetail().getContactId();
		String cHost = connectionDetails.getCallDetail().getHost();
		String cGid = connectionDetails.getCallDetail().getGroupId();
		String cPhotoPath = connectionDetails.getCallDetail().getPhotoPath();
		String cName = connectionDetails.getCallDetail().getContactName();

		Logger2.logNotice("SCMMMM siungjjjleee --- ciD = " + cId + " cHost = " + cHost + " cGid = " + cGid + " cPhotoPath = " + cPhotoPath + "  cName = " + cName);

		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(XMPPClient.getInstanse().getBaseContext(),
				ChatHistoryActivity.class);
		// When the contact name is just the id, the formatted number is used as the nickname.
		String phoneNumber = cName;
		if (cName.equals(cId)) {
			phoneNumber = DevUtil.formatPhoneNumber(cId);
		}
		i.putExtra("profileContactId", cId);
		i.putExtra("profileContactHost", cHost);
		i.putExtra("profileContactNickName", phoneNumber);
		i.putExtra("profileContactGroupId", cGid);
		i.putExtra("profileContactPhotoPath", cPhotoPath);

		XMPPClient.getInstanse().getBaseContext().startActivity(i);
		callController.endCall(27);
	}

	/**
	 * Hides the player and keeps the current size so onRemoteVideoStateChanged can bring it back,
	 * then shows the preview full-size from the origin.
	 */
	private void resetPlayerView() {
		playerView.setVisibility(View.INVISIBLE);
		savedSizePercent = sizePercent;
		sizePercent = 100;
		transformPreviewSurface(0, 0, true);
		checkAndShowBackgroundForVideoViewState();
	}

	/**
	 * During streaming, local capture stops and the peer is asked to stop its video, with the
	 * battery level sent along.
	 */
	final void forceStopVideoCallOnPower() {
		if (!isFinishing() && callController.getCallState().getStatus() == 4) {
			if (connectionDetails.isEnabledLocalCamera()) {
				disableCapturer(true);
			}
			if (connectionDetails.isEnabledRemoteCamera()) {
				callController.requestRemoteVideoStop(true, (int) DevUtil.getBatteryLevel(getApplicationContext()));
			}
		}
	}

	/**
	 * The peer asked this side to stop video; a toast names the peer and local capture stops.
	 */
	@Override
	public void onForceStopVideo(boolean isVideoRequested) {
		if (!isFinishing() && isVideoRequested && connectionDetails.isEnabledLocalCamera()) {
			String outputMessage = remoteUser == null ? DevUtil
					.formatPhoneNumber(connectionDetails
							.getRemotePeerUser()) : remoteUser
					.getNickName();
			Toast.makeText(
					this,
					String.format(getResources()
							.getString(
									R.string.str_recv_force_stop_video_power_msg),
							outputMessage),
					Toast.LENGTH_LONG).show();
			disableCapturer(true);
		}
	}

	@Override
	public void onRemoteVideoStateChanged(boolean isRemoteCameraAvailable) {
		synchronized (this) {
			if (!isFinishing()) {
				if (isRemoteCameraAvailable) {
					Logger2.logInfo("CallActivityNew remoteVideoStateChanged started");
					connectionDetails
							.setEnabledRemoteCamera(true);
					playerView.setVisibility(View.VISIBLE);
					// The preview goes back to the size it had before remote video stopped.
					sizePercent = savedSizePercent;
					resizeCameraPreview();
					handler.post(updatePlayerViewRunnable);
					checkAndShowBackgroundForVideoViewState();
				} else {
					Logger2.logInfo("CallActivityNew  remoteVideoStateChanged stopped "
							+ SideSizes.getMaxSide() + "  "
							+ SideSizes.getMinSide());
					connectionDetails
							.setEnabledRemoteCamera(false);
					resetPlayerView();
				}
				updateDataUsageView();
			}
		}
	}

	/**
	 * True when neither side sends video. Most code treats this as the audio-only layout.
	 */
	private boolean isPrivewAndPlayerStopped() {
		return !connectionDetails.isEnabledRemoteCamera()
				&& !connectionDetails.isEnabledLocalCamera();
	}

	private void checkAndShowBackgroundForVideoViewState() {
		Logger2.logInfo("CallActivityNew  checkAndShowBackgroundForVideoViewState: isEnabledLocalCamera = "
				+ connectionDetails.isEnabledLocalCamera());
		Logger2.logInfo("CallActivityNew  checkAndShowBackgroundForVideoViewState: isEnabledRemoteCamera = "
				+ connectionDetails.isEnabledRemoteCamera());
		// Before streaming the background follows only the local camera.
		if (callController.getCallState().getStatus() < 4) {
			if (connectionDetails.isEnabledLocalCamera()) {
				findViewById(R.id.disable_preview_player_background)
						.setVisibility(View.GONE);
			} else {
				findViewById(R.id.disable_preview_player_background)
						.setVisibility(View.VISIBLE);
			}
		} else {
			// Streaming with no video on either side gives the audio layout: portrait lock,
			// profile and controls. A turned display is handled later through
			// forceOrientationRunnable.
			if (!connectionDetails.isEnabledRemoteCamera()
					&& !connectionDetails.isEnabledLocalCamera()) {
				findViewById(R.id.disable_preview_player_background)
						.setVisibility(View.VISIBLE);
				Display display = getWindowManager().getDefaultDisplay();
				boolean isPortrait = display.getRotation() == Surface.ROTATION_0
						|| display.getRotation() == Surface.ROTATION_180;
				if (isPortrait) {
					Logger2.logInfo("CallActivityNew  orientation is in Portrait");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					showProfile();
					showControls();

				} else {
					Logger2.logInfo("CallActivityNew  orientation is not in Portrait");
					handler.post(forceOrientationRunnable);
				}
			} else {
				// With any video on, the profile is hidden and rotation is free again.
				findViewById(R.id.disable_preview_player_background)
						.setVisibility(View.GONE);
				loadProfile();
				profilePictureBackground.setVisibility(View.GONE);
				profilePicture.setVisibility(View.GONE);
				subtitleView.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				showControls();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		}
		// After the first tick, the duration views are picked again so they match the new audio or
		// video mode.
		if (callDuraion != null) {
			if (durationView != null) {
				durationView.setVisibility(View.INVISIBLE);
			}
			callDuraion = (TextView) findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.audio_callee_callCurrentDuration
					: R.id.audio_caller_callCurrentDuration)
					: R.id.video_callCurrentDuration);
			durationView = findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.audio_callee_durationView
					: R.id.audio_caller_durationView)
					: R.id.video_durationView);
			durationView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lays out the remote player during streaming from frameInfo. It fits the window to the
	 * display, adds small-mode margins, places the preview and sets the background.
	 */
	private void updatePlayerView() {
		Logger2.logError("CallActivityNew  [RPV] resize playerView");
		if (callState.getStatus() == 4) {
			// A change of window mode forces the preview position to be recomputed from the new
			// layout.
			boolean modeChanged = frameInfo.windowMode != lastWindowMode;
			if (modeChanged) {
				needsResize = true;
			}
			lastWindowMode = frameInfo.windowMode;

			boolean smallMode = frameInfo.windowMode == 1;

			// Entering small mode starts the shrink animation 5 seconds later from the large
			// value.
			if (modeChanged && smallMode) {
				Logger2.logInfo("CallActivityNew Window mode changed to small screen");
				currentReductionPercent = largeReductionPercent;
				handler.postDelayed(resizeAnimationRunnable, 5000);
			}

			Display display = getWindowManager().getDefaultDisplay();
			boolean isPortrait = display.getRotation() == Surface.ROTATION_0
					|| display.getRotation() == Surface.ROTATION_180;
			// Force portrait if only dummy view visible
			if (!isPortrait && isPrivewAndPlayerStopped()) {
				isPortrait = true;
			}

			updateDisplayDimensions();

			Logger2.logError("CallActivityNew  [RPV] mFrameInfo.orientation "
					+ frameInfo.orientation);
			// An audio-only call is treated as sideways so the layout stays portrait.
			boolean isSideways = (frameInfo.orientation == 90 || frameInfo.orientation == 270);
			// Force portrait if only dummy view visible
			if (!isSideways && isPrivewAndPlayerStopped()) {
				isSideways = true;
			}

			boolean forceLandscape = isSideways == isPortrait;

			float aspectRatio = (float) frameInfo.aspectWidth
					/ (float) frameInfo.aspectHeight;
			// Sideways frames fit with the display sides in order; upright frames fit with them
			// swapped.
			if (isSideways) {
				windowInfo = WindowLayout.fitWindow(displayWidth,
						displayHeight, aspectRatio, forceLandscape);
			} else {
				windowInfo = WindowLayout.fitWindow(displayHeight,
						displayWidth, aspectRatio, forceLandscape);
			}
			Logger2.logError("CallActivityNew  [RPV] RESIZE REQUEST: DESIRED MARGIN LEFT = "
					+ windowInfo.offsetX
					+ " DESIRED MARGIN TOP = "
					+ windowInfo.offsetY);
			Logger2.logError("CallActivityNew  [RPV] RESIZE REQUEST: DESIRED WIDTH = "
					+ windowInfo.width
					+ " DESIRED HEIGHT = "
					+ windowInfo.height);
			Logger2.logError("CallActivityNew  [RPV] mDisplayWidth = "
					+ displayWidth + " mDisplayHeight = " + displayHeight);
			Logger2.logError("CallActivityNew  [RPV] mFrameInfo.aspectWidth = "
					+ frameInfo.aspectWidth
					+ " mFrameInfo.aspectHeight = "
					+ frameInfo.aspectHeight
					+ " mFrameInfo.orientation = " + frameInfo.orientation);

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			// In small mode the margins grow by 20% of the fitted size, for example 200 px for a
			// 1000 px wide window.
			if (smallMode && isPortrait == isSideways) {
				int reduceX = (int) (windowInfo.width * reductionPercent);
				int reduceY = (int) (windowInfo.height * reductionPercent);
				Logger2.logError("CallActivityNew  [RPV] reduceX = "
						+ reduceX + " reduceY = " + reduceY);
				windowInfo.offsetX += reduceX;
				windowInfo.offsetY += reduceY;
				Logger2.logError("CallActivityNew  [RPV] windowInfo.offsetX = "
						+ windowInfo.offsetX
						+ " windowInfo.offsetY = "
						+ windowInfo.offsetY);
			}
			// here is where margin effects are applied
			if (isSideways) {
				// Sideways frames take offsetX as the left and right margins; upright frames swap
				// the offsets.
				layoutParams.setMargins(windowInfo.offsetX, windowInfo.offsetY,
						windowInfo.offsetX, windowInfo.offsetY);
			} else {
				layoutParams.setMargins(windowInfo.offsetY, windowInfo.offsetX,
						windowInfo.offsetY, windowInfo.offsetX);
			}

			Logger2.logError("CallActivityNew  Window Info "
					+ windowInfo.width + "X" + windowInfo.height + " "
					+ displayWidth + "X" + displayHeight);

			playerView.setScaleX(1.00001f);

			playerView.setLayoutParams(layoutParams);
			playerView.requestLayout();

			// When a resize is due, the preview moves to the player's top-left offset (without
			// centering) in small mode, or to the origin otherwise.
			if (needsResize) {
				if (smallMode) {
					if (isSideways) {
						touchX = windowInfo.offsetX;
						touchY = windowInfo.offsetY;
					} else {
						touchX = windowInfo.offsetY;
						touchY = windowInfo.offsetX;
					}
					centerOnTouch = false;
				} else {
					touchX = 0;
					touchY = 0;
					centerOnTouch = false;
				}
			}

			if (connectionDetails.isEnabledRemoteCamera()) {

				if (smallMode) {
					// The preview size is a share of the player's free area. Example: 1080x1920
					// with 216 px side margins gives min(648, 1920) = 648; 648 * 0.4 = 259; 100 *
					// 259 / 1080 = 23 percent.
					int displayDim = displayWidth
							- (layoutParams.leftMargin + layoutParams.rightMargin);
					displayDim = Math.min(
							displayDim,
							displayHeight
									- (layoutParams.bottomMargin + layoutParams.topMargin));
					sizePercent = (int) (displayDim * currentReductionPercent);
					sizePercent = (100 * (sizePercent))
							/ Math.min(displayWidth, displayHeight);
					// The logo is centered in the margin beside or above the player, on the axis
					// the frame orientation leaves free.
					int bckgroundColor = Color.parseColor("#041B2D");
					fillDummySurface(bckgroundColor);
					logoView.setVisibility(View.VISIBLE);

					if (windowInfo != null) {

						boolean isLandscape = (frameInfo.orientation == 90 || frameInfo.orientation == 270);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
						if (isPortrait) {
							if (isLandscape) {
								params.topMargin = windowInfo.offsetY / 2
										- logoView.getHeight() / 2;
							} else {
								params.topMargin = windowInfo.offsetX / 2
										- logoView.getHeight() / 2;
							}
							params.leftMargin = (displayWidth / 2)
									- (logoView.getWidth() / 2);
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						} else {
							if (isLandscape) {
								params.leftMargin = windowInfo.offsetX / 2
										- logoView.getWidth() / 2;
							} else {
								params.leftMargin = windowInfo.offsetY / 2
										- logoView.getWidth() / 2;
							}
							params.topMargin = (displayHeight / 2)
									- (logoView.getHeight() / 2);
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						}
						logoView.setLayoutParams(params);
					}
				} else {
					// Full-screen mode uses a fixed 30% preview on a black background with no
					// logo.
					sizePercent = 30;
					int bckgroundColor = Color.BLACK;
					fillDummySurface(bckgroundColor);
					logoView.setVisibility(View.GONE);
				}
				Logger2.logError("CallActivityNew [RPV] calling transform + "
						+ touchX + "X" + touchY);
				transformPreviewSurface(touchX, touchY, centerOnTouch);
			} else {
				// Without remote video the preview fills the display, and the old size is saved
				// for when video returns.
				savedSizePercent = sizePercent;
				Logger2.logError("CallActivityNew [RPV] calling transform only preview view");
				sizePercent = 100;
				transformPreviewSurface(0, 0, true);
			}
		}
	}

	@Override
	public void onStreamingStarted() {
		// A camera switched off before streaming is stopped now; otherwise, with video request
		// state 0, the camera is matched to the call type.
		if (connectionDetails.isNeedToStopCameraAfterStreamingStart()) {
			handler.post(disableCapturerRunnable);

		} else if (callController.getVideoRequestState() == 0) {
			if (connectionDetails.isAudioOnly() && connectionDetails.isEnabledLocalCamera()) {
				enableCapturer();
			} else if (!connectionDetails.isAudioOnly() && !connectionDetails.isEnabledLocalCamera()) {
				disableCapturer(true);
			}
		}
	}

	/**
	 * The data view is updated now and again 7 seconds later.
	 */
	@Override
	public void onFreeDataDurationOver() {
		Logger2.logNotice("CallActivityNew onWifi call freeDataDurationOver");
		handler.postDelayed(wifiFreeDataOverRunnable, 7000);
		updateDataUsageView();
	}

	public class MyReceiver extends BroadcastReceiver {
		/**
		 * Tracks screen state from the broadcasts; screen-off also silences a receiver's ringtone.
		 */
		private boolean screenOff;

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger2.logError("CallActivityNew  BroadcastReceiver");
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Logger2.logError("CallActivityNew  BroadcastReceiver ACTION_SCREEN_OFF");
				screenOff = true;
				if (!isInitiator) {
					audioRouter.stopRingtone();
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Logger2.logError(
						"CallActivityNew  BroadcastReceiver ACTION_SCREEN_ON");
				screenOff = false;
			}
		}

	}

	final class BatteryStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while finishing or streaming.
			if (isFinishing()
					|| callController.getCallState().getStatus() == 4) {
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

				// How are we charging?
				int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
				boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
				boolean isWirelessCharge = (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
						&& chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS);

				Logger2.logInfo("CallActivityNew isBatteryCharging: isPlugged = "
						+ (usbCharge || acCharge || isWirelessCharge) + " isCharging = " + isCharging + " "
						+ connectionDetails.isDisabledVideoDueToLowBattery());

				// Charging cancels any pending battery dialog or check when video was turned off
				// for low battery.
				if (isCharging) {
					if (connectionDetails.isDisabledVideoDueToLowBattery()) {
						handler.removeCallbacks(moveVideoRunnable);
						handler.removeCallbacks(moveAudioRunnable);
					}
				} else {

					// Draining below 10% with video on posts a single check one second later,
					// replacing any pending one.
					float batteryStatus = DevUtil.getBatteryLevel(context);
					if (!isPrivewAndPlayerStopped() && 10.0f > batteryStatus) {
						handler.removeCallbacks(moveVideoRunnable);
						handler.removeCallbacks(moveAudioRunnable);
						handler.postDelayed(moveAudioRunnable, 1000);
					} else {
						Logger2.logInfo("CallActivityNew  no action on remove charging isPrivewAndPlayerStopped = " + isPrivewAndPlayerStopped() + " batteryStatus = " + batteryStatus);
					}
				}
			}

		}

	}

	private void updateDataUsageView() {
		Logger2.logInfo("CallActivityNew onWifi at freeDuration = "
				+ XMPPClient.getInstanse().getConnectionDetails()
						.getFreeDataDuration() + " elapsed = "
				+ (int) (current_call_duration_ms / 1000));
		// On cellular within the free data time, the views for the current mode and role are used
		// and the other set is hidden; the arc hides on the exact second the free time ends.
		if (XMPPClient.getInstanse().getConnectionDetails() != null
				&& !XMPPClient.getInstanse().getConnectionDetails().isWifi()
				&& XMPPClient.getInstanse().getConnectionDetails()
						.getFreeDataDuration() >= (int) (current_call_duration_ms / 1000)) {
			if (isPrivewAndPlayerStopped()) {
				if (isInitiator) {
					callDuraion = (TextView) findViewById(R.id.audio_callee_callCurrentDuration);
					durationView = findViewById(R.id.audio_callee_durationView);
					dataArcView = (ArcView) findViewById(R.id.audio_callee_round_arc_view);
					findViewById(R.id.video_durationView).setVisibility(View.INVISIBLE);
					((ArcView) findViewById(R.id.video_round_arc_view)).setVisibility(View.INVISIBLE);
				} else {
					callDuraion = (TextView) findViewById(R.id.audio_caller_callCurrentDuration);
					durationView = findViewById(R.id.audio_caller_durationView);
					dataArcView = (ArcView) findViewById(R.id.audio_caller_round_arc_view);
					findViewById(R.id.video_durationView).setVisibility(View.INVISIBLE);
					((ArcView) findViewById(R.id.video_round_arc_view)).setVisibility(View.INVISIBLE);
				}
			} else {
				callDuraion = (TextView) findViewById(R.id.video_callCurrentDuration);
				durationView = findViewById(R.id.video_durationView);
				dataArcView = (ArcView) findViewById(R.id.video_round_arc_view);
				if (isInitiator) {
					findViewById(R.id.audio_callee_durationView).setVisibility(View.INVISIBLE);
					((ArcView) findViewById(R.id.audio_callee_round_arc_view)).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.audio_caller_durationView).setVisibility(View.INVISIBLE);
					((ArcView) findViewById(R.id.audio_caller_round_arc_view)).setVisibility(View.INVISIBLE);
				}
			}
			durationView.setVisibility(View.VISIBLE);
			if (XMPPClient.getInstanse().getConnectionDetails()
					.getFreeDataDuration() >= (int) (current_call_duration_ms / 1000)
					&& dataArcView.getVisibility() != View.VISIBLE) {
				Logger2.logInfo("mSweep = VISIBLE");
				dataArcView.setVisibility(View.VISIBLE);
			}
			if (XMPPClient.getInstanse().getConnectionDetails()
					.getFreeDataDuration() == (int) (current_call_duration_ms / 1000)) {
				Logger2.logInfo("mSweep = GONE");
				dataArcView.setVisibility(View.INVISIBLE);
			}
		} else {
			// On Wi-Fi, or once the free time is over, the arc is hidden and the duration view is
			// pinned to the top-right of its parent.
			Logger2.logInfo("CallActivityNew onWifi at 222222");
			Logger2.logNotice("OnWifi ... Set Layout Params");
			callDuraion = (TextView) findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.audio_callee_callCurrentDuration
					: R.id.audio_caller_callCurrentDuration)
					: R.id.video_callCurrentDuration);
			durationView = findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.audio_callee_durationView
					: R.id.audio_caller_durationView)
					: R.id.video_durationView);
			arcViewParent = (RelativeLayout) findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.callee_arc_view_parent
					: R.id.caller_arc_view_parent)
					: R.id.bitrate_duration_view);

			durationView.setVisibility(View.VISIBLE);
			dataArcView = (ArcView) findViewById(isPrivewAndPlayerStopped() ? (isInitiator ? R.id.audio_callee_round_arc_view
					: R.id.audio_caller_round_arc_view)
					: R.id.video_round_arc_view);
			dataArcView.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) durationView.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			callDuraion.setGravity(Gravity.TOP);
			durationView.setLayoutParams(params);
			durationView.invalidate();
		}

	}

	public final void showLowBatteryDialog() {
		if (!isFinishing()) {
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			String message = getResources().getString(
					R.string.str_stop_video_power_msg);
			Logger2.logInfo("message = " + message);
			LayoutInflater inflater = LayoutInflater.from(this);
			View soundchangeview = inflater.inflate(
					R.layout.custom_alert_view, null);
			ContextThemeWrapper ctw = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			alertDialog = new AlertDialog.Builder(ctw).create();

			alertDialog.setView(soundchangeview);

			TextView txt_msg = (TextView) soundchangeview
					.findViewById(R.id.txt_alert);
			txt_msg.setText(message);
			Button btn_yes = (Button) soundchangeview
					.findViewById(R.id.btn_alert_yes);
			Button btn_cancel = (Button) soundchangeview
					.findViewById(R.id.btn_alert_cancel);
			btn_yes.setText(getResources().getString(R.string.str_ok));
			btn_cancel.setText(getResources()
					.getString(R.string.str_cancel));
			btn_cancel.setVisibility(View.VISIBLE);
			alertDialog.setCanceledOnTouchOutside(false);
			FontHelper.setRobotoRegular(btn_yes);
			FontHelper.setRobotoRegular(btn_cancel);
			FontHelper.setRobotoRegular(txt_msg);
			btn_yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
					restoreVideoCall();
				}
			});
			// The low-battery flag is cleared when the dialog opens, so a later charge event no
			// longer cancels the battery runnables.
			connectionDetails.setDisabledVideoDueToLowBattery(false);
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
				}
			});
			Logger2.logInfo("alertDialog = " + alertDialog);

			alertDialog.show();
		}

	}

	@Override
	public void onBufferReleased(int mError) {
		Logger2.logError("CRITICAL:: Error callback from Camera, error = " + mError);
		// A camera buffer error turns local capture off on the main thread, as long as a
		// controller and call state still exist.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (CallController.getInstance() != null
						&& CallController.getInstance().getCallState() != null) {
					disableCapturer(true);
				}
			}
		});
		Toast.makeText(this, getResources().getString(R.string.sent_video_disabled), Toast.LENGTH_LONG).show();
	}

	final class FinishCallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger2.logInfo("CallActivityNew FinishCallActivityNewReceiver started");
			// The broadcast for this call's id finishes the activity on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					destroySelf();
				}
			});

		}
	}
}
