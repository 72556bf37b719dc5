package com.selririx.android.model;

/**
 * A call-history entry (a call, or a media message shown among the calls).
 */
public class CallInfo {
	private String key;	// remote contact id
	private String host;	// remote contact host
	private String token;	// remote contact name
	private String url;	// call id
	private long timestamp;	// call time in ms
	private int size;	// call state: 0 outgoing
	private int duration;	// 0 audio, 1 video, 2 media message
	private boolean explicit;	// answered
	private String path;	// contact group id
	private String networkType;
	private String status;	// photo path
	private String note;	// status photo path
	private byte[] data;	// status photo
	private int index;	// media message state
	private int rank;	// 1 for a group row
	private int version;	// number of entries folded into the row
	private int count;
	private String target;	// media message file: its local path, or its url until downloaded
	private String owner;	// media message thumbnail path
	private int attempts;
	private int position;
	private int audioMissedCount;
	private int videoMissedCount;
	private int errorCode;
	private int retryCount;
	private String payload;
	private String quality;

	public CallInfo() {
	}

	public CallInfo(String key, String host, String token, String url, long timestamp, int size, int duration,
			boolean explicit, String path, String networkType) {
		this.key = key;
		this.host = host;
		this.token = token;
		this.url = url;
		this.timestamp = timestamp;
		this.size = size;
		this.duration = duration;
		this.explicit = explicit;
		this.path = path;
		this.networkType = networkType;
	}

	public String getKey() {
		return key;
	}

	public String getHost() {
		return host;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getSize() {
		return size;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isExplicit() {
		return explicit;
	}

	public void setExplicit(boolean explicit) {
		this.explicit = explicit;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getAudioMissedCount() {
		return audioMissedCount;
	}

	public void setAudioMissedCount(int audioMissedCount) {
		this.audioMissedCount = audioMissedCount;
	}

	public int getVideoMissedCount() {
		return videoMissedCount;
	}

	public void setVideoMissedCount(int videoMissedCount) {
		this.videoMissedCount = videoMissedCount;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}
}
