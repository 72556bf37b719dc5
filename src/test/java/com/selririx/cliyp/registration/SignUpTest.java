package com.selririx.cliyp.registration;

import static com.selririx.android.cliyp.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.cliyp.AppRun;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.stubs.AppServers;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.xmpp.CustomFirebaseInstanceIDService;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-up as a new user does it, from the app's start through the app's servers on this machine
 * (AppServers) and the core stand-in: agree, pick the country and enter the number, type the code
 * the SMS brought, set up the profile, and the main screen opens with the user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	@Before
	public void newInstall() {
		newInstallOfTheApp();
	}

	/** A new install: what the app keeps in static fields, from an earlier test in this sandbox, forgotten. */
	public static void newInstallOfTheApp() {
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		EnterPhoneNumberActivity.countryCode = null;
		EnterPhoneNumberActivity.countryName = null;
		EnterPhoneNumberActivity.countryIsoCode = null;
		SelectCountryActivity.countries = null;
		// the device fires alarms when their time comes
		ShadowAlarmManager.setAutoSchedule(true);
	}

	@After
	public void noClientLeft() {
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
	}

	@Test
	public void aNewUserGetsTheCodeBySmsAWrongCodeIsRefusedAndTheRightOneLeadsToTheMainScreen() throws Exception {
		named = new CountDownLatch(1);
		Robolectric.buildContentProvider(SlowPhoneBook.class).create(ContactsContract.AUTHORITY);
		ShadowXMPPClient.signedUp("15550002"); // Bob, in the phone book, uses the app
		Activity codeScreen = enterNumber("India", "9812345601");
		assertEquals("+91 98123 45601", ((TextView) codeScreen.findViewById(R.id.txt_action_bar_full_parent_title)).getText().toString());
		String code = codeIn(AppServers.lastSms("919812345601"));
		type(codeScreen, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		assertTrue(waitForDialog(R.string.msg_wrong_verfication_code_error).isShowing());
		assertNull(shadowOf(codeScreen).getNextStartedActivity());
		assertFalse(codeScreen.isFinishing());
		assertNull(preferences().getString("username", null));

		ActivityController<? extends Activity> profileScreen = enterCode(codeScreen, code);
		Activity profile = profileScreen.get();
		assertEquals(CreateProfileActivity.class, profile.getClass());
		XMPPClient client = XMPPClient.getInstanse();
		assertEquals("919812345601", client.getMyID());
		assertEquals(0, client.getLoginStatus());
		assertEquals("919812345601", preferences().getString("username", null));
		// the device's push token is registered with the app's server for the new user (the server accepted it)
		String token = preferences().getString("fcm_token", null);
		assertNotNull(token);
		await("the push token registered", () -> token.equals(preferences().getString("gcm_token", null)));

		((EditText) profile.findViewById(R.id.text_name)).setText("Asha");
		// Android recreates the screen (the camera app in front, say): the typed name stays
		profile = profileScreen.recreate().get();
		assertEquals("Asha", ((EditText) profile.findViewById(R.id.text_name)).getText().toString());
		profile.findViewById(R.id.go_btn_next).performClick();
		named.countDown();
		MainFragmentActivity main = (MainFragmentActivity) next(profile);
		assertEquals(5, main.tabLayout.getTabCount());
		assertEquals(0, XMPPClient.getInstanse().getLoginStatus());
		// the emoticon set the core announced after login came from the assets server
		await("the emoticon set 1", () -> "1".equals(preferences().getString("emoticonVerion", null)));
		// the phone book's sync ended on the calls tab the profile opened: the friends tab's title counts Bob and Carl,
		// not the user, whose profile was saved before the sync read the phone book
		await("the contacts sync's end", () -> !XMPPClient.getInstanse().isFirstSyncInProgress());
		main.tabLayout.getTabAt(0).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Friends (2)", main.friendsTitle.getText().toString());
		// a token refresh: the instance id's new token is registered with the app's server
		Robolectric.buildService(CustomFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
		String refreshed = preferences().getString("fcm_token", null);
		assertFalse(token.equals(refreshed));
		await("the refreshed push token registered", () -> refreshed.equals(preferences().getString("gcm_token", null)));
	}

	private static CountDownLatch named;

	/** The phone book, which the sync on the client's thread reads only once the user has named herself. */
	public static class SlowPhoneBook extends AppRun.PhoneBook {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			try {
				assertTrue(Looper.myLooper() == Looper.getMainLooper() || named.await(10, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			return super.query(uri, projection, selection, args, sortOrder);
		}
	}

	/** A new user signs up in India with the number and name, from the app's start: the main screen. */
	public static MainFragmentActivity signUp(String number, String name) {
		return signUp("India", number, name);
	}

	/** A new user signs up in the country with the number and name, from the app's start: the main screen. */
	public static MainFragmentActivity signUp(String country, String number, String name) {
		Activity codeScreen = enterNumber(country, number);
		String sms;
		try {
			sms = AppServers.lastSms(EnterPhoneNumberActivity.countryCode.substring(1) + number);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Activity profile = enterCode(codeScreen, codeIn(sms)).get();
		((EditText) profile.findViewById(R.id.text_name)).setText(name);
		profile.findViewById(R.id.go_btn_next).performClick();
		return (MainFragmentActivity) next(profile);
	}

	/** The first screens: agree, the country from the country list, the number, confirmed: the code screen. */
	private static Activity enterNumber(String country, String number) {
		Activity welcome = AppStartTest.start();
		welcome.findViewById(R.id.btn_agree).performClick();
		ActivityController<? extends Activity> phone = controllerOf(welcome);
		Activity phoneScreen = phone.get();

		phoneScreen.findViewById(R.id.text_country_name).performClick();
		phone.pause();
		Activity countries = next(phoneScreen);
		((EditText) countries.findViewById(R.id.search_country_edit_text)).setText(country);
		ListView list = countries.findViewById(R.id.country_selection_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(country, ((TextView) list.getChildAt(0).findViewById(R.id.txt_country_name)).getText().toString());
		list.getChildAt(0).performClick();
		// the country is checked with the server, then the list closes
		await("the country list to close", countries::isFinishing);
		phone.resume();
		assertEquals(EnterPhoneNumberActivity.countryCode, ((EditText) phoneScreen.findViewById(R.id.edit_country_code)).getText().toString());
		phoneScreen.findViewById(R.id.btn_submit).performClick(); // no number yet
		assertEquals(phoneScreen.getString(R.string.str_enter_vaild_phone_number), ShadowToast.getTextOfLatestToast());

		((EditText) phoneScreen.findViewById(R.id.edit_phone_number)).setText(number);
		phoneScreen.findViewById(R.id.btn_submit).performClick();
		// "Is this your number?": OK
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_alert_cancel).performClick();
		await("the code screen", () -> shadowOf(phoneScreen).peekNextStartedActivity() != null);
		return next(phoneScreen);
	}

	/** Types the code digit by digit into the code field; the fourth digit sends it. */
	private static void type(Activity codeScreen, String code) {
		EditText field = codeScreen.findViewById(R.id.edit_enter_code);
		for (char digit : code.toCharArray()) {
			field.append(String.valueOf(digit));
		}
	}

	/** The code typed; once accepted the client logs in with the new account (its retry alarm, 5 s later). */
	private static ActivityController<? extends Activity> enterCode(Activity codeScreen, String code) {
		type(codeScreen, code);
		await("the code accepted, the next screen", () -> shadowOf(codeScreen).peekNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		runStartedServices();
		await("the login", () -> XMPPClient.getInstanse().getLoginStatus() == 0);
		return controllerOf(codeScreen);
	}

	/** Runs the services the app asked the system to start, as the system does. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) ReflectionHelpers.loadClass(SignUpTest.class.getClassLoader(), intent.getComponent().getClassName());
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/** The code in an SMS text, as its reader sees it. */
	private static String codeIn(String sms) {
		assertNotNull("no SMS", sms);
		Matcher code = Pattern.compile("\\b(\\d{4})\\b").matcher(sms);
		return code.find() ? code.group(1) : null;
	}

	private static ActivityController<? extends Activity> controllerOf(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
		return Robolectric.buildActivity(AppStartTest.classOf(intent), intent).setup();
	}

	private static Activity next(Activity from) {
		return controllerOf(from).get();
	}

	private static AlertDialog waitForDialog(int message) {
		String text = RuntimeEnvironment.getApplication().getString(message);
		await("the dialog " + text, () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			TextView shown = dialog == null ? null : dialog.findViewById(R.id.txt_alert);
			return shown != null && text.contentEquals(shown.getText());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static android.content.SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
	}
}
