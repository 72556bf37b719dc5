/*
 * Broadcaster screen that uses the base live-stream activity's behaviour unchanged.
 */
package com.selririx.android.sliqlive.liveStream;

public class BroadcasterLiveStreamActivity extends BaseLiveStreamActivity{
}
