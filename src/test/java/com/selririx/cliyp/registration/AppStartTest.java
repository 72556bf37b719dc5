package com.selririx.cliyp.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.android.cliyp.AppRun;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.WakeUpReceiver;
import com.selririx.stubs.AppServers;
import com.selririx.xmpp.ServerPingTimeOutReceiver;
import com.selririx.xmpp.XMPPClient;
import com.selririx.xmpp.XMPPService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
		Application app = aRegisteredUsersPhone();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		theServiceStartedLogsTheClientIn(app);
	}

	@Test
	public void enablingTheAppAsDeviceAdminOnARegisteredUsersPhoneStartsTheClient() {
		Application app = aRegisteredUsersPhone();
		// the system tells the app's device-admin receiver
		app.sendBroadcast(new Intent("android.app.action.DEVICE_ADMIN_ENABLED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the client is started", XMPPClient.getInstanse() != null);
	}

	@Test
	public void theServiceTheSystemStopsEndsItsDailyContactsSyncWithIt() {
		Application app = aRegisteredUsersPhone();
		Set<Thread> before = timerThreads();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ServiceController<XMPPService> service = theServiceStartedLogsTheClientIn(app);
		Set<Thread> sync = timerThreads();
		sync.removeAll(before);
		assertEquals(1, sync.size()); // the daily sync of the contacts count the service scheduled
		service.destroy();
		Thread timer = sync.iterator().next();
		AppRun.await("the end of the stopped service's sync timer", () -> !timer.isAlive());
	}

	@Test
	public void theNetworkAndTheAlarmsStartTheClientWhenNoneRunsAndTheWakeUpAlarmPingsTheServer() throws Exception {
		Application app = aRegisteredUsersPhone();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// the network changes outside a call, no client running
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		theServiceStartedLogsTheClientIn(app);
		// a second later the wake-up alarm the client set fires: it pings the server, whose answer the client records
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long answered = XMPPClient.getInstanse().getLastPingReceivedTime();
		alarmOf(alarms, WakeUpReceiver.class).send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(XMPPClient.getInstanse().getLastPingReceivedTime() > answered);
		// each alarm fires after the app's process is gone (no client): it starts the client, which logs in
		for (Class<?> receiver : Arrays.asList(ServerPingTimeOutReceiver.class, WakeUpReceiver.class)) {
			PendingIntent alarm = alarmOf(alarms, receiver);
			ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
			alarm.send();
			theServiceStartedLogsTheClientIn(app);
		}
	}

	/** A registered user's phone, restarted after the sign-up: no client runs and no service it asked for. */
	private static Application aRegisteredUsersPhone() {
		SignUpTest.newInstallOfTheApp();
		SignUpTest.signUp("9812345631", "Asha");
		// the phone restarts: the app's process, its client and the services it asked for are gone
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		shadowOf(app).clearStartedServices();
		return app;
	}

	/** Android starts the service a receiver asked for; the service logs the client in. */
	private static ServiceController<XMPPService> theServiceStartedLogsTheClientIn(Application app) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(XMPPService.class.getName(), service.getComponent().getClassName());
		ServiceController<XMPPService> started = Robolectric.buildService(XMPPService.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, XMPPClient.getInstanse().getLoginStatus());
		return started;
	}

	/** The threads of the java.util.Timers running now. */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	/** The operation of the alarm the app set for the receiver. */
	private static PendingIntent alarmOf(ShadowAlarmManager alarms, Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm.operation;
			}
		}
		throw new AssertionError("no alarm set for " + receiver.getSimpleName());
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
