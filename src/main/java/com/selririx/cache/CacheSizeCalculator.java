/*
 * Sizes the disk cache at one fiftieth of the volume holding the directory, clamped to 5 MiB–50
 * MiB; a path StatFs rejects gets the minimum. Example: a 16 GiB volume gives about 343 MB,
 * clamped to 50 MiB.
 */
package com.selririx.cache;

import android.os.StatFs;

import java.io.File;

final class CacheSizeCalculator {
    private static final long MIN = 5242880;
    private static final long MAX = 52428800;

    static long cacheSizeFor(File cacheDirectory) {
        long available;
        try {
            final StatFs statFs = new StatFs(cacheDirectory.getAbsolutePath());
            final long blockCount = statFs.getBlockCount();
            final long blockSize = statFs.getBlockSize();
            available = blockCount * blockSize / 50;
        } catch (IllegalArgumentException e) {
            available = MIN;
        }
        return Math.max(Math.min(available, MAX), MIN);
    }
}
