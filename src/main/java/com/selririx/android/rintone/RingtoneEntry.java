/*
 * Pairs a ringtone title with its URI for one list row.
 */
package com.selririx.android.rintone;

import android.net.Uri;

public final class RingtoneEntry {

	String title = null;
	Uri uri = null;
	
	RingtoneEntry(String mTitle, Uri mUri)
	{
		title = mTitle;
			uri = mUri;
	}
}
