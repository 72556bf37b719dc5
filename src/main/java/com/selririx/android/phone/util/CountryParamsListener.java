/*
 * Callback that receives a country parameters result code and parsed settings.
 */
package com.selririx.android.phone.util;

public interface CountryParamsListener {
  public void requestCountryParamsServerCompleted(int resultCode,DisplaySettings countryVideoParams);
}
