package com.selririx.cache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class DiskCache {
    private com.d.a.a cache;

    public DiskCache(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "amazon_cache");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        try {
            cache = com.d.a.a.a(dir, CacheSizeCalculator.cacheSizeFor(dir));
        } catch (IOException e) {
            // With no cache every method degrades: contains is false, get returns null, getSize
            // returns 0 and put does nothing.
            cache = null;
            logError(e);
        }
    }

    private static void logError(Exception e) {
        Log.e("DiskCache", e.toString());
    }

    public long getSize(Uri uri) {
        // This stays 0 when there is no cache or the lookup throws.
        long returnFileSize = 0l;
        com.d.a.a.c snapshot = null;
        if (cache != null)
            try {
                snapshot = cache.a(keyFor(uri));
                Log.d("jdoe : ","InputStream getSize : snapshot : ");
                returnFileSize =        snapshot.b();
            } catch (IOException e) {
                logError(e);
                Log.d("jdoe : ","InputStream getSize : finally : " + "IOException : " +e.toString());
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                    Log.d("jdoe : ","InputStream getSize : finally : ");
                }
            }
        return returnFileSize;
    }

    public boolean contains(Uri uri) {
        boolean diskCacheContains = false;
        if (cache != null)
            try {
                com.d.a.a.c snapshot = cache.a(keyFor(uri));
                diskCacheContains =  snapshot != null;
                if (snapshot != null)
                    snapshot.close();
            } catch (IOException e) {
                logError(e);
            }
        return diskCacheContains;
    }

    public InputStream get(Uri uri) {
        InputStream s3ObjectContentStream = null;
        // Unlike contains and getSize, this leaves the snapshot open, since the returned stream is
        // taken from it.
        if (cache != null){
            com.d.a.a.c snapshot = null;
            try {
                snapshot = cache.a(keyFor(uri));
                Log.d("jdoe : ","InputStream get : snapshot : ");
                s3ObjectContentStream =        snapshot.a();
            } catch (IOException e) {
                logError(e);
                Log.d("jdoe : ","InputStream get : finally : " + "IOException : " +e.toString());
            } finally {
                if (snapshot != null) {
                    Log.d("jdoe : ","InputStream get : finally : ");
                }
            }

        }
        return s3ObjectContentStream;
    }

    public void put(Uri uri, InputStream inputStream) {
        if (cache != null) {
            try {
                com.d.a.a.a_2 editor = cache.b(keyFor(uri));
                if (editor != null) {
                    OutputStream outputStream = editor.a();
                    try {
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                    } catch (IOException e) {
                        logError(e);
                    }
                    cache.a();
                    editor.b();
                }
            } catch (IOException e) {
                logError(e);
            }
        }
    }

    /**
     * The key is the last path segment, lowercased, stripped to letters and digits, and cut to its
     * last 120 characters. "Photo_01.PNG" becomes "photo01png", and names such as "a-b.png" and
     * "ab.png" share one key.
     */
    private static String keyFor(Uri uri) {
        final String uriString = uri.getLastPathSegment().toLowerCase();
        final String alphaNumericName = uriString.replaceAll("[^a-zA-Z0-9]", "");
        final int length = alphaNumericName.length();
        return length > 120 ? alphaNumericName.substring(length - 120, length) : alphaNumericName;
    }
}
