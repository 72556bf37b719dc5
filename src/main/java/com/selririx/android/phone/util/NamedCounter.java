package com.selririx.android.phone.util;

/**
 * A video URL with its view count and time, as the video URL request answers.
 */
public class NamedCounter {
	private String name;	// url
	private int count;
	private long timestamp;	// epoch

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
