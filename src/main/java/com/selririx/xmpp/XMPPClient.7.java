package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.model.StreamInfo;
import com.selririx.android.model.UserProfile;
import com.selririx.android.model.VideoStream;
import com.selririx.android.cliyp.DeleteAccountListener;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.MediaStorage;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.upload.ProfileUploadTask;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.selririx.videocontrol.CallController;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs as its own thread and receives callbacks from accounts, location, profile upload and
 * download, transfers and registration. handleLoginStatus is where queued work is resent after a
 * session comes up.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener,
		LocationListener, Handler.Callback, ProfileDownloadCallback, ProfileUploadListener, ZipDownloadListener, ServerTimeListener, CountryParamsListener, PhoneModelsAspectRatioListener, ContentChangeListener, AuthCodeListener, ContactIdListener, DownloadListener, UploadListener, ParseHandler {

	private CallInfo callRequestdetailsForAfterLogin;
	private LoginStatusListener loginlistener;
	private Handler msgHandler;
	private LiveStreamSession pendingStreamDetails;
	private String myID = null;
	/**
	 * Volatile so that a new status written here is visible to other threads that read it without
	 * locking.
	 */
	private volatile int loginStatus = -1;
	private int currentPingCount = -1;
	private boolean isRosterUptoDate = false;
	private ConnectionDetails connectionInfo = null;
	private CallInfo pendingCall = null;
	private XmppCallListener callListener = null;
	private CallController controller = null;
	private boolean firstSyncInProgress = false;
	boolean isCurrentNetworkWifi = false;
	String activeNeworkName = "";
	private HashMap<String, HashMap<String, ArrayList<SliqLiveBroadcasterStream>>> streamsList = null;
	private HashMap<String, HashMap<String, ArrayList<Listing>>> searchContactsList = null;
	private boolean launchedMainScreenFragmentDueToPush = false;
	private MainFragmentActivity mainActivity = null;
	public boolean isUserOrGroupProfileDownloadInProgress = false;
	private SliqLiveBroadcasterStream nextStreamDetails = null;
	private ContactEntry nextNotificationCallDetails = null;
	public ContactsDatabaseHelper friendsDataBase = null;
	private DeleteAccountListener deleteAccountListener = null;
	private Context baseContext;
	public HashMap<String, String> onlineUsersList;
	private ArrayList<VideoStream> pendingThumbnailDownloads;
	private HashMap<Integer, ProcessingRequest> processingRequests;

	/**
	 * Status 0 means the login succeeded and any other value means it failed. On success the
	 * queues are rebuilt from the database and resent. On failure the queues are cleared and
	 * anything waiting for login is failed.
	 */
	private void handleLoginStatus(Integer status) {
		Logger2.logInfo("XMPPClient MSG_LOGIN_STATUS status = " + status);
		loginStatus = status;

		// A screen opened by a push is pushed back only when the login fails. The flag is cleared
		// so this happens once.
		if ((launchedMainScreenFragmentDueToPush) && (status != 0)) {
			launchedMainScreenFragmentDueToPush = false;
			if (mainActivity != null) {
				mainActivity.moveTaskToBack(true);
				mainActivity = null;
			}

		}

		if (loginlistener != null)
			loginlistener.onStatusChanged(status);

		if (status == 0) {

			isCurrentNetworkWifi = DevUtil.isWifiConnected(baseContext);

			if (isCurrentNetworkWifi) {
				WifiManager wifiManager = (WifiManager) baseContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// Stored as the platform returns it, which may include surrounding quotes.
				String name = wifiInfo.getSSID();
				activeNeworkName = name;

			} else {
				int networkType = NetworkStateListener
						.getInstance(baseContext).getActiveNetworkType();
				activeNeworkName = NetworkStateListener.getNetworkName(networkType);
			}

			SharedPreferences preferences = baseContext
					.getSharedPreferences("Cliyp", 0);
			Logger2.logInfo("XMPPClient  isWifi = " + isCurrentNetworkWifi
					+ " networkName = " + activeNeworkName);
			if (connectionInfo != null) {
				Logger2.logInfo("XMPPClient  callBitRate = "
						+ connectionInfo.getCurrentCallBitRate()
						+ " callEngineVersion = "
						+ connectionInfo.getPeerCallEngineVersion()
						+ " RelayIpPassed = "
						+ connectionInfo.isRelayInfoPassedOtherPaeer()
						+ " callState = " + controller.getCallStateMachine().getState());
				// Relay details are sent only while the peer has not yet received them. Otherwise
				// the code checks whether the call was buffering.
				if ((connectionInfo.getLocalRelayIP() != null)
						&& (!connectionInfo.isRelayInfoPassedOtherPaeer())) {
					sendRelayIpPortDetails(
							connectionInfo.getLocalRelayIP(),
							String.valueOf(connectionInfo.getLocalRelayPort()));
				} else {
					// the call was buffering when the session dropped: schedule a connection restart
					if ((connectionInfo.getCurrentCallBitRate() <= 0.1)
							&& (connectionInfo.getBufferingStartedAt() > 0L)) {
						long bufferStartAt = connectionInfo
								.getBufferingStartedAt();
						long curretTime = System.currentTimeMillis();
						long diff = curretTime - bufferStartAt;
						Logger2.logInfo("XMPPClient  bufferStartAt = "
								+ bufferStartAt + " curretTime = " + curretTime
								+ " diff = " + diff);
						long restartTime = 2000L;
						// A restart is aimed at about 12 s after buffering began. With buffering
						// started 4000 ms ago the delay is 12000 - 4000 = 8000 ms. Outside 1000 to
						// 10000 ms the fixed 2000 ms delay is used.
						if ((diff <= 10000L) && (diff >= 1000L)) {
							restartTime = 12000L - diff;
						}
						Logger2.logInfo("XMPPClient  schedule restartConnection = "
								+ restartTime);
						// Any restart already queued is dropped first, so only one restart is ever
						// pending.
						msgHandler.removeMessages(66);
						msgHandler.sendEmptyMessageDelayed(66, restartTime);
					}
				}

				connectionInfo
						.setRecentlyLoginTime(System.nanoTime() / 1000000L);
			}
			if (isThereAnyPendingGetContactsRequesIsThere()) {
				Logger2.logInfo("XMPPClient closing cycle due to new session started processingContactsList is null");
				setSyncContacts();
			}
			// Runs before processingRequests is cleared below.
			storePendingCallInLocal();

			// processingRequests is guarded by locking on itself, and every access here takes that
			// lock.
			synchronized (processingRequests) {
				processingRequests.clear();
			}

			pendingThumbnailDownloads.clear();
			streamsList.clear();
			searchContactsList.clear();

			int reSendSharedVideosCount = friendsDataBase.syncTable.getPendingVideoCount();
			int chatHistoryCount = friendsDataBase.statusTable.getChatHistoryCount();
			Logger2.logInfo("XMPPClient reSendSharedVideosCount = "
					+ reSendSharedVideosCount + " chatHistoryCount = "
					+ chatHistoryCount);

			// Only videos whose sender is this user are queued again, as request type 1.
			for (int i = 0; i < reSendSharedVideosCount; ++i) {
				VideoStream info = friendsDataBase.syncTable.getPendingVideo(i);
				Logger2.logInfo("XMPPClient video title = "
						+ info.getStreamTitle());
				if (myID.equals(info.getSenderId())) {
					placeRequestAtProcessingRequests(1, info);
				}
			}

			int ChatCount = friendsDataBase.syncTable.getPendingStreamChatCount();

			for (int i = 0; i < ChatCount; ++i) {
				UserProfile userProfile = friendsDataBase.syncTable.getPendingStreamChat(i);
				Logger2.logInfo("XMPPClient video stram chat = "
						+ userProfile.getEmail());
				sendVideoStreamingChat(userProfile);

			}

			ArrayList<ContactInfo> blockingContactList = friendsDataBase.memberTable.getPendingBlockedContacts();

			if (blockingContactList != null) {
				for (int i = 0; i < blockingContactList.size(); i++) {
					blockContactRequest(new ContactKey(blockingContactList
							.get(i).getJid(), blockingContactList.get(i)
							.getName()));
				}
			}

			ArrayList<ContactInfo> unblockingContatcList = friendsDataBase.memberTable.getPendingUnblockedContacts();

			if (unblockingContatcList != null) {
				for (int i = 0; i < unblockingContatcList.size(); i++) {
					unblockContactRequest(new ContactKey(unblockingContatcList
							.get(i).getJid(), unblockingContatcList.get(i)
							.getName()));
				}
			}

			resendUnSuccessfullRequests();
			if (pendingCall != null) {
				Logger2.logInfo("XMPPClient pendingCall adding into processingRequests not it become null");
				// Type 6 carries a CallInfo payload, as storePendingCallForAnalyticLog casts it.
				// The field is cleared so the call is queued once.
				placeRequestAtProcessingRequests(6, pendingCall);
				pendingCall = null;
			}
			currentPingCount = 0;
			// Groups are synced only when no friends update request is outstanding.
			boolean isPendingGetFriendsUpdates = triggerFriendsUpdateRequest();
			if (!isPendingGetFriendsUpdates) {
				checkGroupsAndSync();
			}
			checkAndUpdateWalletBalance();
			checkAndSendAnalyticLog();
			if (callRequestdetailsForAfterLogin != null) {
				Logger2.logInfo("XMPPClient login success found in pending callRequestdetailsForAfterLogin and starting call");
				startCallRequest(callRequestdetailsForAfterLogin);
				callRequestdetailsForAfterLogin = null;
			}

			receivedServerPing();

			scheduleAlaramManagerWakupReceiver();

			long lastSyncTimeStamp = preferences.getLong("lastSyncTimeStamp",
					-1);
			// Both the default -1 and 0 count as never synced.
			if (lastSyncTimeStamp < 1) {
				syncInfotainmentNCQ(10000);
			}

			ArrayList<Profile> chatMessage = friendsDataBase.statusTable
					.getPendingChats();
			if (chatMessage != null) {
				for (int i = 0; i < chatMessage.size(); ++i) {
					chatMessage.get(i).setAvatarUrl(
							org.apache.commons.a.b.a(chatMessage.get(i)
									.getAvatarUrl()));
					chatMessage.get(i).setAvatarUrl(
							org.apache.commons.a.b.c(chatMessage.get(i)
									.getAvatarUrl()));
					Logger2.logInfo("XMPPClient sending chat " + i + " to = "
							+ chatMessage.get(i).getEmail() + " chatContect = "
							+ chatMessage.get(i).getAvatarUrl() + " type = "
							+ chatMessage.get(i).getLevel());
					// Level 1 goes out as an emoticon. Other levels map to a message type, and any
					// unlisted level falls back to 201.
					if (chatMessage.get(i).getLevel() == 1) {
						sendEmoticonChat(chatMessage.get(i));
					} else {
						int type = 201;
						if (chatMessage.get(i).getLevel() == 3) {
							type = 202;
						} else if (chatMessage.get(i).getLevel() == 5) {
							type = 204;
						} else if (chatMessage.get(i).getLevel() == 4) {
							type = 203;
						} else if (chatMessage.get(i).getLevel() == 6) {
							type = 205;
						} else if (chatMessage.get(i).getLevel() == 8) {
							type = 207;
						} else if (chatMessage.get(i).getLevel() == 6) {
							type = 205;
						}

						sendChatMsgLocal(chatMessage.get(i), type, false);
					}
				}
			}

			ArrayList<Profile> readAckMessage = friendsDataBase.statusTable
					.getPendingReadAcks();
			if (readAckMessage != null) {
				for (int i = 0; i < readAckMessage.size(); ++i) {
					sendReadChatAck(
							new ContactKey(readAckMessage.get(i).getEmail(),
									readAckMessage.get(i).getPhone()),
							readAckMessage.get(i).getName());
				}
			}

			downloadFileFromS3();

			// The contact count is not sent while the first sync is still running.
			if (!isFirstSyncInProgress()) {
				sendContactsCountToServer();
			}

			sendMetaDataToServer();
			PackageInfo pInfo = null;
			// Stays 0 if the package lookup fails. When nothing is stored either, 0 equals 0 and
			// no request is made.
			int versionCode = 0;
			try {
				pInfo = baseContext.getPackageManager().getPackageInfo(
						baseContext.getPackageName(), 0);
				versionCode = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			int miscVersion = preferences.getInt("miscParamsVersion", 0);
			if (versionCode != miscVersion) {
				Logger2.logNotice("RequestMiscParams ---- call again ver code = "
						+ versionCode + " Misc Version = " + miscVersion);
				requesListOfPhoneModelsAspectRatioIssue();
			}

			checkApplicationVersionForUpdate();
			// Queues message 78 for 15 s from now and replaces any that is already pending.
			msgHandler.removeMessages(78);
			msgHandler.sendEmptyMessageDelayed(78, 15000);

			checkPendingConatcsandGroupProfiles2Download();
			checkPendingGroupProfiles2Upload();
			checkMyProfile2Upload();
			checkForceContactsSync();

			Logger2.logInfo(" SYNCCCC getUserBasicInfo = " + myID);

			// Defaults to true, so account info is fetched only after the flag has been stored as
			// false.
			Boolean isArrayListEmpty = preferences.getBoolean(
					"settingProfileFirstTime", true);

			Logger2.logInfo(" SYNCCCC Setting Profile First Time  = "
					+ isArrayListEmpty);
			if (!isArrayListEmpty) {
				Logger2.logInfo(" SYNCCCC get Profile Info .. on Login  = ");
				getUserBasicLiveAccountInfo(myID);
			}
			
			// When a broadcast controller exists, its live session is announced again. Otherwise
			// the last stored broadcast id is ended on the server.
			if (LiveStreamBroadcastController.getInstance() != null) {
				LiveStreamSession liveStrean = LiveStreamBroadcastController.getLiveStreamSession();
				if (liveStrean != null && liveStrean.getSessionId() != null) {
					Logger2.logInfo("XMPPClient some broadcast is in progress streamId = "
							+ liveStrean.getSessionId());
					sendBeginStream(liveStrean.getSessionId());
				}
			} else {
				String liveBoradcastStreamId = preferences.getString(
						"lastLiveBroadcastStreamID", null);
				Logger2.logInfo("XMPPClient lastLiveBroadcastStreamID = "
						+ liveBoradcastStreamId);
				if (liveBoradcastStreamId != null
						&& !liveBoradcastStreamId.equals("")
						&& liveBoradcastStreamId.length() > 2) {
					sendEndBroadcast(liveBoradcastStreamId);
					
				}
			}

			if (pendingStreamDetails != null) {
				// Identity check: begin is sent only if the pending session is still the
				// controller's current one. It is cleared either way.
				if (pendingStreamDetails == LiveStreamBroadcastController.getLiveStreamSession()) {
					sendBeginBroadcast(pendingStreamDetails);
				}
				pendingStreamDetails = null;
			}
			nextStreamDetails = null;
			nextNotificationCallDetails = null;
			
		}

		if (status != 0) {
			if (isThereAnyPendingGetContactsRequesIsThere()) {
				Logger2.logInfo("XMPPClient closing cycle due to login failing processingContactsList is null");
				setSyncContacts();
			}

			// -1000 means no request of that type is being processed.
			if (getRequestIdForRequestType(14) != -1000) {
				if (deleteAccountListener != null)
					deleteAccountListener.resetSearch();
			}

			isRosterUptoDate = false;

			// Status 5 is the only failure that does not log out.
			if (status != 5) {
				Logger2.logInfo("XMPPClient logout called MSG_LOGIN_STATUS");
				logoutXMPP();
			}

			storePendingCallInLocal();

			synchronized (processingRequests) {
				processingRequests.clear();
			}

			pendingThumbnailDownloads.clear();

			onlineUsersList.clear();
			currentPingCount = -1;

			// A call waiting for login is failed with -1 for status -222 and -4 for every other
			// failure, then dropped.
			if (callRequestdetailsForAfterLogin != null) {
				if (callListener != null) {
					if (status == -222) {
						callListener.onMessage(-1,
								callRequestdetailsForAfterLogin);
					} else {
						callListener.onMessage(-4,
								callRequestdetailsForAfterLogin);
					}
				}
				Logger2.logInfo("XMPPClient login failed and found in pending callRequestdetailsForAfterLogin so clearing");
				callRequestdetailsForAfterLogin = null;
			}

			if (pendingStreamDetails != null) {
				if (pendingStreamDetails == LiveStreamBroadcastController.getLiveStreamSession()) {
					// Only the session still owned by the controller gets error -107.
					LiveStreamBroadcastController.getInstance().getErrorCallback().onError(-107);
				}
				pendingStreamDetails = null;
			}
			
			nextStreamDetails = null;
			nextNotificationCallDetails = null;

		} else {
			// The own id is loaded only after a successful login and only if not already set.
			if (myID == null) {
				initMyIdDetails();
			}
		}

	}

	/**
	 * Uploads the own profile image while the stored pending flag is set. Images of 5 bytes or
	 * less are not uploaded.
	 */
	private void checkMyProfile2Upload() {

		SharedPreferences preferences = baseContext.getSharedPreferences(
				"Cliyp", Activity.MODE_PRIVATE);
		Boolean myProfileSyncPending = preferences.getBoolean(
				"myProfileUploadPending", false);
		if (myProfileSyncPending) {
			// The own profile is looked up under this fixed id together with the XMPP host.
			ContactKey contactKey = new ContactKey("123456789012345678",
					ServerConfig.xmppHost);
			Listing s3profile = getInstanse().friendsDataBase
					.getContactById(contactKey);
			String contactCountryCode = preferences.getString("countryISOCode",
					"IN");
			String username = preferences.getString("username", null);
			if (s3profile != null) {
				Logger2.logNotice("UploadProfileToS3 Profile pic byte array length = "
						+ s3profile.getWaveform().length);

				Logger2.logNotice("" + " UploadProfileToS3 -- " + "myId = "
						+ username);
				if (s3profile.getWaveform().length > 5) {
					new ProfileUploadTask(baseContext, this, username,
							s3profile.getWaveform(), username).execute((Void) null,
							(Void) null, (Void) null);
				}
			}
		}

	}

	/**
	 * Forces a contact sync when the previous login was 14 or more days ago. A stored value of -1
	 * means no earlier login, and no sync is forced.
	 */
	private void checkForceContactsSync() {
		SharedPreferences preferences = baseContext.getSharedPreferences(
				"Cliyp", Activity.MODE_PRIVATE);
		long lastLoginTime = preferences.getLong("lastLoginTime", -1);
		long currentTime = System.currentTimeMillis();
		// 2*7*24*60*60*1000 = 1,209,600,000 is computed in int arithmetic and still fits. Another
		// factor could overflow before the value is widened to long.
		long bufferInMs = 2 * 7 * 24 * 60 * 60 * 1000;

		if (lastLoginTime != -1) {
			if ((currentTime - lastLoginTime) >= bufferInMs) {
				Logger2.logNotice("XMPPClient  Last login happened more than 14 days ago... Forcing Contact Sync Now");
				syncRefreashUpdatedPhoneContactsWithServer(true);
			}
		}

		// Written on every call, so the 14 days always count from the previous login.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong("lastLoginTime", currentTime);
		edit.commit();
	}

	private void checkPendingGroupProfiles2Upload() {

		Playlist pendingGroup = friendsDataBase.groupTable
				.getPendingUploadGroup();
		if (pendingGroup != null) {
			SharedPreferences preferences = baseContext.getSharedPreferences(
					"Cliyp", Activity.MODE_PRIVATE);
			Logger2.logNotice("XMPPClient  Upload Pending Profile For GROUP "
					+ pendingGroup.getDescription() + " Group Id = "
					+ pendingGroup.getName());

			String contactCountryCode = preferences.getString("countryISOCode",
					"IN");

			new ProfileUploadTask(baseContext, this, "Group",
					pendingGroup.getData(), pendingGroup.getName())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	/**
	 * Starts at most one user download and one group download per call. The old local file is
	 * deleted even when the download is then skipped because another is running or the first sync
	 * is in progress.
	 */
	public void checkPendingConatcsandGroupProfiles2Download() {

		Listing pendingUser = friendsDataBase.getPendingDownloadContact();
		Playlist pendingGroup = friendsDataBase.groupTable
				.getPendingDownloadGroup();
		if (pendingUser != null) {
			Logger2.logNotice("XMPPClient  Download Pending Profile For User "
					+ pendingUser.getTitle());

			// Any stale file is removed so the download writes a fresh copy.
			File file = new File(MediaStorage.getSentImagesDir()
					+ File.separator + "SliQ_profile_" + pendingUser.getTitle()
					+ ".jpg");

			if (file.exists()) {
				Logger2.logNotice("DeleteLocalFile ........ before downloading for "
						+ pendingUser.getTitle());
				file.delete();
			}

			if (!isUserOrGroupProfileDownloadInProgress && !firstSyncInProgress) {
				new ProfileDownloadTask(baseContext, this,
						pendingUser.getPath(), file.getAbsolutePath(),
						pendingUser, "individual")
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Logger2.logNotice("XMPPClient  Already Profile Download in progress FirstSynccccc 111= "
						+ firstSyncInProgress);
			}
		} else {
			Logger2.logNotice("XMPPClient  No more Pending User Profiles to Downlaod");
		}
		if (pendingGroup != null) {
			Logger2.logNotice("XMPPClient checkingGroupPath Download Pending Profile For GROUP "
					+ pendingGroup.getDescription()
					+ " Group Id = "
					+ pendingGroup.getName()
					+ " Path = " + pendingGroup.getCover());

			File file = new File(MediaStorage.getSentImagesDir()
					+ File.separator + "Group_profile_"
					+ pendingGroup.getName() + ".jpg");

			if (file.exists()) {
				Logger2.logNotice("DeleteLocalFile ........ before downloading for "
						+ pendingGroup.getName());
				file.delete();
			}

			if (!isUserOrGroupProfileDownloadInProgress && !firstSyncInProgress) {
				new ProfileDownloadTask(baseContext, this,
						pendingGroup.getCover(), file.getAbsolutePath(),
						pendingGroup.getName(), "group")
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Logger2.logNotice("XMPPClient  Already Profile Download in progress FirstSynccccc 222= "
						+ firstSyncInProgress);
			}
		} else {
			Logger2.logNotice("XMPPClient  No more Pending Group Profiles to Downlaod.");
		}
	}

	public void uploadFileToS3() {
		friendsDataBase.statusTable.uploadPendingFiles();
	}

	public void downloadFileFromS3() {
		friendsDataBase.statusTable.downloadPendingFiles();
	}

	public void handleShowMissCall() {
		if (callListener != null)
			callListener.onConnected();
		sendNotification();
	}

	
	/**
	 * Writes the call in the request queue, if any, to the call log as a hidden entry carrying the
	 * given note.
	 */
	private void storePendingCallForAnalyticLog(String analyticsNote) {

		int requestId = getRequestIdForRequestType(6);

		// -1000 means no call request is queued.
		if (requestId != -1000) {
			ProcessingRequest pendingrequest = null;
			synchronized (processingRequests) {
				pendingrequest = processingRequests.get(requestId);
			}

			if (pendingrequest != null) {
				CallInfo callInfo = (CallInfo) pendingrequest.payload;
				Logger2.logInfo("There is a pending call need to log for requestId = "
						+ requestId + " callId = " + callInfo.getUrl());

				StreamInfo streamInfoToLog = new StreamInfo(callInfo.getUrl(),
						0, 0, callInfo.getPayload(), 200, analyticsNote, false,
						0L, DevUtil.getLocalIpAddress2(), "0", "0", 0, false);
				streamInfoToLog.setHidden(true);
				int add2AliasTabe = friendsDataBase.aliasTable
						.addCallLog(streamInfoToLog);

				// Any return other than 0 is treated as a failed insert.
				if (add2AliasTabe != 0) {
					Logger2.logInfo("XMPPClient ******* storePendingCallForAnalyticLog ************** falied to add into DB");
				}
			}
		}
	}

	/**
	 * A queued request. It starts with isPending false, and its payload type depends on
	 * requestType.
	 */
	final class ProcessingRequest {
		public int requestType;
		public Object payload;
		public long timestamp;
		public boolean isPending;

		public ProcessingRequest(int request, Object pay, long time) {
			this.isPending = false;
			this.requestType = request;
			this.payload = pay;
			this.timestamp = time;
		}
	}

	final class KeyValue2 {
		public String key;
		public String value;

		public KeyValue2(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	final class ContactRecord {
		public String name;
		public String number;
		public String third;
	}

	final class StringPair {
		public String email = "";
		public boolean status = false;

		public StringPair(String email, boolean status) {
			this.email = email;
			this.status = status;
		}

	}

	final class StringTriple {
		public String contactId;
		public String resource;
		public String host;

		public StringTriple(String jid, String resor, String hst) {
			this.contactId = jid;
			this.resource = resor;
			this.host = hst;
		}
	}

	final class ContactEntry {
		public Listing contact;
		public String name;
		public String callId;
		boolean active;

		public ContactEntry(Listing contact, String name, String callId,
				boolean active) {
			this.contact = contact;
			this.name = name;
			this.callId = callId;
			this.active = active;
		}
	}

	final class ContactState {
		public Profile contact;
		public int attempts;
		public boolean enabled;

		public ContactState(Profile entry, int tries, boolean flag) {
			this.contact = entry;
			this.attempts = tries;
			this.enabled = flag;
		}
	}

	final class AccountSettings {
		public String callerId;
		public String callId;
		public String description;
		public boolean audioEnabled;
		public boolean videoEnabled;
		public boolean hidden;
		public String description2;
		public boolean isHidden2;
		public String[] codecs;
		public String[] emails;
		public String[] tags;
		public String[] extras;
		public String[] keys;
		public String[] values;
		public boolean deleted;
		public boolean isDeleted;
		public String avatarUrl;
		public boolean isHidden;
		public boolean isVerified;
		public String avatar;
	}

}
