/*
 * Callback that delivers the loaded operator and zone lists with a status code.
 */
package com.selririx.android.phone.util;

import java.util.ArrayList;

public abstract interface OperatorZoneListener {
	public void onOperatorZonesLoaded(int status, ArrayList<StringPair> operators, ArrayList<StringPair> zones);
}
