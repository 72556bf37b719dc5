package com.selririx.android.cliyp;

import com.selririx.infotainment.InfotainmentItem;

/**
 * Notified when the user picks an entry, passed as an InfotainmentItem.
 */
public interface ContactSelectionListener { 

	public void onCategorySelected(InfotainmentItem contact);
}
