package com.selririx.xmpp;

/**
 * A predicate on a username; return true to accept that contact.
 */
public interface ContactFilter {
	public boolean onStreamChatMessageStored(String username);
}
