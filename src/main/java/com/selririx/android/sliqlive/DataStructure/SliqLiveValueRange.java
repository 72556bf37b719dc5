package com.selririx.android.sliqlive.DataStructure;

/**
 * Setters store values as given. Nothing keeps currentValue between minValue and maxValue, or
 * minValue at or below maxValue.
 */
public final class SliqLiveValueRange
{
	private int minValue;
	private int maxValue;
	private int currentValue;
	
	public final int getMinValue()
	{
		return minValue;
	}
	
	public final int getCurrentValue()
	{
		return currentValue;
	}

	public final void setMaxValue(int value)
	{
		maxValue = value;
	}
	
	public final void setMinValue(int value)
	{
		minValue = value;
	}
	
	public final void setCurrentValue(int value)
	{
		currentValue = value;
	}
}
