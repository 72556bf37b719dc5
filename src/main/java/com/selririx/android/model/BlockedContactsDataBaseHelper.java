/*
 * Keeps a per-contact block state in its own SQLite table and joins it with the contacts table to
 * build lists for display and for pending block work. Each row carries a status code:
 * setBlockStatus writes 1 when blocking and 2 when unblocking, and markBlockCompleted turns a row
 * to 0. The three list methods filter on these codes, and isBlocked treats any row other than 2 as
 * blocked. The listing, lookup and write methods synchronize on the helper instance. The list
 * methods refill the shared column-index fields before decoding rows with readContact, and every
 * value placed in a WHERE clause is quoted by whereEquals.
 */
package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;

/**
 * No cursor is held between calls: each method opens its own cursor and closes it before
 * returning.
 */
public final class BlockedContactsDataBaseHelper
{
	private Context context = null;

	private String blockedTable = null;
	/**
	 * Used both as the LEFT JOIN target in the list queries and as the table whose isBlocked flag
	 * setBlockStatus updates.
	 */
	public  String contactsTable = null;

	/**
	 * Cursor column positions stay -1 until loadColumnIndices runs. Every listing shares and
	 * overwrites them, and readContact is only reached from inside the synchronized list methods,
	 * so two listings never interleave their indices.
	 */
	private int idColumn = -1;
	private int hostColumn = -1;
	private int nameColumn = -1;
	private int statusColumn = -1;
	private int nickNameColumn = -1;
	private int photoPathColumn = -1;
	private int statusPhotoPathColumn = -1;

	private DataStore dataAccess = null;

	public BlockedContactsDataBaseHelper(Context context, String contactsTableName, String BlockedTableName, DataStore dataStore)
	{
		Logger2.logInfo("BlockedContactsDataBaseHelper enter here BlockedContactsDataBaseHelper");
		this.contactsTable = contactsTableName;
		this.blockedTable = BlockedTableName;
		this.context = context;
		this.dataAccess = dataStore;
	}

	public final void createTable(SQLiteDatabase db)
	{
		// Nothing is created when the name is null. UNIQUE on blockedContactId allows at most one
		// row per contact, which is why isBlocked reads only row 0 and setBlockStatus checks for a
		// row before inserting.
		if (this.blockedTable != null) 
			db.execSQL("CREATE TABLE " + this.blockedTable + "(blockedContactId VARCHAR(30),blockedContactHost VARCHAR(80),blockedContactName VARCHAR(256),blockedContactStatus INTEGER, " + "UNIQUE (" + "blockedContactId" + "))");
	}

	private void loadColumnIndices(Cursor friendCursor)
	{
		// On a null cursor the indices from the previous listing are kept. The last three names
		// come from the contacts side of the join.
		if (friendCursor != null)
		{
			this.idColumn = friendCursor.getColumnIndex("blockedContactId");
			this.hostColumn = friendCursor.getColumnIndex("blockedContactHost");
			this.nameColumn = friendCursor.getColumnIndex("blockedContactName");
			this.statusColumn = friendCursor.getColumnIndex("blockedContactStatus");
			this.nickNameColumn = friendCursor.getColumnIndex("contactNickName");
			this.photoPathColumn = friendCursor.getColumnIndex("contactPhotoPath");
			this.statusPhotoPathColumn = friendCursor.getColumnIndex("contactStatusPhotoPath");
		}
	}

	/**
	 * Needs loadColumnIndices on the same query shape first. Returns null when position is not
	 * below the row count or the move fails.
	 */
	private ContactInfo readContact(Cursor friendCursor, int position)
	{
		ContactInfo currentContact = null;
		if (friendCursor != null)
		{
			// With 3 rows, position 3 fails this test, logs "Invalid postion 3 out of 3" and
			// yields null.
			if (friendCursor.getCount() > position)
			{
				if (friendCursor.moveToPosition(position))
				{
					currentContact = new ContactInfo();
					currentContact.setJid(friendCursor.getString(this.idColumn));
					currentContact.setHost(friendCursor.getString(this.hostColumn));
					currentContact.setDisplayName(friendCursor.getString(this.nickNameColumn));
					currentContact.setStatus(friendCursor.getInt(this.statusColumn));
					currentContact.setPhotoPath(friendCursor.getString(this.photoPathColumn));
					currentContact.setStatusPhotoPath(friendCursor.getString(this.statusPhotoPathColumn));

					// Under the LEFT JOIN, a blocked contact with no contacts row has a null
					// contactNickName. The avatar URL then falls back to blockedContactName, which
					// setBlockStatus fills from getDisplayName. The literal text "null" counts as
					// absent too.
					if ((currentContact.getDisplayName() == null) || (currentContact.getDisplayName().equals("")) || (currentContact.getDisplayName().equals("null"))) 
					{
						currentContact.setDisplayName(friendCursor.getString(this.nameColumn));
					}
					Logger2.logInfo("BlockedContactsDataBaseHelper Contact details for postion " + Integer.toString(position));
					Logger2.logInfo("BlockedContactsDataBaseHelper blocked contact details : ID = " + currentContact.getJid() + " Host is = " + currentContact.getHost());
				}
				else
				{
					Logger2.logInfo("BlockedContactsDataBaseHelper Failed to move postion " + Integer.toString(position) + " out of " + Integer.toString(friendCursor.getCount()));
				}
			}
			else
			{
				Logger2.logInfo("BlockedContactsDataBaseHelper Invalid postion " + Integer.toString(position) + " out of " + Integer.toString(friendCursor.getCount()));
			}
		}
		return currentContact;
	}

	/**
	 * Returns null rather than an empty list when nothing matches, so callers must check. Statuses
	 * 1 and 0 cover contacts awaiting a block and contacts already blocked. Status 2 rows, which
	 * are awaiting unblock, are left out.
	 */
	public final ArrayList<ContactInfo> listBlockedContacts()
	{
		ArrayList<ContactInfo> friendList = null;

		synchronized (this)
		{
			// The LEFT JOIN keeps blocked rows that have no contacts row. Their nickname is NULL,
			// and SQLite orders NULL before other values in ascending order, so they come first.
			// COLLATE NOCASE makes the nickname order ignore ASCII case.
			String myQuery = "SELECT * FROM " + this.blockedTable + " LEFT JOIN " + this.contactsTable + " ON " + this.blockedTable + ".blockedContactId=" + this.contactsTable + ".contactId" + " where " + this.blockedTable + ".blockedContactStatus=1" + " OR " + this.blockedTable + ".blockedContactStatus=0" + " ORDER BY " + this.contactsTable + ".contactNickName" + " COLLATE NOCASE";
			Logger2.logInfo("BlockedContactsDataBaseHelper myQuery = " + myQuery);

			Cursor friendCursor = this.dataAccess.runRawQuery(myQuery);

			// Relies on runRawQuery returning a cursor. A null here would throw before close is
			// reached.
			if (friendCursor.getCount() > 0)
			{
				loadColumnIndices(friendCursor);
				friendList = new ArrayList<ContactInfo>();

				Logger2.logInfo("BlockedContactsDataBaseHelper found blocked contacts count = " + friendCursor.getCount());
				for (int position = 0; position < friendCursor.getCount(); position++)
				{
					ContactInfo newContact = readContact(friendCursor, position);

					if (newContact != null)
					{
						final ContactInfo contactInfoObj = newContact;

						Logger2.logInfo("BlockedContactsDataBaseHelper blocked id = " + contactInfoObj.getJid() + "  name = " + contactInfoObj.getDisplayName() + " status = " + contactInfoObj.getStatus());
						friendList.add(newContact);
					}
				}
			}
			else
			{
				Logger2.logInfo("BlockedContactsDataBaseHelper not found blocked contacts count");
			}

			friendCursor.close();
		}

		return friendList;
	}



	/**
	 * Status 1 only: blocks requested through setBlockStatus but not yet marked done by
	 * markBlockCompleted. Returns null when none are pending.
	 */
	public final ArrayList<ContactInfo> listPendingBlockContacts()
	{
		ArrayList<ContactInfo> friendList = null;

		synchronized (this)
		{
			String myQuery = "SELECT * FROM " + this.blockedTable + " LEFT JOIN " + this.contactsTable + " ON " + this.blockedTable + ".blockedContactId=" + this.contactsTable + ".contactId" + " where " + this.blockedTable + ".blockedContactStatus=1" + " ORDER BY " + this.contactsTable + ".contactNickName" + " COLLATE NOCASE";
			Logger2.logInfo("BlockedContactsDataBaseHelper myQuery = " + myQuery);

			Cursor friendCursor = this.dataAccess.runRawQuery(myQuery);

			if (friendCursor.getCount() > 0)
			{
				loadColumnIndices(friendCursor);
				friendList = new ArrayList<ContactInfo>();

				Logger2.logInfo("BlockedContactsDataBaseHelper found need to block contacts count = " + friendCursor.getCount());
				for (int position = 0; position < friendCursor.getCount(); position++)
				{
					ContactInfo newContact = readContact(friendCursor, position);

					if (newContact != null)
					{
						final ContactInfo contactInfoObj = newContact;

						Logger2.logInfo("BlockedContactsDataBaseHelper blocked id = " + contactInfoObj.getJid() + "  name = " + contactInfoObj.getDisplayName() + " status = " + contactInfoObj.getStatus());
						friendList.add(newContact);
					}
				}
			}
			else
			{
				Logger2.logInfo("BlockedContactsDataBaseHelper not found need to block contacts count");
			}

			friendCursor.close();
		}

		return friendList;
	}

	/**
	 * Status 2 only. These rows stay in the table, and out of the blocked list, until
	 * removeBlockedContact deletes them. Returns null when none are pending.
	 */
	public final ArrayList<ContactInfo> listPendingUnblockContacts()
	{
		ArrayList<ContactInfo> friendList = null;

		synchronized (this)
		{
			String myQuery = "SELECT * FROM " + this.blockedTable + " LEFT JOIN " + this.contactsTable + " ON " + this.blockedTable + ".blockedContactId=" + this.contactsTable + ".contactId" + " where " + this.blockedTable + ".blockedContactStatus=2" + " ORDER BY " + this.contactsTable + ".contactNickName" + " COLLATE NOCASE";
			Logger2.logInfo("BlockedContactsDataBaseHelper myQuery = " + myQuery);

			Cursor friendCursor = this.dataAccess.runRawQuery(myQuery);

			if (friendCursor.getCount() > 0)
			{
				loadColumnIndices(friendCursor);
				friendList = new ArrayList<ContactInfo>();

				Logger2.logInfo("BlockedContactsDataBaseHelper found need to unblock contacts count = " + friendCursor.getCount());
				for (int position = 0; position < friendCursor.getCount(); position++)
				{
					ContactInfo newContact = readContact(friendCursor, position);

					if (newContact != null)
					{
						final ContactInfo contactInfoObj = newContact;

						Logger2.logInfo("BlockedContactsDataBaseHelper unblocked id = " + contactInfoObj.getJid() + "  name = " + contactInfoObj.getDisplayName() + " status = " + contactInfoObj.getStatus());
						friendList.add(newContact);
					}
				}
			}
			else
			{
				Logger2.logInfo("BlockedContactsDataBaseHelper not found need to unblock contacts count");
			}

			friendCursor.close();
		}

		return friendList;
	}
	


	/**
	 * Looks up by id only; the host in the key is ignored. No row gives false, status 0 or 1 gives
	 * true, and status 2 gives false.
	 */
	public final boolean isBlocked(ContactKey whichContact)
	{
		boolean bResult = false;

		synchronized (this)
		{
			Cursor blockedCursor = this.dataAccess.queryRows(this.blockedTable, whereEquals("blockedContactId", whichContact.id), null);
			if (blockedCursor.getCount() > 0)
			{
				final int statusColumn = blockedCursor.getColumnIndex("blockedContactStatus");
				// Row 0 is the only row because of the UNIQUE constraint on blockedContactId.
				blockedCursor.moveToPosition(0);
				int status = blockedCursor.getInt(statusColumn);

				if(status == 2){
					bResult = false;
				}else{
					bResult = true;
				}
			}
			blockedCursor.close();

		}
		return bResult;
	}
	

	/**
	 * Writes two tables. The contacts row's isBlocked flag is updated only when that row exists,
	 * and a contacts row is never inserted. The blocked table row is updated if present and
	 * inserted otherwise.
	 */
	public final void setBlockStatus(ContactInfo contactInfo, boolean blockStatus)
	{
		synchronized (this)
		{
			Cursor contactsCursor = this.dataAccess.queryRows(this.contactsTable, whereEquals("contactId", contactInfo.getJid()), null);
			if (contactsCursor.getCount() > 0)
			{
				ContentValues dbFields = new ContentValues();
				contactsCursor.moveToPosition(0);
				dbFields.put("isBlocked", Boolean.valueOf(blockStatus));
				Logger2.logInfo("BlockedContactsDataBaseHelper contacts table going to change block status of " + contactInfo + " new block status = " + blockStatus);
				this.dataAccess.updateRows(this.contactsTable, dbFields, whereEquals("contactId", contactInfo.getJid()));
			}
			contactsCursor.close();


			Cursor blockedCursor = this.dataAccess.queryRows(this.blockedTable, whereEquals("blockedContactId", contactInfo.getJid()), null);
			if (blockedCursor.getCount() > 0)
			{
				ContentValues dbFields = new ContentValues();
				blockedCursor.moveToPosition(0);
				// true maps to 1 (pending block) and false to 2 (pending unblock), the same
				// mapping used at the insert below. A completed block at 0 returns to 1 if it is
				// blocked again.
				int blockStatusInt = blockStatus?1:2;
				dbFields.put("blockedContactStatus", Integer.valueOf(blockStatusInt));
				Logger2.logInfo("BlockedContactsDataBaseHelper blocked contacts table  going to change blocak status of " + contactInfo + " new block status = " + blockStatusInt);
				this.dataAccess.updateRows(this.blockedTable, dbFields, whereEquals("blockedContactId", contactInfo.getJid()));				
			}
			else
			{
				ContentValues dbFields = new ContentValues();
				dbFields.put("blockedContactId", contactInfo.getJid());
				// Host is taken from getHost and blockedContactName from getDisplayName. readContact
				// reads them back into those same fields.
				dbFields.put("blockedContactHost", contactInfo.getHost());
				dbFields.put("blockedContactName", contactInfo.getDisplayName());
				int blockStatusInt = blockStatus?1:2;
				dbFields.put("blockedContactStatus", Integer.valueOf(blockStatusInt));

				long rowID = this.dataAccess.insertRow(this.blockedTable, dbFields);
				Logger2.logInfo("BlockedContactsDataBaseHelper blocked contacts table added blocker id " + contactInfo.getJid() + " rowId = " + rowID);		
			}
			blockedCursor.close();

			// The friends database views are refreshed inside the lock and only after both tables
			// are written, so they see both changes together.
			XMPPClient.getInstanse().friendsDataBase.statusTable.refresh();
			XMPPClient.getInstanse().friendsDataBase.accountTable.refresh();
			XMPPClient.getInstanse().friendsDataBase.refreshCursors();
		}
	}

	/**
	 * The returned Listing is looked up by jid and host after setBlockStatus has finished and
	 * released its lock.
	 */
	public final Listing setBlockStatusAndFetch(ContactInfo contactInfo, boolean blockStatus)
	{

		this.setBlockStatus(contactInfo, blockStatus);
		Listing friendData = XMPPClient.getInstanse().friendsDataBase.getContactById(new ContactKey(contactInfo.getJid(), contactInfo.getHost()));

		return friendData;
	}
	
	/**
	 * Only an existing row is changed, and an unknown contact is a no-op. Setting 0 drops the row
	 * from listPendingBlockContacts but keeps it in listBlockedContacts and isBlocked.
	 */
	public final void markBlockCompleted(ContactKey whichContact)
	{
		synchronized (this)
		{
			Cursor blockedCursor = this.dataAccess.queryRows(this.blockedTable, whereEquals("blockedContactId", whichContact.id), null);
			if (blockedCursor.getCount() > 0)
			{
				ContentValues dbFields = new ContentValues();
				blockedCursor.moveToPosition(0);
				dbFields.put("blockedContactStatus", Integer.valueOf(0));
				Logger2.logInfo("BlockedContactsDataBaseHelper blocked contacts table  for block completed " + whichContact + " new block status = " + 0);
				this.dataAccess.updateRows(this.blockedTable, dbFields, whereEquals("blockedContactId", whichContact.id));				
			}
			blockedCursor.close();

		}
	}
	
	/**
	 * After the delete, isBlocked returns false and the contact leaves every list.
	 */
	public final void removeBlockedContact(ContactKey contactToBeDeleted)
	{
		synchronized (this)
		{
			Cursor blockedCursor = this.dataAccess.queryRows(this.blockedTable, whereEquals("blockedContactId", contactToBeDeleted.id), null);
			if (blockedCursor.getCount() > 0){
				this.dataAccess.deleteRows(this.blockedTable, whereEquals("blockedContactId", contactToBeDeleted.id));
			}

			blockedCursor.close();
		}
	}

	/**
	 * The value is stringified and then quoted by sqlEscapeString, which doubles embedded single
	 * quotes. For example, ("blockedContactId", "a'b") gives blockedContactId='a''b'. A null value
	 * becomes the text 'null'.
	 */
	private static String whereEquals(String column, Object value)
	{
		return column + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
