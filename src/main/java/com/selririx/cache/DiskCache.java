/*
 * Stores downloaded content in a DiskLruCache under the app's cache directory, one value per
 * entry, keyed from the URI's last path segment. If the cache fails to open, the field stays null
 * and every method does nothing, returning 0, false or null. put commits an entry only after its
 * whole input has been copied. get hands out a stream over an entry's value, which the caller must
 * close.
 */
package com.selririx.cache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class DiskCache {
    private DiskLruCache cache;

    public DiskCache(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "amazon_cache");
        // The result of mkdirs is not checked; if the directory still does not exist, open fails
        // and is handled below.
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        try {
            // App version 1 and one value per entry; the size limit comes from
            // CacheSizeCalculator.
            cache = DiskLruCache.open(dir, 1, 1, CacheSizeCalculator.cacheSizeFor(dir));
        } catch (IOException e) {
            cache = null;
            logError(e);
        }
    }

    private static void logError(Exception e) {
        Log.e("DiskCache", e.toString());
    }

    /**
     * Returns the byte length of the entry's value, or 0 when the cache is unavailable or reading
     * fails; the snapshot is closed in every path.
     */
    public long getSize(Uri uri) {
        long returnFileSize = 0l;
        DiskLruCache.Snapshot snapshot = null;
        if (cache != null)
            try {
                snapshot = cache.get(keyFor(uri));
                Log.d("jdoe : ","InputStream getSize : snapshot : ");
                returnFileSize =        snapshot.getLength(0);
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
                // A snapshot is opened only to test for presence and is closed at once.
                DiskLruCache.Snapshot snapshot = cache.get(keyFor(uri));
                diskCacheContains =  snapshot != null;
                if (snapshot != null)
                    snapshot.close();
            } catch (IOException e) {
                logError(e);
            }
        return diskCacheContains;
    }

    /**
     * The snapshot is left open because closing it closes the stream it hands out; the caller owns
     * the returned stream.
     */
    public InputStream get(Uri uri) {
        InputStream s3ObjectContentStream = null;
        if (cache != null){
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = cache.get(keyFor(uri));
                Log.d("jdoe : ","InputStream get : snapshot : ");
                s3ObjectContentStream =        snapshot.getInputStream(0);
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
                // edit returns null while another edit of the same key is in progress, in which
                // case nothing is stored.
                DiskLruCache.Editor editor = cache.edit(keyFor(uri));
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(0);
                    boolean written = false;
                    try {
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                        written = true;
                    } catch (IOException e) {
                        logError(e);
                    } finally {
                        outputStream.close();
                    }
                    // The entry is committed only if the input was read to its end; otherwise it
                    // is aborted, so no partial value is published. The input stream itself stays
                    // open for the caller to close.
                    if (written) {
                        cache.flush();
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
            } catch (IOException e) {
                logError(e);
            }
        }
    }

    /**
     * Lowercases the last path segment, strips every non-alphanumeric character and keeps at most
     * the last 120, matching DiskLruCache's key rules. Example: "Photo_01.PNG" becomes
     * "photo01png". URIs with the same last segment share one entry.
     */
    private static String keyFor(Uri uri) {
        final String uriString = uri.getLastPathSegment().toLowerCase();
        final String alphaNumericName = uriString.replaceAll("[^a-zA-Z0-9]", "");
        final int length = alphaNumericName.length();
        return length > 120 ? alphaNumericName.substring(length - 120, length) : alphaNumericName;
    }
}
