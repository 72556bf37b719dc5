/*
 * Describes one broadcaster's stream entry: broadcaster and stream ids, display name, location, a
 * numeric stream status, title, a timestamp, and two counters, watched and seen.
 */
package com.selririx.android.sliqlive.DataStructure;

/**
 * Plain value holder: setters store values as given with no checks. Ints default to 0, timeStamp to
 * 0 and strings to null until set.
 */
public final class SliqLiveUserProfile
{
	private String broadcasterId;
	private String streamId;
	private String broadcasterName;
	private String location;
	/**
	 * Stored as a raw int; no values are defined or checked here.
	 */
	private int streamStatus;
	private String title;
	/**
	 * Kept in whatever unit the caller supplies; nothing here converts or compares it.
	 */
	private long timeStamp;
	
	/**
	 * watched and seen are independent counters, and nothing here keeps one in step with the
	 * other.
	 */
	private int watched;
	private int seen;
	
	public final int getWatched()
	{
		return watched;
	}
	
	public final void setWatched(int watched)
	{
		this.watched = watched;
	}
	
	public final int getSeen()
	{
		return seen;
	}
	
	public final void setSeen(int seen)
	{
		this.seen = seen;
	}
	
	public final String getBroadcasterId()
	{
		return broadcasterId;
	}
	
	public final void setBroadcasterId(String broadcasterId)
	{
		this.broadcasterId = broadcasterId;
	}
	
	public final String getBroadcasterName()
	{
		return broadcasterName;
	}
	
	public final void setBroadcasterName(String broadcasterName)
	{
		this.broadcasterName = broadcasterName;
	}
	
	public final String getLocation()
	{
		return location;
	}
	
	public final void setLocation(String location)
	{
		this.location = location;
	}
	
	public final int getStreamStatus()
	{
		return streamStatus;
	}
	
	public final void setStreamStatus(int streamStatus)
	{
		this.streamStatus = streamStatus;
	}
	
	public final String getTitle()
	{
		return title;
	}
	
	public final void setTitle(String title)
	{
		this.title = title;
	}
	
	public final long getTimeStamp()
	{
		return timeStamp;
	}
	
	public final void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}
	
	public final String getStreamId()
	{
		return streamId;
	}
	
	public final void setStreamId(String streamId)
	{
		this.streamId = streamId;
	}
}
