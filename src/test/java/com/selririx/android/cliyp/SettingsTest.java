package com.selririx.android.cliyp;

import static com.selririx.android.cliyp.AppRun.await;
import static com.selririx.android.cliyp.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.rintone.RingtoneHelper;
import com.selririx.android.rintone.RingtoneSettingActivity;
import com.selririx.android.sliqlive.SliqLiveChooseWallet;
import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.cliyp.registration.CreateProfileActivity;
import com.selririx.cliyp.registration.FirstLauncheScreenActivity;
import com.selririx.cliyp.registration.SelectProviderActivity;
import com.selririx.cliyp.registration.SignUpTest;
import com.selririx.stubs.AppServers;
import com.selririx.stubs.ShadowXMPPClient;
import com.sliq.android.sliq.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen and the About screen, opened from the main screen's menu, and the screens the settings' rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The app's servers on this machine, which the connection screen reaches. */
	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	private final AppRun run = new AppRun();

	private SettingsActivity openSettings(MainFragmentActivity main) {
		main.optionsButton.performClick();
		main.findViewById(R.id.btn_fragment_menu_settings).performClick();
		return run.open(SettingsActivity.class);
	}

	@Test
	public void eachRowOpensItsScreen() {
		// the wallet row shows where the user's country offers a cash back, as India does
		SignUpTest.newInstallOfTheApp();
		MainFragmentActivity main = SignUpTest.signUp("9812345621", "Ravi");
		SettingsActivity settings = openSettings(main);
		Object[][] rows = {
				{R.id.user_profile, CreateProfileActivity.class, R.string.str_edit_profile},
				{R.id.btn_setting_ringtone, RingtoneSettingActivity.class, null},
				{R.id.btn_settings_account, AccountInfoActivity.class, R.string.str_settings_account},
				{R.id.btn_settings_blocked, EditBlockedCliypContactsActivity.class, R.string.str_blocked_contacts},
				{R.id.btn_settings_wallet, WalletHistoryActivity.class, null},
				{R.id.arrow, SliqLiveChooseWallet.class, null}};
		for (Object[] row : rows) {
			settings.findViewById((Integer) row[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity screen = run.open((Class<? extends Activity>) row[1]);
			if (row[2] != null) {
				assertTrue(AppStartTest.visibleTexts(screen).contains(screen.getString((Integer) row[2])));
			}
		}
		settings.findViewById(R.id.terms_policies_view).performClick();
		Intent terms = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://vendor.example/policies/terms.html", terms.getDataString());
		// the menu's About row: the screen shows the app's name and version
		main.optionsButton.performClick();
		main.findViewById(R.id.btn_fragment_menu_about).performClick();
		assertEquals("Sliq 1.0", text(run.open(AboutActivity.class), R.id.about_version_info));
	}

	/** Account, delete: No keeps the account; Yes, the core drops the user and the app shows the agreement screen. */
	@Test
	public void deletingTheAccountAsksFirstThenTheCoreDropsTheUserAndTheAgreementScreenShows() {
		SettingsActivity settings = openSettings(run.start("15550002"));
		settings.findViewById(R.id.btn_settings_account).performClick();
		AccountInfoActivity account = run.open(AccountInfoActivity.class);
		account.findViewById(R.id.btn_delete_account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_cancel).performClick();
		idle();
		assertTrue(ShadowXMPPClient.knows("12015550001") && !account.isFinishing());
		assertNull(shadowOf(account).getNextStartedActivity());

		account.findViewById(R.id.btn_delete_account).performClick();
		ProfileTest.confirm();
		assertFalse(ShadowXMPPClient.knows("12015550001"));
		assertTrue(AppStartTest.visibleTexts(run.open(FirstLauncheScreenActivity.class)).contains("Agree and continue"));
	}

	/**
	 * The connection screen of a user who signed up in India through the servers: its lists come from
	 * the server (operator_circle_IN.json), Save sends the choice (set_operator) and stores it, and the
	 * server answers it (get_operator) once the app is installed again.
	 */
	@Test
	public void theConnectionScreenSavesTheOperatorAndZonePickedWithTheServer() throws Exception {
		SignUpTest.newInstallOfTheApp();
		ActivityController<CellularConnectionDetailsActivity> screen = openConnection(SignUpTest.signUp("9812345620", "Ravi"));
		CellularConnectionDetailsActivity connection = screen.get();
		pick(screen, R.id.btn_select_operator, "Jio");
		pick(screen, R.id.btn_select_zone, "Karnataka");
		connection.findViewById(R.id.radio_prepaid).performClick();
		connection.findViewById(R.id.btn_finish_save).performClick();
		await("the connection screen to close", connection::isFinishing);
		SharedPreferences stored = connection.getSharedPreferences("Cliyp", 0);
		assertEquals("Jio", stored.getString("operatorName", null));
		assertEquals("2", stored.getString("operatorCode", null));
		assertEquals("Karnataka", stored.getString("zoneName", null));
		assertEquals("3", stored.getString("zoneCode", null));
		assertEquals("prepaid", stored.getString("connectionType", null));

		// installed again (nothing stored): the screen shows what the server kept for the user
		stored.edit().clear().commit();
		SignUpTest.newInstallOfTheApp();
		CellularConnectionDetailsActivity again = openConnection(SignUpTest.signUp("9812345620", "Ravi")).get();
		await("the operator the server kept", () -> "Jio".equals(text(again, R.id.btn_select_operator)));
		assertEquals("Karnataka", text(again, R.id.btn_select_zone));
	}

	/** The settings' connection row (shown where the country offers a cash back, as India does): the screen, its lists loaded. */
	private ActivityController<CellularConnectionDetailsActivity> openConnection(MainFragmentActivity main) {
		SettingsActivity settings = openSettings(main);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.connection_view).getVisibility());
		settings.findViewById(R.id.connection_view).performClick();
		ActivityController<CellularConnectionDetailsActivity> screen = Robolectric.buildActivity(CellularConnectionDetailsActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		await("the connection screen's lists", () -> screen.get().getZones() != null);
		return screen;
	}

	/** Opens the list that the button opens and picks the named entry; back on the screen, it shows it. */
	private void pick(ActivityController<CellularConnectionDetailsActivity> screen, int button, String name) {
		screen.get().findViewById(button).performClick();
		screen.pause();
		SelectProviderActivity list = run.open(SelectProviderActivity.class);
		ProfileTest.rowShowing((ViewGroup) list.findViewById(R.id.provider_selection_list), R.id.txt_provider_name, name).performClick();
		assertTrue(list.isFinishing());
		screen.resume();
		assertEquals(name, text(screen.get(), button));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theRingtoneScreenOpensOnAPhoneWithoutRingtoneAndStoresTheOnePicked() {
		MainFragmentActivity main = run.start("15550002");
		SettingsActivity settings = openSettings(main);
		settings.findViewById(R.id.btn_setting_ringtone).performClick();
		RingtoneSettingActivity ringtones = run.open(RingtoneSettingActivity.class);
		RingtoneHelper stored = RingtoneHelper.getInstance(ringtones);
		// nothing stored yet: the system's default ringtone stands in for the phone's (it has none)
		assertEquals("content://settings/system/ringtone", stored.getRingtoneUrl());

		ListView list = ringtones.getListView();
		ProfileTest.rowShowing(list, R.id.textViewSummary, "Classic").findViewById(R.id.textViewSummary).performClick();
		ringtones.findViewById(R.id.done).performClick();
		assertTrue(ringtones.isFinishing());
		int classic = ringtones.getResources().getIdentifier("ringtone_classic", "raw", ringtones.getPackageName());
		assertEquals("android.resource://" + ringtones.getPackageName() + "/" + classic, stored.getRingtoneUrl());
	}
}
