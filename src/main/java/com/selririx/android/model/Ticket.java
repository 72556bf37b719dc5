package com.selririx.android.model;

/**
 * A chat-history row: one conversation with its last message.
 */
public class Ticket {
	private String contactId;	// contact id
	private String host;	// contact host
	private String chatName;	// group or contact name
	private String chatId;	// chat id; a group chat id starts with g_
	private String contactName;	// contact name
	private long lastMessageTime;	// last message time
	private String lastMessageText;	// last message text
	private int lastContentType;	// last message content type
	private int lastMessageType;	// last message type
	private boolean locked;
	private String groupId;	// group id of a group chat; a contact chat: the contact's group id, "0" when not in the book
	private boolean lastMessageIncoming;	// last message received
	private int index;
	private byte[] picture;	// profile picture
	private String pictureType;	// file type of the picture
	private String photoPath;	// photo path
	private String status;
	private int unreadCount;	// unread count

	public Ticket(String contactId, String host, String chatName, String chatId, String contactName, long lastMessageTime, String lastMessageText,
			int lastContentType, int lastMessageType, boolean locked, String groupId, boolean lastMessageIncoming) {
		this.contactId = contactId;
		this.host = host;
		this.chatName = chatName;
		this.chatId = chatId;
		this.contactName = contactName;
		this.lastMessageTime = lastMessageTime;
		this.lastMessageText = lastMessageText;
		this.lastContentType = lastContentType;
		this.lastMessageType = lastMessageType;
		this.locked = locked;
		this.groupId = groupId;
		this.lastMessageIncoming = lastMessageIncoming;
	}

	public String getContactId() {
		return contactId;
	}

	public String getHost() {
		return host;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	public String getLastMessageText() {
		return lastMessageText;
	}

	public void setLastMessageText(String lastMessageText) {
		this.lastMessageText = lastMessageText;
	}

	public int getLastContentType() {
		return lastContentType;
	}

	public int getLastMessageType() {
		return lastMessageType;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isLastMessageIncoming() {
		return lastMessageIncoming;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public byte[] getPicture() {
		return picture;
	}

	public void setPicture(byte[] picture) {
		this.picture = picture;
	}

	public String getPictureType() {
		return pictureType;
	}

	public void setPictureType(String pictureType) {
		this.pictureType = pictureType;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
