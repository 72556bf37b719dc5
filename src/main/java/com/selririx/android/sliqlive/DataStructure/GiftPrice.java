package com.selririx.android.sliqlive.DataStructure;

/**
 * One price of a gift: the gift it belongs to, its price id, its diamond value and the
 * multiplier (the quantity index the sender picks).
 */
public final class GiftPrice
{
	private long giftId;
	private long priceId;
	private int diamondValue;
	private int multiplier;

	public final long getGiftId()
	{
		return giftId;
	}

	public final void setGiftId(long giftId)
	{
		this.giftId = giftId;
	}

	public final long getPriceId()
	{
		return priceId;
	}

	public final void setPriceId(long priceId)
	{
		this.priceId = priceId;
	}

	public final void setId(long priceId)
	{
		this.priceId = priceId;
	}

	/** The price id as sent in a gift message. */
	public final String getResource()
	{
		return Long.toString(priceId);
	}

	public final int getDiamondValue()
	{
		return diamondValue;
	}

	public final void setDiamondValue(int diamondValue)
	{
		this.diamondValue = diamondValue;
	}

	public final void setDiamonds(int diamonds)
	{
		this.diamondValue = diamonds;
	}

	public final int getPrice()
	{
		return diamondValue;
	}

	public final int getMultiplier()
	{
		return multiplier;
	}

	public final void setMultiplier(int multiplier)
	{
		this.multiplier = multiplier;
	}

	public final int getPriceIndex()
	{
		return multiplier;
	}
}
