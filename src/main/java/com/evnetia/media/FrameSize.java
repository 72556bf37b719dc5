/*
 * Holds one process-wide video size. Non-positive input is ignored, and the larger side always
 * becomes the width, so 720x1280 is stored as 1280x720.
 */
package com.evnetia.media;

public final class FrameSize {

	private static int width = 0;
	private static int height = 0;
	
	public static void setSize(int w, int h)
	{
		if(h > 0 && w > 0) {
			width = w;
			height = h;
			
			/* Check if landscape */
			int temp = width;
			if(height > width)
			{
				width = height;
				height = temp;
			}
		}
	}
	
	public static int getWidth(){
		
		return width;
	}
	
	public static int getHeight(){
		
		return height;
	}
}
