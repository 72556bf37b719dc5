package com.selririx.android.cliyp;

import static com.selririx.android.cliyp.AppRun.await;
import static com.selririx.android.cliyp.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.stubs.AppServers;
import com.sliq.android.sliq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;

/**
 * The main screen as a registered user finds it, with two address-book contacts (Bob, an app user
 * on the core stand-in, and Carl): its tabs, toolbar, options menu and the core's update notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	private final AppRun run = new AppRun();
	private MainFragmentActivity main;

	@Before
	public void startAsRegisteredUser() {
		main = run.start("15550002");
	}

	@After
	public void noReleaseAnnounced() {
		System.clearProperty("core.app.version");
		System.clearProperty("core.app.update");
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
			// the options button closes the open menu, and opens it again
			main.optionsButton.performClick();
			assertTrue(menu.getVisibility() != View.VISIBLE);
			main.optionsButton.performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(menu.getVisibility() != View.VISIBLE);
		}
		main.bellButton.performClick();
		assertTrue(main.notificationDrawer.isShowing());
	}

	/** The phone's call log holds one call, its newest, from Carl (no user): after the sync the friends tab lists him under the call log. */
	@Test
	public void theMenusRefreshSyncsTheContactsAndItsProgressBarStopsWhenTheSyncEnds() {
		Robolectric.buildContentProvider(CallLogBook.class).create(CallLog.AUTHORITY);
		main.optionsButton.performClick();
		main.findViewById(R.id.btn_fragment_menu_refresh).performClick();
		View bar = main.findViewById(R.id.progress_bar_action_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		await("the progress bar to stop", () -> bar.getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, bar.getVisibility());
		await("Carl from the call log", () -> run.client.getTopCallNonCliqContactsDetails().items.size() == 1);
		idle();
		ListView friends = (ListView) main.getFragmentAt(0).getView().findViewById(R.id.common_tab_list);
		assertEquals(main.getString(R.string.contact_from_call_log), ((TextView) AppRun.row(friends, 1).findViewById(R.id.category_title)).getText().toString());
		assertEquals("Carl", ((TextView) AppRun.row(friends, 2).findViewById(R.id.contact_name)).getText().toString());
	}

	/** The phone's call log: one incoming call from Carl. */
	public static class CallLogBook extends AppRun.PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor rows = new MatrixCursor(new String[] {"number", "type", "date", "duration"});
			rows.addRow(new Object[] {"+1 555 0003", CallLog.Calls.INCOMING_TYPE, "1000", "60"});
			return rows;
		}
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

	/** The invite on a row of the friends page: only on Carl's, who is not a user; it texts him the app's invite through the SMS app. */
	@Test
	public void theInviteOnANonUsersRowTextsHimTheInvite() {
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
		ListView friends = (ListView) main.getFragmentAt(0).getView().findViewById(R.id.common_tab_list);
		assertEquals(null, AppRun.find(AppRun.row(friends, 0), R.id.btn_invite_friends));
		View carl = AppRun.row(friends, 1);
		assertEquals("Carl", ((TextView) carl.findViewById(R.id.contact_name)).getText().toString());
		AppRun.find(carl, R.id.btn_invite_friends).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals("com.example.sms", sms.getPackage());
		assertEquals("+1 555 0003", sms.getStringExtra("address")); // his number as the phone book has it
		assertEquals(main.getString(R.string.str_share_app_short_text), sms.getStringExtra("sms_body"));
	}

	@Test
	public void theVersionCheckOnAColdStartShowsTheUpdateDialogWhoseUpdateOpensTheStore() {
		// a day later the server has a newer release, which it answers the version check of the app's next start with
		System.setProperty("core.app.version", "A.1.29.0");
		System.setProperty("core.app.update", "update");
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		// the app started with no client: the main screen made it, so the check's answer finds it
		main = run.reopen();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(String.format(main.getString(R.string.str_please_update_msg), "1.29.0"),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
		dialog.dismiss();

		// a day later a forced update, as the user opens the app again: Exit closes the screen
		System.setProperty("core.app.version", "A.1.30.0");
		System.setProperty("core.app.update", "force");
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		main = run.reopen();
		AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(forced != dialog && forced.isShowing());
		forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}
