package com.selririx.android.sliqlive.DataStructure;

/**
 * One entry of the coin-to-diamond exchange table: its id, and how many coins buy how many
 * diamonds. Setters store values as given.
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
