package com.selririx.android.phone.util;

/**
 * A video URL with its view count and time, as the video URL request answers.
 */
public class NamedCounter {
	private String url;
	private int count;
	private long timestamp;	// epoch

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
