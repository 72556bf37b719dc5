/*
 * Called by ServerTimeTask on the UI thread with its result code and time.
 */
package com.selririx.android.phone.util;

public interface ServerTimeListener {
    void serverTimeReceived(int resultCode, long serverTime);
}
