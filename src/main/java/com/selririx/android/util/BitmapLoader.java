package com.selririx.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
	/**
	 * Decodes at a reduced power-of-two size aimed near 160x90, to limit memory use.
	 */
	public static Bitmap loadScaledBitmap(final String path)
	{
		  // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateSampleSize(options);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * Example: 1280x720 gives halves 640x360. Those still exceed 160x90 at sample sizes 1 and 2,
	 * but not at 4 (160 is not greater than 160), so the result is 4 and the image decodes to
	 * 320x180. Images already within 160x90 use 1.
	 */
	private static int calculateSampleSize(final BitmapFactory.Options options) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	     int inSampleSize = 1;
	     
	     final int reqHeight = 90;
	     final int reqWidth = 160;

	    if (height > reqHeight || width > reqWidth) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
}
