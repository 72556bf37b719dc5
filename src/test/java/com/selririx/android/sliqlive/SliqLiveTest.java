package com.selririx.android.sliqlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.sliqlive.liveStream.BaseLiveStreamActivity;
import com.selririx.android.sliqlive.liveStream.LiveBroadcastTest;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.sliqlive.liveStream.LiveStreamPlayerActivity;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.xmpp.CustomHashMap;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The live tab's jobs as a user reaches them from the app's start, with the core stand-in answering
 * and other users' phones (their core clients) going live, joining and following.
 */
@RunWith(RobolectricTestRunner.class)
public class SliqLiveTest {

	private MainFragmentActivity main;

	@Test
	public void liveTabListsTheStreamsOfOtherUsers() throws Exception {
		loggedIn();
		new OtherPhone("15550002", "Bina").goLive("Morning talk", "general");
		new OtherPhone("15550003", "Chitra").goLive("Evening songs", "music");
		ListView list = liveTab();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				AppStartTest.collect(list.getAdapter().getView(i, null, list), shown);
			}
		}
		assertEquals(Arrays.asList("Bina", "Morning talk", "0", "Chitra", "Evening songs", "0"), shown);
	}

	@Test
	public void aViewerOpensAStreamChatsSendsAHeartAndLeaves() throws Exception {
		loggedIn();
		OtherPhone bina = new OtherPhone("15550002", "Bina").goLive("Morning talk", "general");
		ListView list = liveTab();
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		ActivityController<LiveStreamPlayerActivity> player = Robolectric.buildActivity(LiveStreamPlayerActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ActivityController<BaseLiveStreamActivity> live = Robolectric.buildActivity(BaseLiveStreamActivity.class,
				shadowOf(player.get()).getNextStartedActivity()).setup();
		idle();
		LiveStreamSession session = LiveStreamBroadcastController.getLiveStreamSession();
		assertEquals("127.0.0.1", session.getDescription()); // the stream's server, from the stream's data
		assertEquals(Arrays.asList("15550001"), bina.joined);

		live.get().findViewById(R.id.root_live_brodcast_stream_layout).performClick(); // a tap on the stream: a heart
		live.get().findViewById(R.id.live_stream_chat).performClick();
		((EditText) live.get().findViewById(R.id.edit_live_stream_chat_txt)).setText("Hello Bina");
		live.get().findViewById(R.id.img_btn_live_stream_chat_send).performClick();
		idle();
		assertEquals("3", bina.streamMessages.get(0).get("MSG_TYPE"));
		assertEquals("15550001", bina.streamMessages.get(0).get("S_ID"));
		assertEquals("1", bina.streamMessages.get(1).get("MSG_TYPE"));
		assertEquals("Hello Bina", bina.streamMessages.get(1).get("MSG"));

		live.get().findViewById(R.id.img_btn_live_close).performClick();
		assertTrue(live.get().isFinishing());
		live.pause().stop().destroy();
		player.resume();
		idle();
		assertTrue(player.get().isFinishing());
		assertNull(LiveStreamBroadcastController.getInstance());
		assertEquals(Arrays.asList("15550001"), bina.left); // the end of viewing reached the core
	}

	@Test
	public void searchFindsOtherUsersAndEachResultOpensItsOwnProfile() throws Exception {
		loggedIn();
		new OtherPhone("15550002", "Bina").goLive("Morning talk", "general");
		new OtherPhone("15550003", "Chitra");
		SliqLiveSearchActivity search = search("5550");
		ListView results = (ListView) search.findViewById(R.id.sliq_live_search_activity_search_listview);
		List<String> shown = new ArrayList<>();
		AppStartTest.collect(results.getAdapter().getView(1, null, results), shown);
		assertEquals(Arrays.asList("Chitra", "FOLLOW"), shown);

		results.performItemClick(null, 1, results.getAdapter().getItemId(1)); // Chitra, not live: her profile
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("15550003", open.getStringExtra("Sliq_Live_Profile_User_Id"));
		SliqLiveProfile profile = Robolectric.buildActivity(SliqLiveProfile.class, open).setup().get();
		TextView name = (TextView) profile.findViewById(R.id.text_sliq_id);
		waitFor(() -> name.getText().toString().equals("Chitra"), 5000);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_detail_layout).getVisibility());
	}

	@Test
	public void aUserFollowedFromTheSearchIsListedUnderTheUsersFollowings() throws Exception {
		loggedIn();
		new OtherPhone("15550003", "Chitra");
		SliqLiveSearchActivity search = search("Chitra");
		ListView results = (ListView) search.findViewById(R.id.sliq_live_search_activity_search_listview);
		View row = results.getAdapter().getView(0, null, results);
		row.findViewById(R.id.sliq_live_search_follow_unfollow).performClick();
		idle();

		SliqLiveProfile profile = myProfile();
		assertEquals("1", ((TextView) profile.findViewById(R.id.text_sliq_live_broadcaster_info_followings)).getText().toString());
		profile.findViewById(R.id.sliq_live_my_followings).performClick();
		SliqLiveBroadcastersFollowUnfollowActivity followings = Robolectric.buildActivity(SliqLiveBroadcastersFollowUnfollowActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		ListView list = (ListView) followings.findViewById(R.id.sliq_live_broadcasters_follow_unfollow_listView);
		waitFor(() -> list.getAdapter().getCount() == 1, 5000);
		List<String> shown = new ArrayList<>();
		AppStartTest.collect(list.getAdapter().getView(0, null, list), shown);
		assertEquals(Arrays.asList("Chitra", "Unfollow"), shown);
	}

	@Test
	public void buyingDiamondsWithoutTheStoresProductListSaysSo() throws Exception {
		loggedIn();
		SliqLiveProfile profile = myProfile();
		profile.findViewById(R.id.sliq_live_my_diamonds).performClick();
		SliqLiveChooseWallet wallet = Robolectric.buildActivity(SliqLiveChooseWallet.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		wallet.findViewById(R.id.google_wallet).performClick();
		BuyMoreDiamonds buy = Robolectric.buildActivity(BuyMoreDiamonds.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		TextView error = (TextView) buy.findViewById(R.id.txt_error_message);
		waitFor(() -> error.getText().length() > 0, 10000); // no store here: the product list does not come
		assertEquals("Unable to get product list. Please check your internet connection", error.getText().toString());
	}

	@Test
	public void theCoinExchangeOpensFromTheUsersCoinsWithTheBalanceTheCoreHolds() throws Exception {
		loggedIn();
		SliqLiveProfile profile = myProfile();
		profile.findViewById(R.id.sliq_live_my_coins).performClick();
		SliqLiveExchangeCoins coins = Robolectric.buildActivity(SliqLiveExchangeCoins.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		coins.findViewById(R.id.exchange_diamonds).performClick();
		SliqLiveExchangeCoinsToDiamonds exchange = Robolectric.buildActivity(SliqLiveExchangeCoinsToDiamonds.class,
				shadowOf(coins).getNextStartedActivity()).setup().get();
		assertEquals("0", ((TextView) exchange.findViewById(R.id.text_coin_balance)).getText().toString());
		// the choices come from the coin-to-diamond map on S3 (not served here yet)
	}

	/** Opens the user's own live profile from the main screen's app logo (the app started if not yet), with its counts. */
	private SliqLiveProfile myProfile() throws InterruptedException {
		if (main == null) {
			main = (MainFragmentActivity) AppStartTest.start();
		}
		main.findViewById(R.id.image_app_logo).performClick();
		SliqLiveProfile profile = Robolectric.buildActivity(SliqLiveProfile.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> profile.findViewById(R.id.profile_detail_layout).getVisibility() == View.VISIBLE, 5000);
		return profile;
	}

	/** Opens the live tab's search and types the text; returns the screen once results are listed. */
	private SliqLiveSearchActivity search(String text) throws InterruptedException {
		liveTab();
		main.findViewById(R.id.sliq_live_grobal_search).performClick();
		SliqLiveSearchActivity search = Robolectric.buildActivity(SliqLiveSearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_tab_edit_text)).setText(text);
		ListView results = (ListView) search.findViewById(R.id.sliq_live_search_activity_search_listview);
		waitFor(() -> results.getAdapter().getCount() > 0, 8000);
		return search;
	}

	/**
	 * The user 15550001 logged in on a client of this test's application (an earlier test's client
	 * keeps its own), with a core that holds nothing of earlier tests (Robolectric resets only its own
	 * shadows).
	 */
	static XMPPClient loggedIn() throws InterruptedException {
		ShadowXMPPClient.reset();
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		return LiveBroadcastTest.loggedInClient();
	}

	/** Starts the app for the logged-in user, opens the live tab and waits for its list. */
	private ListView liveTab() throws InterruptedException {
		main = (MainFragmentActivity) AppStartTest.start();
		main.tabLayout.getTabAt(4).select();
		idle();
		return (ListView) main.findViewById(R.id.sliq_live_broadcasters_list_view);
	}

	/** Runs the main looper for a second while the app's own threads and timers work. */
	static void idle() throws InterruptedException {
		runUntil(() -> false, 1000);
	}

	/** Runs the main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		assertTrue("waited " + millis + " ms", runUntil(condition, millis));
	}

	private static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** Another user's phone: its core client, and the stream messages the core delivers to it. */
	static final class OtherPhone {
		final XMPPClient client;
		final List<CustomHashMap> streamMessages = new ArrayList<>();
		final List<String> joined = new ArrayList<>(), left = new ArrayList<>();

		/** Logs in to the core as the app does at its start. */
		OtherPhone(String id, String name) {
			client = ReflectionHelpers.callConstructor(XMPPClient.class, ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
			// that phone's screens are not looked at here: its client's messages are kept or answered as its screens would
			ReflectionHelpers.setField(client, "msgHandler", new Handler(Looper.getMainLooper(), m -> {
				if (m.what == 87) { // its stream id has come: it begins the stream under its name, as going live does
					call("beginStreamForStreamId", ReflectionHelpers.getField(m.obj, "key"), name, "0");
				} else if (m.what == 81) {
					streamMessages.add((CustomHashMap) m.obj);
				} else if (m.what == 83 || m.what == 84) {
					(m.what == 83 ? joined : left).add(ReflectionHelpers.getField(m.obj, "userId"));
				}
				return true;
			}));
			call("loginXMPP", id, "127.0.0.1", id, "", true, "", "", "", "");
			call("updateProfileInfo", name, "Hi, " + name + " here", "", "0"); // its profile, as made at sign-up
		}

		/** Goes live with a title and one tag, as the go-live button sends it. */
		OtherPhone goLive(String title, String tag) {
			call("getNewBroadcastStreamId", tag + ",", 1, title, "0.0", "0.0", "", "1", "2000", "30", "2");
			return this;
		}

		/** Calls a native of the client as that phone's app does, with String, int and boolean arguments. */
		@SuppressWarnings({"unchecked", "rawtypes"})
		private void call(String nativeMethod, Object... args) {
			ClassParameter<?>[] params = new ClassParameter<?>[args.length];
			for (int i = 0; i < args.length; i++) {
				Class type = args[i] instanceof Boolean ? boolean.class : args[i] instanceof Integer ? int.class : String.class;
				params[i] = new ClassParameter(type, args[i]);
			}
			ReflectionHelpers.callInstanceMethod(client, nativeMethod, params);
		}
	}
}
