package com.selririx.android.cliyp;

import com.selririx.android.model.ContactKey;

/**
 * Player callbacks. isAutoChange tells an automatic media change from a user-initiated one.
 */
public interface PlayerEventListener {

	public void onBlockRequested();
	
	public void onCallRequested(ContactKey contactKey, boolean isAutoChange);
	
	public void onUnblockRequested();
	
	public void onChatRequested();
}
