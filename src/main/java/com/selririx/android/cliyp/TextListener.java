package com.selririx.android.cliyp;

/**
 * Notified when text arrives, carrying the sender's user id.
 */
public interface TextListener {
	public void onTextReceived(String userId);
}
