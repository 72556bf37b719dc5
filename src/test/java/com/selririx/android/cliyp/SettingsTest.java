package com.selririx.android.cliyp;

import static com.selririx.android.cliyp.MainScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.rintone.RingtoneHelper;
import com.selririx.android.rintone.RingtoneSettingActivity;
import com.selririx.android.sliqlive.SliqLiveChooseWallet;
import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.cliyp.registration.CreateProfileActivity;
import com.sliq.android.sliq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen, opened from the main screen's menu, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SettingsActivity openSettings(MainFragmentActivity main) {
		main.optionsButton.performClick();
		main.findViewById(R.id.btn_fragment_menu_settings).performClick();
		return ProfileTest.open(main, SettingsActivity.class);
	}

	@Test
	public void eachRowOpensItsScreen() {
		MainFragmentActivity main = MainScreenTest.startWithContacts();
		// the wallet row shows where the user's country offers a cash back
		main.getSharedPreferences("Cliyp", 0).edit().putBoolean("applicableWalletCashback", true).commit();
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
			Activity screen = ProfileTest.open(settings, (Class<? extends Activity>) row[1]);
			if (row[2] != null) {
				assertTrue(AppStartTest.visibleTexts(screen).contains(screen.getString((Integer) row[2])));
			}
		}
		settings.findViewById(R.id.terms_policies_view).performClick();
		Intent terms = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://vendor.example/policies/terms.html", terms.getDataString());
	}

	@Test
	public void theRingtoneScreenOpensOnAPhoneWithoutRingtoneAndStoresTheOnePicked() {
		MainFragmentActivity main = MainScreenTest.startWithContacts();
		SettingsActivity settings = openSettings(main);
		settings.findViewById(R.id.btn_setting_ringtone).performClick();
		RingtoneSettingActivity ringtones = ProfileTest.open(settings, RingtoneSettingActivity.class);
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
