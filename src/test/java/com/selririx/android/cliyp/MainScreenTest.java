package com.selririx.android.cliyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selririx.android.model.ContactKey;
import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.xmpp.ContactsSyncTest;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The main screen as a registered user finds it, with two address-book contacts (Bob, an app user
 * on the core stand-in, and Carl): its tabs, toolbar, options menu and the core's update notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The screens' login listener, which these tests don't look at. */
	private static final ServiceCallbacks NONE = new ServiceCallbacks() {
		@Override
		public void onStatusChanged(int status) {
		}

		@Override
		public void onReset() {
		}
	};

	private MainFragmentActivity main;

	@Rule
	public final TestName test = new TestName();

	@Before
	public void startAsRegisteredUser() {
		if (test.getMethodName().startsWith("theVersionCheck")) {
			// the server has a newer release, which it answers the version check of the app's start with
			System.setProperty("core.app.version", "A.1.29.0");
			System.setProperty("core.app.update", "update");
		}
		main = startWithContacts();
	}

	@After
	public void noReleaseAnnounced() {
		System.clearProperty("core.app.version");
		System.clearProperty("core.app.update");
	}

	/** Bob's number has logged in on the core stand-in once; then the app starts for user 15550001. */
	static MainFragmentActivity startWithContacts() {
		AppRun.endEarlierRuns();
		Robolectric.buildContentProvider(ContactsSyncTest.PhoneBook.class).create(ContactsContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit()
				.putString("username", "15550001").putString("password", "15550001")
				.putString("p2p_id", "p1").putString("p2p_key", "k1").putString("country_code", "1")
				.putString("phoneNumber", "5550001").putString("countryISOCode", "US").commit();
		// Bob's phone has signed up; the app starts for the stored user, as the registration leaves
		// him: the phone book is still to be sent
		ShadowXMPPClient.signedUp("15550002");
		context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit()
				.putBoolean("needToSendAllContactsToServer", true).putBoolean("firstTimeContactsSyncInProgress", true).commit();
		// a client an earlier test started in this process runs on that test's application
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		// the user taps the screen
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MainFragmentActivity main = (MainFragmentActivity) AppStartTest.start();
		XMPPClient client = XMPPClient.getInstanse();
		// the contacts sync reads the phone book on the client's thread; time passes, as a sync the
		// login put off by ten seconds waits for it
		ContactKey bob = new ContactKey("15550002", "");
		for (int i = 0; i < 400 && (client.isFirstSyncInProgress() || !AppStartTest.visibleTexts(main).contains("Bob")); i++) {
			sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		idle();
		// the friends page has the sync's end: its title counts the two contacts, Bob is listed as a
		// friend, and no invite dialog shows (one of the two uses the app)
		List<String> shown = AppStartTest.visibleTexts(main);
		assertTrue("Bob is listed as a friend", shown.contains("Friends (2)") && shown.contains("Bob") && client.friendsDataBase.getContactType(bob) == 3);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertNull(dialog.findViewById(R.id.btn_alert_invite));
		}
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Each tab's toolbar is its page's: search on all but the calls tab, create group on the chat tab, the bell on the live tab. */
	@Test
	public void everyTabShowsItsToolbarTheOptionsMenuOpensOnEachAndTheBellOnTheLiveTab() {
		View menu = main.findViewById(R.id.fragment_common_menu_view);
		assertTrue(menu.getVisibility() != View.VISIBLE);
		for (int i = 0; i < 5; i++) {
			main.tabLayout.getTabAt(i).select();
			idle();
			assertNotNull(main.getFragmentAt(i).getView());
			assertEquals(i != 1, main.searchButton.getVisibility() == View.VISIBLE);
			assertEquals(i == 4, main.bellButton.getVisibility() == View.VISIBLE);
			assertEquals(i == 2, main.createGroupButton.getVisibility() == View.VISIBLE);
			main.optionsButton.performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(menu.getVisibility() != View.VISIBLE);
		}
		main.bellButton.performClick();
		assertTrue(main.notificationDrawer.isShowing());
	}

	@Test
	public void theMenusRefreshSyncsTheContactsAndItsProgressBarStopsWhenTheSyncEnds() {
		main.optionsButton.performClick();
		main.findViewById(R.id.btn_fragment_menu_refresh).performClick();
		View bar = main.findViewById(R.id.progress_bar_action_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		AppRun.await(() -> bar.getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void searchOnTheFriendsTabFiltersTheList() {
		// the friends tab shows at start, with its search button
		assertEquals(View.VISIBLE, main.searchButton.getVisibility());
		main.searchButton.performClick();
		EditText field = (EditText) main.toolbar.findViewById(R.id.search_tab_edit_text);
		View clear = main.toolbar.findViewById(R.id.search_tab_clear_button);
		field.setText("Bo");
		idle();
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertTrue(AppStartTest.visibleTexts(main).contains("Bob"));
		field.setText("Zed");
		idle();
		assertTrue(!AppStartTest.visibleTexts(main).contains("Bob"));
		clear.performClick();
		idle();
		assertEquals("", field.getText().toString());
		assertTrue(AppStartTest.visibleTexts(main).contains("Bob"));
	}

	@Test
	public void theToolbarInviteButtonSharesTheAppThroughTheMessagingApp() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sms);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sms, filter);
		main.inviteFriendsButton.performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.str_share_app_short_text), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theVersionCheckOnAColdStartShowsTheUpdateDialogWhoseUpdateOpensTheStore() {
		// the app started with no client: the main screen made it, so the check's answer finds it
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(String.format(main.getString(R.string.str_please_update_msg), "1.29.0"),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
		dialog.dismiss();

		// a day later a forced update, at the next login: Exit closes the screen
		System.setProperty("core.app.version", "A.1.30.0");
		System.setProperty("core.app.update", "force");
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		XMPPClient.getInstanse().startXMPP(NONE);
		idle();
		AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(forced != dialog && forced.isShowing());
		forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}
