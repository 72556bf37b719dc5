/*
 * Runs ContactsDatabaseHelper against real SQLite under Robolectric. One test saves a contact and
 * reads it back by id and host. The other rewinds the saved file to version 15 by dropping columns
 * and tables, then reopens it to check the upgrade. Both tests use open(), so they share the
 * database file named xyz in the app's database directory.
 */
package com.selririx.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts database on real SQLite: contacts and the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDatabaseHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private ContactsDatabaseHelper open() {
		return new ContactsDatabaseHelper(context, "xyz", "cliypContacts", "callHistory", "blockedContacts",
				"mediaMessages", "callAnalytics", "chatDetails", "chatEmoticons", "videoStreaming", "default");
	}

	private static Listing contact(String id, String host, String nickName) {
		// The contact type 3 passed here is what the read-back asserts later.
		Listing listing = new Listing(id, host, "+" + id, "MOBILE", "Ann", "Lee", nickName, "N/A", 0, "", 3, 0);
		listing.setGroupId("g1");
		listing.setContactCount(1);
		return listing;
	}

	@Test
	public void savedContactIsFoundAgainByIdAndHost() {
		ContactsDatabaseHelper db = open();
		assertEquals(0, db.saveContact(contact("4912345", "xmpp.test", "Ann")));
		// Saving the same id and nickname again updates the row instead of adding one.
		assertEquals(-11, db.saveContact(contact("4912345", "xmpp.test", "Ann")));

		Listing found = db.getContactById(new ContactKey("4912345", "xmpp.test"));
		assertNotNull(found);
		assertEquals("xmpp.test", found.getHost());
		assertEquals("Ann", found.getNickName());
		assertEquals(3, found.getContactType());
		// A lookup by id alone still returns one row after two saves, which confirms the second
		// save did not insert a duplicate.
		assertEquals(1, db.getContactsById("4912345").size());
		assertNull(db.getContactById(new ContactKey("4900000", "xmpp.test")));
	}

	@Test
	public void upgradeFromVersion15KeepsContactsAndFillsTheStatusColumns() {
		ContactsDatabaseHelper db = open();
		db.saveContact(contact("4912345", "xmpp.test", "Ann"));
		// The helper is closed so the raw connection below can alter the file while no other
		// connection holds it.
		db.close();

		// Turn the file back into a version 15 database: the contacts table without the status
		// columns, and none of the tables that later versions add.
		SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("xyz").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		for (String column : new String[] {"contactStatusPhotoPath", "contactStatusName", "contactStatusPhoto",
				"contactStatusTimeStamp", "contactStatusUpdated"})
			raw.execSQL("ALTER TABLE cliypContacts DROP COLUMN " + column);
		for (String table : new String[] {"group_cliypContacts", "members_group_cliypContacts",
				"live_broadcast_follweers", "live_broadcast_following", "live_broadcast_hash_tags",
				"live_broadcast_gifts", "giftsPrices", "sliq_live_notification"})
			raw.execSQL("DROP TABLE " + table);
		// Setting the stored version to 15 makes the next open run the helper's upgrade path from
		// 15.
		raw.setVersion(15);
		raw.close();

		// Reopening triggers the upgrade, which must end at version 18 and keep the saved row.
		db = open();
		assertEquals(18, db.databaseVersion());
		Listing kept = db.getContactById(new ContactKey("4912345", "xmpp.test"));
		assertNotNull(kept);
		assertEquals("Ann", kept.getNickName());
		assertEquals("", kept.getStatusName());
		assertEquals(0, kept.getStatusTimeStamp());
		// An empty but present group table shows that the upgrade recreated the dropped tables.
		Cursor groups = db.runRawQuery("SELECT * FROM group_cliypContacts");
		assertEquals(0, groups.getCount());
		groups.close();
	}
}
