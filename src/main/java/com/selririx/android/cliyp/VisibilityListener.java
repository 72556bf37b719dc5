package com.selririx.android.cliyp;

/**
 * Told when a call is force-stopped, with the reason, and when a call is merged.
 */
public interface VisibilityListener {

	public void onCallMerged();
	
	public void onForceStopCall(int reason);
}
