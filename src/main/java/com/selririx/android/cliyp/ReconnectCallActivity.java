/*
 * Shows the reconnecting-call screen for the peer of the current connection and reacts to call
 * callbacks while it is open. onCreate fills in the peer's name and photo from the friends
 * database. onResume either finishes at once when there is no connection or registers this
 * activity as the call listener. When callRequestCompleted arrives with no pending restart, the
 * screen may open CallActivityDisconnect with a call summary, then finishes. A failed request or
 * the cancel button also closes it, and back only moves the task to the background.
 */
package com.selririx.android.cliyp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.Listing;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.sdk.Logger2;
import com.selririx.videocontrol.CallController;
import com.selririx.xmpp.ConnectionDetails;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public class ReconnectCallActivity extends DefaultBaseActivity implements View.OnClickListener, SessionListener {

	/**
	 * Filled once in onCreate from the first matching database entry for the call's contact id.
	 */
	private String contactId  = null;
	private String contactNumber  = null;
    private String contactName  = null;
    private String contactStatus  = null;
    private String contactPhotoPath  = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger2.logInfo("ReconnectCallActivity " + " enter onCreate ");
		setContentView(R.layout.reconnect_call_screen);
		
		ImageButton cancelButton = (ImageButton)findViewById(R.id.reconnect_cancel_button);
		cancelButton.setOnClickListener(this);
		
		// Without connection details nothing is filled in, and onResume will then finish the
		// activity.
		if (XMPPClient.getInstanse().getConnectionDetails() != null) {
			contactId = XMPPClient.getInstanse().getConnectionDetails().getCallDetail().getContactId();
			ArrayList<Listing> list = XMPPClient.getInstanse().friendsDataBase
					.getContactsById(
							contactId);

			// With no matching contact, the id is used as the name. Otherwise the number, name,
			// status and photo path come from getHost, getNickName, getGroupId and
			// getPhotoPath.
			if (list == null) {
				contactName = contactId;
			} else {
				Listing con = list.get(0);
				contactNumber = con.getHost();
				contactName = con.getNickName();
				contactStatus = con.getGroupId();
				contactPhotoPath = con.getPhotoPath();
			}

			Logger2.logError("ReconnectCallActivity libphone: contactId = "
					+ contactId + " contactName = " + contactName);

			// A name equal to the id, as in the no-match case, is shown through
			// DevUtil.formatPhoneNumber. A real nickname is shown as it is.
			if (contactId.equals(contactName)) {
				((TextView) findViewById(R.id.reconnect_name))
						.setText(DevUtil.formatPhoneNumber(contactName));
			} else {
				((TextView) findViewById(R.id.reconnect_name))
						.setText(contactName);
			}
			
			Bitmap thumbnail = null;
			ImageView profilePicture = (ImageView) findViewById(R.id.reconnect_profile_pic);
			// A path of "N/A" is skipped without a load attempt. When loading returns null, the
			// layout's default image stays.
			if (contactPhotoPath != null
					&& !contactPhotoPath.equals("N/A")) {
				thumbnail = DevUtil.loadNormalProfilePicture(this,
						contactPhotoPath);
			}
			if (thumbnail != null) {
				profilePicture.setImageBitmap(thumbnail);
			}
			
			AnalyticsTracker.getInstance(getApplicationContext()).sendScreenView("Call","Call-reconnect-view");
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
			case R.id.reconnect_cancel_button : {
				// The force-stop listener is optional. When it is set, it is given code 27; the
				// screen closes either way.
				if(XMPPClient.getInstanse().getForceStopCallListener() != null) {
					XMPPClient.getInstanse().getForceStopCallListener().onForceStopCall(27);
				}
				
				ReconnectCallActivity.this.finish();
			}
			break;
		
		}
		
	}
	
	@Override
	public final void callRequestCompleted() { // connected callback
		Logger2.logInfo("ReconnectCallActivity "
				+ " enter CallRequestCompleted ");
		// While a restart is still required, the screen stays open and waits for a later callback.
		if (XMPPClient.getInstanse() != null
				&& XMPPClient.getInstanse().getConnectionDetails() != null
				&& XMPPClient.getInstanse().getConnectionDetails()
						.isRestartRequired()) {

			Logger2.logInfo("ReconnectCallActivity "
					+ " enter CallRequestCompleted not finishing");
		} else {

			Logger2.logInfo("ReconnectCallActivity "
					+ " enter CallRequestCompleted finishing connectionDeatils = "
					+ XMPPClient.getInstanse().getConnectionDetails());

                // The summary is only started when this screen is on top and the connection
                // details still exist.
                if (DevUtil.isReconnectActivityOnTop(getApplicationContext())
                        && XMPPClient.getInstanse().getConnectionDetails() != null) {
                    
                    CallController cc = CallController.getInstance();
                    int tmpStatus = cc.getCallState().getStatus();
                    // A call status of 0 is treated as a repeated callback, so a second
                    // callRequestCompleted does not open another summary.
                    if(tmpStatus != 0) {
                        Logger2.logInfo("ReconnectCallActivity "
                                + " enter CallRequestCompleted going to show call end screen");

                        ConnectionDetails connectionDetails = XMPPClient.getInstanse().getConnectionDetails();
                        Listing friendFromDataBase = CallController.getRemoteContact();
                        int statusForEndCallScreen = cc.getCallState().getEndReason();
                        
                        // display a call summary
                        Intent callActivityDisconnect = new Intent();
                        // REORDER_TO_FRONT brings a running summary activity forward instead of
                        // stacking a new one, and EXCLUDE_FROM_RECENTS keeps its task out of the
                        // recents list.
                        callActivityDisconnect
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        callActivityDisconnect.setClass(this,
                                CallActivityDisconnect.class);

                        // The caller name is the database nickname when the remote contact is
                        // known. Otherwise it is the remote peer user, formatted as a phone
                        // number.
                        callActivityDisconnect
                                .putExtra(
                                        "keyCallUserName",
                                        (friendFromDataBase == null ? (DevUtil.formatPhoneNumber(connectionDetails.getRemotePeerUser())): friendFromDataBase.getNickName()));
                        // The end reason is passed as a string, not an int.
                        callActivityDisconnect.putExtra(
                                "keyCallError",
                                String.valueOf(statusForEndCallScreen));
                        callActivityDisconnect
                                .putExtra(
                                        "profileContactId",
                                        connectionDetails.getCallDetail().getContactId());
                        callActivityDisconnect
                                .putExtra(
                                        "profileContactHost",
                                        connectionDetails.getCallDetail().getHost());
                        callActivityDisconnect
                                .putExtra(
                                        "profileContactGroupId",
                                        connectionDetails.getCallDetail().getGroupId());
                        
                        callActivityDisconnect
                                .putExtra("mediaMessageId",
                                        connectionDetails.getCallDetail().getCallId());
                        
                        // A call type of 0 is sent as an audio call, and any other type as not
                        // audio.
                        callActivityDisconnect
                                .putExtra("mediaMessageIsAudio",
                                        (connectionDetails.getCallDetail().getCallType() == 0));
                        callActivityDisconnect.putExtra("showCallHistoryLast",
                                false);
                        
                        if (connectionDetails.getCallDetail() != null) {
                            // The photo path for the summary is read from the call detail's
                            // getPhotoPath.
                            callActivityDisconnect.putExtra("profileContactPhotoPath", connectionDetails.getCallDetail().getPhotoPath());
                        }

                        callActivityDisconnect
                                .putExtra(
                                        "keyCallElapsedDuration",
                                        connectionDetails.getCallDetail().getAttempts());
                        // Both byte counters are sent as 0 from this screen.
                        callActivityDisconnect
                                .putExtra(
                                        "keyCallDownloadedBytes",
                                        0);
                        callActivityDisconnect
                                .putExtra(
                                        "keyCallUploadedBytes",
                                        0);

                        startActivity(callActivityDisconnect);

                    } else {
                        Logger2.logInfo("ReconnectCallActivity "
                                + " enter CallRequestCompleted: looks like duplicate callback not taking any action");
                    }
                }
                // Runs for every completed callback with no pending restart, whether or not a
                // summary was started.
                ReconnectCallActivity.this.finish();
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
		// Any failed call request closes the screen without a summary.
		ReconnectCallActivity.this.finish();
	}
	@Override
    protected void onResume() {
		super.onResume();
		Logger2.logInfo("ReconnectCallActivity " + " enter onResume ");
		// Registration repeats on each resume, so the listener is in place after returning from
		// the background. With no connection, the screen is closed instead.
		if(XMPPClient.getInstanse().getConnectionDetails() == null) {
			ReconnectCallActivity.this.finish();
		} else {
			XMPPClient.getInstanse().registerCallListener(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		Logger2.logInfo("ReconnectCallActivity " + " enter onKeyDown ");
		switch (keyCode) {
		// Forcefully moves to the background, prevents finish();
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed and the task is only moved back, so the activity stays alive and
			// registered for callRequestCompleted.
			this.moveTaskToBack(true);
			bHandled = true;
			break;
		}
		// Keys other than back fall through to the default handling.
		if (bHandled == false) {
			bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;

	}


	
	    @Override
	    protected void onDestroy() {            
	        super.onDestroy();
	        Logger2.logInfo("ReconnectCallActivity " + " enter onDestroy ");
	    }
}
