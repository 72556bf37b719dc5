package com.selririx.xmpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import com.selririx.android.model.ContactKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/** The phone's contacts synced with the stand-in server (ShadowXMPPClient): the app users become friends. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

	/** The phone's address book: Bob's number is an app user's, Carl's is not. */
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

	@Test
	public void contactsThatAreAppUsersBecomeFriends() throws InterruptedException {
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit()
				.putString("username", "15550001").putString("password", "15550001").commit();
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		XMPPClient client = XMPPClient.startXMPPClient(context);
		ServiceCallbacks callbacks = new ServiceCallbacks() {
			@Override
			public void onStatusChanged(int status) {
			}

			@Override
			public void onReset() {
			}
		};
		client.startXMPP(callbacks);
		shadowOf(Looper.getMainLooper()).idle();
		// Bob's number logs in once, so the stand-in server knows it as a user; then back as the stored user
		client.startXMPP("15550002", callbacks);
		shadowOf(Looper.getMainLooper()).idle();
		client.startXMPP(callbacks);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, client.syncPhoneContactsWithServer(false, 0));
		// the phone book is read on the client's thread, the server's answer comes on the main looper
		ContactKey bob = new ContactKey("15550002", "");
		ContactKey carl = new ContactKey("15550003", "");
		for (int i = 0; i < 200 && (client.friendsDataBase.getContactType(bob) != 3
				|| client.friendsDataBase.getContactType(carl) != 4); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, client.friendsDataBase.getContactType(bob));
		// Carl was asked about too and is known as no user
		assertEquals(4, client.friendsDataBase.getContactType(carl));
	}
}
