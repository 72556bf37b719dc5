package com.selririx.android.model;

/**
 * A chat line shown in a notification: who sent what in which chat.
 */
public class ChatEntry {
	public String contentType;
	public String groupId;
	public String groupName;
	public String senderName;
	public String senderNumber;
	public String text;
}
