package com.selririx.android.sliqlive.liveStream;

import com.selririx.android.sliqlive.DataStructure.GiftPrice;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;

/**
 * Receives the events of the running live stream: errors and end requests (by code), chat,
 * gift and heart messages, viewers joining and leaving, balance, stream and user updates.
 */
public interface ErrorCallback {

    public void onError(int errorCode);

    public void onBroadcasterError(int errorCode);

    public void onViewerError(int errorCode);

    public void onBroadcastRequested(int errorCode);

    public void onViewerRequested(int errorCode);

    public void onHeartReceived(StreamStyle joinMessage, boolean showInChat);

    public void onUserJoined(String userId, String userName);

    public void onUserLeft(String userId);

    public void onDiamondBalanceChanged();

    public void onUserBasicInfo(SliqLiveBroadcasterUserAllDetails userDetails);

    public void onGiftReceived(BroadcastMetadata giftMessage, SliqLiveThemeGroup giftDetails, GiftPrice giftPrice);

    public void onChatMessage(LiveStreamChatMessage chatMessage);

    public void onStreamMetaUpdated();

    public void onStreamIpReceived();
}
