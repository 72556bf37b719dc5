package com.selririx.android.sliqlive.liveStream;

/**
 * Defaults: color "ff000000", heartIndex -1, not self. Only the three-argument constructor sets
 * key, which has no getter or setter.
 */
public final class StreamStyle {
    private String color = "ff000000";
    private String key;
    private String senderName;
    private String senderId;
    private int heartIndex = -1;
    private boolean self = false;

    public StreamStyle(String styleName, String labelDesc, String styleKey) {
        this.senderId = styleName;
        this.senderName = labelDesc;
        this.key = styleKey;
    }

    /**
     * Leaves senderId, senderName and key null.
     */
    public StreamStyle() {
    }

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

    public final int getHeartIndex() {
        return this.heartIndex;
    }

    public final void setHeartIndex(int heartIndex) {
        this.heartIndex = heartIndex;
    }

    public final boolean isSelf() {
        return this.self;
    }

    /**
     * Only sets self to true; nothing in this class clears it.
     */
    public final void markSelf() {
        this.self = true;
    }

    public final String getColor() {
        return this.color;
    }

    public final void setColor(String color) {
        this.color = color;
    }
}
