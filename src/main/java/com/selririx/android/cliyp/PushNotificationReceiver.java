/*
 * Handles incoming push messages for the logged-in user. It first makes sure the XMPP client has a
 * usable session: it starts the service, tries a login, or logs out and schedules a delayed login
 * when the last server ping is too old. It then parses each "message" payload as XML and
 * dispatches it by its pkt_type attribute to call checks, wallet updates, chat callbacks, or
 * infotainment and announcement notifications. Thumbnails are fetched asynchronously through
 * HttpDownloader, and dataDownloaded uses the attached DownloadTag to post the matching
 * notification. parseMessage relies on xmppClient, sessionInitiated and handler as just set by
 * onMessageReceived, and every delayed Handler message carries a wake lock that handleMessage
 * releases.
 */
package com.selririx.android.cliyp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.android.model.VideoStream;
import com.selririx.android.util.BitmapLoader;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.CustomHashMap;
import com.selririx.xmpp.XMPPClient;
import com.google.firebase.messaging.RemoteMessage;
import com.sliq.android.sliq.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class PushNotificationReceiver implements Handler.Callback, HttpDownloader.DownloadListener {

	/**
	 * Lazily created singleton. Only the Context passed on the first getInstance call is ever
	 * stored.
	 */
	private static PushNotificationReceiver instance = null;
	Context context;
	/**
	 * Thumbnail for the shared-video notification. It is reset to null for every push and set only
	 * by a successful non-infotainment download in dataDownloaded, which postNotification then
	 * reads.
	 */
	Bitmap thumbnail = null;

	private final String logPrefix = "PushNotificationReceiver: ";
	XMPPClient xmppClient = null;

	/**
	 * Title used by postNotification for the single-sender and single-video layouts. The
	 * multi-sender inbox layout uses a fixed title instead.
	 */
	String messageTitle = "Message Received!";
	/**
	 * True when this push already started the service, requested a login or scheduled a re-login.
	 * parseMessage then skips its own delayed call check so the two recovery paths do not overlap.
	 */
	private boolean sessionInitiated = false;
	/**
	 * Created only when a session already exists, on the thread running onMessageReceived. Its
	 * delayed messages are handled by handleMessage.
	 */
	private Handler handler;
	/**
	 * Reset to "Unknown" for each push and passed as the body text by postNotification.
	 */
	String notificationText = null;
	
	/**
	 * Handler "what" code for the delayed check on whether a pushed call reached the call table.
	 * Code 1 in handleMessage means log in.
	 */
	private static final int	CHECK_CALL_AND_LOGOUT_LOGIN		= 2;

	/**
	 * Constructor method for push notification manager class                     
	 */
	private PushNotificationReceiver(Context context) {
		this.context = context;
	}

	/**
	 * Returns the shared instance of this class, creating it on first use.
	 * 
	 * @param context of app
	 * @return An instance of this class                   
	 */
	public static PushNotificationReceiver getInstance(Context context) {
		// Creates the instance only once. Later calls return it unchanged and ignore the context
		// argument.
		if (instance == null) {
			instance = new PushNotificationReceiver(context);
		}
		return instance;
	}

	/**
	 * Handles a received push message: makes sure the XMPP session is usable
	 * and parses the carried notifications.
	 * 
	 * @param message received push message
	 */
	public final void onMessageReceived(RemoteMessage message) {

		// Logs whether delivery happened on the main thread. The Handler created further down
		// binds to the current thread's Looper, so that thread matters for the delayed messages.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Logger2.logNotice(logPrefix + " ------------- Its UI Thread = "+ Looper.getMainLooper().getThread().getId());

		} else {
			Logger2.logNotice(logPrefix + " ------------- Its Not Not Not UI Thread = "+ Thread.currentThread().getId());
		}

		SharedPreferences sharedPreferences = context.getSharedPreferences("Cliyp", context.MODE_PRIVATE);
		// A null username means nobody is logged in, so the whole push is dropped without touching
		// the XMPP client.
		String myID = sharedPreferences.getString("username", null);

		Logger2.logInfo(logPrefix+ "started isWifi " + DevUtil.isWifiConnected(context) + " myID = " + myID);

		if (myID == null) {
			Logger2.logInfo(logPrefix + "discarding because no user is logged in");
		} else {
			// Reuses the running client, or starts one if none exists, so xmppClient is non-null
			// for everything below, including parseMessage and dataDownloaded.
			xmppClient = XMPPClient.getInstanse();
			if (xmppClient == null)
				xmppClient = XMPPClient.startXMPPClient(context);

			// Held while this push is processed and released in the finally block below. The tags
			// are a method name and line number taken from the current stack trace.
			xmppClient.acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());

			sessionInitiated = false;
			// Three session states are handled. With no service listener the service is started.
			// With a nonzero login status a login is attempted. Otherwise the session is checked
			// for staleness.
			if (xmppClient.getServiceListener() == null) {
				Logger2.logInfo(logPrefix+ "going to start session");
				xmppClient.startXMPPService();
				sessionInitiated = true;
			} else if (xmppClient.getLoginStatus() != 0) {
				// XMPPService is started and not logged in
				boolean isNetworkBlockedState = DevUtil.isNetworkBlocked(context);
				Logger2.logInfo(logPrefix+ "going to try login isNetworkBlockedState = "					+ isNetworkBlockedState);
				boolean isCallNofication = false;
				// Scans the payload for a call only when the network is reported as blocked. A
				// "message" value containing pkt_type='mmcall' opens the call screen instead of
				// requesting a login, and the client is flagged that the main screen was launched
				// by a push.
				if (isNetworkBlockedState && message.getData().size() > 0) {
					for (Map.Entry<String, String> entry : message.getData().entrySet()) {
						String key = entry.getKey().toString();
						String value = entry.getValue();
						if (key.equals("message")) {
							if (value.contains("pkt_type='mmcall'")) {
								isCallNofication = true;
								Logger2.logNotice(logPrefix + " it is call message");
								xmppClient.setLaunchedMainScreenFragmentDueToPush(true);
								break;
							}
						}
					}
				}
				if (isCallNofication) {
					launchMainFragmentFragment(context);
				} else {
					xmppClient.requestTryToLogin();
				}
				sessionInitiated = true;
			} else {
				// Stored interval in seconds, defaulting to 240. A value of 0 turns the staleness
				// check off.
				long serverPingInterval = sharedPreferences.getInt("serverExpectPingInterval", 240);
				// Seconds since the last server ping. For example, a ping 300000 ms ago gives 300,
				// and 300 >= 240 counts as stale.
				long diffBetweenWithLastPingInSec = (System.currentTimeMillis() - xmppClient.getLastPingReceivedTime()) / 1000;
				Logger2.logInfo(logPrefix+ "there is a session, diffBetweenWithLastPingInSec = "						+ diffBetweenWithLastPingInSec + " serverPingInterval = "						+ serverPingInterval);
				// Created here because this is the only branch where parseMessage may later post
				// CHECK_CALL_AND_LOGOUT_LOGIN. That happens only while sessionInitiated stays
				// false.
				handler = new Handler((Handler.Callback) this);
				if ((serverPingInterval != 0) && (diffBetweenWithLastPingInSec >= serverPingInterval)) {
					Logger2.logInfo(logPrefix+ "looks like this is old session need to logout and login");
					// A stale session is logged out now, and a login is scheduled 2 seconds later
					// as message 1. That message carries no object, so handleMessage passes a null
					// call id to doLogin.
					xmppClient.doLogout();

					// This second wake lock belongs to the delayed message and is released at the
					// end of handleMessage, not in the finally block below.
					xmppClient.acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
					handler.sendEmptyMessageDelayed(1, 2000);
					sessionInitiated = true;
				} else {
					Logger2.logInfo(logPrefix + "looks like session is fine");
				}
			}
			// Clears per-push state before parsing, so a notification never reuses the thumbnail
			// or text of an earlier push.
			thumbnail = null;
			notificationText = "Unknown";
			try {
			if (message.getData().size() > 0) {
				Logger2.logNotice(logPrefix + " Message data payload: "
						+ message.getData());
				for (Map.Entry<String, String> entry : message.getData().entrySet()) {
					String key = entry.getKey().toString();
					String value = entry.getValue();
					Logger2.logNotice(logPrefix + " key, " + key + " value "
							+ value);
					// Every "message" entry is parsed as an XML packet.
					if (key.equals("message")) {
						Logger2.logNotice(logPrefix + " Call Parse Notification");
						parseMessage(value);
					} else if (key.equals("registration_id")) {
						Logger2.logNotice(logPrefix + " Set Show Noti to false");
						// A registration_id entry stops the scan, so entries after it in iteration
						// order are not parsed.
						break;
					}
				}
			}
			} finally {
			// Runs even when parseMessage throws, which keeps the acquire at the top of this
			// method balanced.
			xmppClient.releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
		}
	}

	/**
	 * Opens MainFragmentActivity in a fresh task on the call tab. It is used when a call push
	 * arrives while the network is blocked.
	 */
	private void launchMainFragmentFragment(Context context) {
		Logger2.logInfo(logPrefix+ "launchMainFragmentFragment: launching");
		Intent buttonIntent = new Intent();
		// NEW_TASK is needed because the context is not necessarily an activity. CLEAR_TASK
		// together with CLEAR_TOP discards any existing back stack.
		buttonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		buttonIntent.setClass(context, MainFragmentActivity.class);
		buttonIntent.putExtra("needToLoadTabId", R.id.call_tab_btn);
		context.startActivity(buttonIntent);
	}

	/**
	 * Builds the shared-video notification, choosing its layout from the unread counts in the sync
	 * table. It always posts under the same id, so each call replaces the previous one.
	 */
	private void postNotification(Intent intent, Context context,String notificationText) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		intent.putExtra(MainFragmentActivity.NOTIFICATION, 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent mainScreenPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | 0x10);
		Logger2.logInfo(logPrefix + "postNotification enter");
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder( context).setSmallIcon(R.drawable.ic_launcher).setContentIntent(mainScreenPendingIntent).setAutoCancel(true).setSound(sound);
		// The map holds the total under "UNREAD_VIDEOS_COUNT" plus one entry per sender with
		// unread videos.
		HashMap<String, String> hashMap = xmppClient.friendsDataBase.syncTable.getUnreadCounts();
		int totalCount = Integer.valueOf(hashMap.get("UNREAD_VIDEOS_COUNT"));
		int lengthOfUnreadUserId = 0;
		// With more than one unread video, the number of map keys decides the layout. Two keys
		// means the total plus exactly one sender, giving a plain "N Videos shared" text. More
		// keys give an inbox style with one line per sender.
		if ( totalCount > 1 ) {
			Object[] keys = hashMap.keySet().toArray();
			lengthOfUnreadUserId = keys.length;
			Logger2.logInfo(logPrefix+ "No of ids for unread  users = " + keys.length + " total video count = " + totalCount);
			if (lengthOfUnreadUserId == 2) {
				builder.setContentTitle(messageTitle);
				String contentMessage = totalCount + " Videos shared";
				builder.setContentText(contentMessage);
			} else {
				builder.setContentTitle("Cliyp");
				NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
				String contentMessage = totalCount + " Videos available";
				inbox.setBigContentTitle("Cliyp");
				inbox.setSummaryText(contentMessage);
				builder.setContentText(contentMessage);
				for (int i = 0; i < keys.length; i++) {
					// Skips the total entry so only senders get inbox lines. For example, counts
					// {total 5, sender A 1, sender B 4} give "A Shared 1 video" and "B Shared 4
					// videos".
					if(!keys[i].equals("UNREAD_VIDEOS_COUNT")) {
						Logger2.logInfo(keys[i] + " unread message count is " + hashMap.get(keys[i]));	
						if (Integer.valueOf(hashMap.get(keys[i])) == 1) {
							inbox.addLine(keys[i] + " Shared 1 video");
						} else {
							inbox.addLine(keys[i] + " Shared " + hashMap.get(keys[i]) + " videos");
						}	
					}
				}
				builder.setStyle(inbox);
				Logger2.logInfo(logPrefix + "using inbox style");
			}
		} else {
			// With at most one unread video, a downloaded thumbnail is shown as a big picture.
			// Without one, only the title and text are shown.
			if(null != thumbnail ) {
				builder.setContentTitle(messageTitle);
				builder.setContentText(notificationText);
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.bigPicture(thumbnail);
				bigPictureStyle.setBigContentTitle(messageTitle);
				bigPictureStyle.setSummaryText(notificationText);
				builder.setStyle(bigPictureStyle);
			} else {
				builder.setContentTitle(messageTitle);
				builder.setContentText(notificationText);
			}
		}
		// A fixed id, so a newer shared-video notification replaces an older one instead of
		// stacking.
		notificationManager.notify(R.string.notification_number, builder.build());
	};

	/**
	 * Posts one notification per infotainment video. The notification opens the player with the
	 * video's id, category, URL and the full list of videos in its category.
	 */
	private void postInfotainmentNotification(VideoNotificationData videoInfo, Bitmap thumbnail) {
		ArrayList<InfotainmentVideo> arrayList = XMPPClient.getInstanse().infotainmentVideosDataBase.getVideosByCategory(videoInfo.category);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent videoNotificationIntent = new Intent(context, InfotainmentPlayerActivity.class);
		videoNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setFlags replaces the flags added on the line above, so the intent ends up with
		// CLEAR_TOP and NEW_TASK only.
		videoNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
		videoNotificationIntent.setClass(context, InfotainmentPlayerActivity.class);				
		Logger2.logNotice(logPrefix + "VIDEO URL === " + videoInfo.url) ;
		videoNotificationIntent.putExtra("infotainmentVideoId", videoInfo.id);
		videoNotificationIntent.putExtra("infotainmentCategory", videoInfo.category);
		videoNotificationIntent.putExtra("infotainmentVideoURL", videoInfo.url);
		videoNotificationIntent.putExtra("infotainmentQuality", "high");
		videoNotificationIntent.putExtra("infotainmentCateVideosList", arrayList);
		// The request code comes from the video id, so videos with different hash codes keep
		// separate pending intents. Otherwise FLAG_UPDATE_CURRENT would overwrite one video's
		// extras with another's.
		PendingIntent mainScreenPendingIntent = PendingIntent.getActivity( context, videoInfo.id.hashCode(), videoNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Logger2.logInfo(logPrefix + "postNotification enter");
		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentIntent(mainScreenPendingIntent)
		.setAutoCancel(true)
		.setSound(defaultSound);
		// The title and description are always set. A thumbnail, when present, adds the
		// big-picture style.
		if (null != thumbnail) {
			builder.setContentTitle(videoInfo.title);			
			builder.setContentText(videoInfo.desc);
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.bigPicture(thumbnail);
			bigPictureStyle.setBigContentTitle(videoInfo.title);
			bigPictureStyle.setSummaryText(videoInfo.desc);
			builder.setStyle(bigPictureStyle);
		} else {
			builder.setContentTitle(videoInfo.title);			
			builder.setContentText(videoInfo.desc);
		}
		Notification	notifStruct = builder.build();
		notifStruct.ledARGB = 0xff008DF9;
		// Assigning flags replaces whatever the builder set and leaves only show-lights and
		// auto-cancel. The LED blinks 1000 ms on and 4000 ms off.
		notifStruct.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		notifStruct.ledOnMS = 1000;
		notifStruct.ledOffMS = 4000;
		// The video id is used as the tag with a fixed numeric id, so each video gets its own
		// notification, and a repeated id replaces the earlier one.
		notificationManager.notify(videoInfo.id, R.string.notification_infotainment, notifStruct);
	};

	// Interface for download listener
	@Override
	public final void dataDownloaded(boolean success, String localUrl,
			String remoteUrl, Object userIdentifer) {
		Logger2.logInfo(logPrefix + "push download thumb nail success = "
				+ success + "  localUrl = " + localUrl + "  remoteUrl = "
				+ remoteUrl);
		// The tag decides the route. Kind 1 carries VideoNotificationData for an infotainment
		// video. Any other kind carries a ThumbnailRequest for a shared video.
		DownloadTag downloadTag = (DownloadTag) userIdentifer;
		if (downloadTag.kind == 1) {
			Bitmap thumb = null;
			// A failed infotainment thumbnail download still posts the notification, just without
			// a picture.
			if (success) {
				context.getResources();
				thumb = BitmapLoader.loadScaledBitmap(localUrl);
			}
			VideoNotificationData videoData = (VideoNotificationData) downloadTag.payload;
			postInfotainmentNotification(videoData, thumb);
		} else {
			ThumbnailRequest tnReq = (ThumbnailRequest) downloadTag.payload;
			if (success) {
				context.getResources();
				// Stores the bitmap in the field postNotification reads, and records the local
				// file path for the video in the sync table.
				thumbnail = BitmapLoader.loadScaledBitmap(localUrl);
				VideoStream video = tnReq.video;
				Logger2.logInfo(logPrefix + "dataDownloaded Video_ID "
						+ video.getStreamId());
				Logger2.logInfo(logPrefix + "dataDownloaded Thumbnail path "
						+ video.getWebThumbnailPath());
				Logger2.logInfo(logPrefix + "dataDownloaded Video Title "
						+ video.getStreamTitle());
				xmppClient.friendsDataBase.syncTable.updateThumbnail(video.getSenderId(),
						video.getStreamId(), video.getTimeStamp(), localUrl);
			}
			// A failed download with retry set tries once more from a second URL under the same
			// file name. Clearing retry first means a second failure goes on to post the
			// notification without a thumbnail.
			if (success == false && tnReq.retry) {
				tnReq.retry = false;
				String thumbnailDownloadUrl = "http://cdn.example/getthumbnail.php?streamName="
						+ tnReq.streamName;
				new HttpDownloader(this, thumbnailDownloadUrl,
						ServerConfig.imageStorageDir, tnReq.name + ".jpg",
						tnReq);
			} else {
				Intent buttonIntent = new Intent(context, CallActivityNew.class);

				// Reached after success or after the retry is used up. The notification opens
				// CallActivityNew.
				postNotification(buttonIntent, context, notificationText);
			}
		}
	}

	/**
	 * This method parses a received message (XML formatted string) and 
	 * handles it according to its packet type
	 *                   
	 * @param xmlRecords message string                   
	 * @return always false                    
	 */
	private boolean parseMessage(String xmlRecords) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				// Rejects DOCTYPE declarations where the parser supports this feature. Parsers
				// without it throw, the exception is ignored, and parsing continues.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
				// the platform parser does not know this feature
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// Converts the string with the platform default charset.
			InputStream input = new ByteArrayInputStream(xmlRecords.getBytes());
			Document doc = dBuilder.parse(input);
			Element rootElement = doc.getDocumentElement();
			rootElement.normalize();
			Logger2.logDebug(logPrefix+ "DOM: Root element :"+ doc.getDocumentElement().getNodeName());
			String toID = rootElement.getAttribute("to");
			// Keeps only the part before the first "@", so "user@host/res" becomes "user". An id
			// with no "@" is kept whole, and a missing attribute gives "".
			String[] string = toID.split("@");
			toID = string[0];
			String fromID = rootElement.getAttribute("from");
			String[] string1 = fromID.split("@");
			fromID = string1[0];
			Logger2.logDebug(logPrefix+ "DOM: to : " + toID);
			Logger2.logDebug(logPrefix+ "DOM: from : " + fromID);
			SharedPreferences sharedPreferences = context.getSharedPreferences("Cliyp", context.MODE_PRIVATE);
			String myID = sharedPreferences.getString("username", null);
			Logger2.logInfo(logPrefix + "entered myID = " + myID);
			String paketType = rootElement.getAttribute("pkt_type");
			Logger2.logInfo(logPrefix + "entered paketType = " + paketType);
			// Call, wallet and chat packets are handled only when addressed to the logged-in user.
			// Notification and livecast packets are not checked against the recipient.
			if (paketType.equals("mmcall")) {
				if (!myID.equals(toID)) {
					Logger2.logInfo(logPrefix + "discarding this msg both ids are differ");
				} else {
					// The check runs only when this push left a healthy session alone. If the call
					// is not in the call table yet, a wake lock is taken and the check repeats
					// after 3 seconds. For example, a push at time t is checked at t+3 s, and if
					// still missing, a login is sent at t+5 s.
					if (!sessionInitiated) {
						String callId = rootElement.getAttribute("call_id");
						Logger2.logInfo(logPrefix + "DOM: this is call message callId = " + callId);
						if (xmppClient.getFriendsDataBase().accountTable.getCallById(callId) != null) {
							Logger2.logInfo(logPrefix	+ "DOM: this is call message reached already nothing to do");
						} else {
							Logger2.logInfo(logPrefix	+ "DOM: this is call message not reached wait for some time check");
							xmppClient.acquireWakeLock(Thread
									.currentThread().getStackTrace()[2]
											.getMethodName(),
									Thread.currentThread().getStackTrace()[2]
											.getLineNumber());
							Message message = handler.obtainMessage(
									CHECK_CALL_AND_LOGOUT_LOGIN, callId);
							handler.sendMessageDelayed(message, 3000);
						}
					} else {
						Logger2.logInfo(logPrefix	+ "DOM: this is call message not handling because initatedXmpp = "							+ sessionInitiated);
					}
				}
			} else if (paketType.equals("wallet_notification")) {
				if (!myID.equals(toID)) {
					Logger2.logInfo(logPrefix + "discarding this msg both ids are differ");
				} else {
					// Float.valueOf and Long.valueOf throw NumberFormatException on a missing or
					// non-numeric attribute. None of the catch clauses below handle it, so it
					// leaves this method, and onMessageReceived still releases its wake lock.
					float rechargedAmount = Float.valueOf(rootElement.getAttribute("recharge_amount"));
					float walletBalance = Float.valueOf(rootElement.getAttribute("wallet_balance"));
					String transationId = rootElement.getAttribute("transaction_id");
					long timeStamp = Long.valueOf(rootElement.getAttribute("ts"));
					Logger2.logInfo(logPrefix + "rechargedAmount = " + rechargedAmount);
					Logger2.logInfo(logPrefix +"walletBalance = "	+ walletBalance);
					Logger2.logInfo(logPrefix +"transationId = "	+ transationId);
					Logger2.logInfo(logPrefix + "timeStamp = "	+ timeStamp);
					float newBalance= xmppClient.friendsDataBase.aliasTable.updateWalletBalance("0",walletBalance,rechargedAmount,transationId,timeStamp);
					// Only a positive balance returned by the alias table shows the recharge
					// notification. The balance stored in preferences is the one the server
					// reported, not the returned value.
					if(newBalance > 0) {
						this.xmppClient.showWalletRechargedNotification(newBalance);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putFloat("currentWalletBalance", walletBalance);
						editor.commit();
					}
				}
			} else if (paketType.equals("slchat")) {
				if (!myID.equals(toID)) {
					Logger2.logInfo(logPrefix	+ "discarding this msg both ids are differ");
					// Unlike the other branches, a mismatched recipient returns at once.
					return false;
				}
				Logger2.logInfo(logPrefix + " sliq chat came ");
				NodeList nodeList = rootElement.getChildNodes();
				for (int index = 0; index < nodeList.getLength(); index++) {
					Node node1 = nodeList.item(index);
					Logger2.logInfo(logPrefix + " name " + node1.getNodeName());
					if (node1.getNodeName().equals("c_values")) {
						NamedNodeMap namedNodeMap = node1.getAttributes();
						int msgType = Integer.valueOf(namedNodeMap
								.getNamedItem("MSG_TYPE").getNodeValue());
						Logger2.logInfo(logPrefix + "received from "
								+ rootElement.getAttribute("from"));
						// Only MSG_TYPE 3 is forwarded. Every other chat type is logged and
						// dropped.
						if (msgType == 3) {
							Logger2.logInfo(logPrefix
									+ "E_CODE = "
									+ namedNodeMap.getNamedItem("E_CODE")
											.getNodeValue());
							Logger2.logInfo(logPrefix
									+ "MSG_TYPE = "
									+ namedNodeMap.getNamedItem("MSG_TYPE")
											.getNodeValue());
							Logger2.logInfo(logPrefix
									+ "MSG_ID = "
									+ namedNodeMap.getNamedItem("MSG_ID")
											.getNodeValue());
							Logger2.logInfo(logPrefix + "u_id = "
									+ rootElement.getAttribute("u_id"));
							// Uses the raw "from" attribute as S_ID, keeping any "@" suffix that
							// was trimmed from fromID above.
							CustomHashMap chatMap = new CustomHashMap();
							chatMap.put("MSG_TYPE", namedNodeMap
									.getNamedItem("MSG_TYPE").getNodeValue());
							chatMap.put("MSG_ID", namedNodeMap.getNamedItem(
									"MSG_ID").getNodeValue());
							chatMap.put("u_id", rootElement
									.getAttribute("u_id"));
							chatMap.put("E_CODE", namedNodeMap.getNamedItem(
									"E_CODE").getNodeValue());
							chatMap.put("S_ID", rootElement
									.getAttribute("from"));
							chatMap.put("TS", rootElement.getAttribute("ts"));
							xmppClient.receivedMessageIndividualCallback(chatMap);
						} else {
							Logger2.logInfo(logPrefix
									+ "discarding this msg unknown message type msgType = "											+ msgType);
						}
					}
				}
			} else if (paketType.equals("notification")) {
				Logger2.logInfo(logPrefix + " notification came ");
				NodeList nodeList = rootElement.getChildNodes();
				for (int index = 0; index < nodeList.getLength(); index++) {
					Node node1 = nodeList.item(index);
					Logger2.logInfo(logPrefix + " name " + node1.getNodeName());
					if (node1.getNodeName().equals("c_values")) {
						NamedNodeMap namedNodeMap = node1.getAttributes();
						int msgType = Integer.valueOf(namedNodeMap
								.getNamedItem("MSG_TYPE").getNodeValue());
						Logger2.logInfo(logPrefix + "MSG_TYPE = " + msgType);
						// MSG_TYPE 101 announces an infotainment video and 100 an announcement.
						// Other types are ignored.
						if (msgType == 101) {
							VideoNotificationData videoInfo = new VideoNotificationData();
							if (namedNodeMap.getNamedItem("title") != null)
								videoInfo.title = namedNodeMap.getNamedItem(
										"title").getNodeValue();
							if (namedNodeMap.getNamedItem("category") != null)
								videoInfo.category = namedNodeMap.getNamedItem(
										"category").getNodeValue();
							if (namedNodeMap.getNamedItem("id") != null)
								videoInfo.id = namedNodeMap.getNamedItem("id")
										.getNodeValue();
							if (namedNodeMap.getNamedItem("desc") != null)
								videoInfo.desc = namedNodeMap.getNamedItem("desc")
										.getNodeValue();
							if (namedNodeMap.getNamedItem("url") != null)
								videoInfo.url = namedNodeMap.getNamedItem("url")
										.getNodeValue();
							if (namedNodeMap.getNamedItem("thumb_url") != null)
								videoInfo.thumbUrl = namedNodeMap.getNamedItem(
										"thumb_url").getNodeValue();
							Logger2.logInfo(logPrefix + "title = "
									+ videoInfo.title);
							Logger2.logInfo(logPrefix + "category = "
									+ videoInfo.category);
							Logger2.logInfo(logPrefix + "id = " + videoInfo.id);
							Logger2.logInfo(logPrefix + "url = " + videoInfo.url);
							Logger2.logInfo(logPrefix + "thumb_url = "
									+ videoInfo.thumbUrl);
							// The title, category, id, url and desc attributes are all required.
							// The thumbnail URL is optional. Without it the notification is posted
							// at once, and with it only after the download completes.
							if ((videoInfo.title != null) && (videoInfo.category != null)
									&& (videoInfo.id != null)
									&& (videoInfo.url != null)
									&& (videoInfo.desc != null)) {
								InfotainmentVideo infotainVideo = new InfotainmentVideo(
										videoInfo.id, videoInfo.category, videoInfo.url,
										videoInfo.thumbUrl, -1, videoInfo.title, false, "");
								// Stored with -1 as a timestamp before the notification is posted,
								// so the video is already in the database when the player opens
								// with its category list.
								infotainVideo.setTimeStamp(-1L);
								XMPPClient.getInstanse().infotainmentVideosDataBase
										.insertVideo(infotainVideo);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// Records for the player that it was opened from a new-video
								// notification.
								editor.putString("infoPlayerLaunchedFrom", "newVideoNotification");
								editor.commit();
								if (videoInfo.thumbUrl != null) {
									DownloadTag downloadTag = new DownloadTag();
									downloadTag.kind = 1;
									downloadTag.payload = videoInfo;
									File file = new File(
											ServerConfig.imageStorageDir);
									file.mkdirs();
									File thumbFile = new File(file,
											"infotainmentThumb");
									// Each infotainment download reuses the file name
									// "infotainmentThumb", so the old file is deleted first. The
									// directory is created if it is missing.
									if ((true == thumbFile.exists())){
										thumbFile.delete();
										}
									new HttpDownloader(this, videoInfo.thumbUrl,
											ServerConfig.imageStorageDir,
											"infotainmentThumb", downloadTag);
								} else postInfotainmentNotification(videoInfo, null);
							}
						} else if (msgType == 100) {
							String title = null;
							String url = null;
							String desc = null;
							if (namedNodeMap.getNamedItem("title") != null)
								title = namedNodeMap.getNamedItem("title")
										.getNodeValue();
							if (namedNodeMap.getNamedItem("desc") != null)
								desc = namedNodeMap.getNamedItem("desc")
										.getNodeValue();
							if (namedNodeMap.getNamedItem("url") != null)
								url = namedNodeMap.getNamedItem("url")
										.getNodeValue();
							Logger2.logInfo(logPrefix + "title = " + title);
							Logger2.logInfo(logPrefix + "desc = " + desc);
							Logger2.logInfo(logPrefix + "url = " + url);
							// An announcement needs a title and url. Its description may be null.
							if ((title != null) && (url != null))
								this.xmppClient
										.showAnnouncementNotification(
												null, url, title, desc);
						}
					}
				}
			}
			else if (paketType.equals("livecast")) {
				Logger2.logNotice("SliqLiveNotification --- Live Cast ");
				NodeList nodeList = rootElement.getChildNodes();
				Logger2.logNotice("SliqLiveNotification --- child count =  " + nodeList.getLength());
				for (int index = 0; index < nodeList.getLength(); index++) {
					Node node1 = nodeList.item(index);
					Logger2.logInfo("SliqLiveNotification name " + node1.getNodeName());
					if (node1.getNodeName().equals("c_values")) {
						NamedNodeMap namedNodeMap = node1.getAttributes();
						int msgType = Integer.valueOf(namedNodeMap.getNamedItem("MSG_TYPE").getNodeValue());
						Logger2.logInfo("SliqLiveNotificationMSG_TYPE = " + msgType);
						// Livecast packets are only logged. MSG_TYPE 400 is explicitly dropped.
						if(msgType == 400) {
							Logger2.logInfo("SliqLiveNotification Follower Message Drop it here");
						}
					}
				}
			}
		} catch (ParserConfigurationException parserconfigurationexception) {
			// Parser and I/O failures are printed and swallowed, so the rest of the push payload
			// is still processed.
			parserconfigurationexception.printStackTrace();
		} catch (SAXException saxexception) {
			saxexception.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		// Every path that does not throw returns false, so callers cannot learn the outcome from
		// the result.
		return false;
	}

	/**
	 * State for a shared-video thumbnail download. retry allows one more attempt from a
	 * stream-based URL, and name is the base of the saved ".jpg" file.
	 */
	public final class ThumbnailRequest {
		public VideoStream video;
		public boolean retry;
		public String streamName;
		public String name;
	}

	/**
	 * Attributes of an infotainment push. A field stays null when its attribute is missing.
	 */
	public final class VideoNotificationData {
		public String title = null;
		public String id = null;
		public String category = null;
		public String desc = null;
		public String url = null;
		public String thumbUrl = null;
	}

	/**
	 * Passed to HttpDownloader and returned in dataDownloaded. Kind 1 means the payload is
	 * VideoNotificationData, and any other kind means it is a ThumbnailRequest.
	 */
	public final class DownloadTag {
		public int kind = 0;
		public Object payload = null;
	}

	@Override
	public final boolean handleMessage(Message message) {
		// Handles the two delayed steps of session recovery. Each was posted with a wake lock
		// already held, which is released at the end of this method.
		switch (message.what) {
		case 1:
			String callId = (String) message.obj;
			// Message 1 completes a logout started earlier. The call id is null when the message
			// came from the stale-ping path.
			xmppClient.doLogin(callId);
			break;
		case CHECK_CALL_AND_LOGOUT_LOGIN:
			String callIds = (String) message.obj;
			Logger2.logInfo(logPrefix+ "CHECK_CALL_AND_LOGOUT_LOGIN this is call message callId = "+ callIds);
			// If the call still has not reached the call table after 3 seconds, the session is
			// logged out, and a login carrying the call id is sent 2 seconds later under a new
			// wake lock.
			if (xmppClient.getFriendsDataBase().accountTable.getCallById(callIds) != null) {
				Logger2.logInfo(logPrefix+ "CHECK_CALL_AND_LOGOUT_LOGIN this is call message reached already nothing to do");
			} else {
				Logger2.logInfo(logPrefix+ "CHECK_CALL_AND_LOGOUT_LOGIN this is call message not reached so goint to try logout and login");
				xmppClient.doLogout();
				xmppClient.acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
				Message loginMessage = handler.obtainMessage(1, callIds);
				handler.sendMessageDelayed(loginMessage, 2000);
			}
			break;
		default:
			// Unknown message codes return without releasing a wake lock.
			return false;
		}
		xmppClient.releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
		// Always returns false, even for handled codes.
		return false;
	}
}
