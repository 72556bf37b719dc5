package com.selririx.android.cliyp;

/**
 * Receives a value-carrying action and requests to reset the search.
 */
public interface ActionListener {

	public void onActionWithValue(String value);
	public void resetSearch();
}
