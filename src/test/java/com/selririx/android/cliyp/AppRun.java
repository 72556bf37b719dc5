package com.selririx.android.cliyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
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
import com.selririx.cliyp.registration.SignUpTest;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The app as its user runs it, for the tests of its jobs: a new install on which the user signs up
 * through its screens (12015550001: the United States, 201 555 0001), whose phone book (PhoneBook:
 * Bob 15550002, Carl 15550003) holds friends who use the app, synced through the core's stand-in;
 * the screens it starts, shown and laid out; the views they show.
 */
public final class AppRun {

	final Application app = RuntimeEnvironment.getApplication();
	XMPPClient client;
	MainFragmentActivity main;
	/** The controller of the screen open showed last, which takes it through its lifecycle as Android does. */
	ActivityController<? extends Activity> shown;

	/**
	 * Starts the app on a new install, where the user signs up through its screens in the United
	 * States as Asha (SignUpTest.signUp), each number given another user's phone that signed up. The
	 * main screen sign-up leaves syncs the contacts: the friends tab, once the user opens it, has the
	 * sync's end, its title counts the two contacts, each number given is a friend, and no invite
	 * dialog shows (Bob uses the app).
	 */
	public MainFragmentActivity start(String... friends) {
		endEarlierRuns();
		SignUpTest.newInstallOfTheApp();
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		for (String friend : friends) {
			ShadowXMPPClient.signedUp(friend);
		}
		ShadowSettings.setCanDrawOverlays(true); // the user let the app draw over others
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps the screen
		main = SignUpTest.signUp("United States", "2015550001", "Asha");
		client = XMPPClient.getInstanse();
		main.tabLayout.getTabAt(0).select(); // the user opens the friends tab
		// the contacts sync reads the phone book on the client's thread; time passes, as a sync the
		// login put off by ten seconds waits for it
		await("the contacts sync's end, Bob on the friends tab", () -> !client.isFirstSyncInProgress() && AppStartTest.visibleTexts(main).contains("Bob"), Duration.ofMillis(100));
		List<String> shown = AppStartTest.visibleTexts(main);
		assertTrue(shown.toString(), shown.contains("Friends (2)") && shown.contains("Bob"));
		for (String friend : friends) {
			assertEquals(3, client.friendsDataBase.getContactType(new ContactKey(friend, "")));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertNull(dialog.findViewById(R.id.btn_alert_invite));
		}
		// and until the app has put its friends into its address-book account
		await("the friends put into the address-book account", () -> count("cliypContacts", "AddinSliqAccount=2") == 0);
		idle(); // and what the screen has posted meanwhile runs (its toolbar set up for the friends tab)
		layout(main);
		return main;
	}

	/** The user opens the app again from its launcher, its process gone (no client): the main screen. */
	MainFragmentActivity reopen() {
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		main = (MainFragmentActivity) AppStartTest.start();
		client = XMPPClient.getInstanse();
		layout(main);
		return main;
	}

	/** The phone's address book: Bob and Carl. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (projection == null) {
				return new MatrixCursor(new String[] {"_id"});
			}
			MatrixCursor rows = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				rows.addRow(new Object[] {1, "Bob", null, null, 1, "b", 1000L});
				rows.addRow(new Object[] {2, "Carl", null, null, 1, "c", 1000L});
			} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				rows.addRow(new Object[] {1, "+1 555 0002", 2, null});
				rows.addRow(new Object[] {2, "+1 555 0003", 2, null});
			}
			return rows;
		}

		/** A contact's card (contacts/as_vcard/<key>), streamed as the address book does: of unknown length. */
		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
			File card = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".vcf");
			try {
				Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL:+15550002\r\nEND:VCARD\r\n".getBytes());
			} catch (IOException e) {
				throw new FileNotFoundException(e.toString());
			}
			return new AssetFileDescriptor(ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY), 0,
					AssetFileDescriptor.UNKNOWN_LENGTH);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		private long rows;

		/** Takes the app's own account entries (raw contacts and their data rows), as the address book does. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, ++rows);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Ends what earlier tests left running, before a test starts the app again. */
	public static void endEarlierRuns() {
		// a phone runs one client: what earlier tests left running in the background ends with the
		// client it works for, and their clients end their loops, so none of it works on this one's data
		await("the end of earlier tests' background tasks", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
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
	public <T extends Activity> T open(Class<T> type) {
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (type.getName().equals(next.getComponent().getClassName())) {
				shown = Robolectric.buildActivity(type, next).setup();
				T screen = type.cast(shown.get());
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

	/**
	 * Lets the main looper run until the condition holds, for work the app and the stand-ins do on
	 * other threads; fails naming what it waited for when that has not come after 10 s.
	 */
	public static void await(String what, BooleanSupplier condition) {
		await(what, condition, Duration.ZERO);
	}

	/** As await, with the clock moving on by the step each time. */
	public static void await(String what, BooleanSupplier condition, Duration step) {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited 10 s for " + what);
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(step);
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
