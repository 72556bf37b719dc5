/*
 * Handles the negative button: zeroes the stored call duration, sets the never-show flag, commits,
 * and finishes the Activity context if a call end is pending.
 */
package com.selririx.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

final class NoThanksClickListener implements DialogInterface.OnClickListener {
	final Context context;
	NoThanksClickListener(Context context){
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int arg1) {		 
		 SharedPreferences mPrefs = context.getSharedPreferences("Cliyp", 0);
	     SharedPreferences.Editor editor = mPrefs.edit();
	     editor.putLong("appRaterCallDuration", 0);
		 // The first comparison matches no_thanks with itself, so it is always true and this
		 // button always sets the flag.
		 if ( R.string.no_thanks == R.string.no_thanks || R.string.no_thanks == R.string.rate_app){
	       editor.putBoolean("appRateDontShowRateItAgain", true);	         
		 } 
	     editor.commit();
	     
	   if(RatingPrompt.callEndPending) {
	    	Logger2.logNotice("AvoidCrash --- negative Button click Destroy Call End");
	    	RatingPrompt.callEndPending = false;
	    	((Activity)context).finish();
	   }
	}
}
