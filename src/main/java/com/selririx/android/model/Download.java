/*
 * Holds the three strings of a quick-reply template as plain properties with no checks, so any of
 * them may be null.
 */
package com.selririx.android.model;

/**
 * A quick-reply message template.
 */
public class Download {
	/**
	 * The text shown for the template, kept apart from sentText, which is what gets sent.
	 */
	private String shownText;
	private String sentText;
	private String emojiPath;	// local path of an emoji image

	public String getShownText() {
		return shownText;
	}

	public void setShownText(String shownText) {
		this.shownText = shownText;
	}

	public String getSentText() {
		return sentText;
	}

	public void setSentText(String sentText) {
		this.sentText = sentText;
	}

	public String getEmojiPath() {
		return emojiPath;
	}

	public void setEmojiPath(String emojiPath) {
		this.emojiPath = emojiPath;
	}
}
