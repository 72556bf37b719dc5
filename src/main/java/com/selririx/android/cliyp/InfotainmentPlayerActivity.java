/*
 * Plays clips in a VideoView and reports each clip it leaves. onCreate reads the starting clip
 * from the intent and finds its place in the category list; the previous and next buttons move
 * that index through playAt. videoId, category and clipCompleted always describe the clip on
 * screen, and sendFinishBroadcast reads them, so it runs before they change and once more when the
 * screen finishes. Back, the error dialog's OK and its cancel all end in finish; back and OK also
 * reopen the main screen when a new-video notification launched the player.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

/**
 * Plays one infotainment clip (extra infotainmentVideoURL) and steps through the clips of its
 * category (extra infotainmentCateVideosList) with the previous and next buttons. Leaving it sends
 * the local broadcast "activity-player-finish" with the last clip's id, which the clip lists mark
 * as watched.
 */
public class InfotainmentPlayerActivity extends DefaultBaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    VideoView player;
    /** "newVideoNotification" when a new-video notification opened the player. */
    String launchSource;
    private String videoUrl;
    private String videoId;
    private String category;
    private String quality;
    private ArrayList<InfotainmentVideo> videos;
    /**
     * Index of the current clip in videos; it stays -1 when the list is missing or holds no clip
     * with the starting id.
     */
    private int currentIndex = -1;
    /** Set once a clip has played to its end; the clip lists may then ask for a rating. */
    private boolean clipCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infotainment_player_view);

        Bundle extras = getIntent().getExtras();
        videoUrl = extras.getString("infotainmentVideoURL");
        videoId = extras.getString("infotainmentVideoId");
        category = extras.getString("infotainmentCategory");
        quality = extras.getString("infotainmentQuality");
        // The list of the clip's category; it may be absent, and then the previous and next
        // buttons do nothing.
        videos = (ArrayList<InfotainmentVideo>) extras.getSerializable("infotainmentCateVideosList");
        Logger2.logInfo("InfotainmentPlayer category = " + category + " quality = " + quality
                + " base = " + extras.getString("infotainmentBaseURL") + " id = " + extras.getInt("infotainmentID")
                + " max = " + extras.getInt("infotainmentMaxCount"));

        SharedPreferences sharedPreferences = getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        // Read once here; handleNotificationExit clears the stored value but not this field.
        launchSource = sharedPreferences.getString("infoPlayerLaunchedFrom", null);

        if (videos != null) {
            // The loop does not stop at a match, so if two clips share the id the last one wins.
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getVideoId() != null && videos.get(i).getVideoId().equals(videoId)) {
                    currentIndex = i;
                }
            }
        }

        player = (VideoView) findViewById(R.id.infotainment_player_video);
        player.setMediaController(new MediaController(this));
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        findViewById(R.id.btn_infotainment_previous).setOnClickListener(new PreviousClickListener());
        findViewById(R.id.btn_infotainment_next).setOnClickListener(new NextClickListener());

        play(videoUrl);
    }

    private void play(String url) {
        Logger2.logInfo("InfotainmentPlayer play " + videoId + " url = " + url);
        // A null or empty URL gets the error dialog instead of playback, so the user can only
        // leave.
        if (url == null || url.isEmpty()) {
            showErrorDialog();
            return;
        }
        player.setVideoURI(Uri.parse(url));
        player.start();
    }

    final void pause() {
        player.pause();
    }

    /** Plays the clip after the current one in the category list, if there is one. */
    static void playNextVideo(InfotainmentPlayerActivity activity) {
        // With currentIndex at -1 (starting clip not in the list), next plays the list's first
        // clip, since 0 is below any nonzero size.
        if (activity.videos != null && activity.currentIndex + 1 < activity.videos.size()) {
            activity.playAt(activity.currentIndex + 1);
        }
    }

    /** Plays the clip before the current one in the category list, if there is one. */
    static void playPreviousVideo(InfotainmentPlayerActivity activity) {
        if (activity.videos != null && activity.currentIndex > 0) {
            activity.playAt(activity.currentIndex - 1);
        }
    }

    private void playAt(int index) {
        // The broadcast and server log go out before the fields change, so they carry the outgoing
        // clip's id, category, position and completion.
        sendFinishBroadcast();
        // The new clip has not completed yet; onCompletion sets it again when it does.
        clipCompleted = false;
        currentIndex = index;
        InfotainmentVideo video = videos.get(index);
        videoId = video.getVideoId();
        category = video.getCategory();
        videoUrl = video.getVideoUrl();
        play(videoUrl);
    }

    /** Leaving a player opened from a notification goes to the infotainment page of the main screen. */
    final void handleNotificationExit() {
        SharedPreferences sharedPreferences = getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clears the stored launch source so a later plain launch is not treated as a notification
        // one.
        editor.putString("infoPlayerLaunchedFrom", null);
        // Page index 3 is the infotainment page; MainFragmentActivity.selectRequestedTab reads
        // this preference once and removes it.
        editor.putInt("mainFragmentTabToLaunch", 3);
        editor.commit();
        Intent intent = new Intent(this, MainFragmentActivity.class);
        // CLEAR_TOP lets an existing main screen come to the front and receive the request through
        // onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /** Tells the clip lists which clip was played and logs it to the server. */
    private void sendFinishBroadcast() {
        Intent intent = new Intent("activity-player-finish");
        // The extra is "showit" only after the clip played to its end, otherwise empty.
        intent.putExtra("infotainmentShowAd", clipCompleted ? "showit" : "");
        intent.putExtra("infotainmentVideoId", videoId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if (XMPPClient.getInstanse() != null) {
            // The position is the player's current position when the clip is left, and the time is
            // in whole seconds since the epoch.
            XMPPClient.getInstanse().sendInfotainmentLogToServer(videoId, category, "",
                    String.valueOf(player.getCurrentPosition()),
                    DevUtil.isWifiConnected(getApplicationContext()) ? "wifi" : "mobile", "",
                    String.valueOf(System.currentTimeMillis() / 1000), "0", "0", "0");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        clipCompleted = true;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger2.logError("InfotainmentPlayer error what = " + what + " extra = " + extra);
        showErrorDialog();
        // Returning true marks the error as handled, so the player does not go on to call
        // onCompletion and the clip does not count as completed.
        return true;
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Error);
        builder.setMessage(R.string.str_error_during_video_playback);
        builder.setPositiveButton(R.string.string_ok, new ErrorOkListener());
        builder.setOnCancelListener(new ErrorCancelListener());
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (launchSource != null && launchSource.equals("newVideoNotification")) {
                handleNotificationExit();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The broadcast and stopPlayback happen only on the first call; a later finish while the
        // activity is already finishing skips them.
        if (!isFinishing()) {
            sendFinishBroadcast();
            player.stopPlayback();
        }
        super.finish();
    }

    class ErrorOkListener implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialoginterface, int i1)
        {
            if (launchSource != null && launchSource.equals("newVideoNotification"))
            {
                handleNotificationExit();
            }
            finish();
        }
    }

    class ErrorCancelListener implements DialogInterface.OnCancelListener
    {
        public void onCancel(DialogInterface dialoginterface)
        {
            // Cancelling the dialog closes the player without the notification exit that OK
            // performs.
            finish();
        }
    }

    class PreviousClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            if (player != null)
            {
                // Playback pauses even when there is no earlier clip, so at the start of the list
                // this button only pauses.
                pause();
            }
            InfotainmentPlayerActivity.playPreviousVideo(InfotainmentPlayerActivity.this);
        }
    }

    class NextClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            if (player != null)
            {
                // As with previous, at the end of the list this only pauses the current clip.
                pause();
            }
            InfotainmentPlayerActivity.playNextVideo(InfotainmentPlayerActivity.this);
        }
    }
}
