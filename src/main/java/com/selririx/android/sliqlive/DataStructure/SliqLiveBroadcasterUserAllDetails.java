/*
 * Holds the full profile of a user: identity, status text, social counts and flags, coin and
 * diamond balances, badges, and optional follower and following maps. It is Parcelable, but only
 * part of its state crosses a parcel. The maps, tagline, broadcaster flag and earned and spent
 * coins are not written, so they come back at their defaults. equals identifies a user by userId
 * and also accepts a SliqLiveBroadcasterStream whose broadcaster id is the same string.
 */
package com.selririx.android.sliqlive.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.selririx.xmpp.CustomHashMap;

import java.util.ArrayList;

public class SliqLiveBroadcasterUserAllDetails implements Parcelable
{
	private String userId = null;
	private String userName = null;
	private String thumbnailUrl = null;
	private String statusMessage  = null;
	/**
	 * tagCount stays 0 until resetTagCount is called.
	 */
	private int tagCount = 0;
	private boolean muted = false;
	private boolean blocked = false;
	private boolean following = false;
	private int followerCount = 0;
	private int followingCount = 0;
	private int streamCount = 0;
	private int level = 0;
	private int coinCount = 0;
	private int diamondCount = 0;
	private long lastBroadcastTime = 0;
	/**
	 * These maps are package-private and stay null unless the map-taking constructor supplies
	 * them. The getters return these references directly.
	 */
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

	/**
	 * Must read in the same order writeToParcel writes. Each boolean comes back from a single
	 * byte, where 1 means true. badges is filled in place, relying on its initializer.
	 */
	public SliqLiveBroadcasterUserAllDetails(Parcel in)
	{
		this.userId = in.readString();
		this.userName = in.readString();
		this.thumbnailUrl = in.readString();
		this.statusMessage = in.readString();
		this.tagCount = in.readInt();
		this.lastBroadcastTime = in.readLong();
		this.muted = in.readByte() == 1;
		this.blocked = in.readByte() == 1;
		this.following = in.readByte() == 1;
		this.followerCount = in.readInt();
		this.followingCount = in.readInt();
		this.streamCount = in.readInt();
		this.level = in.readInt();
		this.coinCount = in.readInt();
		this.diamondCount = in.readInt();
		in.readStringList(this.badges);
	}
	
	/**
	 * Parameter names do not match the fields they fill: currviews becomes coinCount, maxviews
	 * becomes diamondCount, and displayname becomes statusMessage.
	 */
	public SliqLiveBroadcasterUserAllDetails(String userid, String name, String thumb, String displayname, long showtime, int maxviews, int currviews, int follower, int following)
	{
		this.userId = userid;
		this.userName = name;
		this.statusMessage = displayname;
		this.thumbnailUrl = thumb;
		this.coinCount = currviews;
		this.diamondCount = maxviews;
		this.followerCount = follower;
		this.followingCount = following;	
		this.lastBroadcastTime = showtime;
	}
	
	/**
	 * Uses the same mapping as the count-taking constructor, but keeps both maps and derives the
	 * counts from their sizes at this moment. Later changes to the maps do not update the counts,
	 * and both maps must be non-null.
	 */
	public SliqLiveBroadcasterUserAllDetails(String userid, String name, String thumb, String displayname, long showtime, int maxviews, int currviews, CustomHashMap followerMap, CustomHashMap followingMap)
	{
		this.userId = userid;
		this.userName = name;
		this.statusMessage = displayname;
		this.thumbnailUrl = thumb;
		this.coinCount = currviews;
		this.diamondCount = maxviews;
		this.followerMap = followerMap;
		this.followingMap = followingMap;	
		this.lastBroadcastTime = showtime;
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
	
	public final int getTagCount()
	{
		return tagCount;
	}
	
	public final void resetTagCount()
	{
		this.tagCount = 20;
		
	}
	
	public final boolean isMuted()
	{
		return muted;
	}
	
	public final void setMuted(boolean status)
	{
		this.muted = status;
	}
	
	public final boolean isBlocked()
	{
		return blocked;
	}
	
	public final void setBlocked(boolean status)
	{
		this.blocked = status;
	}
	
	public final boolean isFollowing()
	{
		return following;
	}
	
	public final void setFollowing(boolean status)
	{
		this.following = status;
	}
	
	public final int getFollowerCount()
	{
		return followerCount;
	}
	
	/**
	 * Writes a fixed constant without consulting followerMap; clearFollowers sets the count back
	 * to 0.
	 */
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
	
	public final int getCoinCount()
	{
		return coinCount;
	}
	
	public final int getDiamondCount()
	{
		return diamondCount;
	}
	
	public final String getStatusMessage()
	{
		return statusMessage;
	}
	
	public final long getLastBroadcastTime()
	{
		return lastBroadcastTime;
	}
	
	public final void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}
	
	public final void setBroadcaster(boolean broadcaster)
	{
		this.broadcaster = broadcaster;
	}
	
	public final void clearCoins()
	{
		this.coinCount = 0;
	}
	
	public final void clearTags()
	{
		this.tagCount = 0;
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
		// The identity check comes first, so an instance with a null userId still equals itself.
		if (obj == this)
			return true;
		
		if (obj instanceof SliqLiveBroadcasterUserAllDetails)
		{
			SliqLiveBroadcasterUserAllDetails other = (SliqLiveBroadcasterUserAllDetails) obj;
			
			// An exact, case-sensitive match; a null userId never matches another object.
			return this.userId != null && this.userId.equals(other.userId);
		}
		
		if (obj instanceof SliqLiveBroadcasterStream)
		{
			SliqLiveBroadcasterStream item = (SliqLiveBroadcasterStream) obj; 
			
			// A stream counts as equal when its broadcaster id matches userId exactly. So a
			// details object passed to contains or indexOf on a list of streams matches that
			// user's stream.
			if (this.userId != null && this.userId.equals(item.getBroadcasterId()))
				return true;		
		}
		
		return false;
	}

	@Override
	public int hashCode()
	{
		// Requires a non-null userId and agrees with the details-to-details branch of equals.
		return this.userId.hashCode();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Each boolean goes out as one byte, 1 or 0. The field order here is the contract the Parcel
	 * constructor reads back.
	 */
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.userId);
		out.writeString(this.userName);
		out.writeString(this.thumbnailUrl);
		out.writeString(this.statusMessage);
		out.writeInt(this.tagCount);
		out.writeLong(this.lastBroadcastTime);
		out.writeByte((byte)(this.muted ? 1 : 0));
		out.writeByte((byte)(this.blocked ? 1 : 0));
		out.writeByte((byte)(this.following ? 1 : 0));
		out.writeInt(this.followerCount);
		out.writeInt(this.followingCount);
		out.writeInt(this.streamCount);
		out.writeInt(this.level);
		out.writeInt(this.coinCount);
		out.writeInt(this.diamondCount);
		out.writeStringList(this.badges);
	}

}
