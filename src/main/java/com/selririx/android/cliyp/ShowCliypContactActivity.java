/*
 * Runs the friends list against the shared XMPPClient singleton. Each search callback stores a
 * Cliyp filter in friendsDataBase before refreshFriendList notifies the adapter and rewrites the
 * title count. Roster and call events arrive through the listeners registered in onResume, and
 * finish unregisters the call listener again. The hint views are set by whichever of onResume,
 * rosterRequestCompleted or onCountChanged runs last, so their visibility depends on call order.
 * Failed calls pick a dialog by error type, and a tapped contact opens CallSelectionActivity with
 * its fields as extras.
 */
package com.selririx.android.cliyp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.CliypContactsListAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

/**
 * Friends list screen. It shows the entries of friendsDataBase, filters them from the search view,
 * and opens CallSelectionActivity for a tapped contact. The empty-list and no-result hint views
 * are switched from onResume, rosterRequestCompleted and onCountChanged.
 */
public class ShowCliypContactActivity extends BaseActivity implements OnClickListener,
						OnCloseListener, 
						OnQueryTextListener, 
						TextListener, 
						ContactListListener, 
						SessionListener, 
						ServiceCallbacks {
	
	private ListView listView 			= null;
	
	private CliypContactsListAdapter adapter = null;
	
	/**
	 * Set in onCreate. The methods below dereference it without a null check, so they assume
	 * onCreate has already run.
	 */
	private XMPPClient xmppClient;
	
	/**
	 * Set by onContactClick just before its fields are copied into the intent. It stays null until
	 * the first contact tap.
	 */
	Listing selectedContact;
	
	private boolean firstResume = true;
	
	/**
	 * setContentView must come before every findViewById call here, or those lookups return null.
	 * Fonts are loaded before super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.logNotice("Enabling Action Bar...");
		FontHelper.loadFonts(getAssets());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
		initActionBar(this);
		
		// Clears fullscreen and forces the status bar to stay visible for this window.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	
		xmppClient = XMPPClient.getInstanse();
		
		listView = (ListView) findViewById(R.id.common_list);
		
		adapter = new CliypContactsListAdapter(this, this, this, null);
		
	    listView.setAdapter(adapter);
	    
	    // The title appends friendsDataBase.getCliypContactCount() in parentheses. refreshFriendList builds it the
	    // same way, so change both together.
	    titleView.setText(getResources().getString(R.string.str_friends) + " (" + xmppClient.friendsDataBase.getCliypContactCount() + ")");
	    
	    backButton.setBackgroundResource(R.drawable.action_bar_invite_friends_multistate);
	    
	    backButton.setVisibility(View.GONE);
	    
	    initMenu();
	    
	    setupSearch(this, this);
	    
	    // getExtras() is dereferenced directly, so the starting intent must carry extras, or this
	    // throws NullPointerException. A missing needToLoadTabId key yields 0 from Bundle.getInt.
	    loadTab(getIntent().getExtras().getInt("needToLoadTabId"));
	    
	    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.common_top_hint_text_view));
	    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.common_bottom_hint_text_view));
	    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.common_hint_text_no_results_found));
	}
	
	/**
	 * Collapses the search view when there is one, then calls onClose, which passes null to
	 * filterFriends and so clears the Cliyp filter and refreshes the list.
	 */
	private void resetSearch() {
		if (searchView != null) searchView.setIconified(true);
		onClose();
	}
	
	/**
	 * Registers this activity for login and call events on every resume and clears any leftover
	 * search before the count check. A count of 0 shows the bottom hint and image. A count of 3
	 * with the image showing hides both and shows the list. A count of 3 with the image already
	 * hidden changes nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		xmppClient.registerLoginlistener(this);
		
		Logger2.logInfo("1234567890");
		
		resetSearch();
		
		xmppClient.registerCallListener(this);
		
		if( xmppClient.friendsDataBase.getCliypContactCount() == 0) {
			findViewById(R.id.common_bottom_hint_text_view).setVisibility(View.VISIBLE);
			findViewById(R.id.common_hint_image_view).setVisibility(View.VISIBLE);
		} else if(findViewById(R.id.common_hint_image_view).getVisibility() == View.VISIBLE ){
			findViewById(R.id.common_bottom_hint_text_view).setVisibility(View.GONE);
			findViewById(R.id.common_hint_image_view).setVisibility(View.GONE);
			findViewById(R.id.common_list).setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Unregisters the call listener that onResume registered. The login listener is not
	 * unregistered here.
	 */
	@Override
	public void finish() {
		super.finish();
		xmppClient.unRegisterCallListener();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.logInfo("1234567890");
	}
	
	/**
	 * Handles only the invite-friends button. Any other id goes to BaseActivity.onClick.
	 */
	@Override
	public void onClick(View view) {
		Logger2.logInfo("here id is " + view.getId());
		
		switch (view.getId())
		{
			case R.id.btn_action_bar_invite_friends:
				Intent inviteFriendsIntent = new Intent();
				inviteFriendsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				inviteFriendsIntent.setClass(this, ShowNonCliypContactActivity.class);
				
				// Uses request code 0. onActivityResult here only logs, so the result 100 set by
				// the invite screen's dialog listeners changes nothing on this screen.
				startActivityForResult(inviteFriendsIntent, 0);
				
				// The search is collapsed right after launch, and onResume clears it again on
				// return.
				resetSearch();
			break;
			
			default:
				super.onClick(view);
			break;
		}
	}
		

	@Override
	public final void onProfileClick(Listing contact) {
	}
	
	/**
	 * Tapping your own entry, matched by contact id against getMyID(), shows an alert and starts
	 * nothing.
	 */
	@Override
	public final void onContactClick(Listing contact) {
		if (contact.getContactId().equals(xmppClient.getMyID())) {
			DevUtil.showAlertDialog((Context) this, getResources().getString(R.string.msg_connecting_yourself));
			return;
		}
		
		// Show call selection activity
		
		selectedContact = contact;
		Intent showCallSelectionIntent = new Intent();
		showCallSelectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		showCallSelectionIntent.setClass(this, CallSelectionActivity.class);
		
		showCallSelectionIntent.putExtra("profileContactId", 						selectedContact.getContactId());
		showCallSelectionIntent.putExtra("profileContactHost", 						selectedContact.getHost());
		showCallSelectionIntent.putExtra("profileContactNickName", 					selectedContact.getNickName());
		showCallSelectionIntent.putExtra("profileContactGroupId", 					selectedContact.getGroupId());
		showCallSelectionIntent.putExtra("profileContactPhotoPath",					selectedContact.getPhotoPath());
		
		startActivity(showCallSelectionIntent);
		
	}
	
	@Override
	public final void onContactDeselected(Listing contact) {}
	
	/**
	 * Picks the hint for the current count. An empty filter with count 0 shows the empty-list hint
	 * and image. A non-empty filter with count 0 shows the no-results text. Any positive count
	 * hides both hints and shows the list. For example, a search with no matches gets the call
	 * hint and call selection type only when isPhoneNumber accepts it, and the plain no-results
	 * text otherwise.
	 */
	@Override
	public final void onCountChanged(int count) {
		if (count == 0) {
			// Null and empty filters both count as no search. onClose sets the filter to null.
			String search = xmppClient.getFriendsDataBase().getCliypFilter();
			if ( search == null || search.length() == 0) {
				if( findViewById(R.id.common_hint_text_no_results_found).getVisibility() == View.VISIBLE ) {
					findViewById(R.id.common_hint_text_no_results_found).setVisibility(View.INVISIBLE);
				}
				findViewById(R.id.common_bottom_hint_text_view).setVisibility(View.VISIBLE);
				findViewById(R.id.common_hint_image_view).setVisibility(View.VISIBLE);
				hideCallSelectionType();
			} else {
				// INVISIBLE, not GONE, keeps the layout space of the image and bottom hint while
				// the no-results text shows.
				if(findViewById(R.id.common_hint_image_view).getVisibility() == View.VISIBLE) {
					findViewById(R.id.common_hint_image_view).setVisibility(View.INVISIBLE);
					findViewById(R.id.common_bottom_hint_text_view).setVisibility(View.INVISIBLE);
				}
				
				findViewById(R.id.common_hint_text_no_results_found).setVisibility(View.VISIBLE);
				
				// Only search text for which isPhoneNumber holds gets the call hint and the
				// call selection type. Other searches hide it.
				if (isPhoneNumber(search)) {
					((TextView)findViewById(R.id.common_hint_text_no_results_found)).setText(getResources().getString(R.string.str_call_hint_not_results_found));
					showCallSelectionType();
				} else {
					((TextView)findViewById(R.id.common_hint_text_no_results_found)).setText(getResources().getString(R.string.str_not_results_found));
					hideCallSelectionType();
				}
			}
		} else {
			// hideCallSelectionType runs only when the no-results text was visible, because in
			// this class only that branch ever calls showCallSelectionType.
			if( findViewById(R.id.common_hint_text_no_results_found).getVisibility() == View.VISIBLE ) {
				findViewById(R.id.common_hint_text_no_results_found).setVisibility(View.GONE);
				hideCallSelectionType();
			}
			if( findViewById(R.id.common_bottom_hint_text_view).getVisibility() == View.VISIBLE ) {
				findViewById(R.id.common_bottom_hint_text_view).setVisibility(View.GONE);
				findViewById(R.id.common_hint_image_view).setVisibility(View.GONE);
			}
			
			findViewById(R.id.common_list).setVisibility(View.VISIBLE);
			
		}
	}
	
	@Override
	public final void loginNotificationReceived(int status) {
	}
	
	/**
	 * Hides the empty hints only when contacts exist and the image hint is still showing. It then
	 * refreshes in every case, so the list and title pick up the new roster.
	 */
	@Override
	public final void rosterRequestCompleted() {
		Logger2.logInfo("rosterRequestCompleted reched ");
		if ( xmppClient.friendsDataBase.getCliypContactCount() > 0) {
			if( findViewById(R.id.common_hint_image_view).getVisibility() == View.VISIBLE ) {
				findViewById(R.id.common_bottom_hint_text_view).setVisibility(View.GONE);
				findViewById(R.id.common_hint_image_view).setVisibility(View.GONE);
				findViewById(R.id.common_list).setVisibility(View.VISIBLE);
			}
		}
		refreshFriendList();
	}
	
	/**
	 * Closes any progress dialog and nulls it so a later callback skips the dismiss. Result 101
	 * goes to whichever activity started this one for a result.
	 */
	@Override
	public final void callRequestCompleted() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		setResult(101);
	}

	@Override
	public final void mediaMessageSendStatusChanged() {
		
	}

	/**
	 * Maps the failure type to a dialog: -3 means the user is not available, -2 means not a Cliyp
	 * user and offers an invite, -5 means busy, and any other value shows the connection message.
	 * The progress dialog is closed first in every case.
	 */
	@Override
	public final void callRequestFailed(int type, final CallInfo info) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (type == -3) {
			
			DevUtil.showThemedAlertDialog(this, String.format(getResources().getString(R.string.str_error_usr_not_available)));
			
		} else if (type == -2) {
			// Falls back to info.getContactId() when info.getContactName() is null.
			String msg = String.format(getResources().getString(R.string.str_not_cliyp_user), info.getContactName() == null ? info.getContactId() : info.getContactName());
			
			// The invite target is " +" followed by info.getContactId(), so "4912" becomes " +4912".
			DevUtil.showInviteDialog(this, msg, " +" + info.getContactId());
			
		} else if (type == -5) {
			DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_error_usr_busy));
		} else {
			DevUtil.showAlertDialog((Context) this, getResources().getString(R.string.failed_due_to_internet_conn));
		}
		
	}

	@Override
	public final void mediaMessageReceived() {
	
	}
	
	/**
	 * Only logs. This screen sends no invite.
	 */
	@Override
	public final void onInviteFriend(Listing contact) {
		Logger2.logError("ShowCliypContactActivity sendInviteViaSMS()");
	}
	
	/**
	 * The filter must be stored before refreshFriendList so that the adapter notification and the
	 * title count see it. Passing null clears it.
	 */
	private void filterFriends(String str) {
		xmppClient.friendsDataBase.setCliypFilter(str);
		refreshFriendList();
	}

	/**
	 * Filters on every submit and every text change before handing the query to BaseActivity.
	 */
	@Override
	public boolean onQueryTextSubmit(String str) {
		Logger2.logInfo("search query = " + str);
		filterFriends(str);
		return super.onQueryTextSubmit(str);
	}
	
	@Override
	public boolean onQueryTextChange(String str) {
		Logger2.logInfo("search newText = " + str);
		filterFriends(str);
		return super.onQueryTextChange(str);
	}
	
	@Override
	public boolean onClose() {
		filterFriends(null);
		return super.onClose();
	}
	
	/**
	 * Same steps as filterFriends, reached through the TextListener path.
	 */
	@Override
	public final void onSearchTextChanged(String text) {
		xmppClient.friendsDataBase.setCliypFilter(text);
		refreshFriendList();
	}
	
	/**
	 * Every filter change and every roster completion goes through here. It re-notifies the
	 * adapter and recomputes the title count.
	 */
	private void refreshFriendList() {
		adapter.notifyDataSetChanged();
		titleView.setText(getResources().getString(R.string.str_friends) + " (" + xmppClient.friendsDataBase.getCliypContactCount() + ")");
	}
	
	@Override
	public final void onInviteViewClick() {

	}

	@Override
	public final void onAddContactClick() {
		
	}

	/**
	 * Back is always consumed, and moveToHome runs when handleBackKey does not handle it. Other
	 * keys return whatever the superclass returns.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (!handleBackKey(keyCode)) moveToHome();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
 }
