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
     * Friend's name
     */
    private String name;
    /**
     * Friend's status message.
     */
    private String description = "";
    /**
     * Display name of the user corresponding to this JID, "N/A" until set.
     */
    private String nickname = "N/A";
    /**
     * The avatar url of the user. null if the url is not presently set.
     */
    private String avatarUrl;

    /**
     * Status value
     */
    private int status;

    /**
     * jid, name and avatarUrl stay null and status stays 0. The nickname keeps "N/A" and the
     * description keeps "" until they are set.
     */
    public ContactInfo()
    {
    }

    /**
     * The nickname stays "N/A" and the description stays "". The jid may hold a mobile number
     * rather than a JID.
     */
    public ContactInfo(String jid, String name, String avatarUrl, int status)
    {
        this.jid = jid;
        this.name = name;
        this.avatarUrl = avatarUrl;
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
     * @return the name
     */
    public final String getName()
    {
        return name;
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
     * @param name
     *            the name to set
     */
    public final void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the nickname
     */
    public final String getNickname()
    {
        return nickname;
    }

    /**
     * @param nickname
     *            the nickname to set
     */
    public final void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    /**
     * @return the avatar Url the URL
     */
    public final String getAvatarUrl()
    {
        return avatarUrl;
    }

    /**
     * @param avatarUrl
     *            the avatarUrl to set
     */
    public final void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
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
     * @param description
     *            the description to set
     */
    public final void setDescription(String description)
    {
        this.description = description;
    }

}
