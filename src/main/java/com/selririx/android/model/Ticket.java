package com.selririx.android.model;

/**
 * A chat-history row: one conversation with its last message.
 */
public class Ticket {
	private String key;	// contact id
	private String region;	// contact host
	private String origin;	// group or contact name
	private String url;	// chat id; a group chat id starts with g_
	private String token;	// contact name
	private long timestamp;	// last message time
	private String note;	// last message text
	private int sequence;	// last message content type
	private int weight;	// last message type
	private boolean locked;
	private String reference;	// group id of a group chat; a contact chat: the contact's group id, "0" when not in the book
	private boolean incoming;	// last message received
	private int index;
	private byte[] payload;	// profile picture
	private String category;	// file type of the picture
	private String path;	// photo path
	private String status;
	private int limit;	// unread count

	public Ticket(String key, String region, String origin, String url, String token, long timestamp, String note,
			int sequence, int weight, boolean locked, String reference, boolean incoming) {
		this.key = key;
		this.region = region;
		this.origin = origin;
		this.url = url;
		this.token = token;
		this.timestamp = timestamp;
		this.note = note;
		this.sequence = sequence;
		this.weight = weight;
		this.locked = locked;
		this.reference = reference;
		this.incoming = incoming;
	}

	public String getKey() {
		return key;
	}

	public String getRegion() {
		return region;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getSequence() {
		return sequence;
	}

	public int getWeight() {
		return weight;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
