/*
 * Callback that receives the final integer status of a background request.
 */
package com.selririx.cliyp.registration;

public interface ContactIdListener {
    void sendContactIdToServerCompleted(int status);
}
