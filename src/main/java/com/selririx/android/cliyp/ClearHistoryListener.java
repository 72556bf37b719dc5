package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

/**
 * Confirm action for "clear history". It wipes every stored chat history, then restores the
 * fragment and menu state.
 */
final class ClearHistoryListener implements View.OnClickListener{
	
	final ChatFragment fragment;
	final AlertDialog dialog;
	ClearHistoryListener(ChatFragment fragment, AlertDialog dialog){
		this.fragment = fragment;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		fragment.historyAdapter.selectedGroups.clear();
		// The in-memory history is cleared first. Each id from the history index is then deleted
		// from storage and dropped from the index.
		fragment.xmppClient.friendsDataBase.chatHistory.clearAll();
		ArrayList<String> histories = fragment.xmppClient.friendsDataBase.historyIndex.getHistoryIds();
		if(histories.size() > 0){
			for(String id : histories){
				fragment.xmppClient.friendsDataBase.chatHistory.deleteHistory(id);
				fragment.xmppClient.friendsDataBase.historyIndex.removeHistory(id);
			}
		}
		fragment.historyAdapter.notifyDataSetChanged();
		fragment.resetSelection();
		fragment.activity.refreshAfterDelete();
		fragment.activity.refreshOptionsMenu();
	}

}
