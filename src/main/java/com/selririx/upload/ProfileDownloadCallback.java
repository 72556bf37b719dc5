/*
 * Receives a profile download's outcome: status 0 or -1, the bitmap, and the request's values.
 */
package com.selririx.upload;

import android.graphics.Bitmap;

public interface ProfileDownloadCallback {

    public void downloadProfileFromS3Done(int statusCode, Object owner, Bitmap bitmap, Object tag, String key,
                                          String filepath, String filename);
}
