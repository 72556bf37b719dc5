package com.selririx.xmpp;

/**
 * Implemented by XMPPService to receive status changes and resets from the client.
 */
public interface ServiceCallbacks {
    void onStatusChanged(int status);
    void onReset();
}
