/*
 * Keeps one process-wide list of download samples (bytes and duration) and reduces it to an
 * average in bits per second. Each access locks the sample Vector, so several threads can add and
 * read, and clear starts a new measurement window.
 */
package com.evnetia.android.download;

import java.util.Vector;

public final class BandwidthTracker {
    public final class BandwidthSample {
        public BandwidthSample(long size, long time) {
            bytes = size;
            durationMs = time;
        }

        public long bytes;
        public long durationMs;
    }

    private static BandwidthTracker instance = new BandwidthTracker();

    public static BandwidthTracker getInstance() {
        return instance;
    }

    public final void addSample(long bytes, long timeDuration) {
        synchronized (samples) {
            if (timeDuration > 0) {
                samples.add(new BandwidthSample(bytes, timeDuration));
            }
        }
    }

    public final int getSampleCount() {
        synchronized (samples) {
            return samples.size();
        }
    }

    public final void clear() {
        synchronized (samples) {
            samples.clear();
        }
    }

    /**
     * Averages the per-sample rates rather than dividing total bytes by total time. Samples of
     * 100000 bytes in 1000 ms and 50000 bytes in 2000 ms give 800000 and 200000 bit/s, so the
     * result is 500000. An empty list returns 0.
     */
    public final long getAverageBandwidth() {
        long average;
        synchronized (samples) {
            float bw = 0;
            for (int i = 0; i < samples.size(); ++i) {
                if (samples.elementAt(i).durationMs > 0) {
                    // bits per second of this sample
                    bw += 1000.0F * (samples.elementAt(i).bytes * 8.0F) / samples.elementAt(i).durationMs;
                }
            }
            average = samples.size() > 0 ? (long) (bw / samples.size()) : 0;
        }
        return average;
    }

    private Vector<BandwidthSample> samples = new Vector<BandwidthSample>();
}
