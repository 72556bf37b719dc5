package com.selririx.android.cliyp;

/**
 * Receives the template a user picks to send, and the pick of a custom message.
 */
public interface ActionListener {

	public void onActionWithValue(String value);
	public void onCustomMessageSelected();
}
