package com.selririx.xmpp;

/**
 * Told when a stream chat message has been stored.
 */
public interface ContactFilter {
	public boolean onStreamChatMessageStored(String username);
}
