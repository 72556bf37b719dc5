package com.selririx.android.sliqlive.liveStream;

/**
 * Plain holder with no validation. Fields stay null or 0 until set, and getters return them as
 * stored.
 */
public final class BroadcastMetadata {
    private String title;
    private String subtitle;
    private int count;
    private String imageUrl;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
