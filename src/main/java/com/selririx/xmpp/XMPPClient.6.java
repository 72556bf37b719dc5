package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.Category;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.model.VideoStream;
import com.selririx.android.phone.util.ContactsAndSmsHandler;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.Page;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.videocontrol.CallController;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener, Handler.Callback,
		ProfileDownloadCallback, ProfileUploadListener, ZipDownloadListener, ServerTimeListener,
		CountryParamsListener, PhoneModelsAspectRatioListener, ContentChangeListener,
		AuthCodeListener, ContactIdListener, HttpDownloader.DownloadListener, UploadListener, ParseHandler {

	private String myID = null;

	// 0 while logged in
	private volatile int loginStatus = -1;

	private boolean appInBackGround = false;

	private Handler msgHandler;

	/**
	 * In milliseconds: 20000 is 20 seconds before a request is assumed failed.
	 */
	private int waitTimeAssumeFailedDelivere = 20000;

	private HttpDownloader thumbDownloader = null;

	private ConnectionDetails connectionInfo = null;

	private CallInfo pendingCall = null;

	private SessionListener callListener = null;

	private CallController controller = null;

	private boolean contactsThreadStarted = false;

	private boolean firstSyncInProgress = false;

	private boolean contactUpdateInProgress = false;

	public ContactsDatabaseHelper friendsDataBase = null;

	private Context baseContext;

	private ArrayList<VideoStream> pendingThumbnailDownloads;

	/**
	 * Keyed by request id. Scans hold the map's own lock.
	 */
	private HashMap<Integer, ProcessingRequest> processingRequests;

	public ContactsAndSmsHandler contactsSmsHandler;

	final class AccountSettings {
		public String[] keys;

		public String[] values;

		public boolean isVerified;

		public String avatarUrl;

		public String callerId;

		public String description;

		public String description2;

		public boolean audioEnabled;

		public boolean videoEnabled;

		public boolean isHidden;

		public boolean isDeleted;

		public String[] tags;

		public String[] extras;

		public String[] codecs;

		public String callId;

		public String avatar;

		public String[] emails;

		public boolean hidden;

		public boolean deleted;

		public boolean isHidden2;

	}

	final class ContactEntry {
		public Listing contact;

		public String callId;

		public String name;

		boolean active;

		public ContactEntry(Listing cont, String encodedCallId, String name2, boolean active2) {
			contact = cont;
			callId = encodedCallId;
			active = active2;
			name = name2;
		}
	}

	final class ContactRecord {

		public String number;

		public String name;

		public String third;
	}

	final class ContactState {
		public int attempts;

		public boolean enabled;

		public Profile contact;

		public ContactState(Profile acb, int t, boolean enabled2) {
			contact = acb;
			attempts = t;
			enabled = enabled2;
		}
	}

	final class StringTriple {

		public String contactId;

		public String host;

		public String resource;

		public StringTriple(String number, String name, String third) {

			this.contactId = number;
			this.host = name;
			this.resource = third;
		}
	}

	final class TextFlag {
		public String text = "";

		public boolean enabled = false;

		public TextFlag(String t, boolean e) {
			text = t;
			enabled = e;
		}
	}

	/**
	 * Upper size of each contact block posted as message 27.
	 */
	private static final int MAX_FRIEND_BLOCK_SIZE = 50;

	final class KeyValue2 {
		public String key;

		public String value;

		public KeyValue2(String name, String value2) {
			key = name;
			value = value2;
		}
	}

	final class ProcessingRequest {
		public int requestType;

		public Object payload;

		public boolean isPending = false;

		public long timestamp;

		public ProcessingRequest(int requestType2, Object payload2, long timeStamp2) {
			requestType = requestType2;
			payload = payload2;
			timestamp = timeStamp2;
		}
	}

	private boolean isThereAnyLongPendingRequest() {

		int requestCount;
		synchronized (processingRequests) {
			requestCount = processingRequests.size();
			if (requestCount > 0) {

				Set<Integer> collection = processingRequests.keySet();
				Integer[] keys = collection.toArray(new Integer[collection.size()]);

				for (int k = 0; k < keys.length; k++) {
					ProcessingRequest id = processingRequests.get(keys[k]);

					// A request counts as stale once it is older than waitTimeAssumeFailedDelivere
					// and is not marked pending; with timestamp 1000 and a 20000 ms wait, it is
					// stale from 21001 on.
					if ((id.timestamp + waitTimeAssumeFailedDelivere < System.currentTimeMillis())
							&& (id.isPending == false)) {
						Logger2.logInfo("XMPPClient  found requestDetail.timeStamp = " + id.timestamp
								+ " currentTimeMillis = " + System.currentTimeMillis() + " for key = "
								+ keys[k]);

						switch (id.requestType) {

						case 51:
							if (LiveStreamBroadcastController.getInstance() != null) {

								if (LiveStreamBroadcastController.getInstance().getErrorCallback() != null) {

									LiveStreamSession session = (LiveStreamSession) id.payload;
									// Compares by reference, so a stale request from an earlier
									// broadcast session does not report an error to the current
									// one.
									if (session == LiveStreamBroadcastController.getLiveStreamSession()) {
										LiveStreamBroadcastController.getInstance().getErrorCallback()
												.onError(-106);
									}
								}
							}

							break;

						default:
							break;
						}

						// Returns on the first stale request of any type, so at most one error
						// callback fires per call. Stale entries are not removed here.
						return true;
					}
				}

			}
			Logger2.logInfo("XMPPClient not found any pending request at currentTimeMillis = "
					+ System.currentTimeMillis());

			return false;
		}

	}

	/**
	 * Removing first folds repeated calls into a single queued message 19.
	 */
	public void requestDownloadPendingThumbnails() {
		msgHandler.removeMessages(19);
		msgHandler.sendEmptyMessage(19);
	}

	void startThumbnailDowloaderFromS3() {
		// Only one thumbnail download runs at a time. It starts only when logged in and in the
		// foreground, and takes the queue head first. With an empty queue nothing starts.
		if (thumbDownloader == null && pendingThumbnailDownloads.size() > 0
				&& loginStatus == 0 && !appInBackGround) {

			VideoStream info = pendingThumbnailDownloads.remove(0);
			String url = "https://storage.example/crtmp/" + info.getStreamUrl() + "/thumb.jpg";
			thumbDownloader = new HttpDownloader(this, url, ServerConfig.imageStorageDir,
					info.getStreamId() + ".jpg", info);
		}
	}

	void collectPendingThumbnailVideoDetails() {
		int pendingRequests = friendsDataBase.syncTable.getNeedDownloadThumbnailCount();
		Logger2.logInfo("XMPPClient needDownloadThumbnailCount = " + pendingRequests);

		// The queue is rebuilt from the database, reading rows 0 to count-1 by index.
		pendingThumbnailDownloads.clear();
		for (int i = 0; i < pendingRequests; i++) {
			VideoStream info = friendsDataBase.syncTable.getNeedDownloadThumbnail(i);
			Logger2.logInfo("XMPPClient video title = " + info.getStreamTitle());

			pendingThumbnailDownloads.add(info);
		}
	}

	void startThumbnailDowloaderFromLive(VideoStream mLiveStreamInfo) {
		// Live thumbnails skip the queue and are dropped if another download is running.
		if (thumbDownloader == null && loginStatus == 0 && !appInBackGround) {
			String url = "http://cdn.example/getthumbnail.php?streamName=" + mLiveStreamInfo.getStreamUrl();
			thumbDownloader = new HttpDownloader(this, url, ServerConfig.imageStorageDir,
					mLiveStreamInfo.getStreamId() + ".jpg", mLiveStreamInfo);
		}
	}

	private void checkGroupsAndSync() {
		// Group sync is skipped during the first sync. The flag defaults to false when the
		// preference is absent.
		if (firstSyncInProgress) {
			return;
		}
		SharedPreferences prefs = baseContext.getSharedPreferences("Cliyp", 0);
		boolean needToSync = prefs.getBoolean("needToSyncGroupFromServer", false);

		if (needToSync) {
			getCurrentGroupsList();
		}
	}

	private void checkContactsWithServer(boolean updateOnly, boolean syncFingerPrint) {

		Logger2.logInfo("XMPPClient checkContactsWithServer enter checkUpdateOnly = " + updateOnly);

		if (loginStatus != 0) {
			Logger2.logInfo("XMPPClient skipping sync because user is not in login state");
		} else {
			contactsThreadStarted = true;
			// Stack frame 2 is the caller of this method, so the wake lock is tagged with the
			// caller's method name and line.
			acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread
					.currentThread().getStackTrace()[2].getLineNumber());
			Logger2.logInfo("XMPPClient checkContactsWithServer going to start thread ");

			// Without a contacts handler, the flag and the wake lock are undone before returning.
			if (contactsSmsHandler == null) {
				contactsThreadStarted = false;
				releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread
						.currentThread().getStackTrace()[2].getLineNumber());
				return;
			}
			friendsDataBase.setSyncMode(firstSyncInProgress);
			Page ref = contactsSmsHandler.readContacts(updateOnly, syncFingerPrint);
			Logger2.logInfo("XMPPClient readContacts summary = " + ref);
			contactsThreadStarted = false;

			if (friendsDataBase.isDoneForceSync()) {
				friendsDataBase.resetSyncFlags();
			}

			if (updateOnly) {
				Message msg = msgHandler.obtainMessage(37, ref);
				msgHandler.sendMessage(msg);
			} else {
				Message msg = msgHandler.obtainMessage(36, ref);
				msgHandler.sendMessage(msg);
			}
		}

		// The group sync check runs even when the user is not logged in, but only for full syncs.
		if(!updateOnly){
			checkGroupsAndSync();	
		}

		Logger2.logInfo("XMPPClient checkContactsWithServer leaving checkUpdateOnly = " + updateOnly);
	}

	private void resetPrefContactFlags() {

		SharedPreferences prefs = baseContext.getSharedPreferences("Cliyp", 0);
		SharedPreferences.Editor ref = prefs.edit();
		ref.putBoolean("needToSendUpdatedContactsToServer", false);
		Logger2.logInfo("XMPPClient setting KEY_START_UPDATE_CONTACTS = false requestStatus = false");

		ref.putBoolean("needToSendAllContactsToServer", false);
		Logger2.logInfo("XMPPClient setting KEY_START_SYNC_CONTACTS = false requestStatus = false");

		// Both flags are cleared in one commit, which writes synchronously.
		ref.commit();

	}

	/**
	 * Removes any queued message 8 first. A null summary means no SIM or no change, so the flags
	 * are cleared and the sync ends.
	 */
	private void checkContactsWithServerCallback(Page summary, boolean checkUpdateOnly) {
		msgHandler.removeMessages(8);
		rosterCompletedHandler();

		if (summary == null) {
			Logger2.logInfo("XMPPClient There is no sim or no change i.e. summary = " + summary);
			resetPrefContactFlags();
			contactsSyncEndTask();

			if (checkUpdateOnly) {
				// getting blocked contacts
				getBlockedContactsRequest();
			}
		} else {
			boolean processingContactsRequestPlaced = false;
			if (summary.getPageIndex() > 0) {
				Logger2.logInfo("XMPPClient staring cycle initializing processingContactsList");
				processingContactsRequestPlaced = checkContactsAndPlaceRequest();
			}

			// The blocked-contacts request is sent only when no contacts request was placed and
			// none is outstanding.
			if ((processingContactsRequestPlaced == false)
					&& (isThereAnyPendingAddContactsRequesIsThere() == false)
					&& (isThereAnyPendingGetContactsRequesIsThere() == false)) {
				getBlockedContactsRequest();
			}
			resetPrefContactFlags();

			if (summary.getItems().size() > 0) {

				// Lists longer than MAX_FRIEND_BLOCK_SIZE are posted as blocks of 50; 120 items
				// become three messages of 50, 50 and 20. Lists of 50 or fewer are posted as the
				// summary's own list, not a copy.
				if (summary.getItems().size() > MAX_FRIEND_BLOCK_SIZE) {
					ArrayList<ContactKey> filerFriendsToServer = new ArrayList<ContactKey>();

					for (int i = 0; i < summary.getItems().size(); i++) {
						filerFriendsToServer.add((ContactKey) summary.getItems().get(i));
						if (filerFriendsToServer.size() >= MAX_FRIEND_BLOCK_SIZE) {
							Message msg = msgHandler.obtainMessage(27, filerFriendsToServer);
							msgHandler.sendMessage(msg);

							// Each full block goes into a new list because the queued message
							// keeps a reference to the old one, so adding further items to it
							// would change a block that has already been sent.
							filerFriendsToServer = new ArrayList<ContactKey>();
						}
					}

					// send the last, partly filled block
					if (filerFriendsToServer.size() > 0) {
						Message msg = msgHandler.obtainMessage(27, filerFriendsToServer);
						msgHandler.sendMessage(msg);
					}
				} else {
					Message msg = msgHandler.obtainMessage(27, summary.getItems());
					msgHandler.sendMessage(msg);
				}

			}
		}
	}

	private void getExistingFriends(ArrayList<ContactKey> friendsList) {

		// Null or empty lists are ignored.
		if ((friendsList == null) || (friendsList.size() <= 0)) {
			Logger2.logInfo("XMPPClient is it correct, friendsList don't have valid contacts");
			return;
		}
		String[] phoneKeys = new String[friendsList.size()];
		String[] phoneValues = new String[friendsList.size()];
		boolean sync = false;

		if (contactUpdateInProgress || firstSyncInProgress) {
			sync = true;
		}

		for (int i = 0; i < friendsList.size(); i++) {

			phoneKeys[i] = friendsList.get(i).id;
			// Values are filled only in sync mode; otherwise phoneValues stays all null and only
			// the keys are sent. A name "Ann" becomes "u Ann u", and a null name becomes "u
			// unknown".
			if (sync) {
				String friendNumName = "u " + ((friendsList.get(i).name == null) ? "unknown" : (friendsList.get(i).name + " u"));
				Logger2.logInfo("getExistingFriends:actName = " + friendNumName);
				String escapeJava = org.apache.commons.a.b.a(friendNumName);
				Logger2.logInfo("getExistingFriends:name escapeJava = " + escapeJava + " reverse = "
						+ org.apache.commons.a.b.b(escapeJava));
				escapeJava = org.apache.commons.a.b.c(escapeJava);
				Logger2.logInfo("getExistingFriends:name = " + escapeJava);
				phoneValues[i] = escapeJava;
			}

		}

		// The request is registered before sending, so its id can go out with the request and be
		// stored against the contacts in the database.
		Integer requestStatus = placeRequestAtProcessingRequests(3, friendsList);

		// storing the requestId associated
		friendsDataBase.setProcessingRequestId(friendsList, requestStatus.intValue());

		if (sync) {
			uploadUsers(requestStatus.toString(), phoneKeys, phoneValues);
		} else {
			getFriends(phoneKeys, requestStatus.toString());
		}

	}

	private void addFriends(ArrayList<ContactKey> newFriendsList) {
	}

	private void removeFriends(ArrayList<ContactKey> mDeletedFriendList) {
		if ((mDeletedFriendList == null) || (mDeletedFriendList.size() <= 0)) {
			return;
		}

		String[] callIds = new String[mDeletedFriendList.size()];
		for (int k = 0; k < mDeletedFriendList.size(); k++) {
			// The call id is the contact id followed directly by its host, with no separator.
			callIds[k] = mDeletedFriendList.get(k).id + mDeletedFriendList.get(k).host;
		}

		Integer requestStatus = placeRequestAtProcessingRequests(5, mDeletedFriendList);

		deleteFriends(callIds, requestStatus.toString());

	}

	public Context getBaseContext() {
		return baseContext;
	}

	/**
	 * Each case deletes the old request id before it re-issues the work, because the re-issued
	 * request registers a new id. The payload must match the type: 1 is VideoStream, 3 to 5 are
	 * ArrayList<ContactKey>, 6 is CallInfo.
	 */
	@SuppressWarnings("unchecked")
	private void resendRequest(ProcessingRequest requestInfo, Integer requestId) {

		switch (requestInfo.requestType) {

		case 1: {
			VideoStream info = (VideoStream) requestInfo.payload;
			deleteRequestId(requestId);

			sendInvitaionToFriends(info);
			return;
		}

		case 2:
			deleteRequestId(requestId);
			return;

		case 3: {
			ArrayList<ContactKey> friendsList = (ArrayList<ContactKey>) requestInfo.payload;
			deleteRequestId(requestId);
			getExistingFriends(friendsList);
			return;
		}

		case 4: {
			ArrayList<ContactKey> friendsList = (ArrayList<ContactKey>) requestInfo.payload;
			deleteRequestId(requestId);
			addFriends(friendsList);
			return;
		}

		case 5: {
			ArrayList<ContactKey> friendsList = (ArrayList<ContactKey>) requestInfo.payload;
			deleteRequestId(requestId);
			removeFriends(friendsList);
			return;
		}

		case 6: {
			CallInfo reqInfo = (CallInfo) requestInfo.payload;
			deleteRequestId(requestId);
			Logger2.logInfo("XMPPClient  sending call againg for MSG_TYPE_START_CALL");
			// call again
			startCallRequest(reqInfo);
			return;
		}

		case 14:
			Logger2.logInfo("XMPPClient MSG_MUTLIPLE_DELETE_FRIENDS found ");
			break;

		case 15:
			Logger2
					.logError("[ANALYTICS] resendRequest() for MSG_TYPE_SEND_LOG_TO_SERVER");
			break;

		// These types are dropped, not resent.
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			deleteRequestId(requestId);
			return;

		default:
			break;
		}

		deleteRequestId(requestId);

	}

	/**
	 * Keeps the payload of the last type-6 request met, and HashMap order decides which one that
	 * is when there are several. The callback runs outside the lock, and the requests stay in the
	 * map.
	 */
	private void storePendingCallInLocal() {

		Logger2.logInfo("XMPPClient at failed processingRequests size = "
				+ processingRequests.size());

		CallInfo reqInfo = null;

		int requestCount;
		synchronized (processingRequests) {

			requestCount = processingRequests.size();

			if (requestCount > 0) {

				Set<Integer> collection = processingRequests.keySet();
				Integer[] keys = collection.toArray(new Integer[collection.size()]);

				for (int k = 0; k < keys.length; k++) {
					ProcessingRequest reqInfo1 = processingRequests.get(keys[k]);
					switch (reqInfo1.requestType) {

					case 6:
						Logger2.logInfo("XMPPClient adding pendingCall at failure ");
						reqInfo = (CallInfo) reqInfo1.payload;
						break;
					default:
						break;

					}

				}
			}
			Logger2.logInfo("XMPPClient pendingCall = " + pendingCall);
		}

		if ((callListener != null) && (reqInfo != null)) {
			callListener.onMessage(-1, reqInfo);
		}
	}

	private void reStartCurrentCall() {

		if ((connectionInfo != null) && (controller != null)) {
			connectionInfo.setRestartRequired(true);
			connectionInfo.setRestartConnetion(true);
			// Auto-accept is allowed only for call type 4 when this side did not start the call.
			if (controller.getActiveCall().getCallType() == 4
					&& !connectionInfo.isInitiator()) {
				connectionInfo.setAllowAutoAccept(true);
			} else {
				connectionInfo.setAllowAutoAccept(false);

			}
			connectionInfo.setPartialCallDetail(connectionInfo.getCallDetail());

			// Relay endpoints are cleared to null and 0 so the restarted connection sets them up
			// again.
			connectionInfo.setLocalRelayIP(null);
			connectionInfo.setLocalRelayPort(0);
			connectionInfo.setRemoteRelayIP(null);
			connectionInfo.setRemoteRelayPort(0);
			connectionInfo.setRelayInfoPassedOtherPaeer(false);
			connectionInfo.setCellularProviderName("N/A");

			connectionInfo.setFirstLaunchDone(false);
		}

	}

	/**
	 * Runs only while logged in. Pending work is replayed in this order: removes, adds, admin
	 * changes, exits, then new groups.
	 */
	private void checkGroupPendingRequest() {
		if (loginStatus == 0) {

			ArrayList<Category> allGroupMemberDetails = friendsDataBase.groupTable
					.getPendingRemoveMemberDetails();
			if ((allGroupMemberDetails != null) && (allGroupMemberDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingRemoveMemberDetails for remove member count = "
						+ allGroupMemberDetails.size());
				for (Category memberInfo : allGroupMemberDetails) {
					removeMemberFromGroup(memberInfo.name, memberInfo.id);
				}

			}

			allGroupMemberDetails = friendsDataBase.groupTable.getPendingAddedMemberDetails();
			if ((allGroupMemberDetails != null) && (allGroupMemberDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingAddedMemberDetails for add member count = "
						+ allGroupMemberDetails.size());
				for (Category memberInfo : allGroupMemberDetails) {

					ArrayList<Listing> participantList = new ArrayList<Listing>();
					Listing memberEntry = friendsDataBase.getContactById(new ContactKey(memberInfo.id,
							ServerConfig.xmppHost));

					// A member missing from the contacts table is sent as a placeholder Listing,
					// with the id as title and the XMPP host as artist.
					if (memberEntry == null) {
						memberEntry = new Listing();
						memberEntry.setTitle(memberInfo.id);
						memberEntry.setArtist(ServerConfig.xmppHost);
					}

					participantList.add(memberEntry);
					addMemberToGroup(memberInfo.name, participantList);

				}

			}

			allGroupMemberDetails = friendsDataBase.groupTable.getPendingAdminMemberDetails();
			if ((allGroupMemberDetails != null) && (allGroupMemberDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingAdminMemberDetails for admin member count = "
						+ allGroupMemberDetails.size());
				for (Category memberInfo : allGroupMemberDetails) {

					makeMemberAsAdminFromGroup(memberInfo.name, memberInfo.id);

				}

			}

			allGroupMemberDetails = friendsDataBase.groupTable.getPendingExitMemberDetails();
			if ((allGroupMemberDetails != null) && (allGroupMemberDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingExitMemberDetails for exit count = "
						+ allGroupMemberDetails.size());
				for (Category memberInfo : allGroupMemberDetails) {

					exitFromGroup(memberInfo.name);
				}

			}

			// Unlike the member lists above, this list is used without a null check, so
			// getPendingNewGroupDetails must return a list.
			ArrayList<Playlist> newGroupDetails = friendsDataBase.groupTable.getPendingNewGroupDetails();
			if ((newGroupDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingNewGroupDetails new group count = "
						+ newGroupDetails.size());
				for (Playlist list : newGroupDetails) {

					StringBuilder builder = new StringBuilder();
					for (Listing participants : list.getItems()) {
						Logger2.logInfo("XMPPClient new adding memberId = "
								+ participants.getTitle());
						friendsDataBase.groupTable.addGroupMember(list.getName(), participants.getTitle());
						// Members are joined with a trailing comma; ids "a" and "b" give "a,b,".
						builder.append(participants.getTitle() + ",");
					}
					Logger2.logInfo("XMPPClient new count = " + list.getItems().size()
							+ " memberIds.size() = " + builder);
					// adding for chat history and chat

					addGroupEntryForChatHistoryAndChat(list.getName(), true, false, myID,
							ServerConfig.xmppHost, myID);

					// Type 22 is registered with the group name as payload before createGroup, so
					// the request id can be passed along.
					Integer requestStatus = placeRequestAtProcessingRequests(22, list.getName());
					createGroup(list.getDescription(),list.getCover(),list.getIcon(), builder.toString(), list.getItems().size(),
							requestStatus.toString());
				}

			}
		}
	}
}
