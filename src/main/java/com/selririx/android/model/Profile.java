package com.selririx.android.model;

/**
 * A chat message row of the chat table. Each property names what it holds.
 */
public class Profile {
	private String messageId;	// message id
	private String senderId;	// contact id, or sender id for a group message
	private String chatId;	// group id of a group message (the contact id in a one-to-one chat)
	private String host;	// contact host
	private boolean incoming;
	private long time;	// message time in ms
	private String emoticonCode;	// text of a content type 1 (emoticon) message: its code
	private int contentType;	// content type: 3 image, 4 audio, 5 video, 6 vCard, 8 document
	private int status;	// message status
	private boolean active;
	private String content;	// content of every other message: its text, or the S3 key of its media file
	private String localPath;	// local path of the media file
	private Attachment thumbnail;	// thumbnail record
	private long fileSize;	// media file size
	private String sharedNumber;	// shared contact number
	private String description;	// media description

	public Profile() {
	}

	public Profile(String messageId, String contactId, String host, boolean incoming, long time, String text,
			int contentType, int status, boolean active) {
		this(messageId, contactId, contactId, host, incoming, time, text, contentType, status, active);
	}

	public Profile(String messageId, String chatId, String senderId, String host, boolean incoming, long time,
			String text, int contentType, int status, boolean active) {
		this.messageId = messageId;
		this.senderId = senderId;
		this.chatId = chatId;
		this.host = host;
		this.incoming = incoming;
		this.time = time;
		if (contentType == 1)
			this.emoticonCode = text;
		else
			this.content = text;
		this.contentType = contentType;
		this.status = status;
		this.active = active;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getEmoticonCode() {
		return emoticonCode;
	}

	public void setEmoticonCode(String emoticonCode) {
		this.emoticonCode = emoticonCode;
	}

	public int getContentType() {
		return contentType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Attachment getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Attachment thumbnail) {
		this.thumbnail = thumbnail;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getSharedNumber() {
		return sharedNumber;
	}

	public void setSharedNumber(String sharedNumber) {
		this.sharedNumber = sharedNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
