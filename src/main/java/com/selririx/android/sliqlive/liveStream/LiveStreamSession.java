/*
 * Stores one live stream's state through plain getters and setters: owner and session id, title
 * and tags, location, video size and frame rate, the live flag, counters and a thumbnail URL.
 * initialized and thumbnailLoaded are one-way flags with a mark method and no way to clear them.
 * createDefault builds a new live session for the local user, taking the id from the XMPPClient
 * singleton and a display name from a friends-database listing, and titles it with the current
 * local time and date.
 */
package com.selririx.android.sliqlive.liveStream;

import android.content.Context;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;
import com.selririx.xmpp.XMPPClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Mutable holder for one stream's metadata and its viewers, joined viewers, events and tags, with no
 * synchronization. The collection getters return the stored objects themselves, so changes made by
 * callers alter the session.
 */
public final class LiveStreamSession {

    /**
     * Stays null until setSessionId is called.
     */
    private String sessionId = null;

    private String streamTitle;

    private Context context = null;

    private SliqLiveBroadcasterUserAllDetails userDetails;

    private int state = 0;

    private long startTime = 0;
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Starts as an empty string, not null, unlike streamTitle and streamAddress.
     */
    private String location = "";

    private int width = 0;
    private int height = 0;
    private int frameRate = 0;

    private boolean live = false;

    private String streamAddress;

    private int duration = 0;

    private boolean thumbnailLoaded = false;

    private String thumbnailUrl = null;

    private HashMap<String, SliqLiveBroadcasterUserAllDetails> viewers = new HashMap<String, SliqLiveBroadcasterUserAllDetails>();

    private HashMap<String, BroadcastMetadata> gifters = new HashMap<String, BroadcastMetadata>();

    private int viewerCount = 0;

    private int peopleCount = 0;

    private int heartCount = 0;

    private int coinsEarned = 0;

    private boolean initialized = false;

    private ArrayList<SliqLiveTimedLabel> viewerList = new ArrayList<SliqLiveTimedLabel>();

    private ArrayList<LiveStreamChatMessage> events = new ArrayList<LiveStreamChatMessage>();

    private ArrayList<String> tags = new ArrayList<String>();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SliqLiveBroadcasterUserAllDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(SliqLiveBroadcasterUserAllDetails userDetails) {
        this.userDetails = userDetails;
    }

    public String getStreamTitle() {
        return streamTitle;
    }

    public void setStreamTitle(String streamTitle) {
        this.streamTitle = streamTitle;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public HashMap<String, SliqLiveBroadcasterUserAllDetails> getViewers() {
        return viewers;
    }

    public ArrayList<SliqLiveTimedLabel> getViewerList() {
        return viewerList;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Replaces the list reference, so getTags afterwards returns the caller's list itself.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /** Gift messages by sender id. */
    public HashMap<String, BroadcastMetadata> getGifters() {
        return gifters;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public void setViewerCount(int viewerCount) {
        this.viewerCount = viewerCount;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public int getHeartCount() {
        return heartCount;
    }

    public void setHeartCount(int heartCount) {
        this.heartCount = heartCount;
    }

    public int getCoinsEarned() {
        return coinsEarned;
    }

    public void setCoinsEarned(int coinsEarned) {
        this.coinsEarned = coinsEarned;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * There is no way to clear this flag, so once set, isInitialized stays true for this object.
     */
    public void markInitialized() {
        this.initialized = true;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public String getStreamAddress() {
        return streamAddress;
    }

    public void setStreamAddress(String streamAddress) {
        this.streamAddress = streamAddress;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Every call builds new objects. Only the user details, live flag, empty tag list and title
     * are set, and everything else keeps its field default.
     */
    public static LiveStreamSession createDefault() {

        // Both formats use the default locale and time zone. The title ends in a 12-hour time with
        // its AM/PM marker, a comma, then a two-digit day and short month name.
        SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat df = new SimpleDateFormat("dd MMM");
        df.setTimeZone(TimeZone.getDefault());
        df2.setTimeZone(TimeZone.getDefault());
        Date date = new Date();
        String DateToStr = df2.format(date) + ", " + df.format(date);


        ArrayList<String> tags = new ArrayList<>();
        LiveStreamSession liveStreamSession = new LiveStreamSession();
        SliqLiveBroadcasterUserAllDetails userDetails = new SliqLiveBroadcasterUserAllDetails();
        ContactKey mMyKey = new ContactKey("123456789012345678", null);
        Listing mListing;
        mListing = XMPPClient.getInstanse().friendsDataBase.getContactById(mMyKey);
        // A null status name becomes an empty string, so the user name is never null. The user id
        // comes separately from getMyID.
        String userSNS = mListing.getStatusName();
        if (userSNS == null) {
            userSNS = "";
        }
        userDetails.setUserId(XMPPClient.getInstanse().getMyID());
        userDetails.setUserName(userSNS);
        liveStreamSession.setUserDetails(userDetails);
        // Marked live, unlike the fallback session built in LiveStreamPlayerActivity, which sets
        // live to false.
        liveStreamSession.setLive(true);
        liveStreamSession.setTags(tags);
        // Gives "Live ", the user id, a space, then the time and date text built above.
        liveStreamSession.setStreamTitle("Live " + XMPPClient.getInstanse().getMyID() + " " + DateToStr);

        return liveStreamSession;
    }

    public boolean isThumbnailLoaded() {
        return thumbnailLoaded;
    }

    /**
     * One-way like markInitialized, with no method to reset it.
     */
    public void markThumbnailLoaded() {
        this.thumbnailLoaded = true;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * LiveStreamPlayerActivity loads a background only when this is non-null and at least two
     * characters long.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
