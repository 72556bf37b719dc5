/*
 * Callback for BitmapLoadTask; bitmap can be null when loading fails.
 */
package com.selririx.android.util;

import android.graphics.Bitmap;

public interface BitmapLoadListener {

	public void onBitmapLoaded(Object tag, Bitmap bitmap, String urlPath);
}
