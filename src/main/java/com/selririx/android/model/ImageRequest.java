/*
 * Pairs a bitmap AsyncTask with the url it loads, the slot it fills and a timestamp. task and slot
 * are fixed at construction, while url and timestamp can be replaced later through their setters.
 */
package com.selririx.android.model;

/**
 * A queued image load of AsyncLoader.
 */
public class ImageRequest {
	private android.os.AsyncTask<Void, Void, android.graphics.Bitmap> task;
	private long timestamp;
	private int slot;
	private String url;

	public ImageRequest(android.os.AsyncTask<Void, Void, android.graphics.Bitmap> task, long timestamp, int slot, String url) {
		this.task = task;
		this.timestamp = timestamp;
		this.slot = slot;
		this.url = url;
	}

	public android.os.AsyncTask<Void, Void, android.graphics.Bitmap> getTask() {
		return task;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getSlot() {
		return slot;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
