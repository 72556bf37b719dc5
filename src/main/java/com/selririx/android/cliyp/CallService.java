/*
 * Runs a call's floating overlay as an Android service: a small draggable window showing the
 * peer's video, plus the ongoing-call notification with accept, reject or end actions. onCreate
 * checks that CallController has a live call, registers this instance as call, buffer and audio
 * listener, and adds the overlay at 25% of the screen width with a 16:9 height. onStartCommand
 * then posts the foreground notification, or schedules teardown when the notification's own
 * "stop_service" intent comes back. Controller and AppConfig callbacks drive resizing, ringtones,
 * audio focus, speaker or Bluetooth routing and the proximity wake lock. stopCallService is the
 * shared exit path, guarded by serviceRunning, and onDestroy removes the window.
 */
package com.selririx.android.cliyp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selririx.android.util.DevUtil;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.WindowLayout;
import com.selririx.videocontrol.AppConfig;
import com.selririx.videocontrol.CallController;
import com.selririx.xmpp.ConnectionDetails;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.UUID;

/**
 * Implements the listener interfaces itself, so this one instance is what gets registered with
 * CallController, AppConfig, the sensor manager, the texture view and the gesture detector;
 * unregisterListeners undoes the controller and AppConfig registrations.
 */
public class CallService extends Service implements SensorEventListener,
		GestureDetector.OnGestureListener, TextureView.SurfaceTextureListener, View.OnTouchListener,
		CallStateCallback, BufferReleaseListener, AppConfig.AudioListener,
		CallController.CallListener {

	// call service related
	private WindowManager windowManager;
	/**
	 * Captured once in onCreate; several guards re-check CallController.getInstance() rather than
	 * this field before using it.
	 */
	private CallController callController;
	/**
	 * Shared AppConfig used for ringtones, audio focus, speakerphone and Bluetooth routing; this
	 * service adds itself as its audio listener in onCreate.
	 */
	private AppConfig audioController;
	/**
	 * Root of the overlay added to the WindowManager in onCreate. It is also the queue for the
	 * resize, stop and retry runnables, so it must exist before any of them is posted. It stays
	 * null when onCreate returns early.
	 */
	private RelativeLayout serviceView;
	/**
	 * Shows the controller's player SurfaceTexture; its visibility follows the remote video state.
	 */
	private TextureView videoView;
	/**
	 * Touch target of the overlay; its events drive dragging and the single-tap exit.
	 */
	private FrameLayout contentContainer;
	/**
	 * Position and size of the overlay window: onTouch changes x and y while dragging, and
	 * resizeRunnable rewrites width and height; both push the change through updateViewLayout.
	 */
	private WindowManager.LayoutParams windowLayoutParams;
	/**
	 * Receives every touch from onTouch; of its callbacks only onSingleTapUp has an effect.
	 */
	private GestureDetector gestureDetector;
	private int defaultThreshold = 300;
	// TODO: taken from configuration
	private int touchStartX, lastTouchX, lastTouchY;
	/**
	 * Latest peer frame size and camera orientation, replaced by onFrameInfoChanged and read by
	 * resizeRunnable; when the controller has none, onCreate builds a FrameInfo with 90.
	 */
	private CallController.FrameInfo peerVideoConfig;
	/**
	 * Overlay width as a percent of the display width; a 1080 px wide display gives 270 px, and a
	 * height of 270*16/9 = 480 px.
	 */
	private int widthPercent = 25;
	/**
	 * Non-null only while a remote-video overlay has a usable orientation sensor;
	 * onConfigurationChanged uses it as the switch to skip its display-rotation handling.
	 */
	private OrientationEventListener orientationListener; // to listen
															// orientation
															// changed event
	private int lastRotation = 0;
	/**
	 * True when the call type read in onCreate was 1; it picks the notification texts and limits
	 * auto-accept in onStartCommand.
	 */
	private boolean isAudioCall = false;
	private String ongoingCallMessage = null;
	/**
	 * Set only at the end of a complete onCreate, and cleared by stopCallService or onDestroy. It
	 * keeps teardown to a single run and makes onTouch swallow events once the service is
	 * stopping.
	 */
	private boolean serviceRunning = false;
	private BroadcastReceiver actionReceiver = null;
	// per-instance suffix of the notification action names
	private final String actionSuffix = "." + UUID.randomUUID().toString();
	/**
	 * Copied from the connection details in onCreate; decides whether the notification offers
	 * accept and reject, and when ringtones and the proximity lock apply.
	 */
	private boolean isInitiator = false;
	/**
	 * The proximity sensor, power manager and wake lock are looked up only when onCreate finds no
	 * camera enabled; the wake lock is also created only above KitKat.
	 */
	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * True while a SurfaceTexture is attached to videoView. When it is false, a destroyed surface
	 * during an active call hands over to the call activity.
	 */
	private boolean surfaceReady = false;
	private boolean resizeDone = false;
	/**
	 * Created on both onCreate paths so that onStartCommand can start it and onDestroy can stop
	 * it.
	 */
	private CallStateListener callStateListener;
	/**
	 * Created in onStartCommand; onBufferReleased and stopCallService post to it, so they depend
	 * on onStartCommand having run first.
	 */
	private Handler handler = null;
	/**
	 * Shared call details whose camera flags decide video versus audio-only behaviour across the
	 * class; stopLocalCamera and onRemoteVideoStateChanged change them.
	 */
	private ConnectionDetails connectionDetails;

	/**
	 * Counts Bluetooth routing retries; onBluetoothStateChanged stops scheduling retryTask once
	 * this reaches MAX_RETRY.
	 */
	private int retryCount = 0;
	/**
	 * Runs DELAY ms after a Bluetooth state 1 event; each run counts one attempt and asks for
	 * Bluetooth audio again.
	 */
	private Runnable retryTask = new Runnable() {
		@Override
		public void run() {
			retryCount++;
			toggleAudioRoute();
		}
	};
	FrameLayout.LayoutParams videoLayoutParams = null;
	/**
	 * Fits the peer video into the overlay. The window is fixed at computeVideoWidth() by 16/9 of
	 * that width. WindowLayout.fitWindow returns offsets, which become margins around videoView so
	 * that the video keeps the peer's aspect ratio inside that box.
	 */
	private Runnable resizeRunnable = new Runnable() {
		@Override
		public void run() {
			Logger2.logError("CallService resize playerView in service");
			// TODO: Check whether its landscape way!
			Logger2.logError("CallService PeerCameraOrientation "
					+ peerVideoConfig.orientation);
			// A peer camera at 90 or 270 degrees is rotated, so both the fitWindow arguments and
			// the margins are swapped below.
			final boolean isPeerCameraLanscape = peerVideoConfig.orientation == 90 || peerVideoConfig.orientation == 270;
			float peerWHRatio = 0;
			// during caller abort, width and height could be 0
			if (peerVideoConfig.width != 0 && peerVideoConfig.height != 0) {
				peerWHRatio = (float) peerVideoConfig.width
						/ (float) peerVideoConfig.height;
			} else {
				// Fallback of a 4:3 ratio, so fitWindow always gets a finite ratio even before any
				// frame size is known.
				peerWHRatio = 1.333f;
			}

			// we have 25% of the screen width
			int windowWidth = computeVideoWidth();
			// Example with a 1080 px wide display: 270 * 16 / 9 = 480, giving a 270 x 480 window.
			int windowHeight = windowWidth * 16 / 9;

			WindowLayout windowInfo;
			// Landscape peers are fitted into width x height; portrait peers into height x width,
			// so the returned offsets come back in swapped axes.
			if (isPeerCameraLanscape)
				windowInfo = WindowLayout.fitWindow(windowWidth, windowHeight,
						peerWHRatio, false);
			else
				windowInfo = WindowLayout.fitWindow(windowHeight, windowWidth,
						peerWHRatio, false);

			videoLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// Portrait peers apply offsetY on the left and right and offsetX on the top and
			// bottom, to undo the swap made in the fitWindow call.
			if (isPeerCameraLanscape) {
				videoLayoutParams.setMargins(windowInfo.offsetX,
						windowInfo.offsetY, windowInfo.offsetX,
						windowInfo.offsetY);
			} else {
				videoLayoutParams.setMargins(windowInfo.offsetY,
						windowInfo.offsetX, windowInfo.offsetY,
						windowInfo.offsetX);
			}

			videoView.setLayoutParams(videoLayoutParams);
			videoView.requestLayout();

			Logger2.logError("CallService ROOT WXH " + windowWidth + "X"
					+ windowHeight + " Margins " + windowInfo.offsetX + "X"
					+ windowInfo.offsetY + " PeerOr " + isPeerCameraLanscape
					+ " Window inf " + windowInfo.width + "/"
					+ windowInfo.height);
			// no more changes in the root view dimensions
			windowLayoutParams.width = windowWidth;
			windowLayoutParams.height = windowHeight;
			windowManager.updateViewLayout(serviceView, windowLayoutParams);
			// While the remote camera is off, the first resize schedules remoteVideoRunnable 25 ms
			// later, which re-applies the current remote state once layout has settled; later
			// resizes skip this because resizeDone is already set.
			if (!connectionDetails.isEnabledRemoteCamera()) {
				if (!resizeDone)
					serviceView.postDelayed(remoteVideoRunnable, 25);
			}
			resizeDone = true;
		}
	};

	/**
	 * Runs 300 ms after the notification's content intent restarts the service with
	 * "stop_service". It tears the service down; if the overlay was hidden and the call is still
	 * live, it reopens the call activity, otherwise it sends a broadcast whose action ends with
	 * the call id.
	 */
	private Runnable stopServiceRunnable = new Runnable() {
		@Override
		public void run() {
			stopCallService();
			// An overlay that is still visible means the user is on the overlay itself, so no
			// activity or broadcast follows the teardown.
			if (serviceView.getVisibility() != View.VISIBLE) {
				if (CallController.getInstance() != null
						&& callController.getCallState().getStatus() != -1
						&& !callController.isCallCleared()) {
					startCallActivity();
				} else {
					Intent intent = new Intent();
					intent.setAction("com.cliypcall.sliq.work" + connectionDetails.getCallDetail().getCallId());
					sendBroadcast(intent);
				}
			}
		}
	};

	private TextureView.SurfaceTextureListener cameraSurfaceListener = new TextureView.SurfaceTextureListener() {
		/**
		 * Callback when surface updated
		 * 
		 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureUpdated(android.graphics.SurfaceTexture)
		 */
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		/**
		 * Callback when surface size changed
		 * 
		 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture,
		 *      int, int)
		 */
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
			boolean retValue = true;
			Logger2.logError("CallService  cameraSurfaceTextureListener onSurfaceTextureDestroyed callStatus = "
					+ callController.getCallState().getStatus());
			// Returning false tells TextureView not to release the SurfaceTexture, which is left
			// to its owner while the call is active.
			if(isCallActive()) {
				checkAndStartCallActivity();
				retValue = false;
			}
			return retValue;
		}

		/**
		 * Callback when surface available
		 * 
		 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureAvailable(android.graphics.SurfaceTexture,
		 *      int, int)
		 */
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface,
				int width, int height) {
			Logger2.logError("CallService onSurfaceTextureAvailable callStatus = "
					+ callController.getCallState().getStatus());
		}
	};

	/**
	 * Delay in milliseconds before a Bluetooth routing retry; MAX_RETRY caps how many are
	 * scheduled.
	 */
	private static final int DELAY = 250;
	private final static int MAX_RETRY = 5;

	/**
	 * Set by onTaskRemoved; it makes isCallActive false and triggers the AppConfig stop in
	 * stopCallService.
	 */
	private boolean taskRemoved = false;

	/**
	 * On call service create
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.logError("CallService enter onCreate");
		/**
		 * Window manager for overlaying service view over the application
		 */
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		/**
		 * Call controller native calls to accept/reject/disconnect call
		 */
		callController = CallController.getInstance();
		audioController = AppConfig.getInstance(getApplicationContext());

		// With no live call (status 0 or below, or already cleared), the service stops at once. It
		// still creates callStateListener so that onStartCommand can start it. serviceRunning
		// stays false, so onStartCommand takes its not-running branch.
		if (callController == null || audioController == null
				|| callController.getCallState().getStatus() <= 0
				|| callController.isCallCleared()) {
			Logger2.logError("CallService Call is in disconnected state....stopSelf ");
			stopSelf();
			// Register call state telephony intent
			callStateListener = new CallStateListener(
					this, getApplicationContext());
			return;
		}
		
		// If any registration throws, serviceRunning stays false and the service stops before any
		// overlay exists.
		try {
			// Register the call listener
			callController.addCallListener(this);

			// Register the buffer release listener
			callController.addBufferReleaseListener(this);

			// register as audio listener
			audioController.addListener(this);
		} catch (Exception e) {
			Logger2.logError("CallService Unable to acquire resources...stopping");
			e.printStackTrace();
			serviceRunning = false;
			// TODO: Should I call destroy here?
			stopSelf();
			return;
		}
		connectionDetails = CallController.getConnectionDetails();
		LayoutInflater inflater = LayoutInflater.from(this);
		// inflate the layout R.layout.call_service
		serviceView = (RelativeLayout) inflater.inflate(
				R.layout.call_service, null);
		contentContainer = (FrameLayout)serviceView.findViewById(R.id.content_container);
		contentContainer.setOnTouchListener(this);
		gestureDetector = new GestureDetector(getApplicationContext(), this);

		CallController.CallState callState = callController.getCallState();
		int status = callState.getStatus();
		Logger2.logError("CallService Current call status " + status);
		Logger2.assertCondition(status != 0,
				"FIXME:: Invalid call status in onCreate " + status);
		// Call type 1 marks an audio call; every other type takes the video paths.
		isAudioCall = callState.getCallType() == 1 ? true : false;
		ongoingCallMessage = getResources().getString(
				R.string.str_notifcation_ongoing_call_msg);
		Logger2.logError("CallService Call is in progress....lets continue..");
		peerVideoConfig = callController.getFrameInfo();
		if (peerVideoConfig == null) {
			peerVideoConfig = callController.new FrameInfo(90);
		}
		int windowWidth;
		int windowHeight;
		videoView = (TextureView) contentContainer
				.findViewById(R.id.servicePlayerView);
		videoView.setSurfaceTextureListener(this);
		// Audio calls may have no player surface; surfaceReady then stays false, so a later
		// surface destruction opens the call activity.
		SurfaceTexture surfaceTexture = callController.getPlayerSurface();
		Logger2.assertCondition(isAudioCall | (surfaceTexture != null),
				"FIXME: SurfaceTexture cannot be null for video call");
		if (surfaceTexture != null) {
			videoView.setSurfaceTexture(surfaceTexture);
			surfaceReady = true;
		}
		
		// we have 25% of the screen width
		windowWidth = computeVideoWidth();
		windowHeight = windowWidth * 16 / 9;
		Logger2.logError("CallService Width X Height " + windowWidth + "X"
				+ windowHeight);
		// Setup the initial size of the window to be 25% of the screen width
		// with a height of 16/9 of that width
		windowLayoutParams = new WindowManager.LayoutParams(windowWidth,
				windowHeight,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				PixelFormat.TRANSLUCENT);
		// Top-left gravity makes windowLayoutParams.x and y absolute offsets from the screen
		// corner, which onTouch relies on when adding drag deltas.
		windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager.addView(serviceView, windowLayoutParams);
		// Deferred 30 ms after addView. It stretches the video to fill the container, then either
		// shows the black-backed overlay and sizes it for remote video, or keeps it invisible
		// until remote video starts.
		serviceView.postDelayed(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams videoLayoutParams = null;
				videoLayoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				videoView.setLayoutParams(videoLayoutParams);
				videoView.requestLayout();
				if (connectionDetails.isEnabledRemoteCamera()) {
					Logger2.logError("CallService Layout is visible now");
					serviceView.setVisibility(View.VISIBLE);
					serviceView.setBackgroundColor(getResources().getColor(
							android.R.color.black));
					resizeRunnable.run();
				} else {
					serviceView.setVisibility(View.INVISIBLE);
				}
			}
		}, 30);
		// The proximity handling is set up only for calls without video, since onSensorChanged
		// ignores events whenever a camera is on.
		if (hasNoVideo()) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			if (sensorManager != null) {
				proximitySensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				if (proximitySensor != null) {
					powerManager = (PowerManager) getSystemService(POWER_SERVICE);
					Logger2.logInfo("CallService sensor distance Max range"
							+ proximitySensor.getMaximumRange());
					// Only above API 19 is the PROXIMITY_SCREEN_OFF_WAKE_LOCK created; elsewhere
					// wakeLock stays null and onSensorChanged changes nothing.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						if (powerManager != null) {
							Logger2.logInfo("CallService sensor distance "
									+ PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
							wakeLock = powerManager
									.newWakeLock(
											PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
											"callService");
						}
					}
				}
			}
		}

		/*
		 * When orientation is changed check which rotaion has happened, if
		 * rotation is suppoted by service and that is different from the
		 * current rotation, then rotate the video.
		 */
		if (connectionDetails.isEnabledRemoteCamera()) {
			// Maps sensor degrees to quadrant indices within ±10 degree windows, and ignores
			// readings outside them (for example 45, or -1 for unknown). The angle sent is
			// reversed: a reading of 85 gives index 3 and 270 degrees, and a reading of 265 gives
			// index 1 and 90 degrees.
			orientationListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_UI) {
				@Override
				public void onOrientationChanged(int orientation) {
					int newRotation = -1;
					float actualRotation = 0;
					if (orientation > 350
							|| (orientation >= 0 && orientation <= 10)) {
						newRotation = 0;
					} else if (orientation <= 100 && orientation >= 80) {
						newRotation = 3;
					} else if (orientation <= 190 && orientation >= 170) {
						newRotation = 2;
					} else if (orientation <= 280 && orientation >= 260) {
						newRotation = 1;
					}
					if ((newRotation >= 0) && (lastRotation != newRotation)) {
						switch (newRotation) {
						case 1:
							actualRotation = 90;
							break;
						case 2:
							actualRotation = 180;
							break;
						case 3:
							actualRotation = 270;
							break;
						}
						// Only non-audio calls forward the angle and resize. lastRotation updates
						// anyway, so a quadrant is reported only on entry.
						if (callController != null
								&& callController
										.getCallState().getCallType() != 1) {
							Logger2.logError("CallService NewRotation "
									+ newRotation);
							callController.setDeviceOrientation(
									(int) actualRotation, 0, 0);
							serviceView.post(resizeRunnable);
						}
						lastRotation = newRotation;
					}
				}
			};
			// Without orientation support the listener is dropped; its null value then lets
			// onConfigurationChanged handle rotation from the display instead.
			if (orientationListener.canDetectOrientation()) {
				Logger2.logError("CallService OrientationEventListener is supported. enabling it.");
				orientationListener.enable();
			} else {
				Logger2.logError("CallService OrientationEventListener not supported..fallback to configChangeListener");
				orientationListener.disable();
				orientationListener = null;
			}
			setScreenKeepOn(true);
		}
		serviceRunning = true;
		// Reports serviceRunning to the controller, which onDestroy later sets back to false.
		callController.setServiceRunning(serviceRunning);
		isInitiator = CallController.getConnectionDetails().isInitiator();
		if (actionReceiver == null) {
			/*
			 * Intent filter to discard/accept/end call
			 */
			Logger2.logError("CallService playerService register broadcast receiver");
			// The three action names carry this instance's suffix, so they match only the
			// PendingIntents that showCallNotification builds in this same instance.
			IntentFilter intentFilter = new IntentFilter("ACCEPT" + actionSuffix);
			intentFilter.addAction("REJECT" + actionSuffix);
			intentFilter.addAction("END" + actionSuffix);
			actionReceiver = new ServiceActionReceiver();
			registerReceiver(actionReceiver, intentFilter);
		}
		// Register call state telephony intent
		callStateListener = new CallStateListener(
				this, getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// TODO: for Bound service
		return null;
	}

	/**
	 * Called on every start. A normal start posts the foreground notification; a start carrying
	 * "stop_service" schedules teardown instead. Returns START_STICKY only when onCreate finished;
	 * otherwise START_STICKY_COMPATIBILITY, after reopening the call activity if the call is still
	 * live.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int startType = START_STICKY_COMPATIBILITY;
		// Replaced on each start; it binds to the thread running onStartCommand, which for a
		// Service is the main thread.
		handler = new Handler();
		Logger2.logError("CallService PlayerService onStartCommand service");
		if (callStateListener != null) {
			callStateListener.startListening();
		}
		if (!serviceRunning) {
			Logger2.logError("CallService Service is not running...may be some exception in onCreate..ignoring");
			if( CallController.getInstance() == null ||
					callController.getCallState().getStatus() == -1||
					callController.isCallCleared() || taskRemoved || callEnded) {
				// no need to start activity
			} else {
				startCallActivity();
			}
		} else {
			if( CallController.getInstance() == null ||
					callController.getCallState().getStatus() == -1||
					callController.isCallCleared()
					) {
				Logger2.logError("CallService CallController is null...returning..");
			} else {
				// Registers the proximity listener on every start without "stop_service";
				// onDestroy unregisters it.
				if (sensorManager != null) {
					if (proximitySensor != null) {
						sensorManager.registerListener(this, proximitySensor,
								SensorManager.SENSOR_DELAY_NORMAL);
					}
				}
				boolean stopService = intent.getBooleanExtra("stop_service", false);
				if (stopService) {
					Logger2.logError("CallService PlayerService Stop service");
					// Removing the pending runnable first leaves a single teardown queued, even
					// after repeated notification taps.
					serviceView.removeCallbacks(stopServiceRunnable);
					serviceView.postDelayed(stopServiceRunnable, 300);
				} else {
					// update the currently running call notification
					Intent notificationIntent = new Intent(
							getApplicationContext(), CallService.class);
					notificationIntent.putExtra("stop_service", true);
					// The content intent comes back to this service with "stop_service", which
					// onStartCommand turns into teardown.
					PendingIntent pendingIntent = PendingIntent.getService(
							getApplicationContext(), 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT | 0x10);
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							getApplicationContext())
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentIntent(pendingIntent)
							.setOngoing(true);
					builder.setContentTitle(getResources().getString(
						R.string.str_notifcation_call_title));
					builder.setContentText(ongoingCallMessage);
					Notification notification = builder.build();
					NotificationManager notificationManager = (NotificationManager) getApplicationContext()
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(
							R.string.notification_number_call_going,
							notification);
					// startForeground uses the same id as the notify above, so the entry is
					// replaced rather than duplicated; showCallNotification then swaps in the
					// status-specific version under that id.
					startForeground(R.string.notification_number_call_going,
							notification);
					showCallNotification(callController.getCallState().getStatus());
				}
				// Auto-accept from here is limited to audio calls at status 3, and only when the
				// connection allows it.
				if (XMPPClient.getInstanse().getConnectionDetails()!=null) {
					if (isAudioCall && XMPPClient.getInstanse().getConnectionDetails()
							.isAllowAutoAccept()&& callController.getCallState().getStatus() == 3) {
						Logger2.logInfo("CallService Allowing auto accept");
						autoAcceptCall();
					}
				}
			}
			startType = START_STICKY;
		}
		return startType;
	}

	@Override
	public void onDestroy() {
		Logger2.logError("CallService  Destroying service..." + serviceRunning);
		super.onDestroy();
		// The wake lock is released before the sensor listener is removed, so a screen turned off
		// by proximity comes back on.
		if (sensorManager != null) {
			if (wakeLock != null) {
				if (wakeLock.isHeld())
					wakeLock.release();
			}
			sensorManager.unregisterListener(this);
		}
		setScreenKeepOn(false);
		// Only a service that completed onCreate still has listeners to remove; stopCallService
		// may already have done this and cleared the flag.
		if (serviceRunning) {
			unregisterListeners();
			serviceRunning = false;
		}
		// serviceView is null when onCreate returned early, in which case no window was added.
		if (serviceView != null) {
			videoView.setVisibility(View.VISIBLE);
			Logger2.logError("CallService  Destroying service...removing view");
			windowManager.removeView(serviceView);
		}
		if (CallController.getInstance() != null) {
			callController.setServiceRunning(serviceRunning);
		}
		if (callStateListener != null) {
			callStateListener.stopListening();
		}
	}

	/**
	 * @see android.app.Service#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (orientationListener != null) {
			// We use onOrientationChanged Event for rotation in case it is
			// supported
			Logger2.logError("CallService OrientationEventListener is supported, hence ingnoring onConfigurationChanged");
		} else {
			int rotation = windowManager.getDefaultDisplay().getRotation();
			float degree = 0;
			switch (rotation) {
			case Surface.ROTATION_0:
				degree = 0;
				break;
			case Surface.ROTATION_90:
				degree = 90;
				break;
			case Surface.ROTATION_180:
				degree = 180;
				break;
			case Surface.ROTATION_270:
				degree = 270;
				break;
			}
			if(isCallActive()) {
				if (callController.getCallState().getCallType() != 1) {
					callController.setDeviceOrientation((int) degree, 0, 0);
					// Resize the view
					serviceView.post(resizeRunnable);
				}
			}
		}
	}
	
	/**
     * Setup the Notification for ongoing call
     */
    @SuppressWarnings("deprecation")
	private void showCallNotification (int status) {

        Intent notificationIntent = new Intent(getApplicationContext(), CallService.class);
        notificationIntent.putExtra("stop_service", true);
        PendingIntent pendingIntent=PendingIntent.getService(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | 0x10);
        NotificationCompat.Builder callBuilder = null;
        // The accept/reject form applies only to the callee while status is between 1 and 3; the
        // caller, and any later status, get the END form.
        if(!isInitiator && status > 0 && status < 4) {
            String callMsg = null;
            if(isAudioCall) {
            	callMsg = getResources()
                        .getString(R.string.str_notifcation_incoming_audio_call_msg);
            } else  {
            	callMsg = getResources()
                    .getString(R.string.str_notifcation_incoming_video_call_msg);
            }
            callBuilder =  new NotificationCompat.Builder(
                    getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setTicker(callMsg)
                    .setOngoing(true);
            Intent acceptAction = new Intent();
            acceptAction.setAction("ACCEPT" + actionSuffix);
            acceptAction.setPackage(getPackageName());
            PendingIntent acceptPendingIntent
                    = PendingIntent.getBroadcast(this, 12345, acceptAction, PendingIntent.FLAG_UPDATE_CURRENT);
            if(isAudioCall) {
            	callBuilder.addAction(R.drawable.audiocallback_notification_n, "ACCEPT", acceptPendingIntent);
            } else {
	            callBuilder.addAction(
	                    R.drawable.video_call_small_p,
	                    "ACCEPT",
	                    acceptPendingIntent);
            }
            callBuilder.setContentText(callMsg);
            
            Intent rejectAction = new Intent();
            rejectAction.setAction("REJECT" + actionSuffix);
            rejectAction.setPackage(getPackageName());
            PendingIntent rejectPendingIntent
                    = PendingIntent.getBroadcast(this, 12345, rejectAction, PendingIntent.FLAG_UPDATE_CURRENT);
            callBuilder.addAction(R.drawable.call_disconnect_p, "REJECT", rejectPendingIntent);
        } else {
            callBuilder =  new NotificationCompat.Builder(
                    getApplicationContext())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setTicker(ongoingCallMessage)
                    .setOngoing(true);
            callBuilder.setContentText(ongoingCallMessage);
	        Intent endAction = new Intent();
	        endAction.setAction("END" + actionSuffix);
	        endAction.setPackage(getPackageName());
	        PendingIntent endPendingIntent
	                = PendingIntent.getBroadcast(this, 12345, endAction, PendingIntent.FLAG_UPDATE_CURRENT);
	        callBuilder.addAction(R.drawable.call_disconnect_p,  getResources()
	                .getString(R.string.str_end), endPendingIntent);
        }
        callBuilder.setContentTitle(getResources()
                .getString(R.string.str_notifcation_call_title));
        Notification notification = callBuilder.build();
        NotificationManager notificationManager =(NotificationManager)getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.string.notification_number_call_going, notification);
    }


	/**
	 * OnTouchListener method
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Drags the overlay using raw screen coordinates, because the view moves under the finger.
		// Each MOVE adds the delta since the previous event: a down at (100,200) followed by a
		// move to (130,190) shifts the window by +30 in x and -10 in y. Other actions return
		// false.
		if (!serviceRunning)
			return true;
		// The detector sees every event first, so a tap still reaches onSingleTapUp and ends the
		// overlay.
		gestureDetector.onTouchEvent(event);
		int ix;
		int iy;
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			ix = (int) event.getRawX();
			iy = (int) event.getRawY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = lastTouchX = ix;
				lastTouchY = iy;
				break;

			case MotionEvent.ACTION_MOVE:
				float dx = ix - lastTouchX;
				float dy = iy - lastTouchY;

				// Update the layout position.
				windowLayoutParams.x += dx;
				windowLayoutParams.y += dy;

				// Our positions are stored in the event.
				lastTouchX = ix;
				lastTouchY = iy;

				windowManager.updateViewLayout(serviceView,
						windowLayoutParams);
				break;
			}
			break;
		default:
			return false;
		}
		return true;
	}
	
	/**
	 * True only while the controller exists, the status is not -1, the call isn't cleared, and
	 * neither task removal nor a notification action has ended it.
	 */
	private boolean isCallActive() {
		boolean result = false;
		if( CallController.getInstance() == null ||
				callController.getCallState().getStatus() == -1||
				callController.isCallCleared() || taskRemoved || callEnded) {
			// no need to start activity
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Reopens the call activity only when no surface is attached to the overlay.
	 */
	private void checkAndStartCallActivity() {
		Logger2.logError("CallService checkAndStartCallActivity " + surfaceReady);
		if (!surfaceReady) {
			startCallActivity();
		}
	}
	/**
	 * Callback when surface available
	 * 
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureAvailable(android.graphics.SurfaceTexture,
	 *      int, int)
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// Unlike onStartCommand, this auto-accept path doesn't require an audio call; it needs
		// only the connection setting and status 3.
		Logger2.logError("CallService onSurfaceTextureAvailable callStatus = "
				+ callController.getCallState().getStatus());
		if (XMPPClient.getInstanse().getConnectionDetails()!=null) {
			if (XMPPClient.getInstanse().getConnectionDetails().isAllowAutoAccept()&& callController.getCallState().getStatus() == 3) {
				autoAcceptCall();
			}
		}
	}

	/**
	 * Callback when surface size changed
	 * 
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture,
	 *      int, int)
	 */
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		Logger2.logError("CallService SUT changed " + width + "X" + height);
	}

	/**
	 * Callback when surface destroyed
	 * 
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureDestroyed(android.graphics.SurfaceTexture)
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		boolean retValue = true;
		Logger2.logError("CallService onSurfaceTextureDestroyed callStatus = "
				+ callController.getCallState().getStatus());
		surfaceReady = false;
		if(isCallActive()) {
			checkAndStartCallActivity();
			retValue = false;
		} else {
			Intent intent = new Intent();
			intent.setAction("com.cliypcall.sliq.work" + connectionDetails.getCallDetail().getCallId());
			sendBroadcast(intent);
			
		}
		return retValue;
	}


	/**
	 * Callback when surface updated
	 * 
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureUpdated(android.graphics.SurfaceTexture)
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/**
	 * States 0 and 3 fall back to the default route unless a wired headset just took over
	 * (headsetRouting), and both clear that flag. State 3 with auto switch on toggles the route
	 * instead. State 1 during a call schedules retryTask after 250 ms, up to 5 attempts in total.
	 */
	@Override
	public final void onBluetoothStateChanged(int newState) {
		Logger2.logNotice("CallService  handleBluetoothHeadsetStateChange "
				+ newState + " Auto switch on " + audioController.isAutoSwitchOn());
		switch (newState) {
		case 0:
			if (!headsetRouting) {
				// need to route it to default mode now
				routeAudioToDefault();
			}
			headsetRouting = false;
			break;
		case 1:
			if (callController.getCallState().getStatus() > 0) {
				serviceView.removeCallbacks(retryTask);
				if (retryCount < MAX_RETRY) {
					serviceView.postDelayed(retryTask, DELAY);
				}
			}
			break;
		case 3:
			if (audioController.isAutoSwitchOn()) {
				// we were routing to BT
				toggleAudioRoute();
				audioController.clearAutoSwitch();
			} else if (!headsetRouting) {
				// need to route it to default mode now
				routeAudioToDefault();
			}
			headsetRouting = false;
			break;
		default:
			break;

		}
	}

	/**
	 * When headphone is attached or detached
	 * 
	 * @param headphonesConnected
	 */
	@Override
	public final void onHeadsetStateChanged(boolean headphonesConnected) {

		// In MODE_IN_CALL a headset disconnect is ignored. A connect sets headsetRouting, so the
		// next Bluetooth 0 or 3 event won't override the wired route, and switches Bluetooth audio
		// off. The native side receives 0 for connected and 1 for disconnected.
		AppConfig.AudioState audioState = audioController.getState();
		if (audioState.mode == AudioManager.MODE_IN_CALL) {
			if (!headphonesConnected) {
				return;
			}
			headsetRouting = true;
			audioController.setBluetoothAudio(false);
		}
		updateAudioRoute(headphonesConnected);

		// Notify the native code of the headphone state
		if (callController != null) {
			if (CallController.getInstance() != null) {
				Logger2.logError("CallService Notifying headphone state change to native");
				callController.notifyHeadsetState(headphonesConnected ? 0 : 1);
			}
		}
	}

	/**
	 * Headphones always mean earpiece routing (speaker off); without them the speaker is on only
	 * while a camera is enabled.
	 */
	private void updateAudioRoute(boolean headphonesConnected) {
		if (headphonesConnected) {
			// route it to headphones, if someone selected bluetooth, we
			// ignore
			audioController.setSpeakerphoneOn(false);
		} else {
			if(hasNoVideo()) {
				audioController.setSpeakerphoneOn(false);
			} else {
				audioController.setSpeakerphoneOn(true);
			}
		}
	}

	/**
	 * Check if audio focus is lost while the call is connected, and if so
	 * disconnect the call
	 * 
	 * @param focusChange
	 */
	@Override
	public final void onAudioFocusChanged(int focusChange) {
		// Ends the call with code 31 only when focusChange is 0 and the call status is 4; other
		// values are ignored.
		if (focusChange == 0
				&& this.callController.getCallState()
						.getStatus() == 4) {
			Logger2.logError("CallService  We have lost audio focus in service, disconnecting..");
			if (callController != null) {
				callController.endCall(31);
			}
		}
	}

	@Override
	public final void onAudioFocusAbandoned() {
	}

	/**
	 * The camera stop is posted to handler, while the toast is shown directly; handler must
	 * already exist from onStartCommand.
	 */
	@Override
	public final void onBufferReleased(int error) {
		Logger2.logError("CRITICAL:: Error callback from Camera, error = "
				+ error);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if ((CallController.getInstance() == null)||(CallController.getInstance().getCallState() == null)) {
					
				} else {
					stopLocalCamera();
				}
			}
		});
		Toast.makeText(this, this.getResources().getString(R.string.sent_video_disabled), Toast.LENGTH_LONG).show();
	}

	/**
	 * Refreshes the notification for each positive status. Status -1 tears the service down.
	 * Statuses 1 and 2 request focus type 0 and play ringtone 1; 3 requests focus only for the
	 * initiator and plays ringtone 2. Status 4 requests focus type 1, stops the ringtone and sets
	 * the route; a video call then ends with 31 if focus was refused, or with 30 if the camera is
	 * unavailable.
	 */
	@Override
	public final void onCallStateChanged(CallController.CallState callState) {
		int status = callState.getStatus();
		if (status > 0) {
			showCallNotification(status);
		}
		switch (status) {
		case -1:
			Logger2.logError("CallService Call disconnected, stop service..");

			audioController.stopRingtone();
			Logger2.logError("CallService AudioFocus abandonFocus? "
					+ audioController.abandonAudioFocus());

			callController.resetCall();

			stopCallService();
			// Vibration and ringtone 4 follow only a remote end of a call that had started, needs
			// no restart and had no video.
			if(!callController.isEndedLocally() && connectionDetails.getCallStartedAt() > 0 && !connectionDetails.isRestartRequired() && hasNoVideo()) {
			    Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
			    v.vibrate(200);
				audioController.playRingTone(4, false, false);
			}
			break;

		case 1:
			boolean granted = audioController.requestAudioFocus(0);
			Logger2.logError("CallService AudioFocus (AUDIO_FOCUS_TYPE_MAY_DUCK) granted? "
					+ granted);
			
			audioController.playRingTone(1, false, isInitiator);
			break;
		case 2:
			granted = audioController
					.requestAudioFocus(0);
			Logger2.logError("CallService AudioFocus (AUDIO_FOCUS_TYPE_MAY_DUCK) granted? "
					+ granted);
			audioController.playRingTone(1, false, isInitiator);
			break;
		case 3:
			if(isInitiator) {
				granted = audioController.requestAudioFocus(0);
				Logger2.logError("CallService AudioFocus (AUDIO_FOCUS_TYPE_MAY_DUCK) granted? "
					+ granted);
			}
			audioController.playRingTone(2, false, isInitiator);
			break;
		case 4:
			granted = audioController.requestAudioFocus(1);
			Logger2.logError("CallService AudioFocus (AUDIO_FOCUS_TYPE_TRANSIENT) granted? "
					+ granted);
			audioController.stopRingtone();
			if (connectionDetails.isInitiator() && hasNoVideo()) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(250);
			}
			// Re-applies the route for the current headset state, since ringing may have left the
			// speaker on.
			updateAudioRoute(audioController.getState().headsetConnected);
			if (!isAudioCall) {
				if (granted) {
					// Check if we can access camera
					boolean cameraAvailable = callController.isCameraAvailable();
					Logger2.logError("CallService Received audio focus cameraAvailable = "
							+ cameraAvailable);
					if (!cameraAvailable) {
						Logger2.logError("CallService Disconnecting as we are not able to access camera");
						callController.endCall(30);
					}
				} else {
					Logger2.logError("CallService Disconnecting as we are not able to get Audio focus");
					callController.endCall(31);
				}
			}
			break;
		default:
			Logger2.assertCondition(false,
					"FIXME:: Invalid call status in callStateChanged " + status);
			break;
		}
	}

	@Override
	public final void onAudioRouteChanged(int route) {

	}

	/**
	 * Callback on video frame size and orientation changed
	 */
	@Override
	public final void onFrameInfoChanged(CallController.FrameInfo videoInfo) {
		peerVideoConfig = videoInfo;
		if (serviceView != null) {
			serviceView.post(resizeRunnable);
		}
	}

	/**
	 * Callback on video size changed
	 */
	@Override
	public final void onVideoSizeChanged(int width, int height) {
	}

	/**
	 * Callback on call started
	 */
	@Override
	public final void onCallStarted() {
	}

	/**
	 * Compute the width of the video window in 25% of the screen width
	 * 
	 * @return
	 */
	private int computeVideoWidth() {
		Display display = windowManager.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		return width * widthPercent / 100;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	/**
	 * A single tap tears down the overlay service; the call itself is not ended here.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		Logger2.logError("CallService handleSingleTap");
		stopCallService();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * To set screen on or off
	 * 
	 * @param keepOn
	 */
	private void setScreenKeepOn(boolean keepOn) {
		if (serviceView != null) {
			serviceView.setKeepScreenOn(keepOn);
		}
	}

	/**
	 * Call this method on every exit cases in the service.
	 */
	private void stopCallService() {
		Logger2.logError("CallService Destroying service " + serviceRunning);
		videoView.setVisibility(View.VISIBLE);
		if (serviceRunning) {
			serviceView.removeCallbacks(resizeRunnable);
			if (orientationListener != null) {
				orientationListener.disable();
				orientationListener = null;
			}
			unregisterListeners();
			// The call's reset releases the shared AppConfig; one made since is released after the task
			// has been removed, delayed by 2 s unless the connection is restarting (then at once).
			if(AppConfig.getInstance() != null && taskRemoved ) {
				if(!XMPPClient.getInstanse().getConnectionDetails().isRestartConnetion()) {
					// release the audio manager after a delay
					handler.postDelayed(new Runnable() {
						@Override
					    public void run() {
					        if (AppConfig.getInstance() != null) {
					            AppConfig.getInstance().stop();
					        }
					    }
					}, 2000);
				}else {
					AppConfig.getInstance().stop();
				}
			}
			stopSelf();
			serviceRunning = false;
		}
	}

	/**
	 * Start Call activity
	 * 
	 */
	private void startCallActivity() {
		Logger2.logError("CallService CallService Dest...Starting callActivity "
				+ callController.getCallState().getStatus());
		if(XMPPClient.getInstanse()
				.getConnectionDetails().isRestartRequired()) {
			XMPPClient.getInstanse().launchCallRestartActivity();
		} else {
			// need to launch accept activity
			Intent intent = new Intent(
					this, CallActivityNew.class);
			intent.setFlags(Intent
					.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Nulling actionReceiver keeps a second call from unregistering the same receiver again.
	 */
	private void unregisterListeners() {
		if (actionReceiver != null) {
			Logger2.logError("CallService playerService unregister broadcast receiver");
			unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		// Unregsiter
		CallController.getInstance().removeCallListener(this);
		// Unregsiter
		CallController.getInstance().removeBufferReleaseListener(this);
		AppConfig.getInstance(getApplicationContext()).removeListener(this);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Logger2.logError("CallService  [callservice] onTaskRemoved");
		if (CallController.getInstance() != null && callController.getCallState().getStatus() != -1) {
			callController.endCall(29);
		}
		taskRemoved = true;
		stopCallService();
	}

	/**
	 * On auto accept, accept the call through the controller and update the
	 * audio route for an incoming audio call
	 */
	private void autoAcceptCall() {
		callController.acceptCall();
		if (isAudioCall && !isInitiator) {
			audioController.setSpeakerphoneOn(false);
		}
	}

	/**
	 * Receives the accept/reject/end actions of the call notification
	 */
	public class ServiceActionReceiver extends BroadcastReceiver {

		/**
		 * Receive accept/decline/end call
		 * 
		 * @param context
		 * @param intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger2.logError("CallService playerservice ServiceActionReceiver");
			final String action = intent.getAction();
			if (("ACCEPT" + actionSuffix).equals(action)) {
				Logger2.logError("CallService playerservice Pressed ACCEPT_ACTION");
				if (callController.getCallState().getStatus() == 3) {
					autoAcceptCall();
				}
			} else if (("REJECT" + actionSuffix).equals(action)) {
				Logger2.logError("CallService playerservice Pressed REJECT_ACTION");
				callController.endCall(27);
				callEnded = true;
			} else if (("END" + actionSuffix).equals(action)) {
				Logger2.logError("CallService playerservice Pressed END_ACTION");
				callController.endCall(27);
				callEnded = true;
			}

			Intent iclose = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(iclose);
		}
	}

	@Override
	public final void onCallRinging() {
		Logger2.logNotice("PKMKC --------------Service Phone Ringing Started    --------------------------------  ");
	}

	@Override
	public final void onCallAnswered(int state) {
		Logger2.logNotice("PKMKC --------------Service Phone RInging Stopped    --------------------------------  ");
		this.callController.endCall(35);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		AppConfig.AudioState audioState = audioController.getState();
		if (proximitySensor == null) {
			return;

		}
		if (audioState.speakerOn) {
			return;
		}
		if (connectionDetails.isEnabledRemoteCamera()
				|| (connectionDetails.isEnabledLocalCamera())) {
			return;
		}
		float distance = event.values[0];
		Logger2.logInfo("CallService sensor distance = "
				+ distance);
		if ((isInitiator && callController.getCallState().getStatus() <= 1)
				|| (!isInitiator && (callController.getCallState().getStatus() < 4))) {
			return;
		}
		if (distance >= proximitySensor.getMaximumRange()) {
			// PROXIMITY_SCREEN_OFF_WAKE_LOCK released
			if (wakeLock != null) {
				if (wakeLock.isHeld()) {
					Logger2.logInfo("CallService 222 sensor distance = "
							+ distance);
					wakeLock.release();
				}
			}
		} else {
			// PROXIMITY_SCREEN_OFF_WAKE_LOCK held
			Logger2.logInfo("CallService 000 sensor distance = "
					+ distance);
			if (wakeLock != null) {
				if (!wakeLock.isHeld()) {
					Logger2.logInfo("CallService 111 sensor distance = "
							+ distance);
					wakeLock.acquire();
				}
			}
		}
	}

	/**
	 * Set when a wired headset takes the route, so the next Bluetooth 0 or 3 event doesn't reset
	 * it.
	 */
	private boolean headsetRouting = false; // to disable auto-switching
	/**
	 * Set by the notification's REJECT or END action; it keeps isCallActive and onStartCommand
	 * from reopening the call activity.
	 */
	private boolean callEnded = false;

	/**
	 * Switches the speaker off if it is on, then asks for Bluetooth audio; retryTask and Bluetooth
	 * state 3 both lead here.
	 */
	private void toggleAudioRoute() {
		AppConfig.AudioState state = audioController.getState();
		if (state.speakerOn) {
			audioController.setSpeakerphoneOn(state.speakerOn ? false
					: true);
		}
		audioController.setBluetoothAudio(true);
	}

	/**
	 * Same test as hasNoVideo: an audio-only call defaults to the earpiece, a call with any camera
	 * to the speaker.
	 */
	private void routeAudioToDefault() {
		Logger2.logError("CallService routeAudioToDefault "+ (!(connectionDetails.isEnabledRemoteCamera() || connectionDetails.isEnabledLocalCamera())));
		if (!(connectionDetails.isEnabledRemoteCamera() || connectionDetails.isEnabledLocalCamera())) {
			// there is no video, audio call, make it default to earpiece
			audioController.setSpeakerphoneOn(false);
		} else {
			audioController.setSpeakerphoneOn(true);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onAutoAcceptRequested() {
		if (!isInitiator && XMPPClient.getInstanse().getConnectionDetails()!=null
				&& callController.getCallState().getStatus() == 3) {
			Logger2.logInfo("CallService Allowing auto accept");
			autoAcceptCall();
		} else {
			Logger2.logInfo("CallService Allowing auto accept dropping");
		}
	}

	@Override
	public final void onForceStopVideo(boolean needUserInteraction) {
		if (serviceRunning) {
			if (needUserInteraction) {
				if (connectionDetails.isEnabledLocalCamera()) {
					String caller = CallController.getRemoteContact() == null
							? DevUtil.formatPhoneNumber(connectionDetails.getRemotePeerUser())
							: CallController.getRemoteContact().getNickName();
					Toast.makeText(
							this,
							String.format(getResources().getString(
									R.string.str_recv_force_stop_video_power_msg),
									caller), Toast.LENGTH_LONG).show();
					stopLocalCamera();
				}
			}
		}
	}

	@Override
	public final void onRemoteVideoStateChanged(boolean started) {
		if (started) {
			Logger2.logInfo("CallService remoteVideoStateChanged started");
			connectionDetails.setEnabledRemoteCamera(true);
			videoView.setVisibility(View.VISIBLE);
			serviceView.setVisibility(View.VISIBLE);
			serviceView.setBackgroundColor(getResources().getColor(
					android.R.color.black));
			resizeRunnable.run();
		} else {
			Logger2.logInfo("CallService remoteVideoStateChanged stopped");
			connectionDetails.setEnabledRemoteCamera(false);
			videoView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * True when neither camera is on; it drives proximity handling, speaker routing and
	 * vibrations.
	 */
	private boolean hasNoVideo() {
		return !(connectionDetails.isEnabledRemoteCamera() || connectionDetails.isEnabledLocalCamera());
	}

	/**
	 * At status 4 the capturer stops at once; otherwise the stop is deferred through a flag that
	 * onStreamingStarted checks. Either way the local camera flag is cleared, which makes
	 * hasNoVideo true unless remote video is on.
	 */
	private void stopLocalCamera() {
		if (serviceRunning) {
			if (callController != null) {
				synchronized (this) {
					if (callController.getCallState()
							.getStatus() == 4) {
						callController.stopCapturer();
						connectionDetails.setNeedToStopCameraAfterStreamingStart(false);
					} else {
						connectionDetails.setNeedToStopCameraAfterStreamingStart(true);
					}
					connectionDetails.setEnabledLocalCamera(false);
				}
			}
		}
	}

	@Override
	public final void onStreamingStarted() {
		if (connectionDetails.isNeedToStopCameraAfterStreamingStart()) {
			stopLocalCamera();
		}
	}

	@Override
	public final void onStreamingStopped() {
	}

	/**
	 * Re-applies the current remote camera state, on a running service only; resizeRunnable
	 * schedules it once, 25 ms after the first resize.
	 */
	private Runnable remoteVideoRunnable = new Runnable() {
		@Override
		public void run() {
			if (serviceRunning) {
				onRemoteVideoStateChanged(connectionDetails.isEnabledRemoteCamera());
			}
		}
	};
}
