/*
 * Decides when to show an app-rating dialog and builds it. Stored preferences drive the decision:
 * a never-show flag, an accumulated call duration that setCallDuration writes, and a limit that
 * starts at 900 and becomes 1800 after the first prompt. The button listeners reset the duration
 * and may set the flag, and they read callEndPending, set by setFinishCallOnEnd, to finish the
 * activity after the user answers.
 */
package com.selririx.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.lang.ref.WeakReference;

public final class RatingPrompt {
	/**
	 * A weak reference, so this static field does not keep a dismissed dialog alive;
	 * DismissListener clears it.
	 */
	static WeakReference<AlertDialog> dialogRef = null;
	static boolean callEndPending = false;
	public static void showRatePrompt(Context context){
        SharedPreferences mPrefs = context.getSharedPreferences("Cliyp", 0);
        if (mPrefs.getBoolean("appRateDontShowRateItAgain", false)) {
        	 Logger2.logNotice("1530Logs returning 0" );
             return;
         }        
        SharedPreferences.Editor editor = mPrefs.edit();
        long launch_count = mPrefs.getLong("appRaterCallDuration", 0);
        long launch_limit = mPrefs.getLong("appRaterCallInfotainmentUsageLimit",900);
        
        // Example: duration 950 with limit 900 goes on to the dialog; 899 returns without one.
        if ( launch_count < launch_limit ){
            Logger2.logNotice("1530Logs returning 1" );
            return;
        }
        
        ContextThemeWrapper ctw = new ContextThemeWrapper( context, android.R.style.Theme_Holo_Light_Dialog );
        AlertDialog.Builder builder = new AlertDialog.Builder( ctw );
        
        // Only one dialog at a time: a live one is not rebuilt, but the limit update below still
        // runs.
        if(dialogRef==null || dialogRef.get()==null) {
        	int message = R.string.rate_app_dialog_message;
        	String formattedTitle = String.format(context.getResources().getString(R.string.rate_app_title), "Streamly");
        	builder.setTitle(formattedTitle);
        	builder.setMessage(message);
        	builder.setPositiveButton(R.string.rate_app, new PositiveClickListener(context));
        	builder.setNeutralButton(R.string.remind_me_later, new RemindLaterClickListener(context));
        	builder.setNegativeButton(R.string.no_thanks, new NoThanksClickListener(context));
        	builder.setOnCancelListener(new CancelListener(context));
        	AlertDialog dialog = builder.show();
        	dialog.setOnDismissListener(new DismissListener());
        	dialogRef = new WeakReference<AlertDialog>(dialog);
        } 
        
        // After the first qualifying call the limit doubles to 1800; this editor is committed only
        // here.
        if( launch_limit == 900 ){
        	 Logger2.logNotice("1530Logs Set Usage Limit For Next time " );
        	 /*Raise the limit for the next prompt*/
        	 editor.putLong("appRaterCallInfotainmentUsageLimit",1800);
             editor.commit();
        }
	}
	
	public static long getCallDuration(Context context){
		 SharedPreferences mPrefs = context.getSharedPreferences("Cliyp", 0);
	     return  mPrefs.getLong("appRaterCallDuration", 0);
	}
	
	public static void setCallDuration(Context context,long duration){
		 SharedPreferences mPrefs = context.getSharedPreferences("Cliyp", 0);
		 SharedPreferences.Editor editor = mPrefs.edit();	    
		 /*Store the user's call duration*/
		 editor.putLong("appRaterCallDuration", duration);
		 editor.commit();
	}
	
	/**
	 * Same gating as showRatePrompt, without showing anything or changing stored values.
	 */
	public static boolean shouldShowRatePrompt(Context context){
		SharedPreferences mPrefs = context.getSharedPreferences("Cliyp", 0);
		
        long launch_limit = mPrefs.getLong("appRaterCallInfotainmentUsageLimit",900);      
        long launch_count = mPrefs.getLong("appRaterCallDuration", 0);
		
		if (mPrefs.getBoolean("appRateDontShowRateItAgain", false)
				|| launch_count < launch_limit) {
			return false;
		}
		return true;
	}
	
	/**
	 * The flag is set after showRatePrompt returns; listeners read it on a button press, and it
	 * stays set when no dialog appeared.
	 */
	public static void setFinishCallOnEnd(Activity activity, Boolean finishCallOnEnd) {
    	Logger2.logNotice("AvoidCrash --- Set Finish Call End Activity to "+finishCallOnEnd);
    	showRatePrompt(activity);
		callEndPending = finishCallOnEnd;		
	}
}
