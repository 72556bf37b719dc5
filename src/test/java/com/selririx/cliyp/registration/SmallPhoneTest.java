package com.selririx.cliyp.registration;

import static com.selririx.android.cliyp.AppRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.selririx.android.cliyp.AppRun;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.stubs.AppServers;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app on a phone of 360 by 740 dp, drawn as Android draws it: a new user walks in from the
 * start by touch, through sign-up, the main screen's tabs, its options menu and a friend's row. Each
 * control touched is shown whole on the screen, wider and taller than 0 px, and takes the touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class SmallPhoneTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	@Test
	public void aNewUserSignsUpAndWalksTheMainScreenByTouch() throws Exception {
		AppRun.endEarlierRuns();
		SignUpTest.newInstallOfTheApp();
		Robolectric.buildContentProvider(AppRun.PhoneBook.class).create(ContactsContract.AUTHORITY);
		ShadowXMPPClient.signedUp("15550002"); // Bob uses the app
		Activity welcome = AppStartTest.start();

		touch(welcome.findViewById(R.id.btn_agree));
		ActivityController<? extends Activity> phone = next(welcome);
		Activity phoneScreen = phone.get();
		touch(phoneScreen.findViewById(R.id.text_country_name));
		Activity countries = next(phoneScreen).get();
		phone.pause();
		type(countries.findViewById(R.id.search_country_edit_text), "United States");
		touch(((ListView) countries.findViewById(R.id.country_selection_list)).getChildAt(0));
		await("the country list to close", countries::isFinishing);
		phone.resume();
		type(phoneScreen.findViewById(R.id.edit_phone_number), "2015550001");
		touch(phoneScreen.findViewById(R.id.btn_submit));
		touch(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_alert_cancel)); // "Is this your number?": OK
		await("the code screen", () -> shadowOf(phoneScreen).peekNextStartedActivity() != null);
		Activity codeScreen = next(phoneScreen).get();

		Matcher code = Pattern.compile("\\b(\\d{4})\\b").matcher(AppServers.lastSms(EnterPhoneNumberActivity.countryCode.substring(1) + "2015550001"));
		assertTrue(code.find());
		EditText codeField = codeScreen.findViewById(R.id.edit_enter_code);
		shown(codeField);
		for (char digit : code.group(1).toCharArray()) {
			codeField.append(String.valueOf(digit)); // the fourth digit sends it
		}
		await("the code accepted, the profile screen", () -> shadowOf(codeScreen).peekNextStartedActivity() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		SignUpTest.runStartedServices();
		Activity profile = next(codeScreen).get();
		type(profile.findViewById(R.id.text_name), "Asha");
		touch(profile.findViewById(R.id.go_btn_next));
		MainFragmentActivity main = (MainFragmentActivity) next(profile).get();

		// each tab by touch, and on each the options menu opens and closes
		View menu = main.findViewById(R.id.fragment_common_menu_view);
		for (int i = 4; i >= 0; i--) {
			touch((View) main.tabLayout.getTabAt(i).getCustomView().getParent());
			drawn(main); // the pager scrolls to the page as the frames are drawn
			assertEquals(i, main.tabLayout.getSelectedTabPosition());
			touch(main.optionsButton);
			assertEquals(View.VISIBLE, menu.getVisibility());
			touch(main.optionsButton);
			assertTrue(menu.getVisibility() != View.VISIBLE);
		}
		// the friends tab: Bob's row, once the sync has brought him
		await("the contacts sync's end", () -> !XMPPClient.getInstanse().isFirstSyncInProgress() && AppStartTest.visibleTexts(main).contains("Bob"), Duration.ofMillis(100));
		ListView friends = (ListView) main.getFragmentAt(0).getView().findViewById(R.id.common_tab_list);
		shown(friends.getChildAt(0));
		// the options menu's settings, whose account row is shown
		touch(main.optionsButton);
		touch(main.findViewById(R.id.btn_fragment_menu_settings));
		Activity settings = next(main).get();
		shown(settings.findViewById(R.id.btn_settings_account));
	}

	/** The screen the app started, shown. */
	private static ActivityController<? extends Activity> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started by " + from.getClass().getSimpleName(), intent != null);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(AppStartTest.classOf(intent), intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** A second passes, and the screen draws its frames, which run its views' scrolling. */
	private static void drawn(Activity screen) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View window = screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 2; frame++) {
			window.draw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void type(View field, String text) {
		shown(field);
		((EditText) field).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view, laid out as its window lays it out, is shown whole on the screen and wider and taller than 0 px. */
	private static void shown(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
		assertTrue(name + " not shown", view.isShown());
		assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight() + " px", view.getWidth() > 0 && view.getHeight() > 0);
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		DisplayMetrics screen = view.getResources().getDisplayMetrics();
		assertTrue(name + " off the " + screen.widthPixels + "x" + screen.heightPixels + " screen at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight(),
				at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels);
	}

	/** A finger on the view's centre, given to its window: the view must be shown and take the touch (pressed), then lifted. */
	private static void touch(View view) {
		shown(view);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 1));
		assertTrue(view + " not reached by a touch at " + x + "," + y, view.isPressed());
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
