/*
 * Receives a call's ringing and, later, its answer with the call state at that moment.
 */
package com.selririx.android.cliyp;

public interface CallStateCallback {
	public void onCallAnswered(int state);

	public void onCallRinging();
}
