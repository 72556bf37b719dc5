package com.selririx.xmpp;

import com.selririx.android.model.CallInfo;

/**
 * Callbacks for session connect, disconnect and error events, and for incoming call messages.
 */
public interface SessionListener {
	
	public void onConnected();
	
	public void onDisconnected();
	
	public void onError();

	public void onMessage(int type, CallInfo callInfo);
}
