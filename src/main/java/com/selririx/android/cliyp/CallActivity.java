/*
 * Runs the screen for one audio or video call, for both the calling side (initiator) and the
 * answering side, using the connection details held by the XMPP client singleton. onCreate picks
 * the caller or callee layout, starts ringback, ringtone or vibration, and wires the local camera
 * TextureView and the remote SurfaceView. The video controller then drives the call through
 * onSizeChanged, onStateChanged, onFormatChanged and onFrameReady, which start streaming, the
 * duration timer and the layout recomputations. Shared flags (initiator, audioOnly, connected,
 * finishing, canFinish, initiatedDisconnect, errorCode) decide which teardown path runs. finish()
 * restores the saved audio settings, may open the disconnect summary, and releases the controller
 * singleton.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.util.BooleanCallback;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.audio.StreamRenderer;
import com.selririx.sdk.FrameListener;
import com.selririx.sdk.InputFrame;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.SideSizes;
import com.selririx.sdk.WindowLayout;
import com.selririx.videocontrol.VideoController;
import com.selririx.videocontrol.VideoControllerManager;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The activity is itself the listener for sensor, surface, click, bitrate-stability,
 * phone-call-state, controller and frame callbacks; callbacks that touch views from the controller
 * are pushed back to the main thread with runOnUiThread or the handler.
 */
public class CallActivity extends Activity implements SensorEventListener, SurfaceHolder.Callback, TextureView.SurfaceTextureListener,
		View.OnClickListener, BitrateStabilityNotifier.BitrateStabilityListener, CallStateCallback,
        VisibilityListener, BooleanCallback, StreamRenderer.SizeListener, FrameListener  {
    private static final String TAG = CallActivity.class.getName();

    /**
     * Null until attached: the callee attaches it in onCreate, the caller in startServer, and
     * several callbacks fetch it lazily; finish and onDestroy stop its server and set it back to
     * null.
     */
    private VideoController videoController = null;

	private TextureView cameraTexture;
	private SurfaceTexture cameraSurfaceTexture;
	private SurfaceView remoteView;
	/**
	 * On-screen size of the shrunk local preview, written by transformPreview; zero until the
	 * first transform, which the touch handler treats as "size unknown".
	 */
	private int calculatedWidth=0, calculatedHeight=0;
	/**
	 * True while a gesture that began on the preview is in progress; it lets ACTION_MOVE drag the
	 * preview and stops ACTION_UP from toggling the call controls.
	 */
	private boolean touching = false;
	private Surface previewSurface=null;
	private FrameLayout rootLayout = null;

	CallInfo callDetail = null;
	private ImageButton calleeAcceptButton, rejectButton, micButton, cameraButton, flashButton, speakerButton;

	private boolean audioOnly = false; //Are we audio only
	private boolean flashOn = false; //Do we have flash on
	private StreamRenderer streamPlayer = null;

	private Listing remoteContact = null;

	private LinearLayout callMainLayout;
	private WindowLayout windowInfo;
	/**
	 * displayWidth/displayHeight are overwritten from several sources (onCreate, the surface
	 * texture callbacks, updateDisplaySize); aspectWidth, aspectHeight and peerOrientation come
	 * from the remote video frames and drive resizeRunnable.
	 */
	private int displayHeight = 0, displayWidth = 0, aspectWidth = 0, aspectHeight = 0, peerOrientation = 0;
	/**
	 * Stays true until resizePreview runs on accept or connect; while true the preview fills the
	 * screen and reapplyLayout and resizeRunnable leave it alone.
	 */
	private boolean fitToScreen = true;
	/**
	 * Starts at -1, which no Surface rotation constant equals, so the first orientation callback
	 * always counts as a change.
	 */
	private int lastRotation = -1;

	/**
	 * Point in pixels where the preview's centre is placed; reset to 30/20 on rotation and moved
	 * by dragging.
	 */
	private float marginX = 30, marginY = 20;
	/**
	 * Share of the shorter display side used for the preview's short edge: 30 normally, 20 in the
	 * small window, and 100 whenever transformPreview is asked to fit to screen.
	 */
	private int sizePercent = 30;
	private static float reduceRatio = 0.2F;


	private boolean controlsHidden = false;
	/**
	 * While true, the ad layout stays hidden and onCreate does not start the keep-alive loop.
	 */
	private boolean adClosed = true;

	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Set when a force-stop arrives before a controller exists; onResume and
	 * onSurfaceTextureAvailable then finish instead of setting the call up.
	 */
	private boolean forceStopCall = false;

    private CallStateListener callStateTracker = null;

    private OrientationEventListener orientationListener;
    private boolean resumeDone = false;

    /**
     * How long the caller waits after ringing starts before timeoutRunnable gives up.
     */
    private static final int TIMEOUT = 30 * 1000;
    private static final int UPDATE_DURATION_INTERVAL = 999; // 1 sec
    private static final int KEEPALIVE_INTERVAL = 4 * 1000; // 4 sec

    /**
     * Recomputes the remote video's margins from the peer camera orientation and frame aspect, and
     * repositions the local preview if it is already shrunk. Example: peerOrientation 90 with the
     * display at ROTATION_0 gives cameraVertVideo true and deviceVide true, so reverseLandscape is
     * true and fitWindow receives the height before the width.
     */
    private Runnable resizeRunnable = new Runnable() {
		@Override
		public void run() {
			boolean cameraVertVideo = false;
			boolean deviceVide = false;
			Logger2.logError("[RPV] resize playerView");

			Display display = getWindowManager().getDefaultDisplay();
			// deviceVide is true at rotations 0 and 180 and false at 90 and 270.
			if (display.getRotation() == Surface.ROTATION_0
					|| display.getRotation() == Surface.ROTATION_180) {
				deviceVide = true;
			} else if (display.getRotation() == Surface.ROTATION_90
					|| display.getRotation() == Surface.ROTATION_270) {
				deviceVide = false;
			}
			updateDisplaySize();
			Logger2.logError("mPeerCameraOrientation " + peerOrientation);
			cameraVertVideo = (peerOrientation == 90 || peerOrientation == 270);
			boolean reverseLandscape = (cameraVertVideo == deviceVide);

			// Float division, so before any frame has set the aspect values a zero height yields
			// Infinity or NaN rather than an exception.
			float mAspectRatio = (float) aspectWidth / (float) aspectHeight;
			if (cameraVertVideo) {
				windowInfo = WindowLayout.fitWindow(displayHeight,
						displayWidth, mAspectRatio, reverseLandscape);
			} else {
				windowInfo = WindowLayout.fitWindow(displayWidth,
						displayHeight, mAspectRatio, reverseLandscape);

			}

			Logger2.logError("[RPV] RESIZE REQUEST: DESIRED MARGIN LEFT = "
					+ windowInfo.offsetX + " DESIRED MARGIN TOP = "
					+ windowInfo.offsetY);

			Logger2.logError("[RPV] RESIZE REQUEST: DESIRED WIDTH = "
					+ windowInfo.width + " DESIRED HEIGHT = "
					+ windowInfo.height);
			
			Logger2.logError("[RPV] mDisplayWidth = " + displayWidth
					+ " mDisplayHeight = " + displayHeight);
			Logger2.logError("[RPV] mAspectWidth = " + aspectWidth
					+ " mAspectHeight = " + aspectHeight
					+ " mPeerCameraOrientation = " + peerOrientation);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// In the small window each offset grows by 20% of the fitted size; for a fitted width
			// of 1000 the left offset rises by 200.
			if (smallWindow)
			{
				
				int reduceX = (int) (windowInfo.width*reduceRatio);
				int reduceY = (int) (windowInfo.height*reduceRatio);
				Logger2.logError("[RPV] reduceX = " + reduceX + " reduceY = " + reduceY);				
				windowInfo.offsetX = windowInfo.offsetX + reduceX;
				windowInfo.offsetY = windowInfo.offsetY + reduceY;
				Logger2.logError("[RPV] windowInfo.xOffset = " + windowInfo.offsetX + " windowInfo.yOffset = " + windowInfo.offsetY);
			}
			// The offsets are applied in the same axis order that fitWindow was called with above,
			// so the non-vertical case swaps X and Y.
			if (cameraVertVideo) {
				params.setMargins(windowInfo.offsetX, windowInfo.offsetY,
						windowInfo.offsetX, windowInfo.offsetY);
			} else {
				params.setMargins(windowInfo.offsetY, windowInfo.offsetX,
						windowInfo.offsetY, windowInfo.offsetX);
			}

			Logger2.logError("Window Info " + windowInfo.width + "X"
					+ windowInfo.height + " " + displayWidth + "X"
					+ displayHeight);

			remoteView.setLayoutParams(params);
			remoteView.requestLayout();
			// Once the preview is shrunk, its centre is moved to the remote video's top-left
			// offset when the window is small, where transformPreview clamps it inside the
			// display; otherwise the preview keeps its last centre at 30%.
			if (!fitToScreen)
			{
				if (smallWindow)
				{
					if(cameraVertVideo)
					{
						marginX = windowInfo.offsetX;
						marginY = windowInfo.offsetY;
					}
					else
					{
						marginX = windowInfo.offsetY;
						marginY = windowInfo.offsetX;
					}
					
					sizePercent = (int)(reduceRatio*100);
					callMainLayout.setBackgroundColor(Color.parseColor("#008df9"));
					findViewById(R.id.call_logo).setVisibility(View.VISIBLE);
				}
				else
				{
					sizePercent = 30;
					callMainLayout.setBackgroundColor(Color.parseColor("#000000"));
					findViewById(R.id.call_logo).setVisibility(View.GONE);
				}
				Log.e(TAG,"[RPV] calling transform");
				transformPreview(marginX, marginY, fitToScreen);
			}
		}
	};

	/**
	 * Fires TIMEOUT after startIncomingTimeout if the caller has not been answered. It records
	 * error 21 unless another error is already stored, and for the caller it shows
	 * "disconnecting", stops ringback and stops the remote side.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(timeoutRunnable);
            if (errorCode == 0) {
                errorCode = 21;
            }
			if (initiator) {
                if (videoController.getCoreSdk() != null) {
                    int connectionState = videoController.getCoreSdk()
                            .getConnectionState();
                    Logger2.logError("[inCallTimeout] controller.getInterface().getConnectionState() = " + connectionState);
                    // Connection states up to 3 mark the call as finishable so later teardown
                    // paths are allowed to finish.
                    if (connectionState <= 3) {
                        canFinish = true;
                    }
                    TextView calleeSubtitle = (TextView) findViewById(R.id.calleeSubtitle);
                    calleeSubtitle.setText(getResources().getString(R.string.callee_subtitle_disconnecting));
                    stopMedia();
                    findViewById(R.id.InitiatorCallView).setVisibility(View.INVISIBLE);
                    stopRemote(true);
                }
                // This extra finish runs only when stopRemote did not already finish and the
                // controller still reports itself connected.
                if (!finishing) {
                    if (videoController.isConnected()) {
                        finish();
                    }
                }
			}
		}
	};

	/**
	 * Posted 5 seconds after showControls(true); hides whichever bottom bars belong to this side
	 * and shows the ad if it was not closed.
	 */
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			if (initiator) {
				findViewById(R.id.callerBottomLayout).setVisibility(View.GONE);
				findViewById(R.id.callerBottomLayoutWidgets).setVisibility(
						View.GONE);
			} else {
				findViewById(R.id.calleeBottomLayout)
						.setVisibility(View.GONE);
				findViewById(R.id.calleeBottomLayoutWidgets).setVisibility(
						View.GONE);
			}

			if (!adClosed) {
				findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
			}

			controlsHidden = true;
			handler.removeCallbacks(hideControlsRunnable);
		}
	};

	private TextView durationText = null;
	private TextView statusText = null;
	private TextView subtitleText = null;
    SimpleDateFormat durationFormat = null;
    private boolean disconnecting = false;
    /**
     * Each run calls updateDuration, which reposts this runnable, giving a roughly one-second tick
     * until it is removed.
     */
    private Runnable durationRunnable = new Runnable() {
        @Override
        public void run() {
            updateDuration();
        }
    };

    private long elapsedMillis = 0;
    /**
     * Loops through keepAlive every KEEPALIVE_INTERVAL once started.
     */
    private Runnable keepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            keepAlive();
        }
    };

    boolean soundPlaying = false;
    int soundId = 0;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * posted runnables run on the main thread; it is used only for posting, never for messages.
     */
    protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

        }
	};
	private boolean initiator = false;
	private String remoteName = null;
	private float marginBottom = 0.0F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_activity);
		// Orientation stays locked until the call connects; onStateChanged then unlocks it for
		// video calls.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		callMainLayout = (LinearLayout) findViewById(R.id.callActivityMain);

        timeFormat = new SimpleDateFormat("HH:mm:ss");
		// The controller manager is initialised before the config asset folders are copied into
		// the files directory.
		VideoControllerManager.getInstance().init(getApplicationContext());

		// copyAssets rethrows any IOException as a RuntimeException, so a failing asset copy
		// aborts onCreate.
		copyAssets("config.default");
		copyAssets("config");

		// The rest of setup runs only when connection details and a controller exist; otherwise
		// onResume sees the same missing state and finishes.
		if (XMPPClient.getInstanse().getConnectionDetails() != null
				&& XMPPClient.getInstanse().getVideoController() != null) {
			initiator = XMPPClient.getInstanse().getConnectionDetails().isInitiator();
			// The contact is looked up by user and host plus group id; when it is not found the
			// raw remote user name is shown instead.
			remoteContact = XMPPClient.getInstanse().getFriendsDataBase().getContactByGroup(
					new ContactKey(XMPPClient.getInstanse()
							.getConnectionDetails().getRemotePeerUser(),
							XMPPClient.getInstanse()
									.getConnectionDetails()
									.getRemotePeerHost()), XMPPClient
							.getInstanse().getConnectionDetails()
							.getRemotePeerGroupId());
			audioOnly = XMPPClient.getInstanse().getConnectionDetails()
					.isAudioOnly();
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Only the caller plays SoundPool sounds (ringback tones). soundLoaded becomes true on
            // the first load-complete callback, whatever its status, and playSound polls this
            // flag.
            if (initiator) {
                soundPool = new SoundPool(10, AudioManager.STREAM_VOICE_CALL, 0);
                kitkatSoundId = soundPool.load(this, R.raw.kitkat_24kbps_24khz, 1);
                ringtoneSoundId = soundPool.load(this, R.raw.ringtone_24kbps_24khz, 1);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId,
                                               int status) {
                        soundLoaded = true;
                    }
                });
            }
			callDetail = XMPPClient.getInstanse().getConnectionDetails()
					.getCallDetail();
			if (remoteContact == null) {
				remoteName = XMPPClient.getInstanse()
						.getConnectionDetails().getRemotePeerUser();
			} else {
				remoteName = remoteContact.getNickName();
			}

			cameraTexture = (TextureView) findViewById(R.id.textureViewCamera);
			cameraTexture.setSurfaceTextureListener(this);
			// View tags act as booleans: the camera view's tag means the local preview is running
			// and the remote view's tag means remote viewing is active; both start false.
			cameraTexture.setTag(false);
            if (audioOnly) {
                cameraTexture.setVisibility(View.GONE);
            }

            remoteView = (SurfaceView) findViewById(R.id.callActivityPlayerView);
            if (audioOnly) {
                remoteView.setVisibility(View.GONE);
            }
            if (!audioOnly) {
                // surfaceCreated synchronizes and notifies on this anonymous callback object, not
                // on the activity, while surfaceDestroyed ends the call through tearDown.
                remoteView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        synchronized (this) {
                            Logger2.logNotice("Surface created...");
                            // onFormatChanged needs this holder's surface to render remote video,
                            // so it stays null until the surface exists.
                            remoteHolder = holder;
                            notify();
                        }
                        logAppVersion();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        Logger2.logNotice("Surface changed...");
                        remoteHolder = holder;
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Logger2.logNotice("Surface dessst...");
                        tearDown();
                    }
                });
            }
			remoteView.setTag(false);

			// Keep-alive runs only while the ad is showing; keepAlive itself reposts the runnable.
			if(!adClosed){
		        keepAliveCount = 0;
		        //KICK off keep alive
		        keepAlive();

		        //timeout of 4 sec
		        handler.postDelayed(keepAliveRunnable, KEEPALIVE_INTERVAL);
			}
			
			cameraButton = (ImageButton) findViewById(R.id.callerImageCamera);
			cameraButton.setTag(false);
			cameraButton.setOnClickListener(this);

			speakerButton = (ImageButton) findViewById(R.id.callerImageSpeaker);
			speakerButton.setTag(false);
			speakerButton.setOnClickListener(this);

            // The current speaker and mute settings are saved here so finish can restore them
            // after the call changes them.
            AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            speakerWasOn = audioManager.isSpeakerphoneOn();
            micWasMuted = audioManager.isMicrophoneMute();
            // The caller shows the outgoing-call view and starts the short ringback sound, which
            // retries every 100 ms until SoundPool reports a load.
            if (initiator) {
				findViewById(R.id.ReceiverCallView).setVisibility(View.GONE);
				findViewById(R.id.InitiatorCallView).setVisibility(
						View.VISIBLE);
				if (audioOnly) {
					findViewById(R.id.InitiatorCallView)
							.setBackgroundColor(
									getResources()
											.getColor(
													R.color.color_call_activity_background));
				} 
					if (!audioOnly) {
						((TextureView) findViewById(R.id.textureViewCamera))
								.setVisibility(View.VISIBLE);
						((SurfaceView) findViewById(R.id.callActivityPlayerView))
								.setVisibility(View.VISIBLE);
					}
				
				((TextView) findViewById(R.id.calleeTitle)).setText(remoteName);
				rejectButton = (ImageButton) findViewById(R.id.callerButtonReject);
				rejectButton.setOnClickListener(this);
				micButton = (ImageButton) findViewById(R.id.callerImageMic);
				micButton.setOnClickListener(this);
				micButton.setTag(false);
				// The mic tag was just set false, so this unmutes the microphone at the start.
				setMuted((Boolean) micButton.getTag());
                VideoController.getInstance().setActivity(this);
                Uri.parse("android.resource://" + getPackageName() + "/2131099655");
                playSound(kitkatSoundId);
            } else {
                findViewById(R.id.InitiatorCallView).setVisibility(
						View.GONE);
				findViewById(R.id.ReceiverCallView).setVisibility(
						View.VISIBLE);
				if (audioOnly) {
					findViewById(R.id.ReceiverCallView)
							.setBackgroundColor(
									getResources()
											.getColor(
													R.color.color_call_activity_background));
				}
				if (!audioOnly) {
					((TextureView) findViewById(R.id.textureViewCamera)).setVisibility(View.VISIBLE);
					((SurfaceView) findViewById(R.id.callActivityPlayerView)).setVisibility(View.VISIBLE);
				}
				
				((TextView) findViewById(R.id.callerTitle)).setText(remoteName);
				calleeAcceptButton = (ImageButton) findViewById(R.id.calleeButtonAccept);
				calleeAcceptButton.setOnClickListener(this);
				rejectButton = (ImageButton) findViewById(R.id.calleeButtonReject);
				rejectButton.setOnClickListener(this);
                VideoController.getInstance().setActivity(this);
                Uri soundDir = Uri.parse("android.resource://" + getPackageName() + "/2131099660");
                // Clears any vibration or ringtone from an earlier alert before starting a new
                // one.
                stopMedia();
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                Logger2.logError("[PLAY] am.getRingerMode() = " + am.getRingerMode());
                // NORMAL has no break, so it vibrates and then falls into default to ring; VIBRATE
                // only vibrates, SILENT does nothing, and any other mode rings without vibrating.
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        Logger2.logInfo("[PLAY] Device is in silent Mode. Do nothing.");
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        Logger2.logInfo("[PLAY] Device is in vibration only Mode. Vibrate.");
                        startVibration();
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        Logger2.logInfo("[PLAY] Device is in normal Mode. Ring and Vibrate");
                        startVibration();
                    default:
                        ringtonePlayer = MediaPlayer.create(this, soundDir);
                        ringtonePlayer.setLooping(true);
                        ringtonePlayer.start();
                }
                // The callee attaches the controller now; the caller attaches it later through
                // startServer.
                if(videoController == null)
                    videoController = VideoController.attach(this);

            }

            if (audioOnly) {
                findViewById(R.id.callerImageCamera).setVisibility(
                        View.INVISIBLE);
                findViewById(R.id.callerImageFlash).setVisibility(
                        View.INVISIBLE);
            }
            Logger2.logError("Am I initr>> " + initiator);
			// Hide the soft keypad window
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			findViewById(R.id.callActivityMain).setKeepScreenOn(true);

			// No need to start server for audio only as we do not have
			// to do any preview for audio
			if (audioOnly && initiator) {
				startServer();
				Logger2.logInfo("VideoController.getInstance().getServerRunning() "
						+ VideoController.getInstance().isConnected());
				if (VideoController.getInstance().getServerRunning()) {
					onSizeChanged(5, 0);
				}
			}
			
			rootLayout = (FrameLayout)findViewById(R.id.rootView);

			// Touch handling on the root layout: drag the preview, or tap elsewhere to toggle the
			// call controls.
			rootLayout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean done = false;
				    switch (event.getAction())
				    {
				        case MotionEvent.ACTION_DOWN:
				            done = true;
				            Logger2.logError("[TOUCH_EVENTS] frameLayout ACTION_DOWN");
				            Logger2.logError("[TOUCH_EVENTS] mCalculatedHeight = " + calculatedHeight + " mCalculatedWidth = " + calculatedWidth);
				            if ((calculatedHeight != 0) && (calculatedWidth != 0))
				            {
				            	Logger2.logError("[TOUCH_EVENTS] event.getX() = " + event.getX() + " mTextureView.getX() = " + cameraTexture.getX() + " mCalculatedWidth = " + calculatedWidth);
				    	        Logger2.logError("[TOUCH_EVENTS] event.getY() = " + event.getY() + " mTextureView.getY() = " + cameraTexture.getY() + " mCalculatedHeight = " + calculatedHeight);
					            // The hit test compares x with calculatedHeight and y with
					            // calculatedWidth because transformPreview uses calculatedHeight
					            // as the preview's horizontal extent.
					            if ((event.getX() > cameraTexture.getX()) && (event.getX() < (cameraTexture.getX() + calculatedHeight))
					            		&& (event.getY() > cameraTexture.getY()) && (event.getY() < (cameraTexture.getY() + calculatedWidth)))
					            {
					            	Logger2.logError("[TOUCH_EVENTS] y lies inside");
					            	Logger2.logError("[TOUCH_EVENTS] x lies inside");
					            	touching = true;
					            }
				            } else {
				            	// Preview size not known yet, treat the touch as a preview drag
				            	touching = true;
				            }
				            break;
				        case MotionEvent.ACTION_MOVE:
				            done = true;
				            Logger2.logError("[TOUCH_EVENTS] frameLayout ACTION_MOVE");
				            // Dragging moves the preview only after the call is connected; the
				            // finger position becomes the new centre, clamped inside the display
				            // by transformPreview.
				            if (touching && connected)
				            {
				            	marginX = (int)event.getX();
				                marginY = (int)event.getY();
				                transformPreview(marginX, marginY, false);
				            }
				            break;
				        case MotionEvent.ACTION_UP:
				            done = true;
				            Logger2.logError("[TOUCH_EVENTS] frameLayout ACTION_UP");

                            // A tap that was not a drag, on a connected call outside the small
                            // window, shows the controls with a 5-second auto-hide, or hides them
                            // at once if they are visible.
                            if (!touching && connected && !smallWindow) {
                                if (controlsHidden) {
                                    showControls(true);
                                } else {
                                    if (initiator) {
                                        findViewById(R.id.callerBottomLayout)
                                                .setVisibility(
                                                        View.GONE);
                                        findViewById(
                                                R.id.callerBottomLayoutWidgets)
                                                .setVisibility(View.GONE);
                                    } else {
                                        findViewById(R.id.calleeBottomLayout)
                                                .setVisibility(
                                                        View.GONE);
                                        findViewById(
                                                R.id.calleeBottomLayoutWidgets)
                                                .setVisibility(View.GONE);
                                    }

                                    if (!adClosed) {
                                        findViewById(R.id.ad_layout)
                                                .setVisibility(View.VISIBLE);
                                    }

                                    controlsHidden = true;
                                    handler.removeCallbacks(hideControlsRunnable);

                                }
                            }

				
				            touching = false;
				            break;
				    }
				
				    // True is returned for down, move and up so the layout keeps receiving the
				    // gesture; other actions return false.
				    return done;
				}
			});
			
			if (remoteContact != null) {
				ImageView profilePicture;
				if (initiator) {
					profilePicture = (ImageView) findViewById(R.id.calleeProfilePicture);
				} else {
					profilePicture = (ImageView) findViewById(R.id.callerProfilePicture);
				}

				if (remoteContact.getPhotoPath() != null) {
					// "N/A" is treated as "no photo", and the default image is kept.
					if (!remoteContact.getPhotoPath().equals("N/A")) {
						Bitmap bmp = DevUtil.loadNormalProfilePicture(
								this, remoteContact.getPhotoPath());
                        if (bmp != null) {
                            profilePicture.setImageBitmap(bmp);
                        }
					}
				}
			}

			findViewById(R.id.ad_close).setOnClickListener(this);
            updateVideoRect();
			displayWidth = getWindowManager().getDefaultDisplay().getWidth();
			displayHeight = getWindowManager().getDefaultDisplay().getHeight();
			Logger2.logError("[onCreate] mDisplayWidth = " + displayWidth
					+ " mDisplayHeight = " + displayHeight);
			
			
            // startIncomingTimeout only acts for the caller, and only if the controller already
            // reports a connection here.
            if (videoController != null && videoController.isConnected()) {
                startIncomingTimeout();
            }

			// Lets the XMPP client end this call through onForceStopCall; finish unregisters it.
			XMPPClient.getInstanse().registerForceStopCallListener(this);

			// The proximity sensor is used only for audio-only calls. The screen-off wake lock is
			// created only above API 19; without it onSensorChanged falls back to changing the
			// window brightness.
			if (audioOnly) {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager != null) {
                    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    if (proximitySensor != null) {
                        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        Logger2.logInfo("sensor distance Max range" + proximitySensor.getMaximumRange());
                        if (Build.VERSION.SDK_INT > 19) {
                            if(powerManager != null) {
                                Logger2.logInfo("sensor distance " + PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
                                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getLocalClassName());
                            }
                        }
                    }
                }
			}

            // Tracks ordinary phone calls; it starts listening in onResume and stops in finish,
            // and reports to onCallRinging and onCallAnswered.
            callStateTracker = new CallStateListener(this, this);
            Logger2.logInfo("current call state = " + callStateTracker.getCallState());

			bitrateNotifier = new BitrateStabilityNotifier(this);
            // Whenever the system bars come back (the fullscreen flag is cleared), immersive mode
            // is reapplied.
            getWindow().getDecorView()
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            Logger2.logError("onSystemUiVisibilityChange");
                            // Note that system bars will only be "visible" if none of the
                            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                hideSystemUi();
                            }
                        }
                    });

			// Fires for small sensor angle changes but acts only when the display rotation itself
			// changes. It tells the SDK the new camera orientation in degrees, resets the preview
			// centre to 30/20 and posts a resize; once canFinish is set it only records the
			// rotation.
			orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI)  {
		        @Override
		        public void onOrientationChanged(final int angle) {
                    float degrees = 0;
                    final int newRotation = getWindowManager().getDefaultDisplay().getRotation();
		            if(lastRotation != newRotation) {
                            switch (newRotation) {
                                case Surface.ROTATION_0:
                                    degrees = 0;
                                    break;
                                case Surface.ROTATION_90:
                                    degrees = 90;
                                    break;
                                case Surface.ROTATION_180:
                                    degrees = 180;
                                    break;
                                case Surface.ROTATION_270:
                                    degrees = 270;
                                    break;
                                default:
                                    degrees = 0;
                                    break;
                            }

		            	if(!canFinish) {
                            Logger2.logError("NewRotation " + newRotation);
                            updateDisplaySize();
                            if (videoController != null && videoController.getCoreSdk() != null &&
                                    !audioOnly) {
                                videoController.getCoreSdk().setCameraDisplayOrientation((int) degrees, displayWidth, displayHeight);

                                marginX = 30;
                                marginY = 20;
                                handler.post(resizeRunnable);
                            }
		            	  }
				      lastRotation = newRotation;
		            }
	            }
            };
            // Without orientation sensing the listener is dropped and onConfigurationChanged
            // handles rotation instead.
            if (orientationListener.canDetectOrientation()) {
                Logger2.logError("OrientationEventListener is supported. enabling it.");
                orientationListener.enable();
            } else {
                Logger2.logError("OrientationEventListener not supported..fallback to configChangeListener");
                orientationListener.disable();
                orientationListener = null;
            }
		}
	}

    /**
     * Applies sticky immersive fullscreen with hidden navigation so the video uses the whole
     * screen.
     */
    private void hideSystemUi() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.callActivityMain);
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
    }

    /**
     * Called when either video surface is destroyed. If remote viewing is active it stops the
     * remote side, which also finishes, and stops the camera preview; it then marks the call
     * finishable and finishes only if nothing has finished yet and the controller reports no
     * connection.
     */
    final void tearDown()
    {
        if (finishing) {
            Logger2.logInfo("finish in progress");
            return;
        }
        Logger2.logInfo("playerView.getTag() ? " + remoteView.getTag());
        if ((Boolean)remoteView.getTag()) {
            stopRemote(true);

            if (videoController != null && videoController.getCoreSdk() != null) {
                videoController.getCoreSdk().stopPreview();
            }
        }

        canFinish = true;
        logAppVersion();
        if (!finishing)
        {
            if (!videoController.isConnected())
            {
                finish();
            }
        }
    }

    /**
     * Lets the call show over the lock screen and turn the screen on. The audio setup below runs
     * once per activity, guarded by resumeDone.
     */
    @Override protected void onResume() {
		super.onResume();

		getWindow();
		Window mywindow = getWindow();
		mywindow.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		mywindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		mywindow.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

	    if(XMPPClient.getInstanse().getConnectionDetails() != null
	    		&& XMPPClient.getInstanse().getVideoController() != null && !forceStopCall){
			if (!resumeDone) {
				onCall = true;
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
				if (initiator) {
	                // The caller's ringback volume is the voice-call stream ratio; e.g. volume 3
	                // of max 5 gives 0.6, and a muted stream falls back to 0.6.
	                float actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	                float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	                Logger2.logError("actVolume = " + actVolume + " maxVolume = " + maxVolume);
	                playbackVolume = actVolume/maxVolume;
	                if (playbackVolume == 0) {
	                    playbackVolume = 0.6f;
	                }
				}
				
				audioManager.setSpeakerphoneOn(true);
	            audioManager.setMicrophoneMute(false);
				
				// Registers the headset receiver and handles the current plug state at once, which
				// can change speakerphone routing.
				onHeadsetPlugChanged(XMPPClient.getInstanse()
						.registerHeadPhoneBroadcastReceiver(
								getApplicationContext(), this));

	            if (sensorManager != null && proximitySensor != null) {
	                sensorManager.registerListener(this, proximitySensor,
	                        SensorManager.SENSOR_DELAY_NORMAL);
	            }
		        // Activate Call State Listener
		        callStateTracker.startListening();
				resumeDone = true;
			}
	    } else {
	    	// Missing call state or a pending force-stop means there is no call to show, so the
	    	// activity closes.
	    	runOnUiThread(new Runnable() { 
                @Override
                public void run() { 
                	Logger2.logInfo("calling finish() from onResume()");
                	finish(); 
                } 
            }) ;
	    }

        hideSystemUi();
	}

    /**
     * Audio-only calls are forced to portrait. Video calls rely on the orientation listener when
     * it exists; otherwise display sizes are refreshed here and the preview and remote layout
     * recomputed.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		if (audioOnly) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(orientationListener != null) {
            Logger2.logError("OrientationEventListener is supported, hence ingnoring onConfigurationChanged");
        } else {
			getWindowManager().getDefaultDisplay().getRotation();

				displayWidth = getWindowManager().getDefaultDisplay().getWidth();
				displayHeight = getWindowManager().getDefaultDisplay().getHeight();
				Logger2.logError("[onConfigurationChanged] mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);
				reapplyLayout();
				handler.post(resizeRunnable);
		}
	}

	/**
	 * Hides the ad, shows this side's bottom bars, cancels any pending hide, and, if autoHide is
	 * set, hides them again after 5 seconds.
	 */
	private void showControls(boolean autoHide) {

		if (!adClosed) {
			findViewById(R.id.ad_layout).setVisibility(View.GONE);
		}

        if (initiator) {
            findViewById(R.id.callerBottomLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.callerBottomLayoutWidgets).setVisibility(
                    View.VISIBLE);
        } else {
            findViewById(R.id.calleeBottomLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.calleeBottomLayoutWidgets).setVisibility(
                    View.VISIBLE);
        }

        controlsHidden = false;

		handler.removeCallbacks(hideControlsRunnable);

        if (autoHide) {
            handler.postDelayed(hideControlsRunnable, 5 * 1000);
        }
	}

	/**
	 * Only a shrunk preview needs repositioning; a full-screen preview is left as it is.
	 */
	private void reapplyLayout() {

		if (!fitToScreen) {
			transformPreview(marginX, marginY, fitToScreen);
		}
	}

	/**
	 * finishing is set first so the paths that check it (tearDown, stopRemote callers, state and
	 * error callbacks) stop trying to finish again. Listeners and three posted runnables are
	 * removed, the activity is finished, ringing is stopped, the SoundPool is released, and the
	 * audio mode plus the speaker and mute settings saved in onCreate are restored.
	 */
	@Override
	public void finish()
	{
        forceStopCall = false;
		finishing=true;
        if (sensorManager != null) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            sensorManager.unregisterListener(this);
        }
        if (callStateTracker != null) {
            callStateTracker.stopListening();
        }
        XMPPClient.getInstanse().unregisterForceStopCallListener();
        handler.removeCallbacks(timeoutRunnable);
		handler.removeCallbacks(durationRunnable);
        handler.removeCallbacks(hideControlsRunnable);
        super.finish();
		Logger2.logError("[finish] finish controller = " + videoController);

		stopMedia();

        if (soundPool != null) {
            soundPool.release();
        }

		audioManager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(speakerWasOn);
        audioManager.setMicrophoneMute(micWasMuted);

		Logger2.logError("[finish] mShouldShowCallSummary = "
                + showSummary + " onCall = " + onCall);
		// The disconnect summary opens only after an error or a connected call; e.g. a caller
		// cancelling before an answer with errorCode 0 skips it, while the 30-second timeout
		// (error 21) shows it.
		if (errorCode != 0 || connected) {
			Intent nextIntent = new Intent();
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			nextIntent.setClass(CallActivity.this,
					CallActivityDisconnect.class);
			nextIntent.putExtra("keyCallUserName", remoteName);
			nextIntent.putExtra("keyCallError", String.valueOf(errorCode));
			nextIntent.putExtra("profileContactId",
                    callDetail.getContactId());
            nextIntent.putExtra("profileContactHost",
                    callDetail.getHost());

            nextIntent.putExtra("profileContactGroupId",
                    callDetail.getGroupId());

                nextIntent.putExtra("mediaMessageId", callDetail.getCallId());

            // Call type 0 is reported to the summary as an audio call.
            nextIntent.putExtra("mediaMessageIsAudio", (callDetail.getCallType() == 0));
            nextIntent.putExtra("showCallHistoryLast", false);

            if (remoteContact != null) {
                nextIntent.putExtra("profileContactPhotoPath",
                        remoteContact.getPhotoPath());
            }

            nextIntent.putExtra("keyCallElapsedDuration", elapsedMillis);

            nextIntent.putExtra("keyCallDownloadedBytes", downloadedBytes);
            nextIntent.putExtra("keyCallUploadedBytes", uploadedBytes);

			startActivity(nextIntent);
		}
		if (remoteView != null) {
			remoteView.setTag(false);
		}
		// The controller server is stopped and the singleton cleared, so a later call starts from
		// a fresh controller.
		if (videoController != null) {
			VideoController.attach(this)
					.stopServer();
			VideoController.clearInstance();
			videoController = null;
		}
		XMPPClient.getInstanse().callEnded(0);
	}

	/**
	 * The camera surface is ready. The caller checks the server and, if it is running, starts the
	 * local preview through setupFlash and starts remote viewing through the state-5 path; the
	 * callee starts the preview directly and marks remote viewing active.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // A force-stop that arrived before a controller existed is honoured here by finishing
        // instead of starting video.
        if (forceStopCall) {
            if (!finishing) {
                Logger2.logInfo("calling finish() from "
                        + "onSurfaceTextureAvailable()");
                videoController = VideoController
                        .getInstance();
                finish();
            }
            return;
        }
        Logger2.logError("[OSTA] onSurfaceTextureAvailable");
        previewSurface = new Surface(surface);
        cameraSurfaceTexture = surface;
        displayWidth = width;
        displayHeight = height;
        Logger2.logError("[OSTA] mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);

        if (initiator) {
            boolean serverStarted = startServer();
            Logger2.logInfo("serverStarted = " + serverStarted);
            if (serverStarted) {
                setupFlash();
                onSizeChanged(5, 0);
            }
        } else {
            if(videoController == null)
                videoController = VideoController.getInstance();

            if (videoController == null) {
                finish();
                return;
            }

            videoController.getCoreSdk().startPreview(getRotationDegrees(),
                    cameraSurfaceTexture, audioOnly, displayWidth, displayHeight);
            remoteView.setTag(true);
        }
    }

    /**
     * Static, so the last video size survives into later instances; the 150x200 default gives
     * transformPreview an aspect of 0.75.
     */
    private static int videoWidth = 150, videoHeight = 200;
    /**
     * Stores the video size for transformPreview and asks for the remote layout to be recomputed.
     */
    public final void setVideoSize(int width, int height)
    {
        videoWidth = width;
        videoHeight = height;
        Logger2.logError("[CCSC] =============== got video params");
        Logger2.logError("[CCSC] mVideoHeight = " + videoHeight + " mVideoWidth = " + videoWidth);
        handler.post(resizeRunnable);

    }

	/**
	 * The TextureView's new size becomes the display size, and the SDK is told the current
	 * rotation in degrees; skipped once the call is finishable.
	 */
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            displayWidth = width;
            displayHeight = height;
            Logger2.logError("[OSTSC] mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);

            float degrees = 0;
            switch (getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }

            if (canFinish == false) {
                videoController.getCoreSdk().setCameraDisplayOrientation((int)degrees, displayWidth, displayHeight);
                getWindowManager().getDefaultDisplay().getWidth();
                getWindowManager().getDefaultDisplay().getHeight();
                reapplyLayout();
            }
    }

	/**
	 * Returning true lets the TextureView release the SurfaceTexture itself after the call is torn
	 * down.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger2.logError("[OSTD] onSurfaceTextureDestroyed");
            tearDown();
        return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
		if (1234 == requestCode) {
			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK) {
				Logger2.logInfo("Lock: This is a admin");
			} else {
				Logger2.logInfo("Lock: This is not a admin");
			}
		}
	}

	/**
	 * Unregisters the headphone receiver and sensors, stops the controller if finish did not
	 * already clear it, and stops the bitrate notifier and orientation listener.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
        XMPPClient.getInstanse().unregisterHeadPhoneBroadcastReceiver(getApplicationContext());
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
		Log.w(CallActivity.class.getName(), "OnDestroy called");
		findViewById(R.id.callActivityMain).setKeepScreenOn(false);
		if (videoController != null) {
			VideoController.attach(this)
					.stopServer();
			VideoController.clearInstance();
			videoController = null;
		}

		if (bitrateNotifier != null) {
			bitrateNotifier.stop();
		}
		
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
	}

	/**
	 * Copies each file of an asset folder to filesDir/path/name with a 2 KB buffer. Files that
	 * already exist are skipped, so an existing copy is never replaced by a newer asset.
	 */
	private void copyAssets(String path) {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try  {
			files = assetManager.list(path);
			byte[] data = new byte[2048];
			for (int i = 0; i < files.length; i++) {
				File fileCopy = new File(getFilesDir().getAbsolutePath()+File.separator+path, files[i]);
				fileCopy.getParentFile().mkdirs();
				Logger2.logError("File name to copy = " + fileCopy.getAbsolutePath());
				if (!fileCopy.exists()) {
					BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fileCopy));
					BufferedInputStream is = new BufferedInputStream(assetManager.open(path+File.separator+files[i]));
					Logger2.logInfo("Copying to = " + path+File.separator+files[i]);
					int readCount = 0;
					while ((readCount = is.read(data)) > 0) {
						os.write(data, 0, readCount);
					}
					os.flush();
					os.close();
					is.close();
				} else {
					Logger2.logError("File already exist so skipping it");
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new RuntimeException();
		}
	}

    private long startTime = 0, endTime = 0;
    private String startDateText, endDateText;
    SimpleDateFormat timeFormat;
    private boolean connected = false;

    /**
     * Recomputes elapsed time from startTime, reposts itself after 999 ms, stores the elapsed
     * seconds in the call detail and shows the time. The formatter uses UTC so the elapsed
     * milliseconds print as a plain duration: 3,725,000 ms shows as 01:02:05 in any device time
     * zone.
     */
    private void updateDuration(){

        Logger2.logError("[TICK] updateCallDuration");
        Calendar cal = Calendar.getInstance();
        endTime = cal.getTimeInMillis();
        endDateText = timeFormat.format(cal.getTime());
        elapsedMillis = endTime - startTime;
        Logger2.logError("[TICK] " + (((elapsedMillis / 1000) / 3600))
                + ":" + (((elapsedMillis / 1000) / 60))
                + ":" + (elapsedMillis / 1000));
        Logger2.logError("[TICK] mEndDate = " + endDateText);
        handler.removeCallbacks(durationRunnable);
        handler.postDelayed(durationRunnable, UPDATE_DURATION_INTERVAL);
        if(XMPPClient.getInstanse().getConnectionDetails() != null)
            XMPPClient.getInstanse().getConnectionDetails().getCallDetail().setAttempts((int)elapsedMillis/1000);
        // The duration view and its formatter are set up on the first tick, which also reveals the
        // duration area.
        if(durationText == null) {
            durationText = (TextView) findViewById(R.id.callCurrentDuration);
            FontHelper.setOpenSansRegular(durationText);
            durationFormat = new SimpleDateFormat("HH:mm:ss");
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            findViewById(R.id.durationView).setVisibility(View.VISIBLE);
        }

        Date d = new Date(elapsedMillis);
        durationText.setText(durationFormat.format(d));
    }
    private boolean initiatedDisconnect = false;
    private double unusedRatio = 0;
    private boolean unusedFlag1 = true;
	private boolean canFinish = false;
    private boolean finishing = false;

    private MediaPlayer ringtonePlayer = null;
	private boolean onCall = false;
    private BitrateStabilityNotifier bitrateNotifier;
    private boolean headsetConnected = false;
    private int savedVolume = -1;
    private AudioManager audioManager = null;
    private boolean speakerWasOn = false;
    private boolean micWasMuted = false;
    private Vibrator vibrator;

    /**
     * Used with repeat index 0: wait 500 ms, vibrate 500 ms, then loop from the start until
     * stopMedia cancels it.
     */
    private static final long[] vibratePattern = {500, 500};

    private  int kitkatSoundId;
    private  int ringtoneSoundId;

    /**
     * Ends the call from the user or a force-stop. For the caller, a connection state below 3
     * marks the call finishable and finishes at once when the controller reports a connection, and
     * otherwise again after the remote side is stopped; the callee only shows "disconnecting" and
     * stops the remote side.
     */
    private void endCall() {

		disconnecting = true;

		if (initiator) {
                int connectionState = videoController.getCoreSdk()
					.getConnectionState();
                if (connectionState < 3) {
                    canFinish = true;
                    if (!finishing)
                        if (videoController.isConnected()) {
                            finish();
                        }
                }
                Logger2.logError("[CBR] controller.getInterface().getConnectionState() = "
                        + connectionState + " canFinish =  " + canFinish);
                TextView calleeSubtitle = (TextView) findViewById(R.id.calleeSubtitle);
                calleeSubtitle.setText(getResources().getString(R.string.callee_subtitle_disconnecting));
                stopMedia();
                findViewById(R.id.InitiatorCallView).setVisibility(View.INVISIBLE);
                // stopRemote also finishes, so it is skipped when finish already ran above.
                if (!finishing) {
                    stopRemote(true);
                }
			if (connectionState < 3 && !finishing) {
					Logger2.logError("[CBR] 1111 controller.getInterface().getConnectionState() = " + connectionState);
					finish();
			} else {
				Logger2.logError("[CBR] 2222 controller.getInterface().getConnectionState() = "
						+ connectionState + " canFinish =  " + canFinish);
			}
        }else{
            TextView subtitle = (TextView) findViewById(R.id.callerSubtitle);
            subtitle.setText(getResources().getString(R.string.callee_subtitle_disconnecting));
            findViewById(R.id.ReceiverCallView).setVisibility(View.INVISIBLE);
            if (!finishing) {
                stopRemote(true);
            }
        }

		disconnecting = false;
	}

	@Override
	public void onClick(View view) {

		Logger2.logError("Clicked view ");

		switch (view.getId()) {
            case R.id.ad_close: {
                findViewById(R.id.ad_layout).setVisibility(View.GONE);
                adClosed = true;
                break;
            }
		// Callee accepts. An audio-only call gets no camera surface callback, so its preview is
		// started here; then the preview shrinks, streaming starts if the controller is ready, and
		// the accept UI is replaced by in-call controls.
		case R.id.calleeButtonAccept:
			onCall = true;
            stopMedia();
            if (audioOnly) {
                if(videoController == null)
                    videoController = VideoController.getInstance();
                videoController.getCoreSdk().startPreview(getRotationDegrees(),
                        cameraSurfaceTexture, audioOnly, displayWidth, displayHeight);
            }

            resizePreview();
            Logger2.logError("[calleeButtonAccept] call setSpeakerphoneOn = true");
            videoController.startStreamingIfReady();
            findViewById(R.id.reminderMessageLayout).setVisibility(
                    View.GONE);
            findViewById(R.id.acceptRejectLayout)
                    .setVisibility(View.GONE);
                TextView subtitle = (TextView) findViewById(R.id.callerSubtitle);
                subtitle.setText(getResources().getString(R.string.str_on_call));
            if (!audioOnly) {
				findViewById(R.id.callerProfilePicture)
						.setVisibility(View.GONE);
				findViewById(R.id.callerProfilePictureBackground)
						.setVisibility(View.GONE);
                findViewById(R.id.callerSubtitle).setVisibility(View.GONE);
                findViewById(R.id.callerTitle).setVisibility(
                        View.GONE);

				cameraButton = (ImageButton) findViewById(R.id.calleeImageCamera);
				cameraButton.setTag(false);
				cameraButton.setOnClickListener(this);
			} else {
				findViewById(R.id.calleeImageCamera).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.calleeImageFlash).setVisibility(
						View.INVISIBLE);
			}

			speakerButton = (ImageButton) findViewById(R.id.calleeImageSpeaker);
            // Selected and tag true mark "speakerphone off", matching the speaker click handler.
            if(audioOnly){
                speakerButton.setTag(true);
                speakerButton.setSelected(true);
            } else {
                speakerButton.setTag(false);
                speakerButton.setSelected(false);
            }
            speakerButton.setOnClickListener(this);

			findViewById(R.id.calleeBottomLayout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.calleeBottomLayoutWidgets).setVisibility(
					View.VISIBLE);

			// Flash starts off (shown selected) and is dimmed to half alpha and made unclickable
			// when the camera has no flash.
			if (!audioOnly) {
				flashButton = (ImageButton) findViewById(R.id.calleeImageFlash);
				flashButton.setSelected(true);
				flashButton.setOnClickListener(this);
				if (VideoController.attach(this)
						.isFlashSupported2()) {
					flashButton.setTag(false);
					flashButton.setClickable(true);
					flashButton.setAlpha(1.0f);
				} else {
					flashButton.setClickable(false);
					flashButton.setAlpha(0.5f);
				}
			}

			rejectButton = (ImageButton) findViewById(R.id.calleeButtonDisconnect);
			rejectButton.setOnClickListener(this);
			micButton = (ImageButton) findViewById(R.id.calleeImageMic);
			micButton.setOnClickListener(this);
			micButton.setTag(false);
			setMuted((Boolean) micButton.getTag());
 			break;

		// Callee hangs up during a call; stopRemote records a user-initiated disconnect and
		// finishes.
		case R.id.calleeButtonDisconnect:

            ((TextView) findViewById(R.id.callerSubtitle))
                    .setText(getResources().getString(R.string.callee_subtitle_disconnecting));

            Logger2.logError("[CBD] disconnect button");
			if (!finishing) {
                stopMedia();
				stopRemote(true);
			}
			break;

		case R.id.calleeButtonReject:
		case R.id.callerButtonReject:
			Logger2.logError("[CBR] reject button");

			// A callee rejecting before connecting gets a start time and zero attempts on the call
			// record before endCall; clicks are ignored once finishing.
			if (!finishing) {
                if (!initiator) {
					if (!connected) {
						if(XMPPClient.getInstanse().getConnectionDetails() != null) {
                            startTime = Calendar.getInstance().getTimeInMillis();
                            XMPPClient.getInstanse().getConnectionDetails().setCallStartedAt(startTime / 1000);
                            XMPPClient.getInstanse().getConnectionDetails().getCallDetail().setAttempts(0);
                        }
                    }
                }
				endCall();
			}
			else {
				Logger2.logError("[CBR] skipping reject button because finish in progress");
			}
			break;

		// Flipping the camera turns the flash off and rechecks flash support, because the other
		// camera may not have one.
		case R.id.calleeImageCamera:
		case R.id.callerImageCamera:
            VideoController.attach(this).flipCamera3();
            flashOn = false;
            flashButton.setSelected(true);

            if (VideoController.attach(this)
                    .isFlashSupported2()) {
                flashButton.setClickable(true);
                flashButton.setAlpha(1.0f);
            } else {
                flashButton.setClickable(false);
                flashButton.setAlpha(0.5f);
            }
			break;

		case R.id.calleeImageSpeaker:
		case R.id.callerImageSpeaker:
            Logger2.logError("[CSS] changeSpeakerState");
            // Toggles speakerphone; selected and tag true mean it is now off. The SDK gets 2 when
            // the speakerphone ends up on and 3 when it is off.
            if (audioManager.isSpeakerphoneOn()) {
                Logger2.logError("[CSS] changeSpeakerState mute speaker phone");
				speakerButton.setSelected(true);
				speakerButton.setTag(true);
                audioManager.setSpeakerphoneOn(false);
			} else {
                Logger2.logError("[CSS] changeSpeakerState unmute speaker phone");
				speakerButton.setSelected(false);
				speakerButton.setTag(false);
				audioManager.setSpeakerphoneOn(true);
			}

            if (videoController != null && videoController.getCoreSdk() !=null) {
                Logger2.logError("Notifying headphone state change to native");
                videoController.getCoreSdk().audioRoutingChanged(audioManager.isSpeakerphoneOn() ? 2 : 3);            	
            }
			break;
		case R.id.calleeImageMic:
		case R.id.callerImageMic:
            Logger2.logError("[CIM] changeMuteState");
            // The mic button's tag holds the current mute state, and toggling flips it through
            // setMuted.
            boolean isMuted = (Boolean) micButton.getTag();
            setMuted(!isMuted);
			break;
		case R.id.calleeImageFlash:
		case R.id.callerImageFlash:
			// Each tap resets the button to "off" first, then flips flashOn; selected false is
			// shown while the flash is on.
			flashButton.setSelected(true);
			flashButton.setTag(false);
			flashButton.setOnClickListener(this);
			if (VideoController.attach(this).isFlashSupported2()) {
				flashButton.setClickable(true);
                Logger2.logError("[CFS] changeFlashState");
				if (flashOn) {
					flashOn = !flashOn;
					flashButton.setSelected(true);
					VideoController
							.attach(this).setFlashEnabled(
									flashOn);
				} else {
					flashOn = !flashOn;
					flashButton.setSelected(false);
					VideoController
							.attach(this).setFlashEnabled(
									flashOn);
				}
			} else {
				flashButton.setClickable(false);
				flashButton.setAlpha(0.5f);
			}
			break;
		}
	}

    private SoundPool soundPool = null;

    private boolean soundLoaded = false;
    private float playbackVolume;

    /**
     * Plays a looping sound (loop -1) at playbackVolume, stopping any current one first. If the
     * sample is not loaded yet, the id is parked in soundStreamId and retried after 100 ms through
     * playRunnable.
     */
    private void playSound(final int id) {

        if (soundPlaying) {
            stopMedia();
        }

        if (!soundLoaded || soundPlaying) {
            // Sound not loaded yet, retry shortly
            soundStreamId = id;
            handler.removeCallbacks(playRunnable);
            handler.postDelayed(playRunnable, 100);
        }else{
            // Communication mode and the voice-call stream route the ringback like call audio, and
            // the hardware volume keys control that stream.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            soundStreamId = soundPool.play(id, playbackVolume, playbackVolume, 1, -1, 1.0f);
            // soundId is remembered so onHeadsetPlugChanged can restart the same sound after a
            // routing change.
            soundId = id;
            soundPool.setLoop(soundStreamId, -1);
            soundPlaying = true;
        }
    }

    /**
     * Vibrates with the repeating pattern only on devices that have a vibrator; stopMedia cancels
     * it.
     */
    private void startVibration() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        Logger2.logError("[PLAY] vib.hasVibrator() = " + vibrator.hasVibrator());
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(vibratePattern, 0);
        }
    }

    private Runnable playRunnable = new Runnable() {
        public void run() {
            playSound(soundStreamId);
        }
    };
    /**
     * Holds either a sample id waiting for a retry or the id of the playing stream; stopMedia
     * passes it to SoundPool only while soundPlaying, when it is a stream id.
     */
    int soundStreamId = 0;
    /**
     * The caller cancels pending retries and stops the looping ringback; the callee cancels
     * vibration and releases the ringtone player. Repeated calls change nothing further once
     * soundPlaying is false and the player is null.
     */
    private void stopMedia() {
        if(initiator) {
            handler.removeCallbacks(playRunnable);
            if(soundPlaying) {
                soundPool.stop(soundStreamId);
                soundPlaying = false;
            }
        }else{
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.cancel();

            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
                ringtonePlayer.release();
                ringtonePlayer = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume;
        // Back ends an active video call (stopRemote finishes), sends a connected audio-only call
        // to the background, and is always consumed so it never closes the screen on its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // need to stop streaming and finish task.
            Logger2.logInfo("remotePreview.getTag() ? "
                    + remoteView.getTag());
            if ((Boolean) remoteView.getTag()
                    && !audioOnly) {
                int connectionState = videoController.getCoreSdk()
                        .getConnectionState();
                Logger2.logError("[onKeyDown] controller.getInterface().getConnectionState() = "
                        + connectionState);

                // Connection states below 3 mark the call as finishable before stopping.
                if (connectionState < 3) {
                    canFinish = true;
                }

                stopRemote(true);
            } else {
                if(audioOnly && connected){
                    moveTaskToBack(true);
                }
            }
            consume = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                getSystemService(Context.AUDIO_SERVICE);

                if (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) > savedVolume) {
                    audioManager.isSpeakerphoneOn();
                }
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                // For the callee, volume-down silences the ringtone and vibration, and the key is
                // still passed on to adjust volume.
                if (!initiator) {
                    stopMedia();
                }
            }
            consume = super.onKeyDown(keyCode, event);
        }

        return consume;
    }

    /**
     * The system mute, the button's selected look and its tag are kept in step; the tag is what
     * later toggles read.
     */
    private void setMuted(final boolean isMuted) {
        Logger2.logError("[CMS] changeMuteState isMicrophone = true mute = " + isMuted);
        audioManager.setMicrophoneMute(isMuted);
        micButton.setSelected(isMuted);
        micButton.setTag(isMuted);
    }

    private int keepAliveCount = 0;
    /**
     * Counts ticks and reschedules itself every 4 seconds until the runnable is removed.
     */
    private void keepAlive() {

        keepAliveCount++;

        handler.removeCallbacks(keepAliveRunnable);
        handler.postDelayed(keepAliveRunnable, KEEPALIVE_INTERVAL);

    }

    private SurfaceHolder cameraHolder;
    private SurfaceHolder remoteHolder;
	private int errorCode = 0;
	private long unusedCount = 0;
	private double downloadedBytes = 0;
	private double uploadedBytes = 0;
	/**
	 * Set by onVideoSizeChanged when either dimension is at or below 176x144.
	 */
	private boolean qcifProfile = false;
    /**
     * Stability callbacks are ignored until the first video size report sets this.
     */
    private boolean sizeKnown = false;
    /**
     * True while low bitrate calls for the shrunk remote video; read by the resize and touch
     * logic.
     */
    boolean smallWindow = false;
	private boolean unusedFlag2 = false;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger2.logError("[SC] surfaceChanged");
        Logger2.logNotice("cameraHolder surface changed prev " + cameraHolder + " new " + holder);

        cameraHolder = holder;
	}

	/**
	 * For the caller, setupFlash runs here when the server is not yet running; the callee starts
	 * its preview and marks remote viewing active.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger2.logError("[SC] surfaceCreated");
        cameraHolder = holder;
        logAppVersion();
        if(initiator){
            if(!startServer()) {
				setupFlash();
			}
		}
		else{
            if(videoController == null)
                videoController = VideoController.getInstance();
            videoController.getCoreSdk().startPreview(getRotationDegrees(),
                    cameraSurfaceTexture, audioOnly, displayWidth, displayHeight);
            remoteView.setTag(true);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        Logger2.logNotice("surface destroyed..");

        tearDown();
	}

	/**
	 * Flips the local preview for the caller: the camera tag is inverted and passed to
	 * startStopViewing, so a false tag starts the preview and a true tag stops it. The caller's
	 * flash button is then configured, dimmed when the camera has no flash.
	 */
	private void setupFlash() {
		
		if (initiator) {
			cameraTexture.setTag(startStopViewing(
					!(Boolean)cameraTexture.getTag(), false));

			VideoController.attach(this);

			if (!audioOnly) {
				flashButton = (ImageButton) findViewById(R.id.callerImageFlash);
				flashButton.setSelected(true);
				flashButton.setOnClickListener(this);
				if (VideoController.attach(this).isFlashSupported2()) {
					flashButton.setTag(false);
					flashButton.setClickable(true);
					flashButton.setAlpha(1.0f);
				} else {
					flashButton.setClickable(false);
					flashButton.setAlpha(0.5f);
				}
			}
		}
	}

	/**
	 * Clears any pending start in the controller, records whether we initiated the disconnect, and
	 * wakes a thread waiting in awaitAudioMode on the activity's monitor.
	 */
	private void stopRemote(boolean disconnectFromServer) {
        Logger2.logNotice("stopRemote.. " + remoteView.getTag() +
                " init disc " + disconnectFromServer);

        videoController.clearNeedToStart();

        synchronized (this) {
            initiatedDisconnect = disconnectFromServer;
            notify();
        }

        // Both branches pass false, so the remote side is disconnected if it was running, the tag
        // always ends false, and finish runs on every call.
        if ((Boolean) remoteView.getTag()) {
            remoteView.setTag(startStopViewing(
                    !(Boolean) remoteView.getTag(), true));
        } else {
            remoteView
                    .setTag(startStopViewing(
                            (Boolean) remoteView.getTag(), true));
        }

        if (!(Boolean) remoteView.getTag()) {
            finish();
        }
	}

	/**
	 * Attaches the controller on first use and fails hard if that returns null; the result only
	 * reports whether the controller's server is running.
	 */
	private boolean startServer() {
		if (videoController == null) {
			Logger2.logError("[SS] startServer");
			videoController = VideoController.attach(this);
			if (videoController == null) {
				throw new RuntimeException();
			}
		}
		return videoController.getServerRunning();
	}

	/**
	 * Returns needToStart unchanged so callers can store it as the view's running tag. For the
	 * remote side only a stop does work: in video states 1 to 4 it stops the stream renderer and
	 * sends a disconnect. For the local side it starts or stops the camera preview.
	 */
	private boolean startStopViewing(boolean needToStart ,boolean remote) {

        Logger2.logError("[SSV] startStopViewing start = " + needToStart + " remote = " + remote);
        if(!audioOnly){
            cameraTexture.setVisibility(View.VISIBLE);
            remoteView.setVisibility(View.VISIBLE);
        }

		if (remote) {

            if (!needToStart) {
                int state = VideoController
                        .attach(this).getVideoState();
                Logger2.logError("[DFS] disconnectFromServer state " + state);
                if (state == 4
                        || state == 2
                        || state == 3
                        || state == 1) {
                    Logger2.logError("[DFS] disconnectFromServer stopPlayer");
                    if(streamPlayer != null) {
                        Logger2.logInfo("Stopping player");
                        streamPlayer.stop();
                        streamPlayer = null;
                    }

                    VideoController
                            .attach(this).sendDisconnect();
                }
                Logger2.logNotice("[DFS] disconnectFromServer Stop returned..");
            }
		} else {
            if (videoController != null) {
                if (needToStart) {
                    videoController.getCoreSdk().
                        startPreview(getRotationDegrees(), cameraSurfaceTexture,
                            audioOnly, displayWidth, displayHeight);
                } else {
                    videoController.getCoreSdk().stopPreview();
                }
            } else {
                Logger2.logError("controller is null is correct ?????????????? ");
            }

        }

		Logger2.logError("Remote ? " + remote + " Start ? " + needToStart
				+ " RetCode ? " + needToStart);

		return needToStart;
	}

	/**
	 * Maps the display rotation constant to degrees, with 0 for any unknown value.
	 */
	public final int getRotationDegrees() {

		int rotationDegrees = 0;

        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 270;
                break;
            default:
                rotationDegrees = 0;
                break;
        }
		return rotationDegrees;
	}

    /**
     * Publishes the main layout's visible size to SideSizes, which updateDisplaySize reads back as
     * its longer and shorter sides.
     */
    private void updateVideoRect() {

        LinearLayout mainView = (LinearLayout) findViewById(R.id.callActivityMain);
        Rect viewRect = new Rect();
        mainView.getGlobalVisibleRect(viewRect);
        SideSizes.setSides(viewRect.right - viewRect.left, viewRect.bottom - viewRect.top);
    }

	/**
	 * At rotations 0 and 180 the width is the shorter visible side, otherwise the longer; e.g. a
	 * 1080x1920 visible area gives 1080x1920 at ROTATION_0 and 1920x1080 at ROTATION_90.
	 */
	private void updateDisplaySize() {
		boolean deviceVide = false;
		
		updateVideoRect();
		
		Display display = getWindowManager().getDefaultDisplay();
		if (display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180) {
			deviceVide = true;
		} else if (display.getRotation() == Surface.ROTATION_90
				|| display.getRotation() == Surface.ROTATION_270) {
			deviceVide = false;
		}

        updateVideoRect();
		displayWidth = SideSizes.getMaxSide();
		displayHeight = SideSizes.getMinSide();
		if (deviceVide) {
			displayWidth = SideSizes.getMinSide();
			displayHeight = SideSizes.getMaxSide();
		}

	}

	private void resizePreview() {
		Logger2.logInfo("Resizing camera preview 1");
		fitToScreen = false;
		transformPreview(marginX, marginY, fitToScreen);
	}

	/**
	 * Shrinks and places the camera preview. Example at ROTATION_0 (isLandscape true) with a
	 * 1080x1920 display, 30% and 150x200 video: smallSide 324, cover 243x324, matrix scale (0.3,
	 * 0.1266), so the picture is 324 px wide and 243 tall. Centre 30/20 gives x -132 and y -101,
	 * both clamped to 0, putting the preview in the top-left corner.
	 */
	private void transformPreview(float marginX, float marginY, boolean fitToScreen2){

		boolean isLandscape = false;
		Display display = getWindowManager().getDefaultDisplay();
		if (display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180) {
			isLandscape = true;
		} else if (display.getRotation() == Surface.ROTATION_90
				|| display.getRotation() == Surface.ROTATION_270) {
			isLandscape = false;
		}
		
		updateDisplaySize();
		if (fitToScreen2) {
			sizePercent = 100;
		}
		
		
		Log.e(TAG,"[TPS]=================== START ===========");

		Log.e(TAG,"[TPS] mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);
		int smallDim = Math.min(displayWidth, displayHeight);
		Log.e(TAG,"[TPS] smallDim = " + smallDim);
		float smallSide = (sizePercent / 100f) * smallDim;

		Log.e(TAG,"[TPS] mSizePercent = " + sizePercent);
		Log.e(TAG,"[TPS] scaled = " + smallSide);
		float aspect = (float) videoWidth / ((float) videoHeight);
		Log.e(TAG,"[TPS] mVideoWidth = " + videoWidth + " mVideoHeight = " + videoHeight);

		Log.e(TAG,"[TPS] cameraAspect = " + aspect);
		Log.e(TAG,"[TPS] scaleX = " + (smallSide / aspect) + " scaleY = " + smallSide);
		int coverWidth = Math.round(smallSide * aspect);
		int coverHeight = Math.round(smallSide);

		float scaleX = 0, scaleY = 0;
		if(isLandscape) {
			scaleX = (((float) coverWidth) / (float)displayHeight);
			scaleY = (((float) coverHeight) / (float)displayWidth);
		} else {
			scaleX = (((float) coverWidth) / (float)displayWidth);
			scaleY = (((float) coverHeight) / (float)displayHeight);
		}
		Log.e(TAG,"[TPS] scaleX = " + scaleX + " scaleY = " + scaleY);
		Log.e(TAG,"[TPS] newHeight = " + coverHeight + " newWidth = " + coverWidth);

		Matrix mtx = new Matrix();
		// Setting the scale without a pivot shrinks the content towards the view's top-left, so
		// the translation below alone places it.
		if(isLandscape) {
			mtx.setScale(scaleY,scaleX);
		} else {
			mtx.setScale(scaleX, scaleY); 
		} 

		cameraTexture.setTransform(mtx);

		calculatedWidth = coverWidth;
		calculatedHeight = coverHeight;

		// After this swap calculatedHeight is the preview's horizontal extent and calculatedWidth
		// its vertical extent, which the clamping and the touch hit test rely on.
		if(!isLandscape) {
			calculatedWidth = coverHeight;
			calculatedHeight = coverWidth;   
		}
		float x = marginX - (calculatedHeight / 2); 
		float y = marginY - (calculatedWidth / 2);

		Log.e(TAG,"[TPS] dx = " + x + " dy = " + y);
		Log.e(TAG,"[TPS] mCalculatedWidth = " + calculatedWidth + " mCalculatedHeight = " + calculatedHeight);

		if (x >= (displayWidth - calculatedHeight)) {
			x = displayWidth - calculatedHeight; 
		}

		if (y >= (displayHeight - calculatedWidth)) {
			y = displayHeight - calculatedWidth; 
		}

		if (x < 0) {
			x = 0;
		}

		if (y < 0) {
			y = 0;
		}
		cameraTexture.setTranslationX(x);
		cameraTexture.setTranslationY(y);

		Log.e(TAG,"[TPS] dx = " + x + " dy = " + y);
		Log.e(TAG,"[TPS]=================== END ===========");

		// The view itself keeps the full display size; only its transform and translation make it
		// look small.
		cameraTexture.setLayoutParams(new FrameLayout.LayoutParams(displayWidth, displayHeight));

	}

	/**
	 * Stores the error for the summary and stops ringing. If remote viewing is active, stopRemote
	 * disconnects and finishes; otherwise the local preview is stopped and the activity finishes.
	 */
	@Override
	public final void onError(final int errorCode) {

		Logger2.logNotice("[OC] OnCancel " + remoteView.getTag() + "/"
				+ cameraTexture.getTag());
        Logger2.logError("[OC] onCancel try to finish here, errorCode = " + errorCode);
		this.errorCode = errorCode;
        showSummary = true;
        stopMedia();
		if ((Boolean) remoteView.getTag()) {
			Logger2.logError("Stopping client as error in conn "
					+ errorCode);

            stopRemote(true);
			canFinish = true;

		} else {
			Logger2.logError("Finishing as user pressed ok");
			// Reset the video tag
			cameraTexture.setTag(startStopViewing(false,
					false));
            if (!finishing) {
                finish();
            }
		}
	}
    /**
     * Builds the renderer for the negotiated audio format; video calls also render to the remote
     * surface, so surfaceCreated must have set remoteHolder before this arrives. Call volume is
     * then set to 80% of max, e.g. max 7 gives round(5.6) = 6.
     */
    @Override
    public final void onFormatChanged(int nSampleRate, int nChannels, int nBitsPerSample) {

        Logger2.logNotice("startPlayback sr " + nSampleRate + " cc " + nChannels);
        streamPlayer = new StreamRenderer(this, nSampleRate, nChannels, nBitsPerSample,
                audioOnly ? null : remoteHolder.getSurface(), AudioManager.STREAM_MUSIC);
        StreamRenderer renderer = streamPlayer;
        VideoController.getInstance();
        renderer.clearBufferingLimit();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMuted((Boolean) micButton.getTag());
                savedVolume = (int) Math.round(audioManager.
                        getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * 0.8);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
                Logger2.logNotice("Setting default volume level to " + savedVolume + " max " +
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
            }
        });
    }
    /**
     * Frames arriving before the renderer exists are freed and dropped; otherwise each frame is
     * handed to the renderer, and a video frame whose aspect or orientation differs from the last
     * one triggers a resize.
     */
    @Override
    public final void onFrameReady(InputFrame frame) {

        if (streamPlayer != null) {
            if (frame.isVideoFrame()) {
                if (frame.getAspectWidth() != 0 || frame.getAspectHeight() != 0) {
                    if (frame.getAspectWidth() != aspectWidth
                            || frame.getAspectHeight() != aspectHeight || frame.orientation != peerOrientation) {
                        //Callback will be called only when orientation of width height changes
                        aspectWidth = frame.getAspectWidth();
                        aspectHeight = frame.getAspectHeight();
                        peerOrientation = frame.orientation;
                        Logger2.logError("[NUTS] mAspectWidth = " + aspectWidth
                                + " mAspectHeight = " + aspectHeight + " Orientation " + peerOrientation);
                        handler.post(resizeRunnable);
                    }
                }
            } 
            streamPlayer.enqueueFrame(frame);
        } else {

            frame.free();
            Logger2.logError("FIXME:: Player must have been initialized before we reach here.");
        }
    }

    /**
     * The rounded rate goes to the stability notifier, whose verdict comes back through
     * onStabilityChanged.
     */
    @Override
    public final void onRateChanged(double rate) {
        bitrateNotifier.setBitrate((int) Math.round(rate));
    }

    private boolean showSummary = false;

    /**
     * State 4 means connected: video calls unlock rotation, the caller cancels the timeout,
     * shrinks the preview and stops ringback, and the duration timer starts. State 6 means
     * disconnected and picks a finish path; other states are ignored.
     */
    @Override
    public final void onStateChanged(int connectionState) {

        Logger2.logError("[CSC] connectionStateChanged connectionState = " +
                connectionState);

        switch (connectionState) {
            case 4:
                showSummary = true;
                connected = true;
                if (!audioOnly) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
                if (initiator) {
                    handler.removeCallbacks(timeoutRunnable);

                    resizePreview();

                    TextView subtitle = (TextView) findViewById(R.id.calleeSubtitle);
                    subtitle.setText(getResources().getString(R.string.str_on_call));
                    if (!audioOnly) {
                        findViewById(R.id.calleeSubtitle).setVisibility(View.GONE);
                        findViewById(R.id.calleeTitle).setVisibility(View.GONE);
                        findViewById(R.id.calleeProfilePicture).setVisibility(View.GONE);
                        findViewById(R.id.calleeProfilePictureBackground).setVisibility(View.GONE);
                    }

                    Logger2.logError("[KK] stop media player");
                    stopMedia();
                }
                Calendar cal = Calendar.getInstance();
                startTime = cal.getTimeInMillis();
                XMPPClient.getInstanse().getConnectionDetails().setCallStartedAt(startTime / 1000);
                startDateText = timeFormat.format(cal.getTime());
                Logger2.logError("[TICK] mStartDate = " + startDateText);
                handler.postDelayed(durationRunnable, UPDATE_DURATION_INTERVAL);
                if (!audioOnly) {
                    showControls(true);
                }
                break;
            case 6:
                Logger2.logError("[CSD] ConnectionStateDisconnected " +
                        "try to finish here, initiatedDisconnect = " + initiatedDisconnect + " errorCode = " +
                        errorCode + " isFinished = " + finishing + " canFinish = " + canFinish);

                // A last tick records the final duration before the timer is removed.
                if (connected) {
                    updateDuration();
                }

                handler.removeCallbacks(durationRunnable);

                // A caller whose call ended unanswered, without hanging up and without another
                // error, gets error 9 for the summary.
                if (initiator && !initiatedDisconnect && !connected && errorCode == 0) {
                    this.errorCode = 9;
                }

                // A disconnect from the other side stops the preview and finishes unless the video
                // state is 2; a disconnect we started finishes here only if the call was
                // finishable and never connected.
                if (!finishing) {
                    if (!initiatedDisconnect) {
                        cameraTexture.setTag(startStopViewing(false, false));
                        Logger2.logError("[CSD] Finishing as call disconnect complete.. " +
                                " VideoController.getInstance().getVideoState() = "
                                + VideoController.getInstance().getVideoState());
                        if (VideoController.getInstance().getVideoState() != 2)
                            finish();
                        else
                            Logger2.logInfo("skipping calling finish()");
                    }

                    if (initiatedDisconnect && canFinish) {
                        cameraTexture
                                .setTag(startStopViewing(false, false));
                        Logger2.logError("[CSD] Finishing as call disconnect complete and not started the call.. "
                                + " mIsStreamingStarted = " + connected);
                        if (!connected) {
                            finish();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Caller only: arms the 30-second no-answer timeout and starts the ringback tone.
     */
    final void startIncomingTimeout(){
		if (initiator) {
			handler.postDelayed(timeoutRunnable,  TIMEOUT);
            playSound(ringtoneSoundId);
		}
    }

    /**
     * Handles controller connection states on the main thread: 1 ringing, 3 ready to stream, 2
     * ended, 5 start remote viewing; other values are ignored.
     */
    @Override
    public final void onSizeChanged(final int state, final int reason){
        Logger2.logNotice("Accept state " + state);

        Logger2.logError("[HIC] handleIncomingConnection incomingConnState = " +
                state);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 1) {
                    if (initiator) {
                        startIncomingTimeout();
                        TextView subtitle = (TextView) findViewById(R.id.calleeSubtitle);
                        subtitle.setText(getResources().getString(R.string.callee_subtitle_ringing));
                        if (audioOnly) {
                            videoController.getCoreSdk().startPreview(getRotationDegrees(),
                                    cameraSurfaceTexture, audioOnly, displayWidth, displayHeight);
                        }

                        Logger2.logNotice("We are initr, Hence not initiating new conn " +
                                "on incoming conn");
                    }
                } else if (state == 3) {
                    if (initiator && videoController != null) {
                        Logger2.logError("[HIC] call setSpeakerphoneOn = true");
                        videoController.startStreamingIfReady();
                    }
                } else if (state == 2) {
                    if (initiator) {
                        // A caller's unanswered call ending with reason 2 is recorded as error 2
                        // and force-stopped; any other unanswered ending without our hang-up
                        // becomes error 9 unless an error is already stored.
                        if (!initiatedDisconnect && !connected && reason == 2) {
                            errorCode = 2;
                            Logger2.logInfo("stopping call due to time out");
                            onForceStopCall(0);
                        } else if (!initiatedDisconnect && !connected && errorCode == 0) {
                            errorCode = 9;
                        }
                    }
                    if (!finishing) {
                        stopMedia();
                        Logger2.logInfo("playerView.getTag() ? "
                                + remoteView.getTag());
                        Logger2.logError("[HIC] handleIncomingConnection try to finish here, " +
                                "incomingConnState = " + state);
                        if (VideoController.getInstance().isConnected()) {
                            stopRemote(false);
                        }

                        // onForceStopCall or stopRemote may already have finished, so finishing is
                        // checked again.
                        if (!finishing) {
                            finish();
                        }
                    }
                } else if (state == 5) {
                    Logger2.logError("Am I initiator " + initiator);
                    if(initiator) {
                        // An audio-only caller starts the local side through setupFlash here,
                        // since no camera surface callback does it.
                        if (audioOnly) {
                            setupFlash();
                        }

                        startRemote(initiator);
                    }
                }
            }
        });
    }

    /**
     * Hides the ad, shows "calling" for the caller, and flips the remote tag; from false,
     * startStopViewing receives true and the tag becomes true, which also shows the remote view.
     */
    private void startRemote(boolean initiatorOnly) {

        Logger2.logNotice("startRemote " + remoteView.getTag());

        if (!adClosed) {
            findViewById(R.id.ad_layout).setVisibility(View.GONE);
        }

        if (initiatorOnly) {
            Logger2.logNotice("CONNECTTT..");

            TextView subtitle = (TextView) findViewById(R.id.calleeSubtitle);
            subtitle.setText(getResources().getString(R.string.callee_subtitle_calling));
        }

        remoteView
                .setTag(startStopViewing(
                        !(Boolean)remoteView.getTag(), true));

        if ((Boolean) remoteView.getTag()) {
            remoteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks the calling thread until the main thread has set communication mode (callee only) and
     * reapplied the mute state. It must not be called on the main thread, since the posted
     * runnable runs there and the wait would never end; stopRemote's notify on the same monitor
     * also releases it.
     */
    @Override
    public final void awaitAudioMode() {

        synchronized (this) {
        if ( !initiatedDisconnect) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!initiator) {
                        Logger2.logError("Changing audio mode to MODE_IN_COMMUNICATION");
                        audioManager
                                .setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                    setMuted((Boolean)micButton.getTag());
                    synchronized (CallActivity.this) {
                        CallActivity.this.notify();
                    }
                }
            });

            try {
                Logger2.logError("Network thread waiting for setMode");
                wait();
                Logger2.logError("Network thread came out after setMode");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            Logger2.logError("Ignoring setMode as user initiated disconnect "
                    + initiatedDisconnect);
        }
        }
    }

    /**
     * Runs setupFlash on the main thread, which flips the preview tag and configures the caller's
     * flash button.
     */
    @Override
    public final void onPreviewReady() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupFlash();
            }
        });

    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {

        Logger2.logError("[onVideoSizeChanged] width = " + width
                + " height = " + height);

        // Any dimension at or below 176x144 marks the QCIF profile; the first report also enables
        // stability handling.
        if(width <= 176 || height <= 144) {
            Logger2.logError("[onVideoSizeChanged] oops QCIF profile");
            qcifProfile = true;
        } else {
            qcifProfile = false;
        }
        if(!sizeKnown){
            sizeKnown = true;
        }
    }

    /**
     * 0 switches to the small window and 2 to the normal one; other values are logged as invalid
     * but still trigger a resize. Controls auto-hide only outside the small window.
     */
    @Override
    public final void onStabilityChanged(int stable) {

        if (sizeKnown) {
            switch (stable) {
                case 0:  //switch to small window
                    Logger2.logError("Switching to small window as bitrate is low");
                    smallWindow = true;
                    break;
                case 2: //switch to bigger window
                    Logger2.logError("Switching to big window as bitrate is good");
                    smallWindow = false;
                    break;
                default:
                    Logger2.checkCondition(false, "Invalid bitrate stability " + stable);
                    break;
            }


            handler.post(resizeRunnable);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showControls(!smallWindow);
                }
            });

        }
    }

    /**
     * Logs the installed version name; a missing package is only printed.
     */
    public final void logAppVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            Logger2.logError("Android Application version = " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the caller's ringback and restarts it after rerouting if not yet connected. On a call,
     * audio-only always turns the speakerphone off, while video turns it off for a plugged headset
     * and on when unplugged. The SDK hears only real changes: 1 for unplugged, 0 for plugged;
     * headsetConnected starts false, so an initial "unplugged" is not sent.
     */
    @Override
    public final void onHeadsetPlugChanged(boolean result) {

        Logger2.logError("[HSC] headsetStateChanged connected = " + result);
        if (initiator) {
            if(soundPlaying) {
                stopMedia();
            }
        }

        if (audioOnly) {

            if (onCall) {
                Logger2.logError("[HSC] audioOnly headsetStateChanged mute speaker phone");
                speakerButton.setSelected(true);
                speakerButton.setTag(true);
                audioManager.setSpeakerphoneOn(false);
            }

        } else {

            if (onCall) {
                if (result) {
                    Logger2.logError("[HSC] headsetStateChanged mute speaker phone");
                    speakerButton.setSelected(true);
                    speakerButton.setTag(true);
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    Logger2.logError("[HSC] headsetStateChanged unmute speaker phone");
                    speakerButton.setSelected(false);
                    speakerButton.setTag(false);
                    audioManager.setSpeakerphoneOn(true);
                }
            }
        }

        if (initiator && soundId!=0 && !connected) {
            playSound(soundId);
        }

        if (videoController != null && videoController.getCoreSdk() !=null && result != headsetConnected) {
            Logger2.logError("Notifying headphone state change to native");
            videoController.getCoreSdk().audioRoutingChanged(!result ? 1 : 0);
        }
        headsetConnected = result;
    }
    /**
     * Feeds the audio clock to the renderer so playback can be timed against it.
     */
    @Override
    public final void onTimestamp(long timestamp) {
        if (streamPlayer != null) {
            streamPlayer.setAudioClock(timestamp);
        }
    }
    /**
     * Ends the call at once when a controller exists; otherwise forceStopCall is set so onResume
     * or onSurfaceTextureAvailable finish instead of starting.
     */
    @Override
    public final void onForceStopCall(int event) {

        Logger2.logInfo("enter forceStopCall controller = " + videoController);

        if(!finishing) {
            if (videoController != null)
                endCall();
            else {
                Logger2.logInfo("enter forceStopCall forceCallStop = " + forceStopCall);
                forceStopCall = true;
            }
        }
    }

    /**
     * For connected calls: when something is near and the speaker button is selected (speakerphone
     * off), the screen is turned off with the wake lock or darkened to brightness 0; when far, the
     * lock is released or brightness set to 0.9.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        // We got sensor value
        if (!finishing && proximitySensor != null) {
            float distance = event.values[0];
            Logger2.logInfo("sensor distance = " + distance);
            if (connected) {
                //check if speaker off force off the screen
                if (distance < proximitySensor.getMaximumRange()) {
                    Logger2.logInfo("000 sensor distance = " + distance);
                    if (speakerButton.isSelected()) {
                        if (wakeLock != null) {
                            if (!wakeLock.isHeld()) {
                                Logger2.logInfo("111 sensor distance = " + distance);
                                wakeLock.acquire();
                            }
                        }
                        else {
                            Logger2.logInfo("444 sensor distance = " + distance);
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            // FLAG_KEEP_SCREEN_ON is added to the existing window flags.
                            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            params.screenBrightness = 0;
                            getWindow().setAttributes(params);
                        }
                    }

                } else {
                    //check if speaker off force on the screen

                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            Logger2.logInfo("222 sensor distance = " + distance);
                            wakeLock.release();
                        }
                    }
                    else {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        params.screenBrightness = 0.9f;
                        getWindow().setAttributes(params);
                    }
                }
            }
        }
    }

   @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
   @Override
    public final void onCallMerged() {
     }
    /**
     * An incoming phone call only logs above API 19; on older versions it force-stops an
     * audio-only call with event 35.
     */
    @Override
    public final void onCallRinging() {
        Logger2.logInfo("current call state = " + callStateTracker.getCallState());

        if (Build.VERSION.SDK_INT > 19) {
            Logger2.logInfo("ring started user has to take decision either pick or don't pick");
        } else {
            if (audioOnly) {
                onForceStopCall(35);
            }
        }
    }

    /**
     * Any non-zero answered mode force-stops this call with event 35.
     */
    @Override
    public final void onCallAnswered(int mode) {
        Logger2.logInfo("current call state = " + callStateTracker.getCallState());
        if (mode != 0) {
            onForceStopCall(35);
        }
    }
}
