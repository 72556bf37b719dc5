package com.selririx.android.model;

/**
 * The side and video length of a call, kept with its analytics record.
 */
public class StreamDetails {
	private int role;	// 0 when this side started the call
	private long duration;	// video call duration

	public int getRole() {
		return role;
	}

	public long getDuration() {
		return duration;
	}
}
