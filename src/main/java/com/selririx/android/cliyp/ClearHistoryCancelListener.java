package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel action for "clear history". It closes the dialog and refreshes the menu, leaving history
 * and selection untouched.
 */
final class ClearHistoryCancelListener implements View.OnClickListener{
	
	final ChatFragment fragment;
	final AlertDialog dialog;
	ClearHistoryCancelListener(ChatFragment fragment, AlertDialog dialog){
		this.fragment = fragment;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		fragment.activity.refreshOptionsMenu();
	}

}
