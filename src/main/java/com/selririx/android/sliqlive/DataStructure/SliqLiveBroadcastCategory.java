package com.selririx.android.sliqlive.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.selririx.android.sliqlive.SliqLiveConstants;

/**
 * Parcelable: writeToParcel and the Parcel constructor must keep the same field order and types,
 * or every later field is read wrongly.
 */
public class SliqLiveBroadcastCategory implements Parcelable
{
	private String name;
	private long createdAt;
	private String thumbnailUrl;
	private String iconUrl;
	private int sortOrder;

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public SliqLiveBroadcastCategory createFromParcel(Parcel in)
		{
			return new SliqLiveBroadcastCategory(in);
		}

		public SliqLiveBroadcastCategory[] newArray(int size)
		{
			return new SliqLiveBroadcastCategory[size];
		}
	};

	public SliqLiveBroadcastCategory(String name)
	{
		// createdAt comes from SliqLiveConstants.nextSequence(), not from a clock.
		this.createdAt = SliqLiveConstants.nextSequence();
		this.name = name;
		
		// The result is unused, but the call throws NullPointerException for a null name, so this
		// constructor never accepts null.
		name.isEmpty();
	}

	public SliqLiveBroadcastCategory(Parcel in)
	{
		this.name = in.readString();
		this.createdAt = in.readLong();
		this.thumbnailUrl = in.readString();
		this.iconUrl = in.readString();
		this.sortOrder = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.name);
		out.writeLong(this.createdAt);
		out.writeString(this.thumbnailUrl);
		out.writeString(this.iconUrl);
		out.writeInt(this.sortOrder);
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final long getCreatedAt()
	{
		return createdAt;
	}

	public final String getThumbnailUrl()
	{
		return thumbnailUrl;
	}

	public final void setThumbnailUrl(String thumbnailUrl)
	{
		this.thumbnailUrl = thumbnailUrl;
	}

	public final String getIconUrl()
	{
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public final int getSortOrder()
	{
		return sortOrder;
	}

	public final void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}
}
