/*
 * Carries one infotainment video as public fields, some also behind getters, and is Serializable.
 * Every field except timeStamp is set by the constructor.
 */
package com.selririx.android.model;

/**
 * A video row of the infotainment table.
 */
public class InfotainmentVideo implements java.io.Serializable {
	public String videoId;
	public String category;
	public String videoUrl;
	public String thumbnail;
	/**
	 * duration and watched have no getters, so callers read these public fields directly.
	 */
	public int duration;
	public String title;
	public boolean watched;
	public String localUrl;
	/**
	 * The constructor does not set this, so it stays 0 until setTimeStamp is called.
	 */
	public long timeStamp;

	public InfotainmentVideo(String videoId, String category, String videoUrl, String thumbnail, int duration,
			String title, boolean watched, String localUrl) {
		this.videoId = videoId;
		this.category = category;
		this.videoUrl = videoUrl;
		this.thumbnail = thumbnail;
		this.duration = duration;
		this.title = title;
		this.watched = watched;
		this.localUrl = localUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getCategory() {
		return category;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getThumbnailUrl() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
}
