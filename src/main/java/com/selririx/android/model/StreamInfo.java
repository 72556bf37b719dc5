/*
 * Holds one call's measurements and billing figures as plain mutable fields, each with a getter
 * and a setter. The exceptions are failed, disconnected and onWifi, which have only setters.
 * Either constructor first writes the same defaults, and the longer one then copies thirteen call
 * values over them. No method validates, converts or derives anything, so a getter returns exactly
 * what was last stored, and reference fields can come back null.
 */
package com.selririx.android.model;

/**
 * Mutable holder for one call's analytics row. transactionId, networkType and disconnectReason default to "" and
 * cellularName to "N/A"; callId, callIp, uploadKbps and downloadKbps start as null.
 */
public final class StreamInfo {
    /**
     * Null until the long constructor or setCallId assigns it.
     */
    private String callId;
    /**
     * The float amounts default to 0, and no setter checks their range or sign.
     */
    private float detectedAmount;
    private float walletBalance;
    private float rechargeBalance;
    private String transactionId;
    /**
     * Assigned only by setTimestamp; otherwise it reads as 0.
     */
    private long timestamp;
    private long connectionTime;
    private String networkType;
    private int averageBitrate;
    private String disconnectReason;
    private boolean p2p;
    /**
     * Held as a long, but setVideoDuration accepts only an int, so a value above Integer.MAX_VALUE
     * can only come in through the long constructor.
     */
    private long videoDuration;
    private boolean sentXmpp;
    private boolean sentWebXmpp;
    /**
     * Null after either constructor, so getDetails returns null until setDetails is called.
     */
    private StreamDetails details;
    private String callIp;
    /**
     * The bandwidth figures are kept as strings, not numbers, and no parsing happens here.
     */
    private String downloadKbps;
    private String uploadKbps;
    private int bannerAdCount;
    private boolean interstitialRequested;
    /**
     * Starts at 0 in both constructors; only setReconnectCount changes it.
     */
    private int reconnectCount;
    private String cellularName;
    /**
     * Call outcome flags set while the call runs; the analytics table keeps no column for them.
     */
    private boolean failed;
    /**
     * disconnected and onWifi, like failed, stay false until their setters run, because no
     * constructor assigns them.
     */
    private boolean disconnected;
    private boolean onWifi;
    
    /**
     * timestamp and connectionTime are not assigned here, so both start at 0.
     */
    public StreamInfo() 
    {
        // The long constructor opens with these same sixteen assignments, so a new default must be
        // added in both places.
        this.detectedAmount = 0f;
        this.walletBalance = 0f;
        this.rechargeBalance = 0f;
        this.transactionId = "";
        this.networkType = "";
        this.averageBitrate = 0;
        this.disconnectReason = "";
        this.p2p = false;
        this.videoDuration = 0;
        this.sentXmpp = false;
        this.sentWebXmpp = false;
        this.details = null;
        this.bannerAdCount = 0;
        this.interstitialRequested = false;
        this.reconnectCount = 0;
        this.cellularName = "N/A";
    }
    
    /**
     * Resets every field to its default first, then overwrites only the values passed. transactionId,
     * walletBalance, rechargeBalance, sentXmpp, sentWebXmpp, reconnectCount and cellularName keep their defaults, and timestamp
     * stays 0. Passing null for networkType or disconnectReason stores null over the "" default.
     */
    public StreamInfo(String callId, float detectedAmount, long connectionTime, String networkType, int averageBitrate, String disconnectReason, boolean p2p, long videoDuration, String callIp, String downloadKbps, String uploadKbps, int bannerAdCount, boolean interstitialRequested) 
    {
        // Defaults come first, matching the no-arg constructor line for line, before the arguments
        // overwrite them.
        this.detectedAmount = 0f;
        this.walletBalance = 0f;
        this.rechargeBalance = 0f;
        this.transactionId = "";
        this.networkType = "";
        this.averageBitrate = 0;
        this.disconnectReason = "";
        this.p2p = false;
        this.videoDuration = 0;
        this.sentXmpp = false;
        this.sentWebXmpp = false;
        this.details = null;
        this.bannerAdCount = 0;
        this.interstitialRequested = false;
        this.reconnectCount = 0;
        this.cellularName = "N/A";
        // From here the arguments replace the defaults. A detectedAmount of 0 or an empty
        // disconnectReason looks the same as never having been set.
        this.callId = callId;
        this.detectedAmount = detectedAmount;
        this.connectionTime = connectionTime;
        this.networkType = networkType;
        this.averageBitrate = averageBitrate;
        this.disconnectReason = disconnectReason;
        this.p2p = p2p;
        this.videoDuration = videoDuration;
        this.callIp = callIp;
        this.downloadKbps = downloadKbps;
        this.uploadKbps = uploadKbps;
        this.bannerAdCount = bannerAdCount;
        this.interstitialRequested = interstitialRequested;
    }
    
    public final String getCallId() {
        return this.callId;
    }
    
    public final float getDetectedAmount() {
        return this.detectedAmount;
    }
    
    public final float getWalletBalance() {
        return this.walletBalance;
    }
    
    public final float getRechargeBalance() {
        return this.rechargeBalance;
    }
    
    public final String getTransactionId() {
        return this.transactionId;
    }
    
    public final long getTimestamp() {
        return this.timestamp;
    }
    
    public final long getConnectionTime() {
        return this.connectionTime;
    }
    
    public final String getNetworkType() {
        return this.networkType;
    }
    
    public final int getAverageBitrate() {
        return this.averageBitrate;
    }
    
    public final String getDisconnectReason() {
        return this.disconnectReason;
    }
    
    public final boolean isP2p() {
        return this.p2p;
    }
    
    public final long getVideoDuration() {
        return this.videoDuration;
    }
    
    public final boolean isSentXmpp() {
        return this.sentXmpp;
    }
    
    public final boolean isSentWebXmpp() {
        return this.sentWebXmpp;
    }
    
    public final StreamDetails getDetails() {
        return this.details;
    }
    
    public final String getCallIp() {
        return this.callIp;
    }
    
    public final String getDownloadKbps() {
        return this.downloadKbps;
    }
    
    public final String getUploadKbps() {
        return this.uploadKbps;
    }
    
    public final int getBannerAdCount() {
        return this.bannerAdCount;
    }
    
    public final boolean isInterstitialRequested() {
        return this.interstitialRequested;
    }
    
    public final int getReconnectCount() {
        return this.reconnectCount;
    }
    
    public final String getCellularName() {
        return this.cellularName;
    }
    
    public final void setCallId(String callId) {
        this.callId = callId;
    }
    
    public final void setDetectedAmount(float detectedAmount) {
        this.detectedAmount = detectedAmount;
    }
    
    public final void setWalletBalance(float walletBalance) {
        this.walletBalance = walletBalance;
    }
    
    public final void setRechargeBalance(float rechargeBalance) {
        this.rechargeBalance = rechargeBalance;
    }
    
    public final void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
    
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public final void setConnectionTime(int connectionTime) {
        // The int widens to a long, so this setter cannot store a connectionTime larger than
        // Integer.MAX_VALUE.
        this.connectionTime = connectionTime;
    }
    
    public final void setNetworkType(String networkType) {
        // Accepts null, which replaces the empty-string default; getNetworkType then returns null.
        this.networkType = networkType;
    }
    
    public final void setAverageBitrate(int averageBitrate) {
        this.averageBitrate = averageBitrate;
    }
    
    public final void setDisconnectReason(String disconnectReason) {
        // As with networkType, a null argument replaces the empty-string default.
        this.disconnectReason = disconnectReason;
    }
    
    public final void setP2p(boolean p2p) {
        this.p2p = p2p;
    }
    
    public final void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }
    
    public final void setSentXmpp(boolean sentXmpp) {
        this.sentXmpp = sentXmpp;
    }
    
    public final void setSentWebXmpp(boolean sentWebXmpp) {
        this.sentWebXmpp = sentWebXmpp;
    }
    
    public final void setDetails(StreamDetails details) {
        this.details = details;
    }
    
    public final void setCallIp(String callIp) {
        this.callIp = callIp;
    }
    
    public final void setDownloadKbps(String downloadKbps) {
        this.downloadKbps = downloadKbps;
    }
    
    public final void setUploadKbps(String uploadKbps) {
        this.uploadKbps = uploadKbps;
    }
    
    public final void setBannerAdCount(int bannerAdCount) {
        // Any int is kept as given, including negatives.
        this.bannerAdCount = bannerAdCount;
    }
    
    public final void setInterstitialRequested(boolean interstitialRequested) {
        this.interstitialRequested = interstitialRequested;
    }

    public final void setFailed(boolean failed) {
        this.failed = failed;
    }

    public final void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public final void setOnWifi(boolean onWifi) {
        this.onWifi = onWifi;
    }
    
    public final void setReconnectCount(int reconnectCount) {
        // Stores the given total as is; it does not add to the previous count.
        this.reconnectCount = reconnectCount;
    }
    
    public final void setCellularName(String cellularName) {
        // Replaces the N/A default; a null argument is stored as given.
        this.cellularName = cellularName;
    }
}
