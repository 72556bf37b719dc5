package com.selririx.android.model;

/**
 * A wrapper class for storing a contact
 * 
 */
public final class ContactInfo
{

    /**
     * The jid or Mobile number.
     */
    private String jid;
    /**
     * Friend's host
     */
    private String host;
    /**
     * Friend's status message.
     */
    private String statusPhotoPath = "";
    /**
     * Photo path of the user corresponding to this JID, "N/A" until set.
     */
    private String photoPath = "N/A";
    /**
     * The avatar url of the user. null if the url is not presently set.
     */
    private String displayName;

    /**
     * Status value
     */
    private int status;

    /**
     * jid, host and displayName stay null and status stays 0. The photoPath keeps "N/A" and the
     * statusPhotoPath keeps "" until they are set.
     */
    public ContactInfo()
    {
    }

    /**
     * The photoPath stays "N/A" and the statusPhotoPath stays "". The jid may hold a mobile number
     * rather than a JID.
     */
    public ContactInfo(String jid, String host, String displayName, int status)
    {
        this.jid = jid;
        this.host = host;
        this.displayName = displayName;
        this.status = status;
    }

    /**
     * @return the jid || Mobile Number
     */
    public final String getJid()
    {
        return jid;
    }

    /**
     * @return the host
     */
    public final String getHost()
    {
        return host;
    }

    /**
     * @return the status
     */
    public final int getStatus()
    {
        return status;
    }

    /**
     * @param jid
     *            the jid or mobile number to set
     */
    public final void setJid(String jid)
    {
        this.jid = jid;
    }

    /**
     * @param host
     *            the host to set
     */
    public final void setHost(String host)
    {
        this.host = host;
    }

    /**
     * @return the photoPath
     */
    public final String getPhotoPath()
    {
        return photoPath;
    }

    /**
     * @param photoPath
     *            the photoPath to set
     */
    public final void setPhotoPath(String photoPath)
    {
        this.photoPath = photoPath;
    }

    /**
     * @return the avatar Url the URL
     */
    public final String getDisplayName()
    {
        return displayName;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public final void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * @param status
     *            the status to set
     */
    public final void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * @param statusPhotoPath
     *            the statusPhotoPath to set
     */
    public final void setStatusPhotoPath(String statusPhotoPath)
    {
        this.statusPhotoPath = statusPhotoPath;
    }

}
