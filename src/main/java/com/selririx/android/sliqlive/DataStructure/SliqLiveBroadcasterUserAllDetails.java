package com.selririx.android.sliqlive.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.selririx.xmpp.CustomHashMap;

import java.util.ArrayList;

/**
 * Parcelable: writeToParcel and the Parcel constructor must keep the same order. followerMap,
 * followingMap and tagline are not written, so after a round trip they are null.
 */
public class SliqLiveBroadcasterUserAllDetails implements Parcelable
{
	private String userId = null;
	private String userName = null;
	private String thumbnailUrl = null;
	private String displayName  = null;
	/**
	 * pageSize stays 0 until resetPageSize is called.
	 */
	private int pageSize = 0;
	private boolean online = false;
	private boolean following = false;
	private boolean muted = false;
	private int followerCount = 0;
	private int followingCount = 0;
	private int streamCount = 0;
	private int level = 0;
	private int viewerCount = 0;
	private int maxViewers = 0;
	private long startTime = 0;
	CustomHashMap followerMap = null;
	CustomHashMap followingMap = null;
	private ArrayList<String> badges = new ArrayList<String>();
	private String tagline = null;
	private boolean broadcaster = false;
	private int earnedCoins = 0;
	private int spentCoins = 0;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public SliqLiveBroadcasterUserAllDetails createFromParcel(
				Parcel in)
		{
			return new SliqLiveBroadcasterUserAllDetails(in);
		}

		public SliqLiveBroadcasterUserAllDetails[] newArray(int size)
		{
			return new SliqLiveBroadcasterUserAllDetails[size];
		}
	};

	public SliqLiveBroadcasterUserAllDetails()
	{

	}

	public SliqLiveBroadcasterUserAllDetails(Parcel in)
	{
		this.userId = in.readString();
		this.userName = in.readString();
		this.thumbnailUrl = in.readString();
		this.displayName = in.readString();
		this.pageSize = in.readInt();
		this.startTime = in.readLong();
		// Booleans travel as a single byte; only the value 1 reads as true.
		this.online = in.readByte() == 1;
		this.following = in.readByte() == 1;
		this.muted = in.readByte() == 1;
		this.followerCount = in.readInt();
		this.followingCount = in.readInt();
		this.streamCount = in.readInt();
		this.level = in.readInt();
		this.viewerCount = in.readInt();
		this.maxViewers = in.readInt();
		// badges is filled in place, so it must be non-null before this line.
		in.readStringList(this.badges);
	}
	
	/**
	 * The counts are stored as given, and both maps stay null.
	 */
	public SliqLiveBroadcasterUserAllDetails(String userid, String name, String thumb, String displayname, long showtime, int maxviews, int currviews, int follower, int following)
	{
		this.userId = userid;
		this.userName = name;
		this.displayName = displayname;
		this.thumbnailUrl = thumb;
		this.viewerCount = currviews;
		this.maxViewers = maxviews;
		this.followerCount = follower;
		this.followingCount = following;	
		this.startTime = showtime;
	}
	
	/**
	 * The counts are taken from the map sizes at construction, so both maps must be non-null.
	 * Later changes to the maps do not update the counts.
	 */
	public SliqLiveBroadcasterUserAllDetails(String userid, String name, String thumb, String displayname, long showtime, int maxviews, int currviews, CustomHashMap followerMap, CustomHashMap followingMap)
	{
		this.userId = userid;
		this.userName = name;
		this.displayName = displayname;
		this.thumbnailUrl = thumb;
		this.viewerCount = currviews;
		this.maxViewers = maxviews;
		this.followerMap = followerMap;
		this.followingMap = followingMap;	
		this.startTime = showtime;
		this.followerCount = followerMap.size();
		this.followingCount = followingMap.size();
	}
	

	public final CustomHashMap getFollowerMap()
	{
		return followerMap;
	}
	
	public final CustomHashMap getFollowingMap()
	{
		return followingMap;
	}
	
	public final String getUserId()
	{
		return userId;
	}

	public final void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	public final String getUserName()
	{
		return userName;
	}

	public final void setUserName(String name)
	{
		this.userName = name;
	}

	public final String getThumbnailUrl()
	{
		return thumbnailUrl;
	}
	
	public final int getPageSize()
	{
		return pageSize;
	}
	
	public final void resetPageSize()
	{
		this.pageSize = 20;
		
	}
	
	public final boolean isOnline()
	{
		return online;
	}
	
	public final void setOnline(boolean status)
	{
		this.online = status;
	}
	
	public final boolean isFollowing()
	{
		return following;
	}
	
	public final void setFollowing(boolean status)
	{
		this.following = status;
	}
	
	public final boolean isMuted()
	{
		return muted;
	}
	
	public final void setMuted(boolean status)
	{
		this.muted = status;
	}
	
	public final int getFollowerCount()
	{
		return followerCount;
	}
	
	public final void resetFollowerCount()
	{
		this.followerCount = 23;
	}
	
	public final int getFollowingCount()
	{
		return followingCount;
	}
	
	public final void resetFollowingCount()
	{
		this.followingCount = 44;
	}
	
	public final int getStreamCount()
	{
		return streamCount;
	}
	
	public final void resetStreamCount()
	{
		this.streamCount = 244;
	}
	
	public final int getLevel()
	{
		return level;
	}
	
	public final int getViewerCount()
	{
		return viewerCount;
	}
	
	public final int getMaxViewers()
	{
		return maxViewers;
	}
	
	public final String getDisplayName()
	{
		return displayName;
	}
	
	public final long getStartTime()
	{
		return startTime;
	}
	
	public final void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	public final void setBroadcaster(boolean broadcaster)
	{
		this.broadcaster = broadcaster;
	}
	
	// The coin count is kept in viewerCount and the tag count in pageSize.
	public final void clearCoins()
	{
		this.viewerCount = 0;
	}
	
	public final void clearTags()
	{
		this.pageSize = 0;
	}
	
	public final void clearFollowers()
	{
		this.followerCount = 0;
	}
	
	public final void clearFollowings()
	{
		this.followingCount = 0;
	}
	
	public final int getEarnedCoins()
	{
		return earnedCoins;
	}
	
	public final int getSpentCoins()
	{
		return spentCoins;
	}
	
	public final String getTagline()
	{
		return tagline;
	}
	
	public final void setTagline(String tagline)
	{
		this.tagline = tagline;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		if (obj instanceof SliqLiveBroadcasterUserAllDetails)
		{
			SliqLiveBroadcasterUserAllDetails other = (SliqLiveBroadcasterUserAllDetails) obj;
			
			return this.userId != null && this.userId.equals(other.userId);
		}
		
		if (obj instanceof SliqLiveBroadcasterStream)
		{
			SliqLiveBroadcasterStream item = (SliqLiveBroadcasterStream) obj; 
			
			if (this.userId != null && this.userId.equals(item.getBroadcasterId()))
				return true;		
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		// This throws if userId was never set, because the no-argument constructor leaves it null.
		return this.userId.hashCode();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.userId);
		out.writeString(this.userName);
		out.writeString(this.thumbnailUrl);
		out.writeString(this.displayName);
		out.writeInt(this.pageSize);
		out.writeLong(this.startTime);
		out.writeByte((byte)(this.online ? 1 : 0));
		out.writeByte((byte)(this.following ? 1 : 0));
		out.writeByte((byte)(this.muted ? 1 : 0));
		out.writeInt(this.followerCount);
		out.writeInt(this.followingCount);
		out.writeInt(this.streamCount);
		out.writeInt(this.level);
		out.writeInt(this.viewerCount);
		out.writeInt(this.maxViewers);
		out.writeStringList(this.badges);
	}

}
