/*
 * Holds one chat row's data for LiveStreamChatAdapter: id, sender, text, colour and an optional
 * gift. The four-argument constructor fills the id, sender and text, and the gift, self, colour,
 * gift-flag and warning-flag values are set afterwards. markAsGift and markAsWarning only ever set
 * their flag, and nothing here clears it.
 */
package com.selririx.android.sliqlive.liveStream;

import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;

public final class LiveStreamChatMessage {
    /**
     * The adapter renders a message whose id is -1 as an invisible row.
     */
    private String messageId = null;
    private String senderId = null;
    private String senderName = null;
    private String messageText = null;
    private SliqLiveThemeGroup giftInfo = null;
    private int giftCount = 0;
    private boolean isSelf = false;
    /**
     * A hex colour without the leading '#', which the adapter prepends before parsing; the default
     * gives opaque black.
     */
    private String colorCode = "ff000000";
    private boolean isGiftMessage = false;
    private boolean isWarning = false;

    public LiveStreamChatMessage() {

    }

    public LiveStreamChatMessage(String chatId, String senderId, String senderName, String messageText) {
        this.messageId = chatId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.messageText = messageText;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final String getSenderId() {
        return senderId;
    }

    public final void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public final String getSenderName() {
        return senderName;
    }

    public final void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public final String getMessageText() {
        return messageText;
    }

    public final void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public final SliqLiveThemeGroup getGift() {
        return giftInfo;
    }

    public final void setGift(SliqLiveThemeGroup gift) {
        giftInfo = gift;
    }

    public final int getGiftCount() {
        return giftCount;
    }

    public final void setGiftCount(int count) {
        giftCount = count;
    }

    public final boolean isSelf() {
        return isSelf;
    }

    public final void setSelf(boolean self) {
        isSelf = self;
    }

    public final boolean isGift() {
        return isGiftMessage;
    }

    public final void markAsGift() {
        isGiftMessage = true;
    }

    public final String getColorCode() {
        return colorCode;
    }

    public final void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public final void markAsWarning() {
        isWarning = true;
    }

    public final boolean isWarning() {
        return isWarning;
    }
}
