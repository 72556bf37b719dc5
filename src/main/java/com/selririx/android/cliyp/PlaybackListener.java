package com.selririx.android.cliyp;

import com.selririx.android.model.Profile;

/**
 * Playback lifecycle callbacks. Prepared and completed also carry the profile.
 */
public interface PlaybackListener {

	public void onRetryDownload(Profile profile);
	
	public void onRetrySend(Profile profile);
	public void onMessageDeselected();
	public void onMessageSelected();
	public void onLastRowShown();
	public void onEarlierRowShown();
}
