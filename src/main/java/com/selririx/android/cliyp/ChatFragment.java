/*
 * Shows the chat conversations held in the XMPP client's status table inside a host activity that
 * owns the action bar buttons and the progress dialog. onCreateView gets or starts the shared
 * XMPPClient and binds a ChatHistoryListAdapter that calls back into this fragment for taps,
 * selection changes and result counts. onResume wires the activity's buttons to onClick, picks
 * between the empty hint and the list, and shows a connecting dialog when a call is pending.
 * Selection lives in the adapter's selectedGroups map; the delete dialog and the selection helpers
 * read or clear it and toggle either the title bar's del_forward view or the delete button,
 * depending on useSelectionBar. Callbacks from the XMPP layer refresh the table and rebind the
 * adapter, or dismiss the dialog and show an error.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.model.Ticket;
import com.selririx.android.phone.contacts.ChatHistoryListAdapter;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.GroupSelectionListener;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader.DownloadListener;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.StanzaFilter;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements many listener interfaces so the adapter, the search bar, the downloader and the XMPP
 * layer can all call back into one instance; several of these callbacks have empty bodies here.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, SelectionListener, TextListener,
ContactListListener, GroupSelectionListener, DownloadListener, SessionListener, StanzaFilter, ServiceCallbacks{

	private ListView listView = null;

	/**
	 * Created in onCreateView; onResume, onClick and the selection helpers use it without a null
	 * check, so they need onCreateView to have run first.
	 */
	ChatHistoryListAdapter historyAdapter = null;
	/**
	 * Taken from the XMPPClient singleton, or started there when none exists yet; some callbacks
	 * such as onGroupSelected and rosterRequestCompleted call XMPPClient.getInstanse() again
	 * instead of reading this field.
	 */
	XMPPClient xmppClient;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger2.logInfo("ShowCallHistoryFragment check 123456");

		Logger2.logInfo("ShowCallHistoryFragment mActivity = " + activity);
		this.rootView = inflater.inflate(R.layout.common_fragment_view, container, false);
		// When getInstanse returns null, the client is built from the application context, not the
		// activity, and is started with this fragment passed in.
		this.xmppClient = XMPPClient.getInstanse();

		if (xmppClient == null) {
			xmppClient = XMPPClient.startXMPPClient(activity.getApplicationContext());
			xmppClient.startXMPP(this);
		}

		// startXMPPService runs on both paths, whether the client was just created or already
		// existed.
		xmppClient.startXMPPService();
		xmppClient.setMinimizedBeforeCall(false);
		XMPPClient.uiStarted = true;

		listView = (ListView) this.rootView.findViewById(R.id.common_tab_list);

		// The adapter takes the activity and four listener arguments, and this fragment fills all
		// four.
		this.historyAdapter = new ChatHistoryListAdapter(this.activity, this, this, this, this);
		// With rows present the adapter starts hidden and is shown again 1000 ms later by a
		// Handler posted on the thread that runs onCreateView; for example, a view created at t=0
		// shows its list at t=1000 ms, unless registerListeners unhides it sooner.
		if(!xmppClient.friendsDataBase.statusTable.isEmpty()){
			this.historyAdapter.setHidden(true);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// setHidden alone does not redraw anything; notifyDataSetChanged makes the
					// list rebind its rows with the new hidden state.
					ChatFragment.this.historyAdapter.setHidden(false);
					ChatFragment.this.historyAdapter.notifyDataSetChanged();
				}
			}, 1000);
		}

		this.listView.setAdapter(this.historyAdapter);

		//setting fonts

		FontHelper.setOpenSansRegular((TextView) this.rootView.findViewById(R.id.common_tab_top_hint_text_view));
		FontHelper.setOpenSansRegular((TextView) this.rootView.findViewById(R.id.common_tab_bottom_hint_text_view));

		FontHelper.setOpenSansRegular((TextView) this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found));




		// ChatFragment does not itself list View.OnTouchListener, so this call relies on a type it
		// inherits through BaseFragment.
		this.rootView.findViewById(R.id.common_tab_list).setOnTouchListener(this);

		return this.rootView;
	}

	/**
	 * Hides the top hint text and the hint image and shows the list; the bottom hint and the
	 * no-results views are left as they are.
	 */
	private void showList() {
		this.rootView.findViewById(R.id.common_tab_top_hint_text_view).setVisibility(View.GONE);
		this.rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.GONE);

		this.rootView.findViewById(R.id.common_tab_list).setVisibility(View.VISIBLE);;
	}

	/**
	 * Shows the no-history text and the large friend image but does not hide the list view itself.
	 */
	private void showEmptyHint() {
		this.rootView.findViewById(R.id.common_tab_top_hint_text_view).setVisibility(View.VISIBLE);

		((TextView) this.rootView.findViewById(R.id.common_tab_top_hint_text_view))
		.setText(getResources().getString(R.string.str_hint_no_call_history));

		this.rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.VISIBLE);

		((ImageButton) this.rootView.findViewById(R.id.common_tab_hint_image_view))
		.setBackground(getResources().getDrawable(R.drawable.friend_big_n));
	}

	@Override
	public final void onResume() {
		super.onResume();
		////////////////////////////////////////////
		//Setting Listeners

		this.activity.menuButton.setOnClickListener(this);
		// Clicks on the activity's menu button, its clear-history item and its delete button all
		// come back to this fragment's onClick.
		this.activity.findViewById(R.id.btn_fragment_menu_clear_history)
		.setOnClickListener(this);;
		this.activity.deleteButton.setOnClickListener(this);

		// Switching the action bar to the call history layout

		this.activity.searchBar.setVisibility(View.GONE);
		this.activity.titleBar.setVisibility(View.VISIBLE);
		this.activity.deleteButton.setVisibility(View.GONE);
		this.activity.createGroupButton.setVisibility(View.VISIBLE);
		this.activity.createGroupButton.setOnClickListener(this);
		this.activity.forwardButton.setVisibility(View.GONE);
		this.activity.titleBar.setVisibility(View.VISIBLE);

		// getExtras returns null when the intent carries no extras; the resulting exception, like
		// any other thrown in this block including from launchCallActivity, is caught and only
		// logged.
		try{
			boolean needToCallLaunchCallActivity = this.activity.getIntent().getExtras()
					.getBoolean("callLaunchCallActivity", false);
			Logger2.logInfo("ShowCallHistoryFragment needToCallLaunchCallActivity = "+needToCallLaunchCallActivity);
			if(needToCallLaunchCallActivity){
				// The extra is removed before the call activity is launched, so a later onResume
				// with the same intent does not launch it again.
				this.activity.getIntent().removeExtra("callLaunchCallActivity");
				Logger2.logInfo("ShowCallHistoryFragment needToCallLaunchCallActivity = "+needToCallLaunchCallActivity);
				xmppClient.launchCallActivity();
			}
		}catch(Exception ex){
			Logger2.logInfo("ShowCallHistoryFragment exception came");
		}


		// An empty table shows the hint; otherwise the list is switched in only when the hint
		// image is still visible from an earlier pass.
		if(xmppClient.friendsDataBase.statusTable.isEmpty()){
			showEmptyHint();
		}else if(this.rootView.findViewById(R.id.common_tab_hint_image_view).getVisibility() == View.VISIBLE){
			showList();
		}

		// The connecting dialog is built only when a pending call carries a name or an id and the
		// activity holds no dialog yet.
		CallInfo callInfo = xmppClient.isThereAnyPendingCall();

		if(callInfo != null && (callInfo.getContactName() != null || callInfo.getContactId() != null)){
			Logger2.logInfo(" showing dialog because app came from background");
			// The contact name is preferred over the id; with a null name and id 15550100, the
			// message is the connecting string followed by " 15550100...".
			String dialogText = getResources().getString(R.string.str_connecting) +" "+
					(callInfo.getContactName() != null ? callInfo.getContactName() : callInfo.getContactId()) +"...";
			// The dialog lives on the activity, so there is at most one per activity;
			// dismissDialog dismisses it and clears this field.
			if(this.activity.progressDialog == null){
				android.view.ContextThemeWrapper cw = new ContextThemeWrapper( this.activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
				AlertDialog alertDialog = new AlertDialog.Builder(cw).create();

				this.activity.progressDialog = new ProgressDialog(cw);
				this.activity.progressDialog.setTitle(getResources().getString(R.string.app_name));
				this.activity.progressDialog.setMessage(dialogText);
				// ChatFragment does not declare DialogInterface.OnDismissListener, so this check
				// holds only if a supertype supplies it.
				if(this instanceof DialogInterface.OnDismissListener){
					this.activity.progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) this);
				}
				// Touches outside the dialog do not cancel it, but the back key still can, since a
				// Dialog is cancelable by default.
				this.activity.progressDialog.setCanceledOnTouchOutside(false);
				this.activity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public synchronized void onCancel(DialogInterface dialog) {
						// On cancel the fragment sets cancelled, stops the call for pendingContact
						// when one is set, and drops the activity's dialog reference so a later
						// onResume can build a new dialog.
						ChatFragment.this.cancelled = true;
						if(ChatFragment.this.pendingContact != null){
							ChatFragment.this.xmppClient.stopCall(ChatFragment.this.pendingContact.getContactId());
						}
						ChatFragment.this.activity.progressDialog = null;
					}
				});
				this.activity.progressDialog.show();
			}
		}

		// Rebinding on each resume picks up table changes made while the fragment was paused.
		this.historyAdapter.notifyDataSetChanged();
		if(this.activity != null){
			this.activity.setStanzaFilter(this);
		}
	}

	@Override
	public final void onPause() {
		// The connecting dialog is dismissed on every pause; the next onResume builds it again if
		// the call is still pending.
		super.onPause();

		dismissDialog();
		Logger2.logInfo("ShowCallHistoryFragment  enter into onPause");
	}



	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		Logger2.logInfo("ShowCallHistoryFragment here id is "+v.getId());
		// Routes clicks by view id; ids not listed here go to BaseFragment.onClick.
		switch (v.getId()) {

		case R.id.btn_action_bar_create_group:

			// Opens the group editor in create mode, with launchedForEditGroup false, and clears
			// any activities above it in the task.
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this.activity, EditGroupContactsActivity.class);
			intent.putExtra("launchedForEditGroup", false);
			this.activity.startActivity(intent);			

			break;

		// The action bar delete button and the title bar's del_forward view both open the same
		// confirmation dialog for the selected rows.
		case R.id.btn_action_bar_delete:
		case R.id.del_forward:
			LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
			View promptView = layoutInflater.inflate(R.layout.custom_alert_view, null);

			final android.app.AlertDialog alertD = new android.app.AlertDialog.Builder(this.activity).create();
			alertD.setView(promptView);

			TextView txtAlert = (TextView) promptView.findViewById(R.id.txt_alert);
			txtAlert.setText(getResources().getString(R.string.str_alert_delete_selected_history));
			Button btnAlertYes = (Button) promptView.findViewById(R.id.btn_alert_yes);
			Button btnAlertCancel = (Button) promptView.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnAlertYes);
			FontHelper.setRobotoRegular(btnAlertCancel);
			FontHelper.setRobotoRegular(txtAlert);


			btnAlertYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertD.dismiss();
					// Each selected Ticket's URL is used as the history id to delete (a group's key
					// is a member's id, not its chat). Ids are collected first and deleted in one
					// batch after the loop.
					if(ChatFragment.this.historyAdapter.selectedGroups.size() > 0){
						ArrayList<String> historyIdsToBeDeleted = new ArrayList<String>();
						for(Map.Entry<String, Ticket> entry : ChatFragment.this.historyAdapter.selectedGroups.entrySet()){
							Ticket historyContact = entry.getValue();
							Logger2.logInfo("ShowCallHistoryFragment chat history id is = " + historyContact.getChatId());
							historyIdsToBeDeleted.add(historyContact.getChatId());
							// Each id is passed to removeHistory inside the loop and then, with
							// all the others, to deleteHistories once; two selected chats give two
							// removeHistory calls and one deleteHistories call with a two-item
							// list.
							ChatFragment.this.xmppClient.friendsDataBase.statusTable.removeHistory(historyContact.getChatId());
						}
						ChatFragment.this.xmppClient.friendsDataBase.statusTable.deleteHistories(historyIdsToBeDeleted);
						ChatFragment.this.historyAdapter.selectedGroups.clear();
						ChatFragment.this.historyAdapter.notifyDataSetChanged();
					}
					// resetSelection runs even when nothing was selected, so the delete controls
					// are hidden in every case.
					ChatFragment.this.resetSelection();
					ChatFragment.this.activity.refreshAfterDelete();
					ChatFragment.this.activity.refreshOptionsMenu();
				}
			});
			btnAlertCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancelling leaves the selection as it is and only refreshes the options
					// menu.
					alertD.dismiss();
					ChatFragment.this.activity.refreshOptionsMenu();
				}
			});

			alertD.show();

			break;

		// the activity keeps the options menu and its clear-history dialog
		case R.id.btn_action_bar_options:
		case R.id.btn_fragment_menu_clear_history:
			this.activity.onClick(v);
			break;

		default:
			super.onClick(v);
			break;
		}

	}
	@Override
	public final void onContactClick(Listing contact) {
		this.activity.refreshOptionsMenu();

		Logger2.logInfo("ShowCallHistoryFragment selected setting to visable");

		if(contact != null){
			SharedPreferences prefs = this.activity.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
			// The value is stored as a string with "0" as its default, and the chat opens only
			// when it parses to more than zero: "0" shows the not-ready toast, "3" opens the chat,
			// and text that isn't a number makes parseInt throw NumberFormatException.
			String emoticonVersionNumber = prefs.getString("emoticonVerion", "0");
			if(Integer.parseInt(emoticonVersionNumber) <= 0){
				Logger2.logNotice("EmoticonVer --- call History  = "+emoticonVersionNumber);
				Toast.makeText(this.activity, R.string.emoticon_not_ready, Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this.activity, ChatHistoryActivity.class);
				// A nickname equal to the contact id means no name is known, so the id is
				// formatted as a phone number; this changes the passed contact object before its
				// fields are copied into the extras.
				if(contact.getNickName().equals(contact.getContactId())){

					contact.setNickName(DevUtil.formatPhoneNumber(contact.getContactId()));

				}
				intent.putExtra("profileContactId", contact.getContactId());
				intent.putExtra("profileContactHost", contact.getHost());
				intent.putExtra("profileContactNickName", contact.getNickName());
				intent.putExtra("profileContactGroupId", contact.getGroupId());
				intent.putExtra("profileContactPhotoPath", contact.getPhotoPath());
				startActivity(intent);
			}
		}else{
			// Either a selected group or an active status is enough to show the delete control;
			// which control appears depends on useSelectionBar, and its click listener is set
			// again each time.
			if(this.historyAdapter.selectedGroups.size() != 0 || this.historyAdapter.activeStatuses.size() != 0 ){
				Logger2.logInfo("ShowCallHistoryFragment setting to visable");
				if(this.activity.useSelectionBar){
					this.activity.titleView.findViewById(R.id.del_forward).setVisibility(View.VISIBLE);
					this.activity.titleView.findViewById(R.id.del_forward).setOnClickListener(this);
				}else{
					this.activity.deleteButton.setVisibility(View.VISIBLE);
					this.activity.deleteButton.setOnClickListener(this);
				}
			}
		}



	}

	final void resetSelection() {
		// Clears the selection map without notifying the adapter; the callers in this class rebind
		// the list themselves.
		this.historyAdapter.selectedGroups.clear();

		if(this.activity.useSelectionBar){
			this.activity.titleView.findViewById(R.id.del_forward).setVisibility(View.GONE);
		}else{
			this.activity.deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onContactDeselected(Listing contact) {
		this.activity.refreshOptionsMenu();
		// Only selectedGroups is checked here, so the controls stay visible while nothing is
		// selected if the adapter still reports active statuses.
		if(this.historyAdapter.selectedGroups.size() == 0 ){
			if(this.activity.useSelectionBar){
				this.activity.titleView.findViewById(R.id.del_forward).setVisibility(View.GONE);
			}else{
				this.activity.deleteButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void onCountChanged(int count) {
		Logger2.logError("foundContactsCount count = "+count);
		if(count == 0){
			String tobeSearched = this.xmppClient.getFriendsDataBase().statusTable.getSearchText();
			if(tobeSearched != null && tobeSearched.length() != 0){

				// INVISIBLE rather than GONE keeps the hint's layout space while the no-results
				// views take over.
				if(this.rootView.findViewById(R.id.common_tab_hint_image_view).getVisibility() == View.VISIBLE){
					this.rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.INVISIBLE);
					this.rootView.findViewById(R.id.common_tab_top_hint_text_view).setVisibility(View.INVISIBLE);
				}

				// A search that looks like a phone number shows the call no-results text together
				// with showCallTypeSelection; any other search shows the plain no-results text and
				// hides that selection.
				boolean isPhoneNumber = isPhoneNumber(tobeSearched);
				if(isPhoneNumber ){
					this.rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.VISIBLE);
					this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.VISIBLE);
					this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.INVISIBLE);
					((TextView) this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found))
					.setText(getResources().getString(R.string.str_call_hint_not_results_found));
					showCallTypeSelection();
				}else{
					this.rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.INVISIBLE);
					this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.INVISIBLE);
					this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.VISIBLE);
					((TextView) this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text))
					.setText(getResources().getString(R.string.str_not_results_found));
					hideCallTypeSelection();
				}

			}else{
				// With no search text, any leftover no-results views are hidden before the
				// empty-history hint is shown.
				if(this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).getVisibility() == View.VISIBLE ||
						this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).getVisibility() == View.VISIBLE){
					this.rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.INVISIBLE);
					this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.INVISIBLE);
					this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.INVISIBLE);
				}

				showEmptyHint();

				hideCallTypeSelection();
			}
		}else{
			// Once results exist, the no-results views are set to GONE so they stop taking space,
			// and the list is made visible whether or not showList ran.
			if(this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).getVisibility() == View.VISIBLE ||
					this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).getVisibility() == View.VISIBLE){
				this.rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.GONE);
				this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.GONE);
				this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.GONE);
				hideCallTypeSelection();
			}

			if(this.rootView.findViewById(R.id.common_tab_top_hint_text_view).getVisibility() == View.VISIBLE){
				showList();
			}
			this.rootView.findViewById(R.id.common_tab_list).setVisibility(View.VISIBLE);;
		}
	}

	@Override
	public final void onAddContactClick() {

	}

	@Override
	public final void onInviteViewClick() {

	}
	@Override
	public final void onGroupSelected(Playlist mContacGroup) {
		Logger2.logInfo("ShowCallHistoryFragment enter groupSelected ");
		int status = XMPPClient.getInstanse().getLoginStatus();
		// A group with active type 11 is not opened: login status 0 shows the create-in-progress
		// toast, and any other status shows the connection-failure toast.
		if(status == 0 && mContacGroup != null && mContacGroup.getActiveType() == 11){
			Toast.makeText(this.activity, R.string.str_create_group_in_progress, Toast.LENGTH_SHORT).show();
		}else if(status != 0 && mContacGroup != null && mContacGroup.getActiveType() == 11){
			Toast.makeText(this.activity, R.string.failed_due_to_internet_conn, Toast.LENGTH_SHORT).show();
		}else{
			this.activity.refreshOptionsMenu();

			// A null group is treated like a null contact in onContactClick and may reveal the
			// delete controls.
			if(mContacGroup != null){

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this.activity, ChatHistoryActivity.class);
				intent.putExtra("profileGroupId", mContacGroup.getGroupId());
				// The photo path is sent only when it is longer than two characters; "ab" is
				// skipped and "abc" is sent.
				if(mContacGroup.getStatusPhotoPath() != null && mContacGroup.getStatusPhotoPath().length() > 2){
					intent.putExtra("profileProfilePhotoPath", mContacGroup.getStatusPhotoPath());
				}
				startActivity(intent);
			}else{
				if(this.historyAdapter.selectedGroups.size() != 0 || this.historyAdapter.activeStatuses.size() != 0 ){
					Logger2.logInfo("ShowCallHistoryFragment setting to visable");
					if(this.activity.useSelectionBar){
						this.activity.titleView.findViewById(R.id.del_forward).setVisibility(View.VISIBLE);
						this.activity.titleView.findViewById(R.id.del_forward).setOnClickListener(this);
					}else{
						this.activity.deleteButton.setVisibility(View.VISIBLE);
						this.activity.deleteButton.setOnClickListener(this);
					}
				}
			}
		}
	}
	@Override
	public final void onProfileClick(Listing contact) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this.activity, ProfileViewActivity.class);
		intent.putExtra("profileContactId",contact.getContactId());
		intent.putExtra("profileContactHost", contact.getHost());
		intent.putExtra("profileContactGroupId", contact.getGroupId());
		intent.putExtra("showCallHistoryLast",false);
		startActivity(intent);
	}

	public final void showSearch() {
		// Opens the search bar with this fragment as all three listeners, then shows or hides the
		// delete control to match the current selection.
		openSearch(this,this,this);
		updateDeleteButton();
	}

	@Override
	public void dataDownloaded(boolean success, String imageUrl, String downloadedImage, Object position) {

	}

	@Override
	public final void onSearchTextChanged(String updatedText) {
		// The same text goes to the status table's filter, the friends database's filter and the
		// adapter before the list is rebound.
		this.xmppClient.friendsDataBase.statusTable.setSearchFilter(updatedText);
		this.xmppClient.friendsDataBase.setCliypFilter(updatedText);
		historyAdapter.setSearchText(updatedText);
		this.historyAdapter.notifyDataSetChanged();

	}

	@Override
	public final void onInviteFriend(Listing contact) {
		Logger2.logError("ShowCallHistoryFragment sendInviteViaSMS() "+contact.getNumber());
		// The SMS invite is sent only when getNumber holds more than five characters.
		if(contact.getNumber() != null && contact.getNumber().length() > 5){
			// A number such as "12345" is skipped, while "123456" opens the SMS invite.
			DevUtil.composeInviteSms(contact.getNumber(),this.activity);
		}
	}

	/**
	 * Unhides the adapter at once if it is still hidden from the delay set up in onCreateView,
	 * clears notifications, and registers this fragment for service callbacks and stanza
	 * filtering.
	 */
	public final void registerListeners() {
		Logger2.logInfo("ShowCallHistoryFragment enter registerListeners");
		if(this.activity != null){
			if(this.historyAdapter.isHidden()){
				this.historyAdapter.setHidden(false);
				this.historyAdapter.notifyDataSetChanged();
			}
			// The chat-received notification is cleared only when the call was not begun from a
			// locked screen or a minimized app; the number notification also needs the call
			// activity not to have started; the group-joined notification is cleared in every
			// case, with string resource ids serving as notification ids.
			if(!XMPPClient.getInstanse().isScreenLockedBeforeCall()
					&& !XMPPClient.getInstanse().isMinimizedBeforeCall()){
				NotificationManager notificationManager = (NotificationManager) this.activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(R.string.notification_chat_received);
			}
			if(!XMPPClient.getInstanse().isCallActivityStarted() && !XMPPClient.getInstanse().isScreenLockedBeforeCall()
					&& !XMPPClient.getInstanse().isMinimizedBeforeCall()){
				NotificationManager notificationManager = (NotificationManager) this.activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(R.string.notification_number);
			}
			NotificationManager notificationManager = (NotificationManager) this.activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.notification_joined_in_group);

			this.activity.registerServiceCallbacks(this);
			this.activity.setStanzaFilter(this);
		}
	}



	/**
	 * Hides the active delete control when nothing is selected; otherwise shows it and sets its
	 * click listener again.
	 */
	public final void updateDeleteButton() {
		if(this.historyAdapter.selectedGroups.size() == 0 ){
			if(this.activity.useSelectionBar){
				this.activity.titleView.findViewById(R.id.del_forward).setVisibility(View.GONE);
			}else{
				this.activity.deleteButton.setVisibility(View.GONE);
			}
		}else{
			if(this.activity.useSelectionBar){
				this.activity.titleView.findViewById(R.id.del_forward).setVisibility(View.VISIBLE);
				this.activity.titleView.findViewById(R.id.del_forward).setOnClickListener(this);
			}else{
				this.activity.deleteButton.setVisibility(View.VISIBLE);
				this.activity.deleteButton.setOnClickListener(this);
			}
		}
	}

	@Override
	public final void onItemSelected(CallInfo callInfo) {
	}

	@Override
	public final boolean onChatMessageStored(Profile profile) {
		Logger2.logInfo("ShowCallHistoryFragment enter chatMessageStoredInDB");
		XMPPClient.getInstanse().getFriendsDataBase().statusTable.refresh();
		this.historyAdapter.notifyDataSetChanged();
		return false;
	}

	/**
	 * Set to true by the connecting dialog's cancel listener.
	 */
	boolean cancelled = false;
	/**
	 * Contact whose call is stopped when the connecting dialog is cancelled; the cancel listener
	 * skips stopCall while this is null.
	 */
	Listing pendingContact;
	/**
	 * The null check lets this run more than once, for example from onPause after
	 * callRequestCompleted; clearing the field lets onResume build a fresh dialog.
	 */
	private void dismissDialog() {
		if(this.activity.progressDialog != null){
			this.activity.progressDialog.dismiss();
			this.activity.progressDialog = null;
		}
	}

	@Override
	public final void callRequestCompleted() {
		dismissDialog();
	}

	@Override
	public final void mediaMessageSendStatusChanged() {

	}

	@Override
	public final void callRequestFailed(int messageId, CallInfo message) {

		dismissDialog();
		if(messageId == -3){

			String statusText = String.format(this.activity.getResources().getString(R.string.str_error_usr_not_available));
			DevUtil.showAlertDialog(this.activity, statusText);

		}else if(messageId == -2){

			// With a null contact name and id 15550100, the invite text uses 15550100 and the
			// number passed on is " +15550100".
			String messageString = String.format(this.activity.getResources().getString(R.string.str_not_cliyp_user),
					message.getContactName() == null ? message.getContactId() : message.getContactName());
			DevUtil.showInviteDialog(this.activity, messageString, " +" + message.getContactId());

		}else if(messageId == -4){
			DevUtil.showThemedAlertDialog(this.activity, getResources().getString(R.string.str_unable_to_reach_server));
		}else if(messageId == -5){
			DevUtil.showThemedAlertDialog(this.activity, getResources().getString(R.string.str_error_usr_busy));
		}else{
			DevUtil.showAlertDialog(this.activity, this.activity.getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	@Override
	public final void mediaMessageReceived() {

	}

	@Override
	public final void loginNotificationReceived(int status) {

	}

	/**
	 * Rebinds only when something was selected and, unlike resetSelection, leaves the delete
	 * controls as they are.
	 */
	public final void clearSelection(){
		if(this.historyAdapter.selectedGroups.size() > 0){
			this.historyAdapter.selectedGroups.clear();
			this.historyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void rosterRequestCompleted() {
		Logger2.logInfo("ShowCallHistoryFragment rosterRequestCompleted reched ");
		XMPPClient.getInstanse().getFriendsDataBase().statusTable.refresh();
		this.historyAdapter.notifyDataSetChanged();
		SharedPreferences prefs = this.activity.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		boolean needToShowToastSyncContactsToServer = prefs.getBoolean("needToShowToastSyncContactsToServer", false);
		ProgressBar progressBar = (ProgressBar) this.activity.findViewById(R.id.progress_bar_action_bar);
		if(!needToShowToastSyncContactsToServer){

			if(progressBar != null && progressBar.getVisibility() == View.VISIBLE){
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Confirms clearing every chat history: it dismisses the dialog, drops the selection, wipes
	 * the tables, deletes each remaining history id and refreshes the list and the activity's
	 * menus.
	 */
	final class yesButtonClicked implements View.OnClickListener{
		
		/**
		 * Always the enclosing fragment, captured in the constructor.
		 */
		final ChatFragment fragment;
		final AlertDialog dialog;
		yesButtonClicked(AlertDialog dialog){
			this.fragment = ChatFragment.this;
			this.dialog = dialog;
		}
		
		@Override
		public final void onClick(View v) {
			dialog.dismiss();
			fragment.historyAdapter.selectedGroups.clear();
			// All chat messages are cleared first. Each conversation id still listed is then
			// deleted.
			fragment.xmppClient.friendsDataBase.statusTable.clearTables();
			// The ids are read after clearTables, so only histories still listed at that point are
			// deleted and removed one by one.
			ArrayList<String> histories = fragment.xmppClient.friendsDataBase.statusTable.getHistoryIds();
			if(histories.size() > 0){
				for(String id : histories){
					fragment.xmppClient.friendsDataBase.statusTable.deleteHistory(id);
					fragment.xmppClient.friendsDataBase.statusTable.removeHistory(id);
				}
			}
			// The list is rebound before resetSelection hides the delete controls and the activity
			// refreshes its views.
			fragment.historyAdapter.notifyDataSetChanged();
			fragment.resetSelection();
			fragment.activity.refreshAfterDelete();
			fragment.activity.refreshOptionsMenu();
		}

	}

	/**
	 * Dismisses the clear-all confirmation and refreshes the options menu without changing any
	 * data or selection.
	 */
	final class CancelButtonClicked implements View.OnClickListener{
		
		final ChatFragment fragment;
		final AlertDialog dialog;
		CancelButtonClicked(AlertDialog dialog){
			this.fragment = ChatFragment.this;
			this.dialog = dialog;
		}
		
		@Override
		public final void onClick(View v) {
			dialog.dismiss();
			fragment.activity.refreshOptionsMenu();
		}

	}
}
