/*
 * Opens a chat screen in response to a broadcast, first making sure an XMPPClient exists and its
 * service is running. With a contact id in the extras it starts ChatHistoryActivity and carries
 * the contact and group fields forward. Without one it brings MainFragmentActivity to its chat
 * tab, either by switching the tab on the live instance or by launching the activity with a tab
 * id.
 */
package com.selririx.android.cliyp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

public class InitateChatReceiver extends BroadcastReceiver {
	
	/*implementation of the method of BroadcastReceiver  */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Only the contact id is tested later. Host, nickname and contact group id stay null when
		// absent, while the group name and group id fall back to empty strings.
		String cId = intent.getExtras().getString("profileContactId",null);
		String cHost = intent.getExtras().getString("profileContactHost");
		String cNickName = intent.getExtras().getString("profileContactNickName");
		String cGroupId = intent.getExtras().getString("profileContactGroupId");
		String sliqGroupName =  intent.getExtras().getString("profileGroupName", "");
		String sliqGroupId =  intent.getExtras().getString("profileGroupId", "");
		
		Logger2.logInfo("InitateChatReceiver:  KEY_PROFILE_CONTACT_ID cId = " + cId);
		
		XMPPClient instance = XMPPClient.getInstanse();
		if(instance == null){
			Logger2.logInfo("InitateChatReceiver: there is no session is running so creating session");
			instance = XMPPClient.startXMPPClient(context.getApplicationContext());
		}else{
			Logger2.logInfo("InitateChatReceiver: there is a session, using same");
		}
		
		// This check also covers a client that was just created above, so a new client gets its
		// service started too.
		if(instance.getServiceListener() == null){
			/*service is in shudown stated.*/
			Logger2.logInfo("InitateChatReceiver: going to start session");
			instance.startXMPPService();
		}
		
		if(cId != null){
			Intent chatHistoryIntent = new Intent();
   		
			// NEW_TASK is required because the activity is started from the client's base context,
			// not from an Activity.
			chatHistoryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
			
	   		chatHistoryIntent.setClass(instance.getBaseContext(), ChatHistoryActivity.class);
	   		
	   		chatHistoryIntent.putExtra("method-contact-selected", false);
	   		chatHistoryIntent.putExtra("profileContactId", cId);
	   		chatHistoryIntent.putExtra("profileContactHost", cHost);
	   		chatHistoryIntent.putExtra("profileContactNickName", cNickName);
	   		chatHistoryIntent.putExtra("profileContactGroupId", cGroupId);
	   		chatHistoryIntent.putExtra("profileGroupId",  sliqGroupId);
	   		chatHistoryIntent.putExtra("profileGroupName",  sliqGroupName);
	   		
	   		instance.getBaseContext().startActivity(chatHistoryIntent);
		} else {
			
			if (DevUtil.isMainActivityOnTop(context) && MainFragmentActivity.getInstance() != null) {
				MainFragmentActivity.getInstance().selectChatTab();
			} else {
				// When an instance exists, its tab is switched and the activity is also started
				// with CLEAR_TOP to bring it forward. With no instance, only the launch with the
				// tab extra happens.
				if(MainFragmentActivity.getInstance() != null) {
					MainFragmentActivity.getInstance().selectChatTab();
				}
				Intent sliqApp = new Intent();
				sliqApp = new Intent(instance.getBaseContext(), MainFragmentActivity.class);
				// Tab id 2 matches the chat position in MainFragmentPagerAdapter, which builds
				// ChatFragment for position 2.
				sliqApp.putExtra("needToLoadMainFragmentTabId", 2);
				sliqApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				instance.getBaseContext().startActivity(sliqApp);
			}
		}
	}

}
