/*
 * Groups a list of GiftPrice items under an id, with a description, image URL, diamond value and
 * colour string. Every setter stores its argument as given.
 */
package com.selririx.android.sliqlive.DataStructure;

import java.util.ArrayList;

public final class SliqLiveThemeGroup
{
	private long id;
	/**
	 * getItems returns this list itself and setItems replaces the reference, so callers share one
	 * list with the group.
	 */
	ArrayList<GiftPrice> items = new ArrayList<GiftPrice>();
	
	public final long getId()
	{
		return id;
	}
	
	public final ArrayList<GiftPrice> getItems()
	{
		return items;
	}
	
	public final void setItems(ArrayList<GiftPrice> list)
	{
		items = list;
	}
	
	public final void setId(long value)
	{
		id = value;
	}
	
	private String description;
	public final String getDescription()
	{
		return description;
	}
	public final void setDescription(String description)
	{
		this.description = description;
	}
	public final String getImageUrl()
	{
		return imageUrl;
	}
	public final void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	public final int getDiamondValue()
	{
		return diamondValue;
	}
	public final void setDiamondValue(int diamondValue)
	{
		this.diamondValue = diamondValue;
	}
	public final String getColour()
	{
		return colour;
	}
	public final void setColour(String colour)
	{
		this.colour = colour;
	}
	private String imageUrl;
	private int diamondValue;
	/**
	 * Starts as a fixed colour string, so getColour returns null only after setColour(null).
	 */
	private String colour = "ff000000";
}
