/*
 * Handles three kinds of broadcast: boot, shutdown and connectivity change. On boot, a stored
 * username starts XMPPService. Without one, the registration reminder is shown now if the saved
 * time has passed, or otherwise scheduled again at that time. Shutdown stops the XMPPClient
 * singleton if it exists. A connectivity change is passed to the existing client, or, when there
 * is no client and the network is up, a new client and its service are started.
 */
package com.selririx.android.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.selririx.xmpp.XMPPService;

public class StartupShutdownNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger2.logInfo("StartupShutdownNotificationReceiver: started ");
		if ( Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) )
		{
			Logger2.logInfo("Device Book Completed");

			SharedPreferences preferences = context.getSharedPreferences("Cliyp",Context.MODE_PRIVATE);
			String userName = preferences.getString("username", null);
			if (userName != null && userName.length() > 0) {
				Intent intentService = new Intent(context.getApplicationContext(),	XMPPService.class);
				context.getApplicationContext().startService(intentService);
			} else {
				// When nothing was saved the default is 0, which is always in the past, so the
				// first boot without registration shows the reminder at once.
				long nextRequestPonding = preferences.getLong("nextRequestRegistionTime", 0);
				if (nextRequestPonding < System.currentTimeMillis()) {
					RequestToRegisterNotificationReceiver.showRegisterNotification(context);
					RequestToRegisterNotificationReceiver.scheduleRegistrationRequest(context);
				} else {
					long nextRequestTime = nextRequestPonding;
					// Reuses the saved time so that a reboot does not push the reminder back.
					RequestToRegisterNotificationReceiver.scheduleRegistrationRequestAt(context, nextRequestTime);
				}
			}

		}
		else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())|| ("android.intent.action.QUICKBOOT_POWEROFF".equals(intent.getAction()))) 
		{
			Logger2.logInfo("Device going to Shut down/Reboot");
			XMPPClient instanse = XMPPClient.getInstanse();
			if(instanse!=null){
				instanse.stopXMPP();
			}


		}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

			Logger2.logInfo("came due to CONNECTIVITY_CHANGE");
			XMPPClient instanse = XMPPClient.getInstanse();
			if (instanse != null) {
				instanse.networkInterfaceChanged();
			} else {

				// Without a client, a new session starts only when a network is connected;
				// otherwise the broadcast is ignored.
				boolean isNetworkconnected = DevUtil.isNetworkConnected(context);
				if (isNetworkconnected) {
					Logger2.logInfo("StartupShutdownNotificationReceiver: going to start session");
					XMPPClient xmppClient = XMPPClient.startXMPPClient(context.getApplicationContext());
					xmppClient.startXMPPService();
				}
			}
		}
	}
}
