package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selririx.sdk.Logger2;

/**
 * The chat-message store: one row per chat message in the chat table, and the thumbnails and
 * emoticons of the messages in the emoticon table.
 */
public class ContactStatusTable {
	private final String chatTable;
	private final String emoticonTable;
	private final DataStore store;
	private String languageCode;
	private Cursor chatCursor;
	private ContactKey currentContact;
	private String currentGroupId;

	public ContactStatusTable(Context context, String chatTableName, String emoticonTableName, String contactsTableName,
			String blockedTableName, String groupTableName, String deviceId, DataStore store) {
		this.chatTable = chatTableName;
		this.emoticonTable = emoticonTableName;
		this.store = store;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + chatTable
				+ "(msgId VARCHAR(128),contactId VARCHAR(40),senderId VARCHAR(40),contactHost VARCHAR(80),contactGroupId VARCHAR(40),isIncoming INTEGER,msgTimeStamp INTEGER,msgText VARCHAR(4096),msgContentType INTEGER,msgStatus INTEGER,isActive INTEGER,s3Key VARCHAR(1024),localPath VARCHAR(1024),fileSize INTEGER,sliqNumber VARCHAR(40),description VARCHAR(1024), UNIQUE (msgId))");
		db.execSQL("CREATE TABLE " + emoticonTable
				+ "(name VARCHAR(256),data BLOB,contentType VARCHAR(40),width INTEGER,height INTEGER, UNIQUE (name))");
	}

	/** Both tables are created by the version 7 step of the contacts database; no later step changes them. */
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger2.logInfo("ContactStatusTable upgrade from " + oldVersion + " to " + newVersion);
	}

	public void initialize() {
		Cursor cursor = store.query(chatTable, null, null, null);
		Logger2.logInfo("ContactStatusTable messages stored = " + cursor.getCount());
		cursor.close();
	}

	public void clearTables() {
		store.clearTable(chatTable);
		store.clearTable(emoticonTable);
		refresh();
	}

	/** Files the contact's messages under the contact's group id. */
	public void addContact(ContactKey key, String groupId) {
		ContentValues values = new ContentValues();
		values.put("contactGroupId", groupId);
		store.update(chatTable, values, "contactId=?", new String[] {key.id});
	}

	public void replaceGroupId(String oldGroupId, String newGroupId) {
		ContentValues values = new ContentValues();
		values.put("contactGroupId", newGroupId);
		store.update(chatTable, values, "contactGroupId=?", new String[] {oldGroupId});
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
		Logger2.logInfo("ContactStatusTable language code = " + languageCode);
	}

	/** Returns 0 when the message was stored, -4 when the insert failed. */
	public int addMessage(Profile message) {
		synchronized (this) {
			ContentValues values = new ContentValues();
			values.put("msgId", message.getName());
			values.put("contactId", message.getEmail());
			values.put("senderId", message.getNickname());
			values.put("contactHost", message.getPhone());
			values.put("isIncoming", message.isIncoming() ? 1 : 0);
			values.put("msgTimeStamp", message.getCreatedAt());
			values.put("msgText", message.getLocation());
			values.put("msgContentType", message.getLevel());
			values.put("msgStatus", message.getScore());
			values.put("isActive", message.isActive() ? 1 : 0);
			values.put("s3Key", message.getAvatarUrl());
			values.put("localPath", message.getWebsite());
			values.put("fileSize", message.getLastSeen());
			values.put("sliqNumber", message.getToken());
			values.put("description", message.getSignature());
			long rowId = store.insertRow(chatTable, values);
			Logger2.logInfo("ContactStatusTable addMessage " + message.getName() + " rowId = " + rowId);
			if (rowId < 0)
				return -4;
			if (chatCursor != null)
				reload();
			return 0;
		}
	}

	/** Stores the message's new status together with the local path of its media file. */
	public void setMessageStatus(Profile message, int status) {
		ContentValues values = new ContentValues();
		values.put("msgStatus", status);
		values.put("localPath", message.getWebsite());
		store.update(chatTable, values, "msgId=?", new String[] {message.getName()});
		message.setScore(status);
	}

	public int updateMessageStatus(String messageId, int status) {
		ContentValues values = new ContentValues();
		values.put("msgStatus", status);
		return store.update(chatTable, values, "msgId=?", new String[] {messageId});
	}

	/** Returns the S3 key of the message whose media file is at this local path, or null. */
	public String getS3Key(String localPath) {
		String key = null;
		Cursor cursor = store.query(chatTable, "localPath=? AND s3Key IS NOT NULL", new String[] {localPath}, null);
		if (cursor.moveToFirst())
			key = cursor.getString(cursor.getColumnIndex("s3Key"));
		cursor.close();
		return key;
	}

	// Messages of one contact or one group, oldest first
	public void loadChats(ContactKey contact) {
		synchronized (this) {
			currentContact = contact;
			currentGroupId = null;
			reload();
		}
	}

	public void loadGroupChats(String groupId) {
		synchronized (this) {
			currentContact = null;
			currentGroupId = groupId;
			reload();
		}
	}

	public ContactKey getCurrentContact() {
		return currentContact;
	}

	/** The id of the loaded conversation: the group id of a group chat, else the contact id. */
	public String getCurrentContactId() {
		return currentGroupId != null ? currentGroupId : (currentContact != null ? currentContact.id : null);
	}

	/** Returns the id of the newest message of the conversation, or null when it has none. */
	public String getLastChatId(ContactKey contact) {
		return lastMessageId(contact.id);
	}

	public String getLastGroupChatId(String groupId) {
		return lastMessageId(groupId);
	}

	private String lastMessageId(String chatId) {
		String messageId = null;
		Cursor cursor = store.query(chatTable, "contactId=?", new String[] {chatId}, "msgTimeStamp DESC, rowid DESC");
		if (cursor.moveToFirst())
			messageId = cursor.getString(cursor.getColumnIndex("msgId"));
		cursor.close();
		return messageId;
	}

	public int getChatCount(ContactKey contact) {
		synchronized (this) {
			if (chatCursor == null || currentContact == null || !contact.id.equals(currentContact.id))
				loadChats(contact);
			return chatCursor.getCount();
		}
	}

	public int getGroupChatCount(String groupId) {
		synchronized (this) {
			if (chatCursor == null || !groupId.equals(currentGroupId))
				loadGroupChats(groupId);
			return chatCursor.getCount();
		}
	}

	public Profile getChatAt(int position, ContactKey contact) {
		synchronized (this) {
			getChatCount(contact);
			return readMessage(position);
		}
	}

	public Profile getGroupChatAt(int position, String groupId) {
		synchronized (this) {
			getGroupChatCount(groupId);
			return readMessage(position);
		}
	}

	public void refresh() {
		synchronized (this) {
			if (chatCursor != null)
				reload();
		}
	}

	private void reload() {
		if (chatCursor != null)
			chatCursor.close();
		if (currentGroupId != null)
			chatCursor = store.query(chatTable, "contactId=?", new String[] {currentGroupId}, "msgTimeStamp, rowid");
		else
			chatCursor = store.query(chatTable, "contactId=?", new String[] {currentContact.id}, "msgTimeStamp, rowid");
	}

	private Profile readMessage(int position) {
		if (!chatCursor.moveToPosition(position))
			return null;
		Cursor c = chatCursor;
		Profile message = new Profile(c.getString(c.getColumnIndex("msgId")), c.getString(c.getColumnIndex("contactId")),
				c.getString(c.getColumnIndex("senderId")), c.getString(c.getColumnIndex("contactHost")),
				c.getInt(c.getColumnIndex("isIncoming")) > 0, c.getLong(c.getColumnIndex("msgTimeStamp")),
				c.getString(c.getColumnIndex("msgText")), c.getInt(c.getColumnIndex("msgContentType")),
				c.getInt(c.getColumnIndex("msgStatus")), c.getInt(c.getColumnIndex("isActive")) > 0);
		message.setAvatarUrl(c.getString(c.getColumnIndex("s3Key")));
		message.setWebsite(c.getString(c.getColumnIndex("localPath")));
		message.setLastSeen(c.getLong(c.getColumnIndex("fileSize")));
		message.setToken(c.getString(c.getColumnIndex("sliqNumber")));
		message.setSignature(c.getString(c.getColumnIndex("description")));
		return message;
	}

	// Thumbnails and emoticons

	/** Returns -11 when a record of that name was updated, 0 when one was inserted, -4 on failure. */
	public int addAttachment(Attachment attachment) {
		ContentValues values = attachmentValues(attachment);
		if (store.update(emoticonTable, values, "name=?", new String[] {attachment.getName()}) > 0)
			return -11;
		return store.insertRow(emoticonTable, values) < 0 ? -4 : 0;
	}

	/** Stores the record, replacing one of the same name; returns 0, or -4 on failure. */
	public int storeAttachment(Attachment attachment) {
		store.delete(emoticonTable, "name=?", new String[] {attachment.getName()});
		return store.insertRow(emoticonTable, attachmentValues(attachment)) < 0 ? -4 : 0;
	}

	public Attachment findThumbnail(String name) {
		Attachment attachment = null;
		Cursor cursor = store.query(emoticonTable, "name=?", new String[] {name}, null);
		if (cursor.moveToFirst()) {
			attachment = new Attachment();
			attachment.setName(name);
			attachment.setBytes(cursor.getBlob(cursor.getColumnIndex("data")));
			attachment.setContent(cursor.getString(cursor.getColumnIndex("contentType")));
			attachment.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
			attachment.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
		}
		cursor.close();
		return attachment;
	}

	private static ContentValues attachmentValues(Attachment attachment) {
		ContentValues values = new ContentValues();
		values.put("name", attachment.getName());
		values.put("data", attachment.getBytes());
		values.put("contentType", attachment.getContent());
		values.put("width", attachment.getWidth());
		values.put("height", attachment.getHeight());
		return values;
	}
}
