package com.selririx.android.sliqlive;

/**
 * Start and stop callbacks; implementers must provide both.
 */
public abstract interface SliqLiveListener
{
    public abstract void onStart();

    public abstract void onStop();
}
