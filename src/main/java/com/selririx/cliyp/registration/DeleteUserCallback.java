/*
 * Receives the status code produced by a user deletion request.
 */
package com.selririx.cliyp.registration;

public interface DeleteUserCallback {
	public void onStatusReceived(int status);
}
