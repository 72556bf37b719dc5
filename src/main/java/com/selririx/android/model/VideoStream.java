package com.selririx.android.model;

/**
 * Model class for video streams.
 */
public final class VideoStream {

	/**
	 * The defaults drive storage. streamId and senderId start null, and addVideoStream rejects a
	 * stream until both are set. streamUrl "N/A" and webThumbnailPath "" are non-null, so they
	 * pass that check. localThumbnailPath "N/A" puts a stream in the no-thumbnail set.
	 * resendInvitation true stores it as "true", so new streams join the resend set. Counts start
	 * at 0 and amILike at false.
	 */
	private String streamId = null;
	private String senderId = null;
	private String senderHost = "";
	private String streamTitle = null;
	private String streamDesc = "N/A";
	private long timeStamp = 0;
	private String streamUrl = "N/A";
	private String localThumbnailPath = "N/A";
	private String webThumbnailPath = "";
	private boolean resendInvitation = true;
	private boolean isRead = false;
	private int likeCount = 0;
	private int commentsCount = 0;
	private int peopleCount = 0;
	private boolean amILike = false;

	/**
	 * @return the streamId
	 */
	public final String getStreamId() {
		return streamId;
	}

	/**
	 * @param streamId
	 *            the streamId to set
	 */
	public final void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	/**
	 * @return the senderId
	 */
	public final String getSenderId() {
		return senderId;
	}

	/**
	 * @param senderId
	 *            the senderId to set
	 */
	public final void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	/**
	 * @return the senderHost
	 */
	public final String getSenderHost() {
		return senderHost;
	}

	/**
	 * @param senderHost
	 *            the senderHost to set
	 */
	public final void setSenderHost(String senderHost) {
		this.senderHost = senderHost;
	}

	/**
	 * @return the streamTitle
	 */
	public final String getStreamTitle() {
		return streamTitle;
	}

	/**
	 * @param streamTitle
	 *            the streamTitle to set
	 */
	public final void setStreamTitle(String streamTitle) {
		this.streamTitle = streamTitle;
	}

	/**
	 * @return the streamDesc
	 */
	public final String getStreamDesc() {
		return streamDesc;
	}

	/**
	 * @param streamDesc
	 *            the streamDesc to set
	 */
	public final void setStreamDesc(String streamDesc) {
		this.streamDesc = streamDesc;
	}

	/**
	 * @return the timeStamp
	 */
	public final long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @param timeStamp
	 *            the timeStamp to set
	 */
	public final void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the streamUrl
	 */
	public final String getStreamUrl() {
		return streamUrl;
	}

	/**
	 * @param streamUrl
	 *            the streamUrl to set
	 */
	public final void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	/**
	 * @return the localThumbnailPath
	 */
	public final String getLocalThumbnailPath() {
		return localThumbnailPath;
	}

	/**
	 * @param localThumbnailPath
	 *            the localThumbnailPath to set
	 */
	public final void setLocalThumbnailPath(String localThumbnailPath) {
		this.localThumbnailPath = localThumbnailPath;
	}

	/**
	 * @return the webThumbnailPath
	 */
	public final String getWebThumbnailPath() {
		return webThumbnailPath;
	}

	/**
	 * @param webThumbnailPath
	 *            the webThumbnailPath to set
	 */
	public final void setWebThumbnailPath(String webThumbnailPath) {
		this.webThumbnailPath = webThumbnailPath;
	}

	/**
	 * @return the resendInvitation
	 */
	public final boolean isResendInvitation() {
		return resendInvitation;
	}

	/**
	 * @param resendInvitation
	 *            the resendInvitation to set
	 */
	public final void setResendInvitation(boolean resendInvitation) {
		this.resendInvitation = resendInvitation;
	}

	/**
	 * @return the isRead
	 */
	public final boolean isRead() {
		return isRead;
	}

	/**
	 * @param isRead
	 *            the isRead to set
	 */
	public final void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}
	
	public boolean isAmILike() {
		return amILike;
	}

	public void setAmILike(boolean amILike) {
		this.amILike = amILike;
	}

}
