/*
 * Handles a login-retry broadcast. It checks for a stored username and gets or creates the client
 * the same way the ping-timeout receiver does. It ends with requestTryToLogin when a service
 * listener is already set.
 */
package com.selririx.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selririx.sdk.Logger2;

public class TryToLoginReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.logInfo("TryToLoginReceiver: WakeUpReceiver: started");
		SharedPreferences pPref = context.getSharedPreferences("Cliyp", 0);
		String myID = pPref.getString("username", null);
		Logger2.logInfo("TryToLoginReceiver: entered myID = " + myID);
		// With no stored username there is no logged-in user, so the broadcast is dropped before
		// any client is created.
		if(myID==null)
		{
			Logger2.logInfo("TryToLoginReceiver: discarding because no user is logged in");
			return;
		}

		XMPPClient client = XMPPClient.getInstanse();
		if(client==null)
		{
			Logger2.logInfo("TryToLoginReceiver: there is no session is running so creating session");
			client = XMPPClient.startXMPPClient(context.getApplicationContext());
		}
		else
			Logger2.logInfo("TryToLoginReceiver: there is a session, using same");
		
		if(client.getServiceListener()==null)
		{
				Logger2.logInfo("TryToLoginReceiver: going to start session");
				client.startXMPPService();
		}
		else
		{
			client.requestTryToLogin();
		}
	}

}
