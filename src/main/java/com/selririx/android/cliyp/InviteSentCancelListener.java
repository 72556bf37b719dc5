/*
 * Click handler for the invitation-sent dialog that dismisses the dialog, resets the owning
 * activity's search, sets result code 100 and then finishes that activity, in that order.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

final class InviteSentCancelListener implements OnClickListener {
	final ShowNonCliypContactActivity 	activity;
	final AlertDialog 					dialog;
	
	InviteSentCancelListener(final ShowNonCliypContactActivity instance, final AlertDialog actualDialog) {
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
