package com.selririx.xmpp;

import com.selririx.android.model.Listing;

/**
 * A mutable record of a message awaiting delivery or reading, with public fields. sent and read
 * start false, and body and subject are not set by the constructor.
 */
public final class PendingMessage {

    public Listing contact;

    public String jid;
    public String resource;
    public String status;
    public boolean incoming;
    public int retryCount;
    public boolean sent = false;
    public boolean read = false;
    public long timestamp;
    public String body;
    public String subject;

    public PendingMessage(Listing contact, String jid, String resource, String status, boolean incoming, int retryCount, long timestamp){
        this.contact = contact;
        this.jid = jid;
        this.resource = resource;
        this.status = status;
        this.incoming = incoming;
        this.retryCount = retryCount;
        this.timestamp=timestamp;

    }
}
