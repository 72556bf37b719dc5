package com.selririx.android.cliyp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

/**
 * If a user is logged in, starts the XMPP client or its service when either is missing. Otherwise
 * it sends a whitespace ping over the existing session.
 */
public class WakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        
        Logger2.logInfo ("WakeUpReceiver: started isWifi "+ com.selririx.android.util.DevUtil.isWifiConnected(context));
        
        SharedPreferences settings = context.getSharedPreferences("Cliyp", 0);
        
        String username = settings.getString("username",null);
        
        // A null or empty stored username means nobody is logged in, so nothing is started.
        if (username == null || username.length()<=0)
        {
        	//no need to start any thing, no user logged in
        	Logger2.logInfo("discarding because no user is logged in");
        	return;
        }
        
        XMPPClient xmppClient = XMPPClient.getInstanse();
        if(xmppClient == null) {
        	// there is no session is running so creating session
        	Logger2.logInfo("there is no session is running so creating session");
            xmppClient = XMPPClient.startXMPPClient(context.getApplicationContext());
        } else {
        	Logger2.logInfo("there is a session, using same");
        }

        
    	// A client without a service listener gets its service started instead of a ping.
    	if (xmppClient.getServiceListener() == null) {
    	
    		//running but no service listening, means there is session running but service not running
    		
    		Logger2.logInfo("going to start session");
    	
    		xmppClient.startXMPPService();
    	
    	} else {
    	
    		//something is running
    		Logger2.logInfo("client ping getting requestcode = " + intent.getStringExtra("requestcode"));
        	xmppClient.sendWhiteSpacePingToServer();
        	
    	}
        
     }

}
