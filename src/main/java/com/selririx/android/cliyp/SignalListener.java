package com.selririx.android.cliyp;

/**
 * Receives the broadcast's bit rate and its duration so far.
 */
public interface SignalListener {
	public void onBitrateChanged(int kbps);

	public void onDurationChanged(int elapsedSeconds);
}
