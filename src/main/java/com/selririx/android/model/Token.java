package com.selririx.android.model;

/**
 * A token with its expiry time.
 */
public class Token {
	private String value;
	private long expiry;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getExpiry() {
		return expiry;
	}

	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}
}
