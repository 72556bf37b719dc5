package com.selririx.android.sliqlive.liveStream;

import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;

/**
 * Callbacks for user updates, user events and the end of a stream.
 */
public interface StreamEventCallback {
    void onUserUpdated(SliqLiveTimedLabel timedLabel);

    void onUserEventReceived(SliqLiveTimedLabel timedLabel, Object userDetails, String eventName);

    void onStreamEnded();
}
