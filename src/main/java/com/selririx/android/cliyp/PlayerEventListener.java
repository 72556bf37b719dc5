package com.selririx.android.cliyp;

import com.selririx.android.model.ContactKey;

/**
 * The actions of a profile screen: block, unblock, call (audio only or with video) and chat.
 */
public interface PlayerEventListener {

	public void onBlockRequested();
	
	public void onCallRequested(ContactKey contactKey, boolean audioOnly);
	
	public void onUnblockRequested();
	
	public void onChatRequested();
}
