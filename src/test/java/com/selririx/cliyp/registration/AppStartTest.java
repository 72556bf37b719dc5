package com.selririx.cliyp.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.stubs.AppServers;
import com.selririx.xmpp.XMPPClient;
import com.selririx.xmpp.XMPPService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: opens the launcher activity as a user would, follows the screens it starts, and
 * prints the texts the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** The app's servers on this machine, which the screens reach. */
	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	@Test
	public void firstTimeUserSeesTheAgreementScreen() {
		Activity screen = start();
		assertEquals(FirstLauncheScreenActivity.class, screen.getClass());
		assertTrue(visibleTexts(screen).contains("Agree and continue"));
	}

	@Test
	public void registeredUserGoesOnToTheMainScreenWithItsFiveTabs() throws Exception {
		// the user signed up through the app's servers, then opens the app from its launcher again
		SignUpTest.newInstallOfTheApp();
		SignUpTest.signUp("9812345630", "Asha");
		Activity screen = start();
		assertEquals(MainFragmentActivity.class, screen.getClass());
		assertEquals(5, ((MainFragmentActivity) screen).tabLayout.getTabCount());
	}

	@Test
	public void theBootOfARegisteredUsersPhoneStartsTheServiceWhichLogsTheClientIn() {
		SignUpTest.newInstallOfTheApp();
		SignUpTest.signUp("9812345631", "Asha");
		// the phone restarts: the app's process, its client and the services it asked for are gone
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Android starts the service the receiver asked for
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(XMPPService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(XMPPService.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, XMPPClient.getInstanse().getLoginStatus());
	}

	/** Starts DummyActivity and each screen it forwards to; prints and returns the last. */
	public static Activity start() {
		Activity activity = Robolectric.buildActivity(DummyActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		for (String text : visibleTexts(activity)) {
			System.out.println("  " + text);
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	public static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
