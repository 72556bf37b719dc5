package com.selririx.xmpp;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.util.CachedList;
import com.selririx.android.phone.util.ContactsAndSmsHandler;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Worker thread that also receives the app's account, location, download, upload and parse
 * callbacks. It forwards requests to native methods declared below, whose int results are returned
 * unchecked in this class.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener,
LocationListener, Handler.Callback, ProfileDownloadCallback, 
ProfileUploadListener, ZipDownloadListener, ServerTimeListener, 
CountryParamsListener, PhoneModelsAspectRatioListener, 
ContentChangeListener, AuthCodeListener, ContactIdListener, 
com.selririx.transfer.HttpDownloader.DownloadListener, 
com.selririx.transfer.UploadListener, 
ParseHandler
{
	private Context baseContext;
	private Handler msgHandler;
	
	/**
	 * Null until set. Cases 63 and 64 skip all work while it is null or empty.
	 */
	private String myID = null;
	
	//Native Methods
	private native int addToGroup(String groupId, String contactId, int contactType, String serverIp);
	private native int amazonFileDownloaded(String fileName, String path, String status);
	private native int beginStreamForStreamId(String streamId, String userName, String serverIp);
	private native int checkAppVersion(String version, String serverIp);
	private native int coinsToDiamonds(String userId, String coins);
	private native int createGroup(String groupName, String groupId, String userName, String groupImage, int contactType, String serverIp);	
	private native int deleteAccount(String userId);
	private native int deleteFriends(String[] idList, String userId);
	private native int endedBroadcastForStreamId(String userId, String streamId);
	private native int endedStreamForStreamId(String streamId, String userId);
	private native int exitGroup(String groupId, String userId);
	private native int followForUser(String followerUserId, String followeeUserId, String serverIp);
	private native int getChatHistory(String userId, String contactId, String timeStamp, String serverIp);	
	private native int getFriends(String[] friends, String serverIp); 
	private native int getGroupInfo(String groupId, String serverIp);
	private native byte[] getMD5P2PID(byte[] input);
	private native int getMyGroups(String userId);
	private native int getMyLiveAccountInfo(boolean includeDetails, String serverIp);
	private native int getNewBroadcastStreamId(String summary, int type, String name, String image, String description, String privacy, String location, String mediaUrl, String userName, String serverIp);
	private native int getProfileInfoForContact(String userId, int index, String serverIp);		
	private native int getStreamMetaDataForStreamId(String streamId, String serverIp);
	private native int getStreams(String userId, int searchIndex, String streamId, String serverIp);
	private native int getStreamsStatus(String userId, int verifiedTag, String serverIp);
	private native int getUserLiveAccountInfo(boolean includeDetails, String userId, String serverIp);
	private native int logOnServer(String userName, String serverIp, String[] keys, String[] values);
	private native int loginXMPP(String server, String xmppServer, String hostId, String version, boolean isMobile, String user, String pwd, String url, String revision);
	private native int logoutXMPP();
	private native int muteUserForStreamId(String userId, String streamId, String pubKey);
	private native int removeFromGroup(String groupId, String contactId, String serverIp);
	private native int retriveBlockedContacts(String localNumber);
	
	private native int sendCallRequest(String userName, String firstName, String profileUrl, String emailId, String xmppServerIp);
	private native int sendChatForStreamId(String streamId, CustomArrayMap chat, String serverIp);
	private native int sendChatReadAck(String userName, String messageId, String serverIp);
	private native int sendChatToIndividual(String userId, String contactId, String message, CustomArrayMap metaInfo, String groupId, String pubKey, boolean hidden);

	private native int sendDeleteRequest(String[] idList, String userId, CustomArrayMap metaInfo);
	private native int sendGiftForStreamId(String streamId, CustomArrayMap gift, String userId, String pubKey);
	private native int sendHeartForStreamId(String streamId, CustomArrayMap heart, String serverIp);
	private native int sendInviteToGroup(String contactName, String contactId, String status, CustomArrayMap metaInfo, int time, String serverIp);
	private native int sendMessageToGroup(String userName, String firstName, String summary, CustomArrayMap info, String status);	
	private native int sendMessageToIndividual(String userName, String firstName, String summary, CustomArrayMap info);
	private native int sendMessageToMultiple(String[] userNames, String firstName, String summary, CustomArrayMap info); 
	private native int sendMessageToRoster(String userName, String status);
	private native int sendMultiMediaMessage(String userName, String firstName, CustomArrayMap info, String status);
	private native int sendWhitePingServer(String id);
	private native int searchLiveContactsWithString(String searchString, String searchType, String serverIp);
	private native int setStreamData(String userName, String streamId, int status, String message, String purchase, String category, String numberList, String interests);	
	private native int syncCompleted(String userName);
		
	private native int unfollowForUser(String followerUserId, String followeeUserId);
	private native int unmuteUserForStreamId(String userId, String streamId, String pubKey);		
	private native int updateGroupInfo(String groupId, String groupName, String groupImage, String description, String serverIp);
	private native int updateProfileInfo(String userName, String firstName, String profileUrl, String serverIp);
	private native int uploadUsers(String userId, String[] numbers, String[] names);		
	private native int sendAck(String from, String id);
	private native int sendPingServer(String id);

	private native int blockContact(String userName, String lastMessageId);
	private native int unblockContact(String userName, String pubKey2);
	
	private native int retriveRoster(String serverIp);
	private native int retriveChatStatus(String serverIp, String userName);

	private native int passStringArray(String[] stringarr);	
	
	private native String getProfileBucketName();
	
	private native String getBucketName();
	private native String getAccessKey();
	private native String getSecretKey();

	/**
	 * Last top-call list published. Case 64 compares its timestamp with a fresh list to decide
	 * whether to post an update.
	 */
	private CachedList topCallNonCliqContactsDetails = null;
	private boolean needToCleanChat = true;
	private boolean contactUpdateInProgress = false;
	
	/**
	 * Handles contact-sync messages on contactsHandler's thread, so slow database and server work
	 * stays off msgHandler. Results go back to msgHandler as new messages.
	 */
	private final class ContactsCallback implements Handler.Callback {
		
		private ContactsCallback() {
		}
		
		@Override
		public final boolean handleMessage(Message message) {
			
			switch (message.what) 
			{
				case 59 : { // MSG_CHECK_AND_CREATE_SLIQ_ACCOUNTS
					Logger2.logInfo("XMPPClient going to check and create SliQ account contacts " +
							"MSG_CHECK_AND_CREATE_SLIQ_ACCOUNTS");				
					friendsDataBase.addPendingContactAccounts();					
					break;
				}				
				case 24 : { // MSG_SEND_ALL_CONTACTS_TO_SERVER

					Logger2.logInfo("XMPPClient going to check all contacts " +
							"MSG_SEND_ALL_CONTACTS_TO_SERVER");					
					SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
					sp.getBoolean("needToShowToastSyncContactsToServer", false);
					// Clears the force-sync mark before the full check, so the full check clears
					// it instead of repeating it on every later full sync.
					if (friendsDataBase.needsSyncAgain())
						friendsDataBase.markForceSyncDone();
					// The full check passes (false, false). Cases 25 and 60 pass true first to
					// send only updated contacts.
					checkContactsWithServer(false, false);		
					requesListOfPhoneModelsAspectRatioIssue();
					break;
				}
				case 25 : { // MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER
					
					// Set before the update check starts, so other code can see a contact update
					// is running.
					contactUpdateInProgress = true;
					
					Logger2.logInfo("XMPPClient going to check updated contacts " +
							"MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER");
					
					checkContactsWithServer(true, false);
					
					// Removing queued 63 messages before posting one merges bursts of contact
					// updates. For example, three updates in a row rebuild the top-call list once,
					// not three times.
					contactsHandler.removeMessages(63);
					contactsHandler.sendEmptyMessage(63);
					break;
				}
								
				case 60 : { // MSG_REFREASH_UPDATES_CONTACTS_TO_SERVER
					contactUpdateInProgress = true;
					Logger2.logInfo("XMPPClient going to check updated contacts " +
							"MSG_REFREASH_UPDATES_CONTACTS_TO_SERVER");
					// Same as case 25 except the second flag is true. Both then queue the same
					// single refresh.
					checkContactsWithServer(true, true);
										
					contactsHandler.removeMessages(63);
					contactsHandler.sendEmptyMessage(63);
					break;
				}

				case 64 : { // MSG_UPDATE_TOP_CALL_LOG_LIST
					
					// Without a user id, or during the first sync, there is nothing to rank yet,
					// so no list is built or posted.
					if (myID == null || myID.length() <= 0 || myID.equals("") || isFirstSyncInProgress())
						break;
					
					// Passing the cached list lets the handler return a list whose timestamp shows
					// whether anything changed.
					CachedList topList = getInstanse().contactsSmsHandler.getTop10CallHistory(topCallNonCliqContactsDetails);
					if (topCallNonCliqContactsDetails.timestamp != topList.timestamp) {
						Logger2.logInfo("XMPPClient MSG_UPDATE_TOP_CALL_LOG_LIST: some chnage in topCallNonCliqContactsDetails");
						// Message 62 carries the new CachedList to msgHandler only when the
						// timestamps differ.
						Message msg = msgHandler.obtainMessage(62, topList);	
						msgHandler.sendMessage(msg);
					} else
						Logger2.logInfo("XMPPClient MSG_UPDATE_TOP_CALL_LOG_LIST: no chnage in topCallNonCliqContactsDetails");					
					break;
					
				}

				case 63 : { // refresh the top call log list from scratch
					
					if (myID == null || myID.length() <= 0 || myID.equals("") || isFirstSyncInProgress())
						break;
				
					// Passing null rebuilds from scratch, and message 62 is always posted with no
					// timestamp check. This is what cases 25 and 60 queue after contact updates.
					CachedList topList = getInstanse().contactsSmsHandler.getTop10CallHistory(null);
					Message msg = msgHandler.obtainMessage(62, topList);	
					msgHandler.sendMessage(msg);
					break;
				}
				

				case 67: { // test upload to S3
					
					PutObjectResult result;
					
					com.amazonaws.auth.BasicAWSCredentials credential = new com.amazonaws.auth.BasicAWSCredentials(getInstanse().xmppGetAccessKey(), getInstanse().xmppGetSecretKey());
					AmazonS3Client client = new AmazonS3Client(credential);
						
					result = client.putObject(new PutObjectRequest( getInstanse().xmppGetBucketName(), "check/test456.jpg", new File("/storage/emulated/0/DCIM/Camera/IMG_20161006_171624.jpg")));
					Logger2.logInfo("PutObjectResult eTag = " + result.getETag());
					Logger2.logInfo("PutObjectResult contentMd5 = " + result.getContentMd5());
					Logger2.logInfo("PutObjectResult expirationTime = " + result.getExpirationTime());
					Logger2.logInfo("PutObjectResult versionId = " + result.getVersionId());
					Logger2.logInfo("PutObjectResult expirationTimeRuleId = " + result.getExpirationTimeRuleId());		

					break;
				}
				
				case 68: { // test download from S3
					try
					{
						byte buf[] = new byte[1024];
						int len;
						int totalWritedFileSize = 0;
						long timeStamp1;
						 
						GetObjectRequest getObjectRequest = new GetObjectRequest( getInstanse().xmppGetBucketName(), "check/test123");
						com.amazonaws.auth.BasicAWSCredentials credential = new com.amazonaws.auth.BasicAWSCredentials(getInstanse().xmppGetAccessKey(), getInstanse().xmppGetSecretKey());
						AmazonS3Client client = new AmazonS3Client(credential);
						ObjectMetadata objectMetadata = client.getObjectMetadata(new GetObjectMetadataRequest( getInstanse().xmppGetBucketName(), "check/test123"));
						 
						Logger2.logInfo("XMPPClient filesize = "+ objectMetadata.g());
					    
						com.amazonaws.services.s3.model.S3Object downloadedObject = client.getObject(getObjectRequest);
						InputStream objectData = downloadedObject.getObjectContent();
						File extFile = new File("/data/user/0/com.sliq.android.sliq/files/checkS123.jpg");
						FileOutputStream tempFOS = new FileOutputStream(extFile);
						BufferedOutputStream tempBOS = new BufferedOutputStream(tempFOS);
						
						timeStamp1 = System.currentTimeMillis();
						while ((len = objectData.read(buf)) != -1) {
							totalWritedFileSize = totalWritedFileSize + len;
							Logger2.logInfo("XMPPClient readLength = " + len + "  totalReadLength = " + totalWritedFileSize);
							tempBOS.write(buf, 0, len);
						}
						Logger2.logInfo("XMPPClient download done ");
						tempBOS.close();
						objectData.close();
					}
					catch (Exception ex) 
					{
						Logger2.logInfo("XMPPClient Exception in download loop");
						ex.printStackTrace();
					}
					break;
				}

				case 74: {
					// Cleared before cleaning, so the chat cleanup is marked as done even if
					// cleanChats throws.
					needToCleanChat = false;
					friendsDataBase.statusTable.cleanChats();
					break;
				}

			}
			// Returning false lets the Handler's own handleMessage also see every message,
			// including the ones handled here.
			return false;
		}
	}
	
	public ContactsAndSmsHandler contactsSmsHandler; 
	private Handler contactsHandler = null;
	public ContactsDatabaseHelper friendsDataBase = null;
	
	/**
	 * Pairs a profile with a retry count and an enabled flag.
	 */
	final class ContactState {
		public Profile contact;
		public int attempts;
		public boolean enabled;
		
		public ContactState(Profile ct, int atmpts, boolean enb) {
			contact = ct;
			attempts = atmpts;
			enabled = enb;
		}
	
	}
	
	final class TextFlag {
		public String text = "";
		public boolean enabled = false;

		public TextFlag(String str, boolean enb) {
			text = str;
			enabled = enb;
		}
	}	

	/**
	 * A listing with the display name, call id and active flag used alongside it.
	 */
	final class ContactEntry {
		public Listing contact;
		public String name;
		public String callId;
		boolean active;
		
		public ContactEntry(Listing ct, String nm, String ep, boolean ac) {
			contact = ct;
			name = nm;
			callId = ep;
			active = ac;
		}
	}

	/**
	 * A contact id split into its host and resource parts.
	 */
	final class StringTriple {
		public String contactId;
		public String host;
		public String resource;
		
		public StringTriple(String ct, String hs, String rs) {
			contactId = ct;
			host = hs;
			resource = rs;
		}
	}
	
	/**
	 * Pairs a live stream session with the parameter map sent with it.
	 */
	final class LiveStreamParams {
		
		public LiveStreamSession stream = null;
		public CustomHashMap params = null; 
		
		public LiveStreamParams(LiveStreamSession st, CustomHashMap ps) {
			stream = st;
			params = ps;
		}		
	}
	
	final class KeyValue2  {
		
		public String key;
		public String value;
		
		public KeyValue2(String k, String v) {
			key = k;
			value = v;
		}
	}
	
	final class ContactRecord {
		
		public String name;
		public String number;
		public String third;
	}
	
	final class KeyValue  {
		public String key;
		public String value;
		
		public KeyValue(String k, String v) {
			key = k;
			value = v;
		}
	}	

	/**
	 * Request waiting to be processed. isPending starts false, and timestamp is taken at creation.
	 */
	final class ProcessingRequest {
		public boolean isPending = false;
		public int requestType;
		public Object payload;
		public long timestamp;

		public ProcessingRequest(int rt, Object pl, long ts) {
			requestType = rt;
			payload = pl;
			timestamp = ts;
		}
	}	
	
	/**
	 * Links a stream to a user. The two-argument form leaves userName null.
	 */
	final class ContactLabel {
		
		public String userId = null;
		public String streamId = null;
		public String userName = null;
		
		public ContactLabel(String sId, String uId) {
			
			userId = uId;
			streamId = sId;
		}
		
		public ContactLabel(String sId, String uId, String uName) {
			
			userId = uId;
			streamId = sId;
			userName = uName;
		}		
	}
	
	/**
	 * Turns the roster's user ids into ContactKeys off the main thread, then updates the friends
	 * database.
	 */
	final class FriendsListTask extends AsyncTask<Object, Void, Void> {
		
		String[] users;
		
		public FriendsListTask(String[] newUsers) {
			super();
			users = newUsers;
		}
		

		@Override
		protected final Void doInBackground(Object... params) {
			return processFriendsList();
		}
		
			
		private Void processFriendsList() {
			
			synchronized (getInstanse().myID) {
			
				ArrayList<ContactKey>  details = new ArrayList<ContactKey> ();
				String userName = "";
				String hostName = "";
				// Builds one ContactKey per id, in input order. An empty array yields an empty
				// list and still goes through the request-id check.
				for (int i = 0; i < users.length; i++) {
					Logger2.logInfo("XMPPClient  active[" + i + "] = " + users[i]);
					// Splits "user@host". For example, "alice@host" gives user "alice" and host
					// "host". An id with no "@" is kept whole with an empty host. Because split
					// drops trailing empty strings, "alice@" also gives user "alice@" and host "".
					// For "a@b@c" only "a" and "b" are used.
					String[] chunks = users[i].split("@");
					userName = users[i];
					hostName = "";
					if (chunks.length > 1) {
						userName = chunks[0];
						hostName = chunks[1];
					}
					details.add(new ContactKey(userName, hostName));
				}
			
				// -1000 means no request of type 3 is outstanding. In that case the list is
				// neither stored nor reported.
				Integer reqID = getInstanse().getRequestIdForRequestType(3);
			
				if (reqID != -1000) {

					// Returns the subset of details that still need to be added as friends. Its
					// size is logged next to the input counts.
					ArrayList<ContactKey> newUsers = getInstanse().updateFriendsDB(details, reqID);
					Logger2.logInfo("XMPPClient friendsListReceived: users.cnt = " + 
							users.length + " " + details.size() + " needAddFriend.cnt = " + newUsers.size());
				
					// Message 35 carries the raw ids, the users to add and the request id, so the
					// handler can match the result to its request.
					Message msg = msgHandler.obtainMessage(35,
						new FriendsListResult(users, newUsers, reqID));				
					msgHandler.sendMessage(msg);
				} else {
					// No message 35 is posted on this path, so the wake lock is released here. The
					// method name and line from a frame of the current stack are passed to record
					// where the release happened.
					releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), 
						Thread.currentThread().getStackTrace()[2].getLineNumber());					
				}
				return null;
			}
		}		
	}	
	
	/**
	 * Result of FriendsListTask. friendIds is the input array as received, and friendDetails holds
	 * only the users that still need adding.
	 */
	final class FriendsListResult {		
		public String[] friendIds;
		public ArrayList<ContactKey> friendDetails;
		public Integer requestId; 
		
		public FriendsListResult(String[] ids, ArrayList<ContactKey> fd, Integer requestId) {
			friendIds = ids;
			friendDetails = fd;
			this.requestId = requestId;
		}		
	}
	
	final class AccountSettings {
		
		public String description;
		public String avatar;
		public String callerId;
		public String description2;
		public String avatarUrl;
		public boolean isHidden;
		public boolean isHidden2;
		public boolean isVerified;
		public boolean isDeleted;
		public boolean deleted;
		public boolean hidden;
		public boolean audioEnabled;
		public boolean videoEnabled;
		public String callId;
		public String[] keys;
		public String[] values;
		public String[] emails;
		public String[] codecs;
		public String[] tags;
		public String[] extras;
	}
}
