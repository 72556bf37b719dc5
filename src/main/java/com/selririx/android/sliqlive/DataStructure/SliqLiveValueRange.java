package com.selririx.android.sliqlive.DataStructure;

/**
 * Setters store values as given. Nothing keeps diamonds between coins and id, or
 * coins at or below id.
 */
public final class SliqLiveValueRange
{
	private int coins;
	private int id;
	private int diamonds;
	
	public final int getCoins()
	{
		return coins;
	}
	
	public final int getDiamonds()
	{
		return diamonds;
	}

	public final void setId(int value)
	{
		id = value;
	}
	
	public final void setCoins(int value)
	{
		coins = value;
	}
	
	public final void setDiamonds(int value)
	{
		diamonds = value;
	}
}
