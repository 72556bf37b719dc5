/*
 * Records a short audio or video message of up to twenty seconds, then lets the user record again,
 * discard it, or send it to a contact. The intent extras choose the recipient, the message id that
 * names the output files, and audio or video mode. Video mode builds its Muxer only once the
 * TextureView supplies a surface; audio mode builds it in onCreate. While recording, a Handler
 * tick updates the timer and progress bar every second and opens the options dialog at the limit.
 * Sending writes a PNG thumbnail for video, stores the message row, starts the upload and
 * finishes; finish and onPause both stop the recorder and unmute the microphone.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.util.BooleanCallback;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.muxer.Muxer;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.MediaUploadHandler;
import com.selririx.xmpp.PendingMessage;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own click listener for every control, its own Handler callback for timer
 * messages, and its own surface texture listener for the video preview.
 */
public class CreateMediaMessage extends DefaultBaseActivity implements
Handler.Callback, SurfaceHolder.Callback,
TextureView.SurfaceTextureListener, OnClickListener, BooleanCallback {
	private ImageButton cameraButton;
	private ImageButton flashButton;
	private ImageButton speakerButton;
	private ImageButton micButton;
	private Button recordStartButton;
	private  Button recordDoneButton;
	private ImageButton recordCancelButton;
	private TextView durationText;
	private Handler handler;
	/**
	 * These are the two message codes that handleMessage acts on.
	 */
	private final int MSG_DISMISS_PROGRESS = 1;
	private final int MSG_TICK = 2;


	/**
	 * This is the contact record the message is addressed to; onCreate never leaves it null.
	 */
	Listing mediaMessage;
	private ProgressDialog progressDialog = null;

	private MediaUploadHandler progressTracker = null;
	private boolean isPaused = false;
	private TextureView surfaceView = null;
	/**
	 * This is the output path for the recording; re-recording deletes the file and reuses the same
	 * path.
	 */
	String filePath = null;
	/**
	 * It stays null for audio messages, and is set back to null when the thumbnail file cannot be
	 * opened.
	 */
	String thumbFilePath = null;
	boolean  isAudio = false;
	/**
	 * It stays null until onCreate (audio mode) or onSurfaceTextureAvailable (video mode) builds
	 * it, so most uses check for null first.
	 */
	Muxer mediaRecorder;
    /**
     * This is the recording limit in seconds; the timer stops there and the progress bar
     * percentage is computed from it.
     */
    final int MAX_DURATION = 20;

	String mediaMessageId = null;

	private boolean useFrontCamera = true;
	private boolean flashOn = false;
	 
	 /**
	  * This counts timer ticks since recording started; showStopOptionsDialog resets it to zero.
	  */
	 int elapsedSeconds = 0;

	 /**
	  * The last surface texture and its size are kept so initMP4Recoreder can rebuild the Muxer
	  * after the user chooses to record again.
	  */
	 private SurfaceTexture surfaceTexture = null;
	    private int surfaceWidth = 0;
	    private int surfaceHeight = 0;


    private ProgressBar progressBar;


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_messaging_view);

		String profileFriendsJID="";
		// getExtras() is used without a null check, so the starting intent must carry extras.
		profileFriendsJID=getIntent().getExtras().getString("profileContactId");
		String profileContactHost=getIntent().getExtras().getString("profileContactHost");
		String profileContactGroupId=getIntent().getExtras().getString("profileContactGroupId");

		this.mediaMessage = XMPPClient.getInstanse().friendsDataBase.getContactByGroup(new ContactKey(profileFriendsJID,profileContactHost), profileContactGroupId);
		if(this.mediaMessage == null) {
			// If the contact is not in the database, a placeholder Listing is built from the JID
			// and host, with the JID filling most of its name fields.
			this.mediaMessage = new Listing(profileFriendsJID,profileContactHost,profileFriendsJID,null,profileFriendsJID,profileFriendsJID,profileFriendsJID,null,-1,null,-1,-1);
		}

		this.mediaMessageId  = getIntent().getExtras().getString("mediaMessageId");
		this.isAudio  = getIntent().getExtras().getBoolean("mediaMessageIsAudio",false);


		recordStartButton = (Button)findViewById(R.id.btn_record_start);
		recordDoneButton = (Button)findViewById(R.id.btn_record_done);
		recordCancelButton = (ImageButton)findViewById(R.id.btn_record_cancel);
		durationText = (TextView)findViewById(R.id.txt_record_duration);

		FontHelper.setOpenSansBold(recordStartButton);
		FontHelper.setOpenSansBold(recordDoneButton);
		FontHelper.setOpenSansRegular(durationText);


		findViewById(R.id.btn_record_cancel).setOnClickListener(this);
		findViewById(R.id.btn_record_done).setOnClickListener(this);
		findViewById(R.id.btn_record_start).setOnClickListener(this);

		cameraButton = (ImageButton)findViewById(R.id.image_record_camera);
		cameraButton.setOnClickListener(this);
		micButton = (ImageButton)findViewById(R.id.image_record_mic);
		micButton.setOnClickListener(this);
		flashButton = (ImageButton)findViewById(R.id.image_record_flash);
		flashButton.setOnClickListener(this);
		speakerButton = (ImageButton)findViewById(R.id.image_record_speaker);
		speakerButton.setOnClickListener(this);

		findViewById(R.id.record_done_view).setVisibility(View.GONE);
		this.recordStartButton.setText(this.getResources().getString(R.string.str_record));
		// The tag on the start button holds the mode: 1 means the next press starts recording, and
		// 0 means it stops and opens the options dialog.
		this.recordStartButton.setTag(Integer.valueOf(1));

		surfaceView = (TextureView) findViewById(R.id.media_message_surface_view);
        surfaceView.setSurfaceTextureListener(this);

		// The file is named after the message id in the external storage root; for example, an id
		// of m1 gives m1.mp4 there.
		this.filePath = new File(Environment.getExternalStorageDirectory(), mediaMessageId).toString()+".mp4";
		Logger2.logInfo("Mp4 file name = "+this.filePath);

		handler = new Handler(this);

		if(isAudio) {
			cameraButton.setVisibility(View.GONE);
			flashButton.setVisibility(View.GONE);
			speakerButton.setVisibility(View.GONE);
			micButton.setVisibility(View.GONE);
			surfaceView.setVisibility(View.GONE);
		} else {
			// In video mode the toggle states live in the button tags, starting false, and the
			// microphone is explicitly unmuted.
			speakerButton.setVisibility(View.GONE);
			cameraButton.setTag(Boolean.valueOf(false));
			speakerButton.setTag(Boolean.valueOf(false));
			micButton.setTag(Boolean.valueOf(false));
			setMicMuted(((Boolean)micButton.getTag()).booleanValue());
		}
		Display display = getWindowManager().getDefaultDisplay();
		if(isAudio) {
			// Audio mode builds the Muxer here, with no texture and the display size, because in
			// this mode the surface view is hidden.
			mediaRecorder = new Muxer(this.filePath, null,useFrontCamera, -1, this.isAudio, display.getWidth(), display.getHeight());
		}

		durationText.setVisibility( View.INVISIBLE);
		durationText.setText("00:00");
        progressBar = (ProgressBar)findViewById(R.id.progress_bar_recording);
	}

	/**
	 * startRecording switches the button to stop mode, starts capture if a recorder exists, and
	 * schedules the first timer tick one second later.
	 */
	final void startRecording() {
		this.recordStartButton.setTag(Integer.valueOf(0));
		this.recordStartButton.setText(this.getResources().getString(R.string.str_stop));

		if(this.mediaRecorder != null) {
			this.mediaRecorder.startCapture();
		}

		handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
		recordStartButton.setText(this.getResources().getString(R.string.str_stop));


		durationText.setVisibility( View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.image_record_camera:
            // The camera only switches when a recorder exists; the flash is reset to off and stays
            // usable only if the new camera supports a torch.
            if (mediaRecorder != null) {
                useFrontCamera = !useFrontCamera;

                mediaRecorder.switchCamera(useFrontCamera);

            }
            flashOn = false;
            flashButton.setSelected(true);

            if(mediaRecorder != null && mediaRecorder.isTorchSupported()) {
                flashButton.setClickable(true);
                flashButton.setAlpha(1f);
            } else {
                flashButton.setClickable(false);
                flashButton.setAlpha(0.5f);
            }
			break;
		case R.id.image_record_mic:
			setMicMuted(!((Boolean)micButton.getTag()).booleanValue());
			break;
		case R.id.image_record_flash:
            flashButton.setSelected(true);
            flashButton.setTag(false);
            flashButton.setOnClickListener(this);

            if(mediaRecorder.isTorchSupported()) {
                flashButton.setClickable(true);
                changeFlashState();
            } else {
                flashButton.setClickable(false);
                flashButton.setAlpha(0.5f);
            }

			break;
		case R.id.btn_record_start:
Logger2.logInfo("btn_record_start 123");
			// The button tag decides the action: 1 starts recording, and any other value stops and
			// shows the options.
			if(((Integer)v.getTag()).intValue() == 1) {
				Logger2.logInfo("btn_record_start 111");
				startRecording();
			} else {
				Logger2.logInfo("btn_record_start 222");
				showStopOptionsDialog();
			}
			break;
		case R.id.btn_record_done:
			showStopOptionsDialog();
			break;
		case R.id.image_record_speaker:
			changeSpeakerState();
			break;
		case R.id.btn_record_cancel:
			finish();
			break;
		}
	}


	/**
	 * finish stops the recorder and resets the system-wide microphone mute, so leaving the screen
	 * does not leave the mic muted.
	 */
	@Override public void finish() {
		super.finish();
		if(mediaRecorder != null) {
			mediaRecorder.stop();
		}
		micButton.setTag(Boolean.valueOf(false));
		setMicMuted(((Boolean)micButton.getTag()).booleanValue());
	}

	@Override protected void onPause() {
		super.onPause();
		// Pausing ends the activity, so a recording in progress is abandoned when the screen goes
		// to the background.
		finish();
	}

	@Override
	public boolean handleMessage(Message message) {
		switch(message.what) {
		case MSG_DISMISS_PROGRESS:
			Object sentToContact = message.obj;
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			break;

		case MSG_TICK:
			// For example, at tick 7 the text becomes 00:07 and the progress becomes (7/20)*100 =
			// 35.
			elapsedSeconds += 1;
			durationText.setText("00:"+String.format("%02d", elapsedSeconds));

			// Below the limit the next tick is rescheduled; at 20 the dialog opens and cancels any
			// pending ticks.
			if(elapsedSeconds < MAX_DURATION) {
		handler.sendEmptyMessageDelayed(MSG_TICK, 1000);

			} else {
				showStopOptionsDialog();
			}
            // The cast to float avoids integer division, which would give 0 for every tick before
            // the last.
            progressBar.setProgress((int)(((float)elapsedSeconds/MAX_DURATION) * 100));
			Logger2.logInfo("curr duration = "+elapsedSeconds);


			break;

		default:
			break;
		}
		// Returning false lets Handler.handleMessage also run, but a plain Handler does nothing
		// there.
		return false;
            }

	/**
	 * This builds a Muxer from the last saved texture, its size, the camera choice and the display
	 * rotation, then calls resume on it.
	 */
	final void initMP4Recoreder() {
		Logger2.logInfo("going to initMP4Recoreder");
		int rotation = DevUtil.getDisplayRotationDegrees(getWindowManager(), getResources());
		mediaRecorder = new Muxer(this.filePath, surfaceTexture, useFrontCamera, rotation, this.isAudio, surfaceWidth, surfaceHeight);
		mediaRecorder.resume();
	}


	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A recorder bound to an earlier texture is stopped and dropped before a new one is built
        // for this texture.
        if(mediaRecorder != null) {
            mediaRecorder.stopCapture(true);
            mediaRecorder = null;

        }
        surfaceTexture = texture;

        surfaceWidth = width;
        surfaceHeight = height;

        initMP4Recoreder();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width,
			int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		// Returning false means the TextureView does not release the texture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {

	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger2.logInfo("enter here");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger2.logInfo("enter here");
	}

	/**
	 * This stops capture, cancels the timer and resets the UI to record mode, then shows a
	 * four-button dialog with the recording controls hidden.
	 */
	private void showStopOptionsDialog() {
		if((mediaRecorder != null)) {
			mediaRecorder.stopCapture(false);
		}
		handler.removeMessages(MSG_TICK);
		// The length is copied before the reset so the send action can still report the recorded
		// duration.
		final int recordedSeconds = elapsedSeconds;
		elapsedSeconds = 0;
		durationText.setText("00:00");
		progressBar.setProgress(0);
		this.recordStartButton.setTag(Integer.valueOf(1));
		this.recordStartButton.setText(this.getResources().getString(R.string.str_record));

		findViewById(R.id.message_record_controlls_view).setVisibility(View.GONE);

		//showing do you want save dialog        
		LayoutInflater layoutInflater=LayoutInflater.from(CreateMediaMessage.this);
		View alertView=layoutInflater.inflate(R.layout.multiable_options_alert_view, null);


		ContextThemeWrapper themedContext = new ContextThemeWrapper( CreateMediaMessage.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
		final AlertDialog alertDialog = new AlertDialog.Builder(themedContext).create();
		alertDialog.setView(alertView);

		Button alert1 = (Button)alertView.findViewById(R.id.btn_alert_1);
		Button alert2 = (Button)alertView.findViewById(R.id.btn_alert_2);
		Button alert3 = (Button)alertView.findViewById(R.id.btn_alert_3);
		Button alert4 = (Button)alertView.findViewById(R.id.btn_alert_4);

		FontHelper.setRobotoRegular(alert1);
		FontHelper.setRobotoRegular(alert2);
		FontHelper.setRobotoRegular(alert3);
		FontHelper.setRobotoRegular(alert4);

		// The first option is hidden, and its only action is to dismiss the dialog.
		alert1.setVisibility(View.GONE);
		alert1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				alertDialog.dismiss();

			}
		});

		// Record again: delete the old file, replace the recorder, and start a new recording at
		// the same path.
		alert2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				alertDialog.dismiss();
				findViewById(R.id.message_record_controlls_view).setVisibility(View.VISIBLE);
				File oldFile = new File(filePath);
				if(oldFile.exists()) {
					boolean didFileDelete = oldFile.delete();
					Logger2.logInfo("Deleting "+filePath+" is done = "+didFileDelete);
				}

				if(mediaRecorder != null) {
					mediaRecorder.stop();
					mediaRecorder = null;
				}
				initMP4Recoreder();
				startRecording();

			}
		});
		// Discard: close the activity without sending anything.
		alert3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				finish();
			}
		});
		// Send: make a thumbnail for video, store the message, start the upload, then close.
		alert4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();

				if(!isAudio) {
				try {
					Logger2.logInfo("new filePath = "+filePath);
					// createVideoThumbnail may return null; a PNG file is still created and closed
					// in that case, and its path is kept.
					Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(filePath,MediaStore.Images.Thumbnails.MICRO_KIND);
					thumbFilePath = new File(Environment.getExternalStorageDirectory(), mediaMessageId).toString()+".png";
					Logger2.logInfo("thumbFilePath = "+thumbFilePath);
					FileOutputStream thumbWirter = new FileOutputStream(thumbFilePath);
					Logger2.logInfo(" thumbWirter = "+thumbWirter);
					Logger2.logInfo(" bmThumbnail = "+bmThumbnail);
					if(bmThumbnail != null) {
bmThumbnail.compress(Bitmap.CompressFormat.PNG, 100, thumbWirter);
					}
					thumbWirter.close();

                                              } catch (FileNotFoundException e) {
					e.printStackTrace();
					// If the thumbnail file cannot be opened, the message is sent without a
					// thumbnail path.
					thumbFilePath = null;
				} catch (IOException e) {
					e.printStackTrace();
				}


				}


				PendingMessage messageTobeSend = new PendingMessage(mediaMessage,mediaMessageId,filePath,thumbFilePath,isAudio,recordedSeconds,System.currentTimeMillis());
				// The message row is stored before the upload starts, using the fields of the
				// pending message.
				XMPPClient.getInstanse().friendsDataBase.accountTable.addMediaMessage(messageTobeSend.messageId, messageTobeSend.filePath, messageTobeSend.thumbPath, 2, messageTobeSend.duration, messageTobeSend.timestamp);
				XMPPClient.getInstanse().startUploadMediaFileAndThumbNail(messageTobeSend);
				finish();

			}
		});

		Logger2.logInfo("alertDialog = "+alertDialog);
		alertDialog.show();
	}
	private void changeFlashState() {
		Logger2.logError("[KK] changeFlashState");
	    // The button's selected state is the inverse of flashOn.
	    flashOn = !flashOn;
        flashButton.setSelected(!flashOn);
        mediaRecorder.setTorch(flashOn);
	}

	private void changeSpeakerState() {
		Logger2.logError("[KK] changeSpeakerState");

		AudioManager m_amAudioManager;
		m_amAudioManager = (AudioManager)this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		// This toggles the speakerphone; the button is marked selected, and its tag set true, when
		// the speaker is turned off.
		if (m_amAudioManager.isSpeakerphoneOn()) {
			Logger2.logError("[KK] changeSpeakerState mute speaker phone");
            speakerButton.setSelected(true);
            speakerButton.setTag(true);

			m_amAudioManager.setSpeakerphoneOn(false);
		} else { 
			Logger2.logError("[KK] changeSpeakerState unmute speaker phone");
            speakerButton.setSelected(false);
            speakerButton.setTag(false);
			m_amAudioManager.setSpeakerphoneOn(true);
		} 

	}
	/**
	 * This sets the system-wide microphone mute and mirrors it into the button's selected state
	 * and tag, which onClick and finish read.
	 */
	private void setMicMuted(boolean mute) {
		Logger2.logError("[KK] changeMuteState isMicrophone = " + true + " mute = " + mute);

		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMicrophoneMute(mute);
        micButton.setSelected(mute);
        micButton.setTag(Boolean.valueOf(mute));
	} 
	/**
	 * This is the BooleanCallback hook; headset plug changes are ignored here.
	 */
	@Override
	public final void onHeadsetPlugChanged(boolean success) {

	} 



}
