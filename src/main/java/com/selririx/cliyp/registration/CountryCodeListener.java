/*
 * Receives the chosen country's dialing code, name and ISO code.
 */
package com.selririx.cliyp.registration;

public interface CountryCodeListener
{
	public void onCountrySelected(String countryCode, String countryName, String countryIsocode);
}
