package com.selririx.android.cliyp;

import com.selririx.android.model.Profile;

/**
 * Playback lifecycle callbacks. Prepared and completed also carry the profile.
 */
public interface PlaybackListener {

	public void onPlaybackPrepared(Profile profile);
	
	public void onPlaybackCompleted(Profile profile);
	public void onPlaybackResumed();
	public void onPlaybackStarted();
	public void onPlaybackPaused();
	public void onPlaybackStopped();
}
