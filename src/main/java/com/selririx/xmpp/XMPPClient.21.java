package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.selririx.android.model.Listing;
import com.selririx.android.model.ModelEntry;
import com.selririx.android.model.VideoStream;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.liveStream.LiveStreamInfo;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.DevLogger;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Receives server callbacks and forwards them to msgHandler as numbered messages, with most of
 * them first calling receivedServerPing().
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener, Handler.Callback,
		ProfileDownloadCallback, ProfileUploadListener, ZipDownloadListener, ServerTimeListener,
		CountryParamsListener, PhoneModelsAspectRatioListener,
		ContentChangeListener, AuthCodeListener, ContactIdListener, DownloadListener, UploadListener,
		ParseHandler {

	private Handler msgHandler;
	private String myID                     = null;

	/**
	 * volatile because other threads read it. 0 is treated as logged in by getStreamsList, and -1
	 * is the starting value.
	 */
	private volatile int loginStatus        = -1;

	/**
	 * Keyed by request id, then by category, holding the streams received so far for that request.
	 */
	private HashMap<String,HashMap<String, ArrayList<SliqLiveBroadcasterStream>>> streamsList = null; 
	private StreamListener streamsRequestListener = null;

	boolean skipCpuUsageNotification = false;
	private Context baseContext;

	final class ItemStatus
	{
		public ModelEntry item;
		public int code;
		public boolean flag;
		public ItemStatus(ModelEntry itemValue, int codeValue, boolean flagValue)
		{
			item = itemValue;
			code = codeValue;
			flag = flagValue;
		}
	}

	final class TextFlag
	{
		public String text = "";
		public boolean flag = false;
		public TextFlag(String textValue, boolean flagValue)
		{
			text = textValue;
			flag = flagValue;
		}
	}

	final class ListingEntry
	{
		public Listing listing;
		public String key;
		public String value;
		boolean flag;
		public ListingEntry(Listing listingValue, String keyValue, String valueText, boolean flagValue)
		{
			listing = listingValue;
			key = keyValue;
			value = valueText;
			flag = flagValue;
		}
	}

	final class ItemDetails
	{
		public String text;
		public String[] items;
		public String[] addedItems;
		public String[] removedItems;
		public String[] changedItems;
		public String[] selectedItems;
		public String[] extraItems;
		public String title;
		public String subtitle;
		public String note;
		public boolean active;
		public boolean visible;
		public boolean editable;
		public boolean selected;
		public boolean expanded;
		public boolean pending;
		public boolean complete;
		public boolean valid;
		public String extraText;
		public String status;
	}

	final class StringTriple
	{
		public String first;
		public String second;
		public String third;
		public StringTriple(String firstValue, String secondValue, String thirdValue)
		{
			first = firstValue;
			second = secondValue;
			third = thirdValue;
		}
	}

	final class KeyValue
	{
		public String key;
		public String value;
		public KeyValue(String keyText, String valueText)
		{
			key = keyText;
			value = valueText;
		}
	}

	final class TextRecord
	{
		public String key;
		public String name;
		public String value;
	}

	final class LiveStreamParams
	{
		public LiveStreamInfo streamData = null;
		public CustomHashMap users = null;
		public LiveStreamParams(LiveStreamInfo data, CustomHashMap usersMap)
		{
			streamData = data;
			users = usersMap;
		}
	}

	final class KeyValue2
	{
		public String key;
		public String value;
		public KeyValue2(String keyText, String valueText)
		{
			key = keyText;
			value = valueText;
		}
	}

	final class ContactLabel
	{	
		public String userId   = null;
		public String streamId = null;
		public String userName = null;
		/**
		 * The arguments come as streamId first and userId second, the reverse of the field order.
		 */
		public ContactLabel(String sId, String uId)
		{
			userId    = uId;
			streamId = sId;
		}
		public ContactLabel(String sId, String uId, String name)
		{
			userId    = uId;
			streamId = sId;
			userName = name;
		}
	}

	/**
	 * @return the skipCpuUsageNotification
	 */
	public boolean isSkipCpuUsageNotification() {
		return skipCpuUsageNotification;
	}

	/**
	 * @param skipCpuUsageNotification the skipCpuUsageNotification to set
	 */
	public void setSkipCpuUsageNotification(boolean skipCpuUsageNotification) {
		this.skipCpuUsageNotification = skipCpuUsageNotification;
	}



	/**
	 * Does nothing when details is null. A required restart replaces the end screen.
	 */
	public void launchCallEndActivity(ConnectionDetails details, Listing listing, long duration, double totalBytesDownloaded, double totalBytesUploaded, int endReason )
	{

		DevLogger.logError("XMPPClient launchCallEndActivity() endReason = " + endReason);

		if (details != null) {

			DevLogger.logError("XMPPClient launchCallEndActivity() type = " + details.getReceivedCallEndType() + " errorCode = " + details.getReceivedCallEndErrorCode() );

			if(details.isRestartRequired())
			{
				getInstanse().launchCallRestartActivity();
			}
			else {

				Intent launch = new Intent();

				// NEW_TASK is needed because baseContext is not necessarily an Activity.
				launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
						Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


				launch.setClass(baseContext, com.selririx.android.cliyp.CallActivityDisconnect.class);

				// A non-empty cover URL is passed as the displayed name. Otherwise the remote
				// peer's formatted number is used.
				if(listing != null && listing.getCoverUrl() != null && !listing.getCoverUrl().equals("")){
					launch.putExtra("keyCallUserName",listing.getCoverUrl());
				}else {
					launch.putExtra("keyCallUserName", com.selririx.android.util.DevUtil.formatPhoneNumber(details.getRemotePeerUser()));
				}

				launch.putExtra("keyCallError", String.valueOf(endReason));
				launch.putExtra("profileContactId", details.getCallDetail().getContactId());
				launch.putExtra("profileContactHost", details.getCallDetail().getContactHost());
				launch.putExtra("profileContactGroupId", details.getCallDetail().getGroupId());
				launch.putExtra("mediaMessageId", details.getCallDetail().getMediaMessageId());
				// true only when the media type is 0.
				launch.putExtra("mediaMessageIsAudio", details.getCallDetail().getMediaType() == 0);

				launch.putExtra("showCallHistoryLast", false);

				if (details.getCallDetail() != null) {
					launch.putExtra("profileContactPhotoPath", details.getCallDetail().getPhotoPath());
				}

				launch.putExtra("keyCallElapsedDuration", duration);
				launch.putExtra("keyCallDownloadedBytes", totalBytesDownloaded);
				launch.putExtra("keyCallUploadedBytes", totalBytesUploaded);
				launch.putExtra("keyCallWalletUpdated", details.isWalletUpdated());
				launch.putExtra("keyReceivedCallEndType", details.getReceivedCallEndType());
				launch.putExtra("keyReceivedCallEndErrorCode", details.getReceivedCallEndErrorCode());

				baseContext.startActivity(launch);
			}
		}
	}

	public void startBroadcastVideoCapturerView(VideoStream aVideoData){
		Intent cliypIntent = new Intent();
		cliypIntent.putExtra("video_stream_name", aVideoData.getStreamUrl());
		cliypIntent.putExtra("broadcastStreamId", aVideoData.getStreamId());
		cliypIntent.putExtra("publish_url", aVideoData.getStreamUrl());
		cliypIntent.putExtra("cliyp_title", aVideoData.getStreamTitle());
		cliypIntent.setClass(baseContext, com.selririx.android.cliyp.BroadcastVideoCapturerCapturerActivity.class);
		cliypIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
		);
		baseContext.startActivity(cliypIntent);
	}

	public void startBroadcastVideoPlayerView(VideoStream aVideoStream){
		Intent cliypIntent = new Intent();
		cliypIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		cliypIntent.setClass(baseContext, com.selririx.android.cliyp.BroadcastVideoPlayerActivity.class);
		cliypIntent.putExtra("broadcastStreamId", aVideoStream.getStreamId());
		cliypIntent.putExtra("broadcastVideoUrl", aVideoStream.getStreamUrl());
		cliypIntent.putExtra("broadcastVideoQuality", "low");
		baseContext.startActivity(cliypIntent);
	}

	public void handleFCMMessage(RemoteMessage remoteMessage){
		if( msgHandler != null ){
			// The FCM message is dropped if no handler exists yet.
			Message msg = msgHandler.obtainMessage( 65, remoteMessage);
			msgHandler.sendMessage(msg);
		}
	}

	public void checkApplicationVersionForUpdate(){

		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			DevLogger.logNotice("UpdateApplication ------------- Its UI Thread = " +  Looper.getMainLooper().getThread().getId());
		}else{
			DevLogger.logNotice("UpdateApplication ------------- Its Not Not Not UI Thread = " +  Thread.currentThread().getId());
		}

		SharedPreferences prefs	=	baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

		long ts	=	prefs.getLong("lastUpdateCheck", -1);

		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, despite the name. A check runs when none
		// was ever stored (-1) or when at least one day has passed since the stored time.
		long secondsInMilli = 24 * 60 * 60 * 1000;

		if(ts == -1 || ((System.currentTimeMillis() - ts) >= secondsInMilli )){

			String version = null;
			int   vCode = 0;
			try {
				PackageInfo pInfo = baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0);
				version = pInfo.versionName;
				vCode   = pInfo.versionCode;
				DevLogger.logNotice("UpdateApplication ------------- App version = " + version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// If the package lookup fails, finalVer stays empty and the request goes out as just
			// "A.".
			String finalVer = "";
			if(version != null){
				// versionName is expected to have at least two dot-separated parts. The third part
				// is replaced by versionCode, so "3.4.1" with versionCode 57 becomes "3.4.57" and
				// is sent as "A.3.4.57".
				String verArray[] = version.split("\\.");
				finalVer = verArray[0] + "." + verArray[1] + "."+ Integer.toString(vCode);
				DevLogger.logNotice("UpdateApplication ------------- App version modified = " + finalVer);
			}

			Integer reqId	=	placeRequestAtProcessingRequests(21,"A." + finalVer);

			int ret	=	checkAppVersion("A." + finalVer,reqId.toString());

			// The timestamp is stored only when checkAppVersion returns 0, so a failed check is
			// tried again on the next call instead of waiting a full day.
			if(ret == 0){
				SharedPreferences.Editor	edit	=	prefs.edit();
				edit.putLong("lastUpdateCheck", System.currentTimeMillis());
				edit.commit();
			}
		}
	}

	public void appUpdateNotification(String version,String message, String timestamp, String updateType){

		DevLogger.logNotice(" UpdateApplication version = " + version + " message =" + message + " timeStamp = " + timestamp + " type = " + updateType );


		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			DevLogger.logNotice("UpdateApplication ------------- Its UI Thread = " +  Looper.getMainLooper().getThread().getId());
		}else{
			DevLogger.logNotice("UpdateApplication ------------- Its Not Not Not UI Thread = " +  Thread.currentThread().getId());
		}

		// Any pending 73 is dropped before a new one is sent, so several notifications in a row
		// leave only one queued.
		msgHandler.removeMessages(73);

		msgHandler.sendEmptyMessage(73);

		SharedPreferences prefs	=	baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

		SharedPreferences.Editor   edit           =   prefs.edit();

		edit.putString("appUpdateVersion",version);

		edit.putString("appUpdateMessage",message);

		edit.putString("appUpdateTs",timestamp);

		edit.putString("appUpdateType",updateType);

		// commit() writes synchronously on the calling thread and returns only after the write.
		edit.commit();

	}


	public void receivedStreamInfo(String streamId, String initiatorId, String initiatorName, String startTs, String SM_CATG, String searchTags, String title, String reqId, String viewersString, String CUSER_PROFILE_VERSION, String CUSER_PROFILE_IMAGE_CHECKSUM, boolean lastRecord)
	{

		// A missing or empty category falls back to a fixed key, so every stream is always grouped
		// under some category.
		if( SM_CATG == null || SM_CATG.equals("")){
			SM_CATG = "homeSliQLiveStreamsHere";
		}

		String uName   =         org.apache.commons.a.b.b(org.apache.commons.a.b.d(initiatorName));

		String titleName  =  org.apache.commons.a.b.b(org.apache.commons.a.b.d(title));

		SliqLiveBroadcasterStream	stream	=	new SliqLiveBroadcasterStream();

		stream.setStreamId(streamId);
		// startTs and viewersString must be numeric, or valueOf throws NumberFormatException and
		// the record is lost.
		stream.setStartTs(Long.valueOf(startTs));
		stream.setCategory(new SliqLiveBroadcastCategory(SM_CATG));

		// "a,b" gives two tags. An empty searchTags gives one empty tag, and trailing empty parts
		// are dropped by split.
		String tagArray[] 		=	searchTags.split(",");

		ArrayList<String> tagList	=	new ArrayList<String>();

		for(int y = 0; y < tagArray.length; y++){
			tagList.add(tagArray[y]);
		}

		stream.setSearchTags(tagList);
		stream.setTitle(titleName);
		stream.setViewersCount(Integer.valueOf(viewersString));
		stream.setInitiatorId(initiatorId);
		stream.setInitiatorName(uName);

		// For initiatorId "u42" the thumbnail file is "u42_1.jpg" and the preview below is
		// "u42_thumb_1.jpg", both under /Live/u42/.
		String    iconImgAvtarName = initiatorId + "_1";

		String thumbUrl            =
				"https://media.example/" + xmppGetProfileBucketName() +
						"/Live" +
						"/" + initiatorId +
						"/" + iconImgAvtarName + ".jpg";

		stream.setThumbUrl(thumbUrl);

		String previewImgAvtarName  = initiatorId + "_thumb_1";

		String previewUrl           =
				"https://media.example/" + xmppGetProfileBucketName() +
						"/Live" +
						"/" + initiatorId +
						"/" + previewImgAvtarName + ".jpg";

		stream.setPreviewUrl(previewUrl);


		// Results collect per reqId and then per category until the last record arrives. This
		// method never creates streamsList itself, so it must already exist.
		HashMap<String, ArrayList<SliqLiveBroadcasterStream>>	catStreamsList	=	streamsList.get(reqId);
		if(catStreamsList == null){
			catStreamsList		=	new HashMap<String, ArrayList<SliqLiveBroadcasterStream>>();
			streamsList.put(reqId,catStreamsList);
		}

		ArrayList<SliqLiveBroadcasterStream>	sList	=	catStreamsList.get(SM_CATG);

		if(sList == null){
			sList  =	new ArrayList<SliqLiveBroadcasterStream>();
			catStreamsList.put(SM_CATG, sList);
		}

		DevLogger.logInfo("sliqlive : streamInfo : " + stream.toString());
		// Each stream is inserted at index 0, so every category list ends up in reverse arrival
		// order.
		sList.add(0,stream);



		DevLogger.logInfo("XMPPClient streamId = " + streamId + " initiatorId = " + initiatorId + " initiatorName = " + uName + " index 0 = " + sList.get(0).getStreamId());

		DevLogger.logInfo("XMPPClient check category = " + SM_CATG + " size = " + sList.size());

		// Only the last record hands the reqId map to the handler as message 80, with reqId in
		// arg1. The map is then removed, so a later request with the same reqId starts from an
		// empty map.
		if(lastRecord == true){
			DevLogger.logInfo("XMPPClient need to send list to UI thread");

			Message msg = msgHandler.obtainMessage(80, Integer.valueOf(reqId).intValue(), 0,streamsList.get(reqId));
			msgHandler.sendMessage(msg);


			streamsList.remove(reqId);

			receivedServerPing();
		}
	}

	/**
	 * An empty result still answers with message 80 and a new empty map, so the requester always
	 * gets a reply for its reqId.
	 */
	public void receivedEmptyStreamInfo(String reqId)
	{
		receivedServerPing();

		HashMap<String, ArrayList<SliqLiveBroadcasterStream>>	catStreamsList	=	new HashMap<String, ArrayList<SliqLiveBroadcasterStream>>();

		Message msg = msgHandler.obtainMessage(80, Integer.valueOf(reqId).intValue(), 0,catStreamsList);
		msgHandler.sendMessage(msg);

	}
	/**
	 * Returns the request id when loginStatus is 0. Returns -555 when not logged in but the
	 * network is up, and a retry is placed. Returns -1 otherwise. index must be non-null.
	 */
	public int getStreamsList( ArrayList<String> categories, Long index, StreamListener listener)
	{
		int gsList	=	-1;

		DevLogger.logInfo("XMPPClient getStreamsList: loginStatus = " + loginStatus );

		if( loginStatus == 0 ){

			// Only one listener is held, so a newer request replaces the listener of an earlier
			// one.
			streamsRequestListener	=	listener;

			Integer r = placeRequestAtProcessingRequests(50,null);

			StringBuilder	builder	=   new StringBuilder();
			int size = 0;
			// ["a","b"] is sent as "a,b," with size 2. A null or empty list is sent as "" with
			// size 0.
			if( categories != null && categories.size() != 0 )
			{
				size	=	categories.size();
				for(String cat : categories)
				{
					builder.append(cat + ",");
				}
			}

			getStreams(builder.toString(),size,index.toString(),r.toString());
			gsList	=	r;
		}
		else {
			if( com.selririx.android.util.DevUtil.isNetworkConnected(baseContext) )
			{
				gsList	=	-555;
				placeRequestForTryAgain(2);
			}
		}

		return gsList;
	}


	public void receivedIPForStreamId(String streamId, String ip)
	{
		receivedServerPing();

		DevLogger.logInfo("XMPPClient  new streamId = " + streamId + " ip = " + ip);

		KeyValue2 mapIpStreamId = new KeyValue2(streamId,ip);
		Message msg = msgHandler.obtainMessage(87, mapIpStreamId);
		msgHandler.sendMessage(msg);
	}

	public void receivedMessageForStreamId(CustomHashMap messageDetails)
	{
		receivedServerPing();


		DevLogger.logInfo("XMPPClient  new type = " + messageDetails.get("MSG_TYPE") + " text = " + messageDetails.get("MSG")+ " sender = " + messageDetails.get("S_ID") +" name = " + messageDetails.get("name"));
		Message msg = msgHandler.obtainMessage(81, messageDetails);
		msgHandler.sendMessage(msg);
	}

	public void receivedStreamMetaDataForStreamId(String streamId, String initiatorName, String frameRate, String height, String ip, String startTs, String state, String width, CustomHashMap users)
	{
		receivedServerPing();

		// users must be non-null, because entrySet() is called on it for the log line.
		DevLogger.logInfo("XMPPClient  meta data streamId = " + streamId + " ip = " + ip  + " users = " + users.entrySet().toString());

		String uName   =         org.apache.commons.a.b.b(org.apache.commons.a.b.d(initiatorName));

		LiveStreamInfo streamData = new LiveStreamInfo();

		streamData.setStreamId(streamId);
		streamData.setInitiatorName(uName);
		// Frame rate and height arrive one higher than stored and are shifted down, so height "10"
		// becomes 9 and "0" becomes -1. Width is not shifted.
		streamData.setFrameRate(Integer.valueOf(frameRate) - 1);
		streamData.setHeight(Integer.valueOf(height) - 1);
		streamData.setIp(ip);
		streamData.setStartTs(Long.valueOf(startTs));
		streamData.setState(Integer.valueOf(state));
		streamData.setWidth(Integer.valueOf(width));

		// values are sent one-based; clamp to zero after shifting
		if(streamData.getHeight() < 0)
			streamData.setHeight(0);

		if(streamData.getFrameRate() < 0)
			streamData.setFrameRate(0);

		LiveStreamParams params = new LiveStreamParams(streamData,users);

		Message msg = msgHandler.obtainMessage(82, params);
		msgHandler.sendMessage(msg);
	}

	public void receivedPresenceUserForStream(String streamId, String userId, String uName, int type)
	{

		receivedServerPing();

		String userName =  org.apache.commons.a.b.b(org.apache.commons.a.b.d(uName));

		DevLogger.logInfo("XMPPClient  data streamId = " + streamId + " userId = " + userId + " userName = " + userName +" presenceType = " + type);

		// Type 0 is handled as a join and 1 as a leave. Any other type posts message 90 with the
		// streamId.
		if(type == 0){

			// For this client's own userId the wake lock is released instead of posting an event.
			// userId must be non-null. A null myID never matches.
			if(userId.equals(myID))
			{
				releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			else
			{
				receivedUserJoinedForStream(streamId, userId,userName);
			}
		}
		else if (type == 1){

			if(userId.equals(myID))
			{
				releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
			else
			{
				receivedUserLeftForStream(streamId,userId);
			}
		}
		else
		{
			Message msg = msgHandler.obtainMessage(90, streamId);
			msgHandler.sendMessage(msg);
		}
	}

	public void receivedUserJoinedForStream(String streamId,String userId, String userName)
	{
		ContactLabel lbl = new ContactLabel(streamId,userId,userName);
		Message msg = msgHandler.obtainMessage(83, lbl);
		msgHandler.sendMessage(msg);
	}

	public void receivedUserLeftForStream(String streamId,String userId)
	{
		ContactLabel lbl = new ContactLabel(streamId,userId);
		Message msg = msgHandler.obtainMessage(84, lbl);
		msgHandler.sendMessage(msg);
	}

	public void receivedFollowRequestForUser(String userId)
	{
		receivedServerPing();
		Message msg = msgHandler.obtainMessage(85, userId);
		msgHandler.sendMessage(msg);
	}

	public void receivedUnfollowRequestForUser(String userId)
	{
		receivedServerPing();
		Message msg = msgHandler.obtainMessage(86, userId);
		msgHandler.sendMessage(msg);
	}

	public void receivedStreamsList(CustomHashMap streamsList)
	{
		receivedServerPing();
		Message msg = msgHandler.obtainMessage(92, streamsList);
		msgHandler.sendMessage(msg);
	}

	public void receivedCoinRedeemStatus(String diamondCount,String credits)
	{
		receivedServerPing();
		// The key holds credits and the value holds the diamond count, the reverse of the
		// parameter order.
		KeyValue dataCount = new KeyValue(credits,diamondCount);
		DevLogger.logInfo("COINS2DIAMOND    coins balance  = " + dataCount.key + " Diamond Count = " + dataCount.value);
		Message msg = msgHandler.obtainMessage(91, dataCount);
		msgHandler.sendMessage(msg);
	}

	public void receivedBasicMyLiveAccountInfo(String id, String uName, String icon,String name, String lastBrocastTs, String diamondCount, String coinBalance, String followerCount, String followingCount,String description)
	{
		receivedServerPing();
		String userName =  org.apache.commons.a.b.b(org.apache.commons.a.b.d(uName));

		DevLogger.logInfo("XMPPClient  receivedBasicMyLiveAccountInfo " + "  id = " + id + " coinsCount = " + coinBalance + " diamondsCount = " + diamondCount );
		// All count and timestamp strings must be numeric, or valueOf throws before anything is
		// posted.
		SliqLiveBroadcasterUserAllDetails broadcasterBasicAllInfo = new SliqLiveBroadcasterUserAllDetails(id, userName, icon,name, Long.valueOf(lastBrocastTs), Integer.valueOf(diamondCount), Integer.valueOf(coinBalance), Integer.valueOf(followerCount), Integer.valueOf(followingCount));

		broadcasterBasicAllInfo.setTagline(description);

		Message msg = msgHandler.obtainMessage(88, broadcasterBasicAllInfo);
		msgHandler.sendMessage(msg);
	}

	public void receivedFullMyLiveAccountInfo(String id, String uName, String icon,String name, String lastBrocastTs, String diamondCount, String coinsCount, CustomHashMap viewerBadge, CustomHashMap followersCount,String description)
	{
		receivedServerPing();
		String userName =  org.apache.commons.a.b.b(org.apache.commons.a.b.d(uName));

		DevLogger.logInfo("XMPPClient  receivedFullMyLiveAccountInfo " + "  id = " + id);
		SliqLiveBroadcasterUserAllDetails broadcasterFullAllInfo = new SliqLiveBroadcasterUserAllDetails(id, userName, icon,name, Long.valueOf(lastBrocastTs), Integer.valueOf(diamondCount), Integer.valueOf(coinsCount), viewerBadge, followersCount);
		broadcasterFullAllInfo.setTagline(description);
		Message msg = msgHandler.obtainMessage(89, broadcasterFullAllInfo);
		msgHandler.sendMessage(msg);

	}



	private void updateLocationDetails(LiveStreamInfo userObject)
	{
		// The device location is looked up only while myID is null. Otherwise the coordinates are
		// zeroed and the location text is emptied.
		if( myID != null )
		{
			userObject.setLongitude(0.0);
			userObject.setLatitude(0.0);
			userObject.setLocation("");
		}
		else
		{
			boolean isGPSEnabled ;
			boolean isNetworkEnabled ;

			LocationManager locationManager = (LocationManager) baseContext.getSystemService(Context.LOCATION_SERVICE);
			isGPSEnabled = locationManager .isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// The fallback order is GPS, then network, then the best provider. enabledOnly=false
			// means a disabled provider can still be picked.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			DevLogger.logInfo("XMPPClient GPS location = " + location + " isGPSEnabled = " + isGPSEnabled + " isNetworkEnabled = " + isNetworkEnabled);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			DevLogger.logInfo("XMPPClient NETWORK location = " + location + " isGPSEnabled = " + isGPSEnabled + " isNetworkEnabled = " + isNetworkEnabled);
			if (location == null) {
				location = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
				DevLogger.logInfo("XMPPClient 123 location = " + location + " isGPSEnabled = " + isGPSEnabled + " isNetworkEnabled = " + isNetworkEnabled);
			}

			if(location != null)
			{
				// Coordinates are set before geocoding. If the geocoder throws or returns no
				// address (get(0) fails), the coordinates stay set and the location text is left
				// unchanged.
				try{
					userObject.setLongitude(location.getLongitude());
					userObject.setLatitude(location.getLatitude());
					Geocoder gcd = new Geocoder(baseContext, Locale.getDefault());
					List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);


					DevLogger.logInfo("XMPPClient locale = " + addresses.get(0).getLocale() + " locality = " + addresses.get(0).getLocality() + " countryName = " + addresses.get(0).getCountryName());
					DevLogger.logInfo("XMPPClient  Longitude = " + location.getLongitude() + " Latitude = " + location.getLatitude());

					userObject.setLocation(addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName());
				}
				catch(Exception e)
				{
					DevLogger.logNotice("XMPPClient  Execption while getting location");
					e.printStackTrace();
				}
			}
			else
			{
				DevLogger.logInfo("XMPPClient location = " + location);
				userObject.setLocation("");
			}
		}
	}
}
