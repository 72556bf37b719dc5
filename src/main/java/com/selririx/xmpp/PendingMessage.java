package com.selririx.xmpp;

import com.selririx.android.model.Listing;

/**
 * A media message left for a call, waiting for its file and thumbnail to upload, with public fields.
 * fileUploaded and thumbUploaded start false, and fileUrl and thumbUrl are not set by the constructor.
 */
public final class PendingMessage {

    public Listing contact;

    public String messageId;
    public String filePath;
    public String thumbPath;
    public boolean audio;
    public int duration;
    public boolean fileUploaded = false;
    public boolean thumbUploaded = false;
    public long timestamp;
    public String fileUrl;
    public String thumbUrl;

    public PendingMessage(Listing contact, String messageId, String filePath, String thumbPath, boolean audio, int duration, long timestamp){
        this.contact = contact;
        this.messageId = messageId;
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.audio = audio;
        this.duration = duration;
        this.timestamp=timestamp;

    }
}
