/*
 * Shows the contact-list tab. It is a ListView backed by CliypContactsListAdapter, and its data
 * comes from the XMPPClient singleton: the friends database plus a top-call list of contacts who
 * are not on the service. Lifecycle methods and callbacks switch the hint, sync-waiting, offline
 * and no-results views according to contact count, search filter, first-sync state and network
 * state. The search filter is kept in the friends database, and refreshContactList reads it back
 * to filter the call-log list it hands to the adapter. Login, roster and call results arrive
 * through SessionListener and ServiceCallbacks once registerListeners has run. The xmppClient
 * field is set in onCreateView, and every other method depends on that having happened.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.CliypContactsListAdapter;
import com.selririx.android.phone.util.CachedList;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.identity.ActivityIdentity;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public class ShowCliypContactFragment extends BaseFragment implements View.OnClickListener, TextListener, ContactListListener, SessionListener, ServiceCallbacks
{
	/**
	 * List created in onCreateView; the scroll listener and scrollToBottomIfRequested read its
	 * first visible position.
	 */
	private ListView 						listView = null;
	/**
	 * Adapter created in onCreateView; refreshContactList and onSearchTextChanged push call-log
	 * data and filter text into it.
	 */
	private CliypContactsListAdapter			contactAdapter = null;
	/**
	 * Retry dialog built in loginNotificationReceived. It is kept in a field so a later status
	 * change can dismiss it, and so a new one replaces it instead of stacking on top.
	 */
	AlertDialog								alertDialog = null;
	/**
	 * Set in onContactClick to the contact whose profile is being opened.
	 */
	Listing									selectedContact;
	
	/**
	 * Does not change the search text. It only moves the list when the activity asks for a scroll
	 * to the bottom, and it is called after every list refresh in onResume and rosterRequestCompleted.
	 */
	public void scrollToBottomIfRequested()
	{
		if(activity.needsScrollToBottom()){
			Logger2.logNotice("ScrollToBottom --- Need to scrool to bottom is true");
			 // Posted to the handler, so it runs on a later pass of the main loop, after the code
			 // that asked for the scroll has returned.
			 new Handler().post(new Runnable() {
		            @Override
		            public void run() {					            	
		            	int curentPosition = listView.getFirstVisiblePosition();
		            	int cliypContactsCount = xmppClient.friendsDataBase.getCliypContactCount();
		            	int pos = 0;
		            	// Example with 20 contacts: first visible position 2 gives 20 > 7, so the
		            	// list stays at 2. First visible position 17 gives 20 > 22 false, so pos =
		            	// 17 + 3 - 1 = 19, the last index. The else branch always comes out as
		            	// count - 1.
		            	if(cliypContactsCount > (curentPosition + 5))
		            		pos = curentPosition;
		            	else
		            		pos = curentPosition + (cliypContactsCount - curentPosition) - 1; //last position
		            	
	            		Logger2.logNotice("ScrollToBottom ---Smooth Scroll to Position = "+pos);
			            listView.setSelection(pos);
	    				// Reports back to the activity only after the selection has been set,
	    				// inside the posted task.
	    				activity.onScrollFinished();
		            }
		        });
		}else Logger2.logNotice("ScrollToBottom --- Need to scrool to bottom is false");
	}
	
	/**
	 * Taken from the XMPPClient singleton in onCreateView. Every later method dereferences it
	 * without a check.
	 */
	XMPPClient							xmppClient;
	/**
	 * True from a touch scroll until the list goes idle. A fling after a touch keeps it true,
	 * because only the idle state clears it.
	 */
	private boolean 					isScrolling = false;
	/**
	 * One toast reused for every letter, so scrolling never queues a stack of toasts. It is
	 * cancelled in onPause.
	 */
	public Toast						toast = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger2.logInfo("ShowCliypContactFragment mActivity = "+activity);
		rootView = inflater.inflate(R.layout.common_fragment_view, container, false);
		xmppClient = XMPPClient.getInstanse();
		listView = (ListView) rootView.findViewById(R.id.common_tab_list);
		// The adapter starts with the unfiltered top-call list. refreshContactList replaces it
		// later through setCallLog.
		contactAdapter = new CliypContactsListAdapter(activity, this, ShowCliypContactFragment.this, xmppClient.getTopCallNonCliqContactsDetails());
		
		// While the first contact sync is in progress, the list is hidden. It is shown again
		// after 1150 ms whatever the state, or sooner if registerListeners runs first.
		if (xmppClient.isFirstSyncInProgress()) {
			contactAdapter.setHideContacts(true);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					contactAdapter.setHideContacts(false);
					contactAdapter.notifyDataSetChanged();
				}
			}, 1150);
		}
		// The adapter is attached even while contacts are hidden, so the delayed task or
		// registerListeners only has to flip the flag and notify.
		listView.setAdapter(contactAdapter);
		
		// This count and the counts below are only logged.
		int count = xmppClient.friendsDataBase.getCliypContactCount();		
 		Logger2.logError("ShowCliypContactFragment session.friendsDataBase.fetchCliypContactsCount() = "+xmppClient.friendsDataBase.getCliypContactCount());
		Logger2.logError("ShowCliypContactFragment session.friendsDataBase.fetchNonCliypContactsCount() = "+xmppClient.friendsDataBase.getNonCliypContactCount());
		Logger2.logError("ShowCliypContactFragment count = "+count+" call log count = "+xmppClient.getTopCallNonCliqContactsDetails().items.size());
		
		// The activity's shared loading view is hidden as soon as this tab has its list.
		activity.loadingView.setVisibility(View.GONE);
		FontHelper.setOpenSansRegular((TextView) rootView.findViewById(R.id.common_tab_top_hint_text_view));
		FontHelper.setOpenSansRegular((TextView) rootView.findViewById(R.id.common_tab_bottom_hint_text_view));
		FontHelper.setOpenSansRegular((TextView) rootView.findViewById(R.id.common_tab_hint_text_no_results_found));
		FontHelper.setOpenSansRegular((TextView) rootView.findViewById(R.id.common_syncing_contacts_text_view));
		// Touch events on the list go to the OnTouchListener this fragment inherits from
		// BaseFragment.
		rootView.findViewById(R.id.common_tab_list).setOnTouchListener(this);
		
		 // On Scroll List View display toast about the item. 
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,int scrollState)
            {
            	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					isScrolling = true;
				}
            	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isScrolling = false;
				}
            	
            }
 
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
            	// Letters are only shown for scrolls the user started by touch. Scrolls caused by
            	// setSelection or by data changes leave isScrolling false and show nothing.
            	if (isScrolling) {
					int pos = listView.getFirstVisiblePosition();
					if (pos >= 0) {
						// The contact is looked up by list position in the friends database, not
						// through the adapter.
						Listing msProf = xmppClient.getFriendsDataBase().getCliypContact(pos);
						if (msProf != null) {
							String displyNameQ = msProf.getNickName();
							if (displyNameQ != null && displyNameQ.length() > 0) {
								char firstChar = displyNameQ.charAt(0);
								// A leading "+" is skipped, so "+4478…" shows "4". A name that is
								// only "+" shows nothing, because of the return below.
								if (Character.toString(firstChar).equals("+")) {
									if (displyNameQ.length() > 1) {
										firstChar = displyNameQ.charAt(1);
									} else {
										return;
									}
								}

								String displayName = Character.toString(
										firstChar).toUpperCase();
								// The first scroll event only creates an empty toast. Letters
								// start to appear from the next event on.
								if (toast == null) {
									toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
								} else {
									View toastView = toast.getView();
									TextView textView = (TextView) toastView
											.findViewById(android.R.id.message);
									CharSequence txtNow = textView.getText();
									// The toast is shown again only when the letter changes.
									// Scrolling from "Anna" to "Alex" leaves the current "A" toast
									// as it is.
									if (txtNow != null
											&& !txtNow.equals("")
											&& txtNow.equals(displayName)) {

									} else {
										toast.setText(displayName);
										toastView
												.setBackgroundColor(activity
														.getResources()
														.getColor(R.color.color_theme_app));
										toast.show();
										toast.setGravity(Gravity.CENTER, 0, 0);
									}
								}
							}
						}
					}
				}
            }
        });
		
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Logger2.logInfo("ShowCliypContactFragment check 123456");
		
		// The activity's invite button and panels are shared between tabs, so this tab takes over
		// the click listener and hides the panels every time it resumes.
		activity.inviteButton.setOnClickListener(this);
		activity.loadingView.setVisibility(View.GONE);
		activity.contentView.setVisibility(View.VISIBLE);
		activity.invitePanel.setVisibility(View.GONE);
		activity.scrollHint.setVisibility(View.GONE);
		activity.hintView.setVisibility(View.GONE);
		
		Logger2.logInfo("ShowCliypContactFragment registerLoginlistener onResume");
		
		// With no contacts: during the first sync, show the waiting view when online or the
		// offline text when not. Otherwise show the empty-list hint image and text.
		if(xmppClient.friendsDataBase.getCliypContactCount() == 0){
			if(xmppClient.isFirstSyncInProgress()){
				if(DevUtil.isNetworkConnected(activity)){
					rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.GONE);
				}
				else{
					rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.GONE);
				}
				rootView.findViewById(R.id.common_tab_bottom_hint_text_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.GONE);
			}
			else{
				rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_bottom_hint_text_view).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.VISIBLE);
			}
		}else{
			// With contacts, the hint is removed and the list shown only if the hint is still up
			// from an earlier empty state.
			if(rootView.findViewById(R.id.common_tab_hint_image_view).getVisibility() == View.VISIBLE){
				rootView.findViewById(R.id.common_tab_bottom_hint_text_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_list).setVisibility(View.VISIBLE);
			}
		}
		
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		// The notification is cancelled by the same resource id it is expected to have been posted
		// with.
		notificationManager.cancel(R.string.notification_new_join_number);
		
		// This branch runs on a non-zero login status during the first sync, after at least 3
		// failures or with no network, and only while no contacts are stored.
		if(xmppClient.getLoginStatus() != 0 && xmppClient.isFirstSyncInProgress()){
			if(xmppClient.getLoginFailedAtFirstSync() >= 3 || !DevUtil.isNetworkConnected(activity)){
				if(xmppClient.friendsDataBase.getCliypContactCount() == 0){
					if(DevUtil.isNetworkConnected(activity)){
						
						// A status of -555 skips the retry request, but the failure count below is
						// still lowered.
						if(xmppClient.getLoginStatus() != -555)
							xmppClient.placeRequestForTryAgain(1);
						
						// Lowering the count to 2 stops the >= 3 test above from firing on the
						// next resume while the network is up, unless the count rises again.
						xmppClient.setLoginFailedAtFirstSync(2);
					}
					else{
						DevUtil.showAlertDialog((Context) activity, activity.getResources().getString(R.string.failed_due_to_internet_conn));
					}
				}
			}
		}
		
		// A pending call is only logged here. No dialog is opened.
		CallInfo callInfo = xmppClient.isThereAnyPendingCall();
		if(callInfo != null){
			if(callInfo.getContactName() != null || callInfo.getContactId() != null){
				Logger2.logInfo(" showing dialog because app came from background");
			}
		}
		
		// The refresh must come before scrollToBottomIfRequested, because it reads the contact count
		// and the current position.
		refreshContactList();
		updateFriendsTitle();
		Logger2.logNotice("ScrollToBottom --- From onResume");
		scrollToBottomIfRequested();
		
		// The refresh above used the call-log list as it stood. This asks the client to rebuild
		// that list.
		XMPPClient.getInstanse().updateTopCallLogList();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Any call progress dialog left open by this tab is closed when the tab leaves the
		// foreground.
		dismissProgress();
		
		if(toast != null)
			toast.cancel();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The call listener is dropped on stop, while the session and service callbacks registered
		// in registerListeners are left as they are.
		xmppClient.unRegisterCallListener();
		Logger2.logInfo("unRegisterLoginlistener onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view){
		int id = view.getId();
		Logger2.logInfo("ShowCliypContactFragment here id is "+id);
		switch (id) {
		// All four invite views lead to the same share action and analytics event.
		case R.id.btn_action_bar_invite_friends:
		case R.id.text_view_invite:
		case R.id.image_button_invite:
		case R.id.check_invite_view:
			shareApp();
			AnalyticsTracker.getInstance(activity).sendEvent("Invite", " Inviting Friends Using System Applications");
			break;
		default:
			super.onClick(view);
		}
	}
	
	
	@Override
	public void onContactClick(Listing listing) {
		// Picking your own entry shows an alert instead of opening a profile.
		if(listing.getContactId().equals(xmppClient.getMyID())){
			DevUtil.showAlertDialog((Context) activity, activity.getResources().getString(R.string.msg_connecting_yourself));
		}else{
			// The loading state is set before the profile activity starts. The intent clears
			// activities above an existing instance and asks the profile to show call history
			// last.
			activity.setProfileLoading(true);
			selectedContact = listing;
			
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			intent.setClass(activity, ProfileViewActivity.class);
			intent.putExtra("profileContactId", listing.getContactId());
			intent.putExtra("profileContactHost", listing.getHost());
			intent.putExtra("profileContactGroupId", listing.getGroupId());
			intent.putExtra("showCallHistoryLast", true);
			
			startActivity(intent);
		}
	}
	
	@Override
	public void onContactDeselected(Listing listing) {
		
	}
	
	@Override
	public void onCountChanged(int count) {
		// With zero results, a non-empty filter shows a search no-results state, while an empty
		// filter falls back to the same sync and empty-list hints as onResume.
		if(count == 0){
			String searchText = xmppClient.getFriendsDataBase().getCliypFilter();
			
			if(searchText != null && searchText.length() != 0){
				if(rootView.findViewById(R.id.common_tab_hint_image_view).getVisibility() == View.VISIBLE){
					rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.GONE);
					rootView.findViewById(R.id.common_tab_bottom_hint_text_view).setVisibility(View.GONE);
				}
				
				// A filter that is a phone number shows the call hint and the call-type selector.
				// The early return keeps hideCallTypeSelection at the end from undoing it.
				if(isPhoneNumber(searchText)){
					rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.INVISIBLE);
					
					TextView view = (TextView) rootView.findViewById(R.id.common_tab_hint_text_no_results_found);
					view.setText(activity.getResources().getString(R.string.str_call_hint_not_results_found));
					
					showCallTypeSelection();
					return;
				}else{
					// No-results views are hidden with INVISIBLE here, so they keep their layout
					// space. The non-zero branch below uses GONE.
					rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.VISIBLE);
					
					TextView view = (TextView) rootView.findViewById(R.id.common_tab_hint_text_no_results_found);
					view.setText(activity.getResources().getString(R.string.str_not_results_found));
				}
			}else{
				if(rootView.findViewById(R.id.common_tab_hint_text_no_results_found).getVisibility() == View.VISIBLE || rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).getVisibility() == View.VISIBLE){
					rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.INVISIBLE);
					rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.INVISIBLE);
				}
				
				// Repeats onResume's empty-list logic, so a cleared filter on an empty database
				// shows the same waiting, offline or hint view.
				if(xmppClient.isFirstSyncInProgress()){
					if(DevUtil.isNetworkConnected(activity)){
						rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.GONE);
					}
					else{
						rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.GONE);
					}
					rootView.findViewById(R.id.common_tab_bottom_hint_text_view).setVisibility(View.GONE);
					rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.GONE);
				}
				else{
					rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.GONE);
					rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.GONE);
					rootView.findViewById(R.id.common_tab_bottom_hint_text_view).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.VISIBLE);
				}
			}
			
			hideCallTypeSelection();
		}else{
			// With results, leftover no-results views and the call selector are removed only if
			// one of them is showing.
			if(rootView.findViewById(R.id.common_tab_hint_text_no_results_found).getVisibility() == View.VISIBLE || rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).getVisibility() == View.VISIBLE){
				rootView.findViewById(R.id.scroll_view_hint).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_hint_text_no_results_found_text).setVisibility(View.GONE);
				hideCallTypeSelection();
			}
			
			if(rootView.findViewById(R.id.common_tab_bottom_hint_text_view).getVisibility() == View.VISIBLE){
				rootView.findViewById(R.id.common_tab_bottom_hint_text_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.GONE);
			}
			
			// The sync and offline views are always hidden once there is at least one result, and
			// the list is made visible.
			rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.GONE);
			rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.GONE);
			rootView.findViewById(R.id.common_tab_list).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onAddContactClick() {
		
	}
	
	@Override
	public void onProfileClick(Listing listing) {
		// Opens CallSelectionActivity. Compared with onContactClick it also passes the nickname
		// and photo path, and it does not set the profile-loading state.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		intent.setClass(activity, CallSelectionActivity.class);
		intent.putExtra("profileContactId", listing.getContactId());
		intent.putExtra("profileContactHost", listing.getHost());
		intent.putExtra("profileContactNickName", listing.getNickName());
		intent.putExtra("profileContactGroupId", listing.getGroupId());
		intent.putExtra("profileContactPhotoPath", listing.getPhotoPath());
		
		startActivity(intent);
	}

	@Override
	public void loginNotificationReceived(int status) {
		Logger2.logInfo("loginFailedAtFirstSync = "+xmppClient.getLoginFailedAtFirstSync());
		// Status 0 only dismisses an open retry dialog. Any other status is handled below.
		if((alertDialog != null) && status == 0){
			alertDialog.dismiss();
		}else if(status != 0 && xmppClient.isFirstSyncInProgress()){
			// Unlike onResume, which tests >= 3, this fires only when the failure count is exactly
			// 3, or when there is no network.
			if(xmppClient.getLoginFailedAtFirstSync() == 3  || !DevUtil.isNetworkConnected(activity)){
				if(xmppClient.friendsDataBase.getCliypContactCount() == 0){
					// A dialog is only built while this tab is visible and the activity is still
					// alive, since the callback can arrive in the background.
					if(!this.activity.isFinishing() && isVisible()){
						if(DevUtil.isNetworkConnected(activity)){
							String message = getResources().getString(R.string.failed_due_to_internet_conn);
							// An earlier retry dialog is dismissed and dropped first, so at most
							// one is open.
							if(alertDialog !=null){
								alertDialog.dismiss();
								alertDialog = null;
							}
							Logger2.logInfo("message = "+message);
							LayoutInflater layoutInflater = LayoutInflater.from(activity);
							View dialogView = layoutInflater.inflate(R.layout.custom_alert_view, null);
							alertDialog = new AlertDialog.Builder(activity).create();
							alertDialog.setView(dialogView);
							
							TextView textView = (TextView)dialogView.findViewById(R.id.txt_alert);
							textView.setText(message);
							Button button1 = (Button)dialogView.findViewById(R.id.btn_alert_yes);
							Button button2 = (Button)dialogView.findViewById(R.id.btn_alert_cancel);
							button1.setText(activity.getResources().getString(R.string.str_retry));
							button2.setText(getResources().getString(R.string.str_ok));
							button2.setVisibility(View.VISIBLE);
							alertDialog.setCanceledOnTouchOutside(false);
							
							FontHelper.setRobotoRegular(button1);
							FontHelper.setRobotoRegular(button2);
							FontHelper.setRobotoRegular(textView);
							
							button1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									// Retry resets the failure count to 0 before asking the client
									// to try again.
									xmppClient.setLoginFailedAtFirstSync(0);
									xmppClient.placeRequestForTryAgain(1);
								}
							});

							button2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
							
							Logger2.logInfo("alertDialog = "+alertDialog);
							alertDialog.show();
						}
						else{
							DevUtil.showAlertDialog((Context) activity, activity.getResources().getString(R.string.failed_due_to_internet_conn));
						}
					}
				}
			}
		}
		
		// This block runs whatever the branches above did. Status -111 dismisses any open dialog,
		// then the waiting or offline view is set from the network state.
		if(status != 0 && xmppClient.isFirstSyncInProgress()){
			
			if(alertDialog != null && status == -111){
				alertDialog.dismiss();
			}
			
			if(DevUtil.isNetworkConnected(activity)){
				rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.GONE);
			}
			else{
				rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void rosterRequestCompleted() {
		
		boolean isInviteShown = ActivityIdentity.isInviteShown(activity.getApplicationContext());
		
		Logger2.logInfo("ShowCliypContactFragment rosterRequestCompleted reched "+XMPPClient.getInstanse().isFirstSyncInProgress()+" Invite Shown "+isInviteShown);
		
		if(xmppClient.friendsDataBase.getCliypContactCount() > 0){
			if(rootView.findViewById(R.id.common_tab_hint_image_view).getVisibility() == View.VISIBLE){
				rootView.findViewById(R.id.common_tab_bottom_hint_text_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_hint_image_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_offline_text_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_first_sync_waiting_view).setVisibility(View.GONE);
				rootView.findViewById(R.id.common_tab_list).setVisibility(View.VISIBLE);
			}
		}
		
		// Cursors are reloaded first, so the counts read below reflect the roster that just
		// arrived.
		XMPPClient.getInstanse().getFriendsDataBase().reloadCursors();
		int count = XMPPClient.getInstanse().getFriendsDataBase().getCliypContactCount();
		int totalCount = count;
		// count2 is the Cliyp count minus the non-Cliyp count. With 40 and 37 it is 3, and it is
		// clamped to 0 below if negative.
		int count2 = count - XMPPClient.getInstanse().getFriendsDataBase().getNonCliypContactCount();
		Logger2.logNotice("FriendsCount --- roster completed ");
		count = count2;
		
		if(!activity.isFinishing()){
			// The title is only rewritten when the first tab is selected. A negative count shows
			// as 0.
			if(activity.tabLayout.getSelectedTabPosition() == 0){
				int friendsCount = xmppClient.friendsDataBase.getCliypContactCount();
				Logger2.logNotice("FriendsCount --- roster completed count = "+friendsCount);
				activity.friendsTitle.setText(getResources().getString(R.string.str_friends)+" ("+(friendsCount < 0 ? 0 : friendsCount)+")");
			}
			refreshContactList();
			
			if(count < 0)
				count = 0;
			
			// The invite dialog is offered once, after the first sync. The shown flag is set even
			// when totalCount is 0 or the percentage is above 20, so no later roster result will
			// offer it.
			if(!XMPPClient.getInstanse().isFirstSyncInProgress() && !isInviteShown){
				if(totalCount > 0){
					// Integer percentage. Example: 3 of 40 gives 300 / 40 = 7, so the "few
					// friends" text is used. 1 of 150 gives 100 / 150 = 0, so the "no friends"
					// text is used. Above 20, as in BaseFragment, no dialog is shown.
					int percentage = (count * 100)/totalCount;
					
					Logger2.logError("Total Contacts = "+totalCount+" Clyp contacts = "+count+" percent = "+percentage);
					
					if(percentage == 0){
						showInviteDialog(activity, getResources().getString(R.string.str_invite_title_no_friends), getResources().getString(R.string.str_invite_msg_no_friends), true);
						
					}else if(percentage <= 20){
						showInviteDialog(activity, getResources().getString(R.string.str_invite_title_few_friends), getResources().getString(R.string.str_invite_msg_few_friends), true);
					}
				}
				
				ActivityIdentity.setInviteShown(activity.getApplicationContext(), true);
			}
		}
		
		// Reports the total count and the clamped difference computed above.
		AnalyticsTracker.getInstance(activity).sendEvent("ContactsCount", " Total Contacts Count is - "+totalCount+" SliQ Contacts Count is - "+count);
		
		boolean shownToastForSyncContacts = activity.getSharedPreferences("Cliyp", Activity.MODE_PRIVATE).getBoolean("needToShowToastSyncContactsToServer", false);
		final ProgressBar progressBarActionBar = (ProgressBar)activity.findViewById(R.id.progress_bar_action_bar);
		// The action-bar progress bar is hidden only when the stored flag is false or missing.
		if(!shownToastForSyncContacts){
			if(progressBarActionBar != null && progressBarActionBar.getVisibility() == View.VISIBLE)
				progressBarActionBar.setVisibility(View.GONE);
		}
		
		Logger2.logNotice("ScrollToBottom --- Call from Roaster completed");
		// Called after refreshContactList, so the scroll uses the updated count.
		scrollToBottomIfRequested();
	}
	
	public void showSearch(){
		// This fragment is passed in both listener roles, with no third argument.
		this.openSearch(this, this, null);
	}

	/**
	 * Clears the activity's field after dismissing, so repeated calls from onPause and the call
	 * callbacks do nothing.
	 */
	private void dismissProgress(){
		if(this.activity.progressDialog != null){
			this.activity.progressDialog.dismiss();
			this.activity.progressDialog = null;
		}
	}
	
	@Override	
	public void callRequestCompleted() {
		dismissProgress();
	}

	@Override
	public void callRequestFailed(int what, CallInfo callInfo) {
		dismissProgress();
		// Each failure code gets its own message. Any code not listed gets the connection-failure
		// alert.
		if(what == -3){
			String usrMessage = String.format(activity.getResources().getString(R.string.str_error_usr_not_available));
			DevUtil.showAlertDialog((Context) activity, usrMessage);
		}else if(what == -2){
			// Uses the contact name, falling back to the contact id, and the invite is addressed
			// to "+" followed by the id. callInfo is only read in this branch.
			String usrMessage = String.format(activity.getResources().getString(R.string.str_not_cliyp_user), callInfo.getContactName() == null ? callInfo.getContactId() : callInfo.getContactName());
			DevUtil.showInviteDialog(activity, usrMessage, " +"+callInfo.getContactId());
		}else if(what == -4){
			DevUtil.showThemedAlertDialog(activity, getResources().getString(R.string.str_unable_to_reach_server));
		}else if(what == -5){
			DevUtil.showThemedAlertDialog(activity, getResources().getString(R.string.str_error_usr_busy));
		}else{
			DevUtil.showAlertDialog((Context) activity, activity.getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	@Override
	public void mediaMessageSendStatusChanged() {
		
	}
	
	@Override
	public void mediaMessageReceived() {
		
	}

	@Override
	public void onSearchTextChanged(String text) {
		// The filter is stored in both database filters and the adapter before the refresh, which
		// reads it back through getCliypFilter.
		xmppClient.friendsDataBase.setCliypFilter(text);
        xmppClient.friendsDataBase.setNonCliypFilter(text);
		contactAdapter.setFilterText(text);
		refreshContactList();
	}
	
	private void refreshContactList(){
		String text = xmppClient.friendsDataBase.getCliypFilter();
		CachedList nonCliypCallLog;
		
		// Filtering happens only with a non-empty filter and a non-empty call log. Otherwise the
		// client's list is passed through unchanged, even when it is null.
		if(text != null && xmppClient.getTopCallNonCliqContactsDetails() != null && 
				xmppClient.getTopCallNonCliqContactsDetails().items != null && 
				text.length() > 0 && xmppClient.getTopCallNonCliqContactsDetails().items.size() > 0){
			// Matches go into a new CachedList, so the client's own list is not changed by
			// filtering.
			nonCliypCallLog = new CachedList();
			nonCliypCallLog.items = new ArrayList<>();
			
			for (int i = 0; i < xmppClient.getTopCallNonCliqContactsDetails().items.size(); i++) {
				Listing nonCliypFriend = xmppClient.getTopCallNonCliqContactsDetails().items.get(i);
				// The match is a case-insensitive substring test on nickname, contact id or
				// number. The filter "an" keeps "Dana", and "07" keeps any number containing 07.
				if(nonCliypFriend.getNickName().toLowerCase().contains(text.toLowerCase()) ||
						nonCliypFriend.getContactId().toLowerCase().contains(text.toLowerCase()) ||
						nonCliypFriend.getNumber().toLowerCase().contains(text.toLowerCase())){
					nonCliypCallLog.items.add(nonCliypFriend);
				}
			}
		}else{
			nonCliypCallLog = xmppClient.getTopCallNonCliqContactsDetails();
		}
			
			contactAdapter.setCallLog(nonCliypCallLog);
			contactAdapter.notifyDataSetChanged();
			
			// This count and the lines below are only logged.
			int count = xmppClient.friendsDataBase.getCliypContactCount();
			Logger2.logError("ShowCliypContactFragment session.friendsDataBase.fetchCliypContactsCount() = "+xmppClient.friendsDataBase.getCliypContactCount());
			Logger2.logError("ShowCliypContactFragment session.friendsDataBase.fetchNonCliypContactsList() = "+xmppClient.friendsDataBase.getNonCliypContactCount());
			Logger2.logError("ShowCliypContactFragment count = "+count);
	}
	
	@Override
	public void onInviteFriend(Listing listing) {
		Logger2.logError("ShowCliypContactFragment sendInviteViaSMS() "+listing.getNumber());
		// Only numbers longer than 5 characters get an SMS: "12345" is skipped, "123456" is
		// composed.
		if(listing.getNumber() != null && listing.getNumber().length() > 5)
			DevUtil.composeInviteSms(listing.getNumber(), activity);
	}

	@Override
	public void onInviteViewClick() {
		shareApp(); 
	}
	
	public void registerListeners(){
		Logger2.logInfo("ShowCliypContactFragment enter registerListeners");
		// With no activity attached, nothing is registered and the contacts stay hidden until the
		// delayed task in onCreateView runs.
		if (activity != null) {
			// Shows contacts hidden during the first sync without waiting for the 1150 ms delay.
			if(contactAdapter.getHideContacts()){
				contactAdapter.setHideContacts(false);
				contactAdapter.notifyDataSetChanged();
			}
			activity.registerServiceCallbacks(this);
			activity.registerSessionListener(this);
		}
	}
	
	public void hideInviteView(){
		// Hides the activity's shared invite panel, the same one onResume hides.
		activity.invitePanel.setVisibility(View.GONE); 
	}
	
	public void updateFriendsTitle(){
		int count2 = xmppClient.friendsDataBase.getCliypContactCount();
		// A negative count shows as 0 in the title.
		activity.friendsTitle.setText(activity.getResources().getString(R.string.str_friends)+" ("+(count2 < 0 ? 0 : count2)+")");
	}
}
