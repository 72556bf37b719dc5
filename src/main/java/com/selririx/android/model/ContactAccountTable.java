package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selririx.sdk.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The call-history store: one row per call in the call table, newest first in the loaded list,
 * and in the media table the media messages left after calls, each under its call's id.
 */
public class ContactAccountTable {
	private final String callTable;
	private final String mediaTable;
	private final DataStore store;
	private final ArrayList<CallInfo> calls = new ArrayList<CallInfo>();
	private String searchQuery;
	private String deviceId;

	public ContactAccountTable(Context context, String contactsTableName, String callTableName, String blockedTableName,
			String mediaTableName, String deviceId, DataStore store) {
		this.callTable = callTableName;
		this.mediaTable = mediaTableName;
		this.store = store;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + callTable
				+ "(callId VARCHAR(128),contactId VARCHAR(40),contactHost VARCHAR(80),contactName VARCHAR(256),contactGroupId VARCHAR(40),callTimeStamp INTEGER,callState INTEGER,callMediaType INTEGER,isAnswered INTEGER,networkType VARCHAR(40),callDuration INTEGER, UNIQUE (callId))");
		db.execSQL("CREATE TABLE " + mediaTable
				+ "(msgId VARCHAR(128),localPath VARCHAR(1024),thumbPath VARCHAR(1024),msgState INTEGER,msgDuration INTEGER,msgTimeStamp INTEGER, UNIQUE (msgId))");
	}

	public void prepare() {
		Cursor cursor = store.query(mediaTable, null, null, null);
		Logger2.logInfo("ContactAccountTable media messages stored = " + cursor.getCount());
		cursor.close();
	}

	/** Reloads the call list, newest first. */
	public void refresh() {
		synchronized (this) {
			calls.clear();
			String selection = null;
			String[] selectionArgs = null;
			if (searchQuery != null && searchQuery.length() > 0) {
				selection = "contactName LIKE ? OR contactId LIKE ?";
				selectionArgs = new String[] {"%" + searchQuery + "%", "%" + searchQuery + "%"};
			}
			Cursor c = store.query(callTable, selection, selectionArgs, "callTimeStamp DESC, rowid DESC");
			while (c.moveToNext()) {
				CallInfo call = new CallInfo(c.getString(c.getColumnIndex("contactId")), c.getString(c.getColumnIndex("contactHost")),
						c.getString(c.getColumnIndex("contactName")), c.getString(c.getColumnIndex("callId")),
						c.getLong(c.getColumnIndex("callTimeStamp")), c.getInt(c.getColumnIndex("callState")),
						c.getInt(c.getColumnIndex("callMediaType")), c.getInt(c.getColumnIndex("isAnswered")) > 0,
						c.getString(c.getColumnIndex("contactGroupId")), c.getString(c.getColumnIndex("networkType")));
				calls.add(withMediaMessage(call));
			}
			c.close();
		}
	}

	/** Sets on the call the state, file, thumbnail and length of the media message left after it, if any. */
	private CallInfo withMediaMessage(CallInfo call) {
		Cursor m = store.query(mediaTable, "msgId=?", new String[] {call.getCallId()}, null);
		if (m.moveToFirst()) {
			call.setMediaMessageState(m.getInt(m.getColumnIndex("msgState")));
			call.setMediaFile(m.getString(m.getColumnIndex("localPath")));
			call.setThumbnailPath(m.getString(m.getColumnIndex("thumbPath")));
			call.setMediaDuration(m.getInt(m.getColumnIndex("msgDuration")));
		}
		m.close();
		return call;
	}

	public int size() {
		synchronized (this) {
			return calls.size();
		}
	}

	public CallInfo get(int position) {
		synchronized (this) {
			return calls.get(position);
		}
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/** Returns 0 when the call was stored, -4 when the insert failed. */
	public int addCallRecord(CallInfo call) {
		ContentValues values = new ContentValues();
		values.put("callId", call.getCallId());
		values.put("contactId", call.getContactId());
		values.put("contactHost", call.getHost());
		values.put("contactName", call.getContactName());
		values.put("contactGroupId", call.getGroupId());
		values.put("callTimeStamp", call.getTimestamp());
		values.put("callState", call.getCallState());
		values.put("callMediaType", call.getCallType());
		values.put("isAnswered", call.isAnswered() ? 1 : 0);
		values.put("networkType", call.getNetworkType());
		long rowId = store.insertRow(callTable, values);
		Logger2.logInfo("ContactAccountTable addCallRecord " + call.getCallId() + " rowId = " + rowId);
		if (rowId < 0)
			return -4;
		refresh();
		return 0;
	}

	public void deleteAll() {
		store.clearTable(callTable);
		refresh();
	}

	/**
	 * Sets the state (0 outgoing, 1 incoming, 2 missed) and media type (0 audio, 1 video) of the
	 * contact's call at this time; returns the number of rows changed.
	 */
	public int updateCallRecord(ContactKey key, long timestamp, int state, int mediaType) {
		ContentValues values = new ContentValues();
		values.put("callState", state);
		values.put("callMediaType", mediaType);
		int rows = store.update(callTable, values, "contactId=? AND callTimeStamp=?",
				new String[] {key.id, Long.toString(timestamp)});
		refresh();
		return rows;
	}

	/**
	 * Returns the callers of the missed calls after this time, by contact id, each with its
	 * number of missed audio and video calls.
	 */
	public HashMap<String, CallInfo> getMissedCallsSince(long time) {
		HashMap<String, CallInfo> missed = new HashMap<String, CallInfo>();
		Cursor c = store.query(callTable, "callState=2 AND callTimeStamp>?", new String[] {Long.toString(time)},
				"callTimeStamp");
		while (c.moveToNext()) {
			String contactId = c.getString(c.getColumnIndex("contactId"));
			CallInfo caller = missed.get(contactId);
			if (caller == null) {
				caller = new CallInfo(contactId, c.getString(c.getColumnIndex("contactHost")),
						c.getString(c.getColumnIndex("contactName")), c.getString(c.getColumnIndex("callId")),
						c.getLong(c.getColumnIndex("callTimeStamp")), 2, c.getInt(c.getColumnIndex("callMediaType")),
						false, c.getString(c.getColumnIndex("contactGroupId")), c.getString(c.getColumnIndex("networkType")));
				missed.put(contactId, caller);
			}
			if (c.getInt(c.getColumnIndex("callMediaType")) == 0)
				caller.setAudioMissedCount(caller.getAudioMissedCount() + 1);
			else
				caller.setVideoMissedCount(caller.getVideoMissedCount() + 1);
		}
		c.close();
		return missed;
	}

	/** Sets the state (0 outgoing, 1 incoming, 2 missed) and media type (0 audio, 1 video) of the contact's newest call. */
	public void updateCallStatus(ContactKey key, String contactName, int state, int mediaType) {
		ContentValues values = new ContentValues();
		values.put("callState", state);
		values.put("callMediaType", mediaType);
		store.update(callTable, values, newestCallOf(), new String[] {key.id});
		refresh();
	}

	/** Stores the length in seconds of the contact's newest call. */
	public void updateCallDuration(ContactKey key, String contactName, int duration) {
		ContentValues values = new ContentValues();
		values.put("callDuration", duration);
		store.update(callTable, values, newestCallOf(), new String[] {key.id});
	}

	private String newestCallOf() {
		return "rowid=(SELECT rowid FROM " + callTable + " WHERE contactId=? ORDER BY callTimeStamp DESC, rowid DESC LIMIT 1)";
	}

	/** Records the SIM serial of the device the registered account belongs to. */
	public void saveAccount(String deviceId) {
		this.deviceId = deviceId;
		Logger2.logInfo("ContactAccountTable account saved for device " + deviceId);
	}

	/** Deletes the call-history rows with these ids (a contact's message row has id contactId + "message"). */
	public void deleteEntries(ArrayList<String> callIds) {
		for (String callId : callIds)
			store.delete(callTable, "callId=?", new String[] {callId});
		refresh();
	}

	public void updateMessageStatus(String msgId, int state) {
		ContentValues values = new ContentValues();
		values.put("msgState", state);
		store.update(mediaTable, values, "msgId=?", new String[] {msgId});
		refresh();
	}

	public void addMediaMessage(String msgId, String localPath, String thumbPath, int state, int duration, long timeStamp) {
		ContentValues values = new ContentValues();
		values.put("msgId", msgId);
		values.put("localPath", localPath);
		values.put("thumbPath", thumbPath);
		values.put("msgState", state);
		values.put("msgDuration", duration);
		values.put("msgTimeStamp", timeStamp);
		store.insertRow(mediaTable, values);
		refresh();
	}

	/** Files the contact's calls under the contact's host and group id. */
	public void addContact(ContactKey key, String groupId) {
		ContentValues values = new ContentValues();
		values.put("contactHost", key.host);
		values.put("contactGroupId", groupId);
		store.update(callTable, values, "contactId=?", new String[] {key.id});
	}

	public void replaceGroupId(String oldGroupId, String newGroupId) {
		ContentValues values = new ContentValues();
		values.put("contactGroupId", newGroupId);
		store.update(callTable, values, "contactGroupId=?", new String[] {oldGroupId});
	}

	/** Returns the stored call id for this id, or the id itself when no call has it. */
	public String resolveCallId(String callId) {
		String resolved = callId;
		Cursor cursor = store.query(callTable, "callId=?", new String[] {callId}, null);
		if (cursor.moveToFirst())
			resolved = cursor.getString(cursor.getColumnIndex("callId"));
		cursor.close();
		return resolved;
	}

	/** Keeps only the calls whose contact name or id holds this text in the loaded list; null or "" keeps all. */
	public void setSearchQuery(String query) {
		searchQuery = query;
		refresh();
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	/** Returns the contact's calls, newest first. */
	public ArrayList<CallInfo> getCallsForContact(String contactId) {
		return readCalls(store.query(callTable, "contactId=?", new String[] {contactId}, "callTimeStamp DESC, rowid DESC"));
	}

	/** Returns the calls of all these contacts, newest first. */
	public ArrayList<CallInfo> getCallHistoryForContacts(ArrayList<Listing> contacts) {
		ArrayList<CallInfo> result = new ArrayList<CallInfo>();
		if (contacts.isEmpty())
			return result;
		StringBuilder selection = new StringBuilder("contactId IN (");
		String[] ids = new String[contacts.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = contacts.get(i).getContactId();
			selection.append(i == 0 ? "?" : ",?");
		}
		selection.append(")");
		return readCalls(store.query(callTable, selection.toString(), ids, "callTimeStamp DESC, rowid DESC"));
	}

	/** Deletes all calls of the contact. */
	public void clearCallHistory(ContactKey key) {
		store.delete(callTable, "contactId=?", new String[] {key.id});
		refresh();
	}

	/**
	 * Stores the media message's state, its local file and thumbnail when not null, and its
	 * duration and time when not negative.
	 */
	public void updateMediaMessage(String msgId, String localPath, String thumbPath, int state, int duration, long timeStamp) {
		ContentValues values = new ContentValues();
		if (localPath != null)
			values.put("localPath", localPath);
		if (thumbPath != null)
			values.put("thumbPath", thumbPath);
		values.put("msgState", state);
		if (duration >= 0)
			values.put("msgDuration", duration);
		if (timeStamp >= 0)
			values.put("msgTimeStamp", timeStamp);
		store.update(mediaTable, values, "msgId=?", new String[] {msgId});
		refresh();
	}

	/** Returns the call with this id, or null when the call history has none. */
	public CallInfo getCallById(String callId) {
		ArrayList<CallInfo> found = readCalls(store.query(callTable, "callId=?", new String[] {callId}, null));
		return found.isEmpty() ? null : found.get(0);
	}

	private ArrayList<CallInfo> readCalls(Cursor c) {
		ArrayList<CallInfo> result = new ArrayList<CallInfo>();
		while (c.moveToNext())
			result.add(withMediaMessage(new CallInfo(c.getString(c.getColumnIndex("contactId")), c.getString(c.getColumnIndex("contactHost")),
					c.getString(c.getColumnIndex("contactName")), c.getString(c.getColumnIndex("callId")),
					c.getLong(c.getColumnIndex("callTimeStamp")), c.getInt(c.getColumnIndex("callState")),
					c.getInt(c.getColumnIndex("callMediaType")), c.getInt(c.getColumnIndex("isAnswered")) > 0,
					c.getString(c.getColumnIndex("contactGroupId")), c.getString(c.getColumnIndex("networkType")))));
		c.close();
		return result;
	}
}
