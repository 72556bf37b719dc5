/*
 * Mutable holder for a sender's id and name, a count and a gift id, each read and written through
 * plain getters and setters. Fields start null or zero, and nothing here checks or limits them.
 */
package com.selririx.android.sliqlive.liveStream;

public final class BroadcastMetadata {
    private String senderId;
    private String senderName;
    private int count;
    private String giftId;

    public final String getSenderId() {
        return this.senderId;
    }

    public final void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public final String getSenderName() {
        return this.senderName;
    }

    public final void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getGiftId() {
        return this.giftId;
    }

    public final void setGiftId(String giftId) {
        this.giftId = giftId;
    }
}
