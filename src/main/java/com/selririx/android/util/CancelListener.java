/*
 * On cancel of the rating dialog, zeroes the stored call duration in the "Cliyp" preferences and
 * commits; if a call end is pending, it clears RatingPrompt's flag and finishes the context, which
 * must then be an Activity or the cast throws.
 */
package com.selririx.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

final class CancelListener implements DialogInterface.OnCancelListener {
	final Context context;
	CancelListener(Context context){
		this.context = context;
	}

	public void onCancel(DialogInterface dialog) {		 
		 SharedPreferences mPrefs = context.getSharedPreferences("Cliyp", 0);
	     SharedPreferences.Editor editor = mPrefs.edit();
	     editor.putLong("appRaterCallDuration", 0);	    
		 if ( R.string.remind_me_later == R.string.no_thanks || R.string.remind_me_later == R.string.rate_app){
	          editor.putBoolean("appRateDontShowRateItAgain", true);	         
		 } 
	     editor.commit();
	     
	    if(RatingPrompt.callEndPending) {
	    	Logger2.logNotice("AvoidCrash --- Cancel Button click Destroy Call End");
	    	RatingPrompt.callEndPending = false;
	    	((Activity)context).finish();
	    }	     
	}
}
