package com.selririx.android.cliyp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selririx.android.cliyp.AppRun.await;
import static com.selririx.android.cliyp.AppRun.find;
import static com.selririx.android.cliyp.AppRun.idle;
import static com.selririx.android.cliyp.AppRun.layout;
import static com.selririx.android.cliyp.AppRun.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.stubs.AppServers;
import com.selririx.stubs.ShadowCoreSdkInterface;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.videocontrol.AppConfig;
import com.selririx.videocontrol.CallController;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Calls as a user makes and takes them, from the app's start: Bob (15550002) is a friend synced
 * through the core's stand-in, which also carries the calls (ShadowXMPPClient, ShadowCoreSdkInterface).
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	private final AppRun run = new AppRun();
	private final Application app = run.app;
	private XMPPClient client;
	private MainFragmentActivity main;
	/** The id of the call Bob placed last. */
	private String callId;

	@Test
	public void aCallFromBobsProfileRingsIsAnsweredMutedPutOnTheSpeakerAndHungUpAndOnceRejected() throws Exception {
		startApp();
		CallActivityNew screen = callBob();
		ShadowCoreSdkInterface.peerAnswers(true);
		idle();
		CallController call = CallController.getInstance();
		assertEquals(4, call.getCallState().getStatus());
		assertEquals(screen.getString(R.string.str_on_call), text(screen, R.id.calleeSubtitle));
		AppConfig.AudioState audio = AppConfig.getInstance().getState();
		boolean mic = audio.micMuted, speaker = audio.speakerOn;
		screen.findViewById(R.id.callerImageMic).performClick();
		screen.findViewById(R.id.callerImageSpeaker).performClick();
		assertTrue(mic != audio.micMuted && speaker != audio.speakerOn);
		screen.findViewById(R.id.callerButtonReject).performClick();
		idle();
		assertEquals(-1, call.getCallState().getStatus());
		assertEquals(27, call.getCallState().getEndReason());
		assertTrue(screen.isFinishing());
		assertEquals("27", open(CallActivityDisconnect.class).getIntent().getStringExtra("keyCallError"));

		screen = callBob();
		ShadowCoreSdkInterface.peerAnswers(false);
		idle();
		call = CallController.getInstance();
		assertEquals(-1, call.getCallState().getStatus());
		assertEquals(3, call.lastCallStatus);
		assertTrue(screen.isFinishing());
		assertEquals("27", open(CallActivityDisconnect.class).getIntent().getStringExtra("keyCallError"));
	}

	/** The new-group picker (chat tab, create group): a number typed into its search is called by its audio button, Bob's. */
	@Test
	public void aNumberTypedIntoThePickersSearchIsCalledByItsAudioButton() {
		startApp();
		run.chatRows();
		main.findViewById(R.id.btn_action_bar_create_group).performClick();
		EditGroupContactsActivity pick = run.open(EditGroupContactsActivity.class);
		((EditText) pick.findViewById(R.id.search_edit_text)).setText("5550002");
		pick.findViewById(R.id.btn_audio_selection).performClick();
		idle();
		CallActivityNew screen = open(CallActivityNew.class);
		assertEquals(3, CallController.getInstance().getCallState().getStatus());
		assertEquals("Bob", text(screen, R.id.calleeTitle));
	}

	@Test
	public void anAnsweredCallIsMutedPutOnTheSpeakerAndHungUp() throws Exception {
		startApp();
		CallActivityNew screen = incomingCall("Audio");
		CallController call = CallController.getInstance();
		// both ends took a relay on the call's server: this one's, and the caller's passed on by the server
		assertEquals("127.0.0.1", client.getConnectionDetails().getLocalRelayIP());
		assertEquals("127.0.0.1", client.getConnectionDetails().getRemoteRelayIP());
		assertEquals(3479, client.getConnectionDetails().getRemoteRelayPort());
		screen.findViewById(R.id.calleeButtonAccept).performClick();
		idle();
		assertEquals(4, call.getCallState().getStatus());
		assertEquals(screen.getString(R.string.str_on_call), text(screen, R.id.callerSubtitle));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		screen.findViewById(R.id.calleeImageMic).performClick();
		assertTrue(audio.isMicrophoneMute());
		boolean speaker = audio.isSpeakerphoneOn();
		screen.findViewById(R.id.calleeImageSpeaker).performClick();
		assertEquals(!speaker, audio.isSpeakerphoneOn());
		// video on, the other camera, video off
		View video = screen.findViewById(R.id.calleeImageVideoOnOff);
		video.performClick();
		assertTrue(video.isSelected() && client.getConnectionDetails().isEnabledLocalCamera());
		boolean front = client.getConnectionDetails().isFrontCamInUse();
		screen.findViewById(R.id.calleeImageCamera).performClick();
		assertEquals(!front, client.getConnectionDetails().isFrontCamInUse());
		video.performClick();
		assertFalse(video.isSelected() || client.getConnectionDetails().isEnabledLocalCamera());

		screen.findViewById(R.id.calleeButtonDisconnect).performClick();
		idle();
		assertEquals(-1, call.getCallState().getStatus());
		// the call had the speaker on (from the earpiece) and the mic muted: hung up, the audio is back to normal
		assertTrue(!speaker && audio.getMode() == AudioManager.MODE_NORMAL && !audio.isSpeakerphoneOn() && !audio.isMicrophoneMute());
		assertTrue(screen.isFinishing());
		assertEquals("27", open(CallActivityDisconnect.class).getIntent().getStringExtra("keyCallError"));

		// An answered video call needs the camera, which this host has not: it ends with reason 30
		screen = incomingCall("Video");
		screen.findViewById(R.id.calleeButtonAccept).performClick();
		idle();
		assertEquals(30, CallController.getInstance().getCallState().getEndReason());
		assertTrue(screen.isFinishing());

		// On a phone with a front camera, another call, answered, muted and on the speaker: Home leaves the
		// screen, whose video views got their surfaces when it was drawn; the call goes on from CallService,
		// and the app's task removed ends it
		Camera.CameraInfo lens = new Camera.CameraInfo();
		lens.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, lens);
		screen = incomingCall("Audio");
		for (int id : new int[] {R.id.callActivityPlayerView, R.id.textureViewCamera}) {
			TextureView view = screen.findViewById(id);
			view.setSurfaceTexture(new SurfaceTexture(0));
			view.getSurfaceTextureListener().onSurfaceTextureAvailable(view.getSurfaceTexture(), 1080, 1920);
		}
		screen.findViewById(R.id.calleeButtonAccept).performClick();
		idle();
		screen.findViewById(R.id.calleeImageMic).performClick();
		screen.findViewById(R.id.calleeImageSpeaker).performClick();
		run.shown.userLeaving().pause().stop();
		Intent started; // the services started before it passed over
		while (!CallService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
		}
		CallService service = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1).get();
		idle();
		call = CallController.getInstance();
		assertTrue(call.getCallState().getStatus() == 4 && call.isCallServiceRunning() && shadowOf(service).getLastForegroundNotification() != null);
		assertTrue(audio.getMode() == AudioManager.MODE_IN_COMMUNICATION && audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
		service.onTaskRemoved(main.getIntent());
		idle();
		assertEquals(29, call.getCallState().getEndReason());
		assertTrue(audio.getMode() == AudioManager.MODE_NORMAL && !audio.isSpeakerphoneOn() && !audio.isMicrophoneMute());
	}

	@Test
	public void aCallTheCallerEndsWhileRingingIsMissedInTheHistoryWithTheMessageHeLeft() throws Exception {
		startApp();
		CallActivityNew screen = incomingCall("Audio");
		ShadowCoreSdkInterface.peerLeft();
		idle();
		assertTrue(screen.isFinishing());
		View row = historyRows().getChildAt(0);
		TextView name = (TextView) find(row, R.id.contact_name);
		assertEquals("Bob", name.getText().toString());
		assertEquals(app.getResources().getColor(R.color.color_text_view_missed_call), name.getCurrentTextColor());

		// Bob leaves a video message for the call, recorded on S3: the row offers it, a tap downloads it and opens its player
		File recording = new File(app.getFilesDir(), "message.mp4");
		Files.write(recording.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		run.putS3Object("Live/IN_15550002/" + callId + ".mp4", recording);
		String url = "http://media.example/" + client.xmppGetBucketName() + "/Live/IN_15550002/" + callId + ".mp4";
		ShadowXMPPClient.mediaMessageFrom("15550002", "12015550001", callId, "Video", url, url.replace(".mp4", ".png"), 5);
		idle();
		row = historyRows().getChildAt(0);
		assertEquals(View.VISIBLE, find(row, R.id.message_state_view).getVisibility());
		find(row, R.id.btn_message_state).performClick();
		assertEquals(5, client.friendsDataBase.accountTable.get(0).getMediaMessageState());
		await("the message's state: played (6)", () -> client.friendsDataBase.accountTable.get(0).getMediaMessageState() == 6);
		String played = open(MediaMessagePlayerActivity.class).getIntent().getStringExtra("mediaMessageUrl");
		assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(new File(played).toPath()));
	}

	@Test
	public void aCallWhoseNetworkDropsIsReconnectedAndCancelOnTheReconnectScreenEndsIt() throws Exception {
		startApp();
		CallActivityNew screen = incomingCall("Audio");
		CallController call = CallController.getInstance();
		screen.findViewById(R.id.calleeButtonAccept).performClick();
		idle();
		// the network drops (the media stalls, the login drops) and comes back: the media flows again, the call goes on
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		network(null);
		network(active);
		assertTrue(client.getConnectionDetails().getCurrentCallBitRate() > 0 && call.getCallState().getStatus() == 4);
		// it drops again and comes back as Wi-Fi, which the call's relay was not taken on: the login restarts the call
		network(null);
		network(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		screen = open(CallActivityNew.class); // the restarted call's, started after the reconnect screen
		ReconnectCallActivity reconnect = open(ReconnectCallActivity.class);
		reconnect.findViewById(R.id.reconnect_cancel_button).performClick();
		idle();
		assertEquals(-1, CallController.getInstance().getCallState().getStatus());
		assertEquals(27, CallController.getInstance().getCallState().getEndReason());
		assertTrue(reconnect.isFinishing() && screen.isFinishing());
	}

	@Test
	public void aRejectedCallEndsWithoutTheCallEndScreenAndClearAllEmptiesTheCallHistory() throws Exception {
		startApp();
		CallActivityNew screen = incomingCall("Audio");
		CallController call = CallController.getInstance();
		screen.findViewById(R.id.calleeButtonReject).performClick();
		idle();
		assertEquals(-1, call.getCallState().getStatus());
		assertEquals(27, call.getCallState().getEndReason());
		assertTrue(screen.isFinishing() && call.isCallCleared());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertEquals(1, client.friendsDataBase.accountTable.get(0).getCallState()); // incoming, not missed
		assertEquals(1, historyRows().getAdapter().getCount());
		main.optionsButton.performClick();
		find(main.getWindow().getDecorView(), R.id.btn_fragment_menu_clear_history).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_yes).performClick();
		idle();
		assertTrue(client.friendsDataBase.accountTable.isEmpty());
		assertEquals(0, historyRows().getAdapter().getCount());
	}

	/** The device's network becomes the one given (null: none), as Android tells it, and some seconds pass. */
	private void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
	}

	/** The rows of the calls tab, after a tap on the tab. */
	private ListView historyRows() {
		((View) main.tabLayout.getTabAt(1).getCustomView().getParent()).performClick();
		idle();
		layout(main);
		return (ListView) main.getCurrentFragment().getView().findViewById(R.id.common_tab_list);
	}

	/** Bob's profile, its audio-call button: the call rings on Bob's phone. */
	private CallActivityNew callBob() {
		ListView contacts = main.getFragmentAt(0).getView().findViewById(R.id.common_tab_list);
		find(contacts.getChildAt(0), R.id.btn_contact_profile).performClick();
		open(ProfileViewActivity.class).findViewById(R.id.img_btn_audio).performClick();
		idle();
		CallActivityNew screen = open(CallActivityNew.class);
		assertEquals(3, CallController.getInstance().getCallState().getStatus());
		assertEquals(screen.getString(R.string.callee_subtitle_ringing), text(screen, R.id.calleeSubtitle));
		return screen;
	}

	/** Bob calls: the server hands the call over, the core connects and the incoming-call screen rings. */
	private CallActivityNew incomingCall(String media) throws Exception {
		callId = ShadowXMPPClient.callFrom("15550002", "12015550001", media);
		idle();
		CallActivityNew screen = open(CallActivityNew.class);
		assertEquals(3, CallController.getInstance().getCallState().getStatus());
		assertEquals(screen.getString(R.string.str_incoming_call), text(screen, R.id.callerSubtitle));
		return screen;
	}

	/**
	 * Starts the app for a registered user whose phone book holds Bob, who uses the app too and is a
	 * friend, on a device with what a phone has: its battery's state and external storage with room.
	 */
	private void startApp() {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 65536, 65536, 65536);
		run.start("15550002");
		client = run.client;
		main = run.main;
	}

	private <T extends Activity> T open(Class<T> type) {
		return run.open(type);
	}
}
