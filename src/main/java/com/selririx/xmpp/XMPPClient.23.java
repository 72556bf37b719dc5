package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import com.selririx.android.model.Category;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.util.PhoneCallback;
import com.selririx.android.phone.util.PhoneHandler;
import com.selririx.android.phone.util.PhoneListener;
import com.selririx.android.phone.util.PhoneObserver;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.SliqLiveStreamingEndActivity;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.MediaStorage;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.upload.ProfileUploadTask;
import com.selririx.sdk.Logger2;
import com.selririx.service.core.ServiceListener;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Network callbacks post work to msgHandler as numbered messages (75, 76, 77, 93 to 96, 66), so
 * the matching callback methods run on the handler's thread.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener,
		LocationListener, Handler.Callback, ProfileDownloadCallback,
		ProfileUploadListener, PhoneListener, PhoneCallback, PhoneObserver,
		PhoneHandler, ContentChangeListener, AuthCodeListener,
		ContactIdListener, DownloadListener, UploadListener, ServiceListener {


	final class KeyValue2 {
		public String key;
		public String value;

		public KeyValue2(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	final class ContactState {
		public Profile contact;
		public int attempts;
		public boolean enabled;

		public ContactState(Profile contact, int attempts, boolean enabled) {
			this.contact = contact;
			this.attempts = attempts;
			this.enabled = enabled;
		}
	}

	final class AccountSettings {
		public String callerId;
		public String[] codecs;
		public String[] keys;
		public String[] values;
		public String[] tags;
		public String[] emails;
		public String[] extras;
		public String avatarUrl;
		public String callId;
		public String avatar;
		public boolean videoEnabled;
		public boolean audioEnabled;
		public boolean isHidden;
		public boolean isHidden2;
		public boolean hidden;
		public boolean isDeleted;
		public boolean deleted;
		public boolean isVerified;
		public String description;
		public String description2;
	}

	final class StringTriple {
		public String contactId;
		public String host;
		public String resource;

		public StringTriple(String contactId, String host, String resource) {
			this.contactId = contactId;
			this.host = host;
			this.resource = resource;
		}
	}

	final class ContactRecord {
		public String name;
		public String number;
		public String third;
	}

	final class ContactEntry {
		boolean active;
		public Listing contact;
		public String name;
		public String callId;

		public ContactEntry(Listing contact, String name, String callId,
				boolean active) {
			this.contact = contact;
			this.name = name;
			this.callId = callId;
			this.active = active;
		}
	}

	final class TextFlag {
		public String text = "";
		public boolean enabled = false;

		public TextFlag(String text, boolean enabled) {
			this.text = text;
			this.enabled = enabled;
		}
	}

	private Handler msgHandler;

	private Context baseContext;

	private String myID = null;

	/**
	 * Starts at -1. Server requests in this class are sent only while it is 0. It is volatile so
	 * every thread sees the latest value.
	 */
	private volatile int loginStatus = -1;

	private ChatListener chatListener = null;

	private boolean firstSyncInProgress = false;

	private HashMap<String, HashMap<String, ArrayList<SliqLiveBroadcasterStream>>> streamsList = null;

	private HashMap<String, HashMap<String, ArrayList<Listing>>> searchContactsList = null;

	private SearchContactsListener searchContactsListener = null;

	public boolean isUserOrGroupProfileDownloadInProgress = false;

	private SliqLiveBroadcasterStream nextStreamDetails = null;

	private ContactEntry nextNotificationCallDetails = null;

	public ContactsDatabaseHelper friendsDataBase = null;

	public void uploadGroupIconOnServer(String groupId) {

		Playlist playlist = friendsDataBase.groupTable.getGroup(groupId);

		byte[] array = playlist.getIcon();
		// Icons of 5 bytes or fewer are treated as no icon.
		if (array.length > 5) {
			/* Do upload */
			try {
				baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE)
						.getString("countryISOCode", "IN");
				Logger2.logNotice(" UploadProfileToS3 -- myId = " + myID);

				// Completion is reported through uploadProfileToS3Done.
				new ProfileUploadTask(baseContext, this, "Group", array,
						groupId).execute(new Void[]{null, null, null});
			} catch (Exception e) {
				Logger2.logNotice("XMPPClient  Execption while Uploading Group Icon on sever for group = "
						+ playlist.getDescription());
			}
		} else {
			Logger2.logNotice("XMPPClient  No group icon to upload for group = "
					+ playlist.getDescription());
		}

	}

	@Override
	public void uploadProfileToS3Done(int result, String id, String uploadPath) {
		Logger2.logNotice("XMPPClient  Uploading Group icon Done id = " + id
				+ " uploadPath = " + uploadPath);

		if (result != -1) {

			SharedPreferences settings = baseContext
					.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

			String myMobileNumber = settings.getString("username", null);

			if (myMobileNumber != null && myMobileNumber.equals(id)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("myProfileUploadPending", false);
				editor.commit();

				ContactKey contactId = new ContactKey("123456789012345678",
						ServerConfig.xmppHost);
				Listing contact = getInstanse().friendsDataBase
						.getContactById(contactId);
				if (contact != null) {
					// Profile name comes from the checksum field and is resent with an empty
					// status under the fixed id.
					getInstanse().updateContactProfile("123456789012345678",
							contact.getChecksum(), contact.getPath(), "");
				}

			} else {
				/* Send update */
				Playlist playlist = friendsDataBase.groupTable.getGroup(id);

				// A null path is replaced with "" so the group update always receives a string.
				if (uploadPath == null) {
					Logger2.logNotice("FIXME ... Upload Done , But upload Path is Null..");
					uploadPath = "";
				}

				updateGroupProfile(id, playlist.getDescription(), uploadPath,
						"working");

				/* Check if any group pending to upload */
				checkPendingGroupProfiles2Upload();

			}

		}
	}

	private void addMemberToGroupXMPP(String groupId, String members) {

		// Ids are comma-separated, and all spaces are removed, so "91 98, 9177" yields "9198" and
		// "9177". An empty string still yields one empty id, which is processed like any other.
		String[] memberIds = members.split(",");
		for (String contactId : memberIds) {
			contactId = contactId.replace(" ", "");

			ContactKey contactKey = new ContactKey(contactId,
					ServerConfig.xmppHost);
			Listing member = friendsDataBase.getContactById(contactKey);

			int existingStatus = friendsDataBase.groupTable.getMemberState(
					groupId, contactId);

			// Member states 1 and 4 count as already in the group, and those ids are skipped.
			if (existingStatus == 4 || existingStatus == 1) {
				/* Already member */
				continue;
			}

			if (member != null) {
				/* Join */
				friendsDataBase.groupTable.addMember(groupId, contactId);
			} else {
				/* Add member */
				friendsDataBase.groupTable.addPendingMember(groupId, contactId);

				if (loginStatus == 0) {
					// Request type 29 carries both group and contact, so the profile reply can be
					// matched back to the pending membership. When offline, the member stays
					// pending and no request is sent.
					Integer requestId = placeRequestAtProcessingRequests(29,
							new Category(groupId, contactId));

					getProfileInfoForContact(contactId, 1,
							requestId.toString());
				}
			}
		}

		/* Trigger refresh */
		Profile inviteContact = new Profile();

		// The "dummy" profile is only a refresh signal: email carries the changed id and phone
		// carries the host.
		inviteContact.setName("dummy");
		inviteContact.setEmail(groupId);
		inviteContact.setPhone(ServerConfig.xmppHost);

		if (chatListener != null) {
			chatListener.onChatUpdated(inviteContact);
		}
	}

	public void updateGroupProfile(String groupId, String groupName,
								   String picturePath2Share, String status) {

		// The database is written first with the raw values, and the same timestamp is used for
		// updated and synced time, so the UI changes at once. The server request (type 23) is sent
		// only while logged in; offline edits are stored locally with no request.
		String encodedGroupName = org.apache.commons.a.b.c(org.apache.commons.a.b.a(groupName));

		String encodedStatus = org.apache.commons.a.b.c(org.apache.commons.a.b.a(status));

		long currentTimestamp = System.currentTimeMillis();

		/* Update DB so UI reflection works instantly */
		friendsDataBase.groupTable.updateGroup(groupId,
				groupName, picturePath2Share, status, currentTimestamp, currentTimestamp);

		/* check if update is allowed ? */
		if (loginStatus == 0) {
			updateGroupInfo(groupId,
					encodedGroupName, picturePath2Share, encodedStatus,
					placeRequestAtProcessingRequests(23, groupId).toString());
		}
	}

	/**
	 * Handles group details pushed by the server. A non-numeric updatedAt throws
	 * NumberFormatException before the database is touched, and an unknown group id is ignored.
	 * When the local row already carries this timestamp as both updated and synced time, it stays
	 * synced. Otherwise synced time is set to 0 to mark it out of date. For example, local
	 * 5000/5000 with server 5000 stays 5000/5000, while server 6000 gives 6000/0.
	 */
	public void updateGroupProfileXMPP(String groupId, String groupName,
									   String picturePath, String status, String updatedAt) {

		groupName = org.apache.commons.a.b.b(org.apache.commons.a.b.d(groupName));

		status = org.apache.commons.a.b.b(org.apache.commons.a.b.d(status));

		Playlist playlist = friendsDataBase.groupTable.findGroup(groupId);
		long updatedAtLong = Long.valueOf(updatedAt);
		if (playlist != null) {

			if (playlist.getUpdatedAt() == updatedAtLong
					&& playlist.getUpdatedAt() == playlist.getSyncedAt()) {

				/* Local copy is current: keep it marked as synced */
				friendsDataBase.groupTable.updateGroupDetails(groupId, groupName,
						picturePath, status, playlist.getCreatedAt(),
						updatedAtLong, updatedAtLong);

			} else {
				/* Update group metas and mark as not synced */
				friendsDataBase.groupTable.updateGroupDetails(groupId, groupName,
						picturePath, status, playlist.getCreatedAt(),
						updatedAtLong, 0);
			}

		}
	}

	public void updateGroupIconXMPP(String groupId, byte[] received) {
		friendsDataBase.groupTable.setGroupIcon(groupId, received);

	}

	public void updateContactProfile(String contactId, String profileName,
									 String picturePath2Share, String status) {

		String encodedProfileName = org.apache.commons.a.b.c(org.apache.commons.a.b.a(profileName));

		String encodedStatus = org.apache.commons.a.b.c(org.apache.commons.a.b.a(status));

		long currentTimestamp = System.currentTimeMillis();
		// For this fixed id, the same change is also written under myID.
		if ("123456789012345678".equals(contactId)) {
			friendsDataBase.updateProfileStatus(myID, profileName, status,
					picturePath2Share, currentTimestamp, currentTimestamp);
		}

		friendsDataBase.updateProfileStatus(contactId, profileName, status,
				picturePath2Share, currentTimestamp, currentTimestamp);

		/* check if update is allowed ? */
		if (loginStatus == 0) {
			Logger2.logNotice("SYNCCCC ... update Profile Info ..for me ");
			updateProfileInfo(encodedProfileName, encodedStatus, picturePath2Share,
					placeRequestAtProcessingRequests(30, myID).toString());

			SharedPreferences settings = baseContext.getSharedPreferences(
					"Cliyp", Context.MODE_PRIVATE);

			// Defaults to true. The first online profile update fetches live account info once and
			// then persists false. Offline updates leave the flag untouched.
			Boolean settingProfileFirstTime = settings.getBoolean(
					"settingProfileFirstTime", true);
			SharedPreferences.Editor editor = settings.edit();

			Logger2.logNotice("SYNCCCC .. Profile Setting first time  = "
					+ settingProfileFirstTime);
			if (settingProfileFirstTime) {
				Logger2.logNotice("SYNCCCC .. Profile is set Now ...Make it False "
						+ myID);
				getUserBasicLiveAccountInfo(myID);
				editor.putBoolean("settingProfileFirstTime", false);
				editor.commit();
			}

		}
	}

	/**
	 * The cached photo file is deleted on every path, including the one that starts no download.
	 * When a download is already running or the first sync is active, no task starts, but
	 * modifiedAt stays 0 so a later comparison still sees the contact as out of date.
	 */
	public void storeContactMetaDetailsAndDownloadProfileIfRequired(
			ContactKey contactId, String profileChecksum, String profilePath,
			String profileStatus, long profileCreationTime) {
		Listing existingContact = friendsDataBase.getContactById(contactId);

		File photoFile = new File(MediaStorage.getSentImagesDir()
				+ File.separator + "SliQ_profile_" + contactId.id + ".jpg");

		if (photoFile.exists()) {
			Logger2.logNotice("DeleteLocalFile ........ before Downloading for "
					+ contactId.id);
			photoFile.delete();
		}

		if (existingContact == null) {
			/* Create contact and initiate Download Profile */
			Listing contact = new Listing();
			contact.setTitle(contactId.id);
			contact.setArtist(contactId.host);
			contact.setChecksum(profileChecksum);
			contact.setPath(profilePath);
			contact.setHash(profileStatus);
			contact.setAlbum(DevUtil.formatPhoneNumber("+" + contactId.id));
			contact.setGenre("SliQ");
			contact.setType(7);

			contact.setSizeBytes(profileCreationTime);
			contact.setModifiedAt(0L);

			/* Save and download profile */
			friendsDataBase.saveContact(contact);

			getInstanse().friendsDataBase.updateProfileStatus(
					contact.getTitle(), contact.getChecksum(),
					contact.getHash(), contact.getPath(), contact.getSizeBytes(),
					contact.getModifiedAt());

			/* Download Profile */
			if (isUserOrGroupProfileDownloadInProgress || firstSyncInProgress) {
				Logger2.logNotice("XMPPClient  Already Profile Download in Progress  FirstSynccccc 666= "
						+ firstSyncInProgress);
				return;
			}
			new ProfileDownloadTask(baseContext, this, profilePath,
					photoFile.getAbsolutePath(), contact, "individual")
					.execute(new Void[]{null, null, null});

		} else if (existingContact.getSizeBytes() == profileCreationTime
				&& existingContact.getSizeBytes() == existingContact
				.getModifiedAt()) {

			Logger2.logNotice("XMPPClient  No Photo to download server ts ="
					+ existingContact.getSizeBytes()
					+ " local ts ="
					+ existingContact.getModifiedAt()
					+ " meta Ts = " + profileCreationTime);

			/* Remote and Local profile times are same ... Don't Download */
			getInstanse().friendsDataBase.updateProfileStatus(contactId.id,
					profileChecksum, profileStatus, profilePath,
					profileCreationTime, profileCreationTime);
		} else {

			Logger2.logNotice("XMPPClient   Download the photo server ts = "
					+ existingContact.getSizeBytes()
					+ " local ts ="
					+ existingContact.getModifiedAt()
					+ " meta ts = "
					+ profileCreationTime);

			getInstanse().friendsDataBase.updateProfileStatus(contactId.id,
					profileChecksum, profileStatus, profilePath,
					profileCreationTime, 0L);

			if (isUserOrGroupProfileDownloadInProgress || firstSyncInProgress) {
				Logger2.logNotice("XMPPClient  Already Profile Download in Progress FirstSynccccc 777= "
						+ firstSyncInProgress);
				return;
			}

			new ProfileDownloadTask(baseContext, this, profilePath,
					photoFile.getAbsolutePath(), existingContact, "individual")
					.execute(new Void[]{null, null, null});
		}
	}

	public void receivedGroupInfo(CustomHashMap map) {
		Message msg = msgHandler.obtainMessage(76, map);

		msgHandler.sendMessage(msg);
	}

	/**
	 * Runs on the handler thread for message 76.
	 */
	public void receivedGroupInfoCallBack(CustomHashMap infoMap) {

		/* debug */
		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			Logger2.logInfo("XMPPClient key = " + entry.getKey()
					+ "   value = " + entry.getValue());
		}
		/* debug */

		String subject = infoMap.get("title");
		String gid = infoMap.get("grp_id");
		String gadmin = infoMap.get("admins");
		String members = infoMap.get("members");

		String gdescription = infoMap.get("desc");
		String path = infoMap.get("url");
		String groupCreatedByContactId = infoMap.get("MSG_ID");
		String groupProfileLastUpdatedTime = infoMap.get("meta_ts");

		String decodedSubject = org.apache.commons.a.b.b(org.apache.commons.a.b.d(subject));

		gdescription = org.apache.commons.a.b.b(org.apache.commons.a.b.d(gdescription));

		/* server sends seconds */
		long createdTime = 1000L * Long.valueOf(infoMap.get("ts"));

		Logger2.logInfo("XMPPClient receivedGroupInfoCallBack addNewGroup groupId = "
				+ gid + " ts = " + createdTime + " Path = " + path);

		// A path not ending in ".jpg" means the group uses the default picture.
		if (path != null && !path.endsWith(".jpg")) {

			Logger2.logInfo("XMPPClient receivedGroupInfoCallBack  Group Photo pAth is not proper . Group has a default pic");
			/* Check if group already exists. If yes, just update its meta info */
			Playlist existingGroup = friendsDataBase.groupTable
					.getGroup(gid);
			if (existingGroup != null) {
				friendsDataBase.groupTable.updateGroupDetails(gid,
						subject, gdescription, path, createdTime, Long
								.valueOf(groupProfileLastUpdatedTime).longValue(), Long
								.valueOf(groupProfileLastUpdatedTime).longValue());
			}
		}

		createNewGroupXMPP(gid, decodedSubject, gdescription, path, members, gadmin,
				createdTime, groupCreatedByContactId, null, false,
				Long.valueOf(groupProfileLastUpdatedTime), true);

		/* Trigger refresh */
		Profile inviteContact = new Profile();

		inviteContact.setName("dummy");
		inviteContact.setEmail(gid);
		inviteContact.setPhone(ServerConfig.xmppHost);

		if (chatListener != null) {
			chatListener.onChatUpdated(inviteContact);
		}

		// Index 2 of the stack trace is the caller of this method, so the wake lock release is
		// tagged with that caller's name and line.
		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),
				Thread.currentThread().getStackTrace()[2].getLineNumber());

	}

	/* Received Information about my all subscribed groups list */
	public void receivedGroupsList(CustomHashMap infoMap) {
		Message msg = msgHandler.obtainMessage(75, infoMap);
		msgHandler.sendMessage(msg);
	}

	/**
	 * The local refresh always runs; request type 24 goes out only while logged in.
	 */
	private void getGroupDetailsForGroup(String groupId) {

		friendsDataBase.groupTable.refreshGroup(groupId);

		if (loginStatus == 0) {
			getGroupInfo(groupId, placeRequestAtProcessingRequests(24, groupId)
					.toString());
		}

	}

	/**
	 * Keys are group ids. Unknown groups get a placeholder row named by their id with zero
	 * timestamps, and details are requested for every group, old or new.
	 */
	public void receivedGroupsListCallBack(CustomHashMap infoMap) {

		Logger2.logInfo("XMPPClient total groups count = " + infoMap.size());

		for (Map.Entry<String, String> entry : infoMap.entrySet()) {
			String groupId = entry.getKey();
			Logger2.logInfo("XMPPClient GroupId = " + groupId
					+ "   value = " + entry.getValue());

			/* check if group exists ? */
			Playlist existingPlaylist = friendsDataBase.groupTable
					.getGroup(groupId);

			if (existingPlaylist == null) {

				/*
				 * Group does not exist in Local DB .. Create it with dummy
				 * info, the group information request fills in the rest
				 */
				friendsDataBase.groupTable.addGroup(groupId, groupId, "", "", 0L,
						0L);
			}

			/* Call Get group information */
			getGroupDetailsForGroup(groupId);
		}

		SharedPreferences settings = baseContext.getSharedPreferences(
				"Cliyp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Cleared after the loop even when offline and no detail request was sent.
		editor.putBoolean("needToSyncGroupFromServer", false);
		editor.commit();

		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),
				Thread.currentThread().getStackTrace()[2].getLineNumber());
	}

	/* Received Information about one contact */
	public void receivedContactInfo(String contactId, String profileName,
									String profilePath, String profileStatus, String profileCreationTime) {

		Logger2.logNotice("XMPPClient GGGGGGG Received Contact Info For  "
				+ contactId);

		profileName = org.apache.commons.a.b.b(org.apache.commons.a.b.d(profileName));

		profileStatus = org.apache.commons.a.b.b(org.apache.commons.a.b.d(profileStatus));

		Listing contact = new Listing();
		contact.setTitle(contactId);
		contact.setArtist(ServerConfig.xmppHost);
		contact.setChecksum(profileName);
		contact.setPath(profilePath);
		contact.setHash(profileStatus);
		contact.setAlbum(DevUtil.formatPhoneNumber("+" + contactId));

		contact.setGenre("SliQ");
		contact.setType(7);
		contact.setSizeBytes(Long.valueOf(profileCreationTime).longValue());

		Message msg = msgHandler.obtainMessage(77, contact);

		msgHandler.sendMessage(msg);
	}

	/**
	 * Returns -1 when not logged in, otherwise the request id. Only one listener is kept, so each
	 * new search replaces the previous listener.
	 */
	public int searchLiveContacts(String searchText, long documentId,
								  SearchContactsListener listener) {

		int requestId = -1;

		String encodedSearchText = org.apache.commons.a.b.b(org.apache.commons.a.b.d(searchText));

		if (loginStatus == 0) {
			searchContactsListener = listener;

			Integer request = placeRequestAtProcessingRequests(69, null);

			searchLiveContactsWithString(encodedSearchText, Long.valueOf(
					documentId).toString(), request.toString());
			requestId = request;
		} else {
			// When offline but the network is up, a retry of kind 2 is queued.
			if (DevUtil.isNetworkConnected(baseContext)) {
				placeRequestForTryAgain(2);
			}
		}

		return requestId;
	}

	/**
	 * An empty result still posts message 94 with an empty list, so the waiting search completes.
	 */
	public void receivedEmptySearchContactInfo(String sequenceNumber) {
		receivedServerPing();
		Message msg = msgHandler.obtainMessage(94,
				Integer.valueOf(sequenceNumber).intValue(), 0,
				new ArrayList<Listing>());
		msgHandler.sendMessage(msg);
	}

	public void receivedSearchContactInfo(String userName, String profileName,
										  String profilePath, String profileStatus, String favorite,
										  String sequenceNumber, String streamName, String streamId,
										  String docPath, String imgPath, boolean complete) {

		Logger2.logNotice("XMPPClient GGGGGGG Received Contact Info For  "
				+ sequenceNumber);

		profileName = org.apache.commons.a.b.b(org.apache.commons.a.b.d(profileName));

		profileStatus = org.apache.commons.a.b.b(org.apache.commons.a.b.d(profileStatus));

		Listing contact = new Listing();
		contact.setTitle(userName);
		contact.setArtist(ServerConfig.xmppHost);
		contact.setChecksum(profileName);
		contact.setPath(profilePath);
		contact.setHash(profileStatus);
		contact.setUri(streamId);

		// A stream name that is null, empty or one character long counts as no stream.
		if (streamName == null || streamName.equals("") || streamName.length() == 1) {
			contact.setCacheKey("");
		} else {
			contact.setCacheKey(streamName);
		}

		contact.setCachePath(docPath);
		contact.setAlbum(DevUtil.formatPhoneNumber("+" + userName));

		contact.setGenre("SliQ");
		contact.setType(7);
		contact.setSizeBytes(System.currentTimeMillis());

		contact.setNotes(imgPath);

		// Results are collected per sequence number until the last one arrives
		HashMap<String, ArrayList<Listing>> contactsMap = searchContactsList
				.get(sequenceNumber);
		if (contactsMap == null) {
			contactsMap = new HashMap<String, ArrayList<Listing>>();
			searchContactsList.put(sequenceNumber, contactsMap);
		}

		ArrayList<Listing> contactList = contactsMap.get(sequenceNumber);
		if (contactList == null) {
			contactList = new ArrayList<Listing>();
			contactsMap.put(sequenceNumber, contactList);
		}

		Logger2.logInfo("sliqlive : search contactId : " + contact.getTitle()
				+ " isLive = " + contact.isUriValid() + " sid = "
				+ streamId);

		contactList.add(contact);

		// Only the last result posts the list as message 94, with arg1 carrying the sequence
		// number. A non-numeric sequence number throws at this point, after the entry was stored.
		if (complete) {

			Logger2.logInfo("XMPPClient need to send list to UI thread size = "
					+ contactList.size());

			Message msg = msgHandler.obtainMessage(94,
					Integer.valueOf(sequenceNumber).intValue(), 0, contactList);
			msgHandler.sendMessage(msg);

			streamsList.remove(sequenceNumber);
			receivedServerPing();
		}
	}

	/**
	 * Compares against the incoming server timestamp the same way as
	 * storeContactMetaDetailsAndDownloadProfileIfRequired. Group membership is refreshed on every
	 * path.
	 */
	public void receivedContactInfoCallBack(Listing contact) {

		/* check if contact exists ? */
		Listing existingContact = friendsDataBase.getContactById(new ContactKey(
				contact.getTitle(), ServerConfig.xmppHost));

		if (existingContact != null) {
			if (existingContact.getSizeBytes() == contact.getSizeBytes()
					&& existingContact.getSizeBytes() == existingContact
					.getModifiedAt()) {

				Logger2.logNotice("XMPPClient GGGGGGG  Received Contact Info Profile Already updated .. No Need to Downlaod "
						+ existingContact.getTitle());
				/*
				 * Already profile was downloaded for this.. Update profile meta
				 * information only
				 */
				friendsDataBase.updateProfileStatus(contact.getTitle(),
						contact.getChecksum(), contact.getHash(),
						contact.getPath(), contact.getSizeBytes(),
						contact.getSizeBytes());
			} else {
				Logger2.logNotice("XMPPClient GGGGGGG  Received Contact Info Profile Not updated .. Downlaod "
						+ existingContact.getTitle());

				/* server time is different from local time for this user */
				friendsDataBase.updateProfileStatus(contact.getTitle(),
						contact.getChecksum(), contact.getHash(),
						contact.getPath(), contact.getSizeBytes(), 0L);

				File photoFile = new File(MediaStorage.getSentImagesDir()
						+ File.separator + "SliQ_profile_" + contact.getTitle()
						+ ".jpg");

				if (photoFile.exists()) {
					Logger2.logNotice("DeleteLocalFile ........ before downloading for "
							+ contact.getTitle());
					photoFile.delete();
				}

				if (isUserOrGroupProfileDownloadInProgress
						|| firstSyncInProgress) {
					Logger2.logNotice("XMPPClient  Already profile Downlaod in Progress FirstSynccccc 333= "
							+ firstSyncInProgress);
				} else {
					new ProfileDownloadTask(baseContext, this, contact.getPath(),
							photoFile.getAbsolutePath(), contact, "individual")
							.execute(new Void[]{null, null, null});
				}

			}

		} else {
			Logger2.logNotice("XMPPClient GGGGGGG  Received Contact Info Contact Not in DB . Add First in DB . Then Downlaod ");
			friendsDataBase.saveContact(contact);
			friendsDataBase.updateProfileStatus(contact.getTitle(),
					contact.getChecksum(), contact.getHash(),
					contact.getPath(), contact.getSizeBytes(), 0L);

			File photoFile = new File(MediaStorage.getSentImagesDir()
					+ File.separator + "SliQ_profile_" + contact.getTitle()
					+ ".jpg");

			if (photoFile.exists()) {
				Logger2.logNotice("DeleteLocalFile ........ before downloading for "
						+ contact.getTitle());
				photoFile.delete();
			}

			if (isUserOrGroupProfileDownloadInProgress || firstSyncInProgress) {
				Logger2.logNotice("XMPPClient  Already profile Downlaod in Progress FirstSynccccc 444= "
						+ firstSyncInProgress);
			} else {
				new ProfileDownloadTask(baseContext, this, contact.getPath(),
						photoFile.getAbsolutePath(), contact, "individual")
						.execute(new Void[]{null, null, null});
			}
		}

		friendsDataBase.groupTable.updateMemberContact(contact.getTitle());

		/* Trigger refresh */
		Profile inviteContact = new Profile();

		inviteContact.setName("dummy");
		inviteContact.setEmail(contact.getTitle());
		inviteContact.setPhone(contact.getArtist());

		if (chatListener != null) {
			chatListener.onChatUpdated(inviteContact);
		}
	}

	public void setNextStreamDetails(SliqLiveBroadcasterStream streamDetails) {
		this.nextStreamDetails = streamDetails;
	}

	/**
	 * Only one follow-up starts, and a pending stream takes precedence over a pending call.
	 * Removing before sending collapses repeated calls into one message, delayed 600 ms.
	 */
	public void startNextStreamSessionOrCall() {

		if (nextStreamDetails != null) {
			msgHandler.removeMessages(95);
			msgHandler.sendEmptyMessageDelayed(95, 600L);
		}

		else if (nextNotificationCallDetails != null) {
			msgHandler.removeMessages(96);
			msgHandler.sendEmptyMessageDelayed(96, 600L);
		}

	}

	public void setNextNotificationCallDetails(Listing contact, String name,
											   String callId, boolean active) {
		this.nextNotificationCallDetails = new ContactEntry(contact, name,
				callId, active);
	}

	public void getCurrentGroupsList() {
		if (loginStatus == 0) {
			getMyGroups(placeRequestAtProcessingRequests(31, null).toString());

		}

	}

	public void showStreamEndScreen(SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo info) {

		// The end screen is suppressed while a next stream or call is pending.
		if (nextStreamDetails != null || nextNotificationCallDetails != null) {
			return;
		}

		Message msg = msgHandler.obtainMessage(93, info);
		msgHandler.sendMessage(msg);

	}

	/**
	 * Only while logged in. Removing any queued 66 first keeps a single reconnect message pending.
	 */
	public void initiateReconnecting() {
		if (loginStatus != 0) {
			return;
		}

		msgHandler.removeMessages(66);
		msgHandler.sendEmptyMessage(66);
	}

	private native int addAdmin(String roomName, String contactId,
								String requestString);

	private native int addFriends(String[] memberNames, String roomName);

}
