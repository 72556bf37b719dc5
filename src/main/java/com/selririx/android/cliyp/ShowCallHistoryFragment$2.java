package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel handler. It closes the dialog and hides the keyboard, leaving selection and history
 * untouched.
 */
final class ShowCallHistoryFragment$2 implements View.OnClickListener {

	final ShowCallHistoryFragment fragment;
	final AlertDialog dialog;

	ShowCallHistoryFragment$2(
		ShowCallHistoryFragment fragment, AlertDialog dialog) {
	this.fragment = fragment;
	this.dialog = dialog;
}

@Override
public void onClick(View v) {
    dialog.dismiss();
    fragment.activity.hideKeyboard();
}
}
