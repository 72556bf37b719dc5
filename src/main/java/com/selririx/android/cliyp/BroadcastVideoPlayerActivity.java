/*
 * Plays an HLS live broadcast full-screen next to a chat list for the same stream. onCreate reads
 * the stream id, URL and quality from the intent, binds the chat adapter and an orientation
 * listener, then posts runnableChangeQuality, which picks a quality from the current connection
 * and calls playVideo. playVideo builds an HLSVideoView when none exists and registers this
 * activity as its ready, buffering, completion and error listener. stopAndRemoveVideoView tears
 * the view down again, and onPause, the back key, errors and completion all go through it. Chat
 * typed into the input is sent over XMPP on Enter and stored, and the list reloads through
 * onStreamChatMessageStored, while the XMPP client holds this activity as chat update listener
 * between onResume and onPause.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.selririx.android.model.UserProfile;
import com.selririx.android.network.NetworkDuration;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.contacts.ChatHistoryAdapter;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.SideSizes;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.ContactFilter;
import com.selririx.xmpp.XMPPClient;
import com.evnetia.android.videoview.HLSVideoView;
import com.evnetia.media.Logger;
import com.sliq.android.sliq.R;

/**
 * Implements MediaController.MediaPlayerControl by delegating to videoView, and the HLSVideoView
 * listener interfaces so the view calls back onReady, onProgress, onCompleted and handleError.
 */
public class BroadcastVideoPlayerActivity extends DefaultBaseActivity implements Handler.Callback, TextWatcher, SurfaceHolder.Callback, View.OnTouchListener, MediaController.MediaPlayerControl, NetworkStateListener.NetworkStateCallback, ContactFilter, HLSVideoView.BufferingListener, HLSVideoView.CompletionListener, HLSVideoView.ErrorHandler, HLSVideoView.ReadyListener
{
    private static float gestureSensitivity = 0.2f;
    private static float gestureRatio = 0.4f;

    private static int smallWidthPx = 150;
    private static int largeWidthPx = 200;

    /**
     * Null after onCreate when the device cannot report orientation, which is why onDestroy checks
     * it before disabling.
     */
    private OrientationEventListener orientationListener;

    private TextView mstatusText;

    private RelativeLayout videoParentView;
    private HLSVideoView videoView;

    private ProgressDialog pDialog;
    private String videoURL;
    private String streamId;
    private String quality;

    /**
     * Read from the "Cliyp" preferences in onCreate; when it equals "newVideoNotification",
     * leaving through back, completion or the IO error dialog first opens MainFragmentActivity.
     */
    String broadcastPlayerLaunchedFrom;

    /**
     * Both controllers are created in onCreate with a Holo light dialog theme; the hidden one
     * passes false, so it has no fast-forward and rewind buttons.
     */
    MediaController mediaController = null;
    MediaController hiddenMediaController = null;

    private boolean finishOnComplete = false;
    /**
     * Set by playVideo and cleared in onDestroy; while true, the hide-controls message keeps
     * rescheduling itself every 500 ms.
     */
    private boolean playerActive = false;
    private EditText chatInput;
    private boolean playbackCompleted = false;

    Handler mHandler = null;

    /**
     * Screen size in pixels taken once in onCreate; every HLSVideoView is created at exactly this
     * size and centred in its parent.
     */
    int width = 0;
    int height = 0;

    private boolean isPaused = false;
    private ProgressBar customProgressBar = null;

    private TrafficSnapshot mTrafficSnapshot = null;
    private NetworkDuration mNetworkDuration = null;

    private ListView chatList;

    private boolean displayReady = true;

    /**
     * Last display rotation handled by the orientation listener; -1 matches no Surface rotation
     * constant, so the first sensor callback always runs the resize.
     */
    private int lastOrientation = -1;

    private int startOrientation = -1;
    private float downX = 0.0f;
    private float downY = 0.0f;
    private boolean gesturesEnabled = true;

    /**
     * Handler message codes; only hideControlsMsg has a case in handleMessage.
     */
    private final int hideControlsMsg = 0x1;
    private final int orientationMsg = 2;
    /**
     * Derived from gestureRatio: (int) (0.4f * 100.0f) gives 40.
     */
    private int bufferPercentThreshold = (int) (gestureRatio * 100.0f);
    private ChatHistoryAdapter chatAdapter = null;
    private XMPPClient xmppClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger2.logError("BroadcastVideoPlayer onCreate ");

        // The shared XMPP client is used for sending chat, the chat sync table and the chat update
        // listener.
        xmppClient = XMPPClient.getInstanse();

        // Full-screen without a status bar, and the screen stays on for the whole time this window
        // is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.video_streaming_player_view);

        videoParentView = (RelativeLayout) findViewById(R.id.video_streaming_player_main_view);

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        height = metrics.heightPixels;
        width = metrics.widthPixels;

        // getExtras() must be non-null here; the quality read from the intent only lasts until
        // runnableChangeQuality replaces it with one chosen from the connection.
        streamId = getIntent().getExtras().getString("broadcastStreamId");
        videoURL = getIntent().getExtras().getString("broadcastVideoUrl");
        quality = getIntent().getExtras().getString("broadcastVideoQuality");

        chatInput = (EditText) this.findViewById(R.id.txt_stream_preview_chat);
        chatInput.addTextChangedListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

        broadcastPlayerLaunchedFrom = sharedPreferences.getString("broadcastPlayerLaunchedFrom", null);

        Logger2.logNotice("BroadcastVideoPlayer broadcastoPlayerLaunchedFrom = " + broadcastPlayerLaunchedFrom + " video URL = " + videoURL);

        // mCurrentPlayingURL is what onResume replays; it is assigned only here.
        mCurrentPlayingURL = videoURL;
        Logger2.logInfo("BroadcastVideoPlayer videoURL = " + videoURL);

        Logger2.logInfo("BroadcastVideoPlayer streamId = " + streamId);
        Logger2.logInfo("BroadcastVideoPlayer quality = " + quality);
        customProgressBar = (ProgressBar) findViewById(R.id.video_streaming_progress);
        Logger2.logNotice("NEWPROGRESSBAR ----cusotm progress Bar");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mstatusText = new TextView(this);
        mstatusText.setText(getResources().getString(R.string.initializing));
        mstatusText.setTextColor(Color.parseColor("#ffffff"));
        mstatusText.setTextSize(16.0f);
        mstatusText.setLayoutParams(params);
        mstatusText.setVisibility(View.VISIBLE);
        // Created on the main thread, so the handler uses its Looper and passes every message to
        // handleMessage on this activity.
        mHandler = new Handler(this);

        // playVideo fills the snapshot with this app's cumulative UID byte counters and records
        // the current network type into mNetworkDuration.
        mTrafficSnapshot = new TrafficSnapshot();
        mNetworkDuration = new NetworkDuration();

        // setting mediaController
        if (mediaController == null) {
            Context ctx = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            mediaController = new MediaController(ctx);
        }

        if (hiddenMediaController == null) {
            Context ctx = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            hiddenMediaController = new MediaController(ctx,false);
        }

        // Puts audio routing into normal mode rather than a call mode before playback starts.
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        Logger2.logInfo("BroadcastVideoPlayer activeNetwork = " + NetworkStateListener.getInstance(this).getActiveNetworkType());

        // The adapter is bound to this stream id, and the sync table is given the same id before
        // the first reload.
        chatAdapter = new ChatHistoryAdapter(this);
        chatList = (ListView) findViewById(R.id.stream_preview_chat_list);
        chatList.setAdapter(chatAdapter);
        chatAdapter.selectContact(streamId);
        xmppClient.friendsDataBase.syncTable.setChatStreamId(streamId);
        chatAdapter.reload();

        orientationListener =
                new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onOrientationChanged(int i) {
                        // Sensor callbacks arrive often, but the resize runs only when the display
                        // rotation differs from the one handled last.
                        int currentRotation = getWindowManager().getDefaultDisplay().getRotation();
                        if (lastOrientation != currentRotation) {
                            Logger2.logError("BroadcastVideoPlayer  NewRotation " + currentRotation);
                            Logger2.logError("BroadcastVideoPlayer  updateDisplayDimensions");

                            Logger2.logError("BroadcastVideoPlayer  initializeDisplay");
                            Rect rect = new Rect();
                            videoParentView.getGlobalVisibleRect(rect);          // return false means not be visible
                            SideSizes.setSides(
                                    rect.right - rect.left,
                                    rect.bottom - rect.top);

                            Display display = getWindowManager().getDefaultDisplay();
                            boolean invertSides = false;
                            // At rotation 0 or 180 the sides are swapped, so videoWidth takes
                            // getMinSide and videoHeight getMaxSide; at 90 or 270 width takes
                            // getMaxSide and height getMinSide.
                            if (display.getRotation() == Surface.ROTATION_0
                                    || display.getRotation() == Surface.ROTATION_180) {
                                invertSides = true;
                            } else if (display.getRotation() == Surface.ROTATION_90) {
                                invertSides = false;
                            } else if (display.getRotation() == Surface.ROTATION_270) {
                                invertSides = false;
                            }

                            videoWidth = SideSizes.getMaxSide();
                            videoHeight = SideSizes.getMinSide();

                            if (invertSides) {
                                videoWidth = SideSizes.getMinSide();
                                videoHeight = SideSizes.getMaxSide();
                            }

                            displayReady = true;

                            // Removing first keeps at most one pending orientationMsg;
                            // handleMessage has no case for it, so it returns false and the
                            // Handler's own handleMessage receives it.
                            mHandler.removeMessages(orientationMsg);
                            mHandler.sendEmptyMessage(orientationMsg);

                            // Keep track of the previous orientation to avoid overscheduling the display change.
                            lastOrientation = currentRotation;
                        }
                    }
                };

        // On devices without an orientation sensor the listener is disabled and dropped, and
        // onConfigurationChanged still forces landscape.
        if (orientationListener.canDetectOrientation()) {
            Logger2.logError("BroadcastVideoPlayer  OrientationEventListener is supported. enabling it.");
            orientationListener.enable();
        } else {
            Logger2.logError("BroadcastVideoPlayer  OrientationEventListener not supported..fallback to configChangeListener");
            orientationListener.disable();
            orientationListener = null;
        }

        // onResume normally runs before this and starts playback with the intent's quality; 100 ms
        // later the runnable stops that view and restarts with a quality chosen from the current
        // network.
        mHandler.postDelayed(runnableChangeQuality, 100);

        // Clear notification
        NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes the notification posted with this stream id as tag and notification_broadcast as
        // id.
        nm.cancel(streamId, R.string.notification_broadcast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back tears the player down before finishing and is consumed; every other key goes to the
        // default handling.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger2.logError("BroadcastVideoPlayer  KEYCODE_BACK");
                stopAndRemoveVideoView();
                if(broadcastPlayerLaunchedFrom != null && broadcastPlayerLaunchedFrom.equals("newVideoNotification")){
                    openMainFragment();
                }

                finish();
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    /**
     * mLastPlayedPosition is -1 when no resume position is pending; onPause captures one and
     * onReady seeks to it, then resets it to -1.
     */
    private int mLastPlayedPosition = -1;
    private String mCurrentPlayingURL = null;

    /**
     * Does nothing when there is no dialog or it is already hidden.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Any configuration change requests landscape, whatever orientation the change reported.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    /**
     * Function to play a video
     *
     * @param url - url of the video
     */
    private void playVideo(String url) {
        Logger2.logError("BroadcastVideoPlayer  going to play URL = " + url);
        Logger2.logError("BroadcastVideoPlayer  videoView = " + videoView);
        Logger2.logError("BroadcastVideoPlayer  startVideoPlayer");

        // Records this app's cumulative UID send and receive byte counters and the wall-clock
        // start of this play call.
        mTrafficSnapshot.txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
        mTrafficSnapshot.rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        playStartTime = System.currentTimeMillis();

        int currentNetworkType = NetworkStateListener.getInstance(this).getActiveNetworkType();
        Logger2.logError("BroadcastVideoPlayer startVideoPlayer() activeNetwork = " + currentNetworkType);
        String currentNetworkTypeString = NetworkStateListener.getInstance(this).getNetworkName(currentNetworkType);
        Logger2.logError("BroadcastVideoPlayer startVideoPlayer() networkClass = " + currentNetworkTypeString);
        // The network name is passed to mNetworkDuration so the time on each network type starts
        // from this play call.
        mNetworkDuration.updateCurrentNetworkType(currentNetworkTypeString);

        // stopAndRemoveVideoView nulls the field, so each restart after a stop builds a fresh
        // view, while a call on a live view reuses it and reopens the URL.
        if (videoView == null) {

            playbackCompleted = false;

            RelativeLayout videoParentRelativeView = (RelativeLayout) findViewById(R.id.video_streaming_player_parent_view);

            videoView = new HLSVideoView(this);

            SurfaceHolder videoHolder = videoView.getHolder();

            videoHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder arg0) {
                    Logger2.logError("BroadcastVideoPlayer  surfaceCreated");
                }

                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                    Logger2.logError("BroadcastVideoPlayer  surfaceChanged");
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                    HLSVideoView currentView = videoView;
                    Logger2.logError("BroadcastVideoPlayer  surfaceDestroyed");
                }
            });

            // Sized to the onCreate screen dimensions, not re-read after rotation;
            // CENTER_IN_PARENT with -1 (RelativeLayout.TRUE) centres it.
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            videoView.setLayoutParams(params);
            videoParentRelativeView.addView(videoView);

            videoView.setOnTouchListener(this);
            videoView.setTag("VideoView");
        }

        // Listeners are set on every call, so a reused view also reports back to this activity.
        videoView.setCompletionListener(BroadcastVideoPlayerActivity.this);
        videoView.setReadyListener(BroadcastVideoPlayerActivity.this);
        videoView.setBufferingListener(BroadcastVideoPlayerActivity.this);
        videoView.setErrorHandler(BroadcastVideoPlayerActivity.this);

        // The fourth argument is false only for exactly "high"; "low", null or any other value
        // gives true. savedPlaybackPosition stays -1 until stopAndRemoveVideoView has run once, after which
        // it holds the buffered duration captured at that stop.
        videoView.openVideo(Uri.parse(url), "clientcert.p12", "root_ca.crt", "high".equals(quality) ? false : true, savedPlaybackPosition);


        // playerActive enables the hide-controls loop; the spinner made visible here stays until
        // onProgress reports a non-zero buffer level.
        playerActive = true;

        customProgressBar.setVisibility(View.VISIBLE);

        mstatusText.setVisibility(View.GONE);
        videoView.requestFocus();

        videoView.start();
    }

    /**
     * Saves getSegmentDurationMs into savedPlaybackPosition before stopping, so the next openVideo
     * receives it, then stops playback, detaches the view and nulls the field. Any exception goes
     * to AnalyticsTracker instead of being thrown, so callers such as onPause and handleError
     * continue either way.
     */
    private void stopAndRemoveVideoView() {

        try{
            if(videoView != null){
                savedPlaybackPosition = videoView.getSegmentDurationMs();
                videoView.stopPlayback();
                ((RelativeLayout) findViewById(R.id.video_streaming_player_parent_view)).removeView(videoView);
                videoView = null;

            }

        }catch (Exception e){
            AnalyticsTracker.getInstance(this).sendException("stopPlayback", "XMPP Instance" + XMPPClient.getInstanse(), false, e);
        }


    }

    /**
     * Shows the custom alert layout with only an OK button visible; OK dismisses the dialog and
     * finishes this activity, while the activity argument is used only for inflating, theming and
     * strings.
     */
    private void showErrorDialog(final Activity activity, String message) {
        Logger2.logInfo("BroadcastVideoPlayer message = " + message);

        LayoutInflater layoutInflator = LayoutInflater.from(activity);

        View contactFrag = layoutInflator.inflate(R.layout.custom_alert_view, null);

        Context ctx = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ctx);
        final AlertDialog dialogali = dlgAlert.create();
        dialogali.setView(contactFrag);

        TextView txt = (TextView) contactFrag.findViewById(R.id.txt_alert);
        txt.setText(message);
        Button btn_cancel = (Button) contactFrag.findViewById(R.id.btn_alert_cancel);
        Button btn_ok = (Button) contactFrag.findViewById(R.id.btn_alert_yes);

        btn_ok.setText(activity.getResources().getString(R.string.str_ok));
        btn_cancel.setVisibility(View.GONE);

        FontHelper.setRobotoRegular(btn_ok);
        FontHelper.setRobotoRegular(btn_cancel);
        FontHelper.setRobotoRegular(txt);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogali.dismiss();
                finish();

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogali.dismiss();

            }
        });

        dialogali.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isInBackground = false;

        if(XMPPClient.getInstanse() != null){
            XMPPClient.getInstanse().needToStartRegistation();
        }

        Logger2.logError("BroadcastVideoPlayer  onResume isPaused = " + isPaused);

        isPaused = false;
        Logger2.logError("BroadcastVideoPlayer  onResume mCurrentPlayingURL = " + mCurrentPlayingURL + " mLastPlayedPosition = "
                + mLastPlayedPosition);

        // Both branches call playVideo, so any non-null URL restarts playback here; the pending
        // resume position is applied later in onReady, not by this call.
        if (mLastPlayedPosition != -1 && mCurrentPlayingURL != null) {
            Logger2.logError("BroadcastVideoPlayer  onResume isPaused = " + isPaused);

            playVideo(mCurrentPlayingURL);
        } else if (mLastPlayedPosition == -1 && mCurrentPlayingURL != null) {
            playVideo(mCurrentPlayingURL);
        }

        // Jumps the chat list to its newest row.
        if(chatAdapter.getCount() > 0){
            chatList.setSelection(chatAdapter.getCount() - 1);
        }

        // Both registrations are undone in onPause: the network callback is unregistered and the
        // chat listener is replaced with null.
        NetworkStateListener.getInstance(getApplicationContext()).registerCallback(this);
        xmppClient.registerChatUpdateListener(this);
    }

    @Override
    protected void onPause() {

        super.onPause();

        if(XMPPClient.getInstanse() != null){
            XMPPClient.getInstanse().setSkipCpuUsageNotification(true);
        }

        isInBackground = true;
        Logger2.logError("BroadcastVideoPlayer  onPause isPaused = " + isPaused);

        Logger2.logError("BroadcastVideoPlayer  onPause mCurrentPlayingURL = " + mCurrentPlayingURL + " mLastPlayedPosition = "
                + mLastPlayedPosition);
        // A position is recorded only when none is pending, so a second pause before onReady keeps
        // the first; if the view is already gone getCurrentPosition returns 0 and 0 is stored.
        if(mLastPlayedPosition == -1 )
            mLastPlayedPosition = getCurrentPosition();
        NetworkStateListener.getInstance(this).unregisterCallback(this);

        if (videoView != null) {
            Logger2.logError("BroadcastVideoPlayer  onPause stopPlayback ");

            stopAndRemoveVideoView();
        }
        xmppClient.registerChatUpdateListener(null);
    }

    @Override
    public void finish() {
        // Unregisters the network callback as well, which onPause also does, so an exit taken
        // while resumed leaves no callback behind.
        super.finish();
        NetworkStateListener.getInstance(this).unregisterCallback(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false, so the touch is not consumed and the view still handles it.
        if (view instanceof VideoView) {
            Logger2.logInfo("BroadcastVideoPlayer is showing controlls = " + mediaController.isShowing());
            mediaController.isShowing();
            scheduleControlsHide();
        }

        return false;
    }

    private void scheduleControlsHide() {
        if (playerActive) {
            // Removing before sending keeps exactly one pending hide message, so repeated touches
            // restart the 500 ms delay instead of stacking messages.
            mHandler.removeMessages(hideControlsMsg);
            mHandler.sendEmptyMessageDelayed(hideControlsMsg, 500);
        }
    }

    @Override
    public boolean handleMessage(Message message) {

        // Each hideControlsMsg reschedules itself through scheduleControlsHide, forming a 500 ms
        // loop that stops once playerActive is false or the messages are removed. Returning false
        // lets the Handler's own handleMessage see every message too.
        switch (message.what) {
            case hideControlsMsg:
                mediaController.isShowing();
                scheduleControlsHide();
                break;
        }

        return false;
    }

    /**
     * Wi-Fi gives "high" and any other connection "low", which makes openVideo's fourth argument
     * false or true. Without a connection nothing plays, and the error dialog's OK finishes the
     * activity. lastLoadTimeSeconds holds epoch seconds of this load.
     */
    private Runnable runnableChangeQuality = new Runnable() {

        @Override
        public void run() {
            stopAndRemoveVideoView();
            customProgressBar.setVisibility(View.VISIBLE);
            mstatusText.setVisibility(View.GONE);
            if (DevUtil.isNetworkConnected(getApplicationContext())) // Check has internet connection
            {
                if (DevUtil.isWifiConnected(getApplicationContext())) {
                    quality = "high";
                } else {
                    quality = "low";
                }

                playVideo(videoURL);
                lastLoadTimeSeconds = System.currentTimeMillis() / 1000L;

            } else {

                showErrorDialog(BroadcastVideoPlayerActivity.this, getResources().getString(R.string.str_error_internet_unavailable));
            }
        }
    };

    /**
     * These holder callbacks only log; playVideo registers an anonymous holder callback on the
     * video view, not this one.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        Logger2.logError("BroadcastVideoPlayer  surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        Logger2.logError("BroadcastVideoPlayer  surfaceChanged");

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        Logger2.logError("BroadcastVideoPlayer  surfaceDestroyed");
    }

    @Override
    public final void onReady() {
        // Runs when the stream is ready: starts the hide loop if playback is active, enables the
        // controller and applies a pending resume position once. Example: onPause stored 42000, so
        // onReady seeks to 42000 ms and resets the field to -1, so a later ready event does not
        // seek again.
        dismissProgressDialog();
        Logger2.logError("BroadcastVideoPlayer  onPrepared");

        if (playerActive) {
            mHandler.sendEmptyMessage(hideControlsMsg);
        }

        mediaController.setEnabled(true);

        Logger2.logError("BroadcastVideoPlayer  onPrepared mCurrentPlayingURL = " + mCurrentPlayingURL + " mLastPlayedPosition = "
                + mLastPlayedPosition);

        if (mLastPlayedPosition != -1) {
            seekTo(mLastPlayedPosition);

            mLastPlayedPosition = -1;
        }
    }

    @Override
    public final boolean handleError(int what, int extra) {
        Logger2.logError("BroadcastVideoPlayer  onError");
        Logger2.logError("BroadcastVideoPlayer  onError what = " + what);

        // The view is removed before either dialog appears. MEDIA_ERROR_IO in extra gets a
        // standard alert whose OK may open MainFragmentActivity before finishing and whose cancel
        // also finishes; any other extra shows the server-not-responding dialog.
        stopAndRemoveVideoView();


        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            dismissProgressDialog();

            Logger2.logNotice("OnError ---- create dialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastVideoPlayerActivity.this);
            builder.setTitle(R.string.Error);

            builder.setMessage(R.string.str_error_during_video_playback);
            builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if(broadcastPlayerLaunchedFrom != null && broadcastPlayerLaunchedFrom.equals("newVideoNotification")){
                        openMainFragment();
                    }
                    // User clicked OK button
                    finish();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();
        } else {
            dismissProgressDialog();

            showErrorDialog(BroadcastVideoPlayerActivity.this,
                    getResources().getString(R.string.str_server_not_responding));
        }

        // Returns false on both paths.
        return false;
    }

    final void openMainFragment(){
        // Writes launch preferences for MainFragmentActivity, tab 3 with the info-player and
        // category keys set to null, using commit, which writes before returning, and then starts
        // it with NEW_TASK and CLEAR_TOP.
        SharedPreferences sharedPreferences = getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("infoPlayerLaunchedFrom",null);
        editor.putInt("mainFragmentTabToLaunch", 3);
        editor.putString("mfInfotainmentCategory",null);
        editor.commit();

        startActivity(intent);
    }

    @Override
    public final void onCompleted() {
        // Both branches below call finish, so completion always closes the player; only the else
        // branch also stops the hide messages and sets playbackCompleted.
        dismissProgressDialog();
        stopAndRemoveVideoView();

        Logger2.logError("BroadcastVideoPlayer  onCompletion");
        if(broadcastPlayerLaunchedFrom != null && broadcastPlayerLaunchedFrom.equals("newVideoNotification")){
            openMainFragment();
        }
        if (finishOnComplete) {
            finish();
        } else {
            mHandler.removeMessages(hideControlsMsg);

            playbackCompleted = true;

            finish();
        }
    }

    private void accumulatePauseTime() {
        // A pauseStartTime of 0 means no pause is open. Example: paused at 10000 ms and start() at
        // 13500 ms adds 3500 to pausedDurationMs and resets pauseStartTime to 0.
        if (pauseStartTime != 0) {
            long currentPaused = System.currentTimeMillis() - pauseStartTime;
            pausedDurationMs += currentPaused;
            pauseStartTime = 0;

            Logger2.logError("BroadcastVideoPlayer current paused = " + currentPaused);
            Logger2.logError("BroadcastVideoPlayer videoPausedDurationMs = " + pausedDurationMs);
        }
    }

    @Override
    public void start() {
        Logger2.logError("BroadcastVideoPlayer start() ");
        accumulatePauseTime();
        if(videoView != null){
            videoView.resume();
        }
    }

    @Override
    public void pause() {
        Logger2.logError("BroadcastVideoPlayer pause()");
        // Closing any open interval before opening a new one keeps two pauses in a row from losing
        // the first interval.
        accumulatePauseTime();
        pauseStartTime = System.currentTimeMillis();
        if(videoView != null){
            videoView.pause();
        }
    }

    @Override
    public int getDuration() {
        // Player queries return 0 or false while no view exists, such as between
        // stopAndRemoveVideoView and the next playVideo; onPause relies on this when reading the
        // position.
        return videoView == null ? 0 : videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        if(videoView != null){
            videoView.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView == null ? false : videoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Always 0; buffer levels reach this activity through onProgress.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * videoWidth and videoHeight are set only by the orientation listener.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int cachedHeight = 0;
    private int cachedWidth = 0;
    private boolean isInBackground = false;
    private long playStartTime = -1;
    private long pausedDurationMs = 0;
    private long pauseStartTime = 0;

    /**
     * Epoch seconds of the last load started by runnableChangeQuality.
     */
    private long lastLoadTimeSeconds = 0;

    private long savedPlaybackPosition = -1;
    String placeHolderStr = "";

    /**
     * Holds this app's cumulative UID byte counters; -1 means a counter has not been read yet, and
     * playVideo fills txBytes and rxBytes.
     */
    private final class TrafficSnapshot
    {
        private long txBytes = -1;
        private long prevTxBytes = -1;
        private long rxBytes = -1;
        private long prevRxBytes = -1;

        public TrafficSnapshot() {}
    }

    @Override
    public final void onProgress(int percent) {
        Logger2.logError("BroadcastVideoPlayer  onBufferingUpdate() bufferingLevel = " + percent);

        // Level 0 shows the spinner and any other value, including 100, hides it; the status text
        // is hidden in both cases.
        if (percent == 0) {
            customProgressBar.setVisibility(View.VISIBLE);
            mstatusText.setVisibility(View.GONE);
        } else {
            customProgressBar.setVisibility(View.GONE);
            mstatusText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger2.logError("BroadcastVideoPlayer  onStart()");
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Logger2.logError("BroadcastVideoPlayer  onRestart()");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger2.logError("BroadcastVideoPlayer  onUserLeaveHint()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.logError("BroadcastVideoPlayer  onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.logError("BroadcastVideoPlayer  onDestroy()");
        // Disabling the listener stops sensor callbacks; clearing playerActive ends the hide loop,
        // because scheduleControlsHide checks it before posting.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        playerActive = false;
        mHandler.removeMessages(hideControlsMsg);
    }

    @Override
    public final void onNetworkStateChanged(int state, int activeNetworkType) {
        Logger2.logError("BroadcastVideoPlayer onNetworkStateChanged state = " + state + " class " + activeNetworkType);

        String activeNetworkClassStr = NetworkStateListener.getInstance(this).getNetworkName(activeNetworkType);

        Logger2.logError("BroadcastVideoPlayer onNetworkStateChanged() activeNetworkClassStr = " + activeNetworkClassStr);

        // Positive states count as connected and update the network type in mNetworkDuration; 0 or
        // below leaves it unchanged.
        if (state > 0) {
            Logger2.logError("BroadcastVideoPlayer onNetworkStateChanged() state > NetworkStateListener.NETWORK_STATE_DISCONNECTED = ");

            if (mNetworkDuration != null) {
                mNetworkDuration.updateCurrentNetworkType(activeNetworkClassStr);
            }
        } else {
            Logger2.logError("BroadcastVideoPlayer onNetworkStateChanged() state is NetworkStateListener.NETWORK_STATE_DISCONNECTED = "
                    + "so we are not updating duration");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int count = s.length();
        // Enter submits: the text must end with a newline. Example: "hi\n" has count 3, so str is
        // "hi" and is sent, stored and shown, then cleared; a lone "\n" has count 1 and is only
        // cleared. setText("") calls this method again with empty text, which matches neither
        // branch.
        if(count > 1 && s.charAt(count -1) == '\n'){
            String str = s.subSequence(0, s.length() - 1).toString();

            Logger.info("msg = " + str);
            if(str.length() > 0){
                UserProfile user = new UserProfile();
                user.setText(str);
                user.setSenderId(xmppClient.getMyID());
                user.setSenderHost(ServerConfig.xmppHost);
                user.setTimestamp(System.currentTimeMillis());
                // The message id joins the user id and the current millisecond time as text.
                user.setMessageId(xmppClient.getMyID() + System.currentTimeMillis());
                user.setStreamId(streamId);
                user.setStatus(0);

                xmppClient.sendVideoStreamingChat(user);
                xmppClient.friendsDataBase.syncTable.addChatMessage(user);
                // Called directly so the list reloads right after the local insert.
                onStreamChatMessageStored(streamId);

                chatInput.setText("");
            }
        }else if(count > 0 && s.charAt(count - 1) == '\n'){
            chatInput.setText("");
        }
    }

    @Override
    public final boolean onStreamChatMessageStored(String chatStramId) {
        boolean status = false;
        Logger2.logInfo("BroadcastVideoPlayer streamId = " + streamId + " chatStramId = " + chatStramId);

        // Returns true only for this activity's stream id; stored messages for other streams leave
        // the list alone.
        if(streamId.equals(chatStramId)){
            status = true;

            boolean showLastMsg = false;

            // Example: with 10 rows and the last visible at position 9, 9 + 1 equals 10, so the
            // list was at the bottom and moves to the new last row after reload; if the user had
            // scrolled up, the position is kept.
            if(chatList.getLastVisiblePosition() + 1 == chatList.getCount()){
                showLastMsg = true;
                Logger2.logInfo("showing last msg");
            }else{
                Logger2.logInfo("not showing last msg");
            }

            chatAdapter.reload();

            if(showLastMsg) chatList.setSelection(chatList.getCount() - 1);

        }else{
            status = false;
        }

        return status;
    }
}
