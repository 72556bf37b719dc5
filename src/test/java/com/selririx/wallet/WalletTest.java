package com.selririx.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.cliyp.AccountInfoActivity;
import com.selririx.android.cliyp.AppRun;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.SettingsActivity;
import com.selririx.android.cliyp.WalletHistoryActivity;
import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.cliyp.registration.SignUpTest;
import com.selririx.stubs.AppServers;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The user's account and call wallet, for a user who signed up through the app's servers (AppServers). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	@Before
	public void newInstall() {
		SignUpTest.newInstallOfTheApp();
	}

	@After
	public void noClientLeft() {
		System.clearProperty("core.country.version");
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
	}

	@Test
	public void theSettingsShowTheNumberSignedUpWithAndTheWalletTheServerCredited() throws Exception {
		MainFragmentActivity main = SignUpTest.signUp("9812345610", "Asha");
		Activity account = fromSettings(main, R.id.btn_settings_account, AccountInfoActivity.class);
		assertEquals("+91 9812345610", ((TextView) account.findViewById(R.id.id_details)).getText().toString());

		// the sign-up credit of India (the server's country data); a history is asked for only once the
		// server's balance differs from this one
		Activity wallet = fromSettings(main, R.id.btn_settings_wallet, WalletHistoryActivity.class);
		assertEquals("INR10.00", ((TextView) wallet.findViewById(R.id.txt_wallet_balance)).getText().toString());
	}

	@Test
	public void aRechargeTheServerMadeShowsInTheWalletWithTheServersHistoryAfterTheNextLogin() throws Exception {
		SignUpTest.signUp("9812345611", "Ravi");
		AppServers.recharge("919812345611", 25); // the back office credits the wallet
		// the server publishes new country parameters; the device's clock, which Robolectric starts in 1970,
		// is set to the time of day (the server's)
		System.setProperty("core.country.version", "2");
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// the user opens the app again: it logs in, the core pushes the country parameters, the app asks
		// for the balance and, as it differs from its own, for the history since its last one
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		MainFragmentActivity main = (MainFragmentActivity) AppStartTest.start();
		SignUpTest.runStartedServices();
		Activity wallet = fromSettings(main, R.id.btn_settings_wallet, WalletHistoryActivity.class);
		ListView history = wallet.findViewById(R.id.transations_list);
		AppRun.await("the two entries of the wallet's history", () -> history.getAdapter().getCount() == 2);
		assertEquals("INR35.00", ((TextView) wallet.findViewById(R.id.txt_wallet_balance)).getText().toString());
		history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		history.layout(0, 0, 480, 800);
		Set<String> amounts = new HashSet<>();
		for (int i = 0; i < history.getChildCount(); i++) {
			amounts.add(((TextView) history.getChildAt(i).findViewById(R.id.amount_info)).getText().toString());
		}
		assertEquals(new HashSet<>(Arrays.asList("INR10.00*", "INR25.00*")), amounts); // sign-up credit, recharge
	}

	/** Opens the main screen's settings menu, then the screen the settings entry opens. */
	private static <T extends Activity> T fromSettings(MainFragmentActivity main, int entry, Class<T> screen) {
		main.findViewById(R.id.btn_fragment_menu_settings).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findViewById(entry).performClick();
		return Robolectric.buildActivity(screen, shadowOf(settings).getNextStartedActivity()).setup().get();
	}
}
