/*
 * Receives a contact data URI and forwards that contact to CallSelectionActivity. It reads the
 * first row's DATA1 column as the contact id and DATA2 as the name, shows the name, starts
 * CallSelectionActivity with the id and the "method-contact-selected" flag, and finishes. If the
 * XMPP client is missing or has no own ID, it shows a not-registered toast and finishes. A null
 * cursor is reported to AnalyticsTracker, and onCreate returns before forwarding. The cancel
 * button and both call callbacks only finish the activity.
 */
package com.selririx.android.cliyp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

// Below class will be used in case of contact selection  

public class StartCallDueToContactSelection extends DefaultBaseActivity implements View.OnClickListener, SessionListener {
    private ProgressDialog progressDialog = null;
    private String contactId = null, contactHost = null, contactName = null, contactGroupId=null;
    private boolean onlyAudio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_selection_view);

        ImageButton cancelButton = (ImageButton) findViewById(R.id.btn_cancel_selection);
        cancelButton.setOnClickListener(this);

        final XMPPClient xmpp=XMPPClient.getInstanse();
		// Taken together, this proceeds only when the client exists and getMyID() is non-null;
		// otherwise the else branch shows the toast.
		if ((xmpp!=null) && (xmpp == null || xmpp.getMyID() != null)) {
			
			 String contactData=null;
			 Uri uri = getIntent().getData();
		        // With no URI, contactData stays null, so a null id is forwarded.
		        if(uri != null) {
		            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		            if (cursor == null)
		            {
		                AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.getApplicationContext());
		                // The exception is created only to carry a stack trace into the analytics
		                // report.
		                Exception exception = new Exception();
		                tracker.sendException("StartCallDueToContactSelection.onCreate", "cursor is null " + uri.toString(), false, exception);
		                return;
		            }

		            // Only the first row is read. An empty cursor leaves both id and name null.
		            if (cursor.moveToNext()) {
		               
		            	contactData = cursor.getString(cursor.getColumnIndex("DATA1"));
		            	contactName = cursor.getString(cursor.getColumnIndex("DATA2"));
		                
		            }
		            cursor.close();
		        }
				contactId=contactData;

				
		        Logger2.logInfo("StartCallDueToContactSelection contactId = " + contactId);
		        Logger2.logInfo("StartCallDueToContactSelection contactHost = " + contactHost);
		        Logger2.logInfo("StartCallDueToContactSelection contactName = " + contactName);

				TextView callerName = (TextView) findViewById(R.id.caller_name);
				callerName.setText(contactName);
				

				Logger2.logInfo("StartCallDueToContactSelection startCallRequest onlyAudio = " + onlyAudio + " profileType = " + 0);
				 final Intent intent = new Intent();
			        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the base
			        // context rather than an Activity context. CLEAR_TOP clears activities above
			        // an existing CallSelectionActivity.
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.setClass(getBaseContext(), CallSelectionActivity.class);
			        intent.putExtra("method-contact-selected", true);
			        intent.putExtra("profileContactId", contactId);
			        getBaseContext().startActivity(intent);
					// Finishes right after forwarding, so this screen does not stay in the back
					// stack.
					finish();
        } else {
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.notregistered), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_selection:
                finish();
                break;
        }
    }

    @Override
    public final void callRequestCompleted() {
       // Both callRequestCompleted and callRequestFailed just close this screen.
       finish();
    }

    @Override
    public final void mediaMessageReceived() {
    }

    @Override
    public final void mediaMessageSendStatusChanged() {
    }

    @Override
    public final void callRequestFailed(int messageType, CallInfo remoteInfo) {
    	finish();
    }
}
