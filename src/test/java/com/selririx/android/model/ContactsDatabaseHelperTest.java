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

/** The contacts database on real SQLite: contacts, chat messages, call history and the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDatabaseHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private ContactsDatabaseHelper open() {
		return new ContactsDatabaseHelper(context, "xyz", "cliypContacts", "callHistory", "blockedContacts",
				"mediaMessages", "callAnalytics", "chatDetails", "chatEmoticons", "videoStreaming", "default");
	}

	private static Listing contact(String id, String host, String nickName) {
		Listing listing = new Listing(id, host, "+" + id, "MOBILE", "Ann", "Lee", nickName, "N/A", 0, "", 3, 0);
		listing.setStatusCode("g1");
		listing.setChannels(1);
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
		assertEquals("xmpp.test", found.getArtist());
		assertEquals("Ann", found.getCoverUrl());
		assertEquals(3, found.getType());
		assertEquals(1, db.getContactsById("4912345").size());
		assertNull(db.getContactById(new ContactKey("4900000", "xmpp.test")));
	}

	@Test
	public void chatMessagesAreListedOldestFirst() {
		ContactsDatabaseHelper db = open();
		ContactKey ann = new ContactKey("4912345", "xmpp.test");
		assertEquals(0, db.statusTable.addMessage(new Profile("m2", ann.id, ann.host, true, 2000L, "second", 1, 0, true)));
		assertEquals(0, db.statusTable.addMessage(new Profile("m1", ann.id, ann.host, false, 1000L, "first", 1, 0, true)));
		db.statusTable.addMessage(new Profile("x1", "4900000", ann.host, true, 1500L, "other chat", 1, 0, true));
		// A message id is stored once.
		assertEquals(-4, db.statusTable.addMessage(new Profile("m1", ann.id, ann.host, false, 1000L, "first", 1, 0, true)));

		assertEquals(2, db.statusTable.getChatCount(ann));
		assertEquals("first", db.statusTable.getChatAt(0, ann).getLocation());
		assertEquals("m2", db.statusTable.getChatAt(1, ann).getName());
		assertEquals(true, db.statusTable.getChatAt(1, ann).isIncoming());
	}

	@Test
	public void callHistoryEntryIsAddedAndCleared() {
		ContactsDatabaseHelper db = open();
		assertEquals(0, db.accountTable.addCallRecord(
				new CallInfo("4912345", "xmpp.test", "Ann", "call-1", 1000L, 0, 1, true, "g1", "WIFI")));
		assertEquals(1, db.accountTable.size());
		CallInfo call = db.accountTable.get(0);
		assertEquals("call-1", call.getUrl());
		assertEquals(1, call.getDuration());

		// Marked missed (state 2), the call counts as one missed video call of its caller.
		assertEquals(1, db.accountTable.updateCallRecord(new ContactKey("4912345", "xmpp.test"), 1000L, 2, 1));
		assertEquals(1, db.accountTable.getMissedCallsSince(999L).get("4912345").getVideoMissedCount());
		assertEquals(0, db.accountTable.getMissedCallsSince(1000L).size());

		db.accountTable.deleteAll();
		assertEquals(true, db.accountTable.isEmpty());
		// After a reopen the cleared history stays empty.
		db.close();
		assertEquals(0, open().accountTable.size());
	}

	@Test
	public void upgradeFromVersion15KeepsContactsAndFillsTheStatusColumns() {
		ContactsDatabaseHelper db = open();
		db.saveContact(contact("4912345", "xmpp.test", "Ann"));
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
		raw.setVersion(15);
		raw.close();

		db = open();
		assertEquals(18, db.databaseVersion());
		Listing kept = db.getContactById(new ContactKey("4912345", "xmpp.test"));
		assertNotNull(kept);
		assertEquals("Ann", kept.getCoverUrl());
		assertEquals("", kept.getChecksum());
		assertEquals(0, kept.getModifiedAt());
		Cursor groups = db.runRawQuery("SELECT * FROM group_cliypContacts");
		assertEquals(0, groups.getCount());
		groups.close();
	}
}
