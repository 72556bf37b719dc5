/*
 * Runs a full-screen live broadcast screen that captures from the camera or transcodes a file and
 * publishes it, showing bitrate, duration, chat and friend counts, and it also carries a playback
 * pipeline for downloaded segments. Capture starts when the preview TextureView becomes available:
 * that callback builds the camera or file source and posts message 2 to uiHandler, which picks
 * encoding settings from the network type and starts the source. For playback, the SegmentWriter
 * methods store, decrypt and serve segment files, onFrame filters demuxed frames into audioQueue
 * and videoQueue, and the BufferPusher thread moves them in timestamp order to MediaSync. The
 * queues and their flags are guarded by the bufferPusher thread object used as a monitor, while
 * mediaSync is read and replaced under the activity's own lock. releaseResources tears playback
 * down in order: stop MediaSync, wake and join the pusher, stop the playlist, then free the queued
 * frames.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.broadcast.CloudBroadcaster;
import com.selririx.android.phone.contacts.ChatHistoryAdapter;
import com.selririx.android.streaming.broadcasters.ThumbnailBroadcaster;
import com.selririx.android.streaming.broadcasters.TranscodingBroadcaster;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ContactFilter;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.evnetia.android.download.PlaybackController;
import com.evnetia.android.download.PlaylistController;
import com.evnetia.android.download.PlaylistParser;
import com.evnetia.android.download.SegmentWriter;
import com.evnetia.audio.MediaSync;
import com.evnetia.media.Demuxer;
import com.evnetia.media.Frame;
import com.evnetia.media.FrameComparer;
import com.evnetia.media.FrameSize;
import com.evnetia.media.Point2;
import com.evnetia.media.VideoFrame;
import com.sliq.android.sliq.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("deprecation")
public class BroadcastVideoCapturerCapturerActivity extends Activity
		implements TextWatcher, View.OnClickListener, View.OnTouchListener,
		CloudBroadcaster.Listener, SignalListener, Selectable, ContactFilter,
		ServiceCallbacks, Demuxer.Listener, PlaybackController.Callback, SegmentWriter,
		MediaSync.PlaybackListener {
	/**
	 * Prefix for log lines; the trailing space separates it from the text concatenated after it.
	 */
	private String logTag = "BroadcastVideoCapturerCapturerActivity ";
	/**
	 * Taken from XMPPClient.getInstanse in onCreate, started again in onResume when null, and set
	 * to null by finish after its listeners are detached.
	 */
	private XMPPClient xmppClient = null;
	/**
	 * Created in onSurfaceTextureAvailable when the camera is the source; stopped and set to null
	 * when the preview surface is destroyed or when handleError stops the broadcast.
	 */
	private ThumbnailBroadcaster cameraSource = null;
	/**
	 * Toggled by the camera button and handed to ThumbnailBroadcaster when it is built, so a new
	 * source starts on the last chosen camera.
	 */
	private boolean frontCamera = true;
	private ImageButton micButton = null;
	private boolean started = false;
	/**
	 * Read from the intent with a default of true; chooses between the camera broadcaster and the
	 * file transcoder in the surface callbacks, uiHandler message 2 and stopBroadcast.
	 */
	private boolean useSourceCamera = false;
	private String fileUrl = null;
	private ImageButton flashButton = null;
	private TranscodingBroadcaster fileSource = null;
	private ListView chatList = null;
	/**
	 * Static so other code can reach the adapter; onCreate replaces it with a new adapter each
	 * time the activity is created.
	 */
	public static ChatHistoryAdapter chatAdapter = null;
	private Point2 videoRect = null;
	private int counter = 0;
	/**
	 * Last SPS and PPS frames seen by onFrame, each kept with an extra reference; copies of them
	 * are queued ahead of each usable key frame, and BufferPusher releases them when it exits.
	 */
	private Frame spsFrame = null;
	private Frame ppsFrame = null;
	/**
	 * The pusher thread object doubles as the monitor for audioQueue, videoQueue and the sync
	 * flags; onFrame locks it, so it has to be set before the demuxer delivers frames.
	 */
	private BufferPusher bufferPusher = null;
	/**
	 * Demuxed frames waiting to be pushed, each in pts order as accepted by onFrame; emptied and
	 * released by clearQueues.
	 */
	private Vector<Frame> audioQueue = new Vector<Frame>();
	private Vector<Frame> videoQueue = new Vector<Frame>();
	/**
	 * While true, video frames are released instead of queued; set on start, on a negative video
	 * skew and on an audio jump, cleared when a key frame arrives with SPS and PPS known.
	 */
	private boolean waitingForKeyFrame = true;
	/**
	 * When set, each newly queued frame triggers syncAudioToVideo until an audio frame at or after
	 * the first video pts is found.
	 */
	private boolean pendingSync = false;
	/**
	 * Gates queueing in onFrame and the BufferPusher loops; releaseResources clears it before
	 * waking the pusher so the thread can exit.
	 */
	private boolean running = false;
	private boolean micMuted = false;
	private boolean ready = false;
	/**
	 * Makes setWaiting do its initial video layout only once; releaseResources resets it when
	 * MediaSync is stopped.
	 */
	private boolean mediaStarted = false;
	/**
	 * Assigned only in onCreate, where it is set to null, so every check of it in this class takes
	 * the broadcast side: microphone muting, stopBroadcast, stopAndFinish and the login handler.
	 */
	private String playbackUrl;
	private String publishUrl;
	private String streamId = null;

	private RelativeLayout surfaceContainer;
	private SurfaceView surfaceView;
	private MediaSync mediaSync;
	private TextureView cameraPreview;
	private RelativeLayout videoContainer;
	private int audioRate;
	private int audioChannels;
	/**
	 * Static copy buffer for copyRange, allocated on first use as 4096 * 128 = 524288 bytes and
	 * shared by every instance.
	 */
	private static byte[] copyBuffer = null;
	private int previewWidth = 0;
	private int previewHeight = 0;
	private SurfaceTexture surfaceTexture;
	private View controlsView;
	private View decorView;
	/**
	 * Set in onCreate so anonymous listeners can pass the activity as context and as callback
	 * target.
	 */
	private BroadcastVideoCapturerCapturerActivity self = null;
	private boolean controlsHidden = false;
	/**
	 * Posted by setWaiting 50 seconds after buffering starts; if buffering has not ended by then
	 * it shows an error dialog on the UI thread whose OK and cancel both release resources and
	 * finish the activity.
	 */
	private Runnable bufferingTimeout = new Runnable() {
		@Override
		public final void run() {
			if (buffering) {
				Logger2
						.logError("Showing n/w error since buffering timed out.");
				BroadcastVideoCapturerCapturerActivity.this
						.runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								// A login status of 0 selects the server I/O error text; any other
								// status reports the stream as not available.
								if (xmppClient.getLoginStatus() == 0) {
									String message = getResources()
											.getString(
													R.string.err_msg_cant_play_video_server_io_error);

									// Skips building a second dialog while one is already on
									// screen, so repeated timeouts do not stack dialogs.
									if (errorDialog == null
											|| !errorDialog.isShowing()) {

										// A finishing activity can no longer show a dialog, so
										// none is built then.
										if (!isFinishing()) {
											String title = getResources()
													.getString(R.string.Error);
											errorDialog = new AlertDialog.Builder(
													BroadcastVideoCapturerCapturerActivity.this)
													.setTitle(title)
													.setMessage(message)
													.setPositiveButton(
															getResources()
																	.getString(
																			R.string.str_ok),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	releaseResources();
																	finish();
																}
															})
													.setOnCancelListener(
															new DialogInterface.OnCancelListener() {
																@Override
																public void onCancel(
																		DialogInterface dialog) {

																	dialog.dismiss();
																	releaseResources();
																	finish();
																}
															}).create();

											// Touching outside cannot dismiss it, so the dialog
											// closes only through OK or back, both of which end
											// the activity.
											errorDialog
													.setCanceledOnTouchOutside(false);
											errorDialog.show();
										}
									}
								} else {
									String message = getResources()
											.getString(
													R.string.msg_stream_not_available);
									if (errorDialog == null
											|| !errorDialog.isShowing()) {
										if (!isFinishing()) {
											String title = getResources()
													.getString(R.string.Error);
											errorDialog = new AlertDialog.Builder(
													BroadcastVideoCapturerCapturerActivity.this)
													.setTitle(title)
													.setMessage(message)
													.setPositiveButton(
															getResources()
																	.getString(
																			R.string.str_ok),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	releaseResources();
																	finish();
																}
															})
													.setOnCancelListener(
															new DialogInterface.OnCancelListener() {
																@Override
																public void onCancel(
																		DialogInterface dialog) {
																	dialog.dismiss();
																	releaseResources();
																	finish();
																}
															}).create();

											errorDialog
													.setCanceledOnTouchOutside(false);
											errorDialog.show();
										}
									}
								}
							}
						});
			}

			// Removes any further pending post of this same runnable so a stale copy cannot fire
			// again.
			uiHandler.removeCallbacks(bufferingTimeout);
		}
	};

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread; message codes are 1 start preview, 2 start broadcast, 3 bitrate text, 4 duration
	 * text, 5 low-bandwidth toast, 10 hide controls.
	 */
	protected final Handler uiHandler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1: {
				Log.i("handleMessage:", "START_PREVIEW");
				// Restarts the preview on the saved SurfaceTexture and enables the flash button
				// only when the camera reports torch support.
				if (cameraSource != null) {
					int rotation = getDisplayRotation();
					cameraSource.startPreview(surfaceTexture);
					flashButton.setEnabled(cameraSource.isTorchSupported());
				}
			}
				break;
			// Chooses encoding settings from the active network: Wi-Fi, WiMAX and Ethernet count
			// as fast, anything else or no network as slow.
			case 2: {
				Log.i("handleMessage:", "START_CAPTURE");
				int ret;
				ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null with no connection, which leaves
				// isCurrentNetworkWifi false and selects the low settings.
				NetworkInfo netInfo = (cm != null) ? cm.getActiveNetworkInfo()
						: null;

				boolean isCurrentNetworkWifi = false;
				if (netInfo != null) {
					Logger2.logDebug("Network type = " + netInfo.getType()
							+ " Name = " + netInfo.getTypeName() + " "
							+ netInfo.getSubtypeName() + " "
							+ netInfo.getDetailedState());

					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI
							|| netInfo.getType() == ConnectivityManager.TYPE_WIMAX
							|| netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						isCurrentNetworkWifi = true;
					} else {
						isCurrentNetworkWifi = false;
					}
				}

				Logger2.logInfo("current network is wifi = "
						+ isCurrentNetworkWifi);

				// Fast network gives 352x288, 30 frames and bitrate 300; slow gives 176x144, 10
				// frames and bitrate 100.
				int width = isCurrentNetworkWifi ? 352 : 176;
				int height = isCurrentNetworkWifi ? 288 : 144;

				int totalFrames = 30;
				if (isCurrentNetworkWifi) {
					totalFrames = 30;
				} else {
					totalFrames = 10;
				}

				int videoBitrate = isCurrentNetworkWifi ? 300 : 100;
				if (useSourceCamera) {
					// Camera mode passes fixed leading arguments followed by the chosen size,
					// frame count and bitrate; file mode just starts transcoding.
					ret = cameraSource.startBroadcast(16000, 1, 16,
							width, height, totalFrames, 1, videoBitrate,
							isCurrentNetworkWifi);
				} else {
					ret = fileSource.startTranscoding();
				}

				// A nonzero result goes to handleError, which throws for any code it does not
				// list.
				if (ret != 0) {
					handleError(ret);
				}
			}
				break;
			case 3: {
				// The text was formatted off the UI thread by onBitrateChanged; only the view
				// update happens here.
				String data = (String) msg.obj;
				bitrateView.setText(data);
			}
				break;
			case 4: {
				String data = (String) msg.obj;
				// Text formatted by onDurationChanged as HH:mm:ss.
				durationView.setText(data);
			}
				break;
			// Posted by handleError for code -7, which removes any pending copy first so only one
			// toast is queued.
			case 5: {
				Toast.makeText(
						BroadcastVideoCapturerCapturerActivity.this,

						getResources().getString(
								R.string.str_low_bandwidht_hint),
						Toast.LENGTH_SHORT).show();
			}
				break;
			case 6: {

			}
				break;
			// Posted 5 seconds after the system bars reappear; hides the controls and restores
			// sticky immersive mode.
			case 10: {
				// hide the user controls
				controlsView.setVisibility(View.GONE);
				controlsHidden = true;
				// Drops any duplicate hide message queued meanwhile.
				uiHandler.removeMessages(10);
				dismissSystemDialogs();
				break;
			}
			default:
				Log.i("handleMessage:", "default");
				break;
			}
		}
	};

	/**
	 * Restores full-screen mode, makes sure an XMPP client exists, asks for the stream's chat
	 * status, registers this activity for login and chat callbacks, refreshes the chat count and
	 * lets the window show over the lock screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hideSystemUi();
		if (xmppClient == null) {
			xmppClient = XMPPClient
					.startXMPPClient(getApplicationContext());
		}

		// streamId is null when the intent carried no broadcastStreamId, and then no chat status
		// is requested.
		if (streamId != null) {
			xmppClient.requestRetriveChatStatus(streamId);
		}

		xmppClient.registerLoginlistener(BroadcastVideoCapturerCapturerActivity.this);
		xmppClient.registerChatUpdateListener(this);

		((TextView) findViewById(R.id.txt_stream_chat_count)).setText(Integer
				.valueOf(chatAdapter.getCount()).toString());
		// The microphone is unmuted on every resume, so a mute chosen before leaving the screen is
		// not kept.
		setMicMuted(false);

		getWindow();
		Window window = getWindow();
		// Dismiss keyguard, show when locked and turn screen on let the broadcast screen come up
		// over a locked device.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		dismissSystemDialogs();
	}

	/** Called when the activity is first created. */
	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		self = this;

		xmppClient = XMPPClient.getInstanse();
		setContentView(R.layout.video_streaming_view);
		Intent intent = getIntent();
		// Defaults to camera capture when the extra is absent; fileUrl is only used when this is
		// false.
		useSourceCamera = intent.getBooleanExtra("use_source_camera", true);
		fileUrl = intent.getStringExtra("file_url");
		playbackUrl = null;
		title = intent.getStringExtra("cliyp_title");
		publishUrl = intent.getStringExtra("publish_url");
		Logger2.logInfo("PLAYURL" + intent.getStringExtra("publish_url")
				+ playbackUrl);

		micButton = (ImageButton) findViewById(R.id.img_stream_mic);
		micButton.setOnClickListener(this);
		findViewById(R.id.img_stream_stop).setOnClickListener(this);
		flashButton = (ImageButton) findViewById(R.id.img_stream_flash);
		flashButton.setOnClickListener(this);
		// The flash stays disabled until a camera source reports torch support; the tag holds the
		// current torch state that onClick toggles.
		flashButton.setEnabled(false);
		flashButton.setTag(Boolean.valueOf(false));
		chatList = (ListView) findViewById(R.id.stream_chat_list);
		chatAdapter = new ChatHistoryAdapter(this);
		chatList.setAdapter(chatAdapter);
		controlsView = findViewById(R.id.ui_user_controlls);
		videoContainer = (RelativeLayout) findViewById(R.id.broadcaster_video_view);
		findViewById(R.id.img_stream_chat_show).setOnClickListener(this);
		findViewById(R.id.img_stream_friends_show).setOnClickListener(this);

		durationView = (TextView) findViewById(R.id.txt_broadcast_duration);
		bitrateView = (TextView) findViewById(R.id.txt_broadcast_bitrate);
		// With fewer than two cameras the switch button is made unclickable and gets no listener.
		if (Camera.getNumberOfCameras() < 2) {
			((ImageButton) findViewById(R.id.img_stream_camera))
					.setClickable(false);
		} else {
			((ImageButton) findViewById(R.id.img_stream_camera))
					.setOnClickListener(this);
		}
		cameraPreview = (TextureView) findViewById(R.id.stream_preview_view);
		Integer friendsCount = xmppClient.friendsDataBase.syncTable
				.getFriendsCount();
		((TextView) findViewById(R.id.txt_stream_friends_count))
				.setText(friendsCount.toString());
		Logger2.logInfo("userCameraSource:" + useSourceCamera);
		Logger2.logInfo("fileURL:" + fileUrl);
		Logger2.logInfo("friends count:" + friendsCount);

		// The stream id picks which chat thread the adapter shows and is stored in the sync table
		// before the adapter reloads.
		streamId = intent.getStringExtra("broadcastStreamId");
		chatAdapter.selectContact(streamId);
		xmppClient.friendsDataBase.syncTable
				.setChatStreamId(streamId);
		chatAdapter.reload();

		Logger2.logInfo("streamId:" + streamId);
		cameraPreview
				.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					@Override
					public final void onSurfaceTextureUpdated(
							SurfaceTexture surfaceTexture) {
						// Do nothing
					}

					@Override
					public final void onSurfaceTextureSizeChanged(
							SurfaceTexture surface, int width, int height) {
						Logger2.logError(logTag
								+ " mCameraPreview onSurfaceTextureSizeChanged");
					}

					// Fires when the preview surface goes away: camera mode stops the broadcast
					// then the preview and drops the source, file mode releases playback
					// resources. Returning true lets the TextureView release the SurfaceTexture
					// itself.
					@Override
					public final boolean onSurfaceTextureDestroyed(
							SurfaceTexture surface) {
						Logger2.logError(logTag
								+ " mCameraPreview onSurfaceTextureDestroyed");
						previewActive = false;
						Logger2.logError("surfaceDestroyed");
						if (useSourceCamera) {
							stopBroadcast();

							if (cameraSource != null) {
								cameraSource.stopPreview();
								cameraSource = null;
							}
						} else {
							releaseResources();
						}

						Logger2.logInfo("check 12345 locked "
								+ ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
										.inKeyguardRestrictedInputMode());
						return true;
					}

					// Saves the surface and its size, builds the camera broadcaster or file
					// transcoder, then posts message 2 so the broadcast starts after this callback
					// returns on the same looper.
					@Override
					public final void onSurfaceTextureAvailable(
							SurfaceTexture surface, int viewportWidth,
							int viewportHeight) {
						Logger2.logError(logTag
								+ " mCameraPreview onSurfaceTextureAvailable width = "
								+ viewportWidth + " height = " + viewportHeight);
						surfaceTexture = surface;
						previewWidth = viewportWidth;
						previewHeight = viewportHeight;
						if (useSourceCamera) {
							cameraSource = new ThumbnailBroadcaster(
									self,/** Activity context **/
									/**
									 * Whether it is front camera or back camera
									 **/
									frontCamera,
									/** URL the broadcast is published to **/
									publishUrl,
									self,
									self,
									(XMPPClient.getInstanse())
											.getModelSpecificInfo());

							int currdrawrotation = getDisplayRotation();
							cameraSource.startPreview(surfaceTexture);
							// The video id is what onStreamChatMessageStored compares incoming
							// chat ids against.
							cameraSource.setVideoId(streamId);
							previewActive = true;
							boolean torchSupported = cameraSource.isTorchSupported();
							flashButton.setEnabled(torchSupported);
						} else {
							fileSource = new TranscodingBroadcaster(
									self,
									/** Source file URL **/
									fileUrl,
									/** URL the broadcast is published to **/
									publishUrl, self, self);
						}
						uiHandler.sendEmptyMessage(2);
					}
				});

		// Keeps the screen on while broadcasting; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		videoContainer.setKeepScreenOn(true);
		decorView = getWindow().getDecorView();

		// When the full-screen flag is cleared, for example after a swipe from the edge, the
		// controls are shown and a hide is scheduled 5000 ms later.
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public final void onSystemUiVisibilityChange(int state) {
				Logger2.logError(logTag + " onSystemUiVisibilityChange");
				if ((state & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					// show the controls and hide them again after 5 seconds
					controlsView.setVisibility(View.VISIBLE);
					controlsHidden = false;
					// Removing pending 10 and 5 messages first restarts the 5-second timer on each
					// reveal instead of hiding early.
					uiHandler
							.removeMessages(10);
					uiHandler
							.removeMessages(5);
					uiHandler
							.sendEmptyMessageDelayed(
									10,
									5000);
				}
			}
		});
	}

	/**
	 * Maps the display's Surface rotation constant to degrees, for example ROTATION_270 to 270;
	 * any other value yields 0.
	 */
	public final int getDisplayRotation() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		int ret = 0;

		switch (rotation) {
		case Surface.ROTATION_0:
			ret = 0;
			break;
		case Surface.ROTATION_90:
			ret = 90;
			break;
		case Surface.ROTATION_180:
			ret = 180;
			break;
		case Surface.ROTATION_270:
			ret = 270;
			break;
		default:
			break;
		}

		return ret;
	}

	/**
	 * super.finish runs first, then the microphone is unmuted and the XMPP callbacks are detached;
	 * nulling xmppClient makes a later onResume start a new client.
	 */
	@Override
	public void finish() {
		super.finish();
		setMicMuted(false);
		if (xmppClient != null) {
			xmppClient.unRegisterLoginlistener(null);
			xmppClient.registerChatUpdateListener(null);
			xmppClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to close open system panels, then puts the decor view
	 * back into sticky immersive full screen.
	 */
	private void dismissSystemDialogs() {
		sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		decorView
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * With no playbackUrl it mutes the device microphone, otherwise the music stream; the button's
	 * selected state mirrors micMuted.
	 */
	private void setMicMuted(boolean muted) {
		if (playbackUrl == null) {
			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			am.setMicrophoneMute(muted);
		} else {
			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			am.setStreamMute(AudioManager.STREAM_MUSIC, muted);
		}
		micMuted = muted;
		micButton.setSelected(micMuted);
	}

	/**
	 * Only logs the touch; returning false leaves the event for the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			Logger2.logInfo("onTouch Up: OnTouch event id = "
					+ Integer.toString(v.getId()));

			v.getId();

		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Logger2.logInfo("onTouch: OnTouch Down event id = "
					+ Integer.toString(v.getId()));

		} else {
			Logger2.logInfo("onTouch: OnTouch other event id = "
					+ Integer.toString(v.getId()));
		}

		return false;
	}

	/**
	 * Builds a cancelable dialog with the given message; both cancel and OK call finish, so it
	 * ends the activity.
	 */
	public final void showErrorDialog(final String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(content);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				if (true) {
					finish();
				}
			}
		});

		builder.setPositiveButton(
				getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						if (true) {
							finish();
						}
					}
				});

		builder.show();
	}

	/**
	 * Only ends the outgoing broadcast or transcoding; stopping the camera preview is left to the
	 * caller, as the surface callback and handleError do right after.
	 */
	private void stopBroadcast() {
		if (playbackUrl == null) {
			if (useSourceCamera) {
				// Actually only settle the broadcast.
				// Camera source destruction needs to happen in
				// Surfacedestoyed callback.
				if (cameraSource != null) {

					int ret = cameraSource.stopBroadcast();
					Logger2.logInfo(logTag + "stopBroadcast: retVal = " + ret);
				}
			} else {
				if (fileSource != null) {
					fileSource.stopTranscoding();
				}
			}
		}
	}

	/**
	 * Updates the button state, the torch and the tag together so the next click toggles from the
	 * new state.
	 */
	private void setFlash(boolean on) {
		flashButton.setSelected(on);
		if (cameraSource != null) {
			cameraSource.setTorch(on);
		}
		flashButton.setTag(Boolean.valueOf(on));
	}

	/**
	 * Stops the broadcast or releases playback resources, then finishes; used by the stop button
	 * and the back key.
	 */
	private void stopAndFinish() {
		if (playbackUrl == null) {
			stopBroadcast();
		} else {
			releaseResources();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_stream_flash: {
			Logger2.logInfo("img_btn_flash_light pressed");
			// The tag holds a Boolean set in onCreate and by setFlash, so the cast does not fail.
			setFlash(!((Boolean) flashButton.getTag()).booleanValue());
		}
			break;
		case R.id.img_stream_stop: {
			stopAndFinish();
		}
			break;
		case R.id.img_stream_camera: {
			Logger2.logInfo("img_btn_camara pressed");
			// The torch is switched off before changing cameras, and the flash button is shown
			// again afterwards.
			frontCamera = !frontCamera;
			setFlash(false);
			if (cameraSource != null) {
				cameraSource.setFrontCamera(frontCamera);
			}
			flashButton.setVisibility(View.VISIBLE);
		}
			break;
		case R.id.img_stream_mic: {
			Logger2.logInfo("img_btn_mic clicked");
			setMicMuted(!micMuted);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Defers to the default handling and only logs its result.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean isVolume = super.onKeyUp(keyCode, event);
		Logger2.logInfo("check123 ret " + isVolume);
		return isVolume;
	}

	/**
	 * Back stops and finishes without the default handling; volume up is consumed only during
	 * playback while muted, where it unmutes and shows the volume panel; other keys go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isVolume;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			stopAndFinish();
			isVolume = false;
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			isVolume = false;
			if ((playbackUrl != null) && micMuted) {
				setMicMuted(false);
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				isVolume = true;
			}
			break;

		default:
			isVolume = super.onKeyDown(keyCode, event);
		}
		Logger2.logInfo("check123 ret " + keyCode);
		return isVolume;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
		// This callback is invoked before the text changes
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		// This callback is invoked when the text changes
	}

	/**
	 * When the text ends in a newline and has more than one character, the newline is removed and
	 * the remaining message logged; for example "hi\n" logs "hi", while a lone "\n" is ignored.
	 */
	@Override
	public void afterTextChanged(final Editable s) {
		// This callback is invoked after the text changed.
		int len = s.length();
		if ((len > 1) && (s.charAt(len - 1) == '\n')) {
			String msg = s.subSequence(0, s.length() - 1).toString();
			Logger2.logInfo("msg = " + msg);
			msg.length();
		} else if (len > 0) {
			s.charAt(len - 1);
		}
	}

	/**
	 * Called by the broadcaster off the UI thread; posts message 3 so the text is set on the UI
	 * thread, for example 250 becomes "250 kbps".
	 */
	@Override
	public final void onBitrateChanged(final int bitParSec) {
        Message msg = uiHandler.obtainMessage(
                3,
                Integer.valueOf(bitParSec).toString() + " kbps");
        uiHandler.sendMessage(msg);
	}

	/**
	 * Formats elapsed seconds as HH:mm:ss in UTC so the local offset does not shift it, for
	 * example 3725 gives 01:02:05; hours wrap at 24, and the millisecond product is computed in
	 * int, so it is exact up to 2147483 seconds.
	 */
	@Override
	public final void onDurationChanged(final int elapsedTimeSec) {
		 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	        Date date = new Date(elapsedTimeSec * 1000);
	        String strTime = sdf.format(date);

	        Message msg = uiHandler.obtainMessage(
	                4,
	                strTime);
	        uiHandler.sendMessage(msg);
	}

	/**
	 * Code 0 re-requests chat status during playback; code 4 during a broadcast with a pending
	 * invitation reports a lost connection through handleError(-6), which stops the broadcast and
	 * shows a dialog.
	 */
	@Override
	public final void loginNotificationReceived(int update) {
		switch (update) {
		case 0:
			if (playbackUrl != null) {
				xmppClient.requestRetriveChatStatus(streamId);
			}
			break;
		case 4:
			if ((playbackUrl == null)
					&& (true == xmppClient.isTherePendingInvitation())) {
				Logger2.logInfo("going to stop broadcast session due to XMPP network error");
				handleError(-6);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void rosterRequestCompleted() {
	}

	/**
	 * Tears down playback in a set order: debug dumps, the buffering timeout, the running flag,
	 * MediaSync, the pusher thread, the playlist and finally the queued frames.
	 */
	final void releaseResources() {
		if (debugDump) {
			try {
				if (dumpStream != null) {
					dumpStream.close();
					dumpStream = null;
				}
			} catch (Exception ex) {
				Logger2.logException(ex);
			}

			try {
				if (dumpStream2 != null) {
					dumpStream2.close();
					dumpStream2 = null;
				}
			} catch (Exception ex) {
				Logger2.logException(ex);
			}

			try {
				if (dumpDataStream != null) {
					dumpDataStream.close();
					dumpDataStream = null;
				}
			} catch (Exception ex) {
				Logger2.logException(ex);
			}
		}

		cancelBufferingTimeout();
		// Cleared before the pusher is woken so its loop and onFrame's back-pressure wait see the
		// stop when they re-check.
		running = false;
		// MediaSync is stopped and nulled under the activity lock, which is the same lock
		// getBufferedAudio reads it under.
		synchronized (this) {
			if (mediaSync != null) {
				mediaSync.stop();
				mediaSync = null;
				mediaStarted = false;
			}
		}

		// notifyAll wakes the pusher from wait() and any producer blocked in onFrame. join
		// then waits for the pusher's final release of frames.
		if (bufferPusher != null) {
			// join blocks the caller, often the UI thread, until the pusher finishes its current
			// hand-off to MediaSync and releases its leftovers.
			BufferPusher pusher = bufferPusher;
			synchronized (pusher.activity.bufferPusher) {
				Logger2.logError("Ask pusher thread to shutdown");
				pusher.activity.bufferPusher.notifyAll();
			}

			try {
				Logger2.logError("Lets join with BufferPusher");
				pusher.activity.bufferPusher.join();
				Logger2.logError("Joined with BufferPusher");
			} catch (InterruptedException ex) {
				Logger2.logException(ex);
			}
		}

		// Stopped after the pusher exits, then clearQueues frees what the demuxer queued, with no
		// other thread left reading the queues.
		if (playlist != null) {
			playlist.stop();
			playlist = null;
		}

		clearQueues();
	}

	@Override
	public final void onPlaylistReady() {
	}

	private boolean lastSegmentDemuxed = false;
	private boolean segmentReady = false;
	private RandomAccessFile segmentFile = null;
	private String segmentUri = null;
	private long segmentIndex = -1;
	private boolean useExternalStorage = false;

	/**
	 * Tells MediaSync to set its buffer threshold, which requires mediaSync to exist; a live
	 * stream that finishes while buffering ends playback with a finished dialog.
	 */
	@Override
	public final void onLastSegmentDownloaded(boolean isLive) {
		Logger2.logNotice("Segment download completes.." + buffering
				+ " live " + isLive);
		mediaSync.setBufferThreshold();
		if (buffering && isLive) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger2.logNotice("Live Playback completed...");
					releaseResources();
					showErrorDialog(title + " is finished");
				}
			});
		}
	}

	/**
	 * Only a true value is recorded; setWaiting then treats the next buffering state as end of
	 * stream.
	 */
	@Override
	public final void setLastSegmentDemuxed(boolean last) {
		if (last) {
			Logger2.logInfo("last segment demux completed");
			lastSegmentDemuxed = true;
		}
	}

	@Override
	public final void onSeekCompleted() {
		Logger2.logNotice("Update seek complete..");
	}

	/**
	 * Maps playlist error -2 to a connection message and -1 to stream not available; other codes
	 * show an empty message. Either way playback is released and the dialog finishes the activity.
	 */
	@Override
	public final void onPlaylistError(int error) {
		final int err = error;
		Logger2.logError("HLS Error " + error);
		runOnUiThread(new Runnable() {
			public void run() {
				String message = "";
				switch (err) {
				case -2:
					message = getResources().getString(
							R.string.failed_due_to_internet_conn);
					break;
				case -1:
					message = getResources().getString(
							R.string.msg_stream_not_available);
					break;
				default:
				}

				releaseResources();
				showErrorDialog(message);
			}
		});
	}

	/**
	 * Opens the segment file for writing and records its index and uri. endSegment closes it
	 * later. Precondition: no segment file is currently open.
	 */
	@Override
	public final void startSegment(long index, String uri) throws IOException {
		// Logs a failed check when a segment is still open; the check does not stop the new file
		// from being opened.
		Logger2.checkCondition(segmentFile == null,
				"We must not have open handle here " + "segmentIndex = "
						+ index + " URI = " + uri + " last seg index " + index);
		segmentUri = uri;
		segmentIndex = index;
		// External storage files are resolved against the storage root; internal ones go in the
		// app files directory, which is created if missing.
		if (useExternalStorage) {
			segmentFile = new RandomAccessFile(resolveSegment(
					Environment.getExternalStorageDirectory(), uri), "rw");
		} else {
			Context context = getApplicationContext();
			File dir = context.getFilesDir();
			dir.mkdirs();
			segmentFile = new RandomAccessFile(resolveSegment(dir, uri), "rw");
		}
	}

	/**
	 * Builds dir/uri and throws when its canonical path leaves dir; for example dir /data/files
	 * with uri "../other.ts" resolves to /data/other.ts and is rejected.
	 */
	private static File resolveSegment(File dir, String uri) throws IOException {
		File file = new File(dir, uri);
		String base = dir.getCanonicalPath();
		// Adding the separator keeps a sibling such as /data/files2 from passing the prefix test
		// for /data/files.
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Segment path outside storage directory: "
					+ uri);
		}
		return file;
	}

	/**
	 * Closes the file opened by startSegment. A mismatched index or uri is only logged, and the
	 * handle is closed regardless.
	 */
	@Override
	public final void endSegment(long index, String uri) throws IOException {
		// A mismatch is only logged; the open handle is still closed below.
		if (segmentIndex == -1 || segmentUri == null
				|| !segmentUri.equals(uri) || index != segmentIndex) {
			Logger2.logError("Segment started with URI = " + segmentUri
					+ " End caled with URI = " + uri + "... FIXMEEEE");
			Logger2.logError("Segment started with index = " + segmentIndex
					+ " End called with index = " + index);
		}

		if (segmentFile != null) {
			segmentFile.close();
		} else {
			Logger2.logError("End segment called without starting new segment. FIXME??????");
		}

		// Cleared in every case so the next startSegment finds no open handle.
		segmentFile = null;
	}

	/**
	 * Writes size bytes to the open segment; without an open segment the bytes are dropped yet
	 * size is still returned as written.
	 */
	@Override
	public final int writeData(byte[] buffer, int size) throws IOException {
		if (segmentFile != null) {
			segmentFile.write(buffer, 0, size);
		}

		return size;
	}

	/**
	 * With openAsWell the segment is first closed through endSegment; internal files are removed
	 * by name with Context.deleteFile.
	 */
	@Override
	public final boolean deleteSegment(long index, String uri, boolean openAsWell)
			throws IOException {
		if (openAsWell) {
			endSegment(index, uri);
		}
		if (useExternalStorage) {
			File f = resolveSegment(Environment.getExternalStorageDirectory(),
					uri);
			return f.delete();
		} else {
			return getApplicationContext().deleteFile(uri);
		}
	}

	/**
	 * Internal storage reads through openFileInput, which takes a plain file name without
	 * separators.
	 */
	@Override
	public final InputStream openInput(String uri) throws IOException {
		FileInputStream inputStream;
		if (useExternalStorage) {
			inputStream = new FileInputStream(resolveSegment(
					Environment.getExternalStorageDirectory(), uri));
		} else {
			Context context = getApplicationContext();
			context.getFilesDir().mkdirs();
			inputStream = context.openFileInput(uri);
		}

		return inputStream;
	}

	/**
	 * Decrypts a stored segment in place when the playlist carries key info: AES/CBC/PKCS5Padding
	 * with the key read from keyfile.p12 and the IV from the key info, written to decrypt.ts and
	 * renamed over the original. Requires playlist to be set; errors are logged and not rethrown.
	 */
	@Override
	public final void decryptSegment(long index, String uri) {
		PlaylistParser.KeyInfo keyInfo = playlist.getKeyInfo();
		if (keyInfo != null) {
			BufferedInputStream inputStream = null;
			BufferedOutputStream outputStream = null;
			InputStream fis = null;
			try {
				File keyFile;
				File inputFile;
				File outputFile;
				if (useExternalStorage) {
					keyFile = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ File.separator + "keyfile.p12");
					inputFile = resolveSegment(
							Environment.getExternalStorageDirectory(), uri);
					inputStream = new BufferedInputStream(new FileInputStream(
							inputFile));
					outputFile = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ File.separator + "decrypt.ts");
					outputStream = new BufferedOutputStream(
							new FileOutputStream(outputFile));
				} else {
					Context context = getApplicationContext();
					File dir = context.getFilesDir();
					dir.mkdirs();
					keyFile = getApplicationContext().getFileStreamPath(
							"keyfile.p12");
					inputFile = new File(dir, uri);
					inputStream = new BufferedInputStream(
							context.openFileInput(uri));
					outputFile = new File(dir, "decrypt.ts");
					outputStream = new BufferedOutputStream(
							context.openFileOutput("decrypt.ts", Context.MODE_PRIVATE));
				}

				Logger2.logNotice("Decrypting segment..." + index);
				fis = new FileInputStream(keyFile);
				BufferedInputStream bis = new BufferedInputStream(fis);
				// The key is the whole key file, so its length must be a valid AES key size of 16,
				// 24 or 32 bytes.
				byte[] keyBytes = new byte[(int) keyFile.length()];
				bis.read(keyBytes);
				fis.close();

				SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				// IvParameterSpec reads 16 bytes from offset 1, so the decoded IV must be at least
				// 17 bytes, that is 34 hex characters.
				byte[] iv = hexToBytes(keyInfo.iv.toCharArray());
				Logger2.logNotice("iv " + keyInfo.iv + "/" + iv
						+ " len " + iv.length);
				// the IV starts after the first decoded byte
				IvParameterSpec ivSpec = new IvParameterSpec(iv, 1, 16);
				cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
				CipherInputStream cis = new CipherInputStream(inputStream,
						cipher);
				byte[] b = new byte[2048];
				int numberOfBytesRead;
				while ((numberOfBytesRead = cis.read(b, 0, 2048)) != -1) {
					outputStream.write(b, 0, numberOfBytesRead);
				}
				outputStream.flush();
				outputStream.close();
				cis.close();

				// The encrypted original is deleted first so the decrypted file can take its name.
				inputFile.delete();
				outputFile.renameTo(inputFile);
				Logger2.logNotice("Decrypting segment complete..." + index);

			} catch (Exception ex) {
				Logger2.logNotice("FIXMEE:: Unable to decrypt segment "
						+ ex.getMessage());
				ex.printStackTrace();
			} finally {
				// The streams are closed again here so they are not left open when decryption
				// fails partway.
				closeQuietly(inputStream);
				closeQuietly(outputStream);
				closeQuietly(fis);
			}
		}
	}

	/**
	 * Closes a stream if present and logs a close failure instead of throwing it.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException ex) {
				Logger2.logException(ex);
			}
		}
	}

	/**
	 * Decodes two hex characters per byte, high digit first; for example "a5" becomes 0xa5. An odd
	 * number of characters runs past the end of the array and throws.
	 */
	private static byte[] hexToBytes(char[] hex) {
		int length = hex.length;
		byte[] raw = new byte[length >> 1];
		for (int i = 0, j = 0; i < length; j++) {
			int high = Character.digit(hex[i++], 16) << 4;
			int low = Character.digit(hex[i++], 16);
			int value = high | low;
			raw[j] = (byte) (value & 0xff);
		}
		return raw;
	}

	/**
	 * Returns 0 when the internal file is missing; File.lastModified also gives 0 for a missing
	 * external file.
	 */
	@Override
	public final long lastModified(String file) throws IOException {
		long ret = 0;
		if (useExternalStorage) {
			ret = resolveSegment(Environment.getExternalStorageDirectory(),
					file).lastModified();
		} else {
			File f = getApplicationContext().getFileStreamPath(file);
			if (f != null && f.exists()) {
				ret = f.lastModified();
			}
		}

		return ret;
	}

	/**
	 * Copies bytes start up to end of a stored file into os in chunks of at most the shared
	 * buffer; for example start 100 and end 600000 copy 524288 then 75612 bytes. Any failure,
	 * including early end of file, is logged and yields false.
	 */
	@Override
	public final boolean copyRange(OutputStream os, String uri, long start, long end)
			throws IOException {
		boolean ret = false;
		FileInputStream is = null;
		try {

			if (copyBuffer == null) {
				copyBuffer = new byte[4096 * 128];
			}

			// Only the last path component is used, so "live/seg1.ts" reads seg1.ts.
			if (uri.contains("/")) {
				uri = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
			}

			if (useExternalStorage) {
				is = new FileInputStream(Environment
						.getExternalStorageDirectory().getPath()
						+ File.separator + uri);
			} else {
				is = getApplicationContext().openFileInput(uri);
			}

			is.skip(start);
			while (start < end) {
				int length = (int) (end - start);
				if (length >= copyBuffer.length) {
					length = copyBuffer.length;
				}

				int read = is.read(copyBuffer, 0, length);
				if (read < 0) {
					throw new IOException("Unexpected end of file " + uri);
				}
				os.write(copyBuffer, 0, read);
				start += read;
			}

			ret = true;
		} catch (Exception ex) {
			Logger2.logException(ex);
			Logger2.logError("Failed to open file or write to output stream. Critical...");
		} finally {
			if (is != null) {
				is.close();
			}

			// os is flushed whether or not the copy succeeded, but it is not closed here.
			os.flush();
		}

		return ret;
	}

	/**
	 * Uses only the last path component; File.length returns 0 for a missing file.
	 */
	@Override
	public final long sizeOf(String fileName) {
		if (fileName.contains("/")) {
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
					fileName.length());
		}

		File toFind;
		if (useExternalStorage) {
			toFind = new File(Environment.getExternalStorageDirectory()
					.getPath() + File.separator + fileName);
		} else {
			File dir = getApplicationContext().getFilesDir();
			toFind = new File(dir, fileName);
		}

		return toFind.length();
	}

	/**
	 * Deletes every regular .ts file directly inside the storage directory before downloads start;
	 * with external storage that is the storage root. Failed deletions are only logged.
	 */
	@Override
	public final void init() {
		File toDelete;
		if (useExternalStorage) {
			toDelete = Environment.getExternalStorageDirectory();
		} else {
			toDelete = getApplicationContext().getFilesDir();
		}

		File[] list = toDelete.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return (pathname.isFile() && pathname.getName().endsWith(".ts"));
			}
		});

		for (int i = 0; list != null && i < list.length; i++) {
			boolean success = list[i].delete();
			if (!success) {
				Logger2.logError("Failed::: Deleting file with name "
						+ list[i].getName());
			}
		}
	}

	/**
	 * Copies a whole internal segment to os and closes os, unlike copyRange; errors yield false.
	 */
	@Override
	public final boolean copySegment(OutputStream os, String segmentUri)
			throws IOException {
		boolean ret = false;
		InputStream inputStream = null;
		try {
			Context context = getApplicationContext();
			inputStream = new BufferedInputStream(
					context.openFileInput(segmentUri));
			byte buffer[] = new byte[4096];
			int read = 0;
			while ((read = inputStream.read(buffer)) > 0) {
				os.write(buffer, 0, read);
			}

			os.flush();
			os.close();
			inputStream.close();
			ret = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(os);
		}

		return ret;
	}

	/**
	 * Looks only in internal storage; File.length returns 0 when the segment does not exist.
	 */
	@Override
	public final long fileSize(String segmentUri) {
		Context context = getApplicationContext();
		File tempFile = context.getFilesDir();
		File toDelete = new File(tempFile, segmentUri);
		return toDelete.length();
	}

	/**
	 * Timestamp state for onFrame: last accepted audio and video pts, and the audio pts from which
	 * video is accepted again after a jump. Dividing pts differences by 90 gives milliseconds of
	 * the 90 kHz clock.
	 */
	long audioJumpBase = 0;
	long lastAudioTs = 0;
	long lastVideoTs = 0;

	boolean droppingVideo = false;

	/**
	 * Filters each demuxed frame under the bufferPusher monitor: frames going back in time are
	 * released, a forward audio jump of at least 3000 ms flushes everything, video is held until a
	 * key frame with SPS and PPS is known, and accepted frames are queued. The producer then
	 * blocks while both queues span more than 500 ms.
	 */
	@Override
	public final int onFrame(Frame frame) {
		synchronized (bufferPusher) {
			long diff;

			if (frame.isAudio()) {
				diff = frame.pts - lastAudioTs;
				// Skew is logged when it is negative or above 20000 ticks, about 222 ms; only a
				// negative one drops the frame.
				if (diff < 0 || diff > 20000) {
					Logger2.logError("INDER:: Audio timestamp SKEW = " + diff
							+ " old Audio = " + lastAudioTs + " New Audio = "
							+ frame.pts);
				}

				if (diff >= 0) {
					// The first audio frame never triggers a jump; for example last 900000 and new
					// 1200000 give 300000 / 90 = 3333 ms, which enters video-dropping mode.
					if (lastAudioTs != 0 && (diff / 90) >= 3000) {

						Logger2.logWarning("INDER:: Starting Video dropping mode to handle sudden jumps in Audio stream");
						droppingVideo = true;
						audioJumpBase = frame.pts;

						if (mediaSync != null) {
							mediaSync.clearQueues();
						}

						clearQueues();
						// After the flush, video waits for the next key frame so decoding restarts
						// from a complete group.
						waitingForKeyFrame = true;
						Logger2.logWarning("INDER:: Completed Flush rest will be taken care automtically");
					}

					lastAudioTs = frame.pts;
				} else {
					Logger2.logError("INDER:: Dropping Audio Frame due to negative skew. timestamp = "
							+ frame.pts);
				}
			} else if (frame.isVideo()) {
				diff = frame.pts - lastVideoTs;
				if (diff < 0 || diff > 20000) {
					Logger2.logError("INDER:: Video timestamp SKEW = " + diff
							+ " old Video = " + lastVideoTs + " New Video = "
							+ frame.pts);
				}

				if (diff >= 0) {
					lastVideoTs = frame.pts;
				} else {
					waitingForKeyFrame = true;
					Logger2.logError("INDER:: Dropping Video Frame due to negative skew. timestamp = "
							+ frame.pts);
				}

				// Video older than the audio that caused the jump is forced to diff -1 so it is
				// released below; the first video at or past audioJumpBase ends the dropping mode.
				if (droppingVideo && (frame.pts < audioJumpBase)) {
					diff = -1;
					waitingForKeyFrame = true;
					Logger2.logError("INDER:: Dropping video to handle jump in Audio timestamps. Base Audio TS = "
							+ audioJumpBase
							+ " Current Video TS = "
							+ frame.pts);
				} else {
					if (droppingVideo) {
						Logger2.logInfo("INDER:: Dropping video due to Audio jump completed. Base Audio TS = "
								+ audioJumpBase
								+ " Current Video TS = "
								+ (frame.pts));
					}

					droppingVideo = false;
				}

			} else {
				throw (new RuntimeException("Invalid frame type received"));
			}

			// Frames are released when rejected or after releaseResources has cleared running, so
			// nothing is queued during teardown.
			if (diff < 0) {
				frame.release();
			} else if (running) {
				frame.duration = frame.pts;
				if (frame.isVideo()) {
					// keep only the NAL unit type
					frame.flags = (byte) (frame.flags & 0x1f);

					if (frame.flags == 7) {
						// SPS
						if (FrameComparer.compareFrames(spsFrame, frame)) {
							spsFrame.pts = frame.pts;
							frame.release();
							return 0;
						} else {
							Logger2.logWarning("SPS is changed lets update it");
							if (spsFrame != null) {
								spsFrame.release();
							}

							spsFrame = frame;
							frame.incRef();

							if (ppsFrame != null) {
								ppsFrame.release();
								ppsFrame = null;
							}
						}
					} else if (frame.flags == 8) {
						// PPS
						if (FrameComparer.compareFrames(ppsFrame, frame)) {
							ppsFrame.pts = frame.pts;
							frame.release();
							return 0;
						} else {
							if (ppsFrame != null) {
								ppsFrame.release();
							}

							Logger2.logWarning("PPS is changed lets update it");
							ppsFrame = frame;
							frame.incRef();
						}
					} else if (frame.flags == 9) {
						// access unit delimiter
						frame.release();
						return 0;
					}

					// on a key frame, queue copies of the SPS and PPS first
					if (waitingForKeyFrame
							&& (frame.flags == 5)
							&& (spsFrame != null) && (ppsFrame != null)) {
						{
							// Fresh frames are copied from the stored SPS and PPS and stamped with
							// the key frame's pts, so they sit ahead of it in the queue and are
							// pushed with its group.
							Frame spsFrame1 = VideoFrame.obtain();
							System.arraycopy(spsFrame.data, 0, spsFrame1.data,
									0, spsFrame.size);

							spsFrame1.pts = frame.pts;
							spsFrame1.duration = frame.duration;
							spsFrame1.discard = true;

							spsFrame1.priority = spsFrame.priority;
							spsFrame1.size = spsFrame.size;
							spsFrame1.flags = spsFrame.flags;
							spsFrame1.keyFrame = spsFrame.keyFrame;
							videoQueue.addElement(spsFrame1);

							Frame ppsFrame1 = VideoFrame.obtain();
							System.arraycopy(ppsFrame.data, 0, ppsFrame1.data,
									0, ppsFrame.size);

							ppsFrame1.pts = frame.pts;
							ppsFrame1.duration = frame.duration;
							ppsFrame1.discard = false;

							ppsFrame1.priority = ppsFrame.priority;
							ppsFrame1.size = ppsFrame.size;
							ppsFrame1.flags = ppsFrame.flags;
							ppsFrame1.keyFrame = ppsFrame.keyFrame;
							videoQueue.addElement(ppsFrame1);
						}

						waitingForKeyFrame = false;
					}

					// Frames arriving before the first usable key frame are released, so the queue
					// starts at a decodable point.
					if (!waitingForKeyFrame) {
						videoQueue.addElement(frame);

						if (pendingSync) {
							syncAudioToVideo();
						}
					} else {
						frame.release(); // dont forget to release
					}
				} else if (frame.isAudio()) {
					audioQueue.addElement(frame);

					if (pendingSync) {
						syncAudioToVideo();
					}
				} else {
					Logger2.logNotice("Inavlid frame type " + frame.type);
					frame.release();
				}

				// Wakes the pusher only when it has something to move; canPush also needs
				// mediaSync to exist.
				if (canPush()) {
					bufferPusher.notify();
				}

				// Back-pressure: the demuxer thread waits while both queues span over 500 ms, and
				// is woken by the pusher after each hand-off or by releaseResources.
				while (running && queueDuration(audioQueue) > 500
						&& queueDuration(videoQueue) > 500) {
					Logger2.logNotice("Segment Pusher going to wait "
							+ queueDuration(audioQueue) + "/"
							+ queueDuration(videoQueue));
					try {
						bufferPusher.wait();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

					Logger2.logNotice("Segment Pusher came out of wait "
							+ queueDuration(audioQueue) + "/"
							+ queueDuration(videoQueue));
				}
			} else {
				frame.release();
			}

			return 0;
		}
	}

	/**
	 * Span of a queue in milliseconds from its first to last pts; for example 90000 and 180000
	 * give 1000. Empty and single-frame queues give 0.
	 */
	private static long queueDuration(Vector<Frame> queue) {
		long duration = 0;
		if (!queue.isEmpty()) {
			Frame first = queue.firstElement();
			Frame last = queue.lastElement();
			duration = (last.pts - first.pts) / 90;
		}

		return duration;
	}

	/**
	 * True while running when at least one audio frame is queued, mediaSync exists and some queued
	 * video frame has keyFrame set, which is the frame that closes a group the pusher takes.
	 */
	private boolean canPush() {
		boolean ret = false;

		/**
		 * Pushing is possible once audio is queued and a complete video frame
		 * group is in the video queue.
		 */

		if (running) {
			boolean isVideoFrameGroupComplete = false;
			boolean isAudioFramecomplete = false;

			// Check if a video frame group is complete
			for (int i = 0; i < videoQueue.size(); i++) {
				if (videoQueue.elementAt(i).keyFrame) {
					isVideoFrameGroupComplete = true;
					break;
				}
			}

			if (!audioQueue.isEmpty()) {
				isAudioFramecomplete = true;
			}

			if (isVideoFrameGroupComplete && isAudioFramecomplete
					&& (mediaSync != null)) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Example: first video pts 1000 and audio 900, 950, 1000 drop 900 and 950 and mark 1000. If
	 * every audio frame is older the queue empties and pendingSync stays set, so the next frame
	 * tries again.
	 */
	private void syncAudioToVideo() {
		/*
		 * Drop audio frames older than the first video frame and mark the first
		 * remaining one.
		 */
		if (!videoQueue.isEmpty()) {
			Frame vidf1 = videoQueue.firstElement();
			while (!audioQueue.isEmpty()) {
				Frame audiof1 = audioQueue.elementAt(0);
				long diff = vidf1.pts - audiof1.pts;
				if (diff <= 0) {
					audiof1.discard = true;
					Logger2.logInfo("After getting Video Key frame :: Best Sync audio found "
							+ "Diff = "
							+ (diff)
							+ " Video Time = "
							+ vidf1.pts
							+ " Audio Time = " + audiof1.pts);
					pendingSync = false;
					break;
				} else {
					audioQueue.removeElementAt(0);
					audiof1.release();
				}
			}
		}
	}

	/**
	 * Records the audio format and, if there is no MediaSync yet, creates it on the UI thread with
	 * the surface view as video output and starts audio.
	 */
	@Override
	public final void onAudioParams(int sampleRate, int channels) {
		Logger2.logNotice("Got Audio Params " + sampleRate + "/" + channels);
		audioRate = sampleRate;
		audioChannels = channels;

		if (mediaSync == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					synchronized (this) {
						// bufferSize is inversely proportional to the sample rate, for example
						// 1920 at 48000 Hz; a rate of 0 would throw ArithmeticException.
						bufferSize = (92160000) / (audioRate);
						// The surface view is inserted at index 0 only if it is not already the
						// first child, so repeated calls do not add it twice.
						if (surfaceContainer.getChildAt(0) != surfaceView) {
							Logger2.logNotice("Adding surface..");
							surfaceContainer.addView(surfaceView, 0);
						}

						// Re-checked because several posted runnables can queue up before the
						// first one runs. Audio starts playing.
						if (mediaSync == null) {
							mediaSync = new MediaSync(
									BroadcastVideoCapturerCapturerActivity.this,
									audioRate, audioChannels,
									surfaceView.getHolder().getSurface());
							mediaSync.resumeAudio();
						}

						// notifyAll lets the pusher re-check canPush now that mediaSync exists.
						synchronized (bufferPusher) {
							bufferPusher.notifyAll();
						}
					}
				}
			});
		}
	}

	/**
	 * Reads under the activity lock that releaseResources stops MediaSync under, and reports 0
	 * when there is none.
	 */
	@Override
	public final long getBufferedAudio(boolean refreshFromAudio) {
		synchronized (this) {
			long ret;
			if (mediaSync != null) {
				ret = mediaSync.getAudioBufferedUs();
			} else {
				ret = 0;
			}

			return ret;
		}
	}

	@Override
	public final void onStartDone() {
		runOnUiThread(new Runnable() {
			public void run() {

			}
		});
	}

	/**
	 * Posted to the UI handler; the layout is recomputed from the container size unless the
	 * activity is finishing.
	 */
	@Override
	public final void onFormatChanged(int width, int height) {
		final int w = width;
		final int h = height;
		uiHandler.post(new Runnable() {
			public void run() {
				synchronized (this) {
					if (!isFinishing()) {
						Logger2.logError("INDER::: INDER width = " + w
								+ " height = " + h);
						updateVideoLayout();
					}
				}
			}
		});
	}

	/**
	 * Measures the container into FrameSize, then uses the origin of the Point2 built from
	 * FrameSize's width and height as the left and top margins of surfaceContainer.
	 */
	private void updateVideoLayout() {
		measurePreview();
		videoRect = Point2.of(FrameSize.getWidth(), FrameSize.getHeight());
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(videoRect.originX, videoRect.originY, 0, 0);
		surfaceContainer.setLayoutParams(layoutParams);
		surfaceContainer.requestLayout();
	}

	// for debugging
	private boolean debugDump = false;
	private FileOutputStream dumpStream = null;
	private DataOutputStream dumpDataStream = null;
	private FileOutputStream dumpStream2 = null;
	private byte[] scratchBuffer = null;

	/**
	 * Releases every queued frame before emptying both queues; callers run it after the pusher has
	 * been joined or while holding the bufferPusher monitor in onFrame.
	 */
	private void clearQueues() {
		int i = 0;
		Logger2.logInfo("Before Cleanup LIVE :: Audio Queue size = "
				+ audioQueue.size() + " Video Queue size = "
				+ videoQueue.size());
		for (i = 0; i < audioQueue.size(); i++) {
			audioQueue.elementAt(i).release();
		}

		audioQueue.removeAllElements();

		for (i = 0; i < videoQueue.size(); i++) {
			((VideoFrame) videoQueue.elementAt(i)).release();
		}

		videoQueue.removeAllElements();

		Logger2.logInfo("After Cleanup LIVE :: Audio Queue size = "
				+ audioQueue.size() + " Video Queue size = "
				+ videoQueue.size());
	}

	/**
	 * Last value from setWaiting; read by the buffering timeout and by onLastSegmentDownloaded.
	 */
	private boolean buffering;
	private PlaylistController playlist;
	private String title;
	private TextView bitrateView;
	private TextView durationView;
	private ProgressBar progressBar;

	/**
	 * For a chat id that matches the broadcast's video id, or the stream id during playback, the
	 * list is reloaded and scrolled to the newest message only if it was already showing the last
	 * row; any match returns true.
	 */
	@Override
	public final boolean onStreamChatMessageStored(String id) {
		boolean ret = false;
		Logger2.logInfo(logTag + "cameraSource = " + cameraSource
				+ " cameraSource.getVideoID() = "
				+ (cameraSource != null ? cameraSource.getVideoId() : null));
		if ((cameraSource != null && cameraSource.getVideoId().equals(id))
				|| (playbackUrl != null && streamId.equals(id))) {
			if (chatList.getLastVisiblePosition() + 1 == chatList.getCount()) {
				ret = true;
				Logger2.logInfo("showing last msg");
			} else {
				ret = false;
				Logger2.logInfo("not showing last msg");
			}

			chatAdapter.reload();
			if (ret) {
				chatList.setSelection(chatList.getCount() - 1);
			}

			((TextView) findViewById(R.id.txt_stream_chat_count))
					.setText(Integer.valueOf(chatAdapter.getCount())
							.toString());
			ret = true;
		}

		return ret;
	}

	/**
	 * Codes -7 and 2 only notify the UI and return. Codes -6, -4 and -3 show an error dialog,
	 * whose buttons finish the activity, and stop the broadcast and preview; 0 stops and finishes
	 * directly. Any other code throws.
	 */
	public final void handleError(int errorCode) {
		boolean finishActivity = false;
		switch (errorCode) {
		case -7:
			uiHandler.removeMessages(5);
			uiHandler.sendEmptyMessage(5);
			return;

		case -6:
			showErrorDialog(getString(R.string.str_error_conneciton_lost));
			break;
		case -4:
			showErrorDialog(getString(R.string.str_error_internet_unavailable));
			break;
		case -3:
			showErrorDialog(getString(R.string.str_error_wifi_or_3g_not_connected));
			break;

		case 0:
			finishActivity = true;
			break;

		case 2:
			hideSystemUi();
			return;

		default:
			Logger2.checkCondition(false, "FIXME:: This error must not occur");
			throw new RuntimeException("FIXME:: This error must not occur");
		}

		stopBroadcast();

		if (cameraSource != null) {
			cameraSource.stopPreview();
			cameraSource = null;
		}

		if (finishActivity) {
			finish();
		}
	}

	/**
	 * Wakes the playlist so it fetches more data when MediaSync asks.
	 */
	@Override
	public final void onNeedData() {
		if (playlist != null) {
			playlist.signal(); 
		}
	}

	private long bufferSize = 0;
	private boolean mute = false;
	private boolean previewActive;

	AlertDialog errorDialog = null;

	/**
	 * Arms the 50-second buffering timeout when buffering starts and cancels it when buffering
	 * ends, then updates the UI on the main thread.
	 */
	@Override
	public final void setWaiting(final boolean buffering) {
		Logger2.logNotice("Buffering " + buffering + " is End of stream "
				+ lastSegmentDemuxed);
		this.buffering = buffering;
		if (buffering) {
			uiHandler.removeCallbacks(bufferingTimeout);
			uiHandler.postDelayed(bufferingTimeout, 50000);
		} else {
			cancelBufferingTimeout();
		}

		runOnUiThread(new Runnable() {
			public void run() {
				// The first call sizes the video area once; later calls skip it.
				if (mediaStarted == false) {
					mediaStarted = true;

					int width = 0;
					int height = 0;

					// The video size is read under a lock so a concurrent release cannot swap
					// mediaSync midway.
					synchronized (this) {
						if (mediaSync != null) {
							width = mediaSync.getVideoWidth();
							height = mediaSync.getVideoHeight();
						}
					}

					Logger2.logError("mp.getVideoWidth() = " + width);
					Logger2.logError("mp.getVideoHeight() = " + height);

					if (width > 0 && height > 0) {
						measurePreview();
						videoRect = Point2
								.of(FrameSize.getWidth(), FrameSize.getHeight());
						final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						layoutParams.setMargins(videoRect.originX,
								videoRect.originY, 0, 0);
						surfaceContainer.setLayoutParams(layoutParams);
						surfaceContainer.requestLayout();
					} else {
						updateVideoLayout();
					}
				}

				if (buffering) {
					// Buffering after the last segment was demuxed means playback reached the end,
					// so it is released and a finished message shown.
					if (lastSegmentDemuxed) {
						releaseResources();
						showErrorDialog(title + " is finished");
					} else {
						progressBar.setVisibility(View.VISIBLE);
					}
				} else {
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void cancelBufferingTimeout() {
		uiHandler.removeCallbacks(bufferingTimeout);
	}

	/**
	 * Stores the visible size of the video container in FrameSize; for example left 0, right 1080,
	 * top 0, bottom 1920 give 1080 by 1920.
	 */
	private void measurePreview() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.broadcaster_video_view);
		Rect frameRect = new Rect();
		view.getGlobalVisibleRect(frameRect);
		Logger2.logNotice("Init " + frameRect.right + "/" + frameRect.left
				+ "/" + frameRect.bottom + "/" + frameRect.top);
		FrameSize.setSize(frameRect.right - frameRect.left, frameRect.bottom
				- frameRect.top);
	}

	/**
	 * Hides navigation and status bars in sticky immersive mode on the video container;
	 * handleError code 2 and onResume call it.
	 */
	private void hideSystemUi() {
		RelativeLayout main = (RelativeLayout) findViewById(R.id.broadcaster_video_view);
		main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Consumer thread that moves queued frames to MediaSync in pts order: under the bufferPusher
	 * monitor it takes the head audio frame or a whole video group into a local list, then hands
	 * that list over outside the monitor and wakes the producer.
	 */
	private final class BufferPusher extends Thread {

		/**
		 * Must be set before the thread starts; every queue, flag and lock is reached through it.
		 */
		BroadcastVideoCapturerCapturerActivity activity;

		@Override
		public final void run() {
			Logger2.logError("Pusher starteddddddddddddddddd");
			this.setName("BufferPusher");
			Vector<Frame> pushQueue = new Vector<Frame>();

			while (activity.running) {
				synchronized (activity.bufferPusher) {
					if (activity.canPush()) {
						if (activity.videoQueue.isEmpty() || activity.audioQueue.isEmpty()) {
							continue;
						}

						Frame videoFrame = activity.videoQueue.elementAt(0);
						Frame audioFrame = activity.audioQueue.elementAt(0);

						// The earlier head goes first, audio on ties; for example audio 1000 and
						// video 1200 move the audio frame, audio 1300 moves the video group.
						if (audioFrame.pts <= videoFrame.pts) {
							activity.audioQueue.removeElementAt(0);
							pushQueue.add(audioFrame);
						} else {
							// take the whole video frame group
							Frame tempFrame;
							// Takes frames up to and including the one with keyFrame set; canPush,
							// checked under the same monitor, guarantees such a frame is queued.
							do {
								tempFrame = activity.videoQueue.remove(0);
								pushQueue.add(tempFrame);
							} while (!tempFrame.keyFrame);

							Logger2.checkCondition(pushQueue.lastElement().keyFrame,
									"Last packet should have frame complete flag on");
						}
					}

					// Waits only when nothing was taken; woken by onFrame, onAudioParams and
					// releaseResources.
					if (activity.running && pushQueue.isEmpty()) {
						try {
							activity.bufferPusher.wait();
						} catch (InterruptedException ex) {
							Logger2.logException(ex);
						}
					}
				}

				// Packets are handed to MediaSync outside the bufferPusher monitor, so onFrame
				// can keep queueing during the push.
				while (activity.running && !pushQueue.isEmpty()) {
					Frame frame = pushQueue.remove(0);
					// mediaSync is read under the activity lock so releaseResources cannot stop it
					// in the middle of a hand-off.
					synchronized (activity) {
						if (activity.mediaSync != null) {
							activity.mediaSync.queuePacket(frame);
						}
					}
				}

				// Wakes a producer blocked in onFrame's back-pressure wait now that the queues
				// have shrunk.
				synchronized (activity.bufferPusher) {
					activity.bufferPusher.notify();
				}
			}

			// Frames taken but not handed over before running cleared are released here, along
			// with the stored SPS and PPS.
			for (int i = 0; i < pushQueue.size(); i++) {
				pushQueue.elementAt(i).release();
			}

			pushQueue.removeAllElements();

			if (activity.spsFrame != null) {
				activity.spsFrame.release();
				activity.spsFrame = null;
			}

			if (activity.ppsFrame != null) {
				activity.ppsFrame.release();
				activity.ppsFrame = null;
			}

			Logger2.logError("Pusher exited successfully");
		}
	}
}
