package com.selririx.xmpp;

import com.selririx.android.model.Profile;

/**
 * A predicate on a Profile; return true to accept it.
 */
public interface StanzaFilter {
	public boolean onChatMessageStored(Profile profile);
}
