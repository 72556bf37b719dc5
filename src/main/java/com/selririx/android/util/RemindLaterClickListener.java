/*
 * Handles the neutral button: resets the stored call duration to 0 so the prompt waits until the
 * limit is reached again, commits, and finishes the Activity context if a call end is pending.
 */
package com.selririx.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

final class RemindLaterClickListener implements DialogInterface.OnClickListener {
	final Context context;
	RemindLaterClickListener(Context context){
		this.context = context;
	}
	public void onClick(DialogInterface dialog, int arg1) {		
	   SharedPreferences mPrefs = context.getSharedPreferences("Cliyp", 0);
	   SharedPreferences.Editor editor = mPrefs.edit();	  
	   editor.putLong("appRaterCallDuration", 0); //reset callDuration to 0
	   // Sets the never-show flag only if this button's resource id equals one of the other two.
	   if ( R.string.remind_me_later == R.string.no_thanks || R.string.remind_me_later == R.string.rate_app){
		   editor.putBoolean("appRateDontShowRateItAgain", true);	         
	   } 
	   editor.commit();
	   
	   if(RatingPrompt.callEndPending) {
	    	Logger2.logNotice("AvoidCrash --- neutral Button click Destroy Call End");
	    	RatingPrompt.callEndPending = false;
	    	((Activity)context).finish();
	    } 
	}
}
