package com.selririx.cliyp.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.ShowCallHistoryFragment;
import com.selririx.stubs.AppServers;
import com.selririx.xmpp.CustomHashMap;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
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
	public void registeredUserGoesOnToTheMainScreenWithItsFiveTabs() {
		Activity screen = startRegistered();
		assertEquals(MainFragmentActivity.class, screen.getClass());
		assertEquals(5, ((MainFragmentActivity) screen).tabLayout.getTabCount());
	}

	@Test
	public void aVideoMessageLeftAfterACallShowsInTheCallHistoryAndOpensFromThere() {
		Activity screen = startRegistered();
		XMPPClient client = XMPPClient.getInstanse();
		// the client reads its settings through its own context (an earlier test's, if it started the client)
		client.getBaseContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit()
				.putString("p2p_id", "p1").putString("p2p_key", "k1").commit();
		// the server hands over a call from 15550002, then the video message its caller left
		client.p2pDetailsRecivedCallback("15550002_4000", new String[] {"127.0.0.1"}, new String[] {"3478"},
				new String[] {"15550001@xmpp.test", "15550002@xmpp.test"}, new String[] {"p1", "p2"},
				new String[] {"k1", "k2"}, new String[] {"127.0.0.1", "127.0.0.1"}, "Video",
				Long.toString(System.currentTimeMillis() / 1000), null, 0, 3, 500, false, false, false, false, false,
				false, false, false, "", "");
		CustomHashMap message = new CustomHashMap();
		message.put("MSG_ID", "15550002_4000");
		message.put("S_ID", "15550002@xmpp.test");
		message.put("TS", Long.toString(System.currentTimeMillis()));
		message.put("M_URL", "http://media.example/15550002_4000.mp4");
		message.put("THUMB_URL", "http://media.example/15550002_4000.png");
		message.put("M_DURATION", "5");
		message.put("MSG_TYPE", "Video");
		client.mediaMessageRecived(message);
		View row = firstRow(screen, 1, ShowCallHistoryFragment.class);
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_state_view).getVisibility());
		// a tap starts the download of the message from its address (state 5 until it is done)
		row.findViewById(R.id.btn_message_state).performClick();
		assertEquals(5, client.friendsDataBase.accountTable.get(0).getIndex());
		// the client stays in this call; later tests start one of their own
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
	}

	private static Activity startRegistered() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit()
				.putString("username", "15550001").putString("password", "15550001").commit();
		return start();
	}

	/** Taps the main screen's tab and returns the first row of its fragment's list. */
	private static View firstRow(Activity screen, int tab, Class<? extends Fragment> fragmentClass) {
		((MainFragmentActivity) screen).tabLayout.getTabAt(tab).select();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragmentClass.isInstance(fragment)) {
				ListView list = (ListView) fragment.getView().findViewById(R.id.common_tab_list);
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 800);
				return list.getChildAt(0);
			}
		}
		throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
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
