/*
 * Callback that receives the integer status of a finished request.
 */
package com.selririx.cliyp.registration;

public interface ResultListener {

	void onRequestCompleted(int status);

}
