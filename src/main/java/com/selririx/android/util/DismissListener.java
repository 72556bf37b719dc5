/*
 * Clearing the weak reference on dismiss lets RatingPrompt build a fresh dialog next time.
 */
package com.selririx.android.util;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
	DismissListener(){}
	public void onDismiss(DialogInterface dialog) {
		RatingPrompt.dialogRef.clear();		
	}	
}
