package com.selririx.android.cliyp;

/**
 * Receives signal strength values, split into high and low callbacks.
 */
public interface SignalListener {
	public void onBitrateChanged(int signalStrength);

	public void onDurationChanged(int signalStrength);
}
