package com.selririx.android.sliqlive.liveStream;

import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;

/**
 * Callbacks for a user tapped, a user picture to load and a chat row bound.
 */
public interface StreamEventCallback {
    void onUserClicked(SliqLiveTimedLabel timedLabel);

    void loadUserPicture(SliqLiveTimedLabel timedLabel, Object userDetails, String eventName);

    void onChatRowBound();
}
