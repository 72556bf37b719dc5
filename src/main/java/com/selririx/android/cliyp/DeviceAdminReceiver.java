package com.selririx.android.cliyp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

/**
 * Starts the XMPP client when woken up, provided a user is logged in.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
	
	/**
	 * Any broadcast starts the XMPP client, but only once a "username" is stored in the "Cliyp"
	 * preferences.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.logInfo("WakeUpReceiver: started");

        SharedPreferences preferences = context
				.getSharedPreferences("Cliyp",0);
		String myID = preferences.getString("username", null);
		Logger2.logInfo("entered myID = "+myID);
		
		if (myID == null) {
			Logger2.logInfo("discarding because no user is logged in");
			return;
		}
		
		// Creates the client when none runs yet; a running one is left as it is.
		XMPPClient.startXMPPClient(context.getApplicationContext());
}
	
}
