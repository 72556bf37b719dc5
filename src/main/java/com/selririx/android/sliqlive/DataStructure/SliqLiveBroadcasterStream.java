/*
 * Models one live stream: stream and broadcaster ids, broadcaster name, view count, a start
 * timestamp in seconds, thumbnail, category, title and tags, and carries it between components as
 * a Parcelable. Two instances are equal when their broadcaster ids match ignoring case, and
 * hashCode is built to agree with that. getElapsedMinutes turns the timestamp into a
 * minutes-since-start label. previewUrl and pendingUpdate live only in memory and are not
 * parcelled.
 */
package com.selririx.android.sliqlive.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.selririx.android.sliqlive.SliqLiveConstants;

import java.util.ArrayList;

public class SliqLiveBroadcasterStream implements Parcelable
{
	private long id;
	private boolean pendingUpdate = false;
	private String streamId = "";
	private String broadcasterId = "";
	private String broadcasterName = "";
	private int totalViews = 0;
	private long timeStamp = 0;
	private String thumb = "";
	private String previewUrl;
	private SliqLiveBroadcastCategory category;
	private String title = "";
	
	private ArrayList<String> tags = new ArrayList<String>();

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public SliqLiveBroadcasterStream createFromParcel(Parcel in)
		{
			return new SliqLiveBroadcasterStream(in);
		}

		public SliqLiveBroadcasterStream[] newArray(int size)
		{
			return new SliqLiveBroadcasterStream[size];
		}
	};
	
	/**
	 * Takes a fresh sequence id and installs a placeholder category with an empty name, which
	 * draws its own sequence id. This keeps category non-null until setCategory replaces it.
	 */
	public SliqLiveBroadcasterStream()
	{
		this.id = SliqLiveConstants.nextSequence();
		this.category = new SliqLiveBroadcastCategory("");
	}
	
	/**
	 * Mirrors writeToParcel field by field. tags is already an empty list from its initializer,
	 * and readStringList fills it. previewUrl stays null and pendingUpdate stays false because
	 * neither is in the parcel.
	 */
	public SliqLiveBroadcasterStream(Parcel in)
	{
		this.id = in.readLong();
		this.streamId = in.readString();
		this.broadcasterId = in.readString();
		this.broadcasterName = in.readString();
		this.totalViews = in.readInt();
		this.timeStamp = in.readLong();
		this.thumb = in.readString();
		this.category = in.readParcelable(SliqLiveBroadcastCategory.class.getClassLoader());
		this.title = in.readString();
		in.readStringList(this.tags);
	}

	public final long getId()
	{
		return id;
	}

	public final long getTimeStamp()
	{
		return timeStamp;
	}

	public final void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public final String getThumb()
	{
		return thumb;
	}

	public final void setThumb(String thumb)
	{
		this.thumb = thumb;
	}
	
	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof SliqLiveBroadcasterStream)
		{
			SliqLiveBroadcasterStream item = (SliqLiveBroadcasterStream) obj; 
			
			// Equality rests only on broadcasterId, compared case-insensitively, and ignores the
			// stream id, title and every other field. Two streams by the same broadcaster
			// therefore compare equal.
			if (this.broadcasterId.equalsIgnoreCase(item.broadcasterId))
				return true;		
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		int hash = 0;
		// Folds each character through upper then lower case, so ids that differ only in case hash
		// alike, matching equals. Example: "Ab" and "aB" both give 31*97+98 = 3105. Needs a
		// non-null broadcasterId, which starts as an empty string.
		for (int i = 0; i < this.broadcasterId.length(); i++)
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.broadcasterId.charAt(i)));
		return hash;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeLong(this.id);
		out.writeString(this.streamId);
		out.writeString(this.broadcasterId);
		out.writeString(this.broadcasterName);
		out.writeInt(this.totalViews);
		out.writeLong(this.timeStamp);
		out.writeString(this.thumb);
		out.writeParcelable(this.category, flags);
		out.writeString(title);
		out.writeStringList(this.tags);
       }

	public final String getBroadcasterId()
	{
		return broadcasterId;
	}

	public final void setBroadcasterId(String broadcasterId)
	{
		this.broadcasterId = broadcasterId;
	}

	public final int getTotalViews()
	{
		return totalViews;
	}

	public final void setTotalViews(int totalViews)
	{
		this.totalViews = totalViews;
	}

	public final String getBroadcasterName()
	{
		return broadcasterName;
	}

	public final void setBroadcasterName(String broadcasterName)
	{
		this.broadcasterName = broadcasterName;
	}

	public final String getStreamId()
	{
		return streamId;
	}

	public final void setStreamId(String streamId)
	{
		this.streamId = streamId;
	}

	public final ArrayList<String> getTags()
	{
		return tags;
	}

	public final void setTags(ArrayList<String> tags)
	{
		this.tags = tags;
	}

	public final void setCategory(SliqLiveBroadcastCategory category)
	{
		this.category = category;
	}

	public String toString()
	{
		return "id : " + this.id + " streamId : " + this.streamId + " broadcasterId : " + this.broadcasterId + " " +
									"broadcasterName : " + this.broadcasterName + " totalViews : " + totalViews +
									" timeStamp : " + timeStamp + " thumb : " + thumb + " category : " + category + " title + " + title + " tagsList : " + tags; 
	}
	
	public final String getElapsedMinutes()
	{
		long minutes;
		
		// Computes seconds elapsed since timeStamp, floored to whole minutes. Example: 130 s
		// elapsed gives 2, while 45 s gives 0 and a future timeStamp gives a negative value. The
		// next line raises both of those to 1.
		minutes = ((System.currentTimeMillis() / 1000) - timeStamp) / 60;
		
		return Long.toString(minutes > 1 ? minutes : 1); 
	}

	public final String getPreviewUrl()
	{
		return previewUrl;
	}

	public final void setPreviewUrl(String previewUrl)
	{
		this.previewUrl = previewUrl;
	}
	
	public final boolean isPendingUpdate()
	{
		return pendingUpdate;
	}

	public final void clearPendingUpdate()
	{
		pendingUpdate = false;
	}
}
