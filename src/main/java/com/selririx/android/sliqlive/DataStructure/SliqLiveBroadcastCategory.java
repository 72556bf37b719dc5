/*
 * Describes a broadcast category as a Parcelable with a name, an id taken from the shared sequence
 * at construction, a tag id, a description and an integer system tag. CREATOR rebuilds instances
 * from a Parcel through the Parcel constructor.
 */
package com.selririx.android.sliqlive.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.selririx.android.sliqlive.SliqLiveConstants;

public class SliqLiveBroadcastCategory implements Parcelable
{
	private String name;
	private long id;
	private String tagId;
	private String description;
	private int systemTag;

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
		// id comes from SliqLiveConstants.nextSequence(), not from a clock.
		this.id = SliqLiveConstants.nextSequence();
		this.name = name;
		
		// This call dereferences name, so a null name fails here with NullPointerException; an
		// empty string is accepted.
		name.isEmpty();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
	 * field in one place without the other shifts every later read.
	 */
	public SliqLiveBroadcastCategory(Parcel in)
	{
		this.name = in.readString();
		this.id = in.readLong();
		this.tagId = in.readString();
		this.description = in.readString();
		this.systemTag = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.name);
		out.writeLong(this.id);
		out.writeString(this.tagId);
		out.writeString(this.description);
		out.writeInt(this.systemTag);
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final long getId()
	{
		return id;
	}

	public final String getTagId()
	{
		return tagId;
	}

	public final void setTagId(String tagId)
	{
		this.tagId = tagId;
	}

	public final String getDescription()
	{
		return description;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final int getSystemTag()
	{
		return systemTag;
	}

	public final void setSystemTag(int systemTag)
	{
		this.systemTag = systemTag;
	}
}
