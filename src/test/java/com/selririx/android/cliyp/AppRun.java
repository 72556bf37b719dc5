package com.selririx.android.cliyp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.util.IOUtils;
import com.selririx.android.model.ContactKey;
import com.selririx.cliyp.registration.AppStartTest;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.xmpp.ContactsSyncTest;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The app as its user runs it, for the tests of its jobs: started from its launcher for a
 * registered user (15550001) whose phone book (ContactsSyncTest.PhoneBook: Bob 15550002, Carl
 * 15550003) holds friends who use the app, synced through the core's stand-in; the screens it
 * starts, shown and laid out; the views they show.
 */
final class AppRun {

	final Application app = RuntimeEnvironment.getApplication();
	XMPPClient client;
	MainFragmentActivity main;

	/**
	 * Starts the app for the registered user; each number given logs in once, so the stand-in
	 * server knows it as a user, and the start waits until the contacts sync has made it a friend.
	 */
	void start(String... friends) {
		endEarlierRuns();
		Robolectric.buildContentProvider(ContactsSyncTest.PhoneBook.class).create(ContactsContract.AUTHORITY);
		app.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit().putString("username", "15550001")
				.putString("password", "15550001").commit();
		ShadowSettings.setCanDrawOverlays(true); // the user let the app draw over others
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		main = (MainFragmentActivity) AppStartTest.start();
		idle();
		client = XMPPClient.getInstanse();
		// the p2p id and key registration stored: the MD5 of the number, and the MD5 of that
		String p2pId = client.convertToMd5("15550001");
		app.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit().putString("p2p_id", p2pId)
				.putString("p2p_key", client.convertToMd5(p2pId)).commit();
		ServiceCallbacks callbacks = new ServiceCallbacks() {
			@Override
			public void onStatusChanged(int status) {
			}

			@Override
			public void onReset() {
			}
		};
		for (String friend : friends) {
			client.startXMPP(friend, callbacks);
			idle();
		}
		client.startXMPP(callbacks);
		idle();
		client.syncPhoneContactsWithServer(false, 0);
		for (String friend : friends) {
			ContactKey key = new ContactKey(friend, "");
			await(() -> client.friendsDataBase.getContactType(key) == 3);
			assertEquals(3, client.friendsDataBase.getContactType(key));
		}
		// and until the app has put its friends into its address-book account
		await(() -> count("cliypContacts", "AddinSliqAccount=2") == 0);
		layout(main);
	}

	/** Ends what earlier tests left running, before a test starts the app again. */
	static void endEarlierRuns() {
		// a phone runs one client: what earlier tests left running in the background ends with the
		// client it works for, and their clients end their loops, so none of it works on this one's data
		await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			Handler contacts = thread instanceof XMPPClient ? ReflectionHelpers.getField(thread, "contactsHandler") : null;
			if (contacts != null) {
				contacts.getLooper().quit();
			}
		}
		ShadowXMPPClient.reset(); // and the server knows only the users of this test
	}

	private int count(String table, String selection) {
		Cursor rows = client.friendsDataBase.query(table, selection, null, null);
		int count = rows.getCount();
		rows.close();
		return count;
	}

	/** The next screen the app started of the given class (others started before it are passed over), shown. */
	<T extends Activity> T open(Class<T> type) {
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (type.getName().equals(next.getComponent().getClassName())) {
				T screen = Robolectric.buildActivity(type, next).setup().get();
				idle();
				layout(screen);
				return screen;
			}
		}
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/** The rows of the main screen's chat tab, after a tap on the tab (a tab made with chats shows them after a second). */
	ListView chatRows() {
		((View) main.tabLayout.getTabAt(2).getCustomView().getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		layout(main);
		return (ListView) main.getCurrentFragment().getView().findViewById(R.id.common_tab_list);
	}

	/** A photo the user has (64x48), written to the app's storage. */
	File photo(String name) throws IOException {
		File file = new File(app.getFilesDir(), name);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The object under the key in the app's bucket, read as an S3 client with the core's keys reads it. */
	byte[] s3Object(String key) throws IOException {
		return s3Object(client.xmppGetBucketName(), key);
	}

	byte[] s3Object(String bucket, String key) throws IOException {
		try (InputStream in = s3().getObject(bucket, key).getObjectContent()) {
			return IOUtils.toByteArray(in);
		}
	}

	/** Puts the file under the key in the app's bucket, as another user's app uploads a media file. */
	void putS3Object(String key, File file) {
		s3().putObject(client.xmppGetBucketName(), key, file);
	}

	private AmazonS3Client s3() {
		return new AmazonS3Client(new BasicAWSCredentials(client.xmppGetAccessKey(), client.xmppGetSecretKey()));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run until the condition holds, for work the app does on other threads (5 s at most). */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Lays the screen out on a 1080x1920 display, so lists make their rows. */
	static void layout(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
	}

	/** The row at the position of a list laid out as tall as the display, so it holds the row. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The first shown view with the id under root. */
	static View find(View root, int id) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root.getId() == id) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
