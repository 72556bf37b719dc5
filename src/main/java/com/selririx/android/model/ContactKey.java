package com.selririx.android.model;

/**
 * Identifies a contact row by its id and host; group id, nickname and number are set where the
 * caller knows them.
 */
public class ContactKey {
	public String id;
	public String host;
	public String groupId;
	public String nickName;
	public String number;

	public ContactKey(String id, String host) {
		this.id = id;
		this.host = host;
	}

	public ContactKey(String id, String host, String groupId) {
		this(id, host);
		this.groupId = groupId;
	}

	public ContactKey(String id, String host, String groupId, String nickName) {
		this(id, host, groupId);
		this.nickName = nickName;
	}

	@Override
	public String toString() {
		return id + "@" + host + (groupId != null ? " group " + groupId : "");
	}
}
