/*
 * Callback interface that receives a broadcaster's full details in one call.
 */
package com.selririx.android.sliqlive;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;

public interface SliqLiveUserDetailsListener {
	public abstract void onUserDetails(SliqLiveBroadcasterUserAllDetails broadcastDetails);
}
