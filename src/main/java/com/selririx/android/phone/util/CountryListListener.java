/*
 * Called by CountryListTask on the UI thread with its result code and countries.
 */
package com.selririx.android.phone.util;

import java.util.ArrayList;

public interface CountryListListener
{
    void onCountriesReceived(int resultCode, ArrayList<DisplaySettings> countries);
}
