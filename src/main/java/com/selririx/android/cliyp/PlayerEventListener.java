package com.selririx.android.cliyp;

import com.selririx.android.model.ContactKey;

/**
 * Player callbacks. isAutoChange tells an automatic media change from a user-initiated one.
 */
public interface PlayerEventListener {

	public void onPlay();
	
	public void onMediaChanged(ContactKey contactKey, boolean isAutoChange);
	
	public void onPause2();
	
	public void onStop2();
}
