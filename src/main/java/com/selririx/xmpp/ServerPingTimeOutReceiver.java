/*
 * Handles a server-ping timeout broadcast. It does nothing unless a username is stored in the
 * "Cliyp" preferences. Otherwise it reuses the singleton XMPP client or creates one. If no service
 * listener is set it starts the XMPP service; if one is set it asks the client to log in again.
 */
package com.selririx.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selririx.sdk.Logger2;

public class ServerPingTimeOutReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.logInfo("ServerPingTimeOutReceiver: WakeUpReceiver: started");
		SharedPreferences pPref = context.getSharedPreferences("Cliyp", 0);
		String myID = pPref.getString("username", null);
		Logger2.logInfo("ServerPingTimeOutReceiver: entered myID = " + myID);
		if(myID==null)
		{
			Logger2.logInfo("ServerPingTimeOutReceiver: discarding because no user is logged in");
			return;
		}

		XMPPClient client = XMPPClient.getInstanse();
		if(client==null)
		{
			Logger2.logInfo("ServerPingTimeOutReceiver: there is no session is running so creating session");
			client= XMPPClient.startXMPPClient(context.getApplicationContext());
		}
		else
			Logger2.logInfo("ServerPingTimeOutReceiver: there is a session, using same");
		
		// A missing service listener means the full service start is used instead of a relogin on
		// the running session.
		if(client.getServiceListener()==null)
		{
			Logger2.logInfo("ServerPingTimeOutReceiver: going to start session");
			client.startXMPPService();
		}
		else
		{
			Logger2.logInfo("server ping getting requestcode = " + intent.getStringExtra("requestcode"));
			client.reloginDueToServerPingTimeout();

		}
	}

}
