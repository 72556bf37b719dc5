/*
 * Adds up how many milliseconds of wall-clock time each network type name has been current, and
 * reports the name with the largest total. updateCurrentNetworkType closes the running interval
 * when the name changes (ignoring case) and credits it to the previous name. getMaxDurationNetwork
 * also credits the running interval to the current name and restarts its clock, so totals include
 * time up to that call. reset returns everything to the starting state.
 */
package com.selririx.android.network;

import com.selririx.sdk.Logger2;

import java.util.HashMap;
import java.util.Map;

public final class NetworkDuration {
	/**
	 * Total milliseconds per type name, keyed by the exact string that was current when the
	 * interval closed.
	 */
	private HashMap<String, Long> durations;
	private String currentNetworkType;
	/**
	 * Start of the running interval in epoch milliseconds, or -1 before any type has been set.
	 */
	private long currentStartTime;

	public NetworkDuration() {
		Logger2.logError("NetworkDuration NetworkDuration()");
		durations = new HashMap<String, Long>();
		currentNetworkType = null;
		currentStartTime = -1;
	}

	public final void updateCurrentNetworkType(String networkType) {
		Logger2.logError("NetworkDuration updateCurrentNetworkType() currentNetworkType = "
				+ networkType);
		
		if (networkType.equalsIgnoreCase("mobile")) {
			Logger2.logError("NetworkDuration FIXME:: updateCurrentNetworkType() currentNetworkType = "
					+ networkType);
			Exception e = new Exception();
			e.printStackTrace();
		}
		
		// equalsIgnoreCase(null) is false, so the first call always starts timing. Example: "wifi"
		// at 1000 then "4g" at 5000 credits 4000 ms to "wifi"; a repeat "WIFI" in between changes
		// nothing.
		if(!networkType.equalsIgnoreCase(currentNetworkType)) {
			long timeNow = System.currentTimeMillis();
	
			if (currentNetworkType != null) 
				insertDuration(timeNow - currentStartTime);
	
			currentNetworkType = networkType;
			currentStartTime = timeNow;
		}
	}

	private void insertDuration(long duration) {
		Logger2.logError("NetworkDuration insert() durationMs = " + duration);

		if (currentNetworkType != null) {
			// Existing totals are summed: 4000 already stored plus 2500 stores 6500.
			if (durations.containsKey(currentNetworkType)) {
				long oldDuration = durations.get(currentNetworkType);
				Logger2.logError("NetworkDuration insert() We have "
						+ currentNetworkType
						+ " in the map already, update map value is " + oldDuration);
				durations.remove(currentNetworkType);
				durations.put (currentNetworkType, oldDuration + duration);
			} else {
				Logger2.logError("NetworkDuration insert() We dont have "
						+ currentNetworkType
						+ " in the map, insert map value is " + duration);
				durations.put(currentNetworkType, duration);
			}
		}
	}

	public final String getMaxDurationNetwork() {
		long timeNow = System.currentTimeMillis();
		// Credits the open interval so the current type's live time counts, e.g. "4g" started at
		// 5000 and this call at 8000 adds 3000.
		insertDuration(timeNow - currentStartTime);
		currentStartTime = timeNow;

		Logger2.logError("NetworkDuration getMaxDurationNetwork() hm.size() = "
				+ durations.size());

		String key = null;
		// With no closed intervals this returns the current type, which is null before any update
		// or after reset.
		if (durations.size() == 0)
			key = currentNetworkType;
		else {
			long maxDuration = -1;
			for (Map.Entry<String, Long> pair : durations.entrySet()) {
				long value = pair.getValue().longValue();
				Logger2.logError("NetworkDuration getMaxDurationNetwork() pair.getValue() = "
						+ pair.getValue());
				Logger2.logError("NetworkDuration getMaxDurationNetwork() pair.getKey() = "
						+ pair.getKey());
				// Strict less-than keeps the first maximum met in HashMap order on ties; "unknown"
				// is never chosen, so a map holding only "unknown" yields null.
				if (maxDuration < value  && !"unknown".equals(pair.getKey()))  {
					maxDuration = value;
					key = pair.getKey();
				}
			}

			Logger2.logError("NetworkDuration getMaxDurationNetwork() key = "
					+ key);
		}

		return key;
	}

	public final void reset() {
		currentNetworkType = null;
		currentStartTime = -1;
		durations.clear();
	}
}
