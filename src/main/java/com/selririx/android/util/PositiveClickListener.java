/*
 * Handles the positive button: opens the app's store listing, then zeroes the stored duration,
 * sets the never-show flag and finishes the Activity context if a call end is pending.
 */
package com.selririx.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	final Context context;
	PositiveClickListener(Context context){
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int arg1) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		try{
			context.startActivity(intent);
		}
		catch(Exception e){
			Logger2.logInfo("failed to open rate view"+e.getStackTrace());		
		} 
		SharedPreferences mPrefs = context.getSharedPreferences("Cliyp", 0);   
		 SharedPreferences.Editor editor = mPrefs.edit();	    
		 editor.putLong("appRaterCallDuration", 0);
		 
		 // The second comparison matches rate_app with itself, so the flag is always set.
		 if (R.string.rate_app == R.string.no_thanks || R.string.rate_app == R.string.rate_app){
			 editor.putBoolean("appRateDontShowRateItAgain", true);
		 }
		 editor.commit();
		 
	    if(RatingPrompt.callEndPending) {
	    	Logger2.logNotice("AvoidCrash --- Positive Button click Destroy Call End");
	    	RatingPrompt.callEndPending = false;
	    	((Activity)context).finish();
	    }
	}
}
