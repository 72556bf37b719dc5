package com.selririx.xmpp;

import com.selririx.android.model.Profile;

/**
 * Told when a chat message has been stored; returns true when the screen showed it.
 */
public interface StanzaFilter {
	public boolean onChatMessageStored(Profile profile);
}
