/*
 * When the locale changes and the XMPPClient singleton exists, resyncs phone contacts with the
 * server and stores the client's current language code in the friends database status table.
 * Otherwise it does nothing.
 */
package com.selririx.android.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

public class LocaleChangedNotificationReceiver extends BroadcastReceiver{

	private BooleanCallback listener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.logInfo("enter into locale changed listener");
		if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
			if(XMPPClient.getInstanse()!=null){
				XMPPClient.getInstanse().syncPhoneContactsWithServer(false,0);
				XMPPClient.getInstanse().friendsDataBase.statusTable.setLanguageCode(XMPPClient.getInstanse().getLanguageCode());
			}
		}	
	}
}
