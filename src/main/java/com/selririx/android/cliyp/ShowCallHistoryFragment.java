/*
 * Shows the call history held in xmppClient.friendsDataBase.accountTable as a list through
 * CallListHistoryAdapter, and lets the user call, chat with, open, delete or play media entries
 * from it. onCreateView gets or starts the XMPP client and wires the adapter, and onResume then
 * sets up the action-bar buttons, the choice between hint and list, and a connecting dialog for
 * any pending call. Taps come back from the adapter through onContactClick, onItemSelected and
 * onCountChanged, and XMPP results through callRequestCompleted and callRequestFailed. The
 * selection lives in historyAdapter.selectedFriends, and its size decides whether the delete
 * control (selection bar or deleteButton, per activity.useSelectionBar) is shown. The connecting
 * dialog is shared through activity.progressDialog, where null means no dialog is open.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.selririx.android.phone.contacts.CallListHistoryAdapter;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.PendingMessage;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Map;

public class ShowCallHistoryFragment extends BaseFragment implements View.OnClickListener, SelectionListener, TextListener, ContactListListener, HttpDownloader.DownloadListener, SessionListener, ServiceCallbacks {

	private ListView listView = null;
	/**
	 * Built in onCreateView, so every method below that touches it assumes the view has already
	 * been created.
	 */
	CallListHistoryAdapter historyAdapter = null;
	XMPPClient xmppClient;
	/**
	 * Contact of the call being placed: set by onContactClick just before startOutgoingCall, then
	 * read by startOutgoingCall and by the dialog's cancel listener to stop that call.
	 */
	Listing pendingContact;
	/**
	 * Set to true when the user cancels the connecting dialog.
	 */
	private boolean cancelled;
	
	/**
	 * Inflates the shared list layout, makes sure an XMPP client exists and runs its service, then
	 * binds a new adapter that reports back to this fragment.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger2.logInfo("ShowCallHistoryFragment mActivity = " + activity);
        rootView = inflater.inflate(R.layout.common_fragment_view, container, false);
        xmppClient=XMPPClient.getInstanse();
		// When no client instance exists yet, one is created from the application context and
		// started with this fragment passed in; startXMPPService then runs in both cases.
		if(xmppClient==null)
		{
			xmppClient = XMPPClient.startXMPPClient(activity.getApplicationContext());
			xmppClient.startXMPP(this);
		}
		xmppClient.startXMPPService();
   		xmppClient.setMinimizedBeforeCall(false);
   		XMPPClient.uiStarted = true;
        listView = (ListView) rootView.findViewById(R.id.common_tab_list);
        // The same fragment is passed for all three listener arguments, so the adapter's
        // selection, contact and count callbacks all arrive here.
        historyAdapter = new CallListHistoryAdapter(activity, this, this, this);
        listView.setAdapter(historyAdapter);
        historyAdapter.clearPendingRefresh();
		FontHelper.setOpenSansRegular((TextView) rootView.findViewById(R.id.common_tab_top_hint_text_view));
		FontHelper.setOpenSansRegular((TextView) rootView.findViewById(R.id.common_tab_bottom_hint_text_view));
		FontHelper.setOpenSansRegular((TextView) rootView.findViewById(R.id.common_tab_hint_text_no_results_found));
        // The fragment itself, through BaseFragment, gets the list's touch events.
        rootView.findViewById(R.id.common_tab_list).setOnTouchListener(this);
        return rootView;
    }

	/**
	 * Switches from the hint to the list; the no-results views are left as they are and are
	 * handled in onCountChanged.
	 */
	private void showList() {
		rootView.findViewById(R.id.common_tab_top_hint_text_view).setVisibility(View.GONE);
		rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.GONE);
		rootView.findViewById(R.id.common_tab_list).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the no-history text and image above the list; the list's own visibility is not changed
	 * here.
	 */
	private void showNoHistoryHint()
	{
		rootView.findViewById(R.id.common_tab_top_hint_text_view).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.common_tab_top_hint_text_view)).setText(getResources().getString(R.string.str_hint_no_call_history));
		
		rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.VISIBLE);
		((ImageButton) rootView.findViewById(R.id.common_tab_hint_image_view)).setBackground(getResources().getDrawable(R.drawable.friend_big_n));
		
		
	}
	/**
	 * Runs on each resume, so listeners and button states are set again every time the fragment
	 * comes back to the front.
	 */
	@Override
	public void onResume() {

		super.onResume();
		
		// Clicks on these buttons go to onClick; an id the switch there does not handle falls
		// through to super.onClick.
		activity.findViewById(R.id.btn_fragment_menu_clear_history).setOnClickListener(this);
		activity.deleteButton.setOnClickListener(this);
		
		activity.backButton.setVisibility(View.GONE);
		activity.menuButton.setVisibility(View.VISIBLE);
		activity.deleteButton.setVisibility(View.GONE);
        activity.searchButton.setVisibility(View.GONE);
        activity.addContactButton.setVisibility(View.GONE);
        activity.menuButton.setVisibility(View.VISIBLE);
		
        // The refresh in callRequestCompleted runs only when no call activity has started and the app was
        // neither screen-locked nor minimized before a call.
        if (!XMPPClient.getInstanse().isCallActivityStarted() && 
				!XMPPClient.getInstanse().isScreenLockedBeforeCall() && 
				!XMPPClient.getInstanse().isMinimizedBeforeCall()) {
        	
        	callRequestCompleted();

		}
        
		
		
		
		// getExtras() returns null when the intent has no extras; the exception from calling
		// getBoolean on it is caught below and only logged, so the rest of onResume still runs.
		try{
			Bundle extra = activity.getIntent().getExtras();
			boolean needToCallLaunchCallActivity = extra.getBoolean("callLaunchCallActivity", false); 
			Logger2.logInfo("ShowCallHistoryFragment needToCallLaunchCallActivity = " + needToCallLaunchCallActivity);
			if( needToCallLaunchCallActivity){
				// The flag is taken out of the intent before the call screen is launched, so a
				// later resume with the same intent does not launch it again.
				activity.getIntent().removeExtra("callLaunchCallActivity");
				Logger2.logInfo("ShowCallHistoryFragment needToCallLaunchCallActivity = " + needToCallLaunchCallActivity);
				xmppClient.launchCallActivity();
			}
			
		
		}catch(Exception e){
			
			Logger2.logInfo("ShowCallHistoryFragment exception came");
			
		}
		
		// An empty table always shows the hint; otherwise the view switches to the list only if
		// the hint image is still on screen.
		if(xmppClient.friendsDataBase.accountTable.isEmpty())
		{
			showNoHistoryHint();
		}
		else if(rootView.findViewById(R.id.common_tab_hint_image_view).getVisibility()==View.VISIBLE)
		{
	    	showList();
		}
		
		// When the app comes back with a call in progress, the dialog reads the connecting string
		// plus the contact name, or the contact id when the name is null, then "...". Nothing is
		// shown when both are null.
		CallInfo pendingCallinfo = xmppClient.isThereAnyPendingCall();
		if (pendingCallinfo != null) {
			if ((pendingCallinfo.getContactName() != null)
					|| (pendingCallinfo.getContactId() != null)) {
				Logger2.logInfo(" showing dialog because app came from background");
				showConnectingDialog(getResources().getString(R.string.str_connecting) + " "
						+ (pendingCallinfo.getContactName() != null ? pendingCallinfo.getContactName()
								: pendingCallinfo.getContactId()) + "...");
			}
		}
		
		// The adapter is redrawn on every resume so that entries changed while paused show up.
		historyAdapter.notifyDataSetChanged();
		
		
	}
	
	@Override
    public void onPause() {
		super.onPause();
		// Closes the connecting dialog and clears the shared reference, so the next
		// showConnectingDialog builds a new dialog instead of skipping.
		dismissConnectingDialog();
		
		Logger2.logInfo("ShowCallHistoryFragment  enter into onPause");
	}
	
	@Override
    public void onStop() {
		super.onStop();
	}
	/**
	 * Both the action-bar delete button and the selection bar's del_forward button open the same
	 * confirmation dialog for deleting the selected entries.
	 */
	@Override
	public void onClick(View v) {
		Logger2.logInfo("ShowCallHistoryFragment here id is " + v.getId());
    	switch (v.getId()) {
    	
		case R.id.btn_action_bar_delete:
case R.id.del_forward:{
	
	final LayoutInflater factory = LayoutInflater.from(activity);
	final View v1dialog;
	final AlertDialog dialog;
	
	v1dialog = factory.inflate(R.layout.custom_alert_view, null);
	dialog = new AlertDialog.Builder(activity).create();
	dialog.setView(v1dialog);
	final TextView txtAlert=(TextView) v1dialog.findViewById(R.id.txt_alert);
	txtAlert.setText(getResources().getString(R.string.str_alert_delete_selected_history));
	final Button yesBtn=(Button) v1dialog.findViewById(R.id.btn_alert_yes);
	final Button cancelBtn=(Button) v1dialog.findViewById(R.id.btn_alert_cancel);
	
	FontHelper.setRobotoRegular(yesBtn);
	FontHelper.setRobotoRegular(cancelBtn);
	FontHelper.setRobotoRegular(txtAlert);
	
	yesBtn.setOnClickListener(new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
		
			dialog.dismiss();
			
			// For each selected entry its call id is collected, and entries of call type 2 also
			// remove the stored conversation for that contact id and host. The collected ids are
			// then deleted in a single deleteEntries call.
			if(historyAdapter.selectedFriends.size()>0){
			
			ArrayList<String> itemsToRemove=new ArrayList<String>();
			for(Map.Entry<String, CallInfo> item:historyAdapter.selectedFriends.entrySet()){
				
				CallInfo callInfo= item.getValue();
				Logger2.logInfo("ShowCallHistoryFragment call id is = "+callInfo.getCallId());
				itemsToRemove.add(callInfo.getCallId());
				if (callInfo.getCallType() == 2)
				{
					xmppClient.friendsDataBase.statusTable.deleteConversation(new ContactKey(callInfo.getContactId(), callInfo.getHost()));	
				}
				
				
			}
			    xmppClient.friendsDataBase.accountTable.deleteEntries(itemsToRemove);
			    // The selection is cleared before the redraw, so no row stays marked once its
			    // entry has been deleted.
			    historyAdapter.selectedFriends.clear();
			    historyAdapter.notifyDataSetChanged();
			   
			    
			}
        // Runs even when nothing was selected, so the delete control is always hidden once the
        // user confirms.
        clearSelection();
        activity.hideKeyboard();
			
		}
	});
	cancelBtn.setOnClickListener(new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		    activity.hideKeyboard();
		}
	});
	dialog.show();
	
	
	break;
}
		default:
			super.onClick(v);
			break;
		}
    }
	/**
	 * Places a video call (true) or an audio call (false) to pendingContact, which must already be
	 * set. On API 23 and above the call goes ahead only when the app may draw overlays; otherwise
	 * it asks for that permission and places no call.
	 */
	private void startOutgoingCall(boolean video) {
		boolean isPermitted=true;
	   	if (Build.VERSION.SDK_INT >= 23) {
	   		if(!Settings.canDrawOverlays(activity)){
	   			
	   			isPermitted=false;
	   		}
	   	}
	   	if (isPermitted){
	   		
	   	    	int resultCode = xmppClient.startCall(new ContactKey(pendingContact.getContactId(),pendingContact.getHost()),pendingContact.getGroupId(), this, 0, video,pendingContact.getNickName());
				// Result codes: -1 shows the connecting-to-yourself alert, 1 a toast that a call
				// is already running, 2 the invalid-number alert, 3 nothing, and any other value
				// the connecting dialog with the contact's first name.
				if(resultCode==-1)
				{
			    	DevUtil.showAlertDialog(activity,getResources().getString(R.string.msg_connecting_yourself));
				}
				else if(resultCode==1){
					Toast.makeText(activity, R.string.str_call_while_already_calling, Toast.LENGTH_SHORT).show();
				}
				else if(resultCode==3){
					// nothing to show
				}
				else if (resultCode==2){
					DevUtil.showAlertDialog(activity,getResources().getString(R.string.str_enter_vaild_number));
				}
				else
				{
		        	showConnectingDialog(getResources().getString(R.string.str_connecting) + " " + pendingContact.getFirstName() + "...");
				}
	    }
	   	else {
	   		// without the overlay permission, ask for it instead of calling
	   		Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
	   		DevUtil.requestOverlayPermission(activity);
	   	}
	}
	
	@Override
	public void onContactClick(final Listing pendingContact) {
		activity.hideKeyboard();
		Logger2.logInfo("ShowCallHistoryFragment selected setting to visable");
		if(pendingContact!=null){
			// Kind 2 opens the chat history, but only once the stored "emoticonVerion" preference
			// parses to a value above 0; the default "0" shows the not-ready toast instead.
			if (pendingContact.getCallKind() == 2) {
				String emoticonVer = activity.getSharedPreferences("Cliyp", 0)
						.getString("emoticonVerion", "0");
				if(Integer.parseInt(emoticonVer)<=0){
					Logger2.logNotice("EmoticonVer --- call History  = "
						+ emoticonVer);
				Toast.makeText(activity,R.string.emoticon_not_ready,Toast.LENGTH_SHORT).show();
				}
				else{
					Logger2.logNotice("CallingChatHis ---- 222");
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(activity, ChatHistoryActivity.class);
					// A nickname equal to the raw contact id is replaced by the formatted phone
					// number. This changes the Listing object passed in, not just the extra sent
					// to the chat screen.
					if(pendingContact.getNickName().equals(pendingContact.getContactId()))
					{
						pendingContact.setNickName(DevUtil.formatPhoneNumber(pendingContact.getContactId()));
					}
					intent.putExtra("profileContactId", pendingContact.getContactId());
					intent.putExtra("profileContactHost", pendingContact.getHost());
					intent.putExtra("profileContactNickName", pendingContact.getNickName());
					intent.putExtra("profileContactGroupId", pendingContact.getGroupId());
					intent.putExtra("profileContactPhotoPath", pendingContact.getPhotoPath());
					startActivity(intent);
				}
			}
			else if(DevUtil.isNetworkConnected(activity.getApplicationContext())){
				// Stored on the field before the call starts, because startOutgoingCall and the
				// dialog's cancel listener read the contact from there.
				ShowCallHistoryFragment.this.pendingContact = pendingContact;
				if(pendingContact.getCallKind()==0){
				startOutgoingCall(true);
				}
				else if(pendingContact.getCallKind()==1){
					startOutgoingCall(false);
				}
				else{
					// Kinds other than 0, 1 and 2 open CallSelectionActivity with the same profile
					// extras as the chat screen.
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(activity, CallSelectionActivity.class);
					intent.putExtra("profileContactId", pendingContact.getContactId());
					intent.putExtra("profileContactHost", pendingContact.getHost());
					intent.putExtra("profileContactNickName", pendingContact.getNickName());
					intent.putExtra("profileContactGroupId", pendingContact.getGroupId());
					intent.putExtra("profileContactPhotoPath", pendingContact.getPhotoPath());
					startActivity(intent);
				}
			}
			else{
				DevUtil.showAlertDialog(activity, getResources().getString(R.string.failed_due_to_internet_conn));
			}

		}else if(historyAdapter.selectedFriends.size()!=0){
			Logger2.logInfo("ShowCallHistoryFragment setting to visable");

			if (activity.useSelectionBar) {
				activity.selectionBar.findViewById(R.id.del_forward).setVisibility(View.VISIBLE);

				activity.selectionBar.findViewById(R.id.del_forward).setOnClickListener(this);
			} else {
				activity.deleteButton.setVisibility(View.VISIBLE);

				activity.deleteButton.setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Hides the delete control only once the last selected entry has been deselected; with entries
	 * still selected it stays as it is.
	 */
	@Override
	public void onContactDeselected(Listing pendingContact) {
		activity.hideKeyboard();
		if(historyAdapter.selectedFriends.size()==0){

			if (activity.useSelectionBar) {
				activity.selectionBar.findViewById(R.id.del_forward).setVisibility(View.GONE);
			} else {
				activity.deleteButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onCountChanged(int count) {

		Logger2.logError("foundContactsCount count = "+count);
		
		if(count==0){
			// The query read here is the one onSearchTextChanged stored in the account table, so a
			// null or empty query means the table itself has no entries.
			String query=xmppClient.getFriendsDataBase().accountTable.getSearchQuery();
			//show not results found if there is query is not null
			if(query==null || query.length()==0){
				
				if(rootView.findViewById(R.id.common_tab_hint_text_no_results_found).getVisibility() == View.VISIBLE || 
						rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).getVisibility() == View.VISIBLE){
					rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.INVISIBLE);
					
				}
				
				showNoHistoryHint();
				hideCallTypeSelection();	
				
			}
			else{
				
				if(rootView.findViewById(R.id.common_tab_hint_image_view).getVisibility() == View.VISIBLE){
					rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_top_hint_text_view).setVisibility(View.INVISIBLE);	
				}
				
				// A query that looks like a phone number shows the call-not-found hint plus the
				// call type selection, so the number can still be called. Any other query only
				// shows the plain not-found text.
				if (isPhoneNumber(query))
				{
					rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.INVISIBLE);
					((TextView) rootView.findViewById(R.id.common_tab_hint_text_no_results_found)).setText(getResources().getString(R.string.str_call_hint_not_results_found));
					showCallTypeSelection();
				}
				else
				{
					rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.VISIBLE);
					((TextView) rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text)).setText(getResources().getString(R.string.str_not_results_found));
					hideCallTypeSelection();
				}
			
			}
		}
		else{
			
			// When rows are found, any no-results views left from an earlier search are hidden
			// before the list is shown.
			if(rootView.findViewById(R.id.common_tab_hint_text_no_results_found).getVisibility() == View.VISIBLE || 
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).getVisibility() == View.VISIBLE  ){
				rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.GONE);
				hideCallTypeSelection();	
			}
			
			
			if(rootView.findViewById(R.id.common_tab_top_hint_text_view).getVisibility() == View.VISIBLE){
				
				showList();
			}
			// The list is made visible again even when the hint text was already hidden.
			rootView.findViewById(R.id.common_tab_list).setVisibility(View.VISIBLE);

		}
	}
	@Override
	public void onAddContactClick() {}
	
	/**
	 * Opens the contact's profile; showCallHistoryLast is sent as false.
	 */
	@Override
	public void onProfileClick(Listing group) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(activity, ProfileViewActivity.class);
		intent.putExtra("profileContactId", group.getContactId());
		intent.putExtra("profileContactHost", group.getHost());
		intent.putExtra("profileContactGroupId", group.getGroupId());
		intent.putExtra("showCallHistoryLast", false);
		startActivity(intent);
	}
	
	@Override
	public void loginNotificationReceived(int status) {}
	
	/**
	 * Redraws the list after the roster arrives. The action-bar progress bar is hidden only while
	 * the sync-toast preference is false; otherwise it is left as it is.
	 */
	@Override
	public void rosterRequestCompleted() {

		Logger2.logInfo("ShowCallHistoryFragment rosterRequestCompleted reched ");
		historyAdapter.notifyDataSetChanged();
		boolean needToShowToast = activity.getSharedPreferences("Cliyp", 0).getBoolean("needToShowToastSyncContactsToServer", false);
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar_action_bar);
		if (!needToShowToast) {

			if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);	
			}
		}

	}
	
	/**
	 * Does nothing while activity.progressDialog is non-null, so at most one connecting dialog
	 * exists at a time, shared with the activity.
	 */
	private void showConnectingDialog(String message) {
		if (activity.progressDialog == null) {
			ContextThemeWrapper cw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			AlertDialog.Builder builder = new AlertDialog.Builder(cw);
			builder.create();

			activity.progressDialog = new ProgressDialog(cw);
			activity.progressDialog.setTitle(getResources().getString(R.string.app_name));
	        activity.progressDialog.setMessage(message);
	        // The dismiss listener is attached only when the fragment implements
	        // DialogInterface.OnDismissListener.
	        if (this instanceof DialogInterface.OnDismissListener) {
	        	activity.progressDialog.setOnDismissListener((DialogInterface.OnDismissListener)this);
	        }
	        // Touching outside does not close the dialog, but the back key still cancels it. That
	        // runs onCancel, which stops the call to pendingContact and clears the shared
	        // reference.
	        activity.progressDialog.setCanceledOnTouchOutside(false);
	        activity.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
		        public synchronized void onCancel(DialogInterface dialog) {
			        	cancelled = true;
			            if (pendingContact != null) {
			            	xmppClient.stopCall(pendingContact.getContactId());
			        	}
			            activity.progressDialog = null;
				}
			});
	        activity.progressDialog.show();
		}
	}
	
	/**
	 * Dismisses and clears the shared dialog; with no dialog open it does nothing.
	 */
	private void dismissConnectingDialog() {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		    activity.progressDialog = null;
		}
	}
	
	
	/**
	 * Called by the XMPP client when a call request ends, and also from onResume when no call
	 * screen is active. It closes the connecting dialog, brings the list back if entries exist
	 * while the hint shows, and refreshes the activity.
	 */
	@Override
	public void callRequestCompleted() {
		
		dismissConnectingDialog();
		if(!xmppClient.friendsDataBase.accountTable.isEmpty()&&rootView.findViewById(R.id.common_tab_hint_image_view).getVisibility()==View.VISIBLE)
		{
	    	showList();
		}
		historyAdapter.notifyDataSetChanged();
	     activity.refreshView();
	}
	
	@Override
	public void callRequestFailed(int errorCode, CallInfo callInfo){
		dismissConnectingDialog();
		if (errorCode == -3) {
			DevUtil.showAlertDialog(activity,getResources().getString(R.string.str_error_usr_not_available));
		} else if (errorCode == -2) {
			// The contact name is used in the message when present, otherwise the contact id.
			String callee = callInfo.getContactName() == null ? callInfo.getContactId() : callInfo.getContactName();
			String msg = String.format(getResources().getString(R.string.str_not_cliyp_user),  callee);
			DevUtil.showInviteDialog(activity, msg, " +" + callInfo.getContactId());
		} else if(errorCode == -4){
			DevUtil.showThemedAlertDialog(activity, getResources().getString(R.string.str_unable_to_reach_server));
		}  else if (errorCode == -5) {
			DevUtil.showThemedAlertDialog(activity,getResources().getString(R.string.str_error_usr_busy));
		} else {
				DevUtil.showAlertDialog(activity,getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}
	
	@Override
	public void mediaMessageSendStatusChanged() {
		historyAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void mediaMessageReceived() {
		historyAdapter.notifyDataSetChanged();
	}

    /**
     * Empties the selection and hides the delete control; it does not redraw the adapter, so
     * callers that need the rows unmarked call notifyDataSetChanged themselves.
     */
    void clearSelection() {
    	historyAdapter.selectedFriends.clear();
		if (activity.useSelectionBar) {
			activity.selectionBar.findViewById(R.id.del_forward).setVisibility(View.GONE);
		} else {
			activity.deleteButton.setVisibility(View.GONE);
		}
    }
    
    private void openMediaPlayer(String path) {
    	Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(activity, MediaMessagePlayerActivity.class);
		intent.putExtra("mediaMessageUrl", path);
		startActivity(intent);
	
    }
    
    /**
     * Receives the result of the HttpDownloader started in onItemSelected; data is the CallInfo
     * passed to it there. On success it plays the file and saves the local path with state 6; on
     * failure it sets the message status to 4.
     */
    @Override
    public void dataDownloaded(boolean downloaded, String path, String response, Object data) {
    	CallInfo callInfo = (CallInfo) data;
        if (downloaded) {
        	openMediaPlayer(path);
        	xmppClient.friendsDataBase.accountTable.updateMediaMessage(callInfo.getCallId(), path,null, 6, -1, -1L);
		}
		else
		{
			xmppClient.friendsDataBase.accountTable.updateMessageStatus(callInfo.getCallId(), 4);
		}
    	historyAdapter.notifyDataSetChanged();
    }
    @Override
	public void onItemSelected(CallInfo callInfo) {
    	if (callInfo.getMediaMessageState() == 3) {
			Listing contact = XMPPClient.getInstanse().friendsDataBase.getContactByGroup(new ContactKey(callInfo.getContactId(), callInfo.getHost()), callInfo.getGroupId());
			if (contact == null) {
				contact = new Listing(callInfo.getContactId(), callInfo.getHost(), callInfo.getContactId(), null, callInfo.getContactId(), callInfo.getContactId(), callInfo.getContactId(), null, -1, null, -1, -1);

			}
			
			// The message is stored with state 2 and the current time before the upload starts; a
			// call type of 0 is passed as the boolean flag of PendingMessage.
			PendingMessage pendingMessage = new PendingMessage(contact, callInfo.getCallId(), callInfo.getMediaFile(), callInfo.getThumbnailPath(), callInfo.getCallType() == 0, callInfo.getMediaDuration(), System.currentTimeMillis());
			XMPPClient.getInstanse().friendsDataBase.accountTable.updateMediaMessage(pendingMessage.messageId, pendingMessage.filePath, pendingMessage.thumbPath, 2, pendingMessage.duration, pendingMessage.timestamp);
			XMPPClient.getInstanse().startUploadMediaFileAndThumbNail(pendingMessage);
		} else  if (callInfo.getMediaFile().startsWith("http")) {
			new HttpDownloader(this, callInfo.getMediaFile(), ServerConfig.imageStorageDir, callInfo.getCallId() + ".mp4", callInfo);
			xmppClient.friendsDataBase.accountTable.updateMessageStatus(callInfo.getCallId(), 5);
			historyAdapter.notifyDataSetChanged();
		} else {
			openMediaPlayer(callInfo.getMediaFile());
		}
    	
    }
    @Override
	public void onSearchTextChanged(final String text) {
    	xmppClient.friendsDataBase.accountTable.setSearchQuery(text);
    	xmppClient.friendsDataBase.setCliypFilter(text);
    	
        historyAdapter.setSearchQuery(text);
    	historyAdapter.notifyDataSetChanged();
    }
    @Override
    public void onInviteFriend(Listing contact) {
		Logger2.logError("ShowCallHistoryFragment sendInviteViaSMS() "
				+ contact.getNumber());

		if (contact.getNumber() != null && contact.getNumber().length() > 5) {
			DevUtil.composeInviteSms(contact.getNumber(), activity);

		}
	}
	@Override
	public void onInviteViewClick() {
		
	}

	/**
	 * Opens the search with this fragment as both listeners, then brings the delete control in
	 * line with the current selection.
	 */
	public void showSearch() {
		openSearch(this, this ,null );
		updateDeleteButton();
	}

	
	/**
	 * Shows the delete control and registers its click listener when anything is selected, and
	 * hides it when nothing is. This is the same rule onContactClick and onContactDeselected
	 * apply.
	 */
	public void updateDeleteButton(){
		if (historyAdapter.selectedFriends.size() != 0) {
			Logger2.logInfo("ShowCallHistoryFragment setting to visable");
			if (activity.useSelectionBar) {
				activity.selectionBar.findViewById(R.id.del_forward).setVisibility(
						View.VISIBLE);

				activity.selectionBar.findViewById(R.id.del_forward).setOnClickListener(
						this);
			} else {
				activity.deleteButton.setVisibility(View.VISIBLE);

				activity.deleteButton.setOnClickListener(this);
			}
		} else {
			if (activity.useSelectionBar) {
				activity.selectionBar.findViewById(R.id.del_forward).setVisibility(
						View.GONE);
			} else {
				activity.deleteButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Unlike clearSelection, this redraws the list but leaves the delete control as it is, and it
	 * does nothing when the selection is already empty.
	 */
	public void clearSelectedItems(){
		if(historyAdapter.selectedFriends.size()>0){
			
			historyAdapter.selectedFriends.clear();
			 historyAdapter.notifyDataSetChanged();
			
		}
	}

	/**
	 * Click handler for confirming that the whole history should be cleared. It empties the
	 * selection, deletes every row of the account table, redraws the list and hides the delete
	 * control.
	 */
	final class DeleteButtonClicked implements View.OnClickListener {
		final ShowCallHistoryFragment fragment;
		final AlertDialog dialog;
		DeleteButtonClicked(AlertDialog dialog) {
		this.fragment = ShowCallHistoryFragment.this;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
	    dialog.dismiss();
	    fragment.historyAdapter.selectedFriends.clear();
	    
	    fragment.xmppClient.friendsDataBase.accountTable.deleteAll();
	    fragment.historyAdapter.notifyDataSetChanged();
	    fragment.clearSelection();
	    fragment.activity.hideKeyboard();
	}
	}

	/**
	 * Click handler that closes the confirmation dialog and hides the keyboard without deleting
	 * anything.
	 */
	final class CancelButtonClicked implements View.OnClickListener {

		final ShowCallHistoryFragment fragment;
		final AlertDialog dialog;

		CancelButtonClicked(AlertDialog dialog) {
		this.fragment = ShowCallHistoryFragment.this;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
	    dialog.dismiss();
	    fragment.activity.hideKeyboard();
	}
	}

	/**
	 * Runnable that calls the activity's refreshView when it runs.
	 */
	final class RefreshViewRunnable implements Runnable {
		final ShowCallHistoryFragment frag;


		RefreshViewRunnable() {
			this.frag = ShowCallHistoryFragment.this;
		}



	    @Override
	    public void run() {
			frag.activity.refreshView();

	    }
	}
}
