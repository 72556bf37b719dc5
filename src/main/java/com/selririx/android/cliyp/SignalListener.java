package com.selririx.android.cliyp;

/**
 * Receives signal strength values, split into high and low callbacks.
 */
public interface SignalListener {
	public void onSignalHigh(int signalStrength);

	public void onSignalLow(int signalStrength);
}
