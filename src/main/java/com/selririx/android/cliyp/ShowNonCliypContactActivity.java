/*
 * Lets the user pick non-Cliyp contacts and invite them by SMS. The adapter holds the selection in
 * selectedContacts, and each contact click or deselect switches the send button between
 * half-transparent unclickable and opaque clickable. Every search change clears the selection
 * before the filter changes. Sending must pass an airplane-mode and SIM check and a confirmation
 * dialog, then sends one SMS per selected id. A sent dialog follows, whose listener resets the
 * search, sets result 100 and finishes. The non-Cliyp filter lives in the shared friendsDataBase,
 * so finish and onClose reset it to an empty string.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.NonCliypContactListAdapter;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.Map;

public class ShowNonCliypContactActivity extends BaseActivity implements 
				OnClickListener, 
				TextListener, 
				ContactListListener, 
				ServiceCallbacks {
	
	private ListView listView 			= null;
	
	private NonCliypContactListAdapter adapter = null;
	
	private XMPPClient xmppClient;
	
	/**
	 * True means the msg_no_non_cliyp_friend alert is still pending. Any click,
	 * or showing that alert once, sets it false for good.
	 */
	boolean warningPending = true;
	
	/**
	 * The send button starts at alpha 128 and unclickable, and onContactClick enables it once
	 * something is selected. This screen always loads the friends tab rather than reading a tab id
	 * from its intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.logNotice("Enabling Action Bar...");
		FontHelper.loadFonts(getAssets());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
		initActionBar(this);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	
		xmppClient = XMPPClient.getInstanse();
		
		listView = (ListView) findViewById(R.id.common_list);
		
		adapter = new NonCliypContactListAdapter(this, this, this);
		
	    listView.setAdapter(adapter);
	    
	    titleView.setText(getResources().getString(R.string.str_invite));
	    
	    optionsButton.setBackgroundResource(R.drawable.action_bar_send_sms_multistate);
	    enableSelectAll();
	    optionsButton.setVisibility(View.VISIBLE);
	    optionsButton.getBackground().setAlpha(128);
	    optionsButton.setClickable(false);
	    
	    loadTab(R.id.friends_tab_btn);
		setupSearch(this, null);
		
		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.common_top_hint_text_view));
	    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.common_bottom_hint_text_view));
	    FontHelper.setOpenSansRegular((TextView) findViewById(R.id.common_hint_text_no_results_found));
	}
	
	
	/**
	 * Clears the shared non-Cliyp filter after finishing, so a later visit starts unfiltered.
	 */
	@Override
	public void finish() {
		super.finish();
		filterNonCliypFriends("");
	}

	/**
	 * Package-private so the sent-dialog listeners can call it. It collapses the search view and
	 * runs onClose, which sets the filter to an empty string.
	 */
	final void resetSearch() {
		if (searchView != null) searchView.setIconified(true);
		onClose();
	}
	
	/**
	 * Registers only the login listener and clears the search on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		xmppClient.registerLoginlistener(this);
		
		resetSearch();
	}
	
	@Override
	public void onClick(View view) {
		Logger2.logInfo("here id is " + view.getId());
		
		// Any click cancels the pending no-friends alert, even one that falls through to
		// BaseActivity.
		warningPending = false;
		switch (view.getId()) {
			case R.id.btn_action_bar_back:
				resetSearch();
				finish();
			break;
		
			case R.id.btn_action_bar_select_all:
				// Acts only when the list has rows. The adapter gets the negation of the button's
				// current state, then the button flips to match. For example, an unselected button
				// calls setSelectAll(true) and then becomes selected.
				if (adapter.getCount() > 0) {
					adapter.setSelectAll(!selectAllButton.isSelected());
					selectAllButton.setSelected(selectAllButton.isSelected() ? false : true);
					adapter.notifyDataSetChanged();
				}
			break;
		
			case R.id.btn_action_bar_options:
				if (adapter.selectedContacts.size() == 0) {
					DevUtil.showAlertDialog((Context) this, getResources().getString(R.string.msg_select_your_friend));
					return;
				}
				// Reads airplane mode with a default of 0, so a missing setting counts as off.
				boolean isAirplayMode = android.provider.Settings.System.getInt(
		        		getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		        Logger2.logInfo("sim airplay mode " + isAirplayMode);
				TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				int simState = tm.getSimState();
				// This switch only logs. The numbers are TelephonyManager's SIM_STATE_* constants,
				// and 5 is SIM_STATE_READY.
				switch (simState) {
			        case 0:
			        	  Logger2.logInfo("Sim State is SIM_STATE_UNKNOWN");
			        	break; //--- no hardware, or unknown hardware
			        case 1:
			        	  Logger2.logInfo("Sim State is SIM_STATE_ABSENT");
			        	break; //--- SIM card not there
			        case 2:
			        	  Logger2.logInfo("Sim State is SIM_STATE_PIN_REQUIRED");
			        	break; //--- locked status, requiring the PIN
			        case 3:
			        	  Logger2.logInfo("Sim State is SIM_STATE_PUK_REQUIRED");
			        	break; //--- locked status, requiring the PUK
			        case 4:
			        	  Logger2.logInfo("Sim State is SIM_STATE_NETWORK_LOCKED");
			        	break; //--- locked status, requiring a network PIN
			        case 5:
			        	  Logger2.logInfo("Sim State is SIM_STATE_READY");
			        	break; //--- ready for use
			    };
				// A ready SIM in airplane mode gets the airplane message. Any state other than
				// ready gets the no-SIM message, whatever the airplane setting.
				if (simState == 5 && isAirplayMode) {
					DevUtil.showAlertDialog((Context) this, getResources().getString(R.string.msg_disable_airplane_mode));
					return;
				}
				if (simState != 5) {
					DevUtil.showAlertDialog((Context) this, getResources().getString(R.string.msg_sim_is_not_there));
					return;
				}
				// Builds a confirmation dialog from custom_alert_view. Nothing is sent until its
				// yes button is pressed.
				final LayoutInflater li = LayoutInflater.from(this);
				final View smsAlert	= li.inflate(R.layout.custom_alert_view, null);
				final AlertDialog alertDialog =  new AlertDialog.Builder(this).create();
				alertDialog.setView(smsAlert);
				final TextView  smsSuccess 		= (TextView) 		smsAlert.findViewById(R.id.txt_alert);
				smsSuccess.setText(getResources().getString(R.string.str_sms_warning));
				final Button    yesButton  		= (Button)   		smsAlert.findViewById(R.id.btn_alert_yes);
				Button 			cancelButton	= (Button) 			smsAlert.findViewById(R.id.btn_alert_cancel);
			
				FontHelper.setRobotoRegular(yesButton);
			
				FontHelper.setRobotoRegular(cancelButton);
				
				FontHelper.setRobotoRegular(smsSuccess);
				
				yesButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						alertDialog.dismiss();
						
						SmsManager smsManager = SmsManager.getDefault();
						// Sends one text per selected entry, keyed by id with the name as the
						// value. An id without a leading plus gets one, so "123" becomes "+123".
						for (Map.Entry<String, String> pairs : adapter.selectedContacts.entrySet()) {
							String selectedContactId = pairs.getKey();
							String selectedContactName = pairs.getValue();
							
							if (!selectedContactId.startsWith("+")) {
								selectedContactId = "+" + selectedContactId; 
							}
						
							Logger2.logInfo("Selected friend name = " + selectedContactName + " id = " + selectedContactId);
							
		            		// Null sent and delivery intents mean no send result comes back, so
		            		// the sent dialog shows after the loop in every case.
		            		smsManager.sendTextMessage(selectedContactId, null, getResources().getString(R.string.msg_invitation_sms_text), null, null);
		            	}
						
						// Invoke sent invitation Dialog
						final LayoutInflater li = LayoutInflater.from(ShowNonCliypContactActivity.this);
						final View smsAlert			= li.inflate(R.layout.custom_alert_view, null);
						final AlertDialog alertDialog   	=  new AlertDialog.Builder(ShowNonCliypContactActivity.this).create();
						alertDialog.setView(smsAlert);
						final TextView  smsSuccess 		= (TextView) 		smsAlert.findViewById(R.id.txt_alert);
						smsSuccess.setText(getResources().getString(R.string.msg_sent_invitation_friend));
						final Button    yesButton  		= (Button)   		smsAlert.findViewById(R.id.btn_alert_yes);
						final Button 	cancelButton	= (Button)   		smsAlert.findViewById(R.id.btn_alert_cancel);
						
						yesButton.setText(getResources().getString(R.string.str_ok));
						
						// With cancel hidden, only the OK listener is reachable. Both listeners
						// perform the same steps.
						cancelButton.setVisibility(View.GONE);
						
						FontHelper.setRobotoRegular(yesButton);
						
						FontHelper.setRobotoRegular(cancelButton);
						
						FontHelper.setRobotoRegular(smsSuccess);
						
						yesButton.setOnClickListener(new InviteSentOkListener(ShowNonCliypContactActivity.this, alertDialog));
						cancelButton.setOnClickListener(new InviteSentCancelListener(ShowNonCliypContactActivity.this, alertDialog));
						
						Logger2.logInfo("alertDialog = " + alertDialog);
						
						alertDialog.show();
					}
				});
			
				// Only closes the confirmation. The selection is left as it was.
				cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						alertDialog.dismiss();
					}
				});
			
				alertDialog.show();
			break;
		
			default:
				super.onClick(view);
			break;
		}
	}
	
	/**
	 * Empties the adapter's selection, clears select-all and puts the send and select-all buttons
	 * back to their disabled, unselected look. It runs before each filter change, so every new
	 * filter starts with no selection.
	 */
	private void resetSelection() {
		adapter.selectedContacts.clear();;
		adapter.setSelectAll(false);
		optionsButton.getBackground().setAlpha(128);
		optionsButton.setClickable(false);
		selectAllButton.setSelected(false); 
	}
	
	@Override
	public final void onProfileClick(Listing contact) {
	}
	
	@Override
	public final void onContactClick(Listing contact) {
		// Enables send once a click leaves the selection non-empty. onContactDeselected disables it
		// again when the selection empties.
		if (adapter.selectedContacts.size() > 0) {
			optionsButton.getBackground().setAlpha(255);
			optionsButton.setClickable(true);
		}
	}
	
	@Override
	public final void onContactDeselected(Listing contact) {
		if (adapter.selectedContacts.size() == 0) {
			optionsButton.getBackground().setAlpha(128);
			optionsButton.setClickable(false);
		}
	}
	
	/**
	 * Zero shows the no-results text but leaves the list's visibility alone. A positive count
	 * hides that text if it is showing and shows the list.
	 */
	@Override
	public final void onCountChanged(int countId) {
		if (countId == 0) {
			findViewById(R.id.common_hint_text_no_results_found).setVisibility(View.VISIBLE);
			// The alert fires at most once: only while still pending, and only when
			// friendsDataBase.getCliypContactCount() is non-zero.
			if (warningPending && xmppClient.getFriendsDataBase().getCliypContactCount() != 0) {
				DevUtil.showAlertDialog((Context) this, getResources().getString(R.string.msg_no_non_cliyp_friend));
				warningPending = false;
			}
					
		} else {
			if( findViewById(R.id.common_hint_text_no_results_found).getVisibility() == View.VISIBLE ) {
				findViewById(R.id.common_hint_text_no_results_found).setVisibility(View.GONE);
			}
			findViewById(R.id.common_list).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final void loginNotificationReceived(int status) {
	}
	
	/**
	 * A new roster only re-notifies the adapter. No hint views change here.
	 */
	@Override
	public final void rosterRequestCompleted() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onInviteFriend(Listing contact) {
		
	}
	
	/**
	 * The filter is stored in the shared friendsDataBase before the adapter is notified, so the
	 * refresh sees it. An empty string clears it.
	 */
	private void filterNonCliypFriends(String str) {
		xmppClient.friendsDataBase.setNonCliypFilter(str);
		adapter.notifyDataSetChanged();
	}

	/**
	 * On each submit or text change, clears the selection, then filters, then defers to
	 * BaseActivity.
	 */
	@Override
	public boolean onQueryTextSubmit(String str) {
		Logger2.logInfo("search query = " + str);
		resetSelection();
		filterNonCliypFriends(str);
		return super.onQueryTextSubmit(str);
	}
	
	@Override
	public boolean onQueryTextChange(String str) {
		Logger2.logInfo("search newText = " + str);
		resetSelection();
		filterNonCliypFriends(str);
		return super.onQueryTextChange(str);
	}
	
	/**
	 * Clears the filter with an empty string, where the friends screen passes null.
	 */
	@Override
	public boolean onClose() {
		filterNonCliypFriends("");
		return super.onClose();
	}
	
	/**
	 * Same steps as the query callbacks, reached through the TextListener path.
	 */
	@Override
	public final void onSearchTextChanged(String text) {
		resetSelection();
		filterNonCliypFriends(text);
	}
	
	@Override
	public final void onInviteViewClick() {

	}

	@Override
	public final void onAddContactClick() {
		
	}
}
