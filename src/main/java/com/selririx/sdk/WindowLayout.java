/*
 * Computes a window whose height is multiplier times its width, sizes it against the screen and
 * centers it, allowing negative offsets when it overflows.
 */
package com.selririx.sdk;

public final class WindowLayout
{
	public int height;
	public int width;
	public int offsetX;
	public int offsetY;

	private WindowLayout()
	{
		height = width = offsetY = offsetX = 0;
	}

	private WindowLayout(int nW, int nH)
	{
		offsetY = offsetX = 0;
		width = nW;
		height = nH;
	}

	//
	//Fits a window with the given height/width multiplier into the device screen and centers it
	//
	public static WindowLayout fitWindow(int deviceScreenWidth, int deviceScreenHeight, float multiplier, boolean windowed)
	{
		double deviceScreenWidth_d = deviceScreenWidth;
		double deviceScreenHeight_d = deviceScreenHeight;
		// Starts at full screen size with zero offsets; each branch below replaces one side.
		WindowLayout retVal = new WindowLayout(deviceScreenWidth, deviceScreenHeight);

		//Set the new position/width depending on view parameter
		Logger2.logWarning("[NUTS] Multiplier after calculation = " + multiplier);
		Logger2.logError("[NUTS] deviceScreenWidth = " + deviceScreenWidth_d + " deviceScreenHeight = " + deviceScreenHeight_d);
		// For a 1920x1080 screen with multiplier 0.75, 1440 > 1080 takes this branch. Windowed
		// gives 1920x1440 with offsetY -180, filling the width and overflowing the height.
		// Otherwise the result is 1440x1080 with offsetX 240.
		if(multiplier * deviceScreenWidth_d > deviceScreenHeight_d)
		{
			if(windowed)
			{
				retVal.width = deviceScreenWidth;
				retVal.height = (int)(deviceScreenWidth_d * multiplier);
			}
			else
			{
				retVal.height = deviceScreenHeight;
				retVal.width = (int)Math.round(deviceScreenHeight_d / multiplier);
			}
		}
		else
		{
			if(windowed)
			{
				retVal.height = deviceScreenHeight;
				retVal.width = (int)(deviceScreenHeight_d / multiplier);
			}
			else
			{
				retVal.width = deviceScreenWidth;
				retVal.height = (int)Math.round(deviceScreenWidth_d * multiplier);
			}
		}

		Logger2.logError("[NUTS] window.width = " + retVal.width + " window.height = " + retVal.height);
		// The offset is negative when a side exceeds the screen, and integer division truncates
		// toward zero.
		retVal.offsetX = Math.round(deviceScreenWidth - retVal.width) / 2;
		retVal.offsetY = Math.round(deviceScreenHeight - retVal.height) / 2;
		return retVal;
	}
}
