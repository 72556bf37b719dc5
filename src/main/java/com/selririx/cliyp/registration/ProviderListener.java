/*
 * Receives the provider pair picked in the list, as operator or zone.
 */
package com.selririx.cliyp.registration;

import com.selririx.android.phone.util.StringPair;

public interface ProviderListener {
	public void onOperatorSelected(StringPair provider);
	public void onZoneSelected(StringPair provider);
}
