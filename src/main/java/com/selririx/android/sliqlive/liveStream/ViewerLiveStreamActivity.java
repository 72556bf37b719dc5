/*
 * Empty subclass that inherits all behavior from BaseLiveStreamActivity unchanged.
 */
package com.selririx.android.sliqlive.liveStream;

public class ViewerLiveStreamActivity extends BaseLiveStreamActivity {
}
