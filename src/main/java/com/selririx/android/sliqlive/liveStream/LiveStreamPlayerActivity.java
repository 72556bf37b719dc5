/*
 * Full-screen activity that shows a live stream's playback on a TextureView and attaches to the
 * shared LiveStreamBroadcastController. onCreate finishes at once unless the controller exists and
 * is not force-stopping. Otherwise it registers as the player callback, hands the view's
 * SurfaceTexture to the controller when it appears, and starts a worker thread that downloads and
 * blurs the session thumbnail as a background. onResume registers for streaming callbacks and
 * reattaches any texture the controller kept, and onDestroy undoes both registrations. Video
 * format changes post previewResizer to the UI handler, and releaseResources is the one teardown
 * path for the back key, texture loss, the finish-call receiver and a negative error code on
 * resume.
 */
package com.selririx.android.sliqlive.liveStream;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selririx.android.cliyp.CallStateCallback;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.SideSizes;
import com.selririx.sdk.WindowLayout;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

public class LiveStreamPlayerActivity extends Activity implements View.OnClickListener, CallStateCallback, NetworkStateListener.NetworkStateCallback, LiveStreamBroadcastController.PlayerControllerCallback, LiveStreamBroadcastController.StreamingControllerCallback {
    /**
     * DEFAULT_ZOOM seeds the float zoom field. RESIZE_RATIO feeds zoomPercent below.
     */
    private static float DEFAULT_ZOOM = 0.2f;
    private static float RESIZE_RATIO = 0.4f;
    private static int MIN_WIDTH = 150;
    private static int MIN_HEIGHT = 200;

    private BatteryStatusReceiver batteryReceiver = null;
    private PowerManager.WakeLock wakeLock = null;

    private int lastOrientation = -1;

    private LiveStreamBroadcastController.VideoFormat frameInfo;

    /**
     * Rebuilt by previewResizer on each video format change. Only its offsets reach the view, as
     * margins, while its width and height are just logged.
     */
    private WindowLayout desiredLayout; // previewView window position and size
    private Handler handler = null; // UI

    /**
     * Set in onResume and cleared in releaseResources and onDestroy, so the streaming callback is
     * registered again only after one of those has unregistered it.
     */
    private boolean acquiredResources = false; // whether it has currently acquired system resources
    private LiveStreamSession streamSession = null;
    private FinishCallReceiver finishCallReceiver;
    /**
     * Guards stopStreaming so that one activity instance calls it at most once, however many
     * teardown paths fire.
     */
    boolean destroyed = false;
    /**
     * Set in onCreate and used as the Context for Picasso and RenderScript on the loader thread,
     * where the anonymous Runnable's own this is not the activity.
     */
    private LiveStreamPlayerActivity self = null;

    String streamParamsUrl = "http://streams.example/live/get_stream_params.php?streamName=";

    String serverUrl = "http://203.0.113.10/app/";
    String apiKey = "YOUR_API_KEY";
    int audioSampleRate = 16000;
    int mode = 1;
    int counter = 0;
    boolean hasExistingBroadcast = false;
    private float zoom = DEFAULT_ZOOM;

    private int lastRotation = -1;
    private int displayHeight = 0;
    private int displayWidth = 0;

    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * 0.4f * 100f is 40.0f, so the cast gives 40.
     */
    private int zoomPercent = (int) (RESIZE_RATIO * 100f);
    private RelativeLayout rootLayout;
    private View decorView;

    private boolean surfaceAvailable;
    private TextureView previewView;
    private FrameLayout contentContainer;
    private PowerManager powerManager;
    private LiveStreamBroadcastController liveStreamManager;
    /**
     * Runs on the UI thread through handler.post from onVideoFormatChanged. It does nothing while
     * the controller is missing or reports a non-zero error code.
     */
    private Runnable previewResizer = new Runnable() {
        @Override
        public void run() {
            if (LiveStreamBroadcastController.getInstance() != null
                    && LiveStreamBroadcastController.getInstance().getErrorCode() == 0) {

                Logger2.logDebug("BroadcasterActivity transformPreviewSurface  [RPV] resize playerView");

                lastRotation = frameInfo.playbackWindowMode;
                Display display = getWindowManager().getDefaultDisplay();
                switch (display.getRotation()) {
                    case Surface.ROTATION_0:
                        break;
                    case Surface.ROTATION_90:
                        break;
                    case Surface.ROTATION_180:
                        break;
                    case Surface.ROTATION_270:
                        break;
                }

                Logger2.logDebug("BroadcasterActivity [UDD] updateDisplayDimensions");

                Logger2.logDebug("BroadcasterActivity  initializeDisplay");
                // The root layout's visible rectangle in screen coordinates gives the area to fit.
                // For example, a rect from (0,0) to (1080,1920) gives width 1080 and height 1920.
                Rect rect = new Rect();
                rootLayout.getGlobalVisibleRect(rect);
                int width = rect.right - rect.left;
                int height = rect.bottom - rect.top;

                SideSizes.setSides(width, height);
                Display dispx = getWindowManager().getDefaultDisplay();
                switch (dispx.getRotation()) {
                    case Surface.ROTATION_0:
                        break;
                    case Surface.ROTATION_90:
                        break;
                    case Surface.ROTATION_180:
                        break;
                    case Surface.ROTATION_270:
                        break;
                }

                displayWidth = SideSizes.getMaxSide();
                displayHeight = SideSizes.getMinSide();
                Logger2.logDebug("BroadcasterActivity [UDD] init isPortrait = true " +
                        "mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);

                // These assignments replace the ones just above, so the fit is always computed
                // with the min side as width and the max side as height, i.e. for portrait.
                displayWidth = SideSizes.getMinSide();
                displayHeight = SideSizes.getMaxSide();
                Logger2.logDebug("BroadcasterActivity [UDD] final isPortrait = true mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);

                Logger2.logDebug("BroadcasterActivity  [RPV] mFrameInfo.orientation " + frameInfo.orientation + " isPortrait = true");
                Logger2.logDebug("BroadcasterActivity  [RPV] mFrameInfo.aspectWidth = " + frameInfo.aspectWidth + " mFrameInfo.aspectHeight = " + frameInfo.aspectHeight);

                boolean isPeerOrientationPortrait;

                isPeerOrientationPortrait = true;
                // This local boolean hides the float zoom field for the rest of the method, so
                // fitWindow gets true rather than the field's 0.2.
                boolean zoom = true;

                // Float division of the frame's aspect numbers, e.g. 9 and 16 give 0.5625. An
                // aspectHeight of 0 gives Infinity, or NaN when both are 0, instead of throwing.
                float ratio = ((float) frameInfo.aspectWidth) / ((float) frameInfo.aspectHeight);
                Logger2.logDebug("BroadcasterActivity  [RPV] ratio " + ratio + " isPeerOrientationPortrait = " + isPeerOrientationPortrait + " zoom = " + zoom);

                desiredLayout = WindowLayout.fitWindow(displayWidth,
                        displayHeight, ratio, zoom);
                Logger2.logDebug("BroadcasterActivity  [RPV] RESIZE REQUEST: DESIRED MARGIN LEFT = " + desiredLayout.offsetX + " DESIRED MARGIN TOP = " + desiredLayout.offsetY);
                Logger2.logDebug("BroadcasterActivity  [RPV] RESIZE REQUEST: DESIRED WIDTH = " + desiredLayout.width + " DESIRED HEIGHT = " + desiredLayout.height);
                Logger2.logDebug("BroadcasterActivity  [RPV] mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);
                Logger2.logDebug("BroadcasterActivity  [RPV] mFrameInfo.aspectWidth = " + frameInfo.aspectWidth + " mFrameInfo.aspectHeight = " + frameInfo.aspectHeight + " mFrameInfo.orientation = " + frameInfo.orientation);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // With MATCH_PARENT on both axes, the same margin on opposite sides centres the
                // view and shrinks it by twice each offset. For example, a 1080-wide display with
                // offsetX 60 leaves a 960-wide view.
                layoutParams.setMargins(desiredLayout.offsetX, desiredLayout.offsetY, desiredLayout.offsetX, desiredLayout.offsetY);

                Logger2.logDebug("BroadcasterActivity  Window Info " + desiredLayout.width + "X" + desiredLayout.height + " " + displayWidth + "X" + displayHeight);

                previewView.setScaleX(1.00001f);
                previewView.setLayoutParams(layoutParams);
                previewView.requestLayout();
                Logger2.logDebug("BroadcasterActivity  [RPV] =============== end ====================");
            }
        }
    };
    /**
     * Picasso's get() blocks while it downloads, so this runs on the thread started at the end of
     * onCreate, and only the final setImageBitmap goes back to the UI thread.
     */
    private Runnable backgroundLoader = new Runnable() {
        public void run() {

            try {
                ImageView backGroundImage = (ImageView) findViewById(R.id.broadcater_background_view);
                Logger2.logInfo("broadcater_background_view enter thumb = " + streamSession.getThumbnailUrl());
                Logger2.logInfo("broadcater_background_view check size = " + backGroundImage.getWidth() + " x " + backGroundImage.getHeight());

                // Loading needs a non-null URL of at least two characters. Anything else just logs
                // and leaves the layout's background as it is.
                if (streamSession.getThumbnailUrl() != null && !streamSession.getThumbnailUrl().equals("") && streamSession.getThumbnailUrl().length() >= 2) {

                    Logger2.logNotice("PICASSOCRASH ---- Get Picasso Instance while loading image");
                    Picasso picasso = Picasso.with(self);
                    picasso.areIndicatorsEnabled();
                    picasso.isLoggingEnabled();
                    final Bitmap bitmap1 = picasso.load(streamSession.getThumbnailUrl()).get();
                    Logger2.logInfo("broadcater_background_view done bitmap = " + bitmap1 + "");

                    if (bitmap1 != null) {
                        // blurBitmap returns null below API 19 or on any RenderScript failure, and
                        // that null then reaches setImageBitmap and clears the image.
                        final Bitmap blurred = blurBitmap(bitmap1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView backGroundImage = (ImageView) findViewById(R.id.broadcater_background_view);
                                backGroundImage.setImageBitmap(blurred);
                                Logger2.logInfo("broadcater_background_view done bitmap = " + blurred + "");

                            }
                        });
                    }
                } else {
                    Logger2.logInfo("skipping loading picasso");
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.live_broadcaster_stream_view);
        Logger2.logNotice("PICASSOCRASH ---- calling from player activity");
        // Runs before the loader thread starts, so the Picasso.with call there happens after this
        // setup.
        DevUtil.initPicasso(getApplicationContext());
        self = this;
        handler = new Handler();
        liveStreamManager = LiveStreamBroadcastController.getInstance();
        // Continue only when a controller exists and is not force-stopping. Otherwise the else
        // branch finishes the activity straight away, so onDestroy's null checks matter.
        if (liveStreamManager != null && liveStreamManager.isForceStop() == false) {

            if (LiveStreamBroadcastController.getInstance() == null) {
                LiveStreamSession liveStreamSession = new LiveStreamSession();
                SliqLiveBroadcasterUserAllDetails userDetails = new SliqLiveBroadcasterUserAllDetails();
                userDetails.setUserId(XMPPClient.getInstanse().getMyID());
                userDetails.setUserName("Test");
                liveStreamSession.setUserDetails(userDetails);
                liveStreamSession.setLive(false);
                new LiveStreamBroadcastController(this, liveStreamSession);
            } else {
                hasExistingBroadcast = true;
            }
            // Read before the loader thread starts at the end of onCreate, because that thread
            // reads the thumbnail URL from it.
            streamSession = LiveStreamBroadcastController.getLiveStreamSession();
            liveStreamManager.setActivityRunning(true);
            // Makes the controller call onVideoFormatChanged here. onDestroy sets it back to null.
            liveStreamManager.setPlayerControllerCallback(this);
            // Captured once. previewResizer reads aspect and orientation fields from this object
            // on each resize.
            frameInfo = liveStreamManager.getVideoFormat();

            rootLayout = (RelativeLayout) findViewById(R.id.root_live_broadcater_stream_layout);
            previewView = (TextureView) findViewById(R.id.broadcater_stream_view);
            contentContainer = (FrameLayout) findViewById(R.id.content_live_broadcater_stream_container);
            powerManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);

            // Keeps the display on while this layout is attached.
            rootLayout.setKeepScreenOn(true);

            decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    Logger2.logDebug("BroadcasterActivity  onSystemUiVisibilityChange");
                }
            });
            previewView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    surfaceAvailable = true;
                    Logger2.logDebug("BroadcasterActivity  mPlayerView onSurfaceTextureAvailable");
                    if (LiveStreamBroadcastController.getInstance() != null) {
                        // The controller renders playback into this texture. onResume can later
                        // hand the same texture back to the view.
                        liveStreamManager.setPlaybackSurfaceTexture(surface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    Logger2.logDebug("BroadcasterActivity  mPlayerView onSurfaceTextureSizeChanged");

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    Logger2.logDebug("BroadcasterActivity  mPlayerView onSurfaceTextureDestroyed");
                    surfaceAvailable = false;
                    releaseResources();
                    // Returning true lets the TextureView release the SurfaceTexture itself after
                    // teardown has started.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });

            // When the controller reports the activity as already launched, the start button is
            // hidden. Otherwise clicks go to onClick, which only logs.
            if (liveStreamManager.isActivityLaunched()) {
                findViewById(R.id.btn_start_live_broadcast).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_start_live_broadcast).setOnClickListener(this);
            }

            (new Thread(backgroundLoader)).start();
        } else {
            Logger2.logDebug("BroadcasterActivity Finishing LiveStreamBroadcasterActivity as force stop in progress ");
            finish();
        }
    }

    /**
     * Shared teardown. After its first run calls finish(), isFinishing() is true, so later calls
     * from other paths only log.
     */
    private void releaseResources() {
        Logger2.logDebug("BroadcasterActivity  Destroying self...isFinishing = " + isFinishing());
        if (!isFinishing()) {
            liveStreamManager.setActivityRunning(false);
            // Drops pending posts such as a queued previewResizer, so no resize runs against a
            // view that is going away.
            handler.removeCallbacksAndMessages(null);
            Logger2.logDebug("BroadcasterActivity Releasing resources..." + acquiredResources);
            if (acquiredResources) {
                LiveStreamBroadcastController.getInstance().unregisterStreamingCallback(this);
                acquiredResources = false;
            }
            if (!destroyed) {
                destroyed = true;
                liveStreamManager.stopStreaming();
            }
            if (finishCallReceiver != null) {
                Logger2.logDebug("BroadcasterActivity Unregister com.cliypcall.sliq.work");
                // Nulling the field after unregistering stops a second unregisterReceiver, which
                // would throw for a receiver that is no longer registered.
                unregisterReceiver(finishCallReceiver);
                finishCallReceiver = null;
                Logger2.logDebug("BroadcasterActivity  456 LiveStreamPlayerActivity finish");
            }
            finish();
            // Called only after finish(), so the next session or call is started once this screen
            // is on its way out.
            XMPPClient.getInstanse().startNextStreamSessionOrCall();
        } else {
            Logger2.logDebug("BroadcasterActivity Ignoring destroySelf as we are finishing");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A negative error code sends the activity straight to teardown instead of acquiring
        // resources.
        if (liveStreamManager.getErrorCode() < 0) {
            releaseResources();
        } else {
            if (liveStreamManager.isActivityLaunched()) {
                Intent newIntent = new Intent();
                // With FLAG_ACTIVITY_CLEAR_TOP, if a BaseLiveStreamActivity is already in the
                // task, the activities above it, which can include this one, are closed.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.setClass(this, BaseLiveStreamActivity.class);
                startActivity(newIntent);
            }
            Logger2.logDebug("BroadcasterActivity Acquiring resources... acquiredResources = " + acquiredResources + "/" + surfaceAvailable);
            if (!acquiredResources) {
                acquiredResources = true;
                LiveStreamBroadcastController.getInstance().registerStreamingCallback(this);
                SurfaceTexture surfaceTexture = liveStreamManager.getPlaybackSurfaceTexture();
                // A texture the controller already holds is reattached to the view. When it is
                // null, the view waits for onSurfaceTextureAvailable to supply one.
                if (surfaceTexture != null) {
                    previewView.setSurfaceTexture(surfaceTexture);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both checks are needed because onCreate may have finished early and left the controller
        // null.
        if (acquiredResources && LiveStreamBroadcastController.getInstance() != null) {
            LiveStreamBroadcastController.getInstance().unregisterStreamingCallback(this);
            acquiredResources = false;
        }
        if (liveStreamManager != null) {
            liveStreamManager.setPlayerControllerCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Logger2.logNotice("MPRK -------------- onClick    --------------------------------  ");

        v.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        switch (keyCode) {
            // Back is consumed, returning true, and routed to releaseResources, so the default
            // back handling, which would only finish the activity, does not run.
            case KeyEvent.KEYCODE_BACK:
                Logger2.logDebug("BroadcasterActivity  LiveStreamBroadcasterActivity KEYCODE_BACK");
                releaseResources();
                returnValue = true;
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

    @Override
    public void onCallRinging() {
        Logger2.logNotice("PKMKC -------------- Phone Ringing Started    --------------------------------  ");
    }

    @Override
    public void onCallAnswered(int callstate) {
        Logger2.logNotice("PKMKC -------------- Phone RInging Stopped    --------------------------------  ");
    }

    @Override
    public void onNetworkStateChanged(int oldState, int newState) {

    }

    @Override
    public void onVideoFormatChanged() {
        // The handler was created on the UI thread in onCreate, so the resize touches views there,
        // whatever thread the controller calls from.
        handler.post(previewResizer);
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap, which gives the four-byte element
     * ScriptIntrinsicBlur needs, blurs it in place with radius 3 and copies the result back. Below
     * API 19, or on any exception, it returns null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap outBitmap = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outBitmap);
                Paint paint = null;
                canvas.drawBitmap(bitmap, 0, 0, paint);
                RenderScript script = RenderScript.create(self);
                Allocation alloc = Allocation.createFromBitmap(script, outBitmap);
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(script, alloc.getElement());
                blur.setInput(alloc);
                blur.setRadius(3F);
                blur.forEach(alloc);
                alloc.copyTo(outBitmap);
                script.destroy();
            } catch (Exception e) {
                outBitmap = null;
            }
        }
        return outBitmap;
    }

    /**
     * Receiver that logs the battery charging state.
     */
    final class BatteryStatusReceiver extends BroadcastReceiver {
        LiveStreamPlayerActivity activity;

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (activity.isFinishing()) {
                return;
            }

            // A missing EXTRA_STATUS gives -1, which is not BATTERY_STATUS_CHARGING, so isCharging
            // is false.
            boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isUsb = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
            boolean isAc = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
            boolean isWireless = false;
            // BATTERY_PLUGGED_WIRELESS exists only from API 17, hence the check for SDK above 16.
            if (Build.VERSION.SDK_INT > 16) {
                isWireless = chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }
            boolean isPlugged = isUsb || isAc || isWireless;
            Logger2.logInfo("BroadcasterActivity isBatteryCharging: isPlugged = " + isPlugged + " isCharging = " + isCharging);
            if (!isCharging) {
                float batteryStatus = DevUtil.getBatteryLevel(context);
                // When not charging, a level of 10 or more, e.g. 45, only logs. A level below 10,
                // e.g. 5, does nothing at all.
                if (!(10 > batteryStatus)) {
                    Logger2.logInfo("BroadcasterActivity  no action on remove charging batteryStatus = " + batteryStatus);
                }
            }
        }
    }

    final class FinishCallReceiver extends BroadcastReceiver {
        LiveStreamPlayerActivity activity;

        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger2.logInfo("BroadcasterActivity FinishCallActivityNewReceiver started");
            // runOnUiThread runs the teardown at once if onReceive is already on the UI thread,
            // and posts it there otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.releaseResources();

                }
            });
        }
    }


}
