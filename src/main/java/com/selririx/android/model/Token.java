package com.selririx.android.model;

/**
 * The id and time of a chat message whose sending failed.
 */
public class Token {
	private String messageId;
	private long messageTime;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public long getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}
}
