/*
 * Handles a broadcast asking to call a contact back. It clears all notifications, brings up the
 * main activity, and makes sure the XMPP client and its service are running. Unless overlay
 * permission is missing, it then either starts the call or, while a live stream session exists,
 * stores the call details and reports error -108 to the stream's error callback.
 */
package com.selririx.android.cliyp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

public class InitateCallReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger2.logInfo("InitateCallReceiver: started" +intent.getAction());
		boolean needToStartAudioCall = intent.getExtras().getBoolean("needStartAudioCall");
		String needToCallBackTo = intent.getExtras().getString("needCallbackToContactId");
		String profileContactGroupId = intent.getExtras().getString("profileContactGroupId");
		Logger2.logInfo("KEY_NEED_TO_START_CONTACT_ID = " + needToCallBackTo);
		Logger2.logInfo("KEY_NEED_TO_START_AUDIO_CALL = " + needToStartAudioCall);
		NotificationManager nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
		Intent intent1 = new Intent();
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.setClass(context, MainFragmentActivity.class);
		intent1.putExtra("callLaunchCallActivity", true);
		context.startActivity(intent1);
		XMPPClient xmppClient = XMPPClient.getInstanse();
		if (xmppClient == null)
		{
			Logger2.logInfo("InitateCallReceiver: there is no session is running so creating session");
			xmppClient = XMPPClient.startXMPPClient(context.getApplicationContext());
		}
		else
		{
			Logger2.logInfo("InitateCallReceiver: there is a session, using same");
		}

		// A client object can exist without its service listener, so the service is started
		// separately from the client.
		if (xmppClient.getServiceListener() == null)
		{
			Logger2.logInfo("InitateCallReceiver: going to start session");
			xmppClient.startXMPPService();
		}

		boolean canDrawOverLays = true;
		// Overlay permission is checked only on API 23 and above; on older systems it counts as
		// granted.
		if (Build.VERSION.SDK_INT >= 23)
		{
			if (!Settings.canDrawOverlays(context))
			{
				canDrawOverLays = false;
			}
		}

		if (!canDrawOverLays)
		{
			Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
			DevUtil.showOverlayPermissionDialog(context);
		}
		else
		{
			Listing callLaunchActivityIncomingContact = xmppClient.friendsDataBase.getContactById(
						new ContactKey(needToCallBackTo, null));
			// When a controller with an error callback exists but has no session, nothing further
			// happens and no call starts.
			if (LiveStreamBroadcastController.getInstance() != null &&
					LiveStreamBroadcastController.getInstance().getErrorCallback() != null)
			{
				if (LiveStreamBroadcastController.getLiveStreamSession() != null)
				{
					// The call details are stored on the client before the error is raised, so the
					// stream's error handling has them available.
					xmppClient.setNextNotificationCallDetails(
							callLaunchActivityIncomingContact, needToCallBackTo, profileContactGroupId, needToStartAudioCall);
					if (LiveStreamBroadcastController.getLiveStreamSession().isLive() == true)
					{
						LiveStreamBroadcastController.getInstance().getErrorCallback().onBroadcasterError(-108);
					}
					else
					{
						LiveStreamBroadcastController.getInstance().getErrorCallback().onViewerError(-108);
					}
				}
			}
			else
			{
				// The contact's host comes from the friends database lookup, so that lookup must
				// find the contact for the call to start.
				xmppClient.startCall(new ContactKey(needToCallBackTo, callLaunchActivityIncomingContact.getHost()),
						profileContactGroupId, null, 0, needToStartAudioCall, callLaunchActivityIncomingContact.getNickName());
			}
		}
	}
}
