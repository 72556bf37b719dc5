package com.selririx.xmpp;

import com.selririx.android.model.CallInfo;

/**
 * Told when a call request completes or fails, and when a media message is sent, fails to send or arrives.
 */
public interface SessionListener {
	
	public void callRequestCompleted();
	
	public void mediaMessageSendStatusChanged();
	
	public void mediaMessageReceived();

	public void callRequestFailed(int type, CallInfo callInfo);
}
