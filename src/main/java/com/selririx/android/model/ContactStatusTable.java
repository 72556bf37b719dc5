package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selririx.sdk.Logger2;
import com.selririx.upload.S3FileDownloadTask;
import com.selririx.upload.S3UploadTask;
import com.sliq.android.sliq.R;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The chat-message store: one row per chat message in the chat table, and the thumbnails and
 * emoticons of the messages in the emoticon table. The chat history (one Ticket per conversation)
 * is built from the chat table on refresh().
 */
public class ContactStatusTable {
	private final String chatTable;
	private final String emoticonTable;
	private final DataStore store;
	private String languageCode;
	private Cursor chatCursor;
	private ContactKey currentContact;
	private String currentGroupId;
	private final String contactsTable;
	private final String groupTable;
	private final ArrayList<Ticket> histories = new ArrayList<Ticket>();
	private String historySearchText;
	private final Context context;

	public ContactStatusTable(Context context, String chatTableName, String emoticonTableName, String contactsTableName,
			String blockedTableName, String groupTableName, String deviceId, DataStore store) {
		this.chatTable = chatTableName;
		this.emoticonTable = emoticonTableName;
		this.contactsTable = contactsTableName;
		this.groupTable = groupTableName;
		this.store = store;
		this.context = context;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + chatTable
				+ "(msgId VARCHAR(128),contactId VARCHAR(40),senderId VARCHAR(40),contactHost VARCHAR(80),contactGroupId VARCHAR(40),isIncoming INTEGER,msgTimeStamp INTEGER,msgText VARCHAR(4096) NOT NULL,msgContentType INTEGER,msgStatus INTEGER,isActive INTEGER,s3Key VARCHAR(1024),localPath VARCHAR(1024),fileSize INTEGER,sliqNumber VARCHAR(40),description VARCHAR(1024),replyTo VARCHAR(128), UNIQUE (msgId))");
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

	/**
	 * Returns 0 when the message was stored, -4 when the insert failed; a message without content
	 * (e.g. a media message without its key) is no message and is not stored. The open chat's
	 * messages are reloaded by the chat screen's refresh on the main thread, not here.
	 */
	public int addMessage(Profile message) {
		synchronized (this) {
			ContentValues values = new ContentValues();
			values.put("msgId", message.getMessageId());
			values.put("contactId", message.getChatId());
			values.put("senderId", message.getSenderId());
			values.put("contactHost", message.getHost());
			values.put("isIncoming", message.isIncoming() ? 1 : 0);
			values.put("msgTimeStamp", message.getTime());
			values.put("msgText", text(message));
			values.put("msgContentType", message.getContentType());
			values.put("msgStatus", message.getStatus());
			values.put("isActive", message.isActive() ? 1 : 0);
			values.put("s3Key", message.getContent());
			values.put("localPath", message.getLocalPath());
			values.put("fileSize", message.getFileSize());
			values.put("sliqNumber", message.getSharedNumber());
			values.put("description", message.getDescription());
			long rowId = store.insertRow(chatTable, values);
			Logger2.logInfo("ContactStatusTable addMessage " + message.getMessageId() + " rowId = " + rowId);
			if (rowId < 0)
				return -4;
			return 0;
		}
	}

	/**
	 * What a message shows: the code of a level-1 message, the content (text or S3 key) of any
	 * other; an own message's text as it was typed, without the escaping it is sent with (a
	 * received one arrives unescaped).
	 */
	private static String text(Profile message) {
		String text = message.getContentType() == 1 ? message.getEmoticonCode() : message.getContent();
		return message.isIncoming() ? text : StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeXml(text));
	}

	/** Stores a reply like addMessage, linked to the id of the message it answers. */
	public int addReplyMessage(Profile message, String repliedMessageId) {
		int status = addMessage(message);
		if (status == 0) {
			ContentValues values = new ContentValues();
			values.put("replyTo", repliedMessageId);
			store.update(chatTable, values, "msgId=?", new String[] {message.getMessageId()});
		}
		return status;
	}

	/** Stores the message's new status together with the local path of its media file. */
	public void setMessageStatus(Profile message, int status) {
		ContentValues values = new ContentValues();
		values.put("msgStatus", status);
		values.put("localPath", message.getLocalPath());
		store.update(chatTable, values, "msgId=?", new String[] {message.getMessageId()});
		message.setStatus(status);
	}

	/** Returns -11 when the message was updated, -12 when no message has this id. */
	public int updateMessageStatus(String messageId, int status) {
		ContentValues values = new ContentValues();
		values.put("msgStatus", status);
		return store.update(chatTable, values, "msgId=?", new String[] {messageId}) > 0 ? -11 : -12;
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
			loadHistories();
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
		return readRow(chatCursor);
	}

	private static Profile readRow(Cursor c) {
		Profile message = new Profile(c.getString(c.getColumnIndex("msgId")), c.getString(c.getColumnIndex("contactId")),
				c.getString(c.getColumnIndex("senderId")), c.getString(c.getColumnIndex("contactHost")),
				c.getInt(c.getColumnIndex("isIncoming")) > 0, c.getLong(c.getColumnIndex("msgTimeStamp")),
				c.getString(c.getColumnIndex("msgText")), c.getInt(c.getColumnIndex("msgContentType")),
				c.getInt(c.getColumnIndex("msgStatus")), c.getInt(c.getColumnIndex("isActive")) > 0);
		message.setLocalPath(c.getString(c.getColumnIndex("localPath")));
		message.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
		message.setSharedNumber(c.getString(c.getColumnIndex("sliqNumber")));
		message.setDescription(c.getString(c.getColumnIndex("description")));
		return message;
	}

	// Read state of received messages (isActive 0 unread, 1 read with its read ack pending, 2 read
	// ack sent), failed sends and the pending media transfers

	/** Marks the received message read; its read ack counts as pending until updateStatusSent. */
	public void markAsRead(String messageId) {
		ContentValues values = new ContentValues();
		values.put("isActive", 1);
		store.update(chatTable, values, "msgId=? AND isIncoming=1 AND isActive=0", new String[] {messageId});
	}

	/** Records that the server took the read ack of this message. */
	public void updateStatusSent(String messageId) {
		ContentValues values = new ContentValues();
		values.put("isActive", 2);
		store.update(chatTable, values, "msgId=?", new String[] {messageId});
	}

	/** Received messages marked read whose read ack was not sent yet, oldest first. */
	public ArrayList<Profile> getPendingReadAcks() {
		return readMessages(store.query(chatTable, "isIncoming=1 AND isActive=1", null, "msgTimeStamp, rowid"));
	}

	/** Own messages still waiting to be sent (status 0), oldest first. */
	public ArrayList<Profile> getPendingChats() {
		return readMessages(store.query(chatTable, "isIncoming=0 AND msgStatus=0", null, "msgTimeStamp, rowid"));
	}

	/** Marks the message with this id (the token's value) and time (its expiry) as failed to send (status 9). */
	public void addFailedMessage(Token message) {
		ContentValues values = new ContentValues();
		values.put("msgStatus", 9);
		store.update(chatTable, values, "msgId=? AND msgTimeStamp=?",
				new String[] {message.getMessageId(), Long.toString(message.getMessageTime())});
	}

	/**
	 * The unread received messages for the chat notification, oldest first: messageCount is their
	 * number and chatCount the number of chats they belong to.
	 */
	public ItemPage getUnreadMessageInfo() {
		ItemPage page = new ItemPage();
		page.messages = new ArrayList<ChatEntry>();
		HashSet<String> chats = new HashSet<String>();
		for (Profile message : readMessages(store.query(chatTable, "isIncoming=1 AND isActive=0", null, "msgTimeStamp, rowid"))) {
			ChatEntry entry = new ChatEntry();
			boolean isGroup = message.getChatId() != null && message.getChatId().startsWith("g_");
			String senderId = message.getSenderId();
			entry.groupId = isGroup ? message.getChatId() : null;
			entry.groupName = isGroup ? readName(groupTable, "groupTitle", "groupId", message.getChatId()) : null;
			entry.senderName = readName(contactsTable, "contactNickName", "contactId", senderId);
			entry.senderNumber = senderId;
			entry.contentType = contentTypeName(message.getContentType());
			entry.text = entry.contentType.length() > 0 ? entry.contentType : text(message);
			page.messages.add(entry);
			chats.add(message.getChatId());
		}
		page.messageCount = page.messages.size();
		page.chatCount = chats.size();
		return page;
	}

	/** The name the notification shows for a media message (3 image, 4 audio, 5 video, 6 contact, 8 document); "" for others. */
	private String contentTypeName(int contentType) {
		switch (contentType) {
		case 3:
			return context.getString(R.string.str_image_msg);
		case 4:
			return context.getString(R.string.str_audio_msg);
		case 5:
			return context.getString(R.string.str_video_msg);
		case 6:
			return context.getString(R.string.str_contact_msg);
		case 8:
			return context.getString(R.string.str_document_msg);
		default:
			return "";
		}
	}

	/**
	 * The notification text of a level-1 message: its stored text, as the chat screens show it
	 * (getEmoticonCode of a level-1 message); no other form of it is kept.
	 */
	public String formatLocationMessage(String text) {
		return text;
	}

	/** Restarts the upload of the oldest own media message left in upload (status 8). */
	public void uploadPendingFiles() {
		ArrayList<Profile> pending = readMessages(store.query(chatTable, "isIncoming=0 AND msgStatus=8", null, "msgTimeStamp, rowid"));
		if (!pending.isEmpty())
			new S3UploadTask(context, null, null, null, null, false, pending.get(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Starts the download of the oldest received media file left queued (state 5); each finished
	 * download asks for the next one.
	 */
	public void downloadPendingFiles() {
		ArrayList<Profile> pending = readMessages(store.query(chatTable, "isIncoming=1 AND msgStatus=5", null, "msgTimeStamp, rowid"));
		if (!pending.isEmpty()) {
			Profile message = pending.get(0);
			new S3FileDownloadTask(context, message.getContent(), message.getContentType(), false, message, false)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Deletes the messages that belong to no chat: the chat history never shows them. */
	public void cleanChats() {
		int rows = store.delete(chatTable, "contactId IS NULL", null);
		Logger2.logInfo("ContactStatusTable cleanChats deleted = " + rows);
		refresh();
	}

	private static ArrayList<Profile> readMessages(Cursor cursor) {
		ArrayList<Profile> messages = new ArrayList<Profile>();
		while (cursor.moveToNext())
			messages.add(readRow(cursor));
		cursor.close();
		return messages;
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
			attachment.setContentType(cursor.getString(cursor.getColumnIndex("contentType")));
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
		values.put("contentType", attachment.getContentType());
		values.put("width", attachment.getWidth());
		values.put("height", attachment.getHeight());
		return values;
	}

	// Chat history: one row per conversation, newest first, built from its newest message

	private void loadHistories() {
		histories.clear();
		HashSet<String> seen = new HashSet<String>();
		Cursor c = store.query(chatTable, null, null, "msgTimeStamp DESC, rowid DESC");
		while (c.moveToNext()) {
			String chatId = c.getString(c.getColumnIndex("contactId"));
			if (chatId == null || !seen.add(chatId))
				continue;
			boolean isGroup = chatId.startsWith("g_");
			String name = isGroup ? readName(groupTable, "groupTitle", "groupId", chatId)
					: readName(contactsTable, "contactNickName", "contactId", chatId);
			if (name == null)
				name = chatId;
			if (historySearchText != null && historySearchText.length() > 0
					&& !name.toLowerCase().contains(historySearchText.toLowerCase()))
				continue;
			// a contact's chat carries the contact's group id, "0" when the contact is not in the book
			String contactGroupId = isGroup ? chatId : readName(contactsTable, "contactGroupId", "contactId", chatId);
			// the chat list reads a contact's name from the token, a group's from the origin; a
			// group's key is who caused its newest event, as the chat list reads it
			Ticket ticket = new Ticket(isGroup ? c.getString(c.getColumnIndex("senderId")) : chatId,
					c.getString(c.getColumnIndex("contactHost")), name, chatId,
					name, c.getLong(c.getColumnIndex("msgTimeStamp")),
					c.getString(c.getColumnIndex("msgText")), 0, c.getInt(c.getColumnIndex("msgContentType")),
					c.getInt(c.getColumnIndex("isIncoming")) > 0, contactGroupId == null ? "0" : contactGroupId,
					c.getInt(c.getColumnIndex("isIncoming")) > 0);
			// the row's status icon is its newest message's status, shown for a message sent
			ticket.setIndex(c.getInt(c.getColumnIndex("msgStatus")));
			Cursor unread = store.query(chatTable, "contactId=? AND isIncoming=1 AND isActive=0", new String[] {chatId}, null);
			ticket.setUnreadCount(unread.getCount());
			unread.close();
			histories.add(ticket);
		}
		c.close();
	}

	private String readName(String table, String nameColumn, String idColumn, String id) {
		String name = null;
		Cursor cursor = store.query(table, idColumn + "=?", new String[] {id}, null);
		if (cursor.moveToFirst())
			name = cursor.getString(cursor.getColumnIndex(nameColumn));
		cursor.close();
		return name;
	}

	public int getChatHistoryCount() {
		synchronized (this) {
			return histories.size();
		}
	}

	public Ticket getTicket(int position) {
		synchronized (this) {
			return position >= 0 && position < histories.size() ? histories.get(position) : null;
		}
	}

	public boolean isEmpty() {
		return getChatHistoryCount() == 0;
	}

	/** Keeps only the conversations whose name holds this text; null or "" keeps all. */
	public void setSearchFilter(String text) {
		synchronized (this) {
			historySearchText = text;
			loadHistories();
		}
	}

	public String getSearchText() {
		return historySearchText;
	}

	/** The chat ids of all conversations. */
	public ArrayList<String> getHistoryIds() {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cursor = store.runRawQuery("SELECT DISTINCT contactId FROM " + chatTable);
		while (cursor.moveToNext())
			ids.add(cursor.getString(0));
		cursor.close();
		return ids;
	}

	/** Deletes the messages of the conversation with this history id (its chat id). */
	public void deleteHistory(String historyId) {
		synchronized (this) {
			store.delete(chatTable, "contactId=?", new String[] {historyId});
			refresh();
		}
	}

	/** Drops the conversation with this history id from the loaded chat history; its messages stay. */
	public void removeHistory(String historyId) {
		synchronized (this) {
			for (int i = histories.size() - 1; i >= 0; i--)
				if (historyId.equals(histories.get(i).getChatId()))
					histories.remove(i);
		}
	}

	public void deleteHistories(ArrayList<String> historyIds) {
		for (String historyId : historyIds)
			deleteHistory(historyId);
	}

	/** Deletes all messages of the conversation with this contact. */
	public void deleteConversation(ContactKey key) {
		deleteHistory(key.id);
	}

	/**
	 * Marks the contact's messages read: sets isActive, which a received message gets as 0 and a
	 * sent one as 1.
	 */
	public void markRead(ContactKey key) {
		markConversationRead(key.id);
	}

	public void markGroupRead(String groupId) {
		markConversationRead(groupId);
	}

	private void markConversationRead(String chatId) {
		ContentValues values = new ContentValues();
		values.put("isActive", 1);
		store.update(chatTable, values, "contactId=? AND isActive=0", new String[] {chatId});
		synchronized (this) {
			loadHistories(); // the chat list's unread counts
		}
	}

	/** Deletes the message from the store; refresh() shows the change in the loaded lists. */
	public void deleteMessage(Profile message) {
		store.delete(chatTable, "msgId=?", new String[] {message.getMessageId()});
	}

	// Quick-reply templates: the emoticon set that ZipDownloadTask unpacked into files/emoticons,
	// one per image, shown and sent under its file name. Null while no set has been downloaded.
	public ArrayList<Download> getTemplates() {
		File[] files = new File(context.getFilesDir(), "emoticons").listFiles();
		if (files == null || files.length == 0)
			return null;
		java.util.Arrays.sort(files);
		ArrayList<Download> templates = new ArrayList<Download>();
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			Download template = new Download();
			template.setShownText(dot > 0 ? name.substring(0, dot) : name);
			template.setSentText(template.getShownText());
			template.setEmojiPath(file.getAbsolutePath());
			templates.add(template);
		}
		return templates;
	}
}
