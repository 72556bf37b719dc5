/*
 * Callback a service implements so the call screen can be opened on request.
 */
package com.selririx.xmpp;

public interface CallScreenOpener {
    void openCallScreen();
}
