package com.selririx.android.model;

/**
 * Mutable holder for one stream's listing data. title, location and category default to "" and
 * quality to "N/A"; streamId and the three URLs start as null.
 */
public final class StreamInfo {
    private String streamId;
    private float score;
    private float rank;
    private float rating;
    private String title;
    private long startTime;
    private long duration;
    private String location;
    private int viewerCount;
    private String category;
    private boolean live;
    private long endTime;
    private boolean watched;
    private boolean hidden;
    /**
     * Null until setDetails is called, so getDetails can return null.
     */
    private StreamDetails details;
    private String imageUrl;
    private String thumbUrl;
    private String webUrl;
    private int priority;
    private boolean pinned;
    /**
     * Starts at 0 in both constructors; only setRetryCount changes it.
     */
    private int retryCount;
    private String quality;
    /**
     * Call outcome flags set while the call runs; the analytics table keeps no column for them.
     */
    private boolean failed;
    private boolean disconnected;
    private boolean onWifi;
    
    /**
     * startTime and duration are not assigned here, so both start at 0.
     */
    public StreamInfo() 
    {
        this.score = 0f;
        this.rank = 0f;
        this.rating = 0f;
        this.title = "";
        this.location = "";
        this.viewerCount = 0;
        this.category = "";
        this.live = false;
        this.endTime = 0;
        this.watched = false;
        this.hidden = false;
        this.details = null;
        this.priority = 0;
        this.pinned = false;
        this.retryCount = 0;
        this.quality = "N/A";
    }
    
    /**
     * Resets every field to its default first, then overwrites only the values passed. title,
     * rank, rating, watched, hidden, retryCount and quality keep their defaults, and startTime
     * stays 0. Passing null for location or category stores null over the "" default.
     */
    public StreamInfo(String streamId, float score, long duration, String location, int viewerCount, String category, boolean live, long endTime, String imageUrl, String thumbUrl, String webUrl, int priority, boolean pinned) 
    {
        this.score = 0f;
        this.rank = 0f;
        this.rating = 0f;
        this.title = "";
        this.location = "";
        this.viewerCount = 0;
        this.category = "";
        this.live = false;
        this.endTime = 0;
        this.watched = false;
        this.hidden = false;
        this.details = null;
        this.priority = 0;
        this.pinned = false;
        this.retryCount = 0;
        this.quality = "N/A";
        this.streamId = streamId;
        this.score = score;
        this.duration = duration;
        this.location = location;
        this.viewerCount = viewerCount;
        this.category = category;
        this.live = live;
        this.endTime = endTime;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.webUrl = webUrl;
        this.priority = priority;
        this.pinned = pinned;
    }
    
    public final String getStreamId() {
        return this.streamId;
    }
    
    public final float getScore() {
        return this.score;
    }
    
    public final float getRank() {
        return this.rank;
    }
    
    public final float getRating() {
        return this.rating;
    }
    
    public final String getTitle() {
        return this.title;
    }
    
    public final long getStartTime() {
        return this.startTime;
    }
    
    public final long getDuration() {
        return this.duration;
    }
    
    public final String getLocation() {
        return this.location;
    }
    
    public final int getViewerCount() {
        return this.viewerCount;
    }
    
    public final String getCategory() {
        return this.category;
    }
    
    public final boolean isLive() {
        return this.live;
    }
    
    public final long getEndTime() {
        return this.endTime;
    }
    
    public final boolean isWatched() {
        return this.watched;
    }
    
    public final boolean isHidden() {
        return this.hidden;
    }
    
    public final StreamDetails getDetails() {
        return this.details;
    }
    
    public final String getImageUrl() {
        return this.imageUrl;
    }
    
    public final String getThumbUrl() {
        return this.thumbUrl;
    }
    
    public final String getWebUrl() {
        return this.webUrl;
    }
    
    public final int getPriority() {
        return this.priority;
    }
    
    public final boolean isPinned() {
        return this.pinned;
    }
    
    public final int getRetryCount() {
        return this.retryCount;
    }
    
    public final String getQuality() {
        return this.quality;
    }
    
    public final void setStreamId(String streamId) {
        this.streamId = streamId;
    }
    
    public final void setScore(float score) {
        this.score = score;
    }
    
    public final void setRank(float rank) {
        this.rank = rank;
    }
    
    public final void setRating(float rating) {
        this.rating = rating;
    }
    
    public final void setTitle(String title) {
        this.title = title;
    }
    
    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public final void setDuration(int duration) {
        this.duration = duration;
    }
    
    public final void setLocation(String location) {
        this.location = location;
    }
    
    public final void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }
    
    public final void setCategory(String category) {
        this.category = category;
    }
    
    public final void setLive(boolean live) {
        this.live = live;
    }
    
    public final void setEndTime(int endTime) {
        this.endTime = endTime;
    }
    
    public final void setWatched(boolean watched) {
        this.watched = watched;
    }
    
    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    public final void setDetails(StreamDetails details) {
        this.details = details;
    }
    
    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public final void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
    
    public final void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
    
    public final void setPriority(int priority) {
        this.priority = priority;
    }
    
    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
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
    
    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
    
    public final void setQuality(String quality) {
        this.quality = quality;
    }
}
