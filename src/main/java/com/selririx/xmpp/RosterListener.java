package com.selririx.xmpp;

import com.selririx.android.model.Listing;

import java.util.ArrayList;

/**
 * Receives the contacts a live contact search found; the boolean result goes back to whoever delivers them.
 */
public interface RosterListener {
	
	public boolean searchContactsListReceived(ArrayList<Listing> listings);

}
