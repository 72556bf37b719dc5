/*
 * Holds one person, channel or search-result row as plain properties. The no-argument constructor
 * leaves every field at its Java default. The twelve-argument constructor fills identity, names,
 * number, photo, gender, dob, type and status, and leaves the status photo, social ids, sync, p2p,
 * count, stream and call fields to setters. No setter checks its input. The only logic is
 * isStreamIdValid, which tells live search results apart from ordinary rows by the length of the
 * stream id.
 */
package com.selririx.android.model;

/**
 * A contact row of the contacts table (also a group member or a live search result). The
 * comment after each field names the column it is stored in.
 */
public class Listing {
	private String contactId;	// contactId
	private String host;	// contactHost
	private String firstName;	// contactFirstName
	private String lastName;	// contactLastName
	/**
	 * CliypContactsListAdapter puts this number, with firstName, into the invite analytics event.
	 */
	private String number;	// contactNumber
	private String numberType;	// contactNumberType
	/**
	 * The contacts list adapter treats null or "N/A" as no photo. For any other value it looks the
	 * path up in the shared bitmap cache, and on a miss it loads the picture in the background.
	 */
	private String photoPath;	// contactPhotoPath
	/**
	 * The contacts list adapter treats null, "N/A" and "" as no stored picture. After a successful
	 * download it sets this to the download tag.
	 */
	private String statusPhotoPath;	// contactStatusPhotoPath (S3 key)
	/**
	 * Raw bytes of the downloaded image file. The contacts list adapter decodes them only when
	 * statusPhotoPath counts as present and the array is longer than 5 bytes.
	 */
	private byte[] statusPhoto;	// contactStatusPhoto
	private String statusName;	// contactStatusName
	private String statusMessage;	// contactStatusMsg
	private long statusUpdated;	// contactStatusUpdated
	private long statusTimeStamp;	// contactStatusTimeStamp
	private int gender;	// contactGender
	private String dob;	// contactDob
	private String email;	// contactEmail
	private String facebookId;	// contactFacebookId
	private String twitterId;	// contactTwitterId
	private boolean blocked;	// isBlocked
	private String groupId;	// contactGroupId
	/**
	 * In the contacts list, type 1 shows nickName without filter highlighting. Type 3 hides the
	 * invite button and sends row taps to onProfileClick.
	 */
	private int contactType;	// contactType
	private int contactStatus;	// contactStatus
	private int syncVersion;	// syncVersion
	private String p2pId;	// contactP2pID
	private String p2pKey;	// contactP2pKey
	/**
	 * The contacts list shows numberType in brackets after the name only when this is greater than
	 * 1.
	 */
	private int contactCount;	// contactCountUnderSameContact
	private int cliypCount;	// contactCliypCountUnderSameContact
	/**
	 * The contacts list shows this as the row name and matches the filter text against it without
	 * regard to case.
	 */
	private String nickName;	// contactNickName
	private int memberActiveType;	// memberActiveType (group member rows)
	private String streamId;	// stream id of a live search result
	private String streamName;	// stream name of a live search result
	private String viewCountText;	// view count text of a live search result
	private String notes;	// image path or pending follow response
	private int callKind;	// call-history row kind: 0 audio, 1 video, 2 message

	/**
	 * Every field starts at its Java default (null, 0 or false) until set.
	 */
	public Listing() {
	}

	/**
	 * The parameter order differs from the field order: number and numberType come before
	 * firstName and lastName, nickName follows lastName, and status is stored in contactStatus.
	 */
	public Listing(String id, String host, String number, String numberType, String firstName, String lastName,
			String nickName, String photoPath, int gender, String dob, int contactType, int status) {
		this.contactId = id;
		this.host = host;
		this.number = number;
		this.numberType = numberType;
		this.firstName = firstName;
		this.lastName = lastName;
		this.nickName = nickName;
		this.photoPath = photoPath;
		this.gender = gender;
		this.dob = dob;
		this.contactType = contactType;
		this.contactStatus = status;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumberType() {
		return numberType;
	}

	public void setNumberType(String numberType) {
		this.numberType = numberType;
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

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public long getStatusUpdated() {
		return statusUpdated;
	}

	public void setStatusUpdated(long statusUpdated) {
		this.statusUpdated = statusUpdated;
	}

	public long getStatusTimeStamp() {
		return statusTimeStamp;
	}

	public void setStatusTimeStamp(long statusTimeStamp) {
		this.statusTimeStamp = statusTimeStamp;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getTwitterId() {
		return twitterId;
	}

	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public int getContactStatus() {
		return contactStatus;
	}

	public void setContactStatus(int contactStatus) {
		this.contactStatus = contactStatus;
	}

	public int getSyncVersion() {
		return syncVersion;
	}

	public void setSyncVersion(int syncVersion) {
		this.syncVersion = syncVersion;
	}

	public String getP2pId() {
		return p2pId;
	}

	public void setP2pId(String p2pId) {
		this.p2pId = p2pId;
	}

	public String getP2pKey() {
		return p2pKey;
	}

	public void setP2pKey(String p2pKey) {
		this.p2pKey = p2pKey;
	}

	public int getContactCount() {
		return contactCount;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	public int getCliypCount() {
		return cliypCount;
	}

	public void setCliypCount(int cliypCount) {
		this.cliypCount = cliypCount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getMemberActiveType() {
		return memberActiveType;
	}

	public void setMemberActiveType(int memberActiveType) {
		this.memberActiveType = memberActiveType;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public String getViewCountText() {
		return viewCountText;
	}

	public void setViewCountText(String viewCountText) {
		this.viewCountText = viewCountText;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getCallKind() {
		return callKind;
	}

	public void setCallKind(int callKind) {
		this.callKind = callKind;
	}

	/** A live search result has a stream id longer than two characters. */
	public boolean isStreamIdValid() {
		// null and ids of up to 2 characters give false. For example, "ab" gives false and "abc"
		// gives true.
		return streamId != null && streamId.length() > 2;
	}
}
