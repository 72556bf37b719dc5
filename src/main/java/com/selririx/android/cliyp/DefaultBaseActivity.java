/*
 * Base activity whose onCreate checks the shared XMPP client before any subclass code runs.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.os.Bundle;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

/**
 * Starts the XMPP session and service when no session is running.
 */
public class DefaultBaseActivity extends Activity {

	@Override protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		XMPPClient xmppClient = XMPPClient.getInstanse();
		if(xmppClient == null) {
			Logger2.logInfo("DefaultBaseActivity: there is no session is running so creating session");
			// The client is built from the application context, then started with a null argument,
			// and then its service is launched.
			xmppClient = XMPPClient.startXMPPClient(getApplicationContext());
			xmppClient.startXMPP(null);
			xmppClient.startXMPPService();
		}
	}
	
}
