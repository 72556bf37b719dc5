/*
 * Carries one chat message: the stream it belongs to, its sender id and host, its text, a
 * timestamp, a status and a message id. Every field is read and written through plain getters and
 * setters with no checks.
 */
package com.selririx.android.model;

public final class UserProfile {
    private String streamId;
    private String senderId;
    private String senderHost;
    private String text;
    private long timestamp;
    private int status;
    private String messageId;
    
    /**
     * Argument order differs from field order: senderId comes first and streamId fourth. status
     * always starts at 0.
     */
    public UserProfile(String senderId, String senderHost, String text, String streamId, long timestamp, String messageId) {
        this.streamId = streamId;
        this.senderId = senderId;
        this.senderHost = senderHost;
        this.text = text;
        this.timestamp = timestamp;
        this.status = 0;
        this.messageId = messageId;
    }
    
    /**
     * Leaves every string null and both timestamp and status at 0, so callers must set whatever
     * they later read.
     */
    public UserProfile() {
    }
    
    public final String getStreamId() {
        return this.streamId;
    }
    
    public final void setStreamId(String streamId) {
        this.streamId = streamId;
    }
    
    public final String getSenderId() {
        return this.senderId;
    }
    
    public final void setSenderId(String senderId) {
        this.senderId = senderId;
    }
    
    public final String getSenderHost() {
        return this.senderHost;
    }
    
    public final void setSenderHost(String senderHost) {
        this.senderHost = senderHost;
    }
    
    public final String getText() {
        return this.text;
    }
    
    public final void setText(String text) {
        this.text = text;
    }
    
    public final long getTimestamp() {
        return this.timestamp;
    }
    
    public final void setTimestamp(long timestamp) {
        // Stored as given; nothing here fixes its unit or range.
        this.timestamp = timestamp;
    }
    
    public final int getStatus() {
        return this.status;
    }
    
    public final void setStatus(int status) {
        // Any int is stored; the six-argument constructor starts status at 0, and only this setter
        // changes it.
        this.status = status;
    }
    
    public final String getMessageId() {
        return this.messageId;
    }
    
    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
