package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.view.View;

/**
 * Confirm handler for clearing history. It drops the selection, deletes every call-history entry,
 * then hides the delete control.
 */
final class ShowCallHistoryFragment$1 implements View.OnClickListener {
	final ShowCallHistoryFragment fragment;
	final AlertDialog dialog;
	ShowCallHistoryFragment$1(
		ShowCallHistoryFragment fragment, AlertDialog dialog) {
	this.fragment = fragment;
	this.dialog = dialog;
}

@Override
public void onClick(View v) {
    dialog.dismiss();
    fragment.historyAdapter.selectedFriends.clear();
    
    fragment.xmppClient.friendsDataBase.callHistory.deleteAll();
    fragment.historyAdapter.notifyDataSetChanged();
    fragment.clearSelection();
    fragment.activity.hideKeyboard();
}
}
