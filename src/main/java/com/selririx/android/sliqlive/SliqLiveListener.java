package com.selririx.android.sliqlive;

/**
 * Told when the live notifications change, and when they stop.
 */
public abstract interface SliqLiveListener
{
    public abstract void onLiveNotificationsChanged();

    public abstract void onStop();
}
