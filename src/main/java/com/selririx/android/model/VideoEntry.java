package com.selririx.android.model;

/**
 * Mutable holder for one video. A timestamp or duration of -1 marks an unknown value, the same
 * value the database uses in placeholder rows.
 */
public final class VideoEntry {
	
	private String videoId;
	private String category;
	private String videoUrl;
	private String thumbnail;
	private String title;
	private String localUrl;
	private long timestamp = -1;
	private boolean watched = false;
	private boolean cached = false;
	private long lastUpdated;
	private int duration = -1;

	/**
	 * Leaves the strings null, timestamp and duration at -1, and watched false.
	 */
	public VideoEntry(){}

	public VideoEntry(String videoId, String category, String videoUrl,
			String thumbnail, String title, String localUrl, long timestamp, boolean watched, int duration) {
		super();
		this.videoId = videoId;
		this.category = category;
		this.videoUrl = videoUrl;
		this.thumbnail = thumbnail;
		this.title = title;
		this.localUrl = localUrl;
		this.timestamp = timestamp;
		this.watched = watched;
		this.cached = false;
		this.lastUpdated = -1;
		this.duration = duration;
	}

	public final String getVideoId() {
		return videoId;
	}

	public final void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final String getVideoUrl() {
		return videoUrl;
	}

	public final void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public final String getThumbnail() {
		return thumbnail;
	}

	public final void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getLocalUrl() {
		return localUrl;
	}

	public final void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final boolean isWatched() {
		return watched;
	}

	public final void setWatched(boolean watched) {
		this.watched = watched;
	}

	public final int getDuration(){
		return duration;
	}

	public final void setDuration(int duration){
		this.duration = duration;
	}
}
