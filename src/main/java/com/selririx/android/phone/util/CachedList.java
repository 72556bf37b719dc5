package com.selririx.android.phone.util;

import com.selririx.android.model.Listing;

import java.util.ArrayList;

/**
 * The most called phone numbers from the call log, with the time of the newest call read.
 */
public class CachedList {
	public ArrayList<Listing> items;
	public long timestamp;
}
