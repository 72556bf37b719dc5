package com.selririx.android.cliyp;

import com.selririx.infotainment.InfotainmentItem;

/**
 * Notified when the user taps an infotainment category tile.
 */
public interface ContactSelectionListener { 

	public void onCategorySelected(InfotainmentItem category);
}
