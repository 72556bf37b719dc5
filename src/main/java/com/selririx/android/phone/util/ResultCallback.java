/*
 * Receives one result as an error code, a NamedCounter list, three strings and a card status.
 */
package com.selririx.android.phone.util;

import java.util.ArrayList;

public interface ResultCallback
{
	void onResult(final int error, final ArrayList<NamedCounter> remaining, final String extension, final String carrier, final int creditCardStatus, String credit_card);
}
