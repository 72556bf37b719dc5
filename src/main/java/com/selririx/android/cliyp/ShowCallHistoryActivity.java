/*
 * Shows the call and message history held in the XMPP client's account table as a list, with
 * search, multi-select delete, clear-all, and tapping an entry to call, chat, pick a call type or
 * play a media message. Search text is stored in the account table and the adapter is refreshed;
 * onCountChanged then switches between the list, the no-history hint and the no-results hint. Call
 * outcomes come back through callRequestCompleted and callRequestFailed, which share the
 * progressDialog field with startCall. Downloads of remote media report back through
 * dataDownloaded, which plays the file and records its status.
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ShowCallHistoryActivity extends BaseActivity implements View.OnClickListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener , ContactListListener, TextListener , SelectionListener , HttpDownloader.DownloadListener , SessionListener , ServiceCallbacks{
	/**
	 * Set to true when the user cancels the connecting progress dialog.
	 */
	boolean cancelled;
	private ListView listView = null;
	private CallListHistoryAdapter adapter = null;
	XMPPClient xmppClient ;
	private boolean historyLoaded = true;
	private boolean searchEnabled = true;
	/**
	 * The entry last tapped for a call; startCall and its progress dialog's cancel listener both
	 * read it after onContactClick returns.
	 */
	Listing selectedContact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.logNotice("Enabling Action Bar...");
		FontHelper.loadFonts(getAssets());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
		initActionBar(this);
		 getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN ) ;
		 getWindow().addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN ) ;
		// If no client instance exists, one is created and started with this activity as listener;
		// otherwise this activity only registers for login events. In both cases startXMPPService
		// runs next.
		xmppClient = XMPPClient.getInstanse();
		if ( xmppClient == null ) {
			xmppClient =	XMPPClient.startXMPPClient(getApplicationContext());
			xmppClient.startXMPP(this);//start connection
		}
		else {
			xmppClient.registerLoginlistener(this);	
		}
		xmppClient.startXMPPService();
		xmppClient.setMinimizedBeforeCall(false);
		XMPPClient.uiStarted = true;
		this.listView = (ListView) this.findViewById(R.id.common_list);
		adapter = new CallListHistoryAdapter(this, this, this, this);
		listView.setAdapter(adapter);
		this.backButton.setVisibility(View.GONE);
		this.backButton.setBackgroundResource(
				R.drawable.action_bar_show_friends_multistate);

		// The select-all button is reused as the delete-selected button; it stays hidden until an
		// entry is selected.
		selectAllButton.setBackgroundResource(R.drawable.action_bar_delete_multistate);

		selectAllButton.setVisibility(View.GONE);

		// The metrics are only read for the density log line below.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		initMenu();
		showClearHistoryButton();
		setupSearch(this, this);
		Logger2.logInfo("dp value = " + metrics.densityDpi);
		
		// The launching intent must carry extras, since getExtras() is dereferenced directly; a
		// missing key yields tab 0.
		int needToLoadTabId = this.getIntent().getExtras().getInt("needToLoadTabId" , 0);
		
		this.loadTab(needToLoadTabId);
		
		// The table is refreshed before clearing the adapter's pending refresh, so the first draw
		// uses current rows.
		xmppClient.friendsDataBase.accountTable.refresh();
		adapter.clearPendingRefresh();
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.common_top_hint_text_view));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.common_bottom_hint_text_view));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.common_hint_text_no_results_found));

	}



	/**
	 * Counterpart of showNoHistoryHint: hides the hint text and image and shows the list again.
	 */
	private void hideNoHistoryHint() {
		findViewById(R.id.common_top_hint_text_view).setVisibility(View.GONE);
		findViewById(R.id.common_hint_image_view).setVisibility(View.GONE);
		findViewById(R.id.common_list).setVisibility(View.VISIBLE);
	}



	/**
	 * Shows the empty-history text and image; the list's own visibility is left as it is.
	 */
	private void showNoHistoryHint() {
		findViewById(R.id.common_top_hint_text_view).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.common_top_hint_text_view)).setText(getResources().getString(R.string.str_hint_no_call_history));
		findViewById(R.id.common_hint_image_view).setVisibility(View.VISIBLE);
		((ImageButton)findViewById(R.id.common_hint_image_view)).setBackground(getResources().getDrawable(R.drawable.friend_big_n));
		
	}
	@Override
	protected void onResume() {
		xmppClient.registerLoginlistener(this);
		if((!XMPPClient.getInstanse().isCallActivityStarted()) && (!XMPPClient.getInstanse().isScreenLockedBeforeCall()) && (!XMPPClient.getInstanse().isMinimizedBeforeCall()) ) {//have to check XMPP state
			callRequestCompleted();
			SharedPreferences savedPreferences = this.getApplicationContext().getSharedPreferences("Cliyp", 0);
			SharedPreferences.Editor editor = savedPreferences.edit();
			Logger2.logInfo("KEY_MISSED_CALL_TIME = "+System.currentTimeMillis());
			editor.putLong("missedCallFrom", System.currentTimeMillis());
			editor.commit();
			// Cancel all notifications
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancelAll();
		}
		try{
			// The extra is removed once used, so a later resume with the same intent does not
			// launch the call screen again. Any exception here, including missing extras, is only
			// logged.
			boolean needToCallLaunchCallActivity = getIntent().getExtras().getBoolean("callLaunchCallActivity",false);
			Logger2.logInfo("needToCallLaunchCallActivity = " + needToCallLaunchCallActivity);
			if(needToCallLaunchCallActivity){
				getIntent().removeExtra("callLaunchCallActivity");
				Logger2.logInfo("needToCallLaunchCallActivity =  "+needToCallLaunchCallActivity);
				xmppClient.launchCallActivity();
			}
		}catch(Exception e){
			Logger2.logInfo("exception came");

		}
		super.onResume();
		// Each resume starts with the search collapsed, an empty query and no selection.
		clearSearch();
		if (xmppClient.friendsDataBase.accountTable.isEmpty()) {
			showNoHistoryHint();
		}
		else {
			if(findViewById(R.id.common_hint_image_view).getVisibility()==View.VISIBLE)
				hideNoHistoryHint();
		}


		// The call and login listeners are registered again one second after resume, in addition
		// to the immediate login registration above.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run(){
				xmppClient.registerCallListener(ShowCallHistoryActivity.this);
				xmppClient.registerLoginlistener(ShowCallHistoryActivity.this);
			}
		},1000);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.logInfo("CALL_CALLED_RECEIVED is there 101  resultCode = " + resultCode);
		if(resultCode==101){
			adapter.notifyDataSetChanged();
		}		
	}
	/**
	 * Collapses the search view when the search button exists; onClose is called either way, so
	 * the query and selection are always reset.
	 */
	private void clearSearch() {
		if (searchButton != null) {
			searchView.setIconified(true);
		}
		onClose();
	}

	@Override
	public void onClick(View v) {
		Logger2.logInfo("here id is " + v.getId());
		switch (v.getId()) {
		case R.id.btn_action_bar_back:
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ShowCallHistoryActivity.this, ShowCliypContactActivity.class);
			startActivityForResult(intent, 0);
			clearSearch();
			break;
		case R.id.btn_action_bar_select_all:
			LayoutInflater inflater = LayoutInflater.from(this);
			final View dialogView = inflater.inflate(R.layout.custom_alert_view, null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog is built from the custom alert layout, so its Yes and Cancel buttons are
			// ordinary views with their own listeners and each must dismiss it.
			final AlertDialog dialog = builder.create();
			dialog.setView(dialogView);        
			TextView txtAlert = (TextView) dialogView.findViewById(R.id.txt_alert);
			txtAlert.setText(this.getResources().getString(R.string.str_alert_delete_selected_history));
			Button btnAlertYes = (Button) dialogView.findViewById(R.id.btn_alert_yes);
			Button btnAlertCancel = (Button) dialogView.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnAlertYes);
			FontHelper.setRobotoRegular(btnAlertCancel);
			FontHelper.setRobotoRegular(txtAlert);
			btnAlertYes.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					dialog.dismiss(); 
					// Each selected entry's getCallId() is the call id passed to deleteCalls. With
					// nothing selected, no deletion happens, but search and selection are still
					// reset.
					if (adapter.selectedFriends.size() > 0) {
						ArrayList<String> callIds = new ArrayList<String>();
						Set<Map.Entry<String, CallInfo>> mapSet = adapter.selectedFriends.entrySet();
						Iterator<Map.Entry<String, CallInfo>> mapIterator = mapSet.iterator();
						while (mapIterator.hasNext()) {
							Map.Entry<String, CallInfo> mapEntry = mapIterator.next();
							CallInfo callInfo = mapEntry.getValue();
							Logger2.logInfo("call id is = " +callInfo.getCallId());
							callIds.add(callInfo.getCallId());
						}
						// Rows are removed from the account table by call id; the adapter is
						// refreshed afterwards to drop them from the list.
						xmppClient.friendsDataBase.accountTable.deleteEntries(callIds);
						adapter.selectedFriends.clear();
						adapter.notifyDataSetChanged();
					}
					// Search, selection and menu are reset only on Yes; Cancel just dismisses and
					// hides the menu.
					clearSearch();
					clearHistorySelection();
					hideOptionsMenu();
				}
			});
			btnAlertCancel.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					dialog.dismiss(); 
					hideOptionsMenu();
				}
			});
			dialog.show();
			break;
		case R.id.btn_menu_clear_history:
			LayoutInflater inflaterClearHistory = LayoutInflater.from(this);
			final View dialogViewClearHistory = inflaterClearHistory.inflate(R.layout.custom_alert_view, null);
			final AlertDialog.Builder builderClearHistory = new AlertDialog.Builder(this);
			final AlertDialog dialogClearHistory = builderClearHistory.create();
			dialogClearHistory.setView(dialogViewClearHistory);        
			TextView txtAlertClearHistory = (TextView) dialogViewClearHistory.findViewById(R.id.txt_alert);
			txtAlertClearHistory.setText(this.getResources().getString(R.string.str_alert_clear_history));
			Button btnAlertYesClearHistory = (Button) dialogViewClearHistory.findViewById(R.id.btn_alert_yes);
			Button btnAlertCancelClearHistory = (Button) dialogViewClearHistory.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnAlertYesClearHistory);
			FontHelper.setRobotoRegular(btnAlertCancelClearHistory);			
			FontHelper.setRobotoRegular(txtAlertClearHistory);

			btnAlertYesClearHistory.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					dialogClearHistory.dismiss(); 
					// Clear-all drops the selection and empties both the account table and the
					// status table before refreshing the list.
					adapter.selectedFriends.clear();
					xmppClient.friendsDataBase.accountTable.deleteAll();
					xmppClient.friendsDataBase.statusTable.clearTables();
					adapter.notifyDataSetChanged();
					clearSearch();
					clearHistorySelection();
					hideOptionsMenu();
				}
			});
			btnAlertCancelClearHistory.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					dialogClearHistory.dismiss(); 
					hideOptionsMenu();
				}
			});
			dialogClearHistory.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	/**
	 * Maps the client's start status to feedback: -1 gives the connecting-yourself alert, 1 a
	 * toast that a call is already running, 2 the invalid-number alert, 3 nothing, and any other
	 * value (for example 0) shows a connecting dialog naming the contact.
	 */
	private void startCall(boolean isVideo) {
		int startCallStatus = xmppClient.startCall(new ContactKey(selectedContact.getContactId(),selectedContact.getHost()),selectedContact.getGroupId(), this, 0, isVideo,selectedContact.getNickName());
		if (startCallStatus == -1) {
			DevUtil.showAlertDialog(this, this.getResources().getString(R.string.msg_connecting_yourself));
		} else if (startCallStatus == 1) {
			Toast.makeText(this, R.string.str_call_while_already_calling,Toast.LENGTH_SHORT).show();
		}
		else if(startCallStatus == 3){
		}else if (startCallStatus == 2) {
			DevUtil.showAlertDialog(this, this.getResources().getString(R.string.str_enter_vaild_number));
		} else {
			String showMsg = this.getResources().getString(R.string.str_connecting)+" "+selectedContact.getFirstName()+"...";
			// Only one progress dialog at a time. callRequestCompleted, callRequestFailed or a cancel clear the
			// field so the next call can show one.
			if(progressDialog==null){
				progressDialog =new ProgressDialog(this);
				progressDialog.setTitle(this.getResources().getString(R.string.app_name));
				progressDialog.setMessage(showMsg);
				if(this instanceof DialogInterface.OnDismissListener) {
					progressDialog.setOnDismissListener((DialogInterface.OnDismissListener)this);
				}

				// Touching outside cannot dismiss the dialog; only back (cancel) or a call
				// callback closes it.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Cancelling stops the call to the selected contact and clears the field so
					// the next startCall can show a new dialog.
					public final synchronized void onCancel(DialogInterface dialog) {
						cancelled = true;
						xmppClient.stopCall(selectedContact.getContactId());
						progressDialog = null;
					}
				});
				progressDialog.show();
			}
		}

	}


	@Override
	public void onContactClick(Listing selectedContact) {
		hideOptionsMenu();
		Logger2.logInfo("selected setting to visable");
		if (selectedContact != null ) {
			if(selectedContact.getCallKind() == 2){
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(ShowCallHistoryActivity.this, ChatHistoryActivity.class);
				intent.putExtra("profileContactId", selectedContact.getContactId());
				intent.putExtra("profileContactHost", selectedContact.getHost());
				intent.putExtra("profileContactNickName", selectedContact.getNickName());
				intent.putExtra("profileContactGroupId", selectedContact.getGroupId());
				intent.putExtra("profileContactPhotoPath", selectedContact.getPhotoPath());
				startActivity(intent);
			}else{
				if(DevUtil.isNetworkConnected(this.getApplicationContext())){
					// Kept in the field because startCall and the cancel listener read it later.
					this.selectedContact = selectedContact;
					if(selectedContact.getCallKind()==0)
						startCall(true);
					else if(selectedContact.getCallKind() == 1)
						startCall(false);
					else{
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(ShowCallHistoryActivity.this, CallSelectionActivity.class);
						intent.putExtra("profileContactId", selectedContact.getContactId());
						intent.putExtra("profileContactHost", selectedContact.getHost());
						intent.putExtra("profileContactNickName", selectedContact.getNickName());
						intent.putExtra("profileContactGroupId", selectedContact.getGroupId());
						intent.putExtra("profileContactPhotoPath", selectedContact.getPhotoPath());
						startActivity(intent);
						
					}
					
					
				}else{
					DevUtil.showAlertDialog(this,this.getResources().getString(R.string.failed_due_to_internet_conn));
				}
			}
		} else {
			// When an entry has been selected, the delete button appears.
			if (adapter.selectedFriends.size() != 0) {
				Logger2.logInfo("setting to visable");
				this.selectAllButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onContactDeselected(Listing selectedContact) {
		hideOptionsMenu();
		if (adapter.selectedFriends.size() == 0) {
			this.selectAllButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCountChanged(int count) {
		if (count == 0) {
			String searchStr = xmppClient.getFriendsDataBase().accountTable.getSearchQuery();
			if (null == searchStr || searchStr.length() == 0) {
				if (findViewById(R.id.common_hint_text_no_results_found).getVisibility() == View.VISIBLE)
					findViewById(R.id.common_hint_text_no_results_found).setVisibility(View.INVISIBLE);
				showNoHistoryHint();
				hideCallSelectionType();
			} else {
				if(findViewById(R.id.common_hint_image_view).getVisibility()==View.VISIBLE){
					findViewById(R.id.common_hint_image_view).setVisibility(View.INVISIBLE);
					findViewById(R.id.common_top_hint_text_view).setVisibility(View.INVISIBLE);
				}
				findViewById(R.id.common_hint_text_no_results_found).setVisibility(View.VISIBLE);

				if (isPhoneNumber(searchStr)) {
					((TextView) findViewById(R.id.common_hint_text_no_results_found)).setText(getResources().getString(R.string.str_call_hint_not_results_found));
					showCallSelectionType();
				} else {
					((TextView) findViewById(R.id.common_hint_text_no_results_found)).setText(getResources().getString(R.string.str_not_results_found));
					hideCallSelectionType();
				}
			}
		} else {
			// With rows present, any no-results text and call choice are hidden and the list is
			// made visible.
			if (findViewById(R.id.common_hint_text_no_results_found).getVisibility() == View.VISIBLE) {
				findViewById(R.id.common_hint_text_no_results_found).setVisibility(View.GONE);
				hideCallSelectionType();
			}
			if (findViewById(R.id.common_top_hint_text_view).getVisibility() == View.VISIBLE) 
				hideNoHistoryHint();
			findViewById(R.id.common_list).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAddContactClick() {
	}

	@Override
	public void onInviteFriend(Listing selectedContact) {
	}

	@Override
	public void onProfileClick(Listing selectedContact) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(ShowCallHistoryActivity.this, DetailProfileActivity.class);
		intent.putExtra("profileContactId", selectedContact.getContactId());
		intent.putExtra("profileContactHost", selectedContact.getHost());
		intent.putExtra("profileContactGroupId", selectedContact.getGroupId());
		intent.putExtra("showCallHistoryLast",false);
		intent.putExtra("profileContactPhotoPath", selectedContact.getPhotoPath());
		intent.putExtra("needToLoadTabId", R.id.call_tab_btn);
		startActivity(intent);

	}

	@Override
	public void onInviteViewClick() {
	}

	@Override
	public void loginNotificationReceived(int statusCode) {
	}

	@Override
	public void rosterRequestCompleted() {
		Logger2.logInfo("rosterRequestCompleted reched ");
		adapter.notifyDataSetChanged();
	}


	@Override
	public void callRequestCompleted() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		// If history now has rows while the empty hint is still visible, the hint is swapped for
		// the list.
		if(!xmppClient.friendsDataBase.accountTable.isEmpty() && findViewById(R.id.common_hint_image_view).getVisibility()==View.VISIBLE){
			findViewById(R.id.common_top_hint_text_view).setVisibility(View.GONE);
			findViewById(R.id.common_hint_image_view).setVisibility(View.GONE);
			findViewById(R.id.common_list).setVisibility(View.VISIBLE);

		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void callRequestFailed(int messageId,CallInfo callInfo) {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		if(messageId==-3){
			DevUtil.showThemedAlertDialog(this, this.getResources().getString(R.string.str_error_usr_not_available));
		}else if(messageId==-2){
			// For -2 the invite text uses the contact name, or the contact id when the name is
			// null; the invite target is " +" followed by the contact id.
			String contactNameOrNumber = callInfo.getContactName();
			if(contactNameOrNumber == null){
				contactNameOrNumber = callInfo.getContactId();
			}
			DevUtil.showInviteDialog(this,
					String.format(this.getResources().getString(R.string.str_not_cliyp_user), contactNameOrNumber),
					" +"+callInfo.getContactId());
		}else if(messageId == -4){
			DevUtil.showThemedAlertDialog(this, this.getResources().getString(R.string.str_unable_to_reach_server));
		}
		else if(messageId == -5){
			DevUtil.showThemedAlertDialog(this, this.getResources().getString(R.string.str_error_usr_busy));
		}
		else{
			DevUtil.showAlertDialog(this, this.getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	@Override
	public void mediaMessageSendStatusChanged() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void mediaMessageReceived() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSearchTextChanged(String filterString) {
		search(filterString);
	}

	/**
	 * The query is kept in the account table and the adapter refresh applies it; a null query, as
	 * sent by onClose, clears the filter.
	 */
	private void search(String query) {
		xmppClient.friendsDataBase.accountTable.setSearchQuery(query);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Logger2.logInfo("search query = "+query);
		hideOptionsMenu();
		clearHistorySelection();
		this.search(query);
		return super.onQueryTextSubmit(query);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Logger2.logInfo("search newText = "+newText);
		hideOptionsMenu();
		clearHistorySelection();
		this.search(newText);
		return super.onQueryTextChange(newText);
	}

	@Override
	public boolean onClose() {
		hideOptionsMenu();
		clearHistorySelection();
		this.search((String) null);
		return super.onClose();
	}
	/**
	 * Empties the adapter's selection map and hides the delete button; the list is not redrawn
	 * here.
	 */
	private void clearHistorySelection() {
		adapter.selectedFriends.clear();
		this.selectAllButton.setVisibility(View.GONE);
	}

	/**
	 * Opens the media player screen for a local path or URL passed as "mediaMessageUrl".
	 */
	private void playMediaMessage(String imageFilePath){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(ShowCallHistoryActivity.this, MediaMessagePlayerActivity.class);
		intent.putExtra("mediaMessageUrl",imageFilePath);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!this.handleBackKey(keyCode))
				moveToHome();
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;	
	}



	@Override
	public void dataDownloaded(boolean isOK,String tmpFileName ,String toName, Object obj) {
		CallInfo info = (CallInfo)obj;
		if(isOK){
			playMediaMessage(tmpFileName);
			xmppClient.friendsDataBase.accountTable.updateMediaMessage(info.getCallId(), tmpFileName, null, 6, -1, -1L);		
		}else{
			xmppClient.friendsDataBase.accountTable.updateMessageStatus(info.getCallId(), 4);
		}

		adapter.notifyDataSetChanged();
	}



	@Override
	public void onItemSelected(CallInfo info) {
		if(info.getMediaMessageState() == 3){
			Listing listing = XMPPClient.getInstanse().friendsDataBase.getContactByGroup(new ContactKey(info.getContactId(), info.getHost()), info.getGroupId());

			if(listing == null){
				listing = new Listing(info.getContactId(), info.getHost(), info.getContactId(), null, info.getContactId(), info.getContactId(), info.getContactId(), null, -1, null, -1, -1);
			}
			PendingMessage pendingMsg = new PendingMessage(listing, info.getCallId(), info.getMediaFile(),info.getThumbnailPath(), info.getCallType() == 0, info.getMediaDuration(), System.currentTimeMillis());
			XMPPClient.getInstanse().friendsDataBase.accountTable.updateMediaMessage(pendingMsg.messageId, pendingMsg.filePath, pendingMsg.thumbPath, 2, pendingMsg.duration, pendingMsg.timestamp);
			XMPPClient.getInstanse().startUploadMediaFileAndThumbNail(pendingMsg);
		}else{
			if(info.getMediaFile().startsWith("http")){
				new HttpDownloader(this, info.getMediaFile(), ServerConfig.imageStorageDir,info.getCallId()+".mp4",info);
				xmppClient.friendsDataBase.accountTable.updateMessageStatus(info.getCallId(), 5);
				adapter.notifyDataSetChanged();
			}
			else
				playMediaMessage(info.getMediaFile());
		}


	}

}
