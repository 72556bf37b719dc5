/*
 * Holds one group's columns plus an optional member list as plain properties. Nothing is set at
 * construction, so every field starts null or 0 until a setter runs. No setter checks its input,
 * and both timestamps and the status time are kept as raw long values.
 */
package com.selririx.android.model;

/**
 * A chat group row of the groups table, with its members when read with them. Each property
 * names the column it is stored in.
 */
public class Playlist {
	private String groupId;	// groupId
	private String title;	// groupTitle
	private String statusMessage;	// groupStatusMsg
	private String statusPhotoPath;	// groupStatusPhoto (S3 key)
	/**
	 * The icon is held as raw bytes, separate from statusPhotoPath, which holds only the S3 key.
	 */
	private byte[] picture;	// groupIcon
	private int activeType;	// groupActiveType
	private long timeStamp;	// groupTimeStamp
	private long statusTimeStamp;	// groupStatusTimeStamp
	private long statusUpdated;	// groupStatusUpdated
	/**
	 * items stays null when a group is read without its members, so callers must check it before
	 * iterating. setItems keeps the given list itself, so later changes through either reference
	 * are seen by both.
	 */
	private java.util.ArrayList<Listing> items;	// members

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getStatusPhotoPath() {
		return statusPhotoPath;
	}

	public void setStatusPhotoPath(String statusPhotoPath) {
		this.statusPhotoPath = statusPhotoPath;
	}

	public byte[] getPicture() {
		return picture;
	}

	public void setPicture(byte[] picture) {
		this.picture = picture;
	}

	public int getActiveType() {
		return activeType;
	}

	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getStatusTimeStamp() {
		return statusTimeStamp;
	}

	public void setStatusTimeStamp(long statusTimeStamp) {
		this.statusTimeStamp = statusTimeStamp;
	}

	public long getStatusUpdated() {
		return statusUpdated;
	}

	public void setStatusUpdated(long statusUpdated) {
		this.statusUpdated = statusUpdated;
	}

	public java.util.ArrayList<Listing> getItems() {
		return items;
	}

	public void setItems(java.util.ArrayList<Listing> items) {
		this.items = items;
	}
}
