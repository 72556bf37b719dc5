package com.selririx.xmpp;
import android.accounts.OnAccountsUpdateListener;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Handler;
import com.selririx.android.cliyp.Dismissible;
import com.selririx.android.model.CallAnalyticLog;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ChatMessage;
import com.selririx.android.model.Contact;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.GroupMemberRequest;
import com.selririx.android.model.SharedFriend;
import com.selririx.android.model.StreamInfo;
import com.selririx.android.model.SyncRecord;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener, Handler.Callback, ProfileDownloadCallback,
								ProfileUploadListener, ZipDownloadListener, ServerTimeListener,
								CountryParamsListener,
								PhoneModelsAspectRatioListener, ContentChangeListener, AuthCodeListener, ContactIdListener, DownloadListener, UploadListener, ParseHandler{

	private Handler msgHandler;
   	private boolean isRosterUptoDate = false;
	private ServiceCallbacks loginlistener;
	private CallScreenOpener serviceListener;
	private String myID = null;
	private String password = null;
	/**
	 * -1 until a login starts; -555 while a login attempt is running.
	 */
	private volatile int loginStatus = -1;
	/**
	 * Pending server requests keyed by request id, removed when their ack arrives. Lookups lock on
	 * the map itself.
	 */
	private HashMap<Integer, ProcessingRequest> processingRequests;
	/**
	 * Milliseconds, compared against System.currentTimeMillis.
	 */
	private int waitTimeAssumeFailedDelivere = 20000;
	private SessionListener callListener = null;
	/**
	 * Maps a contact id to an online flag kept as a decimal string.
	 */
	public HashMap<String, String> onlineUsersList;
	private StanzaFilter chatListener = null;
	private boolean contactsThreadStarted = false;

	/**
	 * Default of 240 (4*60); the stored value replaces it in initMyIdDetails.
	 */
	private int serverPingInterval = 4*60;
    private int cellularClientPingInterval = 0;
    private int wifiClientPingInterval = 0;

	private boolean firstSyncInProgress = false;
	private int loginFailedAtFirstSync = 0;
	private boolean skipNetworkCheckForLogin = false;
    private RosterListener searchContactsListener = null;
     /*
	database handler for contacts, friends, chats, groups and streams
	*/
	public ContactsDatabaseHelper friendsDataBase = null;
	private Dismissible deleteAccountListener = null;
	private Context baseContext;

	final class ChatRequest{
		public ChatMessage message;
		public int status;
		public boolean pending;

		public ChatRequest(ChatMessage message, int status, boolean pending){
			this.message = message;
			this.status = status;
			this.pending = pending;
		}
	}

	final class TextFlag{
		public TextFlag(String text, boolean enabled){
			this.text = text;
			this.enabled = enabled;
		}
		public String text = "";
		public boolean enabled = false;
	}

	final class ContactRequest{
		public Contact contact;
		public String key;
		public String value;
		boolean enabled;

		public ContactRequest(Contact contact, String key, String value, boolean enabled){
			this.contact = contact;
			this.key = key;
			this.value = value;
			this.enabled = enabled;
		}
	}

	final class GroupInfo{
		public String id;
		public String[] memberIds;
		public String[] memberNames;
		public String[] adminIds;
		public String[] phoneNumbers;
		public String[] avatarUrls;
		public String[] statuses;
		public String name;
		public String description;
		public String ownerId;
		public boolean isAdmin;
		public boolean isMuted;
		public boolean isActive;
		public boolean isBlocked;
		public boolean isHidden;
		public boolean isPinned;
		public boolean isArchived;
		public boolean isVerified;
		public String createdAt;
		public String updatedAt;
	}

	final class ProcessingRequest{
		public boolean acknowledged = false;
		public int requestType;
		public Object payload;
		/**
		 * Creation time in milliseconds; it drives age-based retransmission.
		 */
		public long timestamp;

		public ProcessingRequest(int requestType, Object payload, long timestamp){
			this.requestType = requestType;
			this.payload = payload;
			this.timestamp = timestamp;
		}
	}

	final class AckDetails{
		public String requestId;
		public String status;
		public String details;

		public AckDetails(String requestId, String status, String details){
			this.requestId = requestId;
			this.status = status;
			this.details = details;
		}
	}

	final class UserDetails{
		public String userId;
		public String name;
		public String number;
	}

	final class KeyValuePair{
		public String key;
		public String value;

		public KeyValuePair(String key, String value){
			this.key = key;
			this.value = value;
		}
	}

	public void receivedRequestAckCallback(AckDetails ackDetails) {
		// The ack id must be a decimal string; anything else throws NumberFormatException before
		// any request is looked up.
		Integer reqId = Integer.valueOf(ackDetails.requestId);
		Logger2.logInfo("XMPPClient [ANALYTICS] processingRequests count = "+processingRequests.size()
				+"   reqId = "+reqId+" status = "+ackDetails.status);
		ProcessingRequest requestDetail;
		// Only the lookup is locked; the handling below runs outside the lock and relies on
		// deleteRequestId to remove entries.
		synchronized(processingRequests){
			requestDetail = processingRequests.get(reqId);
		}
		if(requestDetail != null){
			Logger2.logInfo("XMPPClient request type = "+requestDetail.requestType);
			switch (requestDetail.requestType) {
				// The entry is only marked acknowledged, not removed;
				// getUsersDoneRemoveFromPendingRequests removes it once the friends list has
				// arrived.
				case 3:
					requestDetail.acknowledged = true;
					break;
				case 4: {
					Logger2.logInfo("XMPPClient MSG_TYPE_ADD_FRIENDS found ");
					requestDetail.acknowledged = true;
					// The pending row and the request entry are removed before the pending checks
					// below, so this acked request no longer counts as pending.
					friendsDataBase.deletePendingRequest(reqId);
					deleteRequestId(reqId);
					// Follow-up work starts only when no add or get request is pending and the
					// contacts thread hasn't started. A full send takes precedence over an updated
					// send; with neither flagged, blocked contacts are fetched next.
					if(!isThereAnyPendingAddContactsRequesIsThere() && !isThereAnyPendingGetContactsRequesIsThere()
							&& !contactsThreadStarted){
						SharedPreferences prefs = baseContext.getSharedPreferences("Cliyp", 0);
						boolean needToSendAllContacts = prefs.getBoolean("needToSendAllContactsToServer", false);
						Logger2.logInfo("XMPPClient needToSendAllContactsToServer = "+needToSendAllContacts);
						if(!needToSendAllContacts){
							boolean needToSendUpdatedContacts = prefs.getBoolean("needToSendUpdatedContactsToServer", false);
							Logger2.logInfo("XMPPClient needToUpdatedContactsToServer = "+needToSendUpdatedContacts);
							if(!needToSendUpdatedContacts){
								getBlockedContactsRequest();
							}else if(!contactsThreadStarted){
								triggerFriendsUpdateRequest();
							}
						}else if(!contactsThreadStarted){
							triggerFriendsUpdateRequest();
						}
					}
					friendsDataBase.contactsTable.refresh();
					rosterCompletedHandler();
					break;
				}
				case 6: {
					requestDetail.acknowledged = true;
					// A status of 0 leaves the call running. Other codes map to onCallFailed
					// reasons: 5 gives -3, 2 gives -2, and anything else gives -1.
					int status = Integer.parseInt(ackDetails.status);
					Logger2.logInfo("XMPPClient ackDetails.status = "+ackDetails.status);
					if(status != 0){
						CallInfo call = (CallInfo) requestDetail.payload;
						deleteRequestId(reqId);
						// With no call listener, the request is dropped without a failure
						// callback, an analytics row, or a disconnect log.
						if(callListener != null){
							String reason;
							if(status == 5){
								callListener.onCallFailed(-3, call);
								reason = "BlockedByOtherParty";
							}else if(status == 2){
								callListener.onCallFailed(-2, call);
								reason = "UserNotInSliq";
							}else{
								callListener.onCallFailed(-1, call);
								reason = "ReceviedErrorFromServer";
							}
							int networkTypeId = NetworkStateListener.getInstance(baseContext).getNetworkType();
							String networkType = NetworkStateListener.getNetworkTypeName(networkTypeId);
							CallAnalyticLog analyticLog = new CallAnalyticLog(call.getRemoteUserId(), 0.0F, 0L, networkType, 200,
									reason, false, 0L, "", Long.toString(0L), Long.toString(0L), 0, false);
							analyticLog.setFailed(true);
							// addLog returning a non-zero value means the row was not stored; the
							// disconnect log is still sent.
							if(friendsDataBase.analyticsTable.addLog(analyticLog) != 0){
								Logger2.logInfo("XMPPClient ******* p2pDetailsRecivedCallback analytic ************** falied to add into DB");
							}
							sendCallDisconnectLogToServer(call.getCallDirection() == 0, call.getRemoteUserId(), myID, reason, "0", "0", networkType, "", "0",
									false, "0", "0", "0", "false", "N/A", "0");
						}
					}
					break;
				}
				case 11: {
					SyncRecord record = (SyncRecord) requestDetail.payload;
					friendsDataBase.syncTable.confirmAdd(record);
					deleteRequestId(reqId);
					break;
				}
				case 12: {
					SyncRecord record = (SyncRecord) requestDetail.payload;
					friendsDataBase.syncTable.confirmRemove(record);
					deleteRequestId(reqId);
					break;
				}
				case 14:
					Logger2.logInfo("XMPPClient MSG_TYPE_DELETE_ACCOUNT found ");
					deleteRequestId(reqId);
					((NotificationManager) baseContext.getSystemService("notification")).cancelAll();
					deleteAccountListener = null;
					getInstanse().stopXMPPAndStartRegistaion();
					break;
				case 15: {
					String callId = (String) requestDetail.payload;
					Logger2.logDebug("[ANALYTICS] got ack for MSG_TYPE_SEND_LOG_TO_SERVER for callId = "+callId);
					deleteRequestId(reqId);
					friendsDataBase.analyticsTable.deleteLog(callId);
					// Analytic logs go one per request: the next one is sent only after the ack
					// for this one has removed it.
					checkAndSendAnalyticLog();
					break;
				}
				case 16: {
					ChatMessage chat = (ChatMessage) requestDetail.payload;
					Logger2.logInfo("XMPPClient sent chat  to = "+chat.getTo()+" emoticon code = "+chat.getEmoticonCode()
							+" ts = "+chat.getTimestamp());
					// The stored status and the in-memory message are both set to 1 before the
					// listener is told, so the listener sees the sent state.
					friendsDataBase.chatsTable.updateStatus(chat, 1);
					chat.setStatus(1);
					deleteRequestId(reqId);
					if(chatListener != null){
						chatListener.onChatSent(chat);
					}
					break;
				}
				case 17: {
					StreamInfo stream = (StreamInfo) requestDetail.payload;
					Logger2.logInfo("XMPPClient sent chat for streamId = "+stream.getStreamId()+" msg = "+stream.getMessage()
							+" ts = "+stream.getTimestamp());
					friendsDataBase.streamsTable.updateMessage(stream.getStreamId(), stream.getUserId(), stream.getTimestamp());
					deleteRequestId(reqId);
					break;
				}
				case 18: {
					SharedPreferences.Editor editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
					editor.putBoolean("sentSyncDoneToServer", true);
					editor.commit();
					deleteRequestId(reqId);
					break;
				}
				case 19:
					deleteRequestId(reqId);
					break;
				case 20: {
					String chatId = (String) requestDetail.payload;
					friendsDataBase.chatsTable.updateStatusSent(chatId);
					deleteRequestId(reqId);
					break;
				}
				case 25: {
					int status = Integer.parseInt(ackDetails.status);
					Logger2.logInfo("XMPPClient MSG_TYPE_MEMBER_ADD: ackDetails.status = "+ackDetails.status);
					GroupMemberRequest request = (GroupMemberRequest) requestDetail.payload;
					// A non-zero status removes each member that was added locally in advance;
					// status 0 restores them. Status 3 refetches the group's details once per
					// member.
					for(Contact member : request.members){
						if(status != 0){
							friendsDataBase.groupsTable.removeMember(request.groupId, member.getId());
							if(status == 3){
								getGroupDetailsForGroup(request.groupId);
							}
						}else{
							friendsDataBase.groupsTable.restoreMember(request.groupId, member.getId());
						}
					}
					deleteRequestId(reqId);
					break;
				}
				case 26: {
					GroupMemberRequest request = (GroupMemberRequest) requestDetail.payload;
					Logger2.logInfo("XMPPClient MSG_TYPE_MEMBER_REMOVE: ackDetails.status = "+ackDetails.status);
					int status = Integer.parseInt(ackDetails.status);
					// A rejected removal puts the member back; an accepted one removes it for
					// good.
					if(status != 0){
						friendsDataBase.groupsTable.restoreMember(request.groupId, request.memberId);
						if(status == 3){
							getGroupDetailsForGroup(request.groupId);
						}
					}else{
						friendsDataBase.groupsTable.removeMember(request.groupId, request.memberId);
					}
					deleteRequestId(reqId);
					break;
				}
				case 27: {
					String groupId = (String) requestDetail.payload;
					Logger2.logInfo("XMPPClient MSG_TYPE_MEMBER_EXIT: ackDetails.status = "+ackDetails.status);
					int status = Integer.parseInt(ackDetails.status);
					// On success the whole group is removed locally, not just this user's
					// membership.
					if(status != 0){
						friendsDataBase.groupsTable.restoreMember(groupId, getMyID());
						if(status == 3){
							getGroupDetailsForGroup(groupId);
						}
					}else{
						friendsDataBase.groupsTable.removeGroup(groupId);
					}
					deleteRequestId(reqId);
					break;
				}
				case 28: {
					GroupMemberRequest request = (GroupMemberRequest) requestDetail.payload;
					Logger2.logInfo("XMPPClient MSG_TYPE_MEMBER_ADMIN: ackDetails.status = "+ackDetails.status);
					int status = Integer.parseInt(ackDetails.status);
					if(status != 0){
						friendsDataBase.groupsTable.restoreMember(request.groupId, request.memberId);
						if(status == 3){
							getGroupDetailsForGroup(request.groupId);
						}
					}else{
						friendsDataBase.groupsTable.setAdmin(request.groupId, request.memberId);
					}
					deleteRequestId(reqId);
					break;
				}
				case 30: {
					deleteRequestId(reqId);
					SharedPreferences prefs = baseContext.getSharedPreferences("Cliyp", 0);
					// The default of true means the first profile ack ever seen fetches live
					// account info; after that the flag stays false and later acks only clear the
					// request.
					boolean settingProfileFirstTime = prefs.getBoolean("settingProfileFirstTime", true);
					SharedPreferences.Editor editor = prefs.edit();
					Logger2.logVerbose("SYNCCCC .. Profile Setting first time  = "+settingProfileFirstTime);
					if(settingProfileFirstTime){
						Logger2.logVerbose("SYNCCCC .. Profile is set Now ...Make it False "+myID);
						getUserBasicLiveAccountInfo(myID);
						editor.putBoolean("settingProfileFirstTime", false);
						editor.commit();
					}
					break;
				}
				case 52: {
					SharedPreferences.Editor editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
					editor.putString("lastLiveBroadcastStreamID", "");
					editor.commit();
					deleteRequestId(reqId);
					break;
				}
				case 59: {
					String itemId = (String) requestDetail.payload;
					friendsDataBase.itemsTable.removeItem(itemId);
					deleteRequestId(reqId);
					break;
				}
				case 60: {
					String itemId = (String) requestDetail.payload;
					friendsDataBase.itemsTable.clearItem(itemId);
					deleteRequestId(reqId);
					break;
				}
				case 68:
					deleteRequestId(reqId);
					break;
				case 69:
					Logger2.logInfo("XMPPClient MSG_TYPE_LIVE_SEARCH_CONTACTS: ackDetails.status = "+ackDetails.status);
					// Only a non-zero status calls back, with an empty list so the searcher is not
					// left waiting. This request is not removed from processingRequests here.
					if(Integer.parseInt(ackDetails.status) != 0 && this.searchContactsListener != null){
						Logger2.logInfo("XMPPClient calling callback MSG_TYPE_LIVE_SEARCH_CONTACTS: ackDetails.status = "
								+ackDetails.status);
						ArrayList<Contact> contacts = new ArrayList<>();
						this.searchContactsListener.onSearchResults(contacts);
					}
					break;
				// Request types without special handling are simply removed on ack.
				default:
					deleteRequestId(reqId);
					break;
			}
		}
		// Runs for every ack, even one whose id matches no pending request, so any ack counts as
		// proof the server is alive and re-arms the wake-up alarm.
		receivedServerPing();
		scheduleAlaramManagerWakupReceiver();
	}

	/**
	 * Replaces the whole friends table: it is cleared first, then filled from keys CONTACT_ID_0 up
	 * to CONTACT_ID_(size-1). A contact missing from onlineUsersList is stored with online flag 1.
	 * A non-numeric flag string throws from Integer.valueOf.
	 */
	public void rosterRecived(CustomHashMap contactsMap) {
		friendsDataBase.clearFriends();
		for (int i = 0; i < contactsMap.size(); i++) {
			String contactId = contactsMap.get("CONTACT_ID_" + i);
			Logger2.logInfo("XMPPClient contat id "+i+"  "+contactId);
			int isOnline = 1;
			String onlineStatus = onlineUsersList.get(contactId);
			if(onlineStatus != null){
				isOnline = Integer.valueOf(onlineStatus);
			}
			Logger2.logInfo("XMPPClient isOnline "+isOnline);
			Contact contact = new Contact(contactId, "", "", "", contactId, contactId, contactId, "N/A", 1, "N/A", 3,
					isOnline);
			friendsDataBase.addFriend(contact);
		}
		// Tags the wake-lock release with a method name and line number taken from the current
		// thread's stack trace, so the release can be traced in logs.
		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),
				Thread.currentThread().getStackTrace()[2].getLineNumber());
	}

	private void updateVideoSharedFriendsDB(String videoId, String friendId) {
		SharedFriend sharedFriend = new SharedFriend();
		sharedFriend.setFriendId(friendId);
		sharedFriend.setVideoId(videoId);
		friendsDataBase.streamsTable.addSharedFriend(sharedFriend);
	}

	public void errorNotification(int notificationStatus) {
		Logger2.logInfo("XMPPClient error notificationStatus is "+notificationStatus);
	}

    private void resendUnSuccessfullRequests() {
	    int reqId = 0;
	    ProcessingRequest requestDetail;
	    Logger2.logInfo("XMPPClient processingRequests is "+processingRequests.size());
	    synchronized(processingRequests){
		    if(processingRequests.size() >0){
			    Set<Integer> requestIds = processingRequests.keySet();//get Set of Keys
			    // The keys are copied to an array so resendRequest can change the map during the
			    // loop without breaking iteration. Every resend runs while holding the lock.
			    Integer[] keysList = requestIds.toArray(new Integer[requestIds.size()]);//get list of Keys
			    for (int i = 0; i < keysList.length; i++) {
				    reqId = keysList[i];
				    requestDetail = processingRequests.get(reqId); //get value from key
				    resendRequest(requestDetail, reqId);
			    }
		    }
	    }
    }

	/**
	 * Removes only a type-3 entry whose key equals reqId; entries of other types are left
	 * untouched.
	 */
	private void getUsersDoneRemoveFromPendingRequests(Integer reqId) {
		ProcessingRequest requestDetail;
		synchronized(processingRequests){
			if(processingRequests.size() >0){
				Set<Integer> requestIds = processingRequests.keySet();//get Set of Keys
				Integer[] keysList = requestIds.toArray(new Integer[requestIds.size()]);//get list of Keys
				for (int i = 0; i < keysList.length; i++) {
					requestDetail = processingRequests.get(keysList[i]); //get value from key
					switch (requestDetail.requestType) {
						case 3: {
							if(reqId == null ? keysList[i] == null : reqId.equals(keysList[i])){
								Logger2.logInfo("XMPPClient completed pending get friends request done requestId = "+reqId+" keysList[i] = "+keysList[i]);
								deleteRequestId(keysList[i]);
							}else{
								Logger2.logInfo("XMPPClient skipping this friends request because requestId = "+reqId +" keysList[i] = "+keysList[i]);
							}
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	private void retransmatePendingRequestsBasedOnTime() {
		int reqId = 0;
		ProcessingRequest requestDetail;
		synchronized(processingRequests){
			if(processingRequests.size() >0){
				Set<Integer> requestIds = processingRequests.keySet();//get Set of Keys
				Integer[] keysList = requestIds.toArray(new Integer[requestIds.size()]);//get list of Keys
				for (int i = 0; i < keysList.length; i++) {
					reqId = keysList[i];
					requestDetail = processingRequests.get(reqId); //get value from key
					// A request counts as undelivered once it is older than
					// waitTimeAssumeFailedDelivere. For example, one stamped 100000 is resent once
					// currentTimeMillis passes 120000. The timestamp is not changed here.
					if((requestDetail.timestamp+waitTimeAssumeFailedDelivere) < System.currentTimeMillis()){
						Logger2.logInfo("XMPPClient requestDetail.timeStamp = "+requestDetail.timestamp+" currentTimeMillis = "+System.currentTimeMillis());
						resendRequest(requestDetail, reqId);
					}
				}
			}
		}
	}



	/**
	 * Returns -1 when there is no connection or when login throws. Otherwise it returns
	 * loginXMPP's status.
	 */
	private int tryToLogin(String username, String host, String password, String serverId) {
		int status = -1;

		if (!skipNetworkCheckForLogin && !DevUtil.isNetworkConnected(baseContext)) {

            placeRequestForTryAgain(240);
            if(DevUtil.hasActiveNetwork(baseContext))
                Logger2.logInfo("XMPPClient CONN_CHECK interface is up but not in connected state try to login after some time");
            else
                Logger2.logInfo("XMPPClient CONN_CHECK No interface is up so don't take any action broadcast receiver has to handle");

			if(loginlistener != null){
				loginlistener.onStatusChanged(-1);
			}

		} else {
			Logger2.logInfo("XMPPClient CONN_CHECK there is internet so start login skipNetworkCheckForLogin = "+skipNetworkCheckForLogin);
            // The skip flag is used once: it is cleared as soon as a login is started.
            skipNetworkCheckForLogin = false;
		 	// Marks a login as in progress before loginXMPP runs.
		 	this.loginStatus = -555;
				
			SharedPreferences prefs = baseContext.getSharedPreferences("Cliyp", 0);
			String countryVersion = prefs.getString("countryParamVersion", "0");
			String emoticonsVersion = prefs.getString("emoticonVerion", "0");
			// Defaults used before any country or emoticon data has been stored: versions "0" and
			// ISO code "IN".
			String countryIsoCode = prefs.getString("countryISOCode", "IN");
			try {
				status = loginXMPP(username, host, password, serverId, false,
						countryVersion, countryIsoCode, emoticonsVersion, "A."+baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0).versionName);
				if(firstSyncInProgress){
					// Counts every login attempt made during the first sync that returns normally,
					// whatever status it returns.
					loginFailedAtFirstSync++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return status;
	}
	private void initMyIdDetails(){
		SharedPreferences preferences = baseContext.getSharedPreferences("Cliyp", 0);
		myID = preferences.getString("username",null);
		// When no password is stored, the user ID is used as the password.
		password = preferences.getString("password",myID);
		serverPingInterval =  preferences.getInt("serverExpectPingInterval",240);
		cellularClientPingInterval =  preferences.getInt("clientCellularExpectPingInterval",0);
		wifiClientPingInterval =  preferences.getInt("clientWifiExpectPingInterval",0);
		firstSyncInProgress = preferences.getBoolean("firstTimeContactsSyncInProgress",false);
		ServerConfig.hostName = preferences.getString("hostName","xmpp.chatservice.example");
	}
	public int startXMPP(ServiceCallbacks loginlistener) {
		int status = -1;
		this.loginlistener =loginlistener;
		// Stored credentials are loaded only the first time; later calls reuse the fields.
		if(myID == null || password == null)
			initMyIdDetails();
		Logger2.logInfo("XMPPClient enter into startXMPP myID = "+myID);
        if(msgHandler == null)
            startMessageHandler();
		// Login is attempted only with a non-empty ID, but FCM registration below always happens.
		if(myID != null && myID.length() >0)
			status = tryToLogin(myID, ServerConfig.hostName, password, myID);
		Logger2.logInfo("XMPPClient leaving from startXMPP retVal = "+Integer.toString(status));
		registerForFCM();
		return status;
	}

	public int startXMPP(String userName,  ServiceCallbacks loginlistener) {
		Logger2.logInfo("XMPPClient enter into startXMPP  urserName = "+userName);
		this.loginlistener =loginlistener;
        if(msgHandler == null)
            startMessageHandler();
		int status = -1;
		// The check is on myID, not userName, so this overload logs in only when an ID is already
		// loaded. userName is used as username, password and server ID.
		if(myID != null && myID.length() >0)
			status = tryToLogin(userName, ServerConfig.hostName, userName, userName);
		Logger2.logInfo("XMPPClient leaving from startXMPP retVal = "+Integer.toString(status));
		return status;
	}

	public int startXMPP(ServiceCallbacks loginlistener, CallScreenOpener serviceListener) {
		int status = startXMPP(loginlistener);
		// The screen listener is set only after login has been attempted.
		this.serviceListener = serviceListener;
		return status;
	}

	public void requestRoster(){
		if(!this.isRosterUptoDate) {
			Logger2.logInfo("XMPPClient requestRoster called");
			// Registers a type-8 pending request and passes its id as a string; nothing is sent
			// while the roster is marked up to date.
			retriveRoster(placeRequestAtProcessingRequests(8, null).toString());
		}
	}

}
