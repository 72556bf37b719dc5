package com.selririx.android.cliyp;

import static com.selririx.android.cliyp.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selririx.cliyp.registration.SignUpTest;
import com.selririx.stubs.AppServers;
import com.selririx.xmpp.CustomFirebaseMessagingService;
import com.selririx.xmpp.XMPPClient;
import com.selririx.xmpp.XMPPService;
import com.sliq.android.sliq.R;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The infotainment tab from the app's start, with the listings server's clips (the stand-in's
 * infotainment.json: news n1 and n2, music m1, sports s1); beside its new-clip pushes, the app's
 * other pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class InfotainmentTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	private MainFragmentActivity main;

	@Test
	public void theSyncAfterLoginShowsTheUnseenCountsOnTheTabAndItsCategories() throws Exception {
		ListView categories = infotainmentTab();
		TextView badge = (TextView) main.tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_unseen_clips_number);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the sync starts 10 s after login
		await("the tab's unseen count", () -> badge.length() > 0);
		assertEquals("4", badge.getText().toString());
		View news = row(categories, 0), music = row(categories, 1), sports = row(categories, 2);
		assertEquals("2", text(news, R.id.left_category_unseen_clips_number));
		assertEquals("1", text(music, R.id.right_category_unseen_clips_number));
		assertEquals("1", text(sports, R.id.left_category_unseen_clips_number));
		assertEquals(View.INVISIBLE, news.findViewById(R.id.right_category_unseen_clips_number).getVisibility()); // entertainment
		// the tab shown again resets its count, and its badge goes
		main.tabLayout.getTabAt(2).select();
		main.tabLayout.getTabAt(3).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void aCategoryListsItsClipsWithThumbnailsAndAClipPlaysWithNextAndPrevious() throws Exception {
		ListView categories = infotainmentTab();
		categories.getChildAt(0).findViewById(R.id.btn_left_infotainment).performClick(); // news
		Intent open = waitForStart();
		InfotainmentClipsActivity list = Robolectric.buildActivity(InfotainmentClipsActivity.class, open).setup().get();
		ListView clips = (ListView) list.findViewById(R.id.clips_tab_list);
		shadowOf(clips).populateItems();
		assertEquals(2, clips.getChildCount());
		assertEquals("Morning headlines", text(clips.getChildAt(0), R.id.videoTitle));
		assertEquals("Evening bulletin", text(clips.getChildAt(1), R.id.videoTitle));
		ImageView thumbnail = (ImageView) clips.getChildAt(0).findViewById(R.id.clip_video_content);
		await("the clip's thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable);
		assertEquals(8, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		thumbnail.performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		InfotainmentPlayerActivity player = Robolectric.buildActivity(InfotainmentPlayerActivity.class, delivered).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.infotainment_player_video);
		assertEquals("http://cdn.example/app/news/n1/playlist.m3u8", shadowOf(video).getVideoURIString());
		player.findViewById(R.id.btn_infotainment_next).performClick();
		assertEquals("http://cdn.example/app/news/n2/playlist.m3u8", shadowOf(video).getVideoURIString());
		player.findViewById(R.id.btn_infotainment_next).performClick();
		assertEquals("http://cdn.example/app/news/n2/playlist.m3u8", shadowOf(video).getVideoURIString());
		player.findViewById(R.id.btn_infotainment_previous).performClick();
		player.findViewById(R.id.btn_infotainment_previous).performClick();
		assertEquals("http://cdn.example/app/news/n1/playlist.m3u8", shadowOf(video).getVideoURIString());

		// back on the tab (from another one), the watched category's tile shows one of its clips' thumbnails
		main.tabLayout.getTabAt(2).select();
		main.tabLayout.getTabAt(3).select();
		ImageButton newsTile = (ImageButton) categories.getChildAt(0).findViewById(R.id.btn_left_infotainment);
		await("the news tile's thumbnail", () -> newsTile.getDrawable() instanceof BitmapDrawable);
		assertEquals(8, ((BitmapDrawable) newsTile.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void newClipsPushesShowTheirNotificationsWithThumbnailsAndEachOpensItsClip() throws Exception {
		infotainmentTab();
		ReflectionHelpers.setStaticField(PushNotificationReceiver.class, "instance", null); // one of this test's application
		// the device's storage, where the thumbnail is saved
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// the sync after login stores the clips' ids; their details come with a category's list
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		await("the two news clips' ids", () -> XMPPClient.getInstanse().infotainmentVideosDataBase.getVideosByCategory("news").size() == 2);
		Notification n2 = push("n2", "news", "Evening bulletin"), m1 = push("m1", "music", "Top ten this week");
		assertEquals("Evening bulletin", n2.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(8, ((Bitmap) n2.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

		InfotainmentPlayerActivity player = Robolectric.buildActivity(InfotainmentPlayerActivity.class, shadowOf(n2.contentIntent).getSavedIntent()).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.infotainment_player_video);
		assertEquals("http://cdn.example/app/news/n2/playlist.m3u8", shadowOf(video).getVideoURIString());
		// the clip before it, n1, has no details yet: an error, not a play of nothing
		player.findViewById(R.id.btn_infotainment_previous).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("http://cdn.example/app/news/n2/playlist.m3u8", shadowOf(video).getVideoURIString());

		player = Robolectric.buildActivity(InfotainmentPlayerActivity.class, shadowOf(m1.contentIntent).getSavedIntent()).setup().get();
		video = (VideoView) player.findViewById(R.id.infotainment_player_video);
		assertEquals("http://cdn.example/app/music/m1/playlist.m3u8", shadowOf(video).getVideoURIString());
	}

	@Test
	public void theOtherPushesShowTheChatAndTheRechargeOpenTheCallsTabAndDropTheLiveNotice() throws Exception {
		infotainmentTab();
		ReflectionHelpers.setStaticField(PushNotificationReceiver.class, "instance", null); // one of this test's application
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// an emoticon in a chat, from a number not in the phone book
		deliver("<message to='12015550001@xmpp.test' from='919876543210@xmpp.test' pkt_type='slchat' u_id='e1' ts='1700000000000'>"
				+ "<c_values MSG_TYPE='3' MSG_ID='e1' E_CODE='smile'/></message>");
		await("the chat notification", () -> shadowOf(notifications).getNotification(R.string.notification_chat_received) != null);
		Notification chat = shadowOf(notifications).getNotification(R.string.notification_chat_received);
		assertEquals("+91 98765 43210", chat.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("smile", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("919876543210", shadowOf(chat.contentIntent).getSavedIntent().getStringExtra("profileContactId"));
		// the wallet recharged
		deliver("<message to='12015550001@xmpp.test' from='wallet@xmpp.test' pkt_type='wallet_notification' recharge_amount='50'"
				+ " wallet_balance='120.5' transaction_id='t1' ts='1700000000'/>");
		await("the recharge notification", () -> shadowOf(notifications).getNotification(R.string.notification_number_recharge) != null);
		Notification recharge = shadowOf(notifications).getNotification(R.string.notification_number_recharge);
		assertEquals("Your wallet was recharged with 50.00", recharge.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(50f, shadowOf(recharge.contentIntent).getSavedIntent().getFloatExtra("recharged_amount", 0), 0);
		// a followed user live: the notice comes over the session, the push is dropped
		deliver("<message to='12015550001@xmpp.test' from='919876543210@xmpp.test' pkt_type='livecast'><c_values MSG_TYPE='400'/></message>");
		// a call while the phone keeps the app off the network (the app logged out when the network went): the calls tab opens.
		// Android has started the session's service that the first push asked for.
		Robolectric.buildService(XMPPService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gone = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, gone));
		await("the logout", () -> XMPPClient.getInstanse().getLoginStatus() != 0);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.BLOCKED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		deliver("<message to='12015550001@xmpp.test' from='919876543210@xmpp.test' pkt_type='mmcall' call_id='c1'/>");
		Intent calls = waitForStart();
		assertEquals(MainFragmentActivity.class.getName(), calls.getComponent().getClassName());
		assertEquals(R.id.call_tab_btn, calls.getIntExtra("needToLoadTabId", 0));
		assertEquals(2, shadowOf(notifications).size()); // nothing from the live notice, handled before the call's push
	}

	/** A push as the push server sends it: Android starts the app's messaging service with its data. */
	private static void deliver(String message) {
		Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "push.example").putExtra("message", message);
		Robolectric.buildService(CustomFirebaseMessagingService.class, push).create().startCommand(0, 1);
	}

	/** The listings server's new clip, as the push server sends it: its notification, once shown. */
	private Notification push(String id, String category, String title) {
		deliver("<message to='12015550001@xmpp.test' from='infotainment@xmpp.test' pkt_type='notification'>"
				+ "<c_values MSG_TYPE='101' id='" + id + "' category='" + category + "' title='" + title + "' desc='New'"
				+ " url='http://cdn.example/app/" + category + "/" + id + "/playlist.m3u8' thumb_url='http://cdn.example/app/thumbs/" + category + ".png'/></message>");
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		await("the notification of " + id, () -> shadowOf(notifications).getNotification(id, R.string.notification_infotainment) != null);
		return shadowOf(notifications).getNotification(id, R.string.notification_infotainment);
	}

	/** The user leaves the infotainment tab, whose categories' thumbnails then stop turning. */
	@After
	public void leaveTheTab() {
		main.tabLayout.getTabAt(0).select();
	}

	/** A new install on which the user signs up from the app's start; then opens the infotainment tab. */
	private ListView infotainmentTab() {
		SignUpTest.newInstallOfTheApp();
		main = SignUpTest.signUp("United States", "2015550001", "Asha");
		main.tabLayout.getTabAt(3).select();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the categories show after their loading time
		ListView list = (ListView) ((InfotainmentFragment) main.getFragmentAt(3)).getView().findViewById(R.id.common_tab_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Intent waitForStart() {
		Intent[] next = new Intent[1];
		await("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
