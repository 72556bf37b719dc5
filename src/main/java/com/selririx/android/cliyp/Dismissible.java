package com.selririx.android.cliyp;

/**
 * Told when the connection is lost while a request is pending.
 */
public interface Dismissible {

	public void onConnectionLost();
}
