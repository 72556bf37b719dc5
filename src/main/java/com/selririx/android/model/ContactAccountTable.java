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
 * and the received media messages in the media table.
 */
public class ContactAccountTable {
	private final String callTable;
	private final String mediaTable;
	private final DataStore store;
	private final ArrayList<CallInfo> calls = new ArrayList<CallInfo>();

	public ContactAccountTable(Context context, String contactsTableName, String callTableName, String blockedTableName,
			String mediaTableName, String deviceId, DataStore store) {
		this.callTable = callTableName;
		this.mediaTable = mediaTableName;
		this.store = store;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + callTable
				+ "(callId VARCHAR(128),contactId VARCHAR(40),contactHost VARCHAR(80),contactName VARCHAR(256),contactGroupId VARCHAR(40),callTimeStamp INTEGER,callState INTEGER,callMediaType INTEGER,isAnswered INTEGER,networkType VARCHAR(40), UNIQUE (callId))");
		db.execSQL("CREATE TABLE " + mediaTable
				+ "(msgId VARCHAR(128),contactId VARCHAR(40),localPath VARCHAR(1024),msgState INTEGER,msgDuration INTEGER,msgTimeStamp INTEGER, UNIQUE (msgId))");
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
			Cursor c = store.query(callTable, null, null, "callTimeStamp DESC, rowid DESC");
			while (c.moveToNext()) {
				CallInfo call = new CallInfo(c.getString(c.getColumnIndex("contactId")), c.getString(c.getColumnIndex("contactHost")),
						c.getString(c.getColumnIndex("contactName")), c.getString(c.getColumnIndex("callId")),
						c.getLong(c.getColumnIndex("callTimeStamp")), c.getInt(c.getColumnIndex("callState")),
						c.getInt(c.getColumnIndex("callMediaType")), c.getInt(c.getColumnIndex("isAnswered")) > 0,
						c.getString(c.getColumnIndex("contactGroupId")), c.getString(c.getColumnIndex("networkType")));
				calls.add(call);
			}
			c.close();
		}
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
		values.put("callId", call.getUrl());
		values.put("contactId", call.getKey());
		values.put("contactHost", call.getHost());
		values.put("contactName", call.getToken());
		values.put("contactGroupId", call.getPath());
		values.put("callTimeStamp", call.getTimestamp());
		values.put("callState", call.getSize());
		values.put("callMediaType", call.getDuration());
		values.put("isAnswered", call.isExplicit() ? 1 : 0);
		values.put("networkType", call.getNetworkType());
		long rowId = store.insertRow(callTable, values);
		Logger2.logInfo("ContactAccountTable addCallRecord " + call.getUrl() + " rowId = " + rowId);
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
	}

	public void addMediaMessage(String msgId, String contactId, String localPath, int state, int duration, long timeStamp) {
		ContentValues values = new ContentValues();
		values.put("msgId", msgId);
		values.put("contactId", contactId);
		values.put("localPath", localPath);
		values.put("msgState", state);
		values.put("msgDuration", duration);
		values.put("msgTimeStamp", timeStamp);
		store.insertRow(mediaTable, values);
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
}
