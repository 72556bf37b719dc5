/*
 * Places a call back to a contact named in the intent extras. onCreate hides the audio and video
 * choice buttons, shows the contact name, and reads the audio-only flag from the extras. If the
 * XMPP client's connection details are null, it places the call at once and cancels the
 * notification posted under notification_number_missed_call; otherwise it finishes. placeCall
 * checks the overlay permission, calls startCall, and turns the result code into a message or a
 * cancellable progress dialog. Both call callbacks start MainFragmentActivity and finish, and
 * onDestroy dismisses any progress dialog still showing.
 */
package com.selririx.android.cliyp;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

public class StartCallDueToNotificationActivity extends DefaultBaseActivity implements View.OnClickListener, SessionListener {
	 private ProgressDialog progressDialog = null;
	    private String contactId = null, contactHost = null, contactName = null,contactGroupId=null;
	    private boolean startAudioCall = false;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.call_selection_view);
	        
	        ImageButton audioSelectionButton = (ImageButton) findViewById(R.id.btn_audio_selection);
	        audioSelectionButton.setVisibility(View.GONE);
	        ImageButton videoSelectionButton = (ImageButton) findViewById(R.id.btn_video_selection);
	        videoSelectionButton.setVisibility(View.GONE);
	        
	        ImageButton cancelButton = (ImageButton) findViewById(R.id.btn_cancel_selection);
	        cancelButton.setOnClickListener(this);

	        // getExtras() must be non-null here. A missing boolean reads as false, which places a
	        // call that is not audio-only.
	        startAudioCall = getIntent().getExtras().getBoolean("needStartAudioCall");
	        contactId = getIntent().getExtras().getString("needCallbackToContactId");
	        contactHost = getIntent().getExtras().getString("needCallbackToContactHost");
	        contactName = getIntent().getExtras().getString("needCallbackToContactName");
	        contactGroupId =getIntent().getExtras().getString("profileContactGroupId");
			
	        Logger2.logInfo("StartCallDueToNotificationActivity contactId = " + contactId);
	        Logger2.logInfo("StartCallDueToNotificationActivity contactHost = " + contactHost);
	        Logger2.logInfo("StartCallDueToNotificationActivity contactName = " + contactName);

	        TextView callerName = (TextView) findViewById(R.id.caller_name);
	        callerName.setText(contactName);

	        // The call is placed only when getConnectionDetails() returns null. Otherwise the
	        // activity finishes without calling.
	        if (XMPPClient.getInstanse().getConnectionDetails() == null) {
	            placeCall(startAudioCall);

	            final NotificationManager mNotificationManager = (NotificationManager) XMPPClient.getInstanse().getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
	            mNotificationManager.cancel(R.string.notification_number_missed_call);
	            
	        } else {
	            finish();
	        }
	    }

	    @Override
	    protected void onDestroy() {
	        // Dismissing a showing dialog before destruction stops Android from reporting a leaked
	        // window.
	        if (progressDialog != null && progressDialog.isShowing()) {
	            progressDialog.dismiss();
	        }
	        super.onDestroy();
	    }

	    @Override
	    public void onClick(View view) {
	        switch (view.getId()) {
	            case R.id.btn_cancel_selection:
	                finish();
	                break;
	            case R.id.btn_video_selection:
	                placeCall(false);
	                break;
	            case R.id.btn_audio_selection:
	                placeCall(true);
	                break;
	        }
	    }

	    private void placeCall( boolean onlyAudio) {
	    	boolean hasOverlayPermission = true;
	        // Below API 23 no runtime check is made. From API 23, a missing draw-over-apps
	        // permission opens the permission dialog and no call is attempted.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
	            hasOverlayPermission =  false;
	        }
	        if(hasOverlayPermission == false) {
	            Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
	            DevUtil.showOverlayPermissionDialog(this);
	            return;
	        }

	    	// The contact key is built from id and host. This activity is passed as the session
	    	// listener so the callbacks below arrive here. Codes -1, 1, 2 and 3 each get their own
	    	// handling; any other value counts as a started call and shows the progress dialog.
	    	int result = XMPPClient.getInstanse().startCall(new ContactKey(contactId, contactHost),contactGroupId,this, 0, onlyAudio, contactId);

	        if (result == -1) {
	        	final String m=getResources().getString(R.string.msg_connecting_yourself);
	            DevUtil.showAlertDialog(this,m);
	        } else if (result == 1) {
	            Toast.makeText(this, R.string.str_call_while_already_calling, Toast.LENGTH_SHORT).show();
	        } else if (result == 3) {
	            // No dialog is shown for this result
	        } else if (result == 2) {
	            DevUtil.showAlertDialog(this,getResources().getString(R.string.str_enter_vaild_number));
	        } else {
	            // Only one progress dialog is kept. Calling placeCall again while it exists does
	            // not create a second one.
	            if (progressDialog == null) {
	                ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

	                progressDialog = new ProgressDialog(ctw);
	                progressDialog.setTitle(getResources().getString(R.string.app_name));
	                // The message is the connecting text, a space, the contact name and "...".
	                String progressMsg = getResources().getString(R.string.str_connecting)+ " " + contactName + "...";
	                progressDialog.setMessage(progressMsg);
	                // The activity is registered as dismiss listener only if it, or a superclass,
	                // implements OnDismissListener.
	                if(this instanceof DialogInterface.OnDismissListener) {
	                    progressDialog.setOnDismissListener( (DialogInterface.OnDismissListener)this );
	                }
	                progressDialog.setCanceledOnTouchOutside(false);
	                // Cancelling (for example with the back key, since outside touches are
	                // ignored) stops the call for contactId. It also clears the field so a later
	                // placeCall builds a fresh dialog.
	                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    @Override
	                    public synchronized void onCancel(DialogInterface dialog) {
	                        XMPPClient.getInstanse().stopCall(contactId);
	                        progressDialog = null;
	                    }
	                });
	                progressDialog.show();
	            }
	        }
	    }

	    /**
	     * callRequestCompleted and callRequestFailed both hand over to MainFragmentActivity and close this screen.
	     */
	    @Override
	    public final void callRequestCompleted() {
	        // The handover activity is started before finish() so the call flow continues after
	        // this screen closes.
	        launchCallActivity();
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
	        launchCallActivity();
	        finish();
	    }

	    /**
	     * Launch call activity.
	     */
	    private void launchCallActivity() {
	        final Intent intent = new Intent();
	        // CLEAR_TOP brings an existing MainFragmentActivity forward and removes activities
	        // above it. The extra is set true for that activity to read.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setClass(this, MainFragmentActivity.class);
	        intent.putExtra("callLaunchCallActivity", true);
	        startActivity(intent);
	    }
}
