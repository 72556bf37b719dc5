package com.selririx.xmpp;

import com.selririx.android.model.Listing;

import java.util.ArrayList;

/**
 * Receives roster listings; the boolean result goes back to whoever delivers them.
 */
public interface RosterListener {
	
	public boolean handleRoster(ArrayList<Listing> listings);

}
