/*
 * Holds one image stored with a chat message as a plain mutable bean: its file name, raw bytes,
 * content type and pixel size, each set and read through its own getter and setter without checks.
 */
package com.selririx.android.model;

/**
 * A thumbnail or emoticon image stored with the chat messages.
 */
public class Attachment {
	private String name;	// file name
	/**
	 * The array is kept as given and returned as is, so changes made to it after setBytes show
	 * through getBytes.
	 */
	private byte[] bytes;
	private String contentType;
	private int width;
	private int height;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
