/*
 * Stores the app's contacts in one SQLite table and serves them to list screens, sync code and the
 * system address book. The constructor builds the sibling table helpers before opening the
 * database, because onCreate and onUpgrade hand each of them the open database. It then fills any
 * new status columns and primes those helpers. Rows move between integer contactType codes as
 * phone-book sync, server answers and request ids arrive. AddinSliqAccount tracks whether a row
 * still has to be pushed into the address book through a ContactsContract batch. Two filtered
 * cursors, a small position cache and one shared set of column indices back the lists, always
 * under the instance lock.
 */
package com.selririx.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import com.selririx.sdk.Logger2;
import com.selririx.android.util.DevUtil;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public final class ContactsDatabaseHelper extends DatabaseHelper implements DataStore	{
	/**
	 * Names of sibling tables that resetDatabase and clearContactTables empty directly through
	 * clearTable2.
	 */
	private String aliasTableName, photoTableName, syncTableName, memberTableName;
	private String databaseName;
	/**
	 * Shared by every saveContact call, which holds the instance lock while filling it. It is
	 * created at the end of the constructor and cleared after each save, including when an
	 * exception is caught, so keys from one contact never carry into the next.
	 */
	private ContentValues pendingValues;
	/**
	 * Cursors behind the two contact lists; null means the list is not built yet. Each is built
	 * lazily and rebuilt by the reload methods, and both are read through the shared column-index
	 * fields set by cacheColumnIndices.
	 */
	private Cursor cliypCursor, nonCliypCursor;
	/**
	 * Raw search text for each list; the reloads strip % and _ from it before building LIKE
	 * patterns.
	 */
	private String cliypFilter, nonCliypFilter;
	private Context context;
	/**
	 * Holds -2, which saveContact and upsertContact store in processingRequestId on every row they
	 * insert; getUnrequestedContacts selects rows still carrying it.
	 */
	public final int pendingRequestId;
	/**
	 * Holds -1, written back to processingRequestId once a row's request or type change is
	 * settled.
	 */
	private final int noRequestId;

	/**
	 * Switches saveContact between its two paths. With false it deletes type 7 and 8 rows for the
	 * id and tries an update before inserting; with true it inserts first and falls back to an
	 * update when the insert fails.
	 */
	public void setSyncMode(boolean setMode)
	{
		syncMode = setMode;
	}
	/**
	 * Sibling table helpers that are given this object and share its database. They are all built
	 * in the constructor before openDatabase runs, since onCreate and onUpgrade call their table
	 * creation and upgrade methods.
	 */
	public ContactStatusTable statusTable;
	public BlockedContactsDataBaseHelper memberTable;
	public AnalyticsDataBaseHelper aliasTable;
	public ContactAccountTable accountTable;
	public VideoStreamDatabaseHelper syncTable;
	public GroupsDatabaseHelper groupTable;
	public BroadcasterStreamDataBaseHelper photoTable;
	public NotificationStore versionTable;
	// Call-end texts by error code. No source of them is in the app yet, so a lookup finds none and
	// the call-end screen falls back to its own texts.
	public final HashMap<String, String> errorStrings = new HashMap<String, String>();

	/**
	 * Number of saveContact calls that threw since the last markForceSyncDone or resetSyncFlags;
	 * needsSyncAgain reports true while it is non-zero and doneForceSync is false.
	 */
	private int exceptionCount;
	private boolean doneForceSync;
	private boolean syncMode;

	/**
	 * MIME type of the custom data row that addContactToSystemAccount adds to each raw contact it
	 * creates.
	 */
	private static String profileMimeType = "vnd.android.cursor.item/com.clyptalk.sliq.profile";

	public ContactsDatabaseHelper(final Context c, final String databaseName, String contactsTableName, String analyticsTableName,
								  String broadcasterStreamsTableName, String liveStreamsTableName,
								  String blockedContactsTableName, String contactStatusTableName,
								  String contactStatusPicTableName, String videoStreamTableName,
								  String brodcastListsTableName)
	{
		// Database version 18; opening an older file runs onUpgrade with the stored version, and
		// the step guards there cover versions up to 17.
		super(c, databaseName, 18);
		
		cliypCursor = null;
		cliypCliypCount = 0;
		nonCliypCursor = null;
		nonCliypCliypCount = 0;
		cliypFilter = null;
		nonCliypFilter = null;

		exceptionCount = 0;
		doneForceSync = false;
		cliypOnlyFilter = false;
		contactCache = null;
		cacheOrder = null;

		// Every column index starts at -1 and is only set by cacheColumnIndices from a cursor over
		// this table, so readContact must not run before such a cursor has been cached.
		contactIdColumn = -1;
		contactHostColumn = -1;
		contactNumberColumn = -1;
		numberTypeColumn = -1;
		firstNameColumn = -1;
		lastNameColumn = -1;
		nickNameColumn = -1;
		statusNameColumn = -1;
		statusMsgColumn = -1;
		statusPhotoPathColumn = -1;
		statusPhotoColumn = -1;
		statusTimeStampColumn = -1;
		statusUpdatedColumn = -1;
		photoPathColumn = -1;
		genderColumn = -1;
		dobColumn = -1;
		emailColumn = -1;
		facebookIdColumn = -1;
		twitterIdColumn = -1;
		isBlockedColumn = -1;
		groupIdColumn = -1;
		typeColumn = -1;
		statusColumn = -1;
		countUnderSameContactColumn = -1;
		cliypCountUnderSameContactColumn = -1;
		syncVersionColumn = -1;
		p2pIdColumn = -1;
		p2pKeyColumn = -1;
		processingRequestIdColumn = -1;
		
		// Both sentinels are negative, while finishRequest and acceptRequest act only on ids of
		// zero or more, so rows tagged with a sentinel are never matched by those two methods.
		final int UPDATE_REQ_ID = -2, NO_REQ_ID = -1;
		pendingRequestId = UPDATE_REQ_ID;
		noRequestId = NO_REQ_ID;
		pendingValues = null;
		
		syncMode = false;
		
		statusTable = null;
		memberTable = null;
		aliasTable = null;
		accountTable = null;
		syncTable = null;
		groupTable = null;
		photoTable = null;
		versionTable = null;
		needsStatusFields = false;
		
		Logger2.logInfo("ContactsDataBaseHelper enter here const");
		
		tableName = contactsTableName; 
		aliasTableName	= analyticsTableName;
		photoTableName = broadcasterStreamsTableName;
		syncTableName = liveStreamsTableName;
		memberTableName = blockedContactsTableName;
		context = c;
		this.databaseName = databaseName;
		// The group helper's table name is derived from the contacts table name, so a contacts
		// table named c gives group_c, and the same name is handed to the status helper.
		String groupTableName = "group_" + contactsTableName;

		photoTable = new BroadcasterStreamDataBaseHelper(context, contactsTableName, photoTableName, this);
		versionTable = new NotificationStore(context, this);
		groupTable = new GroupsDatabaseHelper(context, groupTableName, contactsTableName, photoTableName, this);
		statusTable = new ContactStatusTable(context, contactStatusTableName, contactStatusPicTableName, contactsTableName, photoTableName, groupTableName, brodcastListsTableName, this);
		memberTable = new BlockedContactsDataBaseHelper(context, contactsTableName, photoTableName, this);
		aliasTable = new AnalyticsDataBaseHelper(c,analyticsTableName, blockedContactsTableName, this);
		accountTable = new ContactAccountTable(context, contactsTableName, analyticsTableName, photoTableName, liveStreamsTableName, brodcastListsTableName, this);
		syncTable = new VideoStreamDatabaseHelper(context, videoStreamTableName, this);

		//Opening the database runs onCreate/onUpgrade, which may set needsStatusFields
		openDatabase();
		Logger2.logInfo("ContactsDataBaseHelper enter here const verison = " + databaseVersion());
		
		// True only when the version 15 upgrade step succeeded. The null selection updates every
		// row, giving old rows empty status text, a one-byte status photo and two zero timestamps,
		// which getPendingDownloadContact sees as equal and skips.
		if(needsStatusFields)	{
			ContentValues values = new ContentValues();
			byte[] contactStatusPhoto = { 0x00 };
			
			values.put("contactStatusName", "");
			values.put("contactStatusMsg", "");
			values.put("contactStatusPhotoPath", "");
			values.put("contactStatusPhoto", contactStatusPhoto);
			values.put("contactStatusTimeStamp", 0);
			values.put("contactStatusUpdated", 0);

			int angle = updateRow(contactsTableName, values, null);
			Logger2.logInfo("ContactsDataBaseHelper  initStatusFields:  updatedRowCount = "+angle);
			
			needsStatusFields = false;
		}
		
		if(aliasTable.upgraded)
			aliasTable.resetXmppStatus();

		// These helper calls come after openDatabase and the status-field fill, so they see a
		// database that is already created or upgraded.
		accountTable.prepare();
		accountTable.refresh();
		statusTable.initialize();
		
		// Created last. fetchCliypContact and reloadCliypCursor use the cache and its order list,
		// so no list cursor may be built before this point.
		pendingValues = new ContentValues();
		contactCache = new HashMap<Integer, Listing>();
		cacheOrder = new LinkedList<Integer>();
	}

	//Returns -11 when an existing row was updated, 0 when inserted, -4 on failure
	public int saveContact(Listing listing)	{
		// Result codes traced. In normal mode a row matching contactId plus the same group id or
		// nickname is updated and -11 is kept, while no match inserts and gives 0. In sync mode a
		// successful insert gives 0; a failed insert whose fallback update matches a row keeps
		// -11; a failed insert with no matching row gives -4. Any exception gives -4 and adds one
		// to exceptionCount.
		synchronized(this)	{
			int returnValue = -11;
			int syncInsertResult = 0;
			try {
				// These fields are written on both update and insert. contactNumberType is put
				// only when present, so a null type never overwrites a stored one.
				pendingValues.put("syncVersion", listing.getSyncVersion());
				pendingValues.put("contactFirstName", listing.getFirstName());
				pendingValues.put("contactLastName", listing.getLastName());
				pendingValues.put("contactNickName", listing.getNickName());
				if(listing.getNumberType() != null)	{
					pendingValues.put("contactNumberType", listing.getNumberType());
				}
				pendingValues.put("contactPhotoPath", listing.getPhotoPath());

				Logger2.logInfo("ContactsDataBaseHelper checking is contact isther in DB name = "+listing.getFirstName()+" numberCount = "+listing.getContactCount());
				boolean isMemberNotInContactsDeletd = false;
				Logger2.logInfo(	"CheckContactIds contact Id = "+listing.getContactId());

				int rowCount = 0;
				int deleteCount = 0;
				String seletionClause;
				// Escaped once for both update selections; sqlEscapeString wraps the text in
				// single quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'.
				String nickname = DatabaseUtils.sqlEscapeString(listing.getNickName());
				if(!syncMode)	{
					// Group id and count go into the update only for a contact with more than one
					// number, so a single-number update leaves the stored group fields alone.
					if(listing.getContactCount() > 1)	{
						pendingValues.put("contactGroupId", listing.getGroupId());
						pendingValues.put("contactCountUnderSameContact", listing.getContactCount());
					}

					// A type 7 row for this id is replaced: it is deleted, the listing is switched
					// to type 3, and once the new row is inserted the flag makes the XMPP client
					// fetch the contact's profile.
					seletionClause = "contactId=" + sqlLiteral(listing.getContactId()) + " AND contactType=\"7\"";
					Cursor result = queryRows(tableName, seletionClause, null, null);
					if(result.getCount() > 0)	{
						Logger2.logInfo("ContactsDataBaseHelper contact is there in DB id = "+listing.getContactId()+" type is CONTACT_TYPE_MEMBER_NOT_IN_CONTACTS");
						isMemberNotInContactsDeletd = true;
						listing.setContactType(3);
						deleteCount = deleteRows2(tableName, seletionClause);
						Logger2.logInfo("ContactsDataBaseHelper contact is there in DB count =  "+result.getCount()+" id = "+listing.getContactId()+" type is CONTACT_TYPE_MEMBER_NOT_IN_CONTACTS  deleteCount = "+deleteCount);
					}
					result.close();
					
					// Type 8 rows for this id are dropped without changing the listing's type.
					seletionClause = "contactId=" + sqlLiteral(listing.getContactId()) + " AND contactType=\"8\"";
					result = queryRows(tableName, seletionClause, null, null);
					if(result.getCount() > 0)	{
						deleteCount = deleteRows2(tableName, seletionClause);
						Logger2.logInfo("ContactsDataBaseHelper contact is there in DB count =  "+result.getCount()+" id = "+listing.getContactId()+" type is CONTACT_TYPE_NOT_MEMBER_NOT_IN_CONTACTS  deleteCount = "+deleteCount);
					}
					result.close();
	
					// Matches the id plus either the group id or the nickname. A contact whose
					// name changed but whose group id did not, or the reverse, is therefore
					// updated in place; only when neither matches is a new row inserted.
					rowCount = updateRow(tableName, pendingValues, "contactId=" + sqlLiteral(listing.getContactId()) + " AND (contactGroupId=" + sqlLiteral(listing.getGroupId()) + " OR contactNickName=" + nickname + ")");
					if(rowCount > 0)	{
						Logger2.logInfo("ContactsDataBaseHelper already contact is there found/updated rowCount = "+rowCount);
						
						// On an update the account and status helpers hear about the contact only
						// when it has several numbers; the insert path below always tells them.
						if(listing.getContactCount() > 1)	{
							accountTable.addContact(new ContactKey(listing.getContactId(), listing.getHost()), listing.getGroupId());
							statusTable.addContact(new ContactKey(listing.getContactId(), listing.getHost()), listing.getGroupId());
						}
					}	
					else
					{
						byte[] contactStatusPhoto = { 0x00 };
						Logger2.logInfo("ContactsDataBaseHelper adding contact to the DB rowCount = "+rowCount);

						// pendingValues already holds the name, version and photo fields set at
						// the top, so the insert adds only the remaining columns.
						pendingValues.put("contactGroupId", listing.getGroupId());

						pendingValues.put("contactId", listing.getContactId());
						pendingValues.put("contactHost", listing.getHost());
						pendingValues.put("contactNumber", listing.getNumber());
						pendingValues.put("contactStatusMsg", "");
						pendingValues.put("contactPhotoPath", listing.getPhotoPath());
						
						pendingValues.put("contactStatusName", listing.getStatusName());
						pendingValues.put("contactStatusPhotoPath", listing.getStatusPhotoPath());
						pendingValues.put("contactStatusPhoto", contactStatusPhoto);
						pendingValues.put("contactStatusTimeStamp", 0);
						pendingValues.put("contactStatusUpdated", 0);

						pendingValues.put("contactGender", listing.getGender());
						pendingValues.put("contactDob", listing.getDob());
						pendingValues.put("contactEmail", listing.getEmail());
						pendingValues.put("contactFacebookId", listing.getFacebookId());
						pendingValues.put("contactTwitterId", listing.getTwitterId());

						// The boolean is stored as 1 or 0; readContact reads it back with getInt
						// greater than 0, and the list queries keep only rows with isBlocked=0.
						pendingValues.put("isBlocked", listing.isBlocked());

						pendingValues.put("contactType", listing.getContactType());
						pendingValues.put("contactStatus", listing.getContactStatus());

						pendingValues.put("contactP2pID", listing.getP2pId());
						pendingValues.put("contactP2pKey", listing.getP2pKey());
						
						pendingValues.put("contactCliypCountUnderSameContact", listing.getCliypCount());
						// Each new row starts tagged with pendingRequestId, which
						// getUnrequestedContacts looks for, and with AddinSliqAccount 1.
						pendingValues.put("processingRequestId", pendingRequestId);
						pendingValues.put("AddinSliqAccount", 1);
						pendingValues.put("contactCountUnderSameContact", listing.getContactCount());

						long rowID = insertRow2(tableName, pendingValues);

						Logger2.logInfo("ContactsDataBaseHelper "+listing.getContactId()+" inserted new contact rowID = "+Long.toString(rowID)+" type = "+listing.getContactType());
						// insertRow2 gives a negative id when the insert fails, while 0 or more
						// means the row was stored.
						if(rowID > -1)	{
							returnValue = 0;
						}
						else 	{
							returnValue = -4;
						}

						if(rowID < 0)	{
							Logger2.logInfo("ContactsDataBaseHelper failed to add contact");
						}
						else {
							// getInstanse may return null, in which case the profile request is
							// skipped.
							if(isMemberNotInContactsDeletd  && XMPPClient.getInstanse() != null) {
								XMPPClient.getInstanse().getContactProfileInfo(listing);
							}
							accountTable.addContact(new ContactKey(listing.getContactId(), listing.getHost()), listing.getGroupId());
							statusTable.addContact(new ContactKey(listing.getContactId(), listing.getHost()), listing.getGroupId());
						}
					}
				}
				else {
					// Sync mode inserts first. A row with the same contactId and nickname
					// conflicts with the table's UNIQUE constraint, which can make this insert
					// fail and fall through to the update below.
					byte[] contactStatusPhoto = { 0x00 };
					Logger2.logInfo("ContactsDataBaseHelper else adding contact to the DB");

					pendingValues.put("contactGroupId", listing.getGroupId());

					pendingValues.put("contactId", listing.getContactId());
					pendingValues.put("contactHost", listing.getHost());
					pendingValues.put("contactNumber", listing.getNumber());
					pendingValues.put("contactStatusMsg", "");
					pendingValues.put("contactPhotoPath", listing.getPhotoPath());

					pendingValues.put("contactStatusName", listing.getStatusName());
					pendingValues.put("contactStatusPhotoPath", listing.getStatusPhotoPath());
					pendingValues.put("contactStatusPhoto", contactStatusPhoto);
					pendingValues.put("contactStatusTimeStamp", 0);
					pendingValues.put("contactStatusUpdated", 0);

					pendingValues.put("contactGender", listing.getGender());
					pendingValues.put("contactDob", listing.getDob());
					pendingValues.put("contactEmail", listing.getEmail());
					pendingValues.put("contactFacebookId", listing.getFacebookId());
					pendingValues.put("contactTwitterId", listing.getTwitterId());

					pendingValues.put("isBlocked", listing.isBlocked());

					pendingValues.put("contactType", listing.getContactType());
					pendingValues.put("contactStatus", listing.getContactStatus());

					pendingValues.put("contactP2pID", listing.getP2pId());
					pendingValues.put("contactP2pKey", listing.getP2pKey());

					pendingValues.put("contactCliypCountUnderSameContact", listing.getCliypCount());
					pendingValues.put("processingRequestId", pendingRequestId);
					pendingValues.put("AddinSliqAccount", 1);
					pendingValues.put("contactCountUnderSameContact", listing.getContactCount());
					long rowID = insertRow2(tableName, pendingValues);

					Logger2.logInfo("ContactsDataBaseHelper "+listing.getContactId()+"inserted new contact rowID = "+Long.toString(rowID));
					if(rowID <= -1)	{
						syncInsertResult = -4;
					}

					if(rowID < 0)	{
						Logger2.logInfo("ContactsDataBaseHelper failed to add contact");

						// The fallback update uses a fresh ContentValues holding only the fields
						// refreshed on existing rows, not the full insert set kept in
						// pendingValues.
						ContentValues values = new ContentValues();
						values.put("syncVersion", listing.getSyncVersion());
						
						values.put("contactFirstName", listing.getFirstName());
						values.put("contactLastName", listing.getLastName());
						values.put("contactNickName", listing.getNickName());
						if(listing.getNumberType() != null)	{
							values.put("contactNumberType", listing.getNumberType());
						}
						if(listing.getContactCount() > 1)	{
							values.put("contactGroupId", listing.getGroupId());
							values.put("contactCountUnderSameContact", listing.getContactCount());
						}
						values.put("contactPhotoPath", listing.getPhotoPath());
						
						rowCount = updateRow(tableName, values, "contactId=" + sqlLiteral(listing.getContactId()) + " AND (contactGroupId=" + sqlLiteral(listing.getGroupId()) + " OR contactNickName=" + nickname + ")");
						if(rowCount > 0)	{
							Logger2.logInfo("ContactsDataBaseHelper already contact is there found/updated rowCount = "+rowCount);
						}	
						else
						{
							// -4 here means neither the insert nor the update touched a row.
							returnValue = syncInsertResult;
						}
					}
					else {
						accountTable.addContact(new ContactKey(listing.getContactId(), listing.getHost()), listing.getGroupId());
						statusTable.addContact(new ContactKey(listing.getContactId(), listing.getHost()), listing.getGroupId());
						returnValue = syncInsertResult;
					}
				}
				// Cleared on both exits so the shared map starts empty for the next contact.
				pendingValues.clear();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				exceptionCount++;
				Logger2.logInfo("exception came exceptionCount = "+exceptionCount);
				returnValue = -4;
				pendingValues.clear();
			}
			return returnValue;
		}
	}

	/**
	 * String.valueOf turns null into the text null, so a missing value is matched as the quoted
	 * string 'null' rather than SQL NULL. Any other value is quoted and escaped by
	 * sqlEscapeString.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Adds CALLER_IS_SYNCADAPTER=true, so the contacts provider treats the write as coming from
	 * the account's sync adapter.
	 */
	private static Uri toSyncAdapterUri(Uri uri) {
		return uri.buildUpon()
				.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
				.build();
	}

	//Returns -1 when the address book account is not created yet or the batch failed, 0 when nothing was added, 1 when the contact was added
	private int addContactToSystemAccount(String id, String nickName, String number, String type)	{
		// Blank means null, empty or a single space. Any blank argument ends the attempt with 0,
		// and a non-null id is still marked as added so the row leaves the pending state.
		boolean addressBookAccountCreationDone;
		if(id == null || id.equals(" ")|| id.equals("")|| nickName == null || nickName.equals(" ")|| nickName.equals("")||
				(number == null || number.equals(" ")|| number.equals("")) || type == null || type.equals(" ")|| type.equals(""))	{
			if(id != null){
				updateContactAddedInAccount(id);
			}

			return 0;
		}

		// The account-created flag is read from the Cliyp preferences under createSliqAccount.
		// Without it the row is marked as added anyway and -1 is returned, which stops
		// addPendingContactAccounts.
		SharedPreferences settings = context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		addressBookAccountCreationDone = settings.getBoolean("createSliqAccount", false);
		int rc;

		if(addressBookAccountCreationDone) {
			Logger2.logInfo("ContactsDataBaseHelper addContacttoSliqAccount start");
			context.getContentResolver();
			
			String[] params = new String[] {nickName, id, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.account_type)};
			// Looks for a data row already in this app's account with the same display name and
			// source id. A hit only marks the local row and returns 0.
			Cursor result = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					null,
					"display_name = ? AND sourceid = ? AND account_name = ? AND account_type = ? ",
					params, null);
			
			if (result != null && result.moveToFirst()) {
				Logger2.logInfo("ContactsDataBaseHelper addContacttoSliqAccount Contact Already existing name " + nickName + " number: " + id);
				result.close();
				updateContactAddedInAccount(id);
				
				rc = 0;
			}
			else	{
				if(result != null)	{
					result.close();
				}
				
				ContentResolver resolver = context.getContentResolver();
				String accountPackage = context.getApplicationContext().getPackageName();

				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
				// Operation 0 creates the raw contact. Every withValueBackReference with index 0
				// below takes the raw contact id produced by this first operation, so it must stay
				// first in the list.
				operationList.add(ContentProviderOperation.newInsert(
						toSyncAdapterUri(RawContacts.CONTENT_URI))
				.withValue(RawContacts.ACCOUNT_NAME, context.getResources().getString(R.string.app_name))
				.withValue(RawContacts.ACCOUNT_TYPE, context.getResources().getString(R.string.account_type))
				.withValue(RawContacts.SYNC1, nickName)
				.withValue(RawContacts.SOURCE_ID, id)
				.build());

				if(number != null && !number.equals(" ")&& !number.equals("")) {
					int numeroType = -1;
					if(type != null)	{
						// The mapping ignores case, so Mobile gives TYPE_MOBILE. Any other label,
						// such as Fax, leaves -1, and the number is stored without TYPE or LABEL.
						if(type.equalsIgnoreCase("MOBILE"))	{
							numeroType = Phone.TYPE_MOBILE;
						}
						else if(type.equalsIgnoreCase("HOME"))	{
							numeroType = Phone.TYPE_HOME;
						}
						else if(type.equalsIgnoreCase("WORK"))	{
							numeroType = Phone.TYPE_WORK;
						}
						else if(type.equalsIgnoreCase("PAGER"))	{
							numeroType = Phone.TYPE_PAGER;
						}
					}

					if(numeroType >= 0)	{	
						operationList.add(ContentProviderOperation.newInsert(
								toSyncAdapterUri(ContactsContract.Data.CONTENT_URI))
						.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, number)
						.withValue(Phone.TYPE, numeroType)
						.withValue(Phone.LABEL, type)
						.build());
					}
					else	{
						operationList.add(ContentProviderOperation.newInsert(
								toSyncAdapterUri(ContactsContract.Data.CONTENT_URI))
						.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, number)
						.build());
					}
				}

				// Sets UNGROUPED_VISIBLE to 1 for the account named by app_name, using the package
				// name as account type.
				operationList.add(ContentProviderOperation.newInsert(
						toSyncAdapterUri(ContactsContract.Settings.CONTENT_URI))
						.withValue(ContactsContract.Settings.ACCOUNT_NAME, context.getResources().getString(R.string.app_name))
						.withValue(ContactsContract.Settings.ACCOUNT_TYPE, accountPackage)
						.withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
						.build());

				//Name Details 
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
				builder.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				builder.withValue(StructuredName.DISPLAY_NAME, nickName);
				operationList.add(builder.build());

				//Custom Profile Data
				String sliqNowMessageString = context.getResources().getString(R.string.app_name) + " " + context.getResources().getString(R.string.contactcallmessage)+ " " + DevUtil.normalizePhoneNumber(id);
				operationList.add(ContentProviderOperation.newInsert(
						toSyncAdapterUri(ContactsContract.Data.CONTENT_URI))
						.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,profileMimeType)
						.withValue(ContactsContract.Data.DATA1, id)
						.withValue(ContactsContract.Data.DATA2, nickName)
						.withValue(ContactsContract.Data.DATA3, sliqNowMessageString)
						.build());

				// applyBatch runs the operations in list order. On an exception the local row is
				// not marked, so it keeps its AddinSliqAccount value, and -1 stops the caller's
				// loop.
				try {
					ContentProviderResult[] updateResult = resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
					Logger2.logInfo("ContactsDataBaseHelper addContacttoSliqAccount added contact updated applicants count = "+nickName+updateResult.length);
					updateContactAddedInAccount(id);
					rc = 1;
				}
				catch (Exception e) {
					Logger2.logInfo("ContactsDataBaseHelper addContacttoSliqAccount exception "+e);
					e.printStackTrace();
					rc = -1;
				}
			}
		} else {
			Logger2.logInfo("ContactsDataBaseHelper createAccount sliq account is not done isAccountExisting = "+addressBookAccountCreationDone);
			updateContactAddedInAccount(id);
			rc = -1;
		}

		return rc;
	}

	public int upsertContact(Listing listing)	{
		// Matches on contactId and group id only. Returns -6 when a row was updated, 0 when one
		// was inserted and -4 when the insert failed; only the insert path rebuilds the list
		// cursors.
		synchronized(this) {
			int returnValue = 0;
			ContentValues values = new ContentValues();

			String selection = "contactId=" + sqlLiteral(listing.getContactId()) + " AND contactGroupId=" + sqlLiteral(listing.getGroupId());
			Cursor result = queryRows(tableName, selection, null, null);

			values.put("syncVersion", listing.getSyncVersion());
			values.put("contactFirstName", listing.getFirstName());
			values.put("contactLastName", listing.getLastName());
			values.put("contactNickName", listing.getNickName());
			if(listing.getNumberType() != null)	{
				values.put("contactNumberType", listing.getNumberType());
			}
			// Unlike saveContact, group id and count are always written, whatever the count.
			values.put("contactGroupId", listing.getGroupId());
			values.put("contactCountUnderSameContact", listing.getContactCount());
			values.put("contactPhotoPath", listing.getPhotoPath());

			if(result.getCount() > 0)	{
				Logger2.logInfo("ContactsDataBaseHelper already contact is there");
				result.moveToPosition(0);
				result.getInt(result.getColumnIndex("contactType"));
				updateRow(tableName, values, "contactId=" + sqlLiteral(listing.getContactId()) + " AND contactGroupId=" + sqlLiteral(listing.getGroupId()));
				returnValue = -6;
			}	
			else
			{
				byte[] contactStatusPhoto = { 0x00 };

				values.put("contactId", listing.getContactId());
				values.put("contactHost", listing.getHost());
				values.put("contactNumber", listing.getNumber());
				values.put("contactStatusMsg", "");
				values.put("contactPhotoPath", listing.getPhotoPath());
				values.put("contactStatusPhotoPath", listing.getStatusPhotoPath());
				values.put("contactStatusPhoto", contactStatusPhoto);

				values.put("contactGender", listing.getGender());
				values.put("contactDob", listing.getDob());
				values.put("contactEmail", listing.getEmail());
				values.put("contactFacebookId", listing.getFacebookId());
				values.put("contactTwitterId", listing.getTwitterId());

				values.put("isBlocked", listing.isBlocked());

				values.put("contactType", listing.getContactType());
				values.put("contactStatus", listing.getContactStatus());

				values.put("contactP2pID", listing.getP2pId());
				values.put("contactP2pKey", listing.getP2pKey());

				values.put("contactCliypCountUnderSameContact", listing.getCliypCount());
				values.put("processingRequestId", pendingRequestId);
				values.put("AddinSliqAccount", 1);

				long rowID = insertRow2(tableName, values);

				Logger2.logInfo("ContactsDataBaseHelper "+listing.getContactId()+" rowID = "+Long.toString(rowID));
				if(rowID <= -1)	{
					returnValue = -4;
				}

				if(rowID < 0)	{
					Logger2.logInfo("ContactsDataBaseHelper failed to add contact");
				}
				else {
					accountTable.addContact(new ContactKey(listing.getContactId(), listing.getHost()), listing.getGroupId());
					statusTable.addContact(new ContactKey(listing.getContactId(), listing.getHost()), listing.getGroupId());
				}

				// Only lists that are already built are rebuilt; an unbuilt list queries fresh
				// rows when it is first read.
				if(cliypCursor != null)
					reloadCliypCursor();
				if(nonCliypCursor != null)
					reloadNonCliypCursor();
			}

			result.close();
			return returnValue;
		}
	}

	/**
	 * Row counts from the last reload of each list cursor; 0 when the filter left no cursor.
	 */
	private int cliypCliypCount = 0;
	private int nonCliypCliypCount = 0;

	//Create Table
	private void createContactsTable(SQLiteDatabase db)	{
		// UNIQUE(contactId, contactNickName) lets one contact id have several rows, one per
		// nickname. The version 6 upgrade copies the older columns into this table by name.
		db.execSQL("CREATE TABLE " + tableName
				+ "(contactId VARCHAR(30),contactHost VARCHAR(80),contactNumber VARCHAR(30),contactNumberType VARCHAR(80),contactFirstName VARCHAR(256),contactLastName VARCHAR(256),contactNickName VARCHAR(256),contactStatusName VARCHAR(256),contactStatusMsg VARCHAR(1024),contactStatusPhoto BLOB,contactStatusPhotoPath VARCHAR(1024),contactStatusTimeStamp INTEGER,contactStatusUpdated INTEGER,contactPhotoPath VARCHAR(1024),contactGender VARCHAR(30),contactDob VARCHAR(10),contactEmail VARCHAR(256),contactFacebookId VARCHAR(256),contactTwitterId VARCHAR(256),isBlocked VARCHAR(10),contactGroupId VARCHAR(40),contactType INTEGER,contactStatus INTEGER,syncVersion INTEGER,contactCountUnderSameContact INTEGER,contactCliypCountUnderSameContact INTEGER,contactP2pID VARCHAR(128),contactP2pKey VARCHAR(128),processingRequestId INTEGER,AddinSliqAccount INTEGER, UNIQUE (contactId, contactNickName))");
	}

	/**
	 * Creates every table in a fresh database. The helpers already exist here because the
	 * constructor builds them before openDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger2.logInfo("ContactsDataBaseHelper enter here");

		createContactsTable(db);
		statusTable.createTable(db);
		memberTable.createTable(db);
		aliasTable.createTable(db);
		accountTable.createTable(db);
		syncTable.createTables(db);

		groupTable.createTables(db);
		photoTable.createTables(db);

		versionTable.createTable(db);
	}

	/**
	 * Empties this table and the other tables, the video stream tables included.
	 */
	public void resetDatabase(){
		// Holds the lock so no save or list reload runs while the tables are emptied. The open
		// list cursors are not rebuilt here; refreshCursors or reloadCursors does that.
		synchronized(this) {
			super.clearTable2(tableName);
			super.clearTable2(aliasTableName);
			super.clearTable2(syncTableName);
			super.clearTable2(photoTableName);
			super.clearTable2(memberTableName);

			statusTable.clearTables();

			syncTable.clearTables();
			groupTable.clearTables();
			photoTable.clearTables();
			versionTable.clear();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger2.logInfo("ContactsDataBaseHelper enter here oldVersion "+oldVersion+" newVersion = "+newVersion);
		// Each step runs when the upgrade crosses its version. A jump from 5 to 18 runs the steps
		// for 6, 7, 8, 15, 16 and 17 and skips the one for 3.
		if(newVersion > 3 && oldVersion <= 3)	{
			try {
				Logger2.logInfo("ContactsDataBaseHelper onUpgrade for "+tableName);
				// An ALTER that fails, for example because the column already exists, is logged
				// and the upgrade goes on.
				db.execSQL("ALTER TABLE " + tableName +" ADD COLUMN AddinSliqAccount INTEGER");
			}
			catch (SQLException sqle) {
				Logger2.logInfo("ContactsDataBaseHelper onUpgrade() FAILED TO ALTER TABLE");
			}
		}

		if(newVersion > 6 && oldVersion <= 6)	{
			Logger2.logInfo("ContactsDataBaseHelper onUpgrade for "+tableName+" for 6");
			db.execSQL("ALTER TABLE " + tableName +" RENAME TO " + tableName+ "ext;");
			createContactsTable(db);
			// The status columns arrive with the version 15 step, so only the columns that
			// predate it are copied, by name.
			String oldColumns = "contactId,contactHost,contactNumber,contactNumberType,contactFirstName,contactLastName,contactNickName,contactStatusMsg,contactPhotoPath,contactGender,contactDob,contactEmail,contactFacebookId,contactTwitterId,isBlocked,contactGroupId,contactType,contactStatus,syncVersion,contactCountUnderSameContact,contactCliypCountUnderSameContact,contactP2pID,contactP2pKey,processingRequestId,AddinSliqAccount";
			// GROUP BY contactId, contactNickName keeps one row per pair, so duplicates in the old
			// table cannot break the new UNIQUE constraint. For the other columns SQLite takes the
			// values of one row of each group.
			db.execSQL("INSERT INTO " +tableName+ " (" + oldColumns + ") SELECT " + oldColumns + " FROM " +tableName+ "ext GROUP BY contactId, contactNickName");
			db.execSQL("DROP TABLE IF EXISTS " + tableName + "ext");
		}
		if(newVersion > 7 && oldVersion <= 7)	{
			Logger2.logInfo("ContactsDataBaseHelper onUpgrade for "+tableName+" for 7");
			statusTable.createTable(db);
		}

		if(newVersion > 8 && oldVersion <= 8)	{
			Logger2.logInfo("ContactsDataBaseHelper onUpgrade for "+tableName+" for 8");
			syncTable.createTables(db);
		}

		if(newVersion > 15 && oldVersion <= 15)	{
			try {
				Logger2.logInfo("ContactsDataBaseHelper onUpgrade for "+tableName);
				// All five ALTERs and the follow-up sit in one try. If any of them fails,
				// needsStatusFields stays false and this step does not create the group tables.
				// A table rebuilt by the version 6 step already has these columns.
				if(oldVersion > 6)	{
					db.execSQL("ALTER TABLE " + tableName +" ADD COLUMN contactStatusPhotoPath VARCHAR(1024)");
					db.execSQL("ALTER TABLE " + tableName +" ADD COLUMN contactStatusName VARCHAR(256)");
					db.execSQL("ALTER TABLE " + tableName +" ADD COLUMN contactStatusPhoto VARCHAR(256)");
					db.execSQL("ALTER TABLE " + tableName +" ADD COLUMN contactStatusTimeStamp INTEGER");
					db.execSQL("ALTER TABLE " + tableName +" ADD COLUMN contactStatusUpdated INTEGER");
				}
				needsStatusFields = true;
				groupTable.createTables(db);
			}
			catch (SQLException sqle) {
				Logger2.logInfo("ContactsDataBaseHelper onUpgrade() FAILED TO ALTER TABLE");
			}
		}

		if(newVersion > 16 && oldVersion <= 16)	{
			Logger2.logInfo("ContactsDataBaseHelper onUpgrade for "+tableName);
			photoTable.createTables(db);
		}
		if(newVersion > 17 && oldVersion <= 17)	{
			versionTable.createTable(db);
		}
		// The status, analytics and video stream helpers run their own version checks on every
		// upgrade, after the steps above.
		statusTable.upgradeTable(db, oldVersion, newVersion);
		aliasTable.upgradeTable(db, oldVersion, newVersion);
		syncTable.upgradeTables(db, oldVersion, newVersion);

		// Runs after every upgrade, once every table step has been applied; onCreate does not call
		// it.
		NotificationStore.init();
	}

	/**
	 * Fills the shared index fields from the given cursor, and a column the cursor lacks gets -1.
	 * Since the indices are shared, each path refreshes them from the cursor it is about to read:
	 * both list reloads and the by-id, by-group and by-id-or-group lookups call this first.
	 */
	private void cacheColumnIndices(Cursor cursor)	{
		if(cursor != null) {
			contactIdColumn = cursor.getColumnIndex("contactId");
			contactHostColumn = cursor.getColumnIndex("contactHost");
			contactNumberColumn = cursor.getColumnIndex("contactNumber");
			numberTypeColumn = cursor.getColumnIndex("contactNumberType");
			firstNameColumn = cursor.getColumnIndex("contactFirstName");
			lastNameColumn = cursor.getColumnIndex("contactLastName");
			nickNameColumn = cursor.getColumnIndex("contactNickName");
			statusNameColumn = cursor.getColumnIndex("contactStatusName");
			photoPathColumn = cursor.getColumnIndex("contactPhotoPath");
			
			statusPhotoPathColumn = cursor.getColumnIndex("contactStatusPhotoPath");
			statusPhotoColumn = cursor.getColumnIndex("contactStatusPhoto");
			statusTimeStampColumn = cursor.getColumnIndex("contactStatusTimeStamp");
			statusUpdatedColumn = cursor.getColumnIndex("contactStatusUpdated");
			
			genderColumn = cursor.getColumnIndex("contactGender");
			dobColumn = cursor.getColumnIndex("contactDob");
			emailColumn = cursor.getColumnIndex("contactEmail");
			facebookIdColumn = cursor.getColumnIndex("contactFacebookId");
			twitterIdColumn = cursor.getColumnIndex("contactTwitterId");
			isBlockedColumn = cursor.getColumnIndex("isBlocked");

			groupIdColumn = cursor.getColumnIndex("contactGroupId");

			typeColumn = cursor.getColumnIndex("contactType");
			statusColumn = cursor.getColumnIndex("contactStatus");
			syncVersionColumn = cursor.getColumnIndex("syncVersion");
			p2pIdColumn = cursor.getColumnIndex("contactP2pID");
			p2pKeyColumn = cursor.getColumnIndex("contactP2pKey");
			contactNumberColumn = cursor.getColumnIndex("contactNumber");
			statusMsgColumn = cursor.getColumnIndex("contactStatusMsg");
			numberTypeColumn = cursor.getColumnIndex("contactNumberType");
			countUnderSameContactColumn = cursor.getColumnIndex("contactCountUnderSameContact");
			cliypCountUnderSameContactColumn = cursor.getColumnIndex("contactCliypCountUnderSameContact");
			processingRequestIdColumn = cursor.getColumnIndex("processingRequestId");
		}
	}

	//Reload (for Update)
	public void reloadCursors()	{
		// Rebuilds only the lists already built, the same work refreshCursors does.
		synchronized(this) {
		if(cliypCursor != null)	{
			reloadCliypCursor();
		}
		if(nonCliypCursor != null)
			reloadNonCliypCursor();
		}
	}

	//Contacts (Cliyp) Handling
	public Listing getCliypContact(int position) {
		// Returns null when position is at or past the list's row count, since readContact gives
		// null there.
		synchronized(this) {
			return fetchCliypContact(position);
		}
	}

	private static final int MAX_CACHE_ENTRIES = 12;
	private HashMap<Integer, Listing> contactCache;
	private LinkedList<Integer> cacheOrder;
	private int contactIdColumn, contactHostColumn, contactNumberColumn, numberTypeColumn;
	private int firstNameColumn, lastNameColumn, nickNameColumn;
	private int statusNameColumn, statusMsgColumn;
	private int photoPathColumn;
	private int statusPhotoPathColumn, statusPhotoColumn, statusTimeStampColumn, statusUpdatedColumn;
	private int genderColumn, dobColumn, emailColumn, facebookIdColumn, twitterIdColumn, isBlockedColumn, groupIdColumn, typeColumn, statusColumn, countUnderSameContactColumn, cliypCountUnderSameContactColumn;
	private int syncVersionColumn, p2pIdColumn, p2pKeyColumn, processingRequestIdColumn;

	/**
	 * A cache hit takes position out of the order list so it is appended again as the newest; a
	 * miss reads the row. Eviction runs before the add and only while the order list holds more
	 * than 12. The cache therefore settles at 13 positions: at 13 it drops the oldest to reach 12,
	 * then adds one back.
	 */
	private Listing fetchCliypContact(int position)	{
		Logger2.logInfo("ContactsDataBaseHelper _fetchCliypContact: enter position = "+position);
		Listing listing;
		// When the cursor is missing, the reload builds it and its prefill loop calls back into
		// this method for the first positions.
		if(cliypCursor == null)
			reloadCliypCursor();

		listing = contactCache.get(position);
		// A null listing, from a position out of range or a missing cursor, is cached too under
		// that position.
		if(listing == null)
			listing = readContact(cliypCursor, position);
		else	{
			Logger2.logInfo("ContactsDataBaseHelper  cached contact");
			cacheOrder.remove(Integer.valueOf(position));
		}

		//Evict the oldest cached position once the cache is full
		if(cacheOrder.size() > MAX_CACHE_ENTRIES)	{
			int oldestPosition = cacheOrder.remove();
			contactCache.remove(oldestPosition);
		}

		contactCache.put(position, listing);
		cacheOrder.add(position);
		return listing;
	}

	/**
	 * When true, a non-empty filter limits the list to type 3 rows. With no filter, types 3 and 4
	 * are both listed whatever this flag says.
	 */
	private boolean cliypOnlyFilter;

	/**
	 * Closes the old cursor and clears the cache first, since cached listings belong to positions
	 * of the old cursor.
	 */
	private int reloadCliypCursor()	{
		if(cliypCursor != null) {
			cliypCursor.close();
			cliypCursor = null;
			contactCache.clear();
			cacheOrder.clear();
		}

		if(cliypFilter != null && cliypFilter.length() > 0)	{
			// Filter text loses % and _ so typed characters cannot act as LIKE wildcards, and text
			// made only of them, such as %%, leaves no cursor and a count of 0. Otherwise an gives
			// the patterns 'an%' and '%an%', matched against nickname, number and id.
			String filterStr = cliypFilter.replace("%", "");
			filterStr = filterStr.replace("_", "");
			if(filterStr.length() == 0)	{
				cliypCursor = null;
			}
			else	{
				String mask1 = DatabaseUtils.sqlEscapeString(filterStr + "%");
				String mask2 = DatabaseUtils.sqlEscapeString("%" + filterStr + "%");

				if (cliypOnlyFilter) {
					// Rows sort by contactType first, so type 3 rows come before type 4 rows, then
					// by nickname ignoring case; blocked rows are left out.
					cliypCursor = queryRows(tableName, 
									"(contactType==\"3\") AND " +
									"(contactNickName like " + mask1 + " OR " +
									"contactNumber like " + mask1 + " OR " +
									"contactId like " + mask1 + " OR " +
									"contactNickName like " + mask2 + " OR " +
									"contactNumber like " + mask2 + " OR " +
									"contactId like " + mask2 + ") AND isBlocked=0",
									null,
									"contactType, contactNickName COLLATE NOCASE");
				}
				else	{
					cliypCursor = queryRows(tableName, 
									"(contactType==\"3\" OR contactType==\"4\") AND " +
									"(contactNickName like " + mask1 + " OR " +
									"contactNumber like " + mask1 + " OR " +
									"contactId like " + mask1 + " OR " +
									"contactNickName like " + mask2 + " OR " +
									"contactNumber like " + mask2 + " OR " +
									"contactId like " + mask2 + ") AND isBlocked=0",
									null,
									"contactType, contactNickName COLLATE NOCASE");
				}
			}
		}
		else	{
			//Filter not applicable
			cliypCursor = queryRows(tableName, 
					"(contactType==\"3\" OR contactType==\"4\") AND isBlocked=0", null, 
					"contactType, contactNickName COLLATE NOCASE");
		}

		// Column indices are cached before the prefill, because fetchCliypContact reads rows
		// through them.
		if(cliypCursor != null)	{
			cacheColumnIndices(cliypCursor);
			cliypCliypCount = cliypCursor.getCount();
			if(cliypCliypCount > 0)	{
				//Prefill the cache with the first entries
				for (int i=0; i<cliypCliypCount && i < MAX_CACHE_ENTRIES; i++)	{
					fetchCliypContact(i);
				}
			}
		}
		else
			cliypCliypCount = 0;

		Logger2.logError("ContactsDataBaseHelper cliypContactsCount = "+cliypCliypCount);
		return cliypCliypCount;
	}

	/**
	 * An empty cursor counts as not built, so an empty list is queried again on every call.
	 */
	public int getCliypContactCount() {
		synchronized(this) {
			if(cliypCursor != null && cliypCursor.getCount() > 0)
				return cliypCursor.getCount();
			else 
				return reloadCliypCursor();
		}
	}

	//NonCliyp
	public Listing getNonCliypContact(int position) {
		// Reads straight from the cursor with no cache, through the column indices last cached
		// from a cursor over this table.
		Listing listing = null;

		Logger2.logInfo("ContactsDataBaseHelper enter position = "+position);
		synchronized(this) {
			if(nonCliypCursor == null)
				reloadNonCliypCursor();
			listing = readContact(nonCliypCursor, position);
		}

		return listing;
	}

	/**
	 * Counts unblocked type 3 rows that pass cliypFilter, whatever cliypOnlyFilter says. It passes
	 * contactId as the third queryRows argument where countFriends passes null, and is otherwise
	 * the same. A filter made only of % and _ gives no cursor and 0.
	 */
	public int countDistinctFriends(){
		int contactsCount = 0;
		synchronized(this) {
		Cursor tempCursor = null;
		if(cliypFilter != null && cliypFilter.length() > 0)	{
			String filterStr = cliypFilter.replace("%", "");
			filterStr = filterStr.replace("_", "");
			if(filterStr.length() != 0)	{
				String mask1 = DatabaseUtils.sqlEscapeString(filterStr + "%");
				String mask2 = DatabaseUtils.sqlEscapeString("%" + filterStr + "%");

				tempCursor = queryRows(tableName, 
						"(contactType==\"3\") AND " +
						"(contactNickName like " + mask1 + " OR " +
						"contactNumber like " + mask1 + " OR " +
						"contactId like " + mask1 + " OR " +
						"contactNickName like " + mask2 + " OR " +
						"contactNumber like " + mask2 + " OR " +
						"contactId like " + mask2 + ") AND isBlocked= 0",
						"contactId", null);
			}
		}
		else	{
			tempCursor = queryRows(tableName, 
					"(contactType==\"3\") AND isBlocked= 0",
					"contactId", null);
		}

		if(tempCursor != null){
			contactsCount = tempCursor.getCount();
			tempCursor.close();
		}
		}

		return contactsCount;
	}

	/**
	 * Same selection and edge cases as countDistinctFriends, with null as the third queryRows
	 * argument.
	 */
	public int countFriends(){
		int contactsCount = 0;
		synchronized(this) {
		Cursor tempCursor = null;
		if(cliypFilter != null && cliypFilter.length() > 0)	{
			String filterStr = cliypFilter.replace("%", "");
			filterStr = filterStr.replace("_", "");
			if(filterStr.length() != 0)	{
				String mask1 = DatabaseUtils.sqlEscapeString(filterStr + "%");
				String mask2 = DatabaseUtils.sqlEscapeString("%" + filterStr + "%");

				tempCursor = queryRows(tableName, 
						"(contactType==\"3\") AND " +
						"(contactNickName like " + mask1 + " OR " +
						"contactNumber like " + mask1 + " OR " +
						"contactId like " + mask1 + " OR " +
						"contactNickName like " + mask2 + " OR " +
						"contactNumber like " + mask2 + " OR " +
						"contactId like " + mask2 + ") AND isBlocked= 0",
						null, null);
			}
		}
		else	{
			tempCursor = queryRows(tableName, 
					"(contactType==\"3\") AND isBlocked= 0",
					null, null);
		}

		if(tempCursor != null){
			contactsCount = tempCursor.getCount();
			tempCursor.close();
		}
		}

		return contactsCount;
	}

	/**
	 * Lists type 4 rows sorted by nickname ignoring case. Unlike the other list it neither filters
	 * out blocked rows nor keeps a cache; wildcard stripping and the no-cursor case work as in
	 * reloadCliypCursor.
	 */
	private int reloadNonCliypCursor()	{
		if(nonCliypCursor != null) {
			nonCliypCursor.close();
			nonCliypCursor = null;
		}

		if(nonCliypFilter != null && nonCliypFilter.length() > 0)	{
			String filterStr = nonCliypFilter.replace("%", "");
			filterStr = filterStr.replace("_", "");
			if(filterStr.length() == 0)	{
				nonCliypCursor = null;
			}
			else	{
				String mask1 = DatabaseUtils.sqlEscapeString(filterStr + "%");
				String mask2 = DatabaseUtils.sqlEscapeString("%" + filterStr + "%");

				nonCliypCursor = queryRows(tableName, 
						"contactType==\"4\" AND " +
						"(contactNickName like " + mask1 + " OR " +
						"contactNumber like " + mask1 + " OR " +
						"contactId like " + mask1 + " OR " +
						"contactNickName like " + mask2 + " OR " +
						"contactNumber like " + mask2 + " OR " +
						"contactId like " + mask2 + ")" ,
						null,
						"contactNickName COLLATE NOCASE");
			}
		}
		else	{
			//Filter not applicable
			nonCliypCursor = queryRows(tableName, 
					"contactType==\"4\"",	
					null, "contactNickName COLLATE NOCASE");
		}

		if(nonCliypCursor != null)	{
			cacheColumnIndices(nonCliypCursor);
			nonCliypCliypCount = nonCliypCursor.getCount();
		}
		else
			nonCliypCliypCount = 0;

		Logger2.logInfo("nonCliypContactsCount = "+nonCliypCliypCount);
		return nonCliypCliypCount;
	}

	public int getNonCliypContactCount() {
		synchronized(this) {
			if(nonCliypCursor != null && nonCliypCursor.getCount() > 0)
				return nonCliypCursor.getCount();
			else 
				return reloadNonCliypCursor();
		}
	}

	/**
	 * Moves the cursor, so callers must not rely on its position afterwards. Returns null for a
	 * null cursor or for a position at or past the row count; for example, position 5 on 5 rows
	 * gives null.
	 */
	private Listing readContact(Cursor cursor, int position)	{
		Listing listing = null;

		if(cursor != null) {
			if(cursor.getCount() > position)	{
				if(cursor.moveToPosition(position)){
					listing = new Listing();
					listing.setContactId(cursor.getString(contactIdColumn));
					listing.setHost(cursor.getString(contactHostColumn));
					listing.setFirstName(cursor.getString(firstNameColumn));
					listing.setLastName(cursor.getString(lastNameColumn));
					listing.setNumber(cursor.getString(contactNumberColumn));
					listing.setNumberType(cursor.getString(numberTypeColumn));
					listing.setPhotoPath(cursor.getString(photoPathColumn));
					
					listing.setStatusPhotoPath(cursor.getString(statusPhotoPathColumn));
					listing.setStatusPhoto(cursor.getBlob(statusPhotoColumn));
					listing.setStatusName(cursor.getString(statusNameColumn));
					listing.setStatusMessage(cursor.getString(statusMsgColumn));
					listing.setStatusUpdated(cursor.getLong(statusUpdatedColumn));
					listing.setStatusTimeStamp(cursor.getLong(statusTimeStampColumn));

					listing.setGender(cursor.getInt(genderColumn));
					listing.setDob(cursor.getString(dobColumn));
					listing.setEmail(cursor.getString(emailColumn));
					listing.setFacebookId(cursor.getString(facebookIdColumn));
					listing.setTwitterId(cursor.getString(twitterIdColumn));

					listing.setBlocked(cursor.getInt(isBlockedColumn) > 0);

					listing.setGroupId(cursor.getString(groupIdColumn));

					listing.setContactType(cursor.getInt(typeColumn));
					listing.setContactStatus(cursor.getInt(statusColumn));
					listing.setSyncVersion(cursor.getInt(syncVersionColumn));
					listing.setP2pId(cursor.getString(p2pIdColumn));
					listing.setP2pKey(cursor.getString(p2pKeyColumn));
					listing.setContactCount(cursor.getInt(countUnderSameContactColumn));
					listing.setCliypCount(cursor.getInt(cliypCountUnderSameContactColumn));
					listing.setNickName(cursor.getString(nickNameColumn));

					Logger2.logInfo("ContactsDataBaseHelper Contact details for contactType "+listing.getContactType());
					Logger2.logInfo("ContactsDataBaseHelper contact details : ID = "+listing.getContactId()+"  Name = "+
							listing.getNickName()+" groupid is = "+listing.getGroupId()+" numberCount = "+listing.getContactCount());
				}	
				else {
					Logger2.logInfo("ContactsDataBaseHelper Failed to move postion " + Integer.toString(position) + " out of " + Integer.toString(cursor.getCount()));
				}
			}
			else
				Logger2.logInfo("ContactsDataBaseHelper Invalid postion " + Integer.toString(position) + " out of " + Integer.toString(cursor.getCount()));
		}

		return listing;
	}
	//Cliyp Handling End 

	//Clear Table (Delete All)
	public void clearContactTables()	{
		// Runs without the instance lock and does not rebuild the list cursors; only this table
		// and the analytics table are emptied.
		clearTable2(tableName);
		if(aliasTableName != null)
			clearTable2(aliasTableName);
	}

	/**
	 * First the row with the fixed contactId is stamped with the new version, type 7 and no
	 * request, so it never shows as outdated. Every other row whose syncVersion differs is
	 * returned as an id, host and group key, except type 7 rows; with version 12, a row stamped 11
	 * is returned. syncVersion must parse as an int, or Integer.valueOf throws.
	 */
	public ArrayList<ContactKey> getOutdatedContacts(String syncVersion)	{
		ArrayList<ContactKey> contacts = new ArrayList<ContactKey>();
		Cursor result;
		int index;

		synchronized(this) {
		ContentValues values = new ContentValues();
		values.put("processingRequestId", noRequestId);
		values.put("contactType", 7);
		values.put("syncVersion", Integer.valueOf(syncVersion));

		int updatedRowCount = updateRow(tableName, values, "contactId=\"123456789012345678\"");
		Logger2.logInfo("retainDummyMyId updated rowCount = "+updatedRowCount + " contactId = 123456789012345678");

		result = queryRows(tableName, "syncVersion!=" + sqlLiteral(syncVersion), null, null);
		if(result != null) {
			int idCol = result.getColumnIndex("contactId");
			int hostCol = result.getColumnIndex("contactHost");
			int grpIDCol = result.getColumnIndex("contactGroupId");
			int verIDCol = result.getColumnIndex("syncVersion");
			int typeCol = result.getColumnIndex("contactType");

			Logger2.logInfo("ContactsDataBaseHelper deleted count = " + result.getCount() + " newVersion = "+ syncVersion);

			for(index = 0; index < result.getCount(); index++) {				
				result.moveToPosition(index);

				int contactType = result.getInt(typeCol);
				if(contactType != 7)	{
					contacts.add(new ContactKey(result.getString(idCol), result.getString(hostCol), result.getString(grpIDCol)));
					Logger2.logInfo("ContactsDataBaseHelper found one phone with old version " + contacts.get(contacts.size() - 1)+" version = "+result.getString(verIDCol)+"  newVersion = "+syncVersion);
				} else {
					Logger2.logInfo("ContactsDataBaseHelper found but skipping one phone with old version " + result.getString(idCol)+" version = "+result.getString(verIDCol)+"  newVersion = "+syncVersion);
				}
			}			
		}
		result.close();
		}

		return contacts;
	}

	//Delete's
	public void deleteContactList(ArrayList<ContactKey> contactsList)	{
		Cursor result;
		// Each key is handled by its group id. Without one, groupTable.isContactInNoGroup decides:
		// false deletes every row of the id, and true deletes all but the last row in cursor order
		// and resets the rows left for the id to a blank type 7 entry. With a group id only that
		// row goes, and the id's first remaining group id, or empty text when none is left,
		// replaces the removed one in the account and status tables.
		synchronized(this) {
		for(int i= 0; i < contactsList.size(); i++) {

			Logger2.logInfo("ContactsDataBaseHelper deleteContacts going to delete "+contactsList.get(i).id);
			Logger2.logInfo("ContactsDataBaseHelper deleteContacts going to delete groupID "+contactsList.get(i).groupId);
			result = queryRows(tableName, "contactId=" + sqlLiteral(contactsList.get(i).id),	null, null);
			if(result.getCount() > 0){
				result.moveToPosition(0);
				Logger2.logInfo("deleteContacts going to delete "+contactsList.get(i).id);
				if(contactsList.get(i).groupId == null)	{
					boolean isMember = groupTable.isContactInNoGroup(contactsList.get(i).id);

					if(!isMember)
						deleteRows2(tableName, "contactId=" + sqlLiteral(contactsList.get(i).id));
					else {
						if(result.getCount() > 1)	{
							int colIndex = result.getColumnIndex("contactNickName");
							// With 3 rows, positions 0 and 1 are deleted by nickname and position
							// 2 is kept.
							for(int index = 0; index < result.getCount()-1; index++){
								result.moveToPosition(index);
								String nickName = result.getString(colIndex);
								deleteRows2(tableName, "contactId=" + sqlLiteral(contactsList.get(i).id) + 
										" AND contactNickName=" + sqlLiteral(nickName));
							}
						}

						//Keep the member as a contact that is not in the address book
						ContentValues values = new ContentValues();
						values.put("contactType", 7);
						values.put("contactFirstName", "");
						values.put("contactLastName", "");
						values.put("contactNickName", "");
						values.put("contactGroupId", "");
						values.put("contactCountUnderSameContact", 1);
						values.put("contactCliypCountUnderSameContact", 1);
						int updatedRowCount = updateRow(tableName, values, "contactId="+sqlLiteral(contactsList.get(i).id));
						Logger2.logInfo("ContactsDataBaseHelper updateProfileStatus rowCount = "+updatedRowCount);
					}
				}
				else {
					deleteRows2(tableName, "contactId=" + sqlLiteral(contactsList.get(i).id) + 
							" AND contactGroupId=" + sqlLiteral(contactsList.get(i).groupId));
					
					String groupId = "";
					Cursor localResult = queryRows(tableName, "contactId=" + sqlLiteral(contactsList.get(i).id), 
							null, null);
					if(localResult.getCount() > 0)	{
						localResult.moveToPosition(0);
						groupId = localResult.getString(localResult.getColumnIndex("contactGroupId"));
					}
					localResult.close();
					
					accountTable.replaceGroupId(contactsList.get(i).groupId, groupId);
					statusTable.replaceGroupId(contactsList.get(i).groupId, groupId);
				}
			}

			result.close();
		}
		}
	}

	/**
	 * Sets AddinSliqAccount to 3 on every row of the id and deletes its type 7 rows; a null id
	 * does nothing. addContactToSystemAccount calls it on every path except a failed batch.
	 */
	private void updateContactAddedInAccount(String id)	{
		if(id != null) {
			int rowCount = 0;

			synchronized(this) {
			ContentValues values = new ContentValues();
			values.put("AddinSliqAccount", 3);
			rowCount = updateRow(tableName, values, "contactId="+ sqlLiteral(id));
			Logger2.logInfo("ContactsDataBaseHelper updateContactAddedInSliQAccountDone: contactID = "+id +" updatedRowCount = "+rowCount);
			rowCount = deleteRows2(tableName, "contactId="+ sqlLiteral(id) +" AND contactType==\"7\"");
			Logger2.logInfo("ContactsDataBaseHelper updateContactAddedInSliQAccountDone: contactID = "+id +" deletedRowCount = "+rowCount);
			}
		}
	}

	/**
	 * Each pass re-queries and takes the first row still at AddinSliqAccount 2. The loop only
	 * moves on because addContactToSystemAccount leaves that row at 3; a row left at 2 would be
	 * picked again. A -1 result, meaning the account is not created yet or the batch failed, ends the loop.
	 */
	public void addPendingContactAccounts()	{
		// Runs without taking the instance lock itself; the local writes inside happen in
		// updateContactAddedInAccount, which takes it.
		Cursor localResult = queryRows(tableName, "AddinSliqAccount=2", null, null);
		if(localResult.getCount() > 0)	{
			Logger2.logInfo("ContactsDataBaseHelper findAndAddSliqAccountForContacts found  "+localResult.getCount()+" contact need to create SliQ accounts ");
			int idCol = localResult.getColumnIndex("contactId");
			int nickNameCol = localResult.getColumnIndex("contactNickName");
			int numberCol = localResult.getColumnIndex("contactNumber");
			int numberTypeCol = localResult.getColumnIndex("contactNumberType");

			do	{
				localResult.moveToFirst();
				int rc = addContactToSystemAccount(localResult.getString(idCol), localResult.getString(nickNameCol), localResult.getString(numberCol), localResult.getString(numberTypeCol));
				localResult.close();
				if(rc < 0)
					break;
				localResult = queryRows(tableName, "AddinSliqAccount=2", null, null);
			}	while(localResult.getCount() > 0);	
		}
		localResult.close();
	}

	//Update's
	public void updateContactType(ContactKey contactsKey, int type)	{
		// Sets every row of the id to the given type, except that a row now at type 7 or 8 becomes
		// 8; type 4 on a type 7 row stores 8. It also resets AddinSliqAccount to 1, clears the
		// request id and, as the sync adapter, deletes the matching raw contact of this app's
		// account from the system contacts.
		ContentValues values = new ContentValues();
		Logger2.logInfo("ContactsDataBaseHelper _updateContactType goint to contact type "+contactsKey.id +"  type = 4");
		synchronized(this) {
		Cursor result = queryRows(tableName, "contactId=" + sqlLiteral(contactsKey.id), null, null);
		if(result.getCount() > 0){
			result.moveToPosition(0);
			int currentType = result.getInt(result.getColumnIndex("contactType"));
			if(currentType == 7 || currentType == 8)
				type = 8;
			values.put("contactType", type);

			int colIndex = result.getColumnIndex("contactNickName");
			int colIndexNumber = result.getColumnIndex("contactNumber");
			int colIndexNumberType = result.getColumnIndex("contactNumberType");

			result.getColumnIndex("AddinSliqAccount");
			result.getString(colIndexNumberType);
			values.put("AddinSliqAccount", 1);
			
			Logger2.logInfo("_updateContactType going to delete "+contactsKey.id);
			String nickName = result.getString(colIndex);
			result.getString(colIndexNumber);
			Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
					.build();

			context.getApplicationContext().getPackageName();
			context.getContentResolver(); 

			String[] params = new String[] {nickName, 
					contactsKey.id, 
					context.getResources().getString(R.string.app_name), 
					context.getResources().getString(R.string.account_type)
			};

			// The delete matches the first row's nickname and the contact id as source id, the
			// same keys addContactToSystemAccount uses to find an existing entry.
			int deletedRowsCount = context.getContentResolver().delete(
					rawContactUri,
					"display_name = ? AND sourceid = ? AND account_name = ? AND account_type = ? ",
					params);

			Logger2.logInfo("ContactsDataBaseHelper deleteContactFromTalkieAccount deletedRowsCount "+deletedRowsCount);
			
			values.put("processingRequestId", noRequestId);
			
			int updatedRowCount = updateRow(tableName, values, "contactId="+ sqlLiteral(contactsKey.id));
			Logger2.logInfo("_updateContactType updated rowCount = "+updatedRowCount);
		}
		result.close();
		if(cliypCursor != null)
			reloadCliypCursor();
		if(nonCliypCursor != null)
			reloadNonCliypCursor();
		}
	}

	private boolean changeContactTypeToCliypUser(ContactKey contactsKey)	{
		// Decides from the first row's type and writes to every row of the id. Type 3 stays 3 and
		// returns false; 7 or 8 becomes 7 and returns false; 5 becomes 3 and returns true; any
		// other type, such as 4, becomes 3 and returns true. Types other than 5, 7 and 8 set
		// AddinSliqAccount to 2 unless it is already 3, and every type but 3 also gets the key's
		// host. A missing id returns false.
		boolean isMyFriendUpdated = false;
		ContentValues values = new ContentValues();
		Logger2.logInfo("ContactsDataBaseHelper changeContactTypeIsCliypUser going to set as a cliyp user for "+contactsKey.id + " host = "+contactsKey.host);
		synchronized(this) {
		Cursor result = queryRows(tableName, "contactId=" + sqlLiteral(contactsKey.id), null, null);
		if(result.getCount() > 0){
			int colIndex = result.getColumnIndex("contactType");
			int colIndexGrpId = result.getColumnIndex("contactGroupId");
			int accountSyncStatusCol = result.getColumnIndex("AddinSliqAccount");
			result.moveToPosition(0);
			int currentType = result.getInt(colIndex);
			String grpId = result.getString(colIndexGrpId);
			result.getInt(accountSyncStatusCol);
			
			Logger2.logInfo("ContactsDataBaseHelper bust currentType = "+currentType);
			//AddinSliqAccount: 2 = still to be added to the address book account, 3 = already added
			if(currentType == 3) {
				Logger2.logInfo("ContactsDataBaseHelper changeContactTypeIsCliypUser "+ contactsKey+ " is already cliyp user and friend");
				values.put("contactType", 3);
				result.getColumnIndex("contactNickName");
				result.getColumnIndex("contactNumber");
				int colIndexNumberType = result.getColumnIndex("contactNumberType");
				int colIndexAccountStatus = result.getColumnIndex("AddinSliqAccount");
				result.getString(colIndexNumberType);
				if(result.getInt(colIndexAccountStatus) != 3) {
					values.put("AddinSliqAccount", 2);
				}
			}
			else {
				if(currentType != 7 && currentType != 8) {
					if(currentType != 5) {
						result.getColumnIndex("contactNickName");
						result.getColumnIndex("contactNumber");
						int colIndexNumberType = result.getColumnIndex("contactNumberType");
						int colIndexAccountStatus = result.getColumnIndex("AddinSliqAccount");
						result.getString(colIndexNumberType);
						if(result.getInt(colIndexAccountStatus) != 3) {
							values.put("AddinSliqAccount", 2);
						}
					}
					Logger2.logInfo("ContactsDataBaseHelper changeContactTypeIsCliypUser "+ contactsKey+ " is already cliyp user but not a friend");
					values.put("contactType", 3);
					isMyFriendUpdated = true;
				}
				else {
					Logger2.logInfo("ContactsDataBaseHelper changeContactTypeIsCliypUser "+ contactsKey+ " user but not in contacts");
					values.put("contactType", 7);
				}
				values.put("contactHost", contactsKey.host);
			}

			// Runs for every type, using the group id of the first row, before the request id is
			// cleared.
			accountTable.addContact(contactsKey, grpId);
			statusTable.addContact(contactsKey, grpId);
			values.put("processingRequestId", noRequestId);
			int updatedRowCount = updateRow(tableName, values, "contactId="+ sqlLiteral(contactsKey.id));
			Logger2.logInfo("ContactsDataBaseHelper finddupli update count = "+updatedRowCount+" id = "+contactsKey.id);
		}
		else {
			Logger2.logInfo("ContactsDataBaseHelper changeContactTypeIsCliypUser "+ contactsKey+ " this is not in db how it possiable");
		}
		result.close();
		}

		getContactType(contactsKey);
		return isMyFriendUpdated;
	}

	public ArrayList<ContactKey> setContactsAsCliypUsers(ArrayList<ContactKey> host)	{
		// Collects, in input order, the keys whose rows changed to type 3 from another type; each
		// key takes the lock separately inside changeContactTypeToCliypUser.
		ArrayList<ContactKey> updatedIds = new ArrayList<ContactKey>();
		for(int i=0; i< host.size(); i++)	{
			Logger2.logInfo("ContactsDataBaseHelper going to set as a cliyp user for "+String.valueOf(host.get(i)));
			boolean isCLiypContact = changeContactTypeToCliypUser(host.get(i));
			if(isCLiypContact)	{
				updatedIds.add(host.get(i));
				Logger2.logInfo("ContactsDataBaseHelper send add friend request for user "+host.get(i).id);
			}
		}
		
		return updatedIds;
	}

	public boolean moveContactAsMember(ContactKey contactsKey)	{
		ContentValues values = new ContentValues();
		Logger2.logInfo("ContactsDataBaseHelper going to set as a cliyp user for "+contactsKey);
		// Java locks are reentrant, so the nested synchronized blocks in
		// changeContactTypeToCliypUser and in the reloads run under this same lock. The list
		// cursors are rebuilt whatever the result.
		synchronized(this) {
		boolean isCLiypContact = changeContactTypeToCliypUser(contactsKey);

		if(isCLiypContact)	{
			values.put("contactType", 3);
			values.put("processingRequestId", noRequestId);

			int updatedRowCount = updateRow(tableName, values, "contactId="+ sqlLiteral(contactsKey.id));
			Logger2.logInfo("ContactsDataBaseHelper moveThisContectAsMember: updated rowCount = "+updatedRowCount);
		}
		
		if(cliypCursor != null)
			reloadCliypCursor();
		if(nonCliypCursor != null)
			reloadNonCliypCursor();
		return isCLiypContact;
		}
	}

	//Get Type of a contact through the contact ID
	public int getContactType(ContactKey contactsKey)	{
		Cursor result;
		// Returns -1 when no row has the id; otherwise the first row's type.
		int contactType = -1;
		synchronized(this) {
		result = queryRows(tableName, "contactId=" + sqlLiteral(contactsKey.id), null, null);
		if(result.getCount() > 0){
			result.moveToPosition(0);
			int contactHostCol = result.getColumnIndex("contactHost");
			
			contactType = result.getInt(result.getColumnIndex("contactType"));
			Logger2.logInfo("ContactsDataBaseHelper contactID = "+ contactsKey + "  host = " + result.getString(contactHostCol));
		}
		result.close();
		}

		Logger2.logInfo("ContactsDataBaseHelper contactID = "+ contactsKey.id + "  contactType = " + contactType);
		return contactType;
	}

	public Listing getContactById(ContactKey contactsKey)	{
		Listing listing = null;
		// Reads only the first row of the id, after refreshing the shared column indices from this
		// cursor; null when the id is absent.
		synchronized(this) {
		Cursor result = queryRows(tableName, "contactId="+ sqlLiteral(contactsKey.id), null, null);
		if(result.getCount() > 0){
			cacheColumnIndices(result);
			listing = readContact(result, 0);	
			Logger2.logInfo("ContactsDataBaseHelper  Detail = "+listing);		
		}
		result.close();
		}

		Logger2.logInfo("ContactsDataBaseHelper contactID = "+ contactsKey.id + "  nickname = "+ ((listing != null)? listing.getNickName():"Record Not found"));
		return listing;
	}

	public Listing getContactByGroup(ContactKey contactsKey, String groupId)	{
		Listing listing = null;
		// A null, empty or N/A group id falls back to the id-only lookup, which returns the id's
		// first row.
		if(groupId == null || groupId.equals("") || groupId.equals("N/A"))	{
			Logger2.logInfo("ContactsDataBaseHelper going to base search due to groupId = "+groupId + " contactID = "+ contactsKey.id);
			listing = getContactById(contactsKey);
		}
		else {
			Cursor result;
			synchronized(this) {
			result = queryRows(tableName, "contactId=" + sqlLiteral(contactsKey.id) + " AND contactGroupId=" + sqlLiteral(groupId), null, null);
			if(result.getCount() > 0){
				cacheColumnIndices(result);
				listing = readContact(result, 0);	
			}
			result.close();
			}
			Logger2.logInfo("ContactsDataBaseHelper groupId = "+groupId+" contactID = "+ contactsKey.id + "  firstname = "+ ((listing != null)? listing.getFirstName():"Record Not found"));
		}
		return listing;
	}

	public ArrayList<Listing> getContactsById(String contactID)	{
		// Returns null, not an empty list, when no row matches, so callers must check for null.
		ArrayList<Listing> contact = null;
		Listing cectLstng;
		Cursor result;
		synchronized(this) {
		result = queryRows(tableName, "contactId=" + sqlLiteral(contactID), null, null);
		if(result.getCount() > 0){
			contact = new ArrayList<Listing>();
			cacheColumnIndices(result);
			for(int groupListCount=0; groupListCount < result.getCount(); groupListCount++)	{
				cectLstng = readContact(result, groupListCount); 	
				if(cectLstng != null)	{
					contact.add(cectLstng);
					Logger2.logInfo("ContactsDataBaseHelper found contact with group id "+contactID+" ID "+cectLstng.getNickName());
				}
			}

			Logger2.logInfo("ContactsDataBaseHelper found "+contact.size()+"contacts with contactId "+contactID);
		}
		else	{
			Logger2.logInfo("ContactsDataBaseHelper not found any contact with contactId "+contactID);
		}

		result.close();
		}
		return contact;
	}

	public ArrayList<Listing> getContactsByGroupId(String groupID)	{
		// As in getContactsById, no match gives null rather than an empty list.
		ArrayList<Listing> contact = null;
		Listing cectLstng;
		Cursor result;
		synchronized(this) {
		result = queryRows(tableName, "contactGroupId=" + sqlLiteral(groupID), null, null);
		if(result.getCount() > 0){
			contact = new ArrayList<Listing>();
			cacheColumnIndices(result);
			for(int groupListCount=0; groupListCount < result.getCount(); groupListCount++)	{
				cectLstng = readContact(result, groupListCount); 	
				if(cectLstng != null)	{
					contact.add(cectLstng);
					Logger2.logInfo("ContactsDataBaseHelper found contact with group id "+groupID+" ID "+cectLstng.getContactId());
				}
			}

			Logger2.logInfo("ContactsDataBaseHelper found "+contact.size()+"contacts with group id "+groupID);
		}
		else	{
			Logger2.logInfo("ContactsDataBaseHelper not found any contact with group id "+groupID);
		}

		result.close();
		}
		return contact;
	}

	public ArrayList<Listing> getContactsByIdOrGroup(String contactId, String groupID)	{
		ArrayList<Listing> contact = null;
		Listing cectLstng;
		Cursor result;
		synchronized(this) {
		// Matches rows with either the id or the group id, so the result can mix several contacts.
		result = queryRows(tableName, "contactId="+sqlLiteral(contactId)+" OR contactGroupId=" + sqlLiteral(groupID), null, null);
		if(result.getCount() > 0){
			contact = new ArrayList<Listing>();
			cacheColumnIndices(result);
			for(int groupListCount=0; groupListCount < result.getCount(); groupListCount++)	{
				cectLstng = readContact(result, groupListCount); 	
				if(cectLstng != null)	{
					contact.add(cectLstng);
					Logger2.logInfo("ContactsDataBaseHelper found contact with group id "+groupID+" ID "+cectLstng.getContactId());
				}
			}

			Logger2.logInfo("ContactsDataBaseHelper found "+contact.size()+"contacts with group id "+groupID);
		}
		else	{
			Logger2.logInfo("ContactsDataBaseHelper not found any contact with group id "+groupID);
		}

		result.close();
		}
		return contact;
	}

	public void updateContactStatus(ContactKey contactsKey, int status)	{
		Logger2.logInfo("ContactsDataBaseHelper contactID = "+ contactsKey + "  contactStatus = " + status);
		ContentValues values = new ContentValues();
		Cursor result;
		// The query only checks that the id exists; the update then sets every row of the id, and
		// both built list cursors are rebuilt even when nothing changed.
		synchronized(this) {
		result = queryRows(tableName, "contactId=" + sqlLiteral(contactsKey.id), null, null);
		if(result.getCount() > 0){
			Logger2.logInfo("ContactsDataBaseHelper contactID = "+ contactsKey + "  contactStatus = " + status);
			result.moveToPosition(0);
			values.put("contactStatus", status);

			updateRow(tableName, values, "contactId="+ sqlLiteral(contactsKey.id));
		}
		result.close();
		if(cliypCursor != null)
			reloadCliypCursor();
		if(nonCliypCursor != null)
			reloadNonCliypCursor();
		}
	}

	public void updateContactHost(ContactKey contactsKey)	{
		Logger2.logInfo("ContactsDataBaseHelper contactID = "+ contactsKey.id + "  contactHost = " + contactsKey.host);
		ContentValues values = new ContentValues();
		Cursor result;
		// Same pattern as updateContactStatus: check the id exists, update every row of it,
		// rebuild the built lists.
		synchronized(this) {
		result = queryRows(tableName, "contactId=" + sqlLiteral(contactsKey.id), null, null);
		if(result.getCount() > 0){
			result.moveToPosition(0);

			values.put("contactHost", contactsKey.host);

			updateRow(tableName, values, "contactId="+ sqlLiteral(contactsKey.id));
		}
		result.close();
		if(cliypCursor != null)
			reloadCliypCursor();
		if(nonCliypCursor != null)
			reloadNonCliypCursor();
		}
	}

	//Filter
	public void setCliypFilter(String str)	{
		applyCliypFilter(str, false);
	}

	public void setCliypOnlyFilter(String str)	{
		applyCliypFilter(str, true);
	}

	private void applyCliypFilter(String str, boolean isCliypOnly)	{
		// A null filter only clears cliypOnlyFilter, outside the lock, and leaves the stored text
		// and cursor as they are. Empty text clears the filter and the flag, while non-empty text
		// keeps isCliypOnly. A built list is rebuilt at once; an unbuilt one picks up the filter
		// when it is first counted.
		if(str == null)
			cliypOnlyFilter = false;
		else	{
			synchronized(this) {
			if(str.length() > 0)	{
				cliypOnlyFilter = isCliypOnly;
			}
			else
				cliypOnlyFilter = false;

			cliypFilter = str;
			if(cliypCursor != null)
				reloadCliypCursor();
			}
		}
	}

	public void setNonCliypFilter(String str)	{
		// Null is ignored, while empty text removes the filter.
		if(str != null)	{
			synchronized(this) {
			nonCliypFilter = str;
			if(nonCliypCursor != null)
				reloadNonCliypCursor();
			}
		}
	}

	public ArrayList<ContactKey> getUnrequestedContacts()	{
		// Returns up to 50 keys of rows whose processingRequestId is still pendingRequestId, in
		// query order; with 120 such rows only the first 50 come back.
		int maxRecordsCount = 50;
		ArrayList<ContactKey> contacte = new ArrayList<ContactKey>();
		synchronized(this) {
		int index;

		// The id is compared as the quoted text -2, which SQLite converts to a number against the
		// INTEGER column.
		String selection = "processingRequestId==\"" + pendingRequestId + "\"";
		Cursor result = queryRows(tableName, selection, null, null);

		if(result != null) {
			int idCol = result.getColumnIndex("contactId");
			int hostCol = result.getColumnIndex("contactHost");

			Logger2.logInfo("ContactsDataBaseHelper found records count = " + result.getCount() + " requestId = "+pendingRequestId + " maxRecordsCount = "+maxRecordsCount);

			for(index = 0; index < result.getCount() && maxRecordsCount > contacte.size(); index++) {
				result.moveToPosition(index);
				contacte.add(new ContactKey(result.getString(idCol), result.getString(hostCol)));
				Logger2.logInfo("ContactsDataBaseHelper found one phone with request id "+pendingRequestId+" "+contacte.get(index).id);
			}
			result.close();
		}
		}

		return contacte;
	}

	public ArrayList<ContactKey> getContactsByType(int type)	{
		// Capped at 50 keys like getUnrequestedContacts; each key carries id, host, group id and
		// nickname.
		ArrayList<ContactKey> contactList = new ArrayList<ContactKey>();
		synchronized(this) {
		int index;

		String selection = "contactType==\"" + type + "\"";
		Cursor result = queryRows(tableName, selection, null, null);

		if(result != null) {
			int idCol = result.getColumnIndex("contactId");
			int hostCol = result.getColumnIndex("contactHost");
			int idGroup = result.getColumnIndex("contactGroupId");
			int nickNameCol = result.getColumnIndex("contactNickName");

			Logger2.logInfo("ContactsDataBaseHelper found records count = " + result.getCount()+" contactType = "+type);
			for(index = 0; index < result.getCount() && 50 > contactList.size(); index++) {
				result.moveToPosition(index);
				contactList.add(new ContactKey(result.getString(idCol), result.getString(hostCol), result.getString(idGroup), result.getString(nickNameCol)));
				Logger2.logInfo("ContactsDataBaseHelper found one phone with request type "+type+"  id = " + contactList.get(index).id+" host = "+contactList.get(index).host);
			}
			result.close();
		}
		}

		return contactList;
	}

	/**
	 * Returns a page of up to 50 keys starting at cursor position rowId; for example, rowId 100
	 * gives positions 100 to 149. No sort order is given, so paging relies on rows coming back in
	 * the same order each time. The user's own type 7 row is never sent.
	 */
	public ArrayList<ContactKey> getContactsFromIndex(int rowId)	{
		ArrayList<ContactKey> contacte = new ArrayList<ContactKey>();
		synchronized(this) {
		int index;

		Cursor result = queryRows(tableName, "contactType!=7", null, null);

		if(result != null && result.getCount() > rowId) {
			int idCol = result.getColumnIndex("contactId");
			int hostCol = result.getColumnIndex("contactHost");
			int nickNameCol = result.getColumnIndex("contactNickName");

			Logger2.logInfo("ContactsDataBaseHelper rowid found records count = " + result.getCount());

			for(index = rowId; index < result.getCount() && 50 > contacte.size(); index++) {
				result.moveToPosition(index);
				ContactKey contactKey = new ContactKey(result.getString(idCol), result.getString(hostCol));
				contactKey.nickName = result.getString(nickNameCol);
				contacte.add(contactKey);
			}
			result.close();
		}				
		else if(result == null){
			Logger2.logInfo("ContactsDataBaseHelper clist is null");
		}
		else	{
			Logger2.logInfo("ContactsDataBaseHelper no of records is less then start index startIndex = "+rowId+" records count = "+result.getCount());
			result.close();
		}
		}
		return contacte;
	}

	/**
	 * The selection has one OR term per key: two keys give contactId='a' OR contactId='b'. An
	 * empty list updates no row.
	 */
	public void setProcessingRequestId(ArrayList<ContactKey> contactsUsername, int requestId)	{
		ContentValues values = new ContentValues();
		values.put("processingRequestId", requestId);
		synchronized(this) {
		StringBuilder usernames = new StringBuilder();
		for(int index = 0; index < contactsUsername.size(); index++) {
			Logger2.logInfo("ContactsDataBaseHelper going to update reqest id = "+requestId+" for id = "+contactsUsername.get(index).id);
			if(index == 0)
				usernames.append("contactId=" + sqlLiteral(contactsUsername.get(index).id));
			else
				usernames.append(" OR contactId=" + sqlLiteral(contactsUsername.get(index).id));
		}
		Logger2.logInfo("ContactsDataBaseHelper  usersNames = "+usernames.toString());
		if(usernames.length() > 0)
			updateRow(tableName, values, usernames.toString());
		}
	}

	public void finishRequest(int requestId)	{
		// Only ids of 0 or more are handled. For request 9 with rows of types 8 and 5, the type 8
		// row is deleted and the type 5 row becomes type 4 with its request id reset to -1.
		if(requestId >= 0) {
			Cursor result;
			synchronized(this) {
			result = queryRows(tableName, "processingRequestId=\"" + requestId + "\"", null, null);
			if(result.getCount() > 0){
				deleteRows2(tableName, "processingRequestId=\"" + requestId + "\" AND contactType=\"8\"");

				ContentValues values = new ContentValues();
				result.moveToPosition(0);

				values.put("contactType", 4);
				values.put("processingRequestId", noRequestId);
				updateRow(tableName, values, "processingRequestId=\"" + requestId + "\"");
			}
			result.close();
			}
		}
		else	{
			Logger2.logInfo("ContactsDataBaseHelper how it is possiable requestId = "+requestId);
		}
	}

	public void acceptRequest(int requestId)	{
		// Only type 5 rows with this request id change, to type 3 with the request id reset; rows
		// of other types keep the id.
		if(requestId >= 0) {
			synchronized(this) {
			Cursor result = queryRows(tableName, "processingRequestId=\"" + requestId + "\" AND contactType=\"5\"", null, null);
			Logger2.logInfo("ContactsDataBaseHelper requestId = "+requestId+" records count = "+result.getCount());
			if(result.getCount() > 0){
				ContentValues values = new ContentValues();
				result.moveToPosition(0);

				values.put("contactType", 3);
				values.put("processingRequestId", noRequestId);
				updateRow(tableName, values, "processingRequestId=\"" + requestId + "\" AND contactType=\"5\"");
			}
			result.close();
			}
		}
		else	{
			Logger2.logInfo("ContactsDataBaseHelper how it is possiable requestId = "+requestId);
		}
	}

	public String getCliypFilter()	{
		return cliypFilter;
	}

	public void refreshCursors()	{
		synchronized(this) {
		if(cliypCursor != null)
			reloadCliypCursor();
		if(nonCliypCursor != null)
			reloadNonCliypCursor();
		}
	}

	public boolean isDoneForceSync()	{
		return doneForceSync;
	}

	/**
	 * Clearing exceptionCount here means needsSyncAgain stays false, however many saves fail
	 * afterwards, until resetSyncFlags clears doneForceSync.
	 */
	public void markForceSyncDone()	{
		doneForceSync = true;
		Logger2.logInfo("setDoneForceSyncForException isDoneForceSyncForException = true for exceptionCount = "+exceptionCount);
		exceptionCount = 0;
	}

	/**
	 * True after at least one saveContact exception, as long as no forced sync has been marked;
	 * two failed saves after resetSyncFlags give true.
	 */
	public boolean needsSyncAgain()	{
		Logger2.logInfo("current exceptionCount = "+exceptionCount);
		Logger2.logInfo("isNeedToSyncAgainForException = "+ (((exceptionCount != 0) && (doneForceSync == false))));
		return (((exceptionCount != 0) && (doneForceSync == false)))?true:false;
	}

	public void resetSyncFlags()	{
		exceptionCount = 0;
		doneForceSync = false;
		Logger2.logInfo("resetSyncForExceptionFlags exceptionCount = "+exceptionCount);
	}
	
	/**
	 * The DataStore methods delegate to DatabaseHelper; this three-argument queryRows passes null
	 * as the third argument of the four-argument form.
	 */
	@Override
	public Cursor queryRows(String tablName, String selection, String sortOrder) {
		return queryRows(tablName, selection, null, sortOrder);
	}
	
	@Override
	public int updateRows(String tableName, ContentValues rowValue, String selection) {
		return updateRow(tableName, rowValue, selection);
	}
	
	@Override
	public long insertRow(String tableName, ContentValues rowValue) {
		return insertRow2(tableName, rowValue);
	}
	
	@Override
	public Cursor runRawQuery(String sqlQuery) {
		return runRawQuery2(sqlQuery);
	}
	
	@Override
	public int deleteRows(String tableName, String selection) {
		return deleteRows2(tableName, selection);
	}
	@Override
	public int clearTable(final String tableName) {
		return clearTable2(tableName);
	}
	
	/**
	 * Set by the version 15 upgrade step inside openDatabase and read right after it in the
	 * constructor.
	 */
	private boolean needsStatusFields;
	/**
	 * Name of the contacts table; every query and update in this class selects against it.
	 */
	public String tableName;

	public void updateProfileStatus(String id, String coverUrl, String stockUrl, String url, long time, long localTime)	{
		ContentValues values;
		// For the user's own id and the fixed id both timestamps get time, so the row does not
		// look pending to getPendingDownloadContact. Other contacts get localTime as the
		// timestamp: time 1000 with localTime 900 makes the row pending until updateProfileBitmap
		// copies 1000 across.
		synchronized(this) {
		Cursor cursor = queryRows(tableName, "contactId=" + sqlLiteral(id), null, null);
		
		if((cursor != null) && (cursor.getCount() > 0)) {
			values = new ContentValues();
			values.put("contactStatusMsg", stockUrl);
			values.put("contactStatusName", coverUrl);
			values.put("contactStatusPhotoPath", url);
			
			if(id.equals(XMPPClient.getInstanse().getMyID()) || id.equals("123456789012345678")) {
				values.put("contactStatusUpdated", time);
				values.put("contactStatusTimeStamp", time);
			}
			else {
				values.put("contactStatusUpdated", time);
				values.put("contactStatusTimeStamp", localTime);
			}
			
			int angle = updateRow(tableName, values, "contactId="+ sqlLiteral(id));
	    	Logger2.logInfo("ContactsDataBaseHelper updateProfileStatus rowCount = "+angle + " contactId = " + id);
		}
		if(cursor != null)
			cursor.close();
		}
	}

	public void updateProfileBitmap(String id, byte[] profileBitmap)	{
		ContentValues values;
		// Copying contactStatusUpdated into the timestamp ends the pending state. Updated 1000
		// gives timestamp 1000, and updated 404 becomes 505 in both columns.
		long statusUpdated;
		synchronized(this) {
		Cursor cursor = queryRows(tableName, "contactId=" + sqlLiteral(id), null, null);
		
		if((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			statusUpdated = cursor.getLong(cursor.getColumnIndex("contactStatusUpdated"));
			
			values = new ContentValues();
			values.put("contactStatusPhoto", profileBitmap);
			//404 marks a failed download; 505 marks the picture as received after such a failure
			if(statusUpdated == 404)	{
				values.put("contactStatusUpdated", 505L);
				statusUpdated = 505;
			}
			values.put("contactStatusTimeStamp", statusUpdated);
			
			int angle = updateRow(tableName, values, "contactId="+ sqlLiteral(id));
	    	Logger2.logInfo("ContactsDataBaseHelper updateProfileBitmap rowCount = "+angle);
		}
		if(cursor != null)
			cursor.close();
		}
	}

	public void markProfileDownloadFailed(String id)	{
		// Writing 404 to both columns makes them equal, so getPendingDownloadContact stops
		// offering the row until resetFailedPhotoDownloads runs.
		ContentValues values;
		synchronized(this) {
		Cursor cursor = queryRows(tableName, "contactId="+sqlLiteral(id), null, null);
		
		if((cursor != null) && (cursor.getCount() > 0)) {
			values = new ContentValues();
			values.put("contactStatusUpdated", 404);
			values.put("contactStatusTimeStamp", 404);
			
			int angle = updateRow(tableName, values, "contactId="+ sqlLiteral(id));
	    	Logger2.logInfo("ContactsDataBaseHelper downloadProfilePicFaild rowCount = "+angle);
		}
		if(cursor != null)
			cursor.close();
		}
	}

	public void resetFailedPhotoDownloads()	{
		synchronized(this) {
		// Sets the timestamp of rows at 404 to 0 while contactStatusUpdated stays 404, so the two
		// differ and those rows become pending again.
		ContentValues values = new ContentValues();
		
		values.put("contactStatusTimeStamp", 0);
		int angle = updateRow(tableName, values, "contactStatusTimeStamp==\"404\"");
    	Logger2.logInfo("ContactsDataBaseHelper resetDownloadContactProfilePicFailed rowCount = "+angle);
		}
	}

	public void updateSyncVersionForMembers(int syncVersion)	{
		synchronized(this) {
		// Type 7 rows get the current sync version, so the syncVersion comparison in
		// getOutdatedContacts no longer selects them.
		ContentValues values = new ContentValues();
		values.put("syncVersion", syncVersion);

		int updatedRowCount = updateRow(tableName, values, "contactType==7");
		Logger2.logInfo("ContactsDataBaseHelper updateSyncVerionForMembersNotInContacts  updated rowCount = "+updatedRowCount+" version = "+syncVersion);
		}
	}

	/**
	 * Logs whether a number read from the phone book is stored. The phone-book pass has already
	 * stamped its row with the pass's sync version through saveContact, so nothing is written.
	 */
	public void markContactPresent(ContactKey contactsKey)	{
		synchronized(this) {
		Cursor result = query(tableName, "contactNumber=?", new String[] {String.valueOf(contactsKey.number)}, null);
		Logger2.logInfo("ContactsDataBaseHelper markContactPresent number = "+contactsKey.number+" rows = "+result.getCount());
		result.close();
		}
	}

	public Listing getPendingDownloadContact()	{
		// Picks the first row whose two status columns differ and returns getContactById for its
		// id, which reads that id's first row; null when every row is settled. The nested lock in
		// getContactById is reentrant.
		Listing contact = null;
 		synchronized(this) {
		Cursor result = queryRows(tableName, "contactStatusTimeStamp !=  contactStatusUpdated", null, null);
 		if(result.getCount() > 0)	{
 			result.moveToFirst();
 			int contactIdIndex = result.getColumnIndex("contactId");
 			int contactHostIndex = result.getColumnIndex("contactHost");
 			int timeStampIndex = result.getColumnIndex("contactStatusTimeStamp");
 			int statusUpdatedIndex = result.getColumnIndex("contactStatusUpdated");
 			
 			String contactId = result.getString(contactIdIndex);
 			String contactHost = result.getString(contactHostIndex);
 			contact =  getContactById(new ContactKey(contactId, contactHost));
 			Logger2.logInfo("getPendingDownloadContactPhoto: contactId = "+contactId +" "+result.getLong(timeStampIndex)+" "+result.getLong(statusUpdatedIndex));
 		}
 		result.close();
		}
 		return contact;
	}
}
