/*
 * Shows one contact's details and call history. It looks up the contact from the friends database
 * using the id, host and group passed in the launching intent, then shows its name and picture.
 * The contact list and call records go to a ProfileDetailsAdapter, which receives this activity
 * twice as listener. Call records are read either by contact id alone or for the whole contact
 * list, depending on whether that list is null or empty; onCreate, refreshCallList and the
 * selected-call delete all make the same choice. Calls started in onCallRequested share the
 * progressDialog4 field with callRequestCompleted and callRequestFailed, which close that dialog.
 * Most clicks, touches and the back key hide the options menu view, profile_menu_view.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.ProfileDetailsAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows a contact's profile together with its call history.
 */
public class DetailProfileActivity extends BaseActivity 
	implements View.OnClickListener,View.OnTouchListener,PlayerEventListener, ContactListListener,SessionListener {
	/**
	 * Singleton taken in onCreate. Every database read and write, and every call, block and
	 * unblock request here goes through it.
	 */
	XMPPClient xmppClient;
	private ListView listView = null;
	private ProfileDetailsAdapter contactAdapter = null;
	/**
	 * Taken from the profileContactId extra and paired with contactHost as the contact key. It is
	 * also the fallback display name, the stopCall argument and the number given to the
	 * add-contact screen.
	 */
	String contactId;
	private String contactHost;
	/**
	 * Stays null when the looked-up contact is missing or has an empty nickname. Otherwise it
	 * holds that one contact while groupMode is false. Null or empty switches call history to the
	 * by-id lookup, and switches block and unblock to their single-contact branch.
	 */
	private ArrayList<Listing> contacts = null;
	private String groupId = null;
	/**
	 * Both keep their empty defaults unless a profile is found; photoPath is set only when the
	 * picture actually loads. Both are handed to ChatHistoryActivity in onChatRequested.
	 */
	private String nickName = "";
	private String photoPath = "";
	/**
	 * The "connecting" dialog of the current call attempt. A non-null value means one is showing,
	 * so onCallRequested builds a new one only when this is null.
	 */
	ProgressDialog progressDialog4 = null;
	
	/**
	 * With this false, every branch on it takes the single-contact path: a one-element list in
	 * onCreate, and getContactsById after block or unblock.
	 */
	private boolean groupMode = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.logNotice("Enabling Action Bar...");
		FontHelper.loadFonts(getAssets());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_view);
        initActionBar(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        xmppClient = XMPPClient.getInstanse();
        Logger2.logInfo("titleView = "+titleView+" title = "+ getResources().getString(R.string.str_detail_info));
        titleView.setText(getResources().getString(R.string.str_detail_info));
        if(searchButton!=null)
        	searchButton.setVisibility(View.GONE);
        // The select-all button is reused as a delete button for selected calls. It stays hidden
        // until onContactClick sees a non-empty selection.
        enableSelectAll();
        selectAllButton.setBackgroundResource(R.drawable.action_bar_delete_multistate);
        selectAllButton.setVisibility(View.GONE);
        // getExtras returns null when the intent has no extras, so this activity must be started
        // with a bundle carrying at least the profile keys.
        contactId = getIntent().getExtras().getString("profileContactId");
        contactHost = getIntent().getExtras().getString("profileContactHost");
        groupId = getIntent().getExtras().getString("profileContactGroupId");
        // Defaults to false when the extra is absent; it is passed straight to the adapter.
        boolean showCallHistoryLast=getIntent().getExtras().getBoolean("showCallHistoryLast");
        Logger2.logInfo("profile contactId = "+contactId);
        Logger2.logInfo("libphone profile contactId = "+contactId);
        // The lookup is by id, host and group, so the same id under another group gives a
        // different entry, or null.
        Listing contact=xmppClient.friendsDataBase.getContactByGroup(new ContactKey(contactId,contactHost),groupId);
        
        if(contact!=null && contact.getNickName()!=null  && 
    			!contact.getNickName().equals("")){
        	((TextView)findViewById(R.id.txt_contact_name)).setText(contact.getNickName());
        	if(groupMode)
                contacts = xmppClient.friendsDataBase.getContactsByGroupId(contact.getGroupId());
             else{
            	 contacts = new ArrayList<Listing>();
            	 contacts.add(contact);
             }
        	
        	Bitmap image = null;
			ImageView imageView = (ImageView)findViewById(R.id.img_contact_profile_pic);
	        // "N/A" and null both skip loading, which leaves image null and shows the placeholder
	        // view instead.
	        if(contact.getPhotoPath()!=null && !contact.getPhotoPath().equals("N/A")){
	        	image = DevUtil.loadListProfilePicture(DetailProfileActivity.this, contact.getPhotoPath());
			}
			if(image != null){
	        		photoPath=contact.getPhotoPath();
	        		imageView.setImageBitmap(image);
	        		imageView.setVisibility(View.VISIBLE);
	        		findViewById(R.id.img_contact_profile).setVisibility(View.INVISIBLE);
	        	}else{
	        		findViewById(R.id.img_contact_profile).setVisibility(View.VISIBLE);
	        		imageView.setVisibility(View.INVISIBLE);
	        	}
			nickName=contact.getNickName();
        }else{
        	// Without a usable profile, the raw contact id is shown as a formatted phone number,
        	// and contacts stays null.
        	String formatedPhoneNo = DevUtil.formatPhoneNumber(contactId);
        	((TextView)findViewById(R.id.txt_contact_name)).setText(formatedPhoneNo);
        }
        
        ArrayList<CallInfo> values = null;
        // Example: contact not found, so contacts is null and only calls for contactId are read; a
        // found contact reads history for the one-element list.
        if(contacts ==null || contacts.size() == 0)
			values =xmppClient.friendsDataBase.accountTable.getCallsForContact(contactId);
		else
			values=xmppClient.friendsDataBase.accountTable.getCallHistoryForContacts(contacts);
        
        listView = (ListView) findViewById(R.id.details_list);
        // contacts may be null here; the same ContactKey built from id and host identifies the
        // profile to the adapter.
        contactAdapter = new ProfileDetailsAdapter(this, new ContactKey(contactId,contactHost), contacts,values,showCallHistoryLast, this, this,false);
        listView.setAdapter(contactAdapter);
        listView.setOnTouchListener(this);
        findViewById(R.id.btn_cleaar_history).setOnClickListener(this);
        FontHelper.setOpenSansRegular(((TextView)findViewById(R.id.txt_contact_name)));
        // getInt gives 0 when the extra is absent.
        int tabId = getIntent().getExtras().getInt("needToLoadTabId");
	    loadTab(tabId);
	    optionsButton.setVisibility(View.VISIBLE);
	    FontHelper.setRobotoRegular(((Button)findViewById(R.id.btn_cleaar_history)));
        }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so calls made from other screens show up on
		// return. The adapter already exists from onCreate by then.
		refreshCallList();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its code, ends this activity. The only request started here is the
		// contact insert from onAddContactClick.
		super.onActivityResult(requestCode, resultCode,data);
		finish();
	}
	/**
	 * Re-reads call records with the same null/empty rule as onCreate and swaps them into the
	 * adapter, leaving the contact list untouched.
	 */
	private void refreshCallList() {
		ArrayList<CallInfo> values = null;
		if(contacts ==null || contacts.size() == 0)
			values =xmppClient.friendsDataBase.accountTable.getCallsForContact(contactId);
		else
			values=xmppClient.friendsDataBase.accountTable.getCallHistoryForContacts(contacts);
		contactAdapter.setCallHistory(values);	
	}
	@Override
	public void onClick(View view) {
		// Every click first hides the menu. The options case below then shows it again, so this
		// order is what lets that button open the menu while all other buttons close it.
		findViewById(R.id.profile_menu_view).setVisibility(View.GONE);
		Logger2.logInfo("here id is "+view.getId());
        switch (view.getId()) {
        case R.id.btn_action_bar_back:
        	this.finish();
        	break;
        // This is the reused select-all button, now acting as delete for the selected calls,
        // confirmed through a custom alert view.
        case R.id.btn_action_bar_select_all:
        	LayoutInflater inflater1 = LayoutInflater.from(DetailProfileActivity.this);
    	    final View view1 = inflater1.inflate(R.layout.custom_alert_view, null);
    	    final AlertDialog a = new AlertDialog.Builder(this).create();
    	    a.setView(view1);
    	    final TextView alert = (TextView) view1.findViewById(R.id.txt_alert);
    	    alert.setText(getResources().getString(R.string.str_alert_delete_selected_history));
    	    final Button yes = (Button) view1.findViewById(R.id.btn_alert_yes);
    	    Button cancel = (Button) view1.findViewById(R.id.btn_alert_cancel);
    	    FontHelper.setRobotoRegular(yes);
    		FontHelper.setRobotoRegular(cancel);
    		FontHelper.setRobotoRegular(alert);
    	    yes.setOnClickListener(new View.OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	        	
    	        		a.dismiss();
    	        		findViewById(R.id.profile_menu_view).setVisibility(View.GONE);
		            	// With nothing selected, "yes" only closes the dialog and menu; no rows
		            	// are deleted.
		            	if (contactAdapter.selectedItems.size() > 0) {
		    				ArrayList<String> deleteItems = new ArrayList<String>();
		    				ArrayList<CallInfo> values = null;
		    				// Only the CallInfo values matter; their call ids form the delete list
		    				// and the map keys are not used.
		    				Iterator<Map.Entry<String, CallInfo>> iter1 = contactAdapter.selectedItems.entrySet().iterator();
		    				while (iter1.hasNext()) {
		    					Map.Entry<String, CallInfo> entry1 = iter1.next();
		    					entry1.getKey();
		    					CallInfo cinfo = entry1.getValue();
		    					Logger2.logInfo("call id is = "+cinfo.getCallId());
		    					deleteItems.add(cinfo.getCallId());
		    					
		    				}
		    				// Deleting comes first, then the list is re-read with the usual
		    				// null/empty rule, so the adapter shows what remains in the table.
		    				xmppClient.friendsDataBase.accountTable.deleteEntries(deleteItems);
		    				if(contacts ==null || contacts.size() == 0)
		    					values =xmppClient.friendsDataBase.accountTable.getCallsForContact(contactId);
		    				else
		    					values=xmppClient.friendsDataBase.accountTable.getCallHistoryForContacts(contacts);
		    				contactAdapter.setCallHistory(values);
		    				// Hidden again because the selection has just been acted on.
		    				selectAllButton.setVisibility(View.GONE);
		    			}
    	        }
    	    });
    	    cancel.setOnClickListener(new View.OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	            a.dismiss();
    	        }
    	    });
    	    a.show();
        	break;
        case R.id.btn_action_bar_options:
        	findViewById(R.id.profile_menu_view).setVisibility(View.VISIBLE);
        	break;
        // Asks for confirmation before removing everything for this contact key.
        case R.id.btn_cleaar_history:
        	LayoutInflater inflater = LayoutInflater.from(DetailProfileActivity.this);
    	    final View view2 = inflater.inflate(R.layout.custom_alert_view, null);
    	    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	    alertDialog.setView(view2);
    	    final TextView alertText = (TextView) view2.findViewById(R.id.txt_alert);
    	    alertText.setText(getResources().getString(R.string.str_alert_clear_history));
    	    final Button clearHistory = (Button) view2.findViewById(R.id.btn_alert_yes);
    	    Button donotClear = (Button) view2.findViewById(R.id.btn_alert_cancel);
    	    FontHelper.setRobotoRegular(clearHistory);
    		FontHelper.setRobotoRegular(donotClear);
    		FontHelper.setRobotoRegular(alertText);
    	    clearHistory.setOnClickListener(new View.OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	            alertDialog.dismiss();
    	            // Clearing history deletes the contact's calls and chat messages, and only
    	            // then is the list reloaded.
    	            xmppClient.friendsDataBase.accountTable.clearCallHistory(new ContactKey(contactId,contactHost));
    	            xmppClient.friendsDataBase.statusTable.deleteConversation(new ContactKey(contactId,contactHost));
    	            refreshCallList();
    	        }
    	    });
    	    donotClear.setOnClickListener(new View.OnClickListener() {
    	        @Override
    	        public void onClick(View v) {
    	            alertDialog.dismiss();
    	        }
    	    });
    	   
    	    alertDialog.show();
        	break;
        default:
            // Ids not handled here, such as other action bar buttons, fall through to the base
            // activity.
            super.onClick(view);
        	break;
        }
      }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		findViewById(R.id.profile_menu_view).setVisibility(View.GONE);
		// Returning false leaves the event unconsumed, so the list still scrolls and takes item
		// touches after the menu is hidden.
		return false;
	}

	@Override
	public final void callRequestCompleted() {
		findViewById(R.id.profile_menu_view).setVisibility(View.GONE);
		// The dialog is nulled as well as dismissed, so the next onCallRequested builds a fresh
		// one.
		if(progressDialog4!=null && progressDialog4.isShowing()){
			progressDialog4.dismiss();
			progressDialog4=null;
		}
		// A finished call adds a record, so the history is re-read.
		refreshCallList();
	}
	@Override
	public final void callRequestFailed(int messageType, CallInfo sliqCall) {
		// As on success, the dialog is closed and cleared and the list refreshed before any alert
		// is shown.
		if(progressDialog4!=null && progressDialog4.isShowing()){
			progressDialog4.dismiss();
			progressDialog4=null;
		}
		refreshCallList();

		// The failure code picks the message: -3 unavailable, -2 not a user of the app (invite),
		// -4 server unreachable, -5 busy. Any other code falls back to the internet-connection
		// alert.
		if(messageType == -3){
			DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_error_usr_not_available));
		}else if(messageType == -2){
			// Example: the contact name is null, so the contact id fills the message's
			// placeholder. The second argument is " +" followed by the id.
			DevUtil.showInviteDialog(
					this,
					String.format(getResources().getString(R.string.str_not_cliyp_user),
							(sliqCall.getContactName()==null) ? sliqCall.getContactId() : sliqCall.getContactName())," +" + sliqCall.getContactId());
		}else if(messageType == -4){
			DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_unable_to_reach_server));
		}else if(messageType == -5){
			DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_error_usr_busy));
		}
		else DevUtil.showAlertDialog(this, getResources().getString(R.string.failed_due_to_internet_conn));
	}

	@Override
	public final void mediaMessageSendStatusChanged() {
		// Media message events also refresh the history list, as they may change what the adapter
		// shows.
		refreshCallList();
	}

	@Override
	public final void mediaMessageReceived() {
		refreshCallList();
	}
	
	@Override
	public final void onCallRequested(ContactKey contact, boolean audioOnly) {
		// When offline, the alert is shown and no call is attempted, so no dialog is created.
		if(!DevUtil.isNetworkConnected(getApplicationContext())){
			DevUtil.showAlertDialog(this, getResources().getString(R.string.failed_due_to_internet_conn));
			return;
		}
		// This local shadows the field. It takes the nickname of the matching entry in contacts,
		// or the raw contact id when there is no list or no match.
		String nickName = null;
		if(contacts!=null){
			for (Listing eachContact : contacts) {
				if (eachContact.getContactId().equals(contact.id)){
					nickName = eachContact.getNickName();
					break;
				}
			}
		}
		if(nickName==null)
			nickName = contact.id;
		boolean hasoverLayPermission = true;
		// The overlay check applies only from Android M. Below M, permission is assumed and the
		// call proceeds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasoverLayPermission = Settings.canDrawOverlays(this);
		}
		if (!hasoverLayPermission) {
			Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
			// Without overlay permission, the user is sent to the permission dialog and startCall
			// is never reached.
			DevUtil.showOverlayPermissionDialog(this);
		}else{

			// The result code decides the UI: 1 means a call is already running (toast), 3 shows
			// nothing, 2 means an invalid number. Any other value, 0 included, shows the
			// connecting dialog.
			int errorcode = xmppClient.startCall(contact,groupId, this, 0, audioOnly, nickName);

		
			if (errorcode == 1){
				Toast.makeText(
						this,
						R.string.str_call_while_already_calling,
						Toast.LENGTH_SHORT).show();
			}
			else if(errorcode ==3){
			}
			else if(errorcode ==2){
				DevUtil.showAlertDialog(this, getResources().getString(R.string.str_enter_vaild_number));
			}
			else{
				String temp = getResources().getString(R.string.str_connecting)+ " "+ nickName+"...";
				// A dialog already showing is kept as is, so repeated requests do not stack
				// dialogs.
				if(progressDialog4 == null){
					progressDialog4 = new ProgressDialog(this);
					progressDialog4.setTitle(getResources().getString(R.string.app_name));
					progressDialog4.setMessage(temp);
					// Registered as dismiss listener only if the runtime type implements that
					// interface.
					if (this instanceof DialogInterface.OnDismissListener){
						progressDialog4.setOnDismissListener((DialogInterface.OnDismissListener)this);
					}
					progressDialog4.setCanceledOnTouchOutside(false);
					// Cancelling the dialog stops the call for the field contactId rather than the
					// requested key, and clears the field so a later call can create a new dialog.
					progressDialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public synchronized void onCancel(DialogInterface dialog) {
							xmppClient.stopCall(contactId);
							progressDialog4 = null;
						}
					});
					progressDialog4.show();
				}
			}
		}
	}
	@Override
	public final void onBlockRequested() {
		LayoutInflater inflater = LayoutInflater.from(DetailProfileActivity.this);
	    final View view = inflater.inflate(R.layout.custom_alert_view, null);
	    final AlertDialog a = new AlertDialog.Builder(this).create();
	    a.setView(view);
	    final TextView alert = (TextView) view.findViewById(R.id.txt_alert);
	    alert.setText(getResources().getString(R.string.str_alert_block_user));
	    final Button yes = (Button) view.findViewById(R.id.btn_alert_yes);
	    Button cancel = (Button) view.findViewById(R.id.btn_alert_cancel);
	    FontHelper.setRobotoRegular(yes);
		FontHelper.setRobotoRegular(cancel);
		FontHelper.setRobotoRegular(alert);
	    yes.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	a.dismiss();
	        	// No contact list means no profile was found: the block flag is written for
	        	// contactId, with the id also as name and -1 as the last value.
	        	if(contacts == null){
	            	xmppClient.friendsDataBase.memberTable.setBlockStatus(new ContactInfo(contactId,contactHost,contactId,-1),true);
	            	xmppClient.blockContactRequest(new ContactKey(contactId,contactHost));
	            }
	            else{
	            	for(Listing contact:contacts){
	            		// Only list entries of type 3 or 7 get the block flag; other types are
	            		// skipped.
	            		if(contact.getContactType() == 3
	            				|| contact.getContactType() == 7){
	            			xmppClient.friendsDataBase.memberTable.setBlockStatus(new ContactInfo(contact.getContactId(),contact.getHost(),contact.getNickName(), -1), true);
	            		}
	            	}
	            	// The list is re-read from the database so the adapter shows the updated block
	            	// status. This needs getContactById to find the key.
	            	Listing c = xmppClient.friendsDataBase.getContactById(new ContactKey(contactId,contactHost));
	        		if (groupMode)
	        			contacts = xmppClient.friendsDataBase.getContactsByIdOrGroup(c.getContactId(), c.getGroupId());
	        		else
	        			contacts = xmppClient.friendsDataBase.getContactsById(c.getContactId());
					contactAdapter.setContactDetails(contacts);
	            }
	        	// This server request runs after either branch, once the local status has been
	        	// written.
	        	xmppClient.blockContactRequest(new ContactKey(contactId,contactHost));
				contactAdapter.notifyDataSetChanged();
	        }
	    });
	    cancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            a.dismiss();
	        }
	    });
	    a.show();
	}
	
	@Override
	public final void onUnblockRequested() {
		LayoutInflater inflater = LayoutInflater.from(DetailProfileActivity.this);
	    final View view = inflater.inflate(R.layout.custom_alert_view, null);
	    final AlertDialog a = new AlertDialog.Builder(this).create();
	    a.setView(view);
	    final TextView alert = (TextView) view.findViewById(R.id.txt_alert);
	    alert.setText(getResources().getString(R.string.str_alert_unblock_user));
	    final Button yes = (Button) view.findViewById(R.id.btn_alert_yes);
	    Button cancel = (Button) view.findViewById(R.id.btn_alert_cancel);
	    FontHelper.setRobotoRegular(yes);
		FontHelper.setRobotoRegular(cancel);
		FontHelper.setRobotoRegular(alert);
	    yes.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	a.dismiss();
	        	// Mirrors onBlockRequested step by step, writing false instead of true and sending
	        	// the unblock request.
	        	if(contacts == null){
	            	xmppClient.friendsDataBase.memberTable.setBlockStatus(new ContactInfo(contactId,contactHost,contactId,-1),false);
	            	xmppClient.unblockContactRequest(new ContactKey(contactId,contactHost));
	            }
	            else{
	            	for(Listing contact:contacts){
	            		if(contact.getContactType() == 3
	            				|| contact.getContactType() == 7){
	            			xmppClient.friendsDataBase.memberTable.setBlockStatus(new ContactInfo(contact.getContactId(),contact.getHost(),contact.getNickName(), -1), false);
	            		}
	            	}
	            	Listing c = xmppClient.friendsDataBase.getContactById(new ContactKey(contactId,contactHost));
	        		if (groupMode)
	        			contacts = xmppClient.friendsDataBase.getContactsByIdOrGroup(c.getContactId(), c.getGroupId());
	        		else
	        			contacts = xmppClient.friendsDataBase.getContactsById(c.getContactId());
					contactAdapter.setContactDetails(contacts);
	            }
				xmppClient.unblockContactRequest(new ContactKey(contactId,contactHost));
				contactAdapter.notifyDataSetChanged();
	        }
	    });
	    cancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            a.dismiss();
	        }
	    });
	    a.show();
	}

	@Override
	public final void onContactClick(Listing contact) {
		Logger2.logInfo("entered  " + contactAdapter.selectedItems.size());
		// A non-empty selection reveals the delete button. onContactDeselected hides it again once
		// the selection is empty.
		if (contactAdapter.selectedItems.size() != 0) {
			Logger2.logInfo("setting to visable");
			selectAllButton.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public final void onContactDeselected(Listing contact) {
		Logger2.logInfo("entered  " + contactAdapter.selectedItems.size());
		// Together with onContactClick, this keeps the delete button visible exactly while at
		// least one call is selected.
		if (contactAdapter.selectedItems.size() == 0) {
			selectAllButton.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onCountChanged(int count) {
		
	}

	@Override
	public final void onAddContactClick() {
		// Opens the system insert-contact screen with the number prefilled as "+" plus contactId.
		// Its result, whatever it is, finishes this activity through onActivityResult.
		Intent intent = new Intent(android.content.Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/contact");
		intent.putExtra("phone","+"+contactId);
		startActivityForResult(intent, 0);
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
	public final void onChatRequested() {
		// The version is stored as a string and parsed with parseInt, so a non-numeric value would
		// throw NumberFormatException. Example: absent gives "0", 0 <= 0, so only the toast shows;
		// "3" opens the chat.
		String emoticonVersion =  getSharedPreferences("Cliyp", 0).getString("emoticonVerion", "0");
		if(Integer.parseInt(emoticonVersion) <= 0){
			Logger2.logNotice("EmoticonVer --- call History  = "+emoticonVersion);
			Toast.makeText(this, R.string.emoticon_not_ready, Toast.LENGTH_SHORT).show();
		}else{
			Intent i = new Intent();
			// CLEAR_TOP removes activities above an existing ChatHistoryActivity in the task
			// instead of stacking a second one.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClass(this, ChatHistoryActivity.class);
			// The chat screen gets the same id, host and group keys this activity received, plus
			// nickName and photoPath, which are empty strings when no profile was found.
			i.putExtra("profileContactId",contactId);
			i.putExtra("profileContactHost",contactHost);
			i.putExtra("profileContactNickName",nickName);
			i.putExtra("profileContactGroupId",groupId);
			i.putExtra("profileContactPhotoPath",photoPath);
			startActivity(i);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu and consumes the key; only a back press with the menu
			// hidden reaches the base class.
			if(findViewById(R.id.profile_menu_view).getVisibility()== View.VISIBLE){
				findViewById(R.id.profile_menu_view).setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
