package com.selririx.android.sliqlive.DataStructure;

import java.util.ArrayList;

public final class SliqLiveThemeGroup
{
	private long id;
	ArrayList<GiftPrice> items = new ArrayList<GiftPrice>();
	
	public final long getId()
	{
		return id;
	}
	
	/**
	 * Returns the held list itself, so the caller's changes alter this group. setItems replaces
	 * the reference without copying.
	 */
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
	
	private String name;
	public final String getName()
	{
		return name;
	}
	public final void setName(String name)
	{
		this.name = name;
	}
	public final String getSubtitle()
	{
		return subtitle;
	}
	public final void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}
	public final int getPriority()
	{
		return priority;
	}
	public final void setPriority(int priority)
	{
		this.priority = priority;
	}
	public final String getColour()
	{
		return colour;
	}
	public final void setColour(String colour)
	{
		this.colour = colour;
	}
	private String subtitle;
	private int priority;
	/**
	 * colour is kept as a plain string and stays "ff000000" until setColour is called.
	 */
	private String colour = "ff000000";
}
