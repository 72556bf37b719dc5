package com.selririx.android.sliqlive;

/**
 * Start and stop callbacks; implementers must provide both.
 */
public abstract interface SliqLiveListener
{
    public abstract void onLiveNotificationsChanged();

    public abstract void onStop();
}
