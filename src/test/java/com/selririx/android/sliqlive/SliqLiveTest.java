package com.selririx.android.sliqlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.selririx.android.cliyp.AppRun;
import com.selririx.android.cliyp.CallActivityNew;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.sliqlive.liveStream.BaseLiveStreamActivity;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcasterActivity;
import com.selririx.android.sliqlive.liveStream.LiveStreamPlayerActivity;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.cliyp.registration.SignUpTest;
import com.selririx.stubs.AppServers;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.videocontrol.CallController;
import com.selririx.xmpp.CustomArrayMap;
import com.selririx.xmpp.CustomHashMap;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The live tab's jobs as a user reaches them from the app's start, with the core stand-in and the
 * app's servers (AppServers) answering and other users' phones (their core clients) going live,
 * joining, following and sending gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class SliqLiveTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	private MainFragmentActivity main;
	private ActivityController<LiveStreamPlayerActivity> player;

	@Test
	public void discoverListsTheServersTagsAndATagOpensItsStreams() throws Exception {
		signedUp();
		new OtherPhone("15550002", "Bina").goLive("Morning talk", "general");
		new OtherPhone("15550003", "Chitra").goLive("Evening songs", "music");
		liveTab();
		main.findViewById(R.id.sliq_live_search_buttom).performClick();
		ListView tags = (ListView) main.findViewById(R.id.sliq_live_broadcaster_top_level_search_view);
		AppRun.await("the three tags", () -> tags.getAdapter().getCount() == 3);
		assertEquals("music", ((TextView) tags.getAdapter().getView(0, null, tags)
				.findViewById(R.id.sliq_live_broadcaster_category_title)).getText().toString());

		tags.performItemClick(null, 0, tags.getAdapter().getItemId(0));
		SliqLiveBroadcastersCategoryActivity category = Robolectric.buildActivity(SliqLiveBroadcastersCategoryActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) category.findViewById(R.id.sliq_live_broadcasters_list_view);
		AppRun.await("the tag's streams", () -> !rows(list).isEmpty());
		assertEquals(Arrays.asList("Chitra", "Evening songs", "0"), rows(list));
	}

	@Test
	public void theLiveTabListsTheStreamsOfOtherUsersAndNoneOnceTheLastHasEnded() throws Exception {
		signedUp();
		OtherPhone bina = new OtherPhone("15550002", "Bina").goLive("Morning talk", "general");
		OtherPhone chitra = new OtherPhone("15550003", "Chitra").goLive("Evening songs", "music");
		ListView list = liveTab();
		assertEquals(Arrays.asList("Bina", "Morning talk", "0", "Chitra", "Evening songs", "0"), rows(list));
		bina.endLive();
		chitra.endLive();
		assertEquals(Arrays.asList(), reloaded(list));
	}

	@Test
	public void aViewerOpensAStreamChatsSendsAHeartAndLeaves() throws Exception {
		signedUp();
		OtherPhone bina = new OtherPhone("15550002", "Bina").goLive("Morning talk", "general");
		ActivityController<BaseLiveStreamActivity> live = watchFirstStream();
		LiveStreamSession session = LiveStreamBroadcastController.getLiveStreamSession();
		assertEquals("http://127.0.0.1", session.getStreamAddress()); // the stream's server, from the stream's data
		assertEquals("Bina", session.getStreamTitle()); // the broadcaster's name, from the stream's data
		// the stream parameters from the server; the player then asks the stream server for the
		// stream's parts, which no stand-in serves here
		assertEquals(1000, (int) ReflectionHelpers.getField(LiveStreamBroadcastController.getInstance(), "segmentDuration"));
		assertEquals(Arrays.asList("919812345650"), bina.joined);

		live.get().findViewById(R.id.root_live_brodcast_stream_layout).performClick(); // a tap on the stream: a heart
		live.get().findViewById(R.id.live_stream_chat).performClick();
		((EditText) live.get().findViewById(R.id.edit_live_stream_chat_txt)).setText("Hello Bina");
		live.get().findViewById(R.id.img_btn_live_stream_chat_send).performClick();
		idle();
		assertEquals("3", bina.streamMessages.get(0).get("MSG_TYPE"));
		assertEquals("919812345650", bina.streamMessages.get(0).get("S_ID"));
		assertEquals("1", bina.streamMessages.get(1).get("MSG_TYPE"));
		assertEquals("Hello Bina", bina.streamMessages.get(1).get("MSG"));
		live.get().findViewById(R.id.btn_broadcaster_profile).performClick(); // Bina is no contact: her panel shows what the server sent
		assertEquals(View.VISIBLE, live.get().findViewById(R.id.live_stream_user_profile_layout).getVisibility());
		assertEquals("Bina", ((TextView) live.get().findViewById(R.id.txt_stream_user_profile_name)).getText().toString());
		ListView panel = (ListView) live.get().findViewById(R.id.live_stream_user_profile_list);
		panel.getAdapter().getView(1, null, panel).findViewById(R.id.switch_row_profile).performClick(); // follow
		idle();

		live.get().findViewById(R.id.img_btn_live_close).performClick();
		assertTrue(live.get().isFinishing());
		live.pause().stop().destroy();
		player.resume();
		idle();
		assertTrue(player.get().isFinishing());
		assertNull(LiveStreamBroadcastController.getInstance());
		assertEquals(Arrays.asList("919812345650"), bina.left); // the end of viewing reached the core
		assertEquals("1", ((TextView) myProfile().findViewById(R.id.text_sliq_live_broadcaster_info_followings)).getText().toString()); // the server's follow list holds Bina
	}

	@Test
	public void aCallFromBobWhileWatchingAStreamEndsTheViewingAndRings() throws Exception {
		AppRun run = new AppRun();
		main = run.start("15550002"); // Bob, in her phone book, uses the app
		ReflectionHelpers.setStaticField(LiveStreamBroadcastController.class, "sInstance", null);
		new OtherPhone("15550004", "Bina").goLive("Morning talk", "general");
		ActivityController<BaseLiveStreamActivity> live = watchFirstStream();

		ShadowXMPPClient.callFrom("15550002", "12015550001", "Audio");
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the viewing ends, and a second later the call screen comes
		assertTrue("the viewing ended", live.get().isFinishing());
		CallActivityNew screen = run.open(CallActivityNew.class);
		assertEquals(3, CallController.getInstance().getCallState().getStatus());
		assertEquals("Bob", ((TextView) screen.findViewById(R.id.callerTitle)).getText().toString());
		assertEquals(screen.getString(R.string.str_incoming_call), ((TextView) screen.findViewById(R.id.callerSubtitle)).getText().toString());
	}

	@Test
	public void aViewerSendsAGiftFromTheServersCatalogueAndSeesAnotherViewersGift() throws Exception {
		signedUp();
		AppServers.rechargeDiamonds("919812345650", 100);
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null); // she opens the app again: its login brings her balance
		main = (MainFragmentActivity) AppStartTest.start();
		OtherPhone bina = new OtherPhone("15550002", "Bina").goLive("Morning talk", "general");
		OtherPhone chitra = new OtherPhone("15550003", "Chitra");
		AppServers.rechargeDiamonds("15550003", 100);
		BaseLiveStreamActivity live = watchFirstStream().get();
		// the gift catalogue comes from S3, through the transfers the app's thread starts
		RecyclerView gifts = (RecyclerView) live.findViewById(R.id.sliq_live_gifts_horizontal_scroll_view);
		AppRun.await("the two gifts of the catalogue", () -> startTransfers() && gifts.getAdapter().getItemCount() == 2);

		live.findViewById(R.id.live_stream_gift).performClick();
		idle();
		gifts.getChildAt(0).performClick(); // a rose: price 11, 10 diamonds
		live.findViewById(R.id.button_gift_send).performClick();
		idle();
		assertEquals("2", bina.streamMessages.get(0).get("MSG_TYPE"));
		assertEquals("11", bina.streamMessages.get(0).get("GIFT_ID"));
		assertEquals("919812345650", bina.streamMessages.get(0).get("S_ID"));
		// the core took the diamonds and the app, hearing its own gift, shows what is left
		assertEquals("90", ((TextView) live.findViewById(R.id.text_sliq_live_send_gifts_header_diamonds)).getText().toString());

		chitra.sendGift("21"); // a crown, 100 diamonds
		idle();
		RelativeLayout stage = (RelativeLayout) live.findViewById(R.id.root_live_brodcast_stream_layout);
		View popup = stage.getChildAt(stage.getChildCount() - 1); // its slide-in animation does not play here
		List<String> shown = new ArrayList<>();
		for (int id : new int[] {R.id.txt_profile_pic_name, R.id.txt_gift_count, R.id.txt_gift_dimond_count}) {
			shown.add(((TextView) popup.findViewById(id)).getText().toString());
		}
		assertEquals(Arrays.asList("Chitra", "1x", "100"), shown);
		assertEquals("110", ((TextView) live.findViewById(R.id.txt_coins_count)).getText().toString());
	}

	/** Starts the S3 transfers the app asked for so far, as Android starts the transfer service for its intents (true, so a wait runs it each round). */
	private static boolean startTransfers() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
			if (intent.getComponent().getClassName().equals(TransferService.class.getName())) {
				Robolectric.buildService(TransferService.class, intent).create().startCommand(0, 1);
			}
		}
		return true;
	}

	@Test
	public void searchFindsOtherUsersAndEachResultOpensItsOwnProfile() throws Exception {
		signedUp();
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
		AppRun.await("Chitra's profile", () -> name.getText().toString().equals("Chitra"));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_detail_layout).getVisibility());
	}

	@Test
	public void aUserFollowedFromTheSearchIsListedUnderTheUsersFollowingsAndHerGoingLiveInTheBellsList() throws Exception {
		signedUp();
		OtherPhone chitra = new OtherPhone("15550003", "Chitra");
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
		AppRun.await("the one following", () -> list.getAdapter().getCount() == 1);
		List<String> shown = new ArrayList<>();
		AppStartTest.collect(list.getAdapter().getView(0, null, list), shown);
		assertEquals(Arrays.asList("Chitra", "Unfollow"), shown);

		// she goes live: her start notice puts her in the bell's list; at the app's next start the
		// list, asking the core, shows her stream ended
		chitra.goLive("Evening songs", "music");
		main.bellButton.performClick();
		ListView bell = (ListView) main.notificationDrawer.findViewById(R.id.notification_list);
		AppRun.await("Chitra in the bell's list", () -> rows(bell).contains("Chitra"));
		assertTrue(!rows(bell).contains("Ended"));
		chitra.endLive();
		main = (MainFragmentActivity) AppStartTest.start();
		liveTab();
		main.bellButton.performClick();
		ListView again = (ListView) main.notificationDrawer.findViewById(R.id.notification_list);
		AppRun.await("Chitra's stream ended in the bell's list", () -> rows(again).equals(Arrays.asList("Chitra", "Ended")));
	}

	@Test
	public void buyingDiamondsListsTheStoresProductsAndNeitherTheStoreNorPaytmIsPaid() throws Exception {
		signedUp();
		SliqLiveProfile profile = myProfile();
		profile.findViewById(R.id.sliq_live_my_diamonds).performClick();
		SliqLiveChooseWallet wallet = Robolectric.buildActivity(SliqLiveChooseWallet.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		wallet.findViewById(R.id.google_wallet).performClick();
		BuyMoreDiamonds store = Robolectric.buildActivity(BuyMoreDiamonds.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		ListView products = (ListView) store.findViewById(R.id.in_app_product_listview);
		AppRun.await("the store's product list", () -> products.getAdapter() != null); // the product list from the store's API
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < products.getAdapter().getCount(); i++) {
			AppStartTest.collect(products.getAdapter().getView(i, null, products), shown);
		}
		assertEquals(Arrays.asList("A bag of 100 diamonds", "INR 80.0", "A chest of 500 diamonds", "INR 350.0"), shown);
		products.getAdapter().getView(0, null, products).performClick();
		assertEquals("Purchase failed (1)", ShadowToast.getTextOfLatestToast()); // the store: not paid

		wallet.findViewById(R.id.paytm_wallet).performClick();
		BuyMoreDiamonds paytm = Robolectric.buildActivity(BuyMoreDiamonds.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		ListView paytmProducts = (ListView) paytm.findViewById(R.id.in_app_product_listview);
		AppRun.await("the Paytm product list", () -> paytmProducts.getAdapter() != null);
		paytmProducts.getAdapter().getView(0, null, paytmProducts).performClick();
		idle(); // the server's checksum, then Paytm: the payer cancelled, so no result screen
		assertNull(shadowOf(paytm).getNextStartedActivity());
		assertEquals(0, DiamondWallet.getBalance(paytm));
	}

	@Test
	public void coinsABroadcasterEarnsFromAGiftAreExchangedForDiamondsByTheServersMap() throws Exception {
		signedUp();
		ListView list = liveTab();
		ActivityController<BaseLiveStreamActivity> live = goLive();
		assertEquals("A", ((TextView) live.get().findViewById(R.id.btn_broadcaster_profile)).getText().toString()); // her profile name's initial
		// the gift catalogue, to know the gifts that come
		RecyclerView gifts = (RecyclerView) live.get().findViewById(R.id.sliq_live_gifts_horizontal_scroll_view);
		AppRun.await("the two gifts of the catalogue", () -> startTransfers() && gifts.getAdapter().getItemCount() == 2);
		OtherPhone bina = new OtherPhone("15550002", "Bina");
		AppServers.rechargeDiamonds("15550002", 100);
		idle();
		bina.sendGift("21"); // a crown, 100 diamonds
		idle();
		assertEquals("100", ((TextView) live.get().findViewById(R.id.txt_coins_count)).getText().toString());
		assertEquals(Arrays.asList("Asha", "1"), reloaded(list)); // her stream, under her profile's name, Bina in it
		bina.call("endedStreamForStreamId", LiveStreamBroadcastController.getLiveStreamSession().getSessionId(), "0"); // Bina leaves
		idle();
		assertEquals("1", ((TextView) live.get().findViewById(R.id.txt_people_count)).getText().toString()); // Asha alone again
		live.pause().stop().destroy();
		assertEquals(Arrays.asList(), reloaded(list)); // leaving ended it on the server

		SliqLiveExchangeCoinsToDiamonds exchange = exchangeScreen().get();
		TextView balance = (TextView) exchange.findViewById(R.id.text_coin_balance);
		assertEquals("100", balance.getText().toString());
		ListView choices = (ListView) exchange.findViewById(R.id.coin_diamond_exchange_mapping_list);
		List<String> shown = new ArrayList<>();
		AppStartTest.collect(choices.getAdapter().getView(0, null, choices), shown);
		assertEquals(Arrays.asList("10", "100"), shown); // 10 diamonds for 100 coins

		choices.getAdapter().getView(0, null, choices).performClick();
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_alert_yes).performClick();
		idle();
		assertEquals("0", balance.getText().toString());
		assertEquals(10, DiamondWallet.getBalance(exchange));
	}

	@Test
	public void anExchangeAnsweredAfterTheUserLeftTheScreenOnlyStoresTheBalanceAndShowsNoSuccess() throws Exception {
		signedUp();
		liveTab();
		ActivityController<BaseLiveStreamActivity> live = goLive();
		RecyclerView gifts = (RecyclerView) live.get().findViewById(R.id.sliq_live_gifts_horizontal_scroll_view);
		AppRun.await("the two gifts of the catalogue", () -> startTransfers() && gifts.getAdapter().getItemCount() == 2);
		OtherPhone bina = new OtherPhone("15550002", "Bina");
		AppServers.rechargeDiamonds("15550002", 100);
		idle();
		bina.sendGift("21"); // a crown: 100 coins for Asha
		idle();
		live.pause().stop().destroy();

		ActivityController<SliqLiveExchangeCoinsToDiamonds> exchange = exchangeScreen();
		ListView choices = (ListView) exchange.get().findViewById(R.id.coin_diamond_exchange_mapping_list);
		choices.getAdapter().getView(0, null, choices).performClick(); // 10 diamonds for 100 coins
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_alert_yes).performClick();
		// she goes back before the core's answer has come
		exchange.get().findViewById(R.id.btn_action_bar_back).performClick();
		assertTrue(exchange.get().isFinishing());
		exchange.pause().stop().destroy();
		idle(); // the answer comes
		assertEquals(10, DiamondWallet.getBalance(RuntimeEnvironment.getApplication()));
		android.app.Dialog latest = ShadowDialog.getLatestDialog();
		assertTrue("the redeem success dialog of the gone screen shows", !latest.isShowing()
				|| !exchange.get().getString(R.string.string_redeem_success).equals(
						((TextView) latest.findViewById(R.id.txt_alert)).getText().toString()));
	}

	/** Goes live from the live tab: the camera screen, then the live screen's go-live. */
	private ActivityController<BaseLiveStreamActivity> goLive() {
		main.findViewById(R.id.sliq_live_go_live_button).performClick();
		LiveStreamBroadcasterActivity camera = Robolectric.buildActivity(LiveStreamBroadcasterActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume().get();
		ActivityController<BaseLiveStreamActivity> live = Robolectric.buildActivity(BaseLiveStreamActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup();
		live.get().findViewById(R.id.live_stream_go_live_layout).performClick();
		return live;
	}

	/** Opens the coin exchange from the user's live profile (My coins, then Exchange) once its map has come from S3. */
	private ActivityController<SliqLiveExchangeCoinsToDiamonds> exchangeScreen() throws InterruptedException {
		SliqLiveProfile profile = myProfile();
		profile.findViewById(R.id.sliq_live_my_coins).performClick();
		SliqLiveExchangeCoins coins = Robolectric.buildActivity(SliqLiveExchangeCoins.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		coins.findViewById(R.id.exchange_diamonds).performClick();
		ActivityController<SliqLiveExchangeCoinsToDiamonds> exchange = Robolectric.buildActivity(SliqLiveExchangeCoinsToDiamonds.class,
				shadowOf(coins).getNextStartedActivity()).setup();
		ListView choices = (ListView) exchange.get().findViewById(R.id.coin_diamond_exchange_mapping_list);
		AppRun.await("the three exchange choices", () -> startTransfers() && choices.getAdapter().getCount() == 3);
		return exchange;
	}

	/**
	 * Opens the live tab's first stream as a viewer: the player screen (its video view gets a surface
	 * as the window would give it) and the live screen over it.
	 */
	private ActivityController<BaseLiveStreamActivity> watchFirstStream() throws InterruptedException {
		ListView list = liveTab();
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		player = Robolectric.buildActivity(LiveStreamPlayerActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		TextureView video = (TextureView) player.get().findViewById(R.id.broadcater_stream_view);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
		ActivityController<BaseLiveStreamActivity> live = Robolectric.buildActivity(BaseLiveStreamActivity.class,
				shadowOf(player.get()).getNextStartedActivity()).setup();
		idle();
		return live;
	}

	/** Opens the user's own live profile from the main screen's app logo, with its counts. */
	private SliqLiveProfile myProfile() throws InterruptedException {
		main.findViewById(R.id.image_app_logo).performClick();
		SliqLiveProfile profile = Robolectric.buildActivity(SliqLiveProfile.class, shadowOf(main).getNextStartedActivity()).setup().get();
		AppRun.await("the profile's details", () -> profile.findViewById(R.id.profile_detail_layout).getVisibility() == View.VISIBLE);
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
		AppRun.await("search results", () -> results.getAdapter().getCount() > 0);
		return search;
	}

	/**
	 * A new install on which Asha signs up (919812345650) from the app's start, on a core that holds
	 * nothing of earlier tests (Robolectric resets only its own shadows): the main screen.
	 */
	private void signedUp() throws Exception {
		ShadowXMPPClient.reset();
		SignUpTest.newInstallOfTheApp();
		ReflectionHelpers.setStaticField(LiveStreamBroadcastController.class, "sInstance", null);
		main = SignUpTest.signUp("9812345650", "Asha");
	}

	/** Opens the main screen's live tab and waits for its list. */
	private ListView liveTab() throws InterruptedException {
		main.tabLayout.getTabAt(4).select();
		idle();
		return (ListView) main.findViewById(R.id.sliq_live_broadcasters_list_view);
	}

	/** The rows of the live tab's list once it has loaded again (to Discover and back). */
	private List<String> reloaded(ListView list) throws InterruptedException {
		main.findViewById(R.id.sliq_live_search_buttom).performClick();
		main.findViewById(R.id.sliq_live_home_button).performClick();
		idle();
		return rows(list);
	}

	/** The texts the list's rows show (its header and footer left out). */
	private static List<String> rows(ListView list) {
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				AppStartTest.collect(list.getAdapter().getView(i, null, list), shown);
			}
		}
		return shown;
	}

	/** Runs the main looper for a second while the app's own threads and timers work. */
	static void idle() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Another user's phone: its core client, and the stream messages the core delivers to it. */
	static final class OtherPhone {
		final XMPPClient client;
		final List<CustomHashMap> streamMessages = new ArrayList<>();
		final List<String> joined = new ArrayList<>(), left = new ArrayList<>();
		final String name;
		String stream;

		/** Logs in to the core as the app does at its start. */
		OtherPhone(String id, String name) {
			this.name = name;
			client = ReflectionHelpers.callConstructor(XMPPClient.class, ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
			// that phone's screens are not looked at here: its client's messages are kept or answered as its screens would
			ReflectionHelpers.setField(client, "msgHandler", new Handler(Looper.getMainLooper(), m -> {
				if (m.what == 87) { // its stream id has come: it begins the stream under its name, as going live does
					stream = ReflectionHelpers.getField(m.obj, "streamId");
					call("beginStreamForStreamId", stream, name, "0");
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

		/** Joins the app's stream and sends it a gift of the price, as that phone's gift button does. */
		void sendGift(String priceId) {
			String stream = LiveStreamBroadcastController.getLiveStreamSession().getSessionId();
			call("beginStreamForStreamId", stream, name, "0");
			CustomArrayMap gift = new CustomArrayMap();
			gift.put("name", name);
			call("sendGiftForStreamId", stream, gift, priceId, "0");
		}

		/** Goes live with a title and one tag, as the go-live button sends it; the stream begins once the core answers. */
		OtherPhone goLive(String title, String tag) {
			call("getNewBroadcastStreamId", tag + ",", 1, title, "0.0", "0.0", "", "1", "2000", "30", "2");
			shadowOf(Looper.getMainLooper()).idle();
			return this;
		}

		/** Ends its stream, as the end button of its live screen does. */
		void endLive() {
			call("endedBroadcastForStreamId", stream, "0");
		}

		/** Calls a native of the client as that phone's app does, with String, int, boolean and map arguments. */
		@SuppressWarnings({"unchecked", "rawtypes"})
		private void call(String nativeMethod, Object... args) {
			ClassParameter<?>[] params = new ClassParameter<?>[args.length];
			for (int i = 0; i < args.length; i++) {
				Class type = args[i] instanceof Boolean ? boolean.class : args[i] instanceof Integer ? int.class
						: args[i] instanceof CustomArrayMap ? CustomArrayMap.class : String.class;
				params[i] = new ClassParameter(type, args[i]);
			}
			ReflectionHelpers.callInstanceMethod(client, nativeMethod, params);
		}
	}
}
