/*
 * Plain data holder for a media entry named by messageId. It carries contact, host and sender ids,
 * media and thumbnail URLs, a timestamp, an audio flag and a duration. Values come from the full
 * constructor or the setters and are read back through the getters, with no checks on any value.
 */
package com.selririx.android.model;

public final class VideoEntry {
	
	private String messageId;
	private String contactId;
	private String contactHost;
	private String senderId;
	private String mediaUrl;
	private String thumbUrl;
	/**
	 * timestamp and duration start at -1 under the no-argument constructor; the full constructor
	 * overwrites both with its arguments.
	 */
	private long timestamp = -1;
	private boolean audio = false;
	/**
	 * The full constructor sets cached to false and lastUpdated to -1, while the no-argument
	 * constructor leaves lastUpdated at 0.
	 */
	private boolean cached = false;
	private long lastUpdated;
	private int duration = -1;

	/**
	 * Leaves the strings null, timestamp and duration at -1, and audio false.
	 */
	public VideoEntry(){}

	public VideoEntry(String messageId, String contactId, String contactHost,
			String senderId, String mediaUrl, String thumbUrl, long timestamp, boolean audio, int duration) {
		super();
		this.messageId = messageId;
		this.contactId = contactId;
		this.contactHost = contactHost;
		this.senderId = senderId;
		this.mediaUrl = mediaUrl;
		this.thumbUrl = thumbUrl;
		this.timestamp = timestamp;
		this.audio = audio;
		this.cached = false;
		this.lastUpdated = -1;
		this.duration = duration;
	}

	public final String getMessageId() {
		return messageId;
	}

	public final void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public final String getContactId() {
		return contactId;
	}

	public final void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public final String getContactHost() {
		return contactHost;
	}

	public final void setContactHost(String contactHost) {
		this.contactHost = contactHost;
	}

	public final String getSenderId() {
		return senderId;
	}

	public final void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public final String getMediaUrl() {
		return mediaUrl;
	}

	public final void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public final String getThumbUrl() {
		return thumbUrl;
	}

	public final void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final boolean isAudio() {
		return audio;
	}

	public final void setAudio(boolean audio) {
		this.audio = audio;
	}

	public final int getDuration(){
		return duration;
	}

	public final void setDuration(int duration){
		this.duration = duration;
	}
}
