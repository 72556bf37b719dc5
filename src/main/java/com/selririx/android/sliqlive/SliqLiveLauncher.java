/*
 * Opens the app's screens by building explicit Intents, and starts or joins a live stream session.
 * Most entry points set CLEAR_TOP and NEW_TASK and pass their arguments as string-keyed extras,
 * which the target activity must read under the same keys. openBroadcastSession instead builds a
 * LiveStreamSession from a stream listing and hands it to a LiveStreamBroadcastController.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.content.Intent;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

public final class SliqLiveLauncher
{
	public static void openSearch(Context context)
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, SliqLiveSearchActivity.class);
		context.startActivity(intent);
	}
	
	public static void openBroadcastSession(Context context, final SliqLiveBroadcasterStream liveStream)
	{
		// Only one session runs at a time: when a controller instance already exists, the call
		// logs and returns without doing anything.
		if (LiveStreamBroadcastController.getInstance() != null)
		{
			Logger2.logInfo("launchSliqLiveBroadcastSessionActivity: skipping because already some stream in progress id = " + liveStream.getStreamId());
			return;
		}
		
		Logger2.logInfo("launchSliqLiveBroadcastSessionActivity = " + liveStream.getTitle() + " ts = " + liveStream.getTimeStamp() + " id = " + liveStream.getStreamId());
		LiveStreamSession session = new LiveStreamSession();
		SliqLiveBroadcasterUserAllDetails user = new SliqLiveBroadcasterUserAllDetails();
		user.setUserId(liveStream.getBroadcasterId());
		user.setUserName(liveStream.getBroadcasterName());
		session.setUserDetails(user);
		session.setTags(liveStream.getTags());
		// session.isLive is true only when the stream's broadcaster id equals this client's own
		// id.
		session.setLive(liveStream.getBroadcasterId().equals(XMPPClient.getInstanse().getMyID()));
		session.setThumbnailUrl(liveStream.getThumb());
		
		 if (session.isLive())
		 {
			 // For the client's own stream, the start time is 0 and the two-argument controller is
			 // used. No session id or title is copied from the listing.
			 session.setStartTime(0);
			 new LiveStreamBroadcastController(context, session).launchActivity();
		 }
		 else
		 {
			 session.setSessionId(liveStream.getStreamId());
			 session.setStreamTitle(liveStream.getTitle());
			 // Converts the listing's seconds to milliseconds: a timestamp of 120 becomes 120000.
			 session.setStartTime(liveStream.getTimeStamp() * 1000);
			 new LiveStreamBroadcastController(context, session, (byte)0).launchActivity();
		 }
	}
	
	
	public static void openFollowUnfollow(Context context, boolean isBroadcastersFollowing, String userID)
	{
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(context, SliqLiveBroadcastersFollowUnfollowActivity.class);
		i.putExtra("broadcasters_following", isBroadcastersFollowing);
		i.putExtra("sliq_live_user_id", userID);
		
		context.startActivity(i);
	}
	
	public static void openStreamingEnd(Context context, SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo info)
	{
		Intent saved = new Intent();
		saved.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		saved.setClass(context, SliqLiveStreamingEndActivity.class);
		// info travels under the key streaming_end_info, which SliqLiveStreamingEndActivity must
		// read.
		saved.putExtra("streaming_end_info", info);
		context.startActivity(saved);
	}
	
	public static void openChooseWallet(Context context)
	{
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(context, SliqLiveChooseWallet.class);
		context.startActivity(i);
	}
	
	public static void openBuyDiamonds(Context context, String walletType)
	{
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("walletType", walletType);
		i.setClass(context, BuyMoreDiamonds.class);
		context.startActivity(i);
	}
	
	
	public static void openProfile(Context context, String userId, boolean isMyProfile)
	{
		Intent i = new Intent();
		// Unlike the other methods, this adds no FLAG_ACTIVITY_NEW_TASK, so the context passed
		// should be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("Sliq_Live_Profile_User_Id", userId);
		i.putExtra("Is_My_Profile", isMyProfile);
		i.setClass(context, SliqLiveProfile.class);
		context.startActivity(i);
	}
}
