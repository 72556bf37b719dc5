/*
 * Carries one call-history entry between the call store and the screens as a mutable bean.
 * ContactAccountTable fills the ten call-table columns through the full constructor, then adds the
 * media message stored under the same call id (state, file, thumbnail, length).
 * getMissedCallsSince instead keeps one entry per caller and counts that caller's missed audio and
 * video calls on it. Contact id, host, call state and network type have no setters, so they stay
 * as the constructor set them.
 */
package com.selririx.android.model;

/**
 * A call-history entry (a call, or a media message shown among the calls).
 */
public class CallInfo {
	private String contactId;	// remote contact id
	private String host;	// remote contact host
	private String contactName;	// remote contact name
	private String callId;	// call id
	/**
	 * Stored as callTimeStamp; the loaded lists sort on it newest first, with rowid breaking ties
	 * between equal times.
	 */
	private long timestamp;	// call time in ms
	/**
	 * The store's comments also use 1 for incoming and 2 for missed, and getMissedCallsSince
	 * selects the rows with 2.
	 */
	private int callState;	// call state: 0 outgoing
	private int callType;	// 0 audio, 1 video, 2 media message
	/**
	 * Written as isAnswered 1 or 0; any stored value above 0 reads back as true.
	 */
	private boolean answered;	// answered
	private String groupId;	// contact group id
	private String networkType;
	private String photoPath;	// photo path
	private String statusPhotoPath;	// status photo path
	private byte[] statusPhoto;	// status photo
	/**
	 * Read from the media table's msgState under the call's id; stays 0 when no media message is
	 * stored for the call.
	 */
	private int mediaMessageState;	// media message state
	private int groupRow;	// 1 for a group row
	private int foldedCount;	// number of entries folded into the row
	/**
	 * Copied from msgDuration; ContactAccountTable stores a call's own length separately in
	 * callDuration, which is not read back into this class.
	 */
	private int mediaDuration;
	private String mediaFile;	// media message file: its local path, or its url until downloaded
	private String thumbnailPath;	// media message thumbnail path
	private int attempts;
	private int position;
	/**
	 * For example, two missed audio calls and one missed video call from one contact since the
	 * given time give one entry with 2 here and 1 in videoMissedCount, its other fields taken from
	 * that contact's earliest of those calls.
	 */
	private int audioMissedCount;
	private int videoMissedCount;
	private int errorCode;
	private int retryCount;
	private String payload;
	private String quality;

	/**
	 * Leaves every field at its default of null, 0 or false.
	 */
	public CallInfo() {
	}

	/**
	 * Takes the values of one call-table row; the media and missed-count fields are set
	 * afterwards.
	 */
	public CallInfo(String contactId, String host, String contactName, String callId, long timestamp, int callState, int callType,
			boolean answered, String groupId, String networkType) {
		this.contactId = contactId;
		this.host = host;
		this.contactName = contactName;
		this.callId = callId;
		this.timestamp = timestamp;
		this.callState = callState;
		this.callType = callType;
		this.answered = answered;
		this.groupId = groupId;
		this.networkType = networkType;
	}

	public String getContactId() {
		return contactId;
	}

	public String getHost() {
		return host;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCallState() {
		return callState;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getStatusPhotoPath() {
		return statusPhotoPath;
	}

	public void setStatusPhotoPath(String statusPhotoPath) {
		this.statusPhotoPath = statusPhotoPath;
	}

	public byte[] getStatusPhoto() {
		return statusPhoto;
	}

	public void setStatusPhoto(byte[] statusPhoto) {
		this.statusPhoto = statusPhoto;
	}

	public int getMediaMessageState() {
		return mediaMessageState;
	}

	public void setMediaMessageState(int mediaMessageState) {
		this.mediaMessageState = mediaMessageState;
	}

	public int getGroupRow() {
		return groupRow;
	}

	public void setGroupRow(int groupRow) {
		this.groupRow = groupRow;
	}

	public int getFoldedCount() {
		return foldedCount;
	}

	public void setFoldedCount(int foldedCount) {
		this.foldedCount = foldedCount;
	}

	public int getMediaDuration() {
		return mediaDuration;
	}

	public void setMediaDuration(int mediaDuration) {
		this.mediaDuration = mediaDuration;
	}

	public String getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(String mediaFile) {
		this.mediaFile = mediaFile;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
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
