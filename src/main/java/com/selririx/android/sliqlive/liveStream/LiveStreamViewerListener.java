package com.selririx.android.sliqlive.liveStream;

import com.selririx.android.sliqlive.DataStructure.GiftPrice;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;

/**
 * Receives viewer-screen stream events: style and selection changes, paging, title, refresh,
 * viewer selection and updates, chat messages, key-value pairs, start and stop.
 */
public interface LiveStreamViewerListener {

    public void onStateChanged(StreamStyle style, boolean isContentChanged);

    public void onIndexChanged(int selectedIndex);

    public void onPageChanged(int position);

    public void onTitleChanged(String title);

    public void onRefresh();

    public void onViewerSelected(SliqLiveBroadcasterUserAllDetails streamDetails);

    public void onViewerUpdated(BroadcastMetadata broadcastMetadata, SliqLiveThemeGroup themeGroup, GiftPrice giftPrice);

    public void onStreamEvent(LiveStreamChatMessage chatMessage);

    public void onPairUpdated(String key, String value);

    public void onStart();

    public void onStop();
}
