package com.selririx.android.model;

/**
 * Plain holder for one user's account data. status is never derived here, only set.
 */
public final class UserProfile {
    private String userId;
    private String userName;
    private String avatarUrl;
    private String email;
    private long timestamp;
    private int status;
    private String token;
    
    /**
     * Argument order differs from field order: userName comes first and userId fourth. status
     * always starts at 0.
     */
    public UserProfile(String userName, String avatarUrl, String email, String userId, long timestamp, String token) {
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.email = email;
        this.timestamp = timestamp;
        this.status = 0;
        this.token = token;
    }
    
    /**
     * Leaves every field null or 0, including status.
     */
    public UserProfile() {
    }
    
    public final String getUserId() {
        return this.userId;
    }
    
    public final void setUserId(String userId) {
        this.userId = userId;
    }
    
    public final String getUserName() {
        return this.userName;
    }
    
    public final void setUserName(String userName) {
        this.userName = userName;
    }
    
    public final String getAvatarUrl() {
        return this.avatarUrl;
    }
    
    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    
    public final String getEmail() {
        return this.email;
    }
    
    public final void setEmail(String email) {
        this.email = email;
    }
    
    public final long getTimestamp() {
        return this.timestamp;
    }
    
    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public final int getStatus() {
        return this.status;
    }
    
    public final void setStatus(int status) {
        this.status = status;
    }
    
    public final String getToken() {
        return this.token;
    }
    
    public final void setToken(String token) {
        this.token = token;
    }
}
