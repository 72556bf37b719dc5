/*
 * Click handler for the OK button of the invitation-sent dialog that dismisses the dialog, clears
 * the activity's search, reports result code 100 and then finishes the activity, in that order.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

final class InviteSentOkListener implements OnClickListener {
	
	final ShowNonCliypContactActivity	activity;
	final AlertDialog					dialog;
	
	InviteSentOkListener(final ShowNonCliypContactActivity instance, final AlertDialog actualDialog) {
		this.activity = instance;
		this.dialog = actualDialog;
	}
	
	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
		activity.resetSearch();
		activity.setResult(100);
		activity.finish();
	}
}
