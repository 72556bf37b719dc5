/*
 * Told of the call entry a user selects, as its CallInfo.
 */
package com.selririx.android.cliyp;

import com.selririx.android.model.CallInfo;

public interface SelectionListener { 

	public void onItemSelected(CallInfo callInfo);
}
