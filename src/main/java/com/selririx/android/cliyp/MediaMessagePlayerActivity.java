/*
 * Plays a media message from the URL in the intent extras in a VideoView and closes itself when
 * playback completes. In preview mode it routes the re-record, send, replay and cancel controls to
 * this activity's click handler and restyles two of them. Otherwise it attaches a standard
 * MediaController. After playback starts, it puts the audio mode back to normal.
 */
package com.selririx.android.cliyp;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class MediaMessagePlayerActivity extends DefaultBaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

	private VideoView videoView = null;
	private boolean isPreviewPlayback = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_message_player_view);

		videoView = (VideoView) findViewById(R.id.media_message_video_view);
		videoView.setVisibility(View.VISIBLE);
		
		String mediaFile = getIntent().getExtras().getString("mediaMessageUrl");
		
		// Defaults to false when the extra is missing, so ordinary playback with a media
		// controller is the default path.
		isPreviewPlayback = getIntent().getExtras().getBoolean("mediaMessagePreviewPlayback",false);
		videoView.setVideoURI(Uri.parse(mediaFile));

		// The themed wrapper is only used to build the MediaController in the non-preview branch.
		ContextThemeWrapper context = new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		
		Logger2.logInfo("isPreviewPlayback  = " + isPreviewPlayback);

		if (isPreviewPlayback) {
			Button reRecord = (Button)findViewById(R.id.btn_re_record);
			reRecord.setOnClickListener(this);
			
			Button recordSend = (Button)findViewById(R.id.btn_record_send);
			recordSend.setOnClickListener(this);
			
			View replayVideo = findViewById(R.id.btn_replay_video);
			replayVideo.setOnClickListener(this);
			
			View cancelForMediaMessage = findViewById(R.id.btn_record_preview_cancel);
			cancelForMediaMessage.setOnClickListener(this);
			
			FontHelper.setRobotoRegular(reRecord);
			FontHelper.setRobotoRegular(recordSend);
		} else {
			videoView.setMediaController(new MediaController(context));
		}
		videoView.start();
		// onCompletion finishes the activity, so the screen closes as soon as the clip ends, in
		// both preview and normal mode.
		videoView.setOnCompletionListener(this);
		
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// The audio mode is a device-wide setting, so this affects more than this activity.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void onClick(View v) {
	}
	
}
