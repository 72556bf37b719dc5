/*
 * Shows a contact's name and phone numbers, passed in the intent extras, in a list whose adapter
 * also receives the Sliq number and the name. An add-to-contacts button opens the system
 * insert-or-edit contact screen, prefilled with the name and up to three numbers. The back button
 * finishes the activity. Of the SessionListener callbacks, only callRequestFailed acts: it maps
 * negative result codes to alert dialogs.
 */
package com.selririx.android.cliyp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.model.CallInfo;
import com.selririx.android.phone.contacts.PhoneNumberListAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.SessionListener;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public class ViewContactActivity extends BaseActivity implements View.OnClickListener,SessionListener {
	
	Button addToContactsButton = null;
	ImageView audioIconView = null;
	ImageView videoIconView = null;
	ImageView chatIconView = null;
	String contactName = null;
	String contactHost = null;
	String sliqNumber = null;
	private ListView phoneNumberList = null;
	ArrayList <String> phoneNumbers;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.view_contact_activity);

		// Called before the toolbar and titleView fields are used below.
		this.initActionBar(this);

		toolbar.findViewById(R.id.custom_view_toolbar)
				.setVisibility(View.VISIBLE);
		this.backButton = (ImageButton) toolbar
				.findViewById(R.id.btn_action_bar_back);
		this.backButton.setVisibility(View.VISIBLE);


		titleView.setText(getResources().getString(R.string.str_view_contact));
		addToContactsButton = (Button)findViewById(R.id.add_to_contacts);
		
		contactName = getIntent().getExtras().getString("viewContactName");
		sliqNumber = getIntent().getExtras().getString("viewContactSliqNumber");
		Logger2.logNotice("DonotuploadC SliQ Number = " + sliqNumber); 
		
		// The extra must hold an ArrayList of strings, because the cast is unchecked and onClick
		// reads its size and entries.
		phoneNumbers =  (ArrayList)getIntent().getExtras().getSerializable("viewContactNumber");
		
		
		addToContactsButton.setOnClickListener(this); 
		
		TextView callerName = (TextView) findViewById(R.id.contact_name);
		callerName.setText(contactName);
		phoneNumberList = (ListView)findViewById(R.id.view_contact_list);


		// Creating New Adapter
		PhoneNumberListAdapter phoneNumberListAdapter = new PhoneNumberListAdapter(this,phoneNumbers,sliqNumber,contactName);
		phoneNumberList.setAdapter(phoneNumberListAdapter);


	}

	@Override
	public void onClick(View view) {
		Logger2.logInfo("here id is " + view.getId());
		
		switch (view.getId()) {
		case R.id.btn_action_bar_back:
			finish();
			break;
			
		case R.id.add_to_contacts:
			
			// Inserting Contact              
			
		    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		    intent.setType(android.provider.ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		    // Numbers map by position to PHONE, SECONDARY_PHONE and TERTIARY_PHONE, and a null
		    // entry leaves its slot empty. For example, four numbers with a null second one fill
		    // the first and third slots, and the fourth is ignored.
		    int size = phoneNumbers.size();
		    if (size > 0) {
		    	if (phoneNumbers.get(0) != null)
		    		intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phoneNumbers.get(0));
		    }
		    
		    if (size >= 2) {
		    	if (phoneNumbers.get(1) != null)
		    		intent.putExtra(android.provider.ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneNumbers.get(1));
		    }
		    
		    if (size >= 3) {
		    	if (phoneNumbers.get(2) != null)
		    		intent.putExtra(android.provider.ContactsContract.Intents.Insert.TERTIARY_PHONE, phoneNumbers.get(2));
		    }
		    
		
		    // The name is always added, even when it is null.
		    intent.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, contactName);
		    startActivity(intent);

			
			break;
		}

	}
	
	
	@Override
	public final void callRequestCompleted() {
	}

	@Override
	public final void mediaMessageReceived() {
	
	}

	@Override
	public final void mediaMessageSendStatusChanged() {
	
	}
	@Override
	public final void callRequestFailed(int result, CallInfo data) {
		// -3 means unavailable, -2 not an app user (invite dialog), -4 server unreachable, -5
		// busy. Any other code falls back to the internet-connection message.
		if (result == -3)
		{
			DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.str_error_usr_not_available));
		}
		else if (result == -2)
		{
			// The message uses the contact name, or the id when the name is null. For example, a
			// null name and id "15551234567" format the id and pass " +15551234567" as the invite
			// target.
			DevUtil.showInviteDialog(this,String.format(getResources().getString(R.string.str_not_cliyp_user), data.getContactName() == null? data.getContactId() : data.getContactName())
			,  " +" + data.getContactId());				
		}
		else if (result == -4)
		{
			DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.str_unable_to_reach_server));
		}
		else if (result == -5)
		{
			DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.str_error_usr_busy));
		}
		else {
			DevUtil.showThemedAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
		}
		}
	}
