/*
 * Holds a global longer and shorter side; setSides ignores values that are not positive and swaps
 * misordered input, so (720, 1280) stores max 1280, min 720.
 */
package com.selririx.sdk;

public final class SideSizes
{
	private static int minSide = 0;
	private static int maxSide = 0;

	public static void setSides(int maxSize, int minSize)
	{
		if((minSize <= 0) || (maxSize <= 0))
			return;

		maxSide = maxSize;
		minSide = minSize;

		int tempSide = maxSide;
		if(minSide > maxSide)
		{
			maxSide = minSide;
			minSide = tempSide;
		}
	}

	public static int getMaxSide()
	{
		return maxSide;
	}

	public static int getMinSide()
	{
		return minSide;
	}
}
