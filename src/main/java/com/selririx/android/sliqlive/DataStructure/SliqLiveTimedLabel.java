package com.selririx.android.sliqlive.DataStructure;

import com.selririx.android.sliqlive.SliqLiveConstants;

public final class SliqLiveTimedLabel
{
	public SliqLiveTimedLabel()
	{
		
	}
	
	public SliqLiveTimedLabel(String k, String v)
	{
		key = k;
		value = v;
	}
	
	/**
	 * Field initialisers run before either constructor body, so every label gets a nextSequence()
	 * value unless setId overrides it.
	 */
	private long id = SliqLiveConstants.nextSequence();
	private String key;
	private String value;
	private boolean flagged = false;
	
	public final long getId()
	{
		return id;
	}
	public final void setId(long id)
	{
		this.id = id;
	}
	public final String getKey()
	{
		return key;
	}
	public final void setKey(String key)
	{
		this.key = key;
	}
	public final String getValue()
	{
		return value;
	}
	public final void setValue(String value)
	{
		this.value = value;
	}
}
