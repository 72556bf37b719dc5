package com.selririx.android.cliyp;

import com.selririx.android.model.Profile;

/**
 * Told by the chat rows: a message selected or deselected, a download or send to retry, and
 * whether the last row or an earlier one is shown.
 */
public interface PlaybackListener {

	public void onRetryDownload(Profile profile);
	
	public void onRetrySend(Profile profile);
	public void onMessageDeselected();
	public void onMessageSelected();
	public void onLastRowShown();
	public void onEarlierRowShown();
}
