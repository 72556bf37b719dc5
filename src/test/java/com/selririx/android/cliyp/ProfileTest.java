/*
 * Drives the app under Robolectric as the registered user 15550002 and checks what a contact's
 * profile, opened from the main screen's call-history and friends lists, lets that user do. The
 * static helpers are shared with other tests in the package: rowShowing locates a list row by a
 * child's text, confirm presses Yes on the latest confirmation, and missedCallFromBob stages an
 * unanswered call while walking the main screen through the lifecycle of being covered and
 * uncovered. Each test builds its own AppRun and starts from the main screen. The AppServers rule
 * is static, so all tests in the class share it.
 */
package com.selririx.android.cliyp;

import static com.selririx.android.cliyp.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.android.model.ContactKey;
import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.stubs.AppServers;
import com.selririx.stubs.ShadowCoreSdkInterface;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Contacts' profiles opened from the main screen's lists, and what they offer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	/** The first row under the list whose given child shows the text. */
	static View rowShowing(ViewGroup list, int childId, String text) {
		// Only the list's current children are scanned, so rows not yet laid out are never found,
		// and the first match wins when several rows show the same text.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i).findViewById(childId);
			// The instanceof check also skips rows that lack the child id, because findViewById
			// then yields null. The match is exact, so "Bo" does not find "Bob".
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Throwing instead of returning null makes the test fail here with the missing text, not
		// later at a null click.
		throw new AssertionError("no row shows " + text);
	}

	/** Presses Yes on the app's confirmation (custom_alert_view) and lets the core answer. */
	static void confirm() {
		// This is whichever dialog was shown last, so confirm must be called right after the click
		// that opened the confirmation.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_alert_yes).performClick();
		// Runs the queued work the Yes click started, so callers can assert on the result straight
		// away.
		idle();
	}

	/** Bob calls while the main screen shows and hangs up before anyone answers. The call screen covers the main screen meanwhile. */
	static void missedCallFromBob(MainFragmentActivity main) {
		Instrumentation screens = InstrumentationRegistry.getInstrumentation();
		ShadowXMPPClient.callFrom("15550002", "12015550001", "Audio");
		idle();
		// Pause then stop is the order Android uses when another screen covers an activity. The
		// restart, start and resume calls below bring it back in the order the platform uses, so
		// whatever the main screen does on returning runs.
		screens.callActivityOnPause(main);
		screens.callActivityOnStop(main);
		ShadowCoreSdkInterface.peerLeft();
		idle();
		screens.callActivityOnRestart(main);
		screens.callActivityOnStart(main);
		screens.callActivityOnResume(main);
		idle();
	}

	private final AppRun run = new AppRun();

	@Test
	public void aCallHistoryRowOpensTheCallersProfileWithTheCall() {
		MainFragmentActivity main = run.start("15550002");
		missedCallFromBob(main);
		// Tab 1 is the call-history page.
		main.tabLayout.getTabAt(1).select();
		idle();
		ViewGroup calls = (ViewGroup) main.getFragmentAt(1).getView().findViewById(R.id.common_tab_list);
		rowShowing(calls, R.id.contact_name, "Bob").findViewById(R.id.btn_contact_profile).performClick();
		ProfileViewActivity profile = run.open(ProfileViewActivity.class);
		assertEquals("Bob", ((TextView) profile.findViewById(R.id.txt_tab_contact_name)).getText().toString());
		// The count of one is the single call staged by missedCallFromBob.
		assertTrue(AppStartTest.visibleTexts(profile).contains(profile.getString(R.string.str_profile_call_history) + " (1)"));
		// its menu opens from the options button
		View menu = profile.findViewById(R.id.common_menu_view);
		assertEquals(View.GONE, menu.getVisibility());
		profile.optionsButton.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// and closes from it
		profile.optionsButton.performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void aFriendsProfileBlocksHimAndTheBlockedListInSettingsUnblocksHim() {
		MainFragmentActivity main = run.start("15550002");
		// The client is taken once; every database check below reads its friendsDataBase.
		XMPPClient client = XMPPClient.getInstanse();
		ViewGroup friends = (ViewGroup) main.getFragmentAt(0).getView().findViewById(R.id.common_tab_list);
		rowShowing(friends, R.id.contact_name, "Bob").findViewById(R.id.btn_contact_profile).performClick();
		ProfileViewActivity profile = run.open(ProfileViewActivity.class);
		assertEquals("Bob", ((TextView) profile.findViewById(R.id.txt_tab_contact_name)).getText().toString());

		ViewGroup details = (ViewGroup) profile.findViewById(R.id.tab_details_list);
		View blockRow = rowShowing(details, R.id.profile_number_name, profile.getString(R.string.str_profile_block_contact));
		blockRow.findViewById(R.id.img_btn_block).performClick();
		confirm();
		// The host is read from the stored contact, so the key matches the row that blocking
		// updated.
		ContactKey bob = new ContactKey("15550002", client.friendsDataBase.getContactById(new ContactKey("15550002", "")).getHost());
		assertTrue(client.friendsDataBase.memberTable.isBlocked(bob));
		// A null pending list shows that no block is left waiting to be sent.
		assertNull(client.friendsDataBase.memberTable.listPendingBlockContacts()); // the core has it
		profile.finish();

		main.optionsButton.performClick();
		main.findViewById(R.id.btn_fragment_menu_settings).performClick();
		SettingsActivity settings = run.open(SettingsActivity.class);
		settings.findViewById(R.id.btn_settings_blocked).performClick();
		EditBlockedCliypContactsActivity blocked = run.open(EditBlockedCliypContactsActivity.class);
		ViewGroup list = (ViewGroup) blocked.findViewById(R.id.common_list);
		assertTrue(AppStartTest.visibleTexts(blocked).contains("Bob"));
		// Selecting the first row and then pressing the action-bar options button starts the
		// unblock, which confirm accepts.
		list.getChildAt(0).performClick();
		blocked.findViewById(R.id.btn_action_bar_options).performClick();
		confirm();
		assertFalse(client.friendsDataBase.memberTable.isBlocked(bob));
		assertNull(client.friendsDataBase.memberTable.listPendingUnblockContacts());
		assertFalse(AppStartTest.visibleTexts(blocked).contains("Bob"));
	}
}
