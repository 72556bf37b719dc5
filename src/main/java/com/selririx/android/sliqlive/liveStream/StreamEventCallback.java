package com.selririx.android.sliqlive.liveStream;

import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;

/**
 * Callbacks for user updates, user events and the end of a stream.
 */
public interface StreamEventCallback {
    void onUserClicked(SliqLiveTimedLabel timedLabel);

    void loadUserPicture(SliqLiveTimedLabel timedLabel, Object userDetails, String eventName);

    void onChatRowBound();
}
