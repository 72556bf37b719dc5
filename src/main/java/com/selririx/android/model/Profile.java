package com.selririx.android.model;

/**
 * A chat message row of the chat table. Each property names what it holds.
 */
public class Profile {
	private String name;	// message id
	private String email;	// contact id, or sender id for a group message
	private String nickname;	// group id of a group message (the contact id in a one-to-one chat)
	private String phone;	// contact host
	private boolean incoming;
	private long createdAt;	// message time in ms
	private String location;	// text of a level-1 (emoticon) message: its code
	private int level;	// content type: 3 image, 4 audio, 5 video, 6 vCard, 8 document
	private int score;	// message status
	private boolean active;
	private String avatarUrl;	// content of every other message: its text, or the S3 key of its media file
	private String website;	// local path of the media file
	private Attachment session;	// thumbnail record
	private long lastSeen;	// media file size
	private String token;	// shared contact number
	private String signature;	// media description

	public Profile() {
	}

	public Profile(String messageId, String contactId, String host, boolean incoming, long time, String text,
			int contentType, int status, boolean active) {
		this(messageId, contactId, contactId, host, incoming, time, text, contentType, status, active);
	}

	public Profile(String messageId, String chatId, String senderId, String host, boolean incoming, long time,
			String text, int contentType, int status, boolean active) {
		this.name = messageId;
		this.email = senderId;
		this.nickname = chatId;
		this.phone = host;
		this.incoming = incoming;
		this.createdAt = time;
		if (contentType == 1)
			this.location = text;
		else
			this.avatarUrl = text;
		this.level = contentType;
		this.score = status;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public Attachment getSession() {
		return session;
	}

	public void setSession(Attachment session) {
		this.session = session;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
