package com.selririx.android.model;

/**
 * A quick-reply message template.
 */
public class Download {
	private String mimeType;	// text shown
	private String url;	// text sent
	private String etag;	// local path of an emoji image

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}
}
