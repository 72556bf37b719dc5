package com.selririx.android.cliyp;

/**
 * Notified when a view is hidden or its visibility value changes.
 */
public interface VisibilityListener {

	public void onCallMerged();
	
	public void onForceStopCall(int visibility);
}
