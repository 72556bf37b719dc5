package com.selririx.xmpp;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.InfotainmentDatabase;
import com.selririx.android.phone.util.CachedList;
import com.selririx.android.phone.util.HeadsetNotificationReceiver;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Runs as its own Thread and also handles Handler messages, account, location and transfer
 * callbacks. The constructor is private, so instances are created only from inside this class.
 */
public class XMPPClient extends Thread implements
		android.accounts.OnAccountsUpdateListener,
		android.location.LocationListener, android.os.Handler.Callback,
		com.selririx.upload.ProfileDownloadCallback,
		com.selririx.upload.ProfileUploadListener,
		com.selririx.android.phone.util.ZipDownloadListener,
		com.selririx.android.phone.util.ServerTimeListener,
		com.selririx.android.phone.util.CountryParamsListener,
		com.selririx.android.phone.util.PhoneModelsAspectRatioListener,
		com.selririx.cliyp.registration.ContentChangeListener,
		com.selririx.cliyp.registration.AuthCodeListener,
		com.selririx.cliyp.registration.ContactIdListener,
		com.selririx.transfer.HttpDownloader.DownloadListener,
		com.selririx.transfer.UploadListener,
		com.selririx.http.SecureConnection.ParseHandler {

	public MainFragmentActivity act = null;

	/** name of the Tag for debug */
	private static final String TAG = "XMPPClient ";
	private static final String FCMAG = "FIREBASE_CM ";

	/** Contacts count analytics */
	private static final String ANALYTICS_VIEW_EVENT_SLIQ_CONTACTS_COUNT = " SliQ Contacts Count is - ";
	private static final String ANALYTICS_VIEW_EVENT_TOTAL_CONTACTS_COUNT = " Total Contacts Count is - ";
	private static final String ANALYTICS_VIEW_NAME_CONTACTS = "ContactsCount";

	/** Constants defining message ids */
	private static final int MSG_RETRIVE_ROSTER = 3;
	private static final int MSG_RETRIVE_CHAT_STATUS = 4;
	private static final int MSG_INIVITATION = 6;
	private static final int MSG_LOGIN_STATUS = 7;
	private static final int MSG_ROSTER_COMPLETED = 8;
	private static final int MSG_FRIEND_PRESENCE = 9;
	private static final int MSG_THUMBNAIL_DOWNLOADED = 10;
	private static final int MSG_TRY_LOGIN = 11;
	private static final int MSG_NETWORK_FAIL = 12;
	private static final int MSG_PING_STATUS = 13;
	private static final int MSG_LOGOUT = 17;
	private static final int MSG_THUMBNAIL_START_DOWNLOAD = 18;
	private static final int MSG_THUMBNAIL_CHECK_PENDING_DOWNLOAD = 19;
	private static final int MSG_PLAY_INVITATION_RINGTONE = 20;
	private static final int MSG_SEND_ACK = 21;
	private static final int MSG_REQUEST_CHAT_HISTORY = 22;
	private static final int MSG_DO_AUTHENTICARION = 23;
	private static final int MSG_SEND_ALL_CONTACTS_TO_SERVER = 24;
	private static final int MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER = 25;
	private static final int MSG_ADD_FRIENDS = 26;
	private static final int MSG_DELETE_FRIENDS = 27;
	private static final int MSG_START_P2P_ACTIVITY = 29;
	private static final int MSG_START_SCHEDULE_WACK_UP_RECEIVER = 30;
	private static final int MSG_SHOW_MISSED_CALL = 31;
	private static final int MSG_STOP_SERVER = 32;
	private static final int MSG_RETRANSMATE_MESSAGE_BASED_ON_TIME = 33;
	private static final int MSG_ACK_RECEIVED = 34;
	private static final int MSG_GET_FRIENDS_DONE = 35;
	private static final int MSG_SEND_ALL_CONTACTS_TO_SERVER_CALLBACK = 36;
	private static final int MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER_CALLBACK = 37;
	private static final int MSG_START_SEND_CONTACT_TO_SERVER = 38;
	private static final int MSG_BLOCK_CONTACT = 39;
	private static final int MSG_UNBLOCK_CONTACT = 40;
	private static final int MSG_GET_BLOCKED_CONTACTS = 41;
	private static final int MSG_BLOCK_CONTACT_DONE = 42;
	private static final int MSG_UNBLOCK_CONTACT_DONE = 43;
	private static final int MSG_GET_BLOCKED_CONTACTS_DONE = 44;
	private static final int MSG_A_FRIEND_BECOME_CLIYP_USER = 45;
	private static final int MSG_LAUNCH_REGISTATION_SCREEN = 46;
	private static final int MSG_SEND_MEDIA_MESSAGE = 47;
	private static final int MSG_GOING_TO_DELETE_ACCOUNT = 48;
	private static final int MSG_FAILED_SEND_MEDIA_MESSAGE = 49;
	private static final int MSG_RECEIVED_MEDIA_MESSAGE = 50;
	private static final int MSG_SEND_MEDIA_MESSAGE_FAILED = 51;
	private static final int MSG_RECEIVED_INDIVIDUAL_MESSAGE = 52;
	private static final int MSG_RECEIVED_P2P_DETAILS = 53;
	private static final int MSG_START_VERIFY_UPDATED_CONTACTS = 54;
	private static final int MSG_RELEASE_CALL_WAKELOCK = 55;
	private static final int MSG_SYNC_INFOTAINMENT = 56;
	private static final int MSG_UPDATE_COUNTRY_PARAMS = 57;
	private static final int MSG_SEND_META_DATA_TO_SERVER = 58;
	private static final int MSG_CHECK_AND_CREATE_SLIQ_ACCOUNTS = 59;
	private static final int MSG_REFREASH_UPDATES_CONTACTS_TO_SERVER = 60;
	private static final int MSG_SEND_CONTACTS_COUNT_TO_SERVER = 61;
	private static final int MSG_UPDATED_TOP_CALL_LOG_LIST = 62;
	private static final int MSG_CREATE_TOP_CALL_LOG_LIST = 63;
	private static final int MSG_UPDATE_TOP_CALL_LOG_LIST = 64;
	private static final int MSG_FCM_RECEIVE = 65;
	private static final int MSG_CHECK_AND_RESTART_CALL = 66;
	private static final int MSG_UPLOAD_FILE_AMAZON = 67;
	private static final int MSG_DOWNLOADLOAD_FILE_AMAZON = 68;
	private static final int MSG_SEND_CHAT = 69;
	private static final int MSG_UPLOAD_FILE_FAILED = 70;
	private static final int MSG_UPLOADING_CHAT_STORED_IN_DB = 71;
	// This is used for app update check
	private static final int MSG_CHECK_APP_UPDATE = 72;
	private static final int MSG_RECEIVED_APP_UPDATE = 73;
	private static final int MSG_CLEAN_HIDE_CHAT_IN_DB = 74;

	private static final int MSG_RECEIVED_GROUPS_LIST = 75;
	private static final int MSG_RECEIVED_GROUP_PROFILE = 76;
	private static final int MSG_RECEIVED_CONTACT_PROFILE = 77;

	private static final int MSG_CHECK_GROUP_PENDING_REQUESTS = 78;
	private static final int MSG_WAIT_CALL_PARAMS = 79;

	private static final int MSG_STREAMS_LIST_RECEIVED = 80;
	private static final int MSG_RECEIVED_STREAM_MESSAGE = 81;
	private static final int MSG_RECEIVED_STREAM_META = 82;
	private static final int MSG_RECEIVED_STREAM_USER_JOINED = 83;
	private static final int MSG_RECEIVED_STREAM_USER_LEFT = 84;
	private static final int MSG_RECEIVED_FOLLOW_REQUEST = 85;
	private static final int MSG_RECEIVED_UNFOLLOW_REQUEST = 86;
	private static final int MSG_RECEIVED_IP_FOR_STREAM = 87;
	private static final int MSG_RECEIVED_USER_BASIC_INFO = 88;
	private static final int MSG_RECEIVED_USER_FULL_INFO = 89;
	private static final int MSG_RECEIVED_STREAM_PRESENCE_ERROR = 90;
	private static final int MSG_RECEIVED_COINS_REDEEM = 91;

	private static final int MSG_RECEIVED_STREAMS_LIST = 92;

	private static final int MSG_SHOW_STREAM_END_SCREEN = 93;
	private static final int MSG_RECEIVED_SEARCH_CONTACTS = 94;
	private static final int MSG_START_NEXT_STREAM = 95;

	private static final int MSG_START_NEXT_NOTIFICATION_CALL = 96;

	private com.selririx.xmpp.ServiceCallbacks loginlistener;
	/** XMPP client connection status constants */
	public static final int XMPP_STATUS_OK = 0;
	public static final int XMPP_STATUS_PING_SUCCESS = 2;
	public static final int XMPP_STATUS_PING_FAIL = 3;
	public static final int XMPP_STATUS_NETWORK_FAIL = 4;
	public static final int XMPP_STATUS_AUTH_FAILURE = 5;

	/** Call error constants */
	public static final int CALL_ERROR_IN_PROGRESS = 1;
	public static final int CALL_ERROR_INVALID_NUMBER = 2;
	public static final int CALL_ERROR_SAME_CALL_IN_PROGRESS = 3;

	/** Handler processing the client's messages */
	private Handler msgHandler;
	/**
	 * contains the ID and password of the login user
	 */
	private String myID = null;
	private String myName = "";
	private String password = null;

	private Account contactAccount;
	private android.os.Handler contactsHandler = null;
	private com.selririx.android.cliyp.Selectable notificationListener = null;
	private com.selririx.android.cliyp.Tappable friendsListener;

	/**
	 * -1 means no login status has been recorded yet.
	 */
	private volatile int loginStatus = -1;

	private android.net.Uri invitationRingToneUri = null;
	private android.net.Uri chatRingToneUri = null;
	private boolean showLoginFailTostMsg = true;
	/**
	 * -1 means no ping has been counted yet.
	 */
	private int currentPingCount = -1;
	private boolean needToCleanChat = true;

	private boolean isRosterUptoDate = false;
	private boolean appInBackGround = false;

	private com.selririx.android.net.HttpFetcher httpHandler = null;
	private String gcmTokenValue = null;
	/** 
	 * time in milliseconds after which message delivery is assumed failed
	 */
	private int waitTimeAssumeFailedDelivere = 20000;

	private com.selririx.transfer.HttpDownloader thumbDownloader = null;

	public HashMap<String, String> onlineUsersList;
	private ArrayList<com.selririx.android.model.VideoStream> pendingThumbnailDownloads;
	private HashMap<Integer, ProcessingRequest> processingRequests;
	private Integer serverequestId = null;
	private com.selririx.cliyp.registration.ContactIdListener sendContactIdToServerListener = null;
	private com.selririx.cliyp.registration.AuthCodeListener sendAuthenticationCodeToServerListener = null;
	private ConnectionDetails connectionInfo = null;
	private ConnectionDetails nextConnectionRequest = null;
	private com.selririx.android.model.CallInfo pendingCall = null;
	private com.selririx.android.model.CallInfo callRequestdetailsForAfterLogin;
	private com.selririx.xmpp.SessionListener callListener = null;
	private com.selririx.xmpp.StanzaFilter chatListener = null;
	private com.selririx.android.sliqlive.SliqLiveUserDetailsListener profileListener = null;
	private com.selririx.xmpp.CallScreenOpener serviceListener;
	private com.selririx.xmpp.ContactFilter videoChatListener;
	public com.selririx.android.phone.util.ContactsAndSmsHandler contactsSmsHandler;
	private HeadsetNotificationReceiver headsetDetectHander = null;
	private com.selririx.videocontrol.CallController controller = null;
	private boolean isCallActivityStarted = false;
	private long timeOffsetWithServer = 0;
	private boolean isScreenLockedBeforeCall = false;
	private boolean isMinimizedBeforeCall = false;
	private  boolean contactsThreadStarted = false;
	public boolean skipLogin = false;
	private int serverPingInterval = 240;
	private int cellularClientPingInterval = 0;
	private int wifiClientPingInterval = 0;
	private boolean needToCancelAndCreateAlarams = false;
	private com.selririx.android.cliyp.VisibilityListener forceStopCallListener = null;
	private com.selririx.android.sliqlive.liveStream.StreamMarker liveStreamForceStopListener = null;
	private com.selririx.android.sliqlive.liveStream.StreamDetails pendingStreamDetails;
	private boolean pendingPing = false;
	public static boolean uiStarted = false;
	private int sCount = 0;
	private int cCount = 0;
	private long lastPingReceivedTime = 0;
	private boolean firstSyncInProgress = false;
	private boolean contactUpdateInProgress = false;
	private int loginFailedAtFirstSync = 0;
	private String lastCallId = null;
	private String lastGCMId = null;
	private LruCache<String, android.graphics.Bitmap> bitmapCache = null;
	private int lastReTryLoginDuration = 0;
	private boolean skipNetworkCheckForLogin = false;
	/** Semaphore gating the reading of contacts */
	private Semaphore continueReadingContacts = null;
	/** variables used to detect current active network is wifi or not */
	boolean isCurrentNetworkWifi = false;
	String activeNeworkName = ""; // "" For default
	private CachedList topCallNonCliqContactsDetails = null;

	/** variable which contains sliqlive streams list */
	private HashMap<String, HashMap<String, ArrayList<SliqLiveBroadcasterStream>>> streamsList = null;

	/** variable which contains search contacts list */
	private HashMap<String, HashMap<String, ArrayList<com.selririx.android.model.Listing>>> searchContactsList = null;

	private com.selririx.xmpp.StreamListener streamsRequestListener = null;

	private com.selririx.xmpp.RosterListener searchContactsListener = null;
	com.selririx.android.sliqlive.StreamStatusListener notiStreamStatusListener;

	boolean skipCpuUsageNotification = false;

	private boolean launchedMainScreenFragmentDueToPush = false;

	private MainFragmentActivity mainActivity = null;

	public boolean isUserOrGroupProfileDownloadInProgress = false;

	final class TextFlag {
		public String text = "";
		public boolean enabled = false;

		public TextFlag(String m, boolean e) {
			text = m;
			enabled = e;
		}
	}

	/** The data saved for a contact */
	final class ContactEntry {
		public com.selririx.android.model.Listing contact;
		public String name;
		public String callId;
		boolean active;

		public ContactEntry(com.selririx.android.model.Listing c, String n,
				String i, boolean b) {
			contact = c;
			name = n;
			callId = i;
			active = b;
		}
	}

	final class ContactState {
		public com.selririx.android.model.Profile contact;
		public int attempts;
		public boolean enabled;

		public ContactState(com.selririx.android.model.Profile c, int a, boolean b) {
			contact = c;
			attempts = a;
			enabled = b;
		}
	}

	final class ContactUpdate {
		public String id;
		public String[] numbers;
		public String[] names;
		public String[] emails;
		public String[] photoUrls;
		public String[] groupIds;
		public String[] statuses;
		public String countryCode;
		public String displayName;
		public String status;
		public boolean isNew;
		public boolean isUpdated;
		public boolean isDeleted;
		public boolean isBlocked;
		public boolean isFavourite;
		public boolean isOnline;
		public boolean isVerified;
		public boolean isSynced;
		public String lastModified;
		public String extra;
	}

	/** A request waiting for its server response */
	final class ProcessingRequest {
		public boolean done = false;
		public int type;
		public Object data;
		public long time;

		public ProcessingRequest(int t, Object d, long tm) {
			type = t;
			data = d;
			time = tm;
		}
	}

	final class MessageDetails {
		public String id;
		public String from;
		public String body;

		public MessageDetails(String i, String f, String b) {
			id = i;
			from = f;
			body = b;
		}
	}

	final class KeyValue {
		public String key;
		public String value;

		public KeyValue(String k, String v) {
			key = k;
			value = v;
		}
	}

	final class NumberName {
		public String number;
		public String name;

		public NumberName(String num, String n) {
			number = num;
			name = n;
		}
	}

	private HashMap<String, String> peerParamsMap = null;
	private SliqLiveBroadcasterStream nextStreamDetails = null;
	private ContactEntry nextNotificationCallDetails = null;

	private void startMessageHandler() {
		// Storage folders are created before any message can be handled.
		com.selririx.android.util.MediaStorage.createExternalStorageFolders(baseContext);

		// The Handler binds to the Looper of the thread calling this method, not to this Thread,
		// so messages are handled there. It is assigned before start() so that run() already sees
		// it.
		msgHandler = new Handler(this);
		start();
		scheduleAlaramManagerWakupReceiver();
	}

	public ContactsDatabaseHelper friendsDataBase = null;

	public InfotainmentDatabase infotainmentVideosDataBase = null;

	private static XMPPClient instanse = null;

	private Context baseContext;

	final class ContactRecord {
		public String name;
		public String number;
		public String third;
	}

	static {
		com.selririx.sdk.Logger2.logInfo(TAG + "Loading libraray");
		System.loadLibrary("crypto");
		com.selririx.sdk.Logger2.logInfo(TAG + "Loaded crypto");
		System.loadLibrary("havadbg");
		com.selririx.sdk.Logger2.logInfo(TAG + "Loaded havadbg");
		System.loadLibrary("ssl");
		com.selririx.sdk.Logger2.logInfo(TAG + "Loaded ssl");
		System.loadLibrary("coresdkinterface-jni");
		com.selririx.sdk.Logger2.logInfo(TAG
				+ "Loaded streaming server, Core SDK and supporting libraries");
	}

	/** private constructor */
	private XMPPClient(Context ctx) {
		baseContext = ctx;

		onlineUsersList = new HashMap<String, String>();

		// "default" is used when no sim_id has been stored, so the database still opens before
		// that value exists.
		String deviceId = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).getString("sim_id", "default");

		friendsDataBase = new com.selririx.android.model.ContactsDatabaseHelper(
				ctx.getApplicationContext(),
				"xyz",
				"cliypContacts",
				"callHistory",
				"blockedContacts",
				"mediaMessages",
				"callAnalytics",
				"chatDetails",
				"chatEmoticons",
				"videoStreaming", deviceId);

		// The status table is opened before it is refreshed.
		friendsDataBase.statusTable.open();
		friendsDataBase.statusTable.refresh();

		infotainmentVideosDataBase = new InfotainmentDatabase(
				ctx.getApplicationContext(),
				"infot",
				"infotainmentCliyps");


		// media list
		pendingThumbnailDownloads = new ArrayList<>();
		processingRequests = new HashMap<>();
		// init ids
		serverequestId = new Integer(0);

		// 7 MB bitmap cache
		bitmapCache = new android.util.LruCache<String, Bitmap>(7340032);

		peerParamsMap = new HashMap<String, String>();

		// Instance field initializers run before this body, so the lock is null for every new
		// client and this check passes; creating a second lock here would leave the first one
		// unreleasable.
		if (xmppWakeLock != null)
			throw new RuntimeException("Wake lock must be NULL here");

		xmppWakeLock = ((android.os.PowerManager) baseContext
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				android.os.PowerManager.PARTIAL_WAKE_LOCK,
				"This is for xmpp operations");

		// Reference counting makes each acquire need its own release, and the system lock is held
		// until the last one.
		xmppWakeLock.setReferenceCounted(true);

		contactsSmsHandler = new com.selririx.android.phone.util.ContactsAndSmsHandler(
				baseContext, this);
		contactsSmsHandler.registerContactsObserver();

		createAccount();
		// register for account changes
		android.accounts.AccountManager.get(getBaseContext())
				.addOnAccountsUpdatedListener(this, null, false);

		// The item list is created here so readers never see a null list.
		topCallNonCliqContactsDetails = new CachedList();
		topCallNonCliqContactsDetails.items = new ArrayList<>();

		streamsList = new HashMap<>();
		searchContactsList = new HashMap<>();
	}

	private volatile int xmppWakeLockCount = 0;
	private volatile android.os.PowerManager.WakeLock xmppWakeLock = null;

	/**
	 * Location updates are received but ignored, and the other location callbacks below are also
	 * no-ops.
	 */
	@Override
	public void onLocationChanged(android.location.Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, android.os.Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/** constants holding durations in milliseconds */
	private static final int FOURTEEN_DAY_MILLISECOND = 24 * 60 * 60 * 1000 * 14;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final int ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000;

	private boolean accountDeletedfromPhoneSetting = false;

	private com.selririx.android.cliyp.DeleteAccountListener deleteAccountListener = null;
	public boolean tokenRegistration = false;
	public int verificationCode = 0;
	public int smsRequestCount = 0;
	com.selririx.android.sliqlive.CoinExchangeListener coinExchangeListener = null;
	private com.selririx.android.cliyp.WalletListener walletListener = null;
	long lastIdle = 0;
	long lastCpu = 0;
	long totalCpu = 0;
	long lastTimeStamp = 0;

	/**
	 * Flag 1 acquires and flag 0 releases. Any other value throws instead of being ignored.
	 */
	public void wakelock(int flag, String tag, int id) {
		if (flag == 1)
			acquireWakeLock(tag, id);
		else if (flag == 0)
			releaseWakeLock(tag, id);
		else
			throw new RuntimeException("Invalid wakelock code");
	}

	public void acquireWakeLock(String tag, int id) {
		// Counting and the system lock are changed together under the client's monitor, so
		// concurrent callers cannot leave the two out of step.
		synchronized (this) {
			xmppWakeLock.acquire();
			xmppWakeLockCount++;
			// Only the 0 to 1 transition starts the timer, so nested acquires do not restart the
			// interval being measured.
			if (xmppWakeLockCount == 1)
				startWakeLockTime = System.currentTimeMillis();

			com.selririx.sdk.Logger2.logInfo(TAG + "acquireWakeLock:" + " by " + tag
					+ ":" + id + " xmppWakeLockCount = " + xmppWakeLockCount);
		}
	}

	public void releaseWakeLock(String tag, int id) {
		synchronized (this) {
			xmppWakeLockCount--;
			// Time is added only when the last holder lets go, and only if a start time was
			// recorded. For example, a first acquire at 1000 ms and a last release at 4000 ms add
			// 3000 ms to the total.
			if (xmppWakeLockCount == 0 && startWakeLockTime > 0) {
				long now = System.currentTimeMillis();
				totalWakeLockTime += now - startWakeLockTime;
				com.selririx.sdk.Logger2.logInfo(TAG + "releaseWakeLock:" + " by " + tag
						+ ":" + id + " xmppWakeLockCount = " + xmppWakeLockCount
						+ " currentWakeTime = " + (now - startWakeLockTime)
						+ " totalWakeLockTime = " + totalWakeLockTime);
				// Resetting to 0 lets the next first acquire start a new interval instead of
				// adding to this one.
				startWakeLockTime = 0;
			} else {
				com.selririx.sdk.Logger2.logInfo(TAG + "releaseWakeLock:" + " by " + tag
						+ ":" + id + " xmppWakeLockCount = " + xmppWakeLockCount);
			}
			// An unmatched release drops the count below zero. The count is clamped back to 0 and
			// the system release is skipped, because releasing a reference-counted lock more often
			// than it was acquired throws.
			if (xmppWakeLockCount < 0)
				xmppWakeLockCount = 0;
			else
				xmppWakeLock.release();
		}
	}

	long startWakeLockTime = 0;
	long totalWakeLockTime = 0;

	/**
	 * Picks notification tones from the ringtone list: the first row for invitations and the
	 * second for chat. Only null fields are filled, so a repeated call keeps earlier choices.
	 */
	private void setRingTones() {
		try {
			android.media.RingtoneManager ringtoneManager = new android.media.RingtoneManager(
					baseContext);
			ringtoneManager
					.setType(android.media.RingtoneManager.TYPE_NOTIFICATION);
			android.database.Cursor cursor = ringtoneManager.getCursor();
			// The index follows the cursor position, because getRingtoneUri takes a row position.
			int i = 0;
			while (cursor.moveToNext()
					&& (invitationRingToneUri == null || chatRingToneUri == null)) {
				// first tone for invitations, second for chat
				if (invitationRingToneUri == null) {
					invitationRingToneUri = ringtoneManager.getRingtoneUri(i);
				} else if (chatRingToneUri == null) {
					chatRingToneUri = ringtoneManager.getRingtoneUri(i);
				} else {
					break;
				}
				i++;
			}
			com.selririx.sdk.Logger2.logInfo(TAG + "invitationRingToneUri  = "
					+ invitationRingToneUri);
			com.selririx.sdk.Logger2.logInfo(TAG + "chatRingToneUri  = "
					+ chatRingToneUri);
		} catch (Exception e) {
			// Any failure reading the list falls through to the defaults below rather than leaving
			// the tones unset.
			com.selririx.sdk.Logger2.logException(e);
			com.selririx.sdk.Logger2.logInfo(TAG
					+ "unable to set ringtones from ringtone manager");
		}

		// With one listed tone, or none, the remaining fields fall back to the system default
		// notification sound.
		if (invitationRingToneUri == null) {
			invitationRingToneUri = android.media.RingtoneManager
					.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
		}

		if (chatRingToneUri == null) {
			chatRingToneUri = android.media.RingtoneManager
					.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);
		}
	}// setRingTones
}
