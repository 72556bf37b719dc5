/*
 * Shows a full-screen camera preview for a live broadcast and lets the user start and stop it,
 * handing capture and streaming to the shared LiveStreamBroadcastController. onCreate finishes at
 * once when that controller is absent, force-stopping or holding an error. Otherwise it wires the
 * preview TextureView so the controller receives its surface and starts the preview. onResume
 * registers for broadcaster callbacks and reattaches any surface texture the controller kept.
 * Preview-size and broadcast-start callbacks post resizeRunnable, which fits the view to the video
 * aspect ratio and then scales and positions it through transformPreviewSurface. The back key, the
 * stop click, surface loss, a broadcast stop and the finish receiver all lead to destroySelf,
 * which tears down once and then asks the XMPP client to start the next session.
 */
package com.selririx.android.sliqlive.liveStream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selririx.android.cliyp.CallStateCallback;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.util.DevUtil;
import com.selririx.bufferpool.BufferReleaseListener;
import com.selririx.sdk.Logger2;
import com.selririx.sdk.SideSizes;
import com.selririx.sdk.WindowLayout;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

/**
 * Reacts to preview size and broadcast state through the controller callbacks; the call-state
 * callbacks only log, and the network and buffer-release callbacks do nothing.
 */
public class LiveStreamBroadcasterActivity extends Activity implements View.OnClickListener, CallStateCallback,
		NetworkStateListener.NetworkStateCallback,
		LiveStreamBroadcastController.BroadcasterControllerCallback,
		LiveStreamBroadcastController.PlayerControllerCallback,
		BufferReleaseListener {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Title removal has to be requested before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.live_broadcaster_stream_view);


		// Created on the main thread inside onCreate, so runnables posted to it from controller
		// callbacks run on the UI thread.
		handler = new Handler();

		broadcastController = LiveStreamBroadcastController.getInstance();
		Logger2.logInfo("BroadcasterActivity " +
				" checking is ther controller = " + broadcastController);
		// Returning right after finish keeps the rest of onCreate from dereferencing a missing
		// controller; a finish inside onCreate makes the platform skip onResume and go straight to
		// onDestroy.
		if(broadcastController == null || broadcastController.isForceStop() || broadcastController.getErrorCode() != 0 ){

			 
			Logger2.logError("BroadcasterActivity Finishing LiveStreamBroadcasterActivity as force stop in progress ");

			finish();
			return;
		}
		
	    if(LiveStreamBroadcastController.getInstance() == null){
	    	LiveStreamSession broadcastDetails = LiveStreamSession.createDefault();
			SliqLiveBroadcasterUserAllDetails userAllDetails = new SliqLiveBroadcasterUserAllDetails();
			

			Listing myProfile = XMPPClient.getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
	        
			// A null status name is stored as an empty status message.
			String myNIKNAME = (myProfile.getStatusName() == null) ? "" : myProfile.getStatusName();
			
			userAllDetails.setUserId(XMPPClient.getInstanse().getMyID());
			
			userAllDetails.setStatusMessage(myNIKNAME);
			
			broadcastDetails.setLive(true);
			broadcastDetails.setUserDetails(userAllDetails);
			new LiveStreamBroadcastController(this, broadcastDetails);
			
		}
	    else{
	    	shouldRotate = true;
	    }
	    
	   
	    // This session object is what onClick later gives this activity as context and passes to
	    // sendBeginBroadcast.
	    broadcastDetails = LiveStreamBroadcastController.getLiveStreamSession();

        // Tells the controller the screen is live; destroySelf is where this is set back to false.
        broadcastController.setActivityRunning(true);
        broadcastController.setPlayerControllerCallback(this);
	    
		rootLayout = (RelativeLayout)findViewById(R.id.root_live_broadcater_stream_layout);
		previewView = (TextureView) findViewById(R.id.broadcater_stream_view);
		contentContainer = (FrameLayout)findViewById(R.id.content_live_broadcater_stream_container);
		powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		rootLayout.setKeepScreenOn(true);

		decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
			@Override
			public final void onSystemUiVisibilityChange(int visibility){
				Logger2.logError("BroadcasterActivity "+" onSystemUiVisibilityChange");
			}
		});
	    
		// The texture listener ties the controller's preview to the view's surface lifetime:
		// availability starts the preview, and destruction tears down the whole screen.
		previewView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public final void onSurfaceTextureUpdated(SurfaceTexture surfacetexture) {
				Logger2.logError("BroadcasterActivity "+" mCameraPreview onSurfaceTextureUpdated");
			}
			@Override
			public final void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int width, int height) {
				Logger2.logError("BroadcasterActivity "+" mCameraPreview onSurfaceTextureSizeChanged");
			}
			@Override
			public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture) {
				Logger2.logError("BroadcasterActivity "+" mCameraPreview onSurfaceTextureDestroyed");
				
				surfaceReady = false;
				
				destroySelf();
				
				// Returning true lets the TextureView release the SurfaceTexture, so nothing more
				// is drawn into it.
				return true;
			}
			@Override
			public final void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int width, int height) {
				Logger2.logError("BroadcasterActivity "+" mCameraPreview onSurfaceTextureAvailable width = " + width + " height = " + height);
				
				if(LiveStreamBroadcastController.getInstance() != null)
				{
					// The controller keeps this texture, and onResume later reattaches it through
					// getPreviewSurfaceTexture.
					broadcastController.setPreviewSurfaceTexture(surfacetexture);
					
					if(shouldRotate){
						
				        // Rotation mapping: ROTATION_0 gives 0, ROTATION_180 and ROTATION_270 give
				        // 180 (270 falls through to the shared break), and ROTATION_90 or any
				        // other value gives 0.
				        int screenOrientationDegrees = 0;
				        switch (getWindowManager().getDefaultDisplay().getRotation()) {
				            case Surface.ROTATION_0:
				            	screenOrientationDegrees = 0;
				                break;
				            case Surface.ROTATION_180:
				            	screenOrientationDegrees = 180;
				                break;
				            case Surface.ROTATION_270:
				            	screenOrientationDegrees = 180;
				            case Surface.ROTATION_90:
				            default:
				                break;
				        }
						
						broadcastController.startPreview(screenOrientationDegrees, surfacetexture, width, height);
					}
				}
				
				surfaceReady = true;
			}
		});
		

		// When the controller reports the activity as already launched, the start button is
		// hidden; otherwise its clicks go to onClick.
		if(broadcastController.isActivityLaunched()){
			findViewById(R.id.btn_start_live_broadcast).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.btn_start_live_broadcast).setOnClickListener(this);
		}
	}
	
	private RelativeLayout rootLayout;
	
	private FrameLayout contentContainer;

	private LiveStreamBroadcastController broadcastController;
	private TextureView previewView;
	
	/**
	 * Portrait display size set by updateDisplayDimensions: the width is the shorter side of the
	 * root layout's visible rectangle, the height the longer.
	 */
	private int displayHeight = 0;
	
	private int displayWidth = 0;
	
	/**
	 * Preview size from the last transformPreviewSurface run, used there to clamp the translation.
	 */
	private int calculatedWidth = 0;
	
	private int calculatedHeight = 0;
	
	/**
	 * Overwritten by every onPreviewSizeChanged; transformPreviewSurface derives its aspect ratio
	 * from this pair.
	 */
	private static int videoWidth = 150;
	
	private static int videoHeight = 200;

	/**
	 * Share of the fitted window's shorter side that the preview fills; resizeRunnable resets it
	 * to 100 before each transform.
	 */
	private int sizePercent = 100;

	private FinishActivityReceiver finishReceiver;

	private BatteryStatusReceiver batteryReceiver = null;

	private PowerManager powerManager;
	private View decorView;
	private PowerManager.WakeLock wakeLock = null;

	private int savedRotation = -1;

	private Handler handler = null;

	/**
	 * True from the callback registration in onResume until destroySelf unregisters it, so each
	 * step happens once.
	 */
	private boolean resourcesAcquired = false;

	private boolean surfaceReady;

	private WindowLayout windowInfo;

	private LiveStreamSession broadcastDetails = null;

	/**
	 * Only when this is true does onSurfaceTextureAvailable compute a rotation and start the
	 * preview.
	 */
	private boolean shouldRotate = true;
	
	/**
	 * Does nothing while the controller reports a nonzero error code.
	 */
	private Runnable resizeRunnable = new Runnable() {
		@Override
		public final void run() {
			if(broadcastController.getErrorCode() == 0) {
				Logger2.logError("BroadcasterActivity " + " [RPV] resize PreviewView");
				// Float division because the cast applies to aspectWidth: 16 and 9 give about
				// 1.778, and a zero aspectHeight gives infinity or NaN instead of throwing.
				frameInfo = broadcastController.getVideoFormat();

				getWindowManager().getDefaultDisplay();
				updateDisplayDimensions();

				// get the desired layout from the library.
				// note that the sizes are purely determined by the video dimensions
				// and the window dimensions. The SizePercent has not affect on this.
				float videoAspectRatio = (float) frameInfo.aspectWidth/frameInfo.aspectHeight;

				windowInfo = WindowLayout.fitWindow(
						displayWidth, displayHeight, videoAspectRatio, true);

				Logger2.logError("BroadcasterActivity " + " [RPV] RESIZE REQUEST: DESIRED MARGIN LEFT = " + windowInfo.offsetX + " DESIRED MARGIN TOP = " + windowInfo.offsetY);
				Logger2.logError("BroadcasterActivity " + " [RPV] RESIZE REQUEST: DESIRED WIDTH = " + windowInfo.width + " DESIRED HEIGHT = " + windowInfo.height);
				Logger2.logError("BroadcasterActivity " + " [RPV] mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);
				Logger2.logError("BroadcasterActivity " + " [RPV] mFrameInfo.aspectWidth = " + frameInfo.aspectWidth + " mFrameInfo.aspectHeight = " + frameInfo.aspectHeight + " mFrameInfo.orientation = " + frameInfo.orientation);

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

				// Left and right both get offsetX, and top and bottom both get offsetY, centering
				// the view inside the fitted area.
				lp.setMargins(windowInfo.offsetX, windowInfo.offsetY, windowInfo.offsetX,windowInfo.offsetY);
				Logger2.logError("BroadcasterActivity " + " Window Info " + windowInfo.width +"X" + windowInfo.height + " " + displayWidth+"X"+displayHeight);
				// slight scale change together with the new layout params
				previewView.setScaleX(1.00001f);
				previewView.setLayoutParams(lp);
				previewView.requestLayout();
				// reset sizePercent. When we are fit to window, that is 100 percent of the screen
				sizePercent = 100;
				Logger2.logError("BroadcasterActivity [RPV] calling transform only preview view");
				// With positions 0,0 and non-negative sizes, the clamping in
				// transformPreviewSurface always ends with a translation of 0,0.
				transformPreviewSurface(0, 0, true);
				// These fixed display-size params replace the margin params applied above, after
				// the transform has been set.
				previewView.setLayoutParams(new FrameLayout.LayoutParams(displayWidth,displayHeight));

				Logger2.logInfo("BroadcasterActivity " + "transformPreviewSurface " + " resizePriviewView");
			}
		}
	};
	/**
	 * Set by the first start click; destroySelf then stops with -1 instead of the controller's
	 * error code.
	 */
	boolean broadcasting = false;

	/**
	 * Single teardown path. The isFinishing check and the destroying flag make every later call
	 * only log.
	 */
	private void destroySelf() {
		Logger2.logError("BroadcasterActivity "+" Destroying self...isFinishing = " + this.isFinishing());
		
		if(!this.isFinishing() && !destroying)
		{
			destroying = true;
			
			broadcastController.setActivityRunning(false);

			// Drops queued resizeRunnable posts so none runs against a torn-down screen.
			handler.removeCallbacksAndMessages(null);
			
			Logger2.logError("BroadcasterActivity Releasing resources..." + resourcesAcquired);

			// Unregisters only if onResume registered, keeping registration and unregistration
			// paired.
			if (resourcesAcquired) {
				LiveStreamBroadcastController.getInstance().unregisterBroadcasterCallback(this);

				resourcesAcquired = false;
			}
			
			if(broadcasting){
				broadcastController.stopBroadcast(-1);
			}
			else{
				broadcastController.stopBroadcast(broadcastController.getErrorCode());
			}
			
			if(finishReceiver != null)
			{
				Logger2.logError("BroadcasterActivity Unregister com.cliypcall.sliq.work");
				unregisterReceiver(finishReceiver);
				finishReceiver = null;
				Logger2.logError("BroadcasterActivity "+" " + 456 + " CallActivityNew" + " finish");
			}
			
			this.finish();

			// Runs after finish so the next stream session or call starts only once this screen is
			// closing.
			XMPPClient.getInstanse().startNextStreamSessionOrCall();
		}
		else{
			Logger2.logError("BroadcasterActivity Ignoring destroySelf as we are finishing");
			
		}
	}
	boolean destroying = false;

	/**
	 * The activity field must be assigned before a broadcast arrives; onReceive then runs
	 * destroySelf on the UI thread through runOnUiThread.
	 */
	final class FinishActivityReceiver extends BroadcastReceiver 
	{
		LiveStreamBroadcasterActivity activity;
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			Logger2.logInfo("BroadcasterActivity " +  "FinishCallActivityNewReceiver started");
			
			activity.runOnUiThread(new Runnable(){
				@Override
				public final void run() {
					activity.destroySelf();
				}
			});
		}
	}

	/**
	 * Reads the root layout's visible rectangle. The first assignment pair (longer side as width)
	 * only feeds the log; the second overwrites it in portrait form, so a 2160x1080 rectangle ends
	 * as width 1080 and height 2160.
	 */
	private void updateDisplayDimensions()
	{
	        //get the current display dimensions.
	        //but subtract any overlay area like the status bar on top, or the navbar at the bottom

		Logger2.logError("BroadcasterActivity [UDD] updateDisplayDimensions");
		Logger2.logError("BroadcasterActivity " + " initializeDisplay");

		final Rect r = new Rect();

		View currentView = rootLayout;

		currentView.getGlobalVisibleRect(r);

		SideSizes.setSides(r.right - r.left, r.bottom - r.top);

		getWindowManager().getDefaultDisplay();
		
		displayWidth = SideSizes.getMaxSide();
		displayHeight = SideSizes.getMinSide();

		Logger2.logError("BroadcasterActivity [UDD] init"  + " isPortrait = " + true + " mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);
		

		displayWidth = SideSizes.getMinSide();
		displayHeight = SideSizes.getMaxSide();

		Logger2.logError("BroadcasterActivity [UDD] final" + " isPortrait = " + true + " mDisplayWidth = " +
				displayWidth + " mDisplayHeight = " + displayHeight);
	}
	
	private LiveStreamBroadcastController.VideoFormat frameInfo;
	
	@Override
	protected void onResume() {
		super.onResume();

	    // A negative error code tears down at once; zero or a positive code goes on to acquire
	    // resources.
	    if(broadcastController.getErrorCode() < 0) {
			destroySelf();
		}
		else
		{
			if(broadcastController.isActivityLaunched()){
				//launch previous activity

				Intent streamIntent = new Intent();

				// With CLEAR_TOP, an existing BaseLiveStreamActivity instance in the task is
				// brought forward and the activities above it are closed.
				streamIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				streamIntent.setClass(LiveStreamBroadcasterActivity.this, BaseLiveStreamActivity.class);
				LiveStreamBroadcasterActivity.this.startActivity(streamIntent);
			}

			Logger2.logError("BroadcasterActivity Acquiring resources... acquiredResources = " + resourcesAcquired + "/" + surfaceReady);
			
			// Registers once per acquisition; destroySelf clears the flag when it unregisters.
			if(!resourcesAcquired){
				resourcesAcquired = true;
				
				LiveStreamBroadcastController.getInstance().registerBroadcasterCallback(this);

				SurfaceTexture texture = broadcastController.getPreviewSurfaceTexture();
				
				// Gives the view back the texture the controller kept, so the preview keeps its
				// content when the view is recreated.
				if(texture != null){
					previewView.setSurfaceTexture(texture);
				}
			}
		}
	}

    @Override
    public final void onCallAnswered(int total){
    	Logger2.logNotice("PKMKC"+" --------------" + " Phone RInging Stopped " + "   --------------------------------  " );
    }
	
    @Override
    public final void onCallRinging(){
    	Logger2.logNotice("PKMKC"+" --------------" + " Phone Ringing Started " + "   --------------------------------  " );

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        // Back is consumed and tears the screen down; every other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	Logger2.logError("BroadcasterActivity "+" LiveStreamBroadcasterActivity KEYCODE_BACK");

            	destroySelf();
            	handled = true;
            	break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        
        return handled;
    }

	/**
	 * Logs battery charge status updates.
	 */
	final class BatteryStatusReceiver extends BroadcastReceiver {

		/**
		 * Must be set before a broadcast arrives, since onReceive dereferences it.
		 */
		LiveStreamBroadcasterActivity activity;

		@Override
		public final void onReceive(Context context, Intent intent) {
			// check battery status
			if (activity.isFinishing()) {
				// Reads status only while the activity is finishing; the -1 defaults match none of
				// the constants, so missing extras mean not charging and not plugged.
				boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;

				int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

				boolean isAc = plugType == BatteryManager.BATTERY_PLUGGED_AC;
				boolean isUsb = plugType == BatteryManager.BATTERY_PLUGGED_USB;
				boolean isWireless = false;

				// The wireless plug type is only checked on API levels above 16.
				if (Build.VERSION.SDK_INT > 16) {
					isWireless = plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS;
				}

				boolean isPlugged = isAc || isUsb || isWireless;

				Logger2.logInfo("BroadcasterActivity isBatteryCharging: isPlugged = " + isPlugged + " isCharging = " + isCharging);

				if (!isCharging) {
					float batteryStatus = DevUtil.getBatteryLevel(context);

					// The negated test holds for levels of 10 or more: 42 logs, 5 does nothing.
					if (!(10.0F > batteryStatus)) {
						Logger2.logInfo("BroadcasterActivity "+" no action on remove charging " + "batteryStatus = " + batteryStatus);
					}
				}
			}
		}
	}

	@Override
	public final void onBufferReleased(int id) {

	}

	/**
	 * Stores the size that transformPreviewSurface uses for its aspect ratio, then posts the
	 * resize instead of running it inline.
	 */
	@Override
	public final void onPreviewSizeChanged(int width, int height) {
		videoWidth = width;
		videoHeight = height;

		Logger2.logError("BroadcasterActivity " + " [CCSC] =============== got video params");
		Logger2.logError("BroadcasterActivity " + " [CCSC] mVideoHeight = " + videoHeight + " mVideoWidth = " + videoWidth);

		handler.post(resizeRunnable);
	}

	@Override
	public final void onBroadcastStarted() {
		handler.post(resizeRunnable);
	}

	@Override
	public final void onNetworkStateChanged(int oldType, int newType) {}

	@Override
	public final void onBroadcastStopped() {
		destroySelf();
	}

	/**
	 * The first click relabels the button Stop, attaches this activity to the session and asks the
	 * XMPP client to begin; any later click tears down.
	 */
	@Override
	public void onClick(View view) {
		Logger2.logNotice("MPRK"+ " --------------" + " onClick " + "   --------------------------------  " );

		switch (view.getId()){

		case R.id.btn_start_live_broadcast:
			
			Button button = (Button)view;
			
			if(!broadcasting){
			    button.setText("Stop");
			    
			    broadcastDetails.setContext(LiveStreamBroadcasterActivity.this);
			    
				XMPPClient.getInstanse().sendBeginBroadcast(broadcastDetails);
				
				broadcasting = true;
			}
			else{
				destroySelf();
			}

			break;

		default:
			break;
		}
	}
    
    /**
     * Scales the preview to a share of the fitted window and clamps its translation into the
     * display. Example: display 1080x1920, window 1080x1440, sizePercent 100 and video 150x200
     * give scaled 1080, aspect 0.75, newWidth 810 and newHeight 1080.
     */
    private void transformPreviewSurface(float positionX, float positionY, boolean centerPoint)
    {
        Logger2.logError("BroadcasterActivity [TPS] transformPreviewSurface positionX = " + positionX + " positionY = " + positionY + " centerPoint = " + centerPoint);
		getWindowManager().getDefaultDisplay();
		updateDisplayDimensions();
		
		Logger2.logError("BroadcasterActivity [TPS]" + "=================== START =========== isPortrait = " + true);
		Logger2.logError("BroadcasterActivity [TPS]" + " mDisplayWidth = " + displayWidth + " mDisplayHeight = " + displayHeight);
		Logger2.logError("BroadcasterActivity [TPS]" + " windowInfo.width = " + windowInfo.width + " windowInfo.height = " + windowInfo.height);
		
		int smallDim = Math.min(windowInfo.width, windowInfo.height);

		Logger2.logError("BroadcasterActivity [TPS]" + " smallDim = " + smallDim);
		
		float scaled = smallDim * (sizePercent / 100.0f);

		Logger2.logError("BroadcasterActivity [TPS]" + " mSizePercent = " + sizePercent);
		Logger2.logError("BroadcasterActivity [TPS]" + " scaled = " + scaled);

		// videoWidth and videoHeight are static, so they are shared by every instance and keep
		// their last values across activity restarts. They are 150x200 until the first
		// onPreviewSizeChanged call.
		float aspectRatio = (float)videoWidth / videoHeight;
		
		Logger2.logError("BroadcasterActivity [TPS]" + " mVideoWidth = " + videoWidth + " mVideoHeight = " + videoHeight);
		Logger2.logError("BroadcasterActivity [TPS]" + " cameraAspect = " + aspectRatio);
		Logger2.logError("BroadcasterActivity [TPS]" + " scaleX = " + (scaled / aspectRatio) + " scaleY = " + scaled);
		int newWidth = Math.round(scaled*aspectRatio);
		int newHeight = Math.round(scaled);

		
		// The pairing is crossed: newWidth is divided by displayHeight and newHeight by
		// displayWidth. In the example that gives scaleX 810/1920 = 0.421875 and scaleY 1080/1080
		// = 1.
		float scaleX = newWidth/(float)displayHeight;
		float scaleY = newHeight/(float)displayWidth;

		Logger2.logError("BroadcasterActivity [TPS]" + " scaleX = " + scaleX +  " scaleY = " + scaleY);
		Logger2.logError("BroadcasterActivity [TPS]" + " newHeight = " + newHeight +  " newWidth = " + newWidth);
		
		Matrix matrix = new Matrix();
		// setScale takes the horizontal factor first, so scaleY (1 in the example) scales
		// horizontally and scaleX (0.421875) vertically.
		matrix.setScale(scaleY, scaleX);
		previewView.setTransform(matrix);

		calculatedWidth = newWidth;
		calculatedHeight = newHeight;
		
        // calculatedHeight/2 is integer division before the float conversion: 811 gives 405, so in
        // the example dx is -540 and dy is -405.
        float dx = positionX - (calculatedHeight)/2;
        float dy = positionY - (calculatedWidth)/2;
        
        Logger2.logError("BroadcasterActivity [TPS]" + " dx = " + dx + " dy = " + dy);
        Logger2.logError("BroadcasterActivity [TPS]" + " mCalculatedWidth = " + calculatedWidth + " mCalculatedHeight = " + calculatedHeight);
		
		// The upper clamps run first and can themselves produce negatives, so the zero clamps
		// below have the final say; in the example both values end at 0.
		if(dx >= displayWidth - calculatedHeight)
		{
			dx = displayWidth - calculatedHeight;
		}
		if(dy >= displayHeight - calculatedWidth)
		{
			dy = displayHeight - calculatedWidth;
		}
		
		
		if(dx < 0)
		{
			dx = 0;
        }
        
		if(dy < 0)
		{
			dy = 0;
        }
        
        previewView.setTranslationX(dx);
        previewView.setTranslationY(dy);

        Logger2.logError("BroadcasterActivity [TPS] dx = " + dx + " dy = " + dy);
        Logger2.logError("BroadcasterActivity [TPS]" + "=================== END ===========");
    }

}
