/*
 * Supplies the fragments of the main tab pager, creating a new fragment for a position each time
 * the pager asks for one. The page count is the length of TAB_ICONS (five entries). Adding a tab
 * therefore means adding an icon entry and a branch in getItem.
 */
package com.selririx.android.cliyp;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selririx.android.sliqlive.SliqLiveFragment;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

	Context context;

	public MainFragmentPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	/**
	 * The titles follow the same order as the positions in getItem: 0 friends, 1 calls, 2 chat, 3
	 * infotainment, 4 sliqlive.
	 */
	String[] TAB_TITLES = { "friends", "calls", "chat", "infotainment", "sliqlive" };
	
	int[] TAB_ICONS = {
			R.drawable.call_connect_p, 
			
			R.drawable.call_connect_p, 
			R.drawable.call_connect_p, 
			R.drawable.call_connect_p,
			R.drawable.call_connect_p};

	@Override
	public final Fragment getItem(int position) {
		// Initialize Fragment
		
		Fragment fragment = null;
		
		 if (position == 0) {
			Logger2.logNotice("TabPager -- 0");
			fragment = new ShowCliypContactFragment();
		} else if (position == 1) {
			Logger2.logNotice("TabPager -- 1");
			fragment = new ShowCallHistoryFragment();
		} else if (position == 2) {
			Logger2.logNotice("TabPager -- 2");
			fragment = new ChatFragment();
		} else if (position == 3) {
			Logger2.logNotice("TabPager -- 3");
			fragment = new InfotainmentFragment();
		} else if (position == 4) {
			Logger2.logNotice("TabPager -- 4 -- SliqLiveFragment");
			fragment = new SliqLiveFragment();
		} else {
			// Any position outside 0 to 4 falls back to the call history fragment, so getItem does
			// not return null.
			fragment = new ShowCallHistoryFragment();
		}
		
		return fragment;
	}

	@Override
	public final int getCount() {
		return TAB_ICONS.length;
	}

}
