package com.selririx.android.cliyp;

/**
 * Implemented by views whose search state can be reset.
 */
public interface Dismissible {

	public void resetSearch();
}
