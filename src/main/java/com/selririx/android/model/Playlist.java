package com.selririx.android.model;

/**
 * A chat group row of the groups table, with its members when read with them. Each property
 * names the column it is stored in.
 */
public class Playlist {
	private String name;	// groupId
	private String description;	// groupTitle
	private String icon;	// groupStatusMsg
	private String cover;	// groupStatusPhoto (S3 key)
	private byte[] data;	// groupIcon
	private int type;	// groupActiveType
	private long createdAt;	// groupTimeStamp
	private long syncedAt;	// groupStatusTimeStamp
	private long updatedAt;	// groupStatusUpdated
	private java.util.ArrayList<Listing> items;	// members

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getSyncedAt() {
		return syncedAt;
	}

	public void setSyncedAt(long syncedAt) {
		this.syncedAt = syncedAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public java.util.ArrayList<Listing> getItems() {
		return items;
	}

	public void setItems(java.util.ArrayList<Listing> items) {
		this.items = items;
	}
}
