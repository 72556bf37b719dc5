package com.selririx.android.model;

/**
 * One row of the friends table, a contact a stream was shared with. Storage keeps the stream and
 * contact id pair unique.
 */
public final class SharedFriend {
	private String streamId;
	private String contactId;
	private String contactHost;

	public SharedFriend() {
	}

	/**
	 * @return the streamId
	 */
	public final String getStreamId() {
		return streamId;
	}

	/**
	 * @param streamId the streamId to set
	 */
	public final void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	/**
	 * @return the contactId
	 */
	public final String getContactId() {
		return contactId;
	}

	/**
	 * @param contactId the contactId to set
	 */
	public final void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * @return the contactHost
	 */
	public final String getContactHost() {
		return contactHost;
	}

	/**
	 * @param contactHost the contactHost to set
	 */
	public final void setContactHost(String contactHost) {
		this.contactHost = contactHost;
	}

}
