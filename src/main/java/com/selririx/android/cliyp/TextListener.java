package com.selririx.android.cliyp;

/**
 * Notified when the search text changes, carrying the new text.
 */
public interface TextListener {
	public void onSearchTextChanged(String text);
}
