package com.selririx.xmpp;

/**
 * Told by the client of each login status and when the roster request has completed.
 */
public interface ServiceCallbacks {
    void loginNotificationReceived(int status);
    void rosterRequestCompleted();
}
