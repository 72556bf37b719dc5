/*
 * Receives stream updates for an event code, either as one list or as lists keyed by string.
 */
package com.selririx.xmpp;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;

import java.util.ArrayList;
import java.util.HashMap;

public interface StreamListener {

	public boolean onStreamsUpdated(int sliqEvent, ArrayList<SliqLiveBroadcasterStream> streams);
	public boolean onStreamsUpdated(int sliqEvent, HashMap<String, ArrayList<SliqLiveBroadcasterStream>> updatedStreams);

}
