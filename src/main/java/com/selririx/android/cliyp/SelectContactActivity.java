/*
 * Lists friends and starts an audio or video call to the one picked. onCreate sets up a custom
 * action bar, ensures an XMPPClient exists with its service started, and binds a
 * FriendsListAdapter that reports back here. A click either warns when the contact is the user's
 * own id, calls straight away, or first asks for a video or audio-only profile. placeCall then
 * checks the overlay permission, asks the client to start the call, and maps the returned status
 * to an alert, a toast or a cancellable progress dialog. callRequestCompleted dismisses that
 * dialog, and rosterRequestCompleted refreshes the list.
 */
package com.selririx.android.cliyp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.FriendsListAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.identity.ActivityIdentity;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

@SuppressWarnings("deprecation")
public class SelectContactActivity extends Activity implements
		View.OnClickListener, ContactListListener, SessionListener, ServiceCallbacks {

	private ListView contactList = null;
	private FriendsListAdapter contactAdapter = null;
	XMPPClient xmppClient;
	ProgressDialog progressDialog = null;
	private boolean showProfileChoice = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Logger2.logNotice("Enabling Action Bar...");
		// requesting the action bar
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		FontHelper.loadFonts(getAssets());

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(new ColorDrawable(0xFF20B9A2));
		ab.setDisplayShowTitleEnabled(false);
		ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
		ab.setCustomView(R.layout.action_bar_background);

		Logger2.logInfo("actionBar = " + ab);

		setContentView(R.layout.contacts_list_view);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		xmppClient = XMPPClient.getInstanse();
		// A new client is started with this activity passed to startXMPP. An existing client just
		// gets this activity registered as login listener. The service start below runs in both
		// cases.
		if (xmppClient == null) {
			xmppClient = XMPPClient.startXMPPClient(this.getApplicationContext());
			xmppClient.startXMPP(this);
		} else {
			xmppClient.registerLoginlistener(this);
		}
		xmppClient.startXMPPService();

		contactList = (ListView) findViewById(R.id.common_list);
		// This activity is passed for all three listener arguments, so the adapter's callbacks
		// come back here.
		contactAdapter = new FriendsListAdapter(
				SelectContactActivity.this, SelectContactActivity.this, SelectContactActivity.this);
		contactList.setAdapter(contactAdapter);
	}

	/**
	 * onContactClick sets selectedContact before placeCall reads it. The cancel listener reads it
	 * again when the dialog is cancelled.
	 */
	Listing selectedContact;
	boolean callStarted;

	@Override
	public void onClick(View v) {
	}

	/**
     * Starts a call to the selected contact.
     */
    private void placeCall(int userProfile, boolean isAudioCall){
    	
    	// The expression is false only on API 23 or later without overlay permission. In that case
    	// the permission dialog is shown and no call is placed.
    	if((Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this) ? false : true) == false) {
    		Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
    		DevUtil.showOverlayPermissionDialog(SelectContactActivity.this);
    	} else {
	    	// Statuses are handled as the branches below show: -1 and 2 show an alert, 1 a toast,
	    	// 3 nothing, and any other value the connecting dialog.
	    	int status = xmppClient.startCall(new ContactKey(
	    			selectedContact.getContactId(), selectedContact.getHost()), selectedContact.getGroupId(),
	    			SelectContactActivity.this, userProfile, isAudioCall, selectedContact.getNickName());
	
	    	if (status == -1) {
	    		DevUtil.showAlertDialog(SelectContactActivity.this,
	    				getResources().getString(R.string.msg_connecting_yourself));
	    	} else if (status == 1) {
	    		Toast.makeText(this,
	    				R.string.str_call_while_already_calling,
	    				Toast.LENGTH_SHORT).show();
	    	} else if (status == 3) {
	    		// nothing to do
	    	} else if (status == 2) {
	    		DevUtil.showAlertDialog(SelectContactActivity.this, getResources().getString(R.string.str_enter_vaild_number));
	    	} else {
	    		String message = getResources().getString(R.string.str_connecting) + " "
	    				+ selectedContact.getFirstName() + "...";
	    		// At most one progress dialog exists. A further start while one is set keeps the
	    		// old dialog and its message.
	    		if (progressDialog == null) {
	    			progressDialog = new ProgressDialog(SelectContactActivity.this);
	    			progressDialog.setTitle(getResources().getString(
	    					R.string.app_name));
	    			progressDialog.setMessage(message);
	    			if (SelectContactActivity.this instanceof DialogInterface.OnDismissListener) {
	    				progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) SelectContactActivity.this);
	    			}
	    			// Touching outside does not dismiss it, but back still cancels it, which runs
	    			// the listener below.
	    			progressDialog.setCanceledOnTouchOutside(false);
	    			progressDialog
	    					.setOnCancelListener(new DialogInterface.OnCancelListener() {

	    						@Override
	    						public synchronized void onCancel(
	    								DialogInterface dialog) {
	    							// Cancelling stops the call for the selected contact. It
	    							// clears the field so the next call creates a fresh dialog.
	    							SelectContactActivity.this.callStarted = true;
	    							xmppClient.stopCall(selectedContact
	    									.getContactId());
	    							progressDialog = null;
	    						}
	    					});

	    			progressDialog.show();
	    		}
	    	}
    	}
    }

	@Override
	public final void onContactClick(Listing contact) {

		// Comparing with the client's own id catches a tap on the user's own entry before any call
		// is attempted.
		if (contact.getContactId().equals(
				xmppClient.getMyID())) {
			DevUtil.showAlertDialog(SelectContactActivity.this,
					getResources().getString(R.string.msg_connecting_yourself));
		} else {
			selectedContact = contact;
			if(showProfileChoice == false) {
				// Profile -1 with isAudioCall false places the call without showing the profile
				// dialog.
				placeCall(-1, false);
			} else {
				Logger2.logInfo("selected contact name = " + selectedContact.getFirstName());
			
				AlertDialog.Builder builder = new AlertDialog.Builder(SelectContactActivity.this);
	            builder.setTitle("Select Profile");
	            String[] pumpsOption = new String[3];
	            
	            pumpsOption[0] = "Video Call";
	            pumpsOption[1] = "Audio Only Call";
	            pumpsOption[2] = "Cancel";

	            builder.setItems(pumpsOption, new DialogInterface.OnClickListener() {
	            	
	                @Override
	                public final void onClick(DialogInterface dialog, int which) {
	                    Logger2.logError("switch " + which);
	                    // The chosen index is saved before the switch, so "2" is stored even when
	                    // Cancel is picked.
	                    ActivityIdentity.saveSelection(getApplicationContext(), String.valueOf(which));
	                    // Index 0 places a call with profile 0 as video, index 1 with profile 1 as
	                    // audio only, and index 2 does nothing.
	                    switch (which) {
	                        case 0 : {
	                            placeCall(0, false);
	                        }
	                        break;
	                        case 1 : {
	                        	placeCall(1, true);
	                        }
	                        break;
	                        default : // Do nothing
	                    }
	                }
	            });
	            AlertDialog alert = builder.create();
	            alert.show();
			}
		}
	}

	/**
	 * Called when the roster request has completed.
	 */
	@Override
	public final void rosterRequestCompleted() {
		Logger2.logInfo("rosterRequestCompleted reched ");
		contactAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onContactDeselected(Listing contact) {

	}

	@Override
	public final void onAddContactClick() {

	}

	@Override
	public final void onInviteViewClick() {

	}

	@Override
	public final void onProfileClick(Listing contact) {
	}

	@Override
	public final void onInviteFriend(Listing contact) {
	}

	@Override
	public final void callRequestCompleted() {
		// Dismissing and clearing the field lets placeCall create a new dialog for the next call.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public final void mediaMessageSendStatusChanged() {
	}

	@Override
	public final void mediaMessageReceived() {
	}

	@Override
	public final void callRequestFailed(int msgType, CallInfo callInfo) {
	}

	@Override
	public final void onCountChanged(int c) {
	}

	@Override
	public final void loginNotificationReceived(int status) {
	}
}
