package com.selririx.xmpp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.util.IOUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.selririx.android.cliyp.AnnouncementActivity;
import com.selririx.android.cliyp.CallActivityNew;
import com.selririx.android.cliyp.CallService;
import com.selririx.android.cliyp.CallStateListener;
import com.selririx.android.cliyp.WalletListener;
import com.selririx.android.cliyp.CellularConnectionDetailsActivity;
import com.selririx.android.cliyp.ChatHistoryActivity;
import com.selririx.android.cliyp.CreateMediaMessage;
import com.selririx.android.cliyp.Dismissible;
import com.selririx.android.cliyp.GetCashBackActivity;
import com.selririx.android.cliyp.InitateChatReceiver;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.ProfileViewActivity;
import com.selririx.android.cliyp.PushNotificationReceiver;
import com.selririx.android.cliyp.ReconnectCallActivity;
import com.selririx.android.cliyp.Selectable;
import com.selririx.android.cliyp.StartCallDueToNotificationActivity;
import com.selririx.android.cliyp.Tappable;
import com.selririx.android.cliyp.ThemeColors;
import com.selririx.android.cliyp.VisibilityListener;
import com.selririx.android.cliyp.WakeUpReceiver;
import com.selririx.android.cliyp.WalletHistoryActivity;
import com.selririx.android.cliyp.WelcomeCashBackActivity;
import com.selririx.android.model.Attachment;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.Category;
import com.selririx.android.model.ChatEntry;
import com.selririx.android.model.Contact;
import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.GroupMemberRequest;
import com.selririx.android.model.InfotainmentDatabase;
import com.selririx.android.model.ItemPage;
import com.selririx.android.model.Listing;
import com.selririx.android.model.ModelEntry;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.model.Record;
import com.selririx.android.model.SharedFriend;
import com.selririx.android.model.StreamInfo;
import com.selririx.android.model.SyncRecord;
import com.selririx.android.model.Ticket;
import com.selririx.android.model.Token;
import com.selririx.android.model.UserProfile;
import com.selririx.android.model.VideoEntry;
import com.selririx.android.model.VideoStream;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.util.BooleanCallback;
import com.selririx.android.phone.util.CachedList;
import com.selririx.android.phone.util.ContactsAndSmsHandler;
import com.selririx.android.phone.util.CountryParamsTask;
import com.selririx.android.phone.util.DisplaySettings;
import com.selririx.android.phone.util.HeadsetNotificationReceiver;
import com.selririx.android.phone.util.InfotainmentSyncTask;
import com.selririx.android.phone.util.Page;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioTask;
import com.selririx.android.phone.util.RequestToRegisterNotificationReceiver;
import com.selririx.android.phone.util.ServerTimeTask;
import com.selririx.android.phone.util.UserMetaDataRequest;
import com.selririx.android.phone.util.ZipDownloadTask;
import com.selririx.android.sliqlive.DataStructure.SliqLiveThemeGroup;
import com.selririx.android.sliqlive.DataStructure.GiftPrice;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.android.sliqlive.DiamondWallet;
import com.selririx.android.sliqlive.ListRefreshCallback;
import com.selririx.android.sliqlive.SliqLiveLauncher;
import com.selririx.android.sliqlive.SliqLiveListener;
import com.selririx.android.sliqlive.SliqLiveNotifcationStreamViewReceiver;
import com.selririx.android.sliqlive.SliqLiveStreamingEndActivity;
import com.selririx.android.sliqlive.SliqLiveUserDetailsListener;
import com.selririx.android.sliqlive.liveStream.BroadcastMetadata;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.sliqlive.liveStream.LiveStreamChatMessage;
import com.selririx.android.sliqlive.liveStream.BroadcastMetadata;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.android.sliqlive.liveStream.StreamStyle;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.android.sliqlive.liveStream.StreamMarker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.MediaStorage;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.AuthCodeTask;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.FirstLauncheScreenActivity;
import com.selririx.cliyp.registration.SmsTokenRequestTask;
import com.selririx.cliyp.registration.VerifyActivationCodeActivity;
import com.selririx.coresdk.ServerCapability;
import com.selririx.http.SecureConnection;
import com.selririx.identity.ActivityIdentity;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.MediaUploadHandler;
import com.selririx.transfer.ServerConfig;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.upload.ProfileUploadTask;
import com.selririx.upload.S3FileDownloadTask;
import com.selririx.videocontrol.AppConfig;
import com.selririx.videocontrol.CallController;
import com.selririx.wallet.WalletClient;
import com.sliq.android.sliq.R;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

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
	private com.selririx.android.sliqlive.liveStream.LiveStreamSession pendingStreamDetails;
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
	com.selririx.android.sliqlive.SliqLiveListener notiStreamStatusListener;

	boolean skipCpuUsageNotification = false;

	private boolean launchedMainScreenFragmentDueToPush = false;

	private MainFragmentActivity mainActivity = null;

	public boolean isUserOrGroupProfileDownloadInProgress = false;

	final class TextFlag {
		public String code = "";
		public boolean fromSms = false;

		public TextFlag(String m, boolean e) {
			code = m;
			fromSms = e;
		}
	}

	/** The data saved for a contact */
	final class ContactEntry {
		public com.selririx.android.model.Listing contact;
		public String contactId;
		public String groupId;
		boolean audioCall;

		public ContactEntry(com.selririx.android.model.Listing c, String n,
				String i, boolean b) {
			contact = c;
			contactId = n;
			groupId = i;
			audioCall = b;
		}
	}

	final class ContactState {
		public com.selririx.android.model.Profile message;
		public int messageType;
		public boolean useC2dm;

		public ContactState(com.selririx.android.model.Profile c, int a, boolean b) {
			message = c;
			messageType = a;
			useC2dm = b;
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
		public boolean acknowledged = false;
		public int requestType;
		public Object payload;
		public long timestamp;

		public ProcessingRequest(int rt, Object pl, long ts) {
			requestType = rt;
			payload = pl;
			timestamp = ts;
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
		public String streamId;
		public String lastMessageId;
		public String messageCount;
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
		friendsDataBase.statusTable.refresh();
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

	/**
	 * Upper size of each contact block posted as message 27.
	 */
	private static final int MAX_FRIEND_BLOCK_SIZE = 50;

	private boolean accountDeletedfromPhoneSetting = false;

	private com.selririx.android.cliyp.Dismissible deleteAccountListener = null;
	public boolean tokenRegistration = false;
	public int verificationCode = 0;
	public int smsRequestCount = 0;
	com.selririx.android.sliqlive.ListRefreshCallback coinExchangeListener = null;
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

	final class QueuedMessage {
		public Profile contact;
		public int attempts;
		public boolean enabled;

		public QueuedMessage(Profile contact,int attempts,boolean enabled) {
			this.contact			= contact;
			this.attempts			= attempts;
			this.enabled			= enabled;
		}
	}

	final class TextEntry {
		public String text;
		public boolean enabled;
		
		public TextEntry(String t,boolean e) {
			text			= "";
			enabled			= false;
			
			text			= t;
			enabled			= e;
		}
	}

	final class CallListingEntry {
		public Listing contact = null;
		public String name;
		public String callId;
		boolean active;
		
		public CallListingEntry(Listing id,String n,String i,boolean a) {
			contact			= id;
			name			= n;
			callId			= i;
			active			= a;
		}
	}

	final class PeerDetails {
		public String callId;
		public String[] codecs;
		public String[] values;
		public String[] keys;
		public String[] emails;
		public String[] tags;
		public String[] extras;
		public String callerId;
		public String description;
		public String description2;
		public boolean isHidden;
		public boolean hidden;
		public boolean isHidden2;
		public boolean isDeleted;
		public boolean deleted;
		public boolean videoEnabled;
		public boolean audioEnabled;
		public boolean isVerified;
		public String avatarUrl;
		public String avatar;
	}

	final class ContactAddress {
		public String contactId;
		public String host;
		public String resource;
		
		public ContactAddress(String i,String h,String r) {
			contactId			= i;
			host				= h;
			resource			= r;
		}
	}

	private static boolean isDirectChildOf(File dir, File file) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	public void mediaMessageRecived(CustomHashMap m) {
		Logger2.logInfo("XMPPClient elements  " +m);
		for (Map.Entry<String, String> entry : m.entrySet())
		{
			Logger2.logInfo("XMPPClient key = " + entry.getKey() + "   value = " + entry.getValue());
		}
		
		VideoEntry v =new VideoEntry();
		v.setMessageId(m.get("MSG_ID"));
		v.setSenderId(m.get("S_ID"));
		v.setContactId(m.get(myID));
		v.setContactHost(m.get(ServerConfig.xmppHost));
		v.setTimestamp(Long.valueOf(m.get("TS")));
		
		v.setMediaUrl(m.get("M_URL"));
		if (m.get("THUMB_URL")!=null)
			v.setThumbUrl(m.get("THUMB_URL"));
		if (m.get("M_DURATION")!=null)
			v.setDuration(Integer.valueOf(m.get("M_DURATION")));
		if (m.get("MSG_TYPE").equals("Audio"))
			v.setAudio(true);
		else
			v.setAudio(false);
		friendsDataBase.accountTable.addMediaMessage(v.getMessageId(), v.getMediaUrl(),
				v.getThumbUrl(), 4,
				v.getDuration(), v.getTimestamp());
		msgHandler.sendEmptyMessage(MSG_RECEIVED_MEDIA_MESSAGE);
		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
	}
	
	public void receivedMessageIndividual(CustomHashMap m) {
		receivedServerPing();
		scheduleAlaramManagerWakupReceiver();
		
		CustomHashMap copy = null;
		copy = new CustomHashMap(m);
		Message x = msgHandler.obtainMessage(MSG_RECEIVED_INDIVIDUAL_MESSAGE,copy);
		msgHandler.sendMessage(x);
	}
	
	public void receivedChatIndividual(CustomHashMap m) {
		receivedServerPing();
		scheduleAlaramManagerWakupReceiver();
		
		CustomHashMap copy = null;
		copy = new CustomHashMap(m);
		Message x = msgHandler.obtainMessage(MSG_RECEIVED_INDIVIDUAL_MESSAGE,copy);
		msgHandler.sendMessage(x);
	}
	
	public void receivedChatIndividualAck(CustomHashMap m) {
		receivedServerPing();
		scheduleAlaramManagerWakupReceiver();
		m.put("MSG_TYPE", Integer.valueOf(4).toString());
		Logger2.logInfo("XMPPClient check elements  " +m.get("MSG_TYPE"));
		CustomHashMap copy = null;
		copy = new CustomHashMap(m);
		Message x = msgHandler.obtainMessage(MSG_RECEIVED_INDIVIDUAL_MESSAGE,copy);
		msgHandler.sendMessage(x);
	}

	/**
	 * Handles an incoming message by its type. Without MSG_TYPE the type is taken
	 * from the last "_" separated part of MSG_ID.
	 */
	public  void  receivedMessageIndividualCallback(CustomHashMap m) {
		SharedPreferences pref = this.baseContext.getSharedPreferences("Cliyp",Context.MODE_PRIVATE);

		Logger2.logInfo("XMPPClient elements  " +m);
		for (Map.Entry<String, String> entry : m.entrySet())
		{
			Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_PROFILE key = " + entry.getKey() + "   value = " + entry.getValue());
		}
        
		String senderId = m.get("S_ID");
        String msgTypeStr = m.get("MSG_TYPE");
		String parts[] = null;
		int msgType;
		
		if ((msgTypeStr == null) && (m.get("MSG_ID") == null)) {
			Logger2.logInfo("Dropping msg beacause both TAG_MSG_ID and TAG_MSG_TYPE are null");
			return;
		}

		if (msgTypeStr == null) {

            if(m.get("MSG_ID") == null) {

                Logger2.logInfo("XMPPClient Unknown message type");
                return;
            }

			parts = m.get("MSG_ID").split("_");
			msgType = Integer.valueOf(parts[parts.length - 1]);
		} else {
			msgType = Integer.valueOf(msgTypeStr);
		}

		switch (msgType) {
				// relay info for a call
				case 1: {
					Logger2.logInfo("XMPPClient working RELAY_INFO R_IP = " + m.get("R_IP") + "   R_PORT = "
							+ m.get("R_PORT") + " MAX_CELLUAR_BR = " + m.get("MAX_CELLUAR_BR"));
					String relayIp = m.get("R_IP");
					int relayPort = Integer.valueOf(m.get("R_PORT"));
					String maxCellularBr = m.get("MAX_CELLUAR_BR");
					int maxBr = pref.getInt("maxOpenBitrate", 0);
					if (NetworkStateListener.getInstance(baseContext).getActiveNetworkType() != 3) {
						maxBr = getMaxCellularBrLocal();
					}
					if (maxCellularBr != null) {
						maxBr = getMaxBrToSet(Integer.valueOf(maxCellularBr));
					}
					String callId = m.get("MSG_ID");
					int engineVersion = 1;
					if (m.get("C_E_VERSION") != null) {
						engineVersion = Integer.valueOf(m.get("C_E_VERSION"));
					}

					if (connectionInfo != null) {
						if (callId.equals(connectionInfo.getCallDetail().getCallId())) {
							connectionInfo.setRemoteRelayIP(relayIp);
							connectionInfo.setRemoteRelayPort(relayPort);
							connectionInfo.setMaxBrToSet(maxBr);
							connectionInfo.setPeerCallEngineVersion(engineVersion);
							if (controller != null) {
								if (connectionInfo.getLocalRelayIP() != null) {
									Logger2.logInfo("XMPPClient RELAY_INFO passing relay details to backend " + maxBr);
									if (connectionInfo.isInitiator() && connectionInfo.getLocalRelayIP() != null) {
										sendRelayIpPortDetails(connectionInfo.getLocalRelayIP(),
												String.valueOf(connectionInfo.getLocalRelayPort()));
									} else {
										controller.setRelayDetails(m.get("R_IP"), Integer.valueOf(m.get("R_PORT")), maxBr);
									}
								} else {
									Logger2.logInfo("XMPPClient RELAY_INFO skipping relay details to pass backend");
								}
							} else {
								Logger2.logError("RELAY_INFO  is it correct relay details came this much fast");
							}
						} else {
							Logger2.logError("RELAY_INFO  is it correct relay details callid is not matching callId + "
									+ callId + " connectionInfo.getCallDetail().getChatHistoryId() = "
									+ connectionInfo.getCallDetail().getCallId());
						}
					} else {
						// no call yet: hand the relay details to a pending incoming call request
						boolean relayDetailsUsed = false;
						synchronized (processingRequests) {
							if (processingRequests.size() > 0) {
								Set<Integer> requestKeys = processingRequests.keySet();
								Integer[] requestIds = requestKeys.toArray(new Integer[requestKeys.size()]);
								for (int i = 0; i < requestIds.length; i++) {
									ProcessingRequest request = processingRequests.get(requestIds[i]);
									if (request.requestType == 6) {
										CallInfo callInfo = (CallInfo) request.payload;
										if (callId.equals(callInfo.getCallId())) {
											String[] emptyValues = {"", ""};
											String[] zeroValues = {"0", "0"};
											String[] userIds = {myID, senderId};
											String[] relayIps = {relayIp, relayIp};
											Logger2.logError("came RELAY_INFO before receive call msg");
											p2pDetailsRecivedCallback(callId, emptyValues, zeroValues, userIds,
													emptyValues, emptyValues, relayIps,
													callInfo.getCallType() == 0 ? "Audio" : "Video",
													Long.valueOf(System.currentTimeMillis()).toString(), relayIp,
													relayPort, engineVersion, maxBr, false, true, false, true, false,
													false, false, false, "", "");
											relayDetailsUsed = true;
										}
									}
								}
							}
						}
						if (!relayDetailsUsed) {
							Logger2.logError("need to check: RELAY_INFO  According us won't come any relay details like this");
						}
					}
					break;
				}
				
				case 2: {
					String callEndReason = null;
					String callId = null;

					Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : sender = " + senderId);
					
					callEndReason = m.get("C_E_REASON");
					if (callEndReason != null) {
						int endReason = Integer.valueOf(callEndReason);
						callId = m.get("CALL_ID");
						if ((connectionInfo!= null)&&(connectionInfo.getCallDetail().getCallId().equals(callId))) {
							if(connectionInfo.isWaitPeerDetails()) {
								if(callListener != null) {
									callListener.callRequestFailed(-5,
											connectionInfo.getCallDetail());
								}
								
								connectionInfo = null;
								peerParamsMap.clear();
							}
							else {


								switch (endReason) {
									case 33:
										Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_PEER_BUSY "
												+ ":going to force stop call received callId = " + callId);
										if (forceStopCallListener != null) {
											forceStopCallListener.onForceStopCall(endReason);
										}
										break;
						   case 34:
								Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_CANCELED "
										+ ":going to force stop call received callId = " + callId);
								if (forceStopCallListener != null) {
									forceStopCallListener.onForceStopCall(endReason);
								}
								break;
									case 37:
										Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_CANCELED_UI "
												+ ":going to force stop call received callId = " + callId);
										if (forceStopCallListener != null) {
											forceStopCallListener.onForceStopCall(endReason);
										}
										break;
									
									case 38:
										Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_CANCELED_UI "
												+ ":going to force stop call received callId = " + callId);
										if (forceStopCallListener!= null) {
											forceStopCallListener.onForceStopCall(endReason);
										}
										break;
										
									case 39:
										Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_RESTART_CALL "
												+ ":going to force stop call received callId = " + callId);
										if (forceStopCallListener != null) {
                                            reStartCurrentCall();
                                            String peerParams =  m.get("P_PARAMS");
                                            if(peerParams != null) {
                                                updateConnectionInfoWithPeerParams(connectionInfo, peerParams);
                                            }
											forceStopCallListener.onForceStopCall(endReason);
										}
										break;
											
									default:
										if (controller != null &&
										(controller.getCallState().getStatus() != 3) &&
										(controller.getCallState().getStatus() != 4)){
											if (forceStopCallListener != null &&
													controller.isCallEnding() == false) {
												forceStopCallListener.onForceStopCall(endReason);
											}
										}
										break;
								}

								if(callListener != null) {
								    callListener.callRequestCompleted();
                                }
							}
						} else {
							if (connectionInfo!= null) {
								Logger2.logInfo("XMPPClient  MSG_MULTIPLE_TYPE_CALL_ENDED : call id mismatch "
										+ "received callId = " + callId
										+ " but current call id = " + connectionInfo.getCallDetail().getCallId());
							} else {
								Logger2.logInfo("XMPPClient  MSG_MULTIPLE_TYPE_CALL_ENDED : no call is going on but received callId = "
										+ callId);
							}
							
							if(endReason == 39) {
								String senderHost = "xmpp.chatservice.example";
								if(senderId.contains("@")) {
									parts = senderId.split("@");
									senderId = parts[0];
									if(parts.length > 1) {

										senderHost = parts[1];
									}
								}
								sendCallEndMessage(34,
                                        callId, new ContactKey(senderId, senderHost));
							}
						}
					}
					break;
				}
				
				case 3: {

					String emoticonText = m.get("E_CODE");
					String timestampStr = m.get("TS");
					String id = m.get("u_id");
					Long lm = Long.valueOf(timestampStr);
					
					String senderHost = "xmpp.chatservice.example";
					if(senderId.contains("@")) {
						parts = senderId.split("@");
						senderId = parts[0];
						if(parts.length > 1) {
							senderHost = parts[1];
						}
					}

					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_EMOTICON: senderId = "
                            + senderId + " senderHost = " + senderHost);
                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_EMOTICON: ts = " + lm + " id = " + id);
                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_EMOTICON: emoticonCode = " + emoticonText);
                    
                    Profile expressionProfile = new Profile(id, senderId, senderHost, true, lm,
                            emoticonText, 1, 3, false);

					int status = friendsDataBase.statusTable.addMessage(expressionProfile);

					int defaultEmoticonVersion = 0;
					if(status == -13) {

						String emoticonVersion = pref.getString("emoticonVerion",Integer.valueOf(defaultEmoticonVersion).toString());
                        Integer newdownloadeEmoticonVersion = Integer.valueOf(emoticonVersion)+1;
                        Logger2.logInfo("XMPPClient newdownloadeEmoticonVersion = " + newdownloadeEmoticonVersion);
                        downloadEmoticons(newdownloadeEmoticonVersion.toString());
                    }

					if (status == 0 || status == -13) {
						ContactKey key =new ContactKey(expressionProfile.getChatId(), expressionProfile.getHost());
						addMessageEntryToCallHistory(key, expressionProfile);
						
						if((chatListener != null) ? (!chatListener.onChatMessageStored(expressionProfile)) : true) {
							customNotificationChatReceived(senderId, senderHost,emoticonText,
                                    1,null);
						}
					}
								
					break;
				}

				case 4: {

					String status = m.get("xmpp_err_status");
					String timestampStr = m.get("TS");
					String id = m.get("MSG_ID");

					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CHAT_MSG_ACK: senderId = " + senderId);
					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CHAT_MSG_ACK: ts = " + timestampStr + " id = " + id);
					int errorStatus = 0;
					if(status != null) {
						errorStatus = Integer.valueOf(status);
					}
					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CHAT_MSG_ACK: errorCode = " + errorStatus);
					
					int msgStatus = 4;
					
					if(errorStatus == 1) {
						msgStatus = 10;
					}
					else if(errorStatus == 2) {
						msgStatus = 2;
					}
					int resultUpdate = (msgStatus == 2)
							? friendsDataBase.statusTable.updateMessageStatus(id, 2)
							: friendsDataBase.statusTable.updateMessageStatus(id, msgStatus);
                    if(resultUpdate == -11 && chatListener != null) {
                        Long lm = Long.valueOf(timestampStr);
                        Profile expressionProfile = new Profile(id, senderId, "xmpp.chatservice.example",
                                true, lm, "", 1, 4, false);

                        expressionProfile.setChatId(senderId);
                        chatListener.onChatMessageStored(expressionProfile);
                    }
					
					break;
				}
				
				case 5: {

					String senderHost = "xmpp.chatservice.example";
					if(senderId.contains("@")) {
						parts = senderId.split("@");
						senderId = parts[0];
						if(parts.length > 1) {
							senderHost = parts[1];
						}
					}
					
					String streamDesc = m.get("ST_DESC");
					String thumbnailUrl = m.get("THUMB_URL");
                    
					VideoStream stream = new VideoStream();
					stream.setStreamId(m.get("ST_ID"));
					stream.setStreamUrl(m.get("ST_URL"));
					stream.setTimeStamp(Long.valueOf(m.get("TS")));
					if (thumbnailUrl != null)
						stream.setLocalThumbnailPath(thumbnailUrl);
					
					stream.setSenderId(senderId);
					stream.setSenderHost(senderHost);
					if(streamDesc != null ) {
						stream.setStreamDesc(streamDesc);
					}
					
					stream.setStreamTitle(m.get("ST_TITLE"));
					int i = 0;
					String contactId = null;
					do {
						contactId = m.get("C_ID_" + i);
						Logger2.logInfo("XMPPClient invitationRecived contat id "
                                + i + "  " + contactId + "   streamId = "
                                + stream.getStreamId());
						
						updateVideoSharedFriendsDB(stream.getStreamId(), contactId);

						i++;
					}while(contactId != null);
					
					Logger2.logInfo("XMPPClient  received streamin invitation from = "
                            + senderId + " peopleCount = " + i);
                    
					stream.setPeopleCount(i);
					stream.setResendInvitation(false);
					
					Message msg = msgHandler.obtainMessage(MSG_SEND_ACK,stream.getStreamId());
					msgHandler.sendMessage(msg);
					
					int resultOfStreamDBUpdate = friendsDataBase.syncTable.addVideoStream(stream);
					if(resultOfStreamDBUpdate != 0) {
						File fileThumb = null;
						if(stream.getWebThumbnailPath().equals("N/A") == false &&
						(resultOfStreamDBUpdate == -3)) {
							fileThumb = new File(ServerConfig.imageStorageDir +
                                    stream.getStreamId() + ".jpg");
							Logger2.logInfo("XMPPClient DB failed but thumbnail is different, Thumb url = " + fileThumb);
							
							msg = msgHandler.obtainMessage(MSG_THUMBNAIL_START_DOWNLOAD, stream);
							msgHandler.sendMessage(msg);
						}
						else {
							Logger2.logInfo("XMPPClient DB failed to add " + resultOfStreamDBUpdate);
						}
						
						releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
					}
					else {

						updateVideoSharedFriendsDB(stream.getStreamId(), stream.getSenderId());

						int y = 0;
						String temContactId = null;
						do {
							temContactId = m.get("C_ID_" + y);
							if(temContactId != null &&
                                    (temContactId.equals(myID) == false)) {
								updateVideoSharedFriendsDB(stream.getStreamId(), temContactId);
							}
							y++;
						}while(temContactId != null);
						
						if(baseContext != null) {
							Integer noticationCount = Integer.valueOf(ActivityIdentity.getNotificationCount(baseContext));
							noticationCount += 1;
							
							ActivityIdentity.setNotificationCount(baseContext, noticationCount.toString());
						}
						
						msg = msgHandler.obtainMessage(MSG_INIVITATION, stream);
						msgHandler.removeMessages(MSG_INIVITATION);
						msgHandler.sendMessageDelayed(msg,2000);
						
						msg = msgHandler.obtainMessage(MSG_THUMBNAIL_START_DOWNLOAD, stream);
						msgHandler.sendMessage(msg);

						releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
					}
					
					break;
				}
				
				case 6: {

					String msg = null;
					String timestampStr = null;
					String streamId = null;
					String senderIdTemp = "xmpp.chatservice.example";
					String streamContactId = null;

					if(senderId.contains("@")) {
						parts = senderId.split("@");
						senderId = parts[0];
						if(parts.length > 1) {
							senderIdTemp = parts[1];
						}
					}
					
					msg = m.get("MSG");
					streamId = m.get("ST_ID");
					streamContactId = m.get("ST_C_ID");
					timestampStr = m.get("TS");
					
					UserProfile userProfile = new UserProfile(senderId, senderIdTemp,msg,
							streamId,Long.valueOf(timestampStr),streamContactId);
					boolean isContactExists = userProfile.getStreamId().equals("N/A") && true;
					if(isContactExists == false) {
						UserProfile contactTemp = new UserProfile();
						contactTemp.setText(userProfile.getText());
						contactTemp.setSenderId(userProfile.getSenderId());
						contactTemp.setTimestamp(userProfile.getTimestamp());
						contactTemp.setStreamId(userProfile.getStreamId());
						contactTemp.setMessageId(userProfile.getMessageId());
						contactTemp.setStatus(1);

						Logger2.logInfo("XMPPClient msg id is " + userProfile.getMessageId());

						Logger2.logInfo("XMPPClient msg chat id is " + contactTemp.getMessageId());
						int status = friendsDataBase.syncTable.addChatMessage(contactTemp);
						Logger2.logInfo("XMPPClient chat123 status = " + status);

						if (status == 0 && videoChatListener != null) {
							videoChatListener.onStreamChatMessageStored(userProfile.getStreamId());
						}
					}
					
					Logger2.logInfo("XMPPClient VideoID is " + userProfile.getStreamId());

					Logger2.logInfo("XMPPClient sender is " + userProfile.getSenderId());

					Logger2.logInfo("XMPPClient msg is " + userProfile.getText());

					Logger2.logInfo("XMPPClient msg id is " + userProfile.getMessageId());
					break;
				}

				case 7: {
					String mId = m.get("MSG_ID");
					String peerParams = m.get("P_PARAMS");

					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CALL_PEER_PARAMS : peerParams = " + peerParams);
					
					if (connectionInfo != null) {
						if (mId.equals(connectionInfo.getCallDetail().getCallId())) {

							updateConnectionInfoWithPeerParams(connectionInfo, peerParams);
							contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);
							
							connectionInfo.setWaitPeerDetails(false);
							startP2PActivity();
						} else {

							Logger2.logError("PEER_PARAMS  is it correct relay details callid "
									+ "is not matching callId + " + mId + " connectionInfo.getCallDetail().getChatHistoryId() = " + connectionInfo.getCallDetail().getCallId());
						}
					} else {

						peerParamsMap.put(mId, peerParams);
					}
					break;
				}

				case 11: {
					Logger2.logInfo("XMPPClient MSG_MULTIPLE_TYPE_ADD_FRIENDS : sender = " + senderId);
					presenceNotificationCallback(senderId, "", 2);
					break;
				}

				case 12: {
					Logger2.logInfo("XMPPClient MSG_MULTIPLE_TYPE_DELETE_FRIENDS : sender = " + senderId);
					presenceNotificationCallback(senderId, "", 6);
					break;
				}

                case 100: {

                    showAnnouncementNotification(m.get("MSG"), m.get("url"),
                            m.get("title"),m.get("desc"));
                    break;
                }

                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 207:
                case 208:
                case 221:
                case 222:
                case 223:
                case 224:
                case 225:
                case 227:
                case 228: {
                    boolean isGroupMsg = false;
                    if(msgType == 221 || msgType == 223 || msgType == 222 || msgType == 224
                            || msgType == 227 || msgType == 225 || msgType == 228
                            || senderId.startsWith("g_")) {
                        isGroupMsg = true;
                    }
                    String text = m.get("text");
                    String pmstatus = m.get("MSG_SUB_TYPE");
                    String timestampStr =m.get("TS");
                    String id = m.get("u_id");
                    String emoticonText = m.get("key_value");
                    String desc = m.get("desc");
                    String dataStr = m.get("FILE_SIZE");
                    String sWidth = m.get("A_WIDTH");
                    String sHeight = m.get("A_HEIGHT");
                    Long lm = Long.valueOf(timestampStr);
                    long dataSize = 0;
                    if(dataStr != null) {
                        dataSize = Long.valueOf(dataStr);
                    }
                    String sliqLiveNumber = null ;
                    String senderHostTemp = "xmpp.chatservice.example";
                    int type = 0;
                    int subtype = 0;
                    if(pmstatus != null) {
                        subtype = Integer.valueOf(pmstatus);
                    }

                    String senderIdTemp = senderId;
                    if(senderIdTemp.contains("@")) {
                        parts = senderIdTemp.split("@");
                        senderIdTemp = parts[0];
                        if(parts.length > 1) {
                            senderHostTemp = parts[1];
                        }
                    }
                    int contentType = 3;

                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: senderId = "
                            + senderIdTemp + " senderHost = " + senderHostTemp);
                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: ts = " + lm + " id = " + id);

                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: textMsg = " + text);

                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: desc = "
                            + desc);

                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: keyValue = "
                            + emoticonText);
                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: dataSize = "
                            + dataSize);
					
					desc = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(desc));
					
					switch(msgType) {
						case 201:
						case 208:
						case 221:
						case 228: {

							if(subtype == 250) {
								type = 9;
								sliqLiveNumber = m.get("MSG_CONTACT_SLIQ_NUMBER");
							}
							else {
								type = 2;
							}
							emoticonText = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(text));
							break;
						}

						case 202:
						case 222: {

							type = 3;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						case 203:
						case 223: {

							type = 4;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						case 204:
						case 224: {

							type = 5;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						case 205:
						case 225: {

							type = 6;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						case 207:
						case 227: {

							type = 8;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						default: {
							sliqLiveNumber = null;
                            emoticonText = text;
                            break;
						}
					}

					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: final textMsg = "
                            + emoticonText);

                    Profile chatProfile;
                    if(isGroupMsg == true) {
                        String[] groupParts = senderId.split("/");
                        String[] memberParts = groupParts[1].split("@");
                        chatProfile = new Profile(id, groupParts[0], memberParts[0], senderHostTemp, true,
                                lm, emoticonText, type, contentType, false);
                    }
                    else {
                        chatProfile = new Profile(id, senderIdTemp, senderHostTemp, true,
                                lm, emoticonText, type, contentType, false);
                    }

                    if(desc != null && desc.length() > 0) {
                        Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: desc = " + desc);
                        chatProfile.setDescription(desc);
                    }

                    if(sliqLiveNumber != null && !sliqLiveNumber.equals("")) {
                        Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CONTACT_MSG: Sliq Number = " + sliqLiveNumber);
                        chatProfile.setSharedNumber(sliqLiveNumber);
                    }
                    chatProfile.setFileSize(dataSize);

                    int status;
                    if(msgType == 208) {
                        String actChatId = m.get("act_chat_id");
                        if(actChatId != null) {
                            status = friendsDataBase.statusTable.addReplyMessage(chatProfile, actChatId);
                        }
                        else {
                            status = friendsDataBase.statusTable.addMessage(chatProfile);
                        }
                    }
                    else {
                        status = friendsDataBase.statusTable.addMessage(chatProfile);
                    }

                    if(status == 0) {
						if(sWidth != null && sHeight != null) {
							Attachment sess = new Attachment();
							sess.setWidth(Integer.valueOf(sWidth));
							sess.setHeight(Integer.valueOf(sHeight));
							chatProfile.setThumbnail(sess);
						}

						if(contentType == 5) {
							S3FileDownloadTask n;
							switch(msgType) {
								case 202:
								case 222: {
									n = new S3FileDownloadTask(baseContext,emoticonText,
                                            3, true, chatProfile,true);
									n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									if(DevUtil.isAutoDownloadEnabled(baseContext) == true) {
										n = new S3FileDownloadTask(baseContext,emoticonText,
                                                type, false, chatProfile,false);
										n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									}
									else {
										friendsDataBase.statusTable.setMessageStatus(chatProfile, 11);
                                    }
									break;
								}

								case 203:
								case 223: {
									if(DevUtil.isAutoDownloadEnabled(baseContext) == true) {
										n = new S3FileDownloadTask(baseContext,emoticonText,
                                                4, false, chatProfile,true);
										n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									}
									else {
										friendsDataBase.statusTable.setMessageStatus(chatProfile, 11);
										publishChat(chatProfile);
                                    }
									break;
								}

								case 204:
								case 224: {
									n = new S3FileDownloadTask(baseContext,emoticonText,
                                            5,true, chatProfile,true);
									n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									if(DevUtil.isAutoDownloadEnabled(baseContext) == true) {
										n = new S3FileDownloadTask(baseContext,emoticonText,
                                                type, false, chatProfile,false);
										n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									}
									else {
										friendsDataBase.statusTable.setMessageStatus(chatProfile, 11);
									}
									break;
								}

								case 205:
								case 225: {
									n = new S3FileDownloadTask(baseContext,emoticonText,
                                            6,false, chatProfile,true);
									n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									break;
								}

								case 207: {
									if(DevUtil.isAutoDownloadEnabled(baseContext) == true) {
										n = new S3FileDownloadTask(baseContext,emoticonText,
                                                8,false, chatProfile,true);
										n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									}
									else {
										friendsDataBase.statusTable.setMessageStatus(chatProfile, 11);
										publishChat(chatProfile);
									}
									break;
								}

								default:
									break;
							}
						}
						else {
							publishChat(chatProfile);
						}
                    }
					break;
				}

                case 301: {

                    String groupId = null;
                    String groupName = null;
                    String errorStatus;
                    String timestampStr;
                    String desc;
                    String url;
                    String id;
                    String from;
                    String uid;
                    String msgId;
                    String text;
                    String emoticonText;
                    String memberProfileTs;

                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp;
                    parts = parts[1].split("@");
                    senderIdTemp = parts[0];
                    String senderHostTemp = ServerConfig.xmppHost;

                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_PROFILE groupId = " + groupIdTemp + " senderId = " + senderIdTemp);

                    timestampStr = m.get("TS");
                    Long l = Long.valueOf(timestampStr);
                    errorStatus = m.get("xmpp_err_status");
                    int status = Integer.parseInt(errorStatus);
                    emoticonText = m.get("key_value");
                    desc = m.get("desc");
                    url = m.get("url");
                    id = m.get("S_ID");
                    from = m.get("from");
                    uid = m.get("u_id");
                    msgId = m.get("MSG_ID");
                    groupName = m.get("title");
                    text = m.get("text");
                    groupId = m.get("grp_id");
                    memberProfileTs = m.get("meta_ts");

                    if (status == 0) {
                        updateGroupProfileXMPP(groupId, groupName, desc, url, memberProfileTs);
                        //delete the local file if exists
                        File file = new File(MediaStorage.getSentImagesDir()
                                + File.separator + "Group_profile_"
                                + groupId + ".jpg");
                        if (!isDirectChildOf(new File(MediaStorage.getSentImagesDir() + File.separator), file)) {
                            Logger2.logError("XMPPClient MSG_TYPE_METADATA_GROUP_PROFILE invalid groupId = " + groupId);
                            break;
                        }
                        if (file.exists()) {

                            Logger2.logNotice("DeleteLocalFile ........ before downloading for " + groupId);
                            file.delete();
                        }
                        if (isUserOrGroupProfileDownloadInProgress == false && firstSyncInProgress == false) {
                            Logger2.logNotice("XMPPClient checkingGroupPath  2222222 Path = " + url);
                            ProfileDownloadTask p = new ProfileDownloadTask(baseContext,
                                    this, url, file.getAbsolutePath(),
                                    groupId, "group");
                            p.execute(null, null, null);
                        } else {

                            Logger2.logNotice("XMPPClient  Already Profile Download in Progress FirstSynccccc 555= " + firstSyncInProgress);
                        }
                    }
                    break;
                }

                case 302: {

                    String groupId = null;
                    String groupName = null;
                    String allMembers = null;  //all the members of group including admin
                    String allAdmins = null;
                    String desc = null;
                    String url = null;
                    String timestampStr;
                    String msgId;
                    boolean isNewGroup = true;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_CREATED groupId Sender = " + senderId);
                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_CREATED groupId = " + groupIdTemp + " senderId = " + senderIdTemp);


                    groupName = m.get("title");
                    groupId = m.get("grp_id");
                    allMembers = m.get("members");
                    allAdmins = m.get("admins");
                    desc = m.get("desc");
                    url = m.get("url");
                    msgId = m.get("MSG_ID");

                    Long createTs = Long.valueOf(m.get("ts"));
                    timestampStr = m.get("TS");
                    Long eventTs = Long.valueOf(timestampStr);

                    Long l = createTs * 1000;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_CREATED groupId = " + groupId);
                    createNewGroupXMPP(groupId, groupName, desc, url, allMembers,
                            allAdmins, l, msgId, null, isNewGroup, eventTs, false);

                    break;
                }

                case 303: {
                    String groupId = null;
                    String groupName = null;
                    String allMembers = null;  //all the members of group including admin
                    String allAdmins = null;
                    String desc = null;
                    String url = null;
                    String timestampStr;
                    String from;
                    String msgId;
                    String memberProfileTs;
                    boolean isNewGroup = false;

                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_ADDED groupId = " + groupIdTemp + " senderId = " + senderIdTemp);


                    groupName = m.get("title");
                    groupId = m.get("grp_id");
                    allMembers = m.get("members");
                    allAdmins = m.get("admins");
                    desc = m.get("desc");
                    url = m.get("url");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    memberProfileTs = m.get("meta_ts");
                    timestampStr = m.get("TS");
                    Long.valueOf(timestampStr);
                    Long createTs = Long.valueOf(m.get("ts"));

                    Long l = createTs * 1000;

                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_ADDED groupId = " + groupId);


                    createNewGroupXMPP(groupId, groupName, desc, url, allMembers,
                            allAdmins, l, msgId, from, isNewGroup, Long.valueOf(memberProfileTs), false);

                    break;
                }

                case 311: {

                    parts = senderId.split("/");
                    String senderIdTemp ;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_PROFILE senderId = " + senderIdTemp + " senderHost = " + senderHostTemp);


                    Long createTs = Long.valueOf(m.get("TS"));
                    String status = m.get("xmpp_err_status");

                    String eciphertext = m.get("key_value");
                    String eMsg = m.get("msg");
                    String eUrl = m.get("url");
                    String eSenderId = m.get("S_ID");
                    String eFrom = m.get("from");
                    String eUid = m.get("u_id");
                    String eMsgId = m.get("MSG_ID");
                    String eMsgType = m.get("MSG_TYPE");
                    String eText = m.get("text");
                    String eName = m.get("name");
                    String eMetaTs = m.get("ts");
                    long metaTs = 0;

                    if (eMetaTs != null) {
                        metaTs = Long.valueOf(eMetaTs);
                    }


                    Logger2.logNotice(" UpdateFriendProfile eErrorStatus = " + status +
                            " eMsg = " + eMsg + " eUrl = " + eUrl + " eSenderId =" + eSenderId
                            + " eFrom = " + eFrom + " eUid = " + eUid + " eMsgId = " + eMsgId
                            + " eMsgType = " + eMsgType + " eText =  eName = " + eName);

					storeContactMetaDetailsAndDownloadProfileIfRequired(new ContactKey(eFrom,ServerConfig.xmppHost),eName,eUrl,eMsg,metaTs);

					break;
				}

                case 312: {

                    String groupId;
                    String members = null;
                    String msgId;
                    String from;
                    String[] allMembers ;

                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp ;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;

                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_ADDED groupId = " + groupIdTemp + " senderId = " + senderIdTemp);


                    groupId = m.get("grp_id");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    m.get("xmpp_err_status");
                    members = m.get("members");
                    allMembers = members.split(",");

                    for(String memberId : allMembers) {
                        int membershipType;
                        Logger2.logInfo("XMPPClient  memberId = " + memberId + " addedBy = " + from + " eGroupId = " + groupId);
                        membershipType = friendsDataBase.groupTable.getMemberStatus(groupId, memberId);

                        if(membershipType != 4 && membershipType != 1) {
                            int result;
                            if(friendsDataBase.getContactById(new ContactKey(memberId, ServerConfig.xmppHost))== null
                                    && !myID.equals(memberId)) {
                                result = friendsDataBase.groupTable.addPendingMember(groupId, memberId);

                                getProfileInfoForContact(memberId, 1,
                                        placeRequestAtProcessingRequests(29, memberId).toString());
                            }
                            else {
                                result = friendsDataBase.groupTable.addMember(groupId, memberId);
                            }

                            if(from.equals(memberId) == false && result == 0) {
                                Logger2.logInfo("XMPPClient  memberId = " + memberId);
                                addMemberEntryEditForChat(groupId, from,
                                        ServerConfig.xmppHost, memberId, msgId,
                                        23);

                            }
                        }
                    }

                    break;
                }

                case 313: {

                    String groupId = null;
                    String msgId;
                    String from;
                    String eMember;


                    parts = senderId.split("/");
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    groupId = m.get("grp_id");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    m.get("xmpp_err_status");
                    eMember = m.get("member");
                    Long createTs = Long.valueOf(m.get("TS"));


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_MEMBER_REMOVED groupId = " + groupId + " senderId = " +from + " eMember = " + eMember);


                    int membershipType;

                    Logger2.logInfo("XMPPClient myID =#" + myID + "#memberId =#" + eMember+ "#from = " + from);
                    membershipType = friendsDataBase.groupTable.getMemberStatus(groupId, eMember);
                    if(membershipType != 9 && membershipType != 7) {
                        addMemberEntryEditForChat(groupId, from,
                                ServerConfig.xmppHost, eMember, msgId,
                                24);

                        Playlist grp = friendsDataBase.groupTable.getGroup(groupId);

                        if(grp != null && eMember.equals(myID)) {
                            friendsDataBase.groupTable.markSelfRemoved(groupId);

                            showRemoveFromGroupNotification(new ContactKey(from, ServerConfig.xmppHost), grp);
                        }
                        else {
                            friendsDataBase.groupTable.markMemberRemoved(groupId, eMember);
                        }
                    }

                    break;
                }

                case 314: {

                    String groupId;
                    String msgId;
                    String from;
                    String eAdmin;


                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    groupId = m.get("grp_id");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    m.get("xmpp_err_status");
                    eAdmin = m.get("admin");
                    Long createTs = Long.valueOf(m.get("TS"));

                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_MEMBER_ADMIN_CHANGE groupId = " + groupId +" from = " + from + " eAdmin = " + eAdmin);

                    int membershipType;

                    membershipType = friendsDataBase.groupTable.getMemberStatus(groupIdTemp, eAdmin);
                    if(membershipType != 1) {
                        friendsDataBase.groupTable.markMemberAdmin(groupId, eAdmin);
                        addMemberEntryEditForChat(groupId, from,
                                ServerConfig.xmppHost, eAdmin, msgId,
                                25);

                    }

                    break;
                }

                case 315: {

                    String groupId = null;
                    String msgId;
                    String from;


                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_MEMBER_EXIT groupId = " + groupIdTemp + " senderId = " + senderIdTemp);

                    groupId = m.get("grp_id");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    m.get("xmpp_err_status");
                    Long createTs = Long.valueOf(m.get("TS"));

                    //Storing in DB for left member
                    int membershipType;
                    membershipType = friendsDataBase.groupTable.getMemberStatus(groupIdTemp, from);
                    if(membershipType != 9 && membershipType != 7) {
                        friendsDataBase.groupTable.markMemberRemoved(groupId, from);
                        addMemberEntryEditForChat(groupId, from,
                                ServerConfig.xmppHost, from, msgId,
                                26);
                    }

                    break;
                }

                case 400: {
                    String timestampStr = m.get("TS");
                    String title = m.get("title");
                    String location = m.get("location");
                    m.get("MSG_TYPE");
                    String streamId = m.get("stream_id");
                    String initiatorName = m.get("initiator_name");
                    String initiator = m.get("initiator");

                    Logger2.logNotice("SliqLiveNotification ---Received Stream start Notification from " + initiatorName);

                    SliqLiveUserProfile liveProfile = new SliqLiveUserProfile();
                    liveProfile.setBroadcasterId(initiator);
                    liveProfile.setTitle(title);
                    liveProfile.setStreamStatus(1);
                    liveProfile.setLocation(location);
                    liveProfile.setBroadcasterName(initiatorName);
                    liveProfile.setTimeStamp(Long.parseLong(timestampStr));
                    liveProfile.setStreamId(streamId);
                    liveProfile.setWatched(0);
                    liveProfile.setSeen(0);
                    friendsDataBase.versionTable.addNotification(liveProfile);
                    showSliqLiveFollowingsNotification(liveProfile);
                    if (notiStreamStatusListener != null) {
                        notiStreamStatusListener.onLiveNotificationsChanged();
                    }
                    break;
                }

                default:
                    break;
		}
	}
    /**
     * Payload of case 87. key is the stream id assigned by the server and value is stored as the
     * stream description.
     */
    final class KeyValue2{
        public String streamId ;
        public String streamAddress ;
        public KeyValue2(String key , String value){
            this.streamId = key ;
            this.streamAddress = value ;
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

    final class EntryFields {
        public String key;
        public String[] names;
        public String[] ids;
        public String[] numbers;
        public String[] labels;
        public String[] types;
        public String[] values;
        public String title;
        public String text;
        public String extra;
        public boolean enabled;
        public boolean visible;
        public boolean selected;
        public boolean pending;
        public boolean synced;
        public boolean deleted;
        public boolean blocked;
        public boolean hidden;
        public String status;
        public String note;
    }

    final class KeyLabelValue {
        public String key;
        public String label;
        public String value;
    }

    private void showSliqLiveFollowingsNotification(SliqLiveUserProfile profile) {
        new Intent(baseContext, ProfileViewActivity.class);

        NotificationManager notificationManager = (NotificationManager) baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The package name plus the receiver class name forms a data URI that keeps this
        // PendingIntent apart from those of other receivers.
        Uri nuri = Uri.parse(baseContext.getPackageName()
                + SliqLiveNotifcationStreamViewReceiver.class.getName());
        String action = SliqLiveNotifcationStreamViewReceiver.class.getName();

        Intent mintent = new Intent(action, nuri, baseContext,
                SliqLiveNotifcationStreamViewReceiver.class);

        mintent.putExtra("broadcaster_id", profile.getBroadcasterId());
        mintent.putExtra("broadcaster_name", profile.getBroadcasterName());
        mintent.putExtra("stream_id", profile.getStreamId());
        mintent.putExtra("time_stamp", profile.getTimeStamp());
        mintent.putExtra("title", profile.getTitle());

        // With request code 1 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are replaced by the latest ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(baseContext,
                1, mintent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri musicuri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build the Notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(baseContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).setOnlyAlertOnce(true)
                .setSound(musicuri)
                ;

        notificationBuilder.setLargeIcon((BitmapFactory.decodeResource(
                baseContext.getResources(), R.drawable.ic_launcher)));

        notificationBuilder.setContentTitle("SliQ Live");

        // Define the text of the Notification
        notificationBuilder.setContentText(profile.getBroadcasterName() + " is live now !");

        // Build the Notification
        Notification notification = notificationBuilder.build();
        // The LED blinks for 1000 ms and then stays off for 4000 ms.
        notification.ledARGB = 0xff008df9;
        notification.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;

        // Pass the Notification object to the system
        notificationManager.notify(profile.getBroadcasterId(),
                R.string.notification_sliq_live, notification);

    }

    private void updateContactsListCursorXMPP() {

        // Cursors are reloaded every time, while the tables refresh only when there is a listener
        // to notify.
        friendsDataBase.reloadCursors();

        if (loginlistener != null) {
            Logger2.logInfo("XMPPClient MSG_ROSTER_COMPLETED calling callback");
            friendsDataBase.accountTable.refresh();
            friendsDataBase.statusTable.refresh();
            this.loginlistener.rosterRequestCompleted();
        }
    }

    private void updateChatHistoryCursorXMPP() {

        if (loginlistener != null) {
            friendsDataBase.statusTable.refresh();
            this.loginlistener.rosterRequestCompleted();
        }
    }

    public void updateConnectionInfoWithPeerParams(
            ConnectionDetails connectionDetails, String messageBody) {

        Logger2.logInfo("XMPPClient peerParams = " + messageBody);
        String splitherA = ",";
        String splitherB = ":";

        boolean isUseUDP;
        boolean isUseP2P;
        if (DevUtil.isWifiConnected(baseContext)) {
            isUseUDP = !connectionDetails.isWifiTCP();
            isUseP2P = connectionDetails.isWifiP2P();
        } else {
            isUseUDP = !connectionDetails.isCellularTCP();
            isUseP2P = connectionDetails.isCellularP2P();
        }

        // Defaults come from the current network, Wi-Fi or cellular, and the peer's message then
        // overrides them. For example, "tcp_turn:true,p2p:false" gives useUDP false and useP2P
        // false. Pieces without a colon and unknown keys are ignored. A value other than exactly
        // "true" counts as false, and if a key repeats, the last one wins.
        String peerparams[] = messageBody.split(splitherA);
        if (peerparams != null) {
            // The raw peer string is stored even when none of its pieces parse.
            connectionDetails.setRequestedPeerParams(messageBody);
            for (String peerparam : peerparams) {
                String params[] = peerparam.split(splitherB);
                if (params != null && params.length > 1) {
                    Logger2.logInfo("XMPPClient params[0] = " + params[0]
                            + "  params[1] = " + params[1]);
                    if (params[0].equals("tcp_turn")) {
                        if (params[1].equals("true"))
                            isUseUDP = false;
                        else
                            isUseUDP = true;
                    }
                    if (params[0].equals("p2p")) {
                        if (params[1].equals("true"))
                            isUseP2P = true;
                        else
                            isUseP2P = false;
                    }
                }

            }
        }
        Logger2.logInfo("XMPPClient isUseUDP = " + isUseUDP + "  isUseP2P = "
                + isUseP2P);

        connectionDetails.setUseUDP(isUseUDP);
        connectionDetails.setUseP2P(isUseP2P);

    }

    @Override
    public void downloadProfileFromS3Done(int result, Object arg1,
                                          Bitmap bitmap, Object id, String preferredSize,
                                          String profilePath, String downloadType) {
        Logger2.logNotice("XMPPClient   Downloaded Bitmap = " + bitmap
                + " id = " + id + " Tag = " + preferredSize);

        byte[] buffer = new byte[1];
        buffer[0] = 0;

        // downloadType decides what id holds: a Profile for "individual" and a String group id for
        // "group". downloadType must not be null.
        if (downloadType.equals("individual")) {

            Listing profile = (Listing) id;
            Logger2.logNotice("XMPPClient GGGGGGG Profile Downloaded for user  "
                    + profile.getContactId());
            if (result != 0) {
                Logger2.logInfo("GGGGGGG profile ... save failed for "
                        + profile.getContactId());

                this.friendsDataBase
                        .markProfileDownloadFailed(profile.getContactId());

            } else {
                try {
                    FileInputStream fos = new FileInputStream(profilePath);
                    byte[] b = IOUtils.toByteArray(fos);
                    this.friendsDataBase.updateProfileBitmap(profile.getContactId(),
                            b);
                    updateContactsListCursorXMPP();
                } catch (Exception e) {

                    Logger2.logNotice("XMPPClient  Exception while saving downloaded bytes to DB . Exception = "
                            + e);

                }
            }

            // The temporary file is deleted whether saving the bytes succeeded or failed.
            File file = new File(profilePath);
            if (file.exists()) {
                Logger2.logNotice("DeleteLocalFile ........ After downloading for "
                        + profile.getContactId());
                file.delete();
            }

        } // individual profile pic end here

        else if (downloadType.equals("group")) {

            String groupId = (String) id;
            Logger2.logNotice("XMPPClient  Profile Downloaded for Group Id = "
                    + groupId);
            if (result != 0) {
                Logger2.logInfo("DownloadprofileFromS3DAN profile ... save failed for "
                        + groupId);
                this.friendsDataBase.groupTable.markProfilePicFailed(groupId);

            } else {
                try {

                    FileInputStream fos = new FileInputStream(profilePath);
                    byte[] b = IOUtils.toByteArray(fos);
                    updateGroupIconXMPP(groupId, b);
                    updateChatHistoryCursorXMPP();

                } catch (Exception e) {
                    Logger2.logNotice("XMPPClient  Exception while saving downloaded bytes to DB . Exception = "
                            + e);
                }

            }

            File file = new File(profilePath);
            if (file.exists()) {
                Logger2.logNotice("DeleteLocalFile ........ After downloading for "
                        + groupId);
                file.delete();
            }

        } else {
            Logger2.logNotice("XMPPClient  FIXME .. Invalid Profile Type Picture Downloaded");
        }

        // continue downloading remaining profile pictures
        if (this.loginStatus == 0)
            checkPendingConatcsandGroupProfiles2Download();
        else {
            Logger2.logNotice("XMPPClient  Not Logged in .. No need to check for further downloads");
        }

    }

    public void downloadDoneForChat(Profile profile, boolean showChat,
                                    int result, boolean download) {
        // Only a successful download that was not a plain download is registered as request type
        // 19 and reported onward with that request's id.
        if (result == 0 && !download) {
            Integer id = placeRequestAtProcessingRequests(
                    19, profile);
            amazonFileDownloaded(profile.getMessageId(), profile.getContent(), id
                    .valueOf(id).toString());
        }

        // With showChat false, the message goes straight to the listener, with no history entry,
        // unread broadcast or notification.
        if (showChat)
            publishChat(profile);
        else if (this.chatListener != null)
            this.chatListener.onChatMessageStored(profile);

    }

    public void publishChat(Profile profile) {

        ContactKey fromKey = new ContactKey(profile.getSenderId(),
                profile.getHost());
        // The history entry is written before the listener is asked, so a listener told through onChatMessageStored
        // already finds the message stored.
        addMessageEntryToCallHistory(fromKey, profile);
        boolean accepted = false;
        if (this.chatListener != null) {
            accepted = this.chatListener.onChatMessageStored(profile);
        }

        // broadcast update unread chat count
        Intent updateReadChatCount = new Intent(
                "aync-task-update-unread-chat-count");
        // The unread-count broadcast is sent whether or not the listener accepted the message.
        LocalBroadcastManager.getInstance(baseContext).sendBroadcast(
                updateReadChatCount);

        if (!accepted) {

            // message types: 1 location, 3 image, 4 audio, 5 video, 6 and 9 contact, 8 document
            String setMsg = profile.getContent();
            if (profile.getContentType() == 1) {
                setMsg = profile.getEmoticonCode();
            } else if (profile.getContentType() == 3) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_image_msg);
            } else if (profile.getContentType() == 4) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_audio_msg);
            } else if (profile.getContentType() == 5) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_video_msg);
            } else if (profile.getContentType() == 6) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_contact_msg);
            } else if (profile.getContentType() == 8) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_document_msg);
            } else if (profile.getContentType() == 9) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_contact_msg);
            }

            // A nickname starting with "g_" marks a group chat. The notification then uses the
            // XMPP host and carries the group id.
            if (profile.getChatId() != null && profile.getChatId().startsWith("g_")) {
                customNotificationChatReceived(
                        profile.getSenderId(), ServerConfig.xmppHost,
                        setMsg, profile.getContentType(),
                        profile.getChatId());
            } else {
                customNotificationChatReceived(profile.getSenderId(),
                        profile.getHost(), setMsg,
                        profile.getContentType(), null);
            }


        }
    }

    private Integer placeRequestAtProcessingRequests(int requestType,
                                                     Object payload) {

        synchronized (processingRequests) {
            // Request ids grow by one per call and are handed back as strings with the outgoing
            // stanza, so a later reply or timeout can find the entry in processingRequests by that
            // key. The increment, the put and the read of the id stay under the same lock so two
            // threads never share an id.
            serverequestId++;
            processingRequests.put(serverequestId, new ProcessingRequest(
                    requestType, payload, System.currentTimeMillis()));
            Logger2.logInfo("XMPPClient [ANALYTICS] place request with id "
                    + serverequestId + " request type = " + requestType + "  at "
                    + System.currentTimeMillis());
            // start timer
            msgHandler.sendEmptyMessageDelayed(MSG_RETRANSMATE_MESSAGE_BASED_ON_TIME,
                    waitTimeAssumeFailedDelivere);
            return serverequestId;
        }
    }

    public void requestRetriveChatStatus(String contactId) {

        Logger2.logInfo("XMPPClient sendSubscribeRequest: going to subscribe "
                + contactId);
        // Request type 7 carries the contact id. Its numeric id goes out as a string with the
        // status query.
        Integer id = placeRequestAtProcessingRequests(
                7, (Object) contactId);
        retriveChatStatus(contactId, id.toString());
    }

    public void sendInvitaionToFriends(VideoStream videoInfo) {

        CustomArrayMap params = new CustomArrayMap();
        params.put("ST_ID", videoInfo.getStreamId());
        params.put("ST_URL", videoInfo.getStreamUrl());
        params.put("THUMB_URL",
                videoInfo.getWebThumbnailPath());
        params.put("ST_TITLE", videoInfo.getStreamTitle());
        params.put("ST_DESC", videoInfo.getStreamDesc());
        params.put("MSG_TYPE", ((Integer) 1).toString());

        int i = 0;
        this.friendsDataBase.syncTable.setSelectedStreamId(videoInfo.getStreamId());
        // The friend indices depend on the stream loaded by loadStream just before, so that call
        // has to come first.
        int toCount = this.friendsDataBase.syncTable.getFriendsCount();

        while (i < toCount) {
            SharedFriend friend = this.friendsDataBase.syncTable.getSharedFriend(i);
            // Recipients are numbered from C_ID_0. With 3 friends, that gives C_ID_0 to C_ID_2,
            // and toCount 3 goes with them.
            params.put("C_ID_" + i, friend.getContactId());
            i++;
        }

        Integer id = placeRequestAtProcessingRequests(
                1, (Object) videoInfo);

        // message to all friends
        sendInviteToGroup(videoInfo.getStreamId(), "Starting Video here",
                videoInfo.getStreamTitle(), params, toCount, id.toString());

        for (i = 0; i < toCount; i++) {
            Logger2.logInfo("XMPPClient Sending invitation "
                    + this.friendsDataBase.syncTable.getSharedFriend(i).getContactId()
                    + " for videoID " + videoInfo.getStreamId());
        }

        // Message 18 is posted only after the invitation has gone out.
        Message msg1 = msgHandler.obtainMessage(MSG_THUMBNAIL_START_DOWNLOAD, videoInfo);
        msgHandler.sendMessage(msg1);
    }

    public void sendVideoStreamingChat(UserProfile profile) {

        Logger2.logInfo("XMPPClient *** sending video streaming ");

        SharedPreferences sharedprefs = baseContext.getSharedPreferences(
                "Cliyp", 0);

        CustomArrayMap params = new CustomArrayMap();

        params.put("MSG_TYPE", ((Integer) 6).toString());
        params.put("ST_C_ID", profile.getMessageId());
        params.put("ST_ID", profile.getStreamId());

        params.put("MSG", profile.getText());
        params.put("TS", ((Long) profile.getTimestamp()).toString());

        // Type 17 registers the request, and with it the delivery timeout.
        Integer id = placeRequestAtProcessingRequests(
                17, (Object) profile);

        // To the stream's group: sender, text, the fields above and the request id the ack carries.
        sendMessageToGroup(profile.getStreamId(), profile.getSenderId(), profile.getText(), params, id.toString());
    }

    private void sendMediaMsg(VideoEntry entry) {
        // send message
        CustomArrayMap params = new CustomArrayMap();

        params.put("S_ID", entry.getSenderId());
        params.put("TS", ((Long)entry.getTimestamp())
                .toString());
        params.put("M_DURATION",
                ((Integer) entry.getDuration()).toString());
        params.put("M_URL", entry.getMediaUrl());
        // THUMB_URL is included only when a local URL exists.
        if (entry.getThumbUrl() != null) {
            params.put("THUMB_URL",
                    entry.getThumbUrl());
        }
        // isWatched true sends the type "Audio", and false sends "Video".
        params.put(
                "MSG_TYPE",
                entry.isAudio() ? "Audio"
                        : "Video");

        Integer id = placeRequestAtProcessingRequests(
                2, (Object) entry);

        Logger2.logInfo("XMPPClient enter here " + entry.getContactId()
                + " " + entry.getContactHost() + " " + entry.getSenderId() + " "
                + entry.getMessageId() + " ");

        // The recipient address is built as category@videoUrl. The request id travels along so the
        // reply can be matched.
        sendMultiMediaMessage(entry.getContactId() + "@" + entry.getContactHost(),
                entry.getMessageId(), params, id.toString());

    }

    public void presenceNotification(String sender, String group,
                                     int presencevalue) {

        presenceNotificationCallback(sender, group, presencevalue);
        // The wake lock is released after the callback has run, and a frame taken from the current
        // stack trace serves as the release label.
        releaseWakeLock(Thread.currentThread().getStackTrace()[2]
                .getMethodName(), Thread.currentThread().getStackTrace()[2]
                .getLineNumber());
    }

    public void presenceNotificationCallback(String sender, String group,
                                             int presencevalue) {
        Logger2.logInfo("XMPPClient sender  " + sender);
        Logger2.logInfo("XMPPClient group  " + group);
        Logger2.logInfo("XMPPClient presences  " + presencevalue);

        String id = sender;
        String nickName = "";
        String[] parts = id.split("@");
        if (parts.length > 1) {
            id = parts[0];
            nickName = parts[1];
        }

        // Presence 2 moves the contact to members, and message 45 is posted only when that move
        // actually changed something. Presence 6 changes the contact type to 4. Any other value is
        // stored as a status, keyed in onlineUsersList by the full sender string.
        if (presencevalue == 2) {

            if (this.friendsDataBase.moveContactAsMember(new ContactKey(
                    id, nickName))) {

                Message msg = msgHandler.obtainMessage(
                        MSG_A_FRIEND_BECOME_CLIYP_USER, new ContactKey(
                        id, nickName));
                msgHandler.sendMessage(msg);

            }
            rosterCompletedHandler();

        } else if (presencevalue == 6) {
            friendsDataBase.updateContactType(
                    new ContactKey(id, nickName), 4);
        } else {
            onlineUsersList.put(sender, Integer.toString(presencevalue));
            friendsDataBase.updateContactStatus(new ContactKey(id, nickName),
                    presencevalue);
            msgHandler.sendEmptyMessage(MSG_FRIEND_PRESENCE);
            rosterCompletedHandler();
        }
        // Every presence, whatever its value, counts as proof the server is alive and pushes the
        // wake-up alarm forward.
        receivedServerPing();

        scheduleAlaramManagerWakupReceiver();

    }

    private void cancelScheduledAllAlaramManager() {

        AlarmManager am = (AlarmManager) baseContext
                .getSystemService(Context.ALARM_SERVICE);

        // To cancel, each PendingIntent must match the one that was scheduled: same action, data
        // URI, component and request code (2, 0 and 1 here). Extras are not part of that match, so
        // the "requestcode" extra does not affect which alarm is cancelled.
        Uri nuri = Uri.parse(baseContext.getPackageName()
                + ServerPingTimeOutReceiver.class.getName());
        String action = ServerPingTimeOutReceiver.class.getName();

        Intent mintent = new Intent(action, nuri, baseContext,
                ServerPingTimeOutReceiver.class);

        mintent.putExtra("requestcode", "server" + sCount);
        PendingIntent pintent = PendingIntent.getBroadcast(baseContext, 2,
                mintent, PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(pintent);

        nuri = Uri.parse(baseContext.getPackageName()
                + WakeUpReceiver.class.getName());
        action = WakeUpReceiver.class.getName();

        mintent = new Intent(action, nuri, baseContext, WakeUpReceiver.class);

        mintent.putExtra("requestcode", "wake" + cCount);
        pintent = PendingIntent.getBroadcast(baseContext, 0, mintent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(pintent);

        nuri = Uri.parse(baseContext.getPackageName()
                + TryToLoginReceiver.class.getName());
        action = TryToLoginReceiver.class.getName();

        mintent = new Intent(action, nuri, baseContext,
                TryToLoginReceiver.class);

        pintent = PendingIntent.getBroadcast(baseContext, 1, mintent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pintent);

    }

    private void clearCurrentUserDataAndLaunchRegistationScreen() {
        Logger2.logInfo("XMPPClient entering clearCurrentUserDataAndLaunchRegistationScreen");
        // Pending handler messages and alarms are dropped first, so no timeout, ping or login
        // retry fires while the account data is being wiped.
        msgHandler.removeCallbacksAndMessages(null);
        cancelScheduledAllAlaramManager();

        NotificationManager notificationManager = (NotificationManager) baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        ActivityIdentity.setActive(baseContext.getApplicationContext(),
                false);

        SharedPreferences shared = baseContext.getSharedPreferences(
                "Cliyp", 0);
        android.content.SharedPreferences.Editor editor = shared.edit();

        editor.putString("phoneNumber", "");
        editor.putString("country_code", "");
        editor.putString("countryISOCode", "");
        editor.putString("username", "");
        editor.putString("hostName", "");
        editor.putString("password", "");
        editor.putString("p2p_id", "");
        editor.putString("p2p_key", "");
        Logger2.logInfo("XMPPClient going to setting KEY_START_SYNC_CONTACTS true");
        editor.putBoolean("needToSendAllContactsToServer", true);
        editor.putInt("lastSyncReadContactsIndex",
                0);
        editor.putBoolean(
                "firstTimeContactsSyncInProgress",
                true);

        editor.putBoolean(
                "showWalletCashbackHint", false);
        editor.putBoolean("initateDeleteAccount",
                false);
        editor.putFloat("currentWalletBalance",
                0.0f);

        editor.putLong("walletHistoryLastUpdated",
                0);

        editor.putString("operatorName", "");
        editor.putString("operatorCode", "");
        editor.putString("zoneName", "");
        editor.putString("zoneCode", "");
        editor.putString("connectionType", "");
        editor.putString("token", "");
        editor.putString("gcm_token", "");
        editor.putBoolean("isHaveDomesticPrefix",
                true);
        editor.putString("userDomesticPrefix",
                "0");
        editor.putString(
                "userInternationalPrefix",
                "00");
        editor.putString("countryParamVersion",
                "-1");
        editor.putString("emoticonVerion",
                "-1");
        editor.putString("OSVersion", "");
        editor.putString("applicatonVersion", "");
        editor.putBoolean("sentSyncDoneToServer",
                false);
        editor.putBoolean("needToSyncGroupFromServer",
                true);

        editor.putString(
                "lastLiveBroadcastStreamID", "");
        editor.putLong("lastSyncTimeStamp", -1);
        editor.putLong("lastDqAdvenSyncTimeStamp",
                -1);
        editor.putLong("lastDqEntSyncTimeStamp",
                -1);
        editor.putLong("lastDqNewsSyncTimeStamp", -1);
        editor.putLong("lastDqMusicSyncTimeStamp", -1);
        editor.putLong("lastDqSportSyncTimeStamp", -1);

        editor.putLong(
                "appRaterCallInfotainmentUsageLimit",
                900L);
        editor.putLong("appRaterCallDuration",
                0L);
        editor.putLong(
                "contactsCountToGoogleAnalytics", -1);
        editor.putLong("myDiamondBalance",
                0L);
        editor.putLong("myCoinBalance",
                0L);
        editor.putInt("giftsLocalVersion",
                -1);
        editor.putInt(
                "giftsServerVersion",
                0);

        editor.putInt("tagsLocalVersion",
                -1);
        editor.putInt(
                "tagsServerVersion",
                0);

        // commit writes synchronously, so the cleared values are on disk before the databases are
        // reset and the registration screen starts.
        editor.commit();

        friendsDataBase.resetDatabase();
        infotainmentVideosDataBase.clearTable();
        // Dropping the static reference means the next user of the client does not get this
        // cleared instance.
        instanse = null; // destroy current instance
        myID = null;
        password = null;
        firstSyncInProgress = false;
        contactUpdateInProgress = false;


        // The observer is unregistered before the reference is dropped, because a registered
        // observer would keep receiving contact changes with no owner.
        if (contactsSmsHandler != null) {
            contactsSmsHandler.unregisterObserver();
            contactsSmsHandler = null;
        }

        Intent i = new Intent();
        // NEW_TASK lets an activity start from a non-activity context. With CLEAR_TASK, the old
        // back stack is removed, so Back cannot return to the logged-in screens.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setClass(baseContext, FirstLauncheScreenActivity.class);
        baseContext.startActivity(i);

    }
    /**
     * Flat payload for case 53, where its fields are passed positionally to
     * p2pDetailsRecivedCallback. peerCallEngineVersion must hold a decimal integer because it goes through
     * Integer.valueOf, which throws NumberFormatException on anything else.
     */
    final class AccountSettings{
        public String  callId ;
        public String[] serverIps ;
        public String[] serverPorts ;
        public String[] users  ;
        public String[] p2pIds ;
        public String[] p2pKeys  ;
        public String[] turnIps ;
        public String  callType ;
        public String  timeStamp ;
        public String  peerCallEngineVersion ;
        public boolean wifiTcp  ;
        public boolean wifiP2p  ;
        public boolean cellularTcp  ;
        public boolean cellularP2p  ;
        public boolean wifiNeedToSendPeerParams  ;
        public boolean   wifiNeedToWaitPeerParams ;
        public boolean   cellularNeedToSendPeerParams ;
        public boolean cellularNeedToWaitPeerParams  ;
        public  String  wifiPeerParams  ;
        public String  cellularPeerParams  ;
    }

	private void createAccount() {
		try {
			// The "createSliqAccount" preference records only a successful first add, which is
			// also the only time contacts sync is switched on. When it is already set,
			// addAccountExplicitly runs again and its result is ignored. Exceptions are logged and
			// swallowed, so contactAccount may be set even if account setup failed.
			SharedPreferences pref = baseContext.getSharedPreferences("Cliyp", 0);
			boolean isAccountCreatedonCliyp = pref.getBoolean("createSliqAccount", false);

			Logger2.logInfo("XMPPClient createAccount sliq account = " + isAccountCreatedonCliyp);
			if (!isAccountCreatedonCliyp) {
				contactAccount = new Account(getBaseContext().getResources().getString(R.string.app_name),
						getBaseContext().getResources().getString(R.string.account_type));
				AccountManager am = AccountManager.get(getBaseContext());
				boolean isAccountAdded = am.addAccountExplicitly(contactAccount, "password", null);
				am.setAuthToken(contactAccount, "Full access", "12345");

				if (isAccountAdded) {
					ContentResolver.setSyncAutomatically(contactAccount, ContactsContract.AUTHORITY, true);
					ContentResolver.setIsSyncable(contactAccount, ContactsContract.AUTHORITY, 1);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("createSliqAccount", true);
					editor.putBoolean("deleteaccountduetocleardata", false);
					editor.commit();
					Logger2.logInfo("XMPPClient createAccount Account created");
				} else {
					Logger2.logInfo("XMPPClient createAccount Account creation failed. Look at previous logs to investigate");
				}
			} else {
				contactAccount = new Account(getBaseContext().getResources().getString(R.string.app_name),
						getBaseContext().getResources().getString(R.string.account_type));
				AccountManager am = AccountManager.get(getBaseContext());
				am.addAccountExplicitly(contactAccount, "password", null);
				am.setAuthToken(contactAccount, "Full access", "12345");
				Logger2.logInfo("XMPPClient createAccount sliq Account existing ");
			}
			Logger2.logInfo("XMPPClient createAccount sliq Accountfinal " + pref.getBoolean("createSliqAccount", false));
		} catch (Exception e) {
			Logger2.logException(e);
			Logger2.logInfo("XMPPClient unable to createAccount sliq Account");
		}
	}


	private void removeAccount() {
		AccountManager am = AccountManager.get(getBaseContext());
		if (am != null) {
			SharedPreferences pref = baseContext.getSharedPreferences("Cliyp", 0);
			boolean isAccountCreated = pref.getBoolean("createSliqAccount", false);
			Logger2.logInfo("XMPPClient removeAccount: Video talkie is AccountExisting: " + isAccountCreated);
			// The preference is cleared whenever it was set, even if no account of this type is
			// found. Only the first matching account is removed.
			if (isAccountCreated) {
				Account[] accounts = am.getAccountsByType(getBaseContext().
						getResources().getString(R.string.account_type));

				if (accounts != null && accounts.length > 0) {
					if (accounts[0] != null) {
						Logger2.logInfo("XMPPClient removeAccount: Video talkie Account Deleted ");
						am.removeAccount(accounts[0], null, null);
						am.removeOnAccountsUpdatedListener(this);
						contactAccount = null;
					}
				}

				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("createSliqAccount", false);
				editor.commit();
			}
			Logger2.logInfo("XMPPClient removeAccount: Video talkie Accountfinal " + pref.getBoolean("createSliqAccount", false));
		}
	}

	/*
	 * Consumes the pending "wait for user interaction" flag and, if it was set,
	 * asks the handler to start registration.
	 */
	public boolean needToStartRegistation() {

		Logger2.logInfo("XMPPClient  baseContext = " + baseContext);
		SharedPreferences generalPrefs = baseContext.getSharedPreferences("Cliyp", 0);
		boolean register = generalPrefs.getBoolean("profileWaitForUserInteraction", false);
		if (register) {
			SharedPreferences.Editor editor = generalPrefs.edit();
			editor.putBoolean("profileWaitForUserInteraction", false);
			editor.commit();
			msgHandler.sendEmptyMessage(MSG_LAUNCH_REGISTATION_SCREEN);
		}
		return register;
	}

	public void notificationStatusRecived(int status) {
		Logger2.logInfo("XMPPClient notificationStatus is " + Integer.toString(status));
		// Statuses 3 and 2 are handled before the myID check and never reach the login retry logic
		// below. Status 2 counts as a server ping.
		if (status == 3 || status == 2) {

			if (status == 3) {
				msgHandler.sendEmptyMessage(MSG_LOGOUT);
				placeRequestForTryAgain(5);
			} else {
				pendingPing = false;
				receivedServerPing();
				if (needToCleanChat) {
					if (contactsHandler != null) {
						contactsHandler.removeMessages(MSG_CLEAN_HIDE_CHAT_IN_DB);
						// Removing message 74 before re-posting it means repeated pings within 2.5
						// s leave only one pending message 74.
						contactsHandler.sendEmptyMessageDelayed(MSG_CLEAN_HIDE_CHAT_IN_DB, 2500);
					}
				}
			}
			// Frame 2 of the stack trace is the caller of this method, so the wake lock
			// bookkeeping records the caller's method and line. Every exit path releases the wake
			// lock.
			releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
			return;
		}

		if (myID == null) {
			releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
			return;
		}

		acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

		// This keeps the status from before this notification. The retry delay below depends on
		// whether the previous state was logged in (0).
		int oldStatus = loginStatus;

		if (firstSyncInProgress) {

			/*
			 * A successful status during the first sync resets the
			 * failure counter, so logins stay aggressive.
			 */
			if (status == 0) {
				loginFailedAtFirstSync = 0;
			}
		}

		Logger2.logError("notificationStatus = " + status +
				" myID = " + myID + " appInBackGround = " + appInBackGround);


		Message message = msgHandler.obtainMessage(MSG_LOGIN_STATUS, status);
		msgHandler.sendMessage(message);

		if (status == 0) {
			sCount = 0;
			cCount = 0;
		}

		if (status == 5) {

			SharedPreferences generalPrefs = baseContext.getSharedPreferences("Cliyp", 0);
			boolean deleteAccountRequest = generalPrefs.getBoolean("initateDeleteAccount", false);

			SharedPreferences.Editor editor = generalPrefs.edit();
			// While a delete-account request is pending, neither flag is written. The wait flag is
			// set only when the call app is not on top, so needToStartRegistation can act on it
			// later. When the app is on top, message 46 is sent right away instead.
			if (!deleteAccountRequest) {
				editor.putBoolean("profileContactIdRegisteredSomeWhere", true);
				editor.putBoolean("profileWaitForUserInteraction", DevUtil.isCallAppOnTop(baseContext) ? false : true);
				editor.commit();

			}
			if (DevUtil.isCallAppOnTop(baseContext)) {
				msgHandler.sendEmptyMessage(MSG_LAUNCH_REGISTATION_SCREEN);
			}

		} else if (!skipLogin && status != 0 && myID != null &&
				(!appInBackGround || serviceListener != null)) {

			// Retries happen only when login is not skipped, the status is not 0, an ID is known,
			// and the app is in the foreground or a serviceListener exists. During the first sync
			// the retry comes after 5 s until loginFailedAtFirstSync reaches 3, then after 240 s.
			if (firstSyncInProgress) {
				if (loginFailedAtFirstSync >= 3) {
					Logger2.logInfo("XMPPClient CONN_CHECK   trying to lggin after some time");
					/*
					 * After 3 attempts fall back to the
					 * standard retry interval.
					 */
					placeRequestForTryAgain(4 * 60);
				} else {
					Logger2.logInfo("XMPPClient CONN_CHECK   trying to lggin after 5 sec");
					placeRequestForTryAgain(5);
				}
			} else if (oldStatus == 0) {
				// After a logged-in state the retry is fast: 2 s when connectionInfo is set,
				// otherwise 5 s.
				if (connectionInfo != null) {
					Logger2.logInfo("XMPPClient CONN_CHECK   trying to lggin after 2 sec some call is in progress");
					placeRequestForTryAgain(2);
				} else {
					Logger2.logInfo("XMPPClient CONN_CHECK   trying to lggin after 5 sec");
					placeRequestForTryAgain(5);
				}
			} else {
				Logger2.logInfo("XMPPClient CONN_CHECK   trying to lggin after some time  lastReTryLoginDuration = " + lastReTryLoginDuration);
				// Status -555 goes straight to 240 s. Once a 240 s retry has been used, later
				// retries stay at 240 s. Otherwise the delay is 10 s without connectionInfo and 5
				// s with it.
				if (oldStatus == -555) {
					placeRequestForTryAgain(4 * 60);
				} else if (lastReTryLoginDuration == 4 * 60) {
					placeRequestForTryAgain(4 * 60);
				} else if (connectionInfo == null) {
					placeRequestForTryAgain(10);
				} else {
					placeRequestForTryAgain(5);
				}
			}
		}

		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
	}




	/*
	 * The alarm fires at last ping received time + interval. A late alarm is
	 * tolerated by 15 seconds before re-login; otherwise the alarm is rescheduled
	 * for the remaining time.
	 */
	public void reloginDueToServerPingTimeout() {
		// An interval of 0 falls back to 240 s.
		int serverPingInterval = this.serverPingInterval == 0 ?
				240 : this.serverPingInterval;

		long currentTime = System.currentTimeMillis();

		long diff = (currentTime - lastPingReceivedTime) / 1000;

		Logger2.logInfo("XMPPClient  reloginDueToServerPingTimeout: diff between Alaram wakeup and last ping is " + diff);

		// Example with an interval of 240: a last ping 230 s ago gives 230 >= 225, so a re-login
		// follows. A last ping 200 s ago reschedules the alarm 40 s ahead.
		if (diff >= serverPingInterval - 15) {

			handleLoginStatus(-123);
			placeRequestForTryAgain(5);

		} else {
			Logger2.logInfo("XMPPClient  reloginDueToServerPingTimeout: skipping diff between Alaram wakeup and last ping is " + diff);
			needToCancelAndCreateAlarams = true;
			// Here diff < interval - 15, so the new timeout is always more than 15 s and fits in
			// an int.
			scheduleServerPingAlaram((int) (serverPingInterval - diff));
		}
	}

	private void backendReceivedServerPing() {
		acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
		if (needToCleanChat) {
			if (contactsHandler != null) {
				contactsHandler.removeMessages(MSG_CLEAN_HIDE_CHAT_IN_DB);
				contactsHandler.sendEmptyMessageDelayed(MSG_CLEAN_HIDE_CHAT_IN_DB, 2500);
			}
		}

		receivedServerPing();

		scheduleAlaramManagerWakupReceiver();

		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
	}

	private void scheduleServerPingAlaram(int timeOut) {
		AlarmManager alarmmanager = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
		// The action, data and component fix the PendingIntent's identity, and extras do not count
		// for matching. With request code 0 the same PendingIntent is reused each time, so a new
		// alarm replaces the previous one.
		Uri msg = Uri.parse(baseContext.getPackageName() + ServerPingTimeOutReceiver.class.getName());

		final String intent_str = ServerPingTimeOutReceiver.class.getName();
		Intent stop_service_intent = new Intent(intent_str, msg, baseContext, ServerPingTimeOutReceiver.class);
		// sCount only tags the extra for logging. It is reset to 0 on status 0.
		stop_service_intent.putExtra("requestcode", "server" + sCount);
		PendingIntent pendingIntent;

		if (!needToCancelAndCreateAlarams) {
			Logger2.logInfo("XMPPClient rennew server ping setting requestcode = server" + sCount + " alarmTimeout = " + timeOut);
			pendingIntent = PendingIntent.getBroadcast(baseContext, 0, stop_service_intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Logger2.logInfo("XMPPClient new alaram server ping setting requestcode = server" + sCount + " alarmTimeout = " + timeOut);
			pendingIntent = PendingIntent.getBroadcast(baseContext, 0, stop_service_intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}


		sCount++;

		// From KitKat on, set() may be deferred or batched, so setExact keeps the timeout on time.
		// timeOut is in seconds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmmanager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeOut * 1000, pendingIntent);
		} else {
			alarmmanager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeOut * 1000, pendingIntent);
		}
	}

	private void receivedServerPing() {
		// Pings are ignored unless logged in (status 0), so no timeout alarm is armed while
		// disconnected.
		if (loginStatus != 0) {
			Logger2.logError("loginStatus != 0 = " + loginStatus + " Not processing");
			return;
		}

		lastPingReceivedTime = System.currentTimeMillis();

		int serverPingInterval = this.serverPingInterval == 0 ? 240 : this.serverPingInterval;

		/*
		 * Schedule an alarm one interval ahead, so that a re-login is
		 * attempted if no further ping arrives.
		 */

		Logger2.logInfo("XMPPClient enter into RSP LT = " + serverPingInterval + " PR count = " +
				processingRequests.size() + " SPI = " + this.serverPingInterval +
				" lastPingReceivedTime = " + lastPingReceivedTime);

		scheduleServerPingAlaram(serverPingInterval);
	}

	public void receivedRequestAck(String callId, String continuousId, String requestId) {
		// Any request ack also counts as a ping and pushes the timeout alarm forward.
		receivedServerPing();
		AckDetails st = new AckDetails(callId, continuousId, requestId);
		Message message = msgHandler.obtainMessage(MSG_ACK_RECEIVED, st);
		msgHandler.sendMessage(message);
	}

	final class ChatRequest{
		public Profile message;
		public int status;
		public boolean pending;

		public ChatRequest(Profile message, int status, boolean pending){
			this.message = message;
			this.status = status;
			this.pending = pending;
		}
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
					friendsDataBase.acceptRequest(reqId);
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
					friendsDataBase.refreshCursors();
					rosterCompletedHandler();
					break;
				}
				case 6: {
					requestDetail.acknowledged = true;
					// A status of 0 leaves the call running. Other codes map to callRequestFailed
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
								callListener.callRequestFailed(-3, call);
								reason = "BlockedByOtherParty";
							}else if(status == 2){
								callListener.callRequestFailed(-2, call);
								reason = "UserNotInSliq";
							}else{
								callListener.callRequestFailed(-1, call);
								reason = "ReceviedErrorFromServer";
							}
							int networkTypeId = NetworkStateListener.getInstance(baseContext).getActiveNetworkType();
							String networkType = NetworkStateListener.getNetworkName(networkTypeId);
							StreamInfo analyticLog = new StreamInfo(call.getContactId(), 0.0F, 0L, networkType, 200,
									reason, false, 0L, "", Long.toString(0L), Long.toString(0L), 0, false);
							analyticLog.setFailed(true);
							// addLog returning a non-zero value means the row was not stored; the
							// disconnect log is still sent.
							if(friendsDataBase.aliasTable.insertDetail(analyticLog) != 0){
								Logger2.logInfo("XMPPClient ******* p2pDetailsRecivedCallback analytic ************** falied to add into DB");
							}
							sendCallDisconnectLogToServer(call.getCallState() == 0, call.getContactId(), myID, reason, "0", "0", networkType, "", "0",
									false, "0", "0", "0", "false", "N/A", "0");
						}
					}
					break;
				}
				case 11: {
					ContactKey record = (ContactKey) requestDetail.payload;
					friendsDataBase.memberTable.markBlockCompleted(record);
					deleteRequestId(reqId);
					break;
				}
				case 12: {
					ContactKey record = (ContactKey) requestDetail.payload;
					friendsDataBase.memberTable.removeBlockedContact(record);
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
					friendsDataBase.aliasTable.markSentXmpp(callId);
					// Analytic logs go one per request: the next one is sent only after the ack
					// for this one has removed it.
					checkAndSendAnalyticLog();
					break;
				}
				case 16: {
					Profile chat = (Profile) requestDetail.payload;
					Logger2.logInfo("XMPPClient sent chat  to = "+chat.getSenderId()+" emoticon code = "+chat.getEmoticonCode()
							+" ts = "+chat.getTime());
					// The stored status and the in-memory message are both set to 1 before the
					// listener is told, so the listener sees the sent state.
					friendsDataBase.statusTable.setMessageStatus(chat, 1);
					chat.setStatus(1);
					deleteRequestId(reqId);
					if(chatListener != null){
						chatListener.onChatMessageStored(chat);
					}
					break;
				}
				case 17: {
					UserProfile stream = (UserProfile) requestDetail.payload;
					Logger2.logInfo("XMPPClient sent chat for streamId = "+stream.getStreamId()+" msg = "+stream.getText()
							+" ts = "+stream.getTimestamp());
					friendsDataBase.syncTable.markChatAsRead(stream.getStreamId(), stream.getSenderId(), stream.getTimestamp());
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
					friendsDataBase.statusTable.updateStatusSent(chatId);
					deleteRequestId(reqId);
					break;
				}
				case 25: {
					int status = Integer.parseInt(ackDetails.status);
					Logger2.logInfo("XMPPClient MSG_TYPE_MEMBER_ADD: ackDetails.status = "+ackDetails.status);
					Category request = (Category) requestDetail.payload;
					// A non-zero status removes each member that was added locally in advance;
					// status 0 restores them. Status 3 refetches the group's details once per
					// member.
					for(Listing member : request.members){
						if(status != 0){
							friendsDataBase.groupTable.markMemberRemoved(request.groupId, member.getContactId());
							if(status == 3){
								getGroupDetailsForGroup(request.groupId);
							}
						}else{
							friendsDataBase.groupTable.addMember(request.groupId, member.getContactId());
						}
					}
					deleteRequestId(reqId);
					break;
				}
				case 26: {
					Category request = (Category) requestDetail.payload;
					Logger2.logInfo("XMPPClient MSG_TYPE_MEMBER_REMOVE: ackDetails.status = "+ackDetails.status);
					int status = Integer.parseInt(ackDetails.status);
					// A rejected removal puts the member back; an accepted one removes it for
					// good.
					if(status != 0){
						friendsDataBase.groupTable.addMember(request.groupId, request.memberId);
						if(status == 3){
							getGroupDetailsForGroup(request.groupId);
						}
					}else{
						friendsDataBase.groupTable.markMemberRemoved(request.groupId, request.memberId);
					}
					deleteRequestId(reqId);
					break;
				}
				case 27: {
					String groupId = (String) requestDetail.payload;
					Logger2.logInfo("XMPPClient MSG_TYPE_MEMBER_EXIT: ackDetails.status = "+ackDetails.status);
					int status = Integer.parseInt(ackDetails.status);
					if(status != 0){
						friendsDataBase.groupTable.addMember(groupId, getMyID());
						if(status == 3){
							getGroupDetailsForGroup(groupId);
						}
					}else{
						friendsDataBase.groupTable.markSelfLeft(groupId);
					}
					deleteRequestId(reqId);
					break;
				}
				case 28: {
					Category request = (Category) requestDetail.payload;
					Logger2.logInfo("XMPPClient MSG_TYPE_MEMBER_ADMIN: ackDetails.status = "+ackDetails.status);
					int status = Integer.parseInt(ackDetails.status);
					if(status != 0){
						friendsDataBase.groupTable.addMember(request.groupId, request.memberId);
						if(status == 3){
							getGroupDetailsForGroup(request.groupId);
						}
					}else{
						friendsDataBase.groupTable.markMemberAdmin(request.groupId, request.memberId);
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
					friendsDataBase.photoTable.confirmFollowing(itemId);
					deleteRequestId(reqId);
					break;
				}
				case 60: {
					String itemId = (String) requestDetail.payload;
					friendsDataBase.photoTable.removeFollowing(itemId);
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
						ArrayList<Listing> contacts = new ArrayList<>();
						this.searchContactsListener.searchContactsListReceived(contacts);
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
		friendsDataBase.clearTable(friendsDataBase.tableName);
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
			friendsDataBase.saveContact(contact);
		}
		// Tags the wake-lock release with a method name and line number taken from the current
		// thread's stack trace, so the release can be traced in logs.
		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),
				Thread.currentThread().getStackTrace()[2].getLineNumber());
	}

	private void updateVideoSharedFriendsDB(String videoId, String friendId) {
		SharedFriend sharedFriend = new SharedFriend();
		sharedFriend.setContactId(friendId);
		sharedFriend.setStreamId(videoId);
		friendsDataBase.syncTable.addSharedFriend(sharedFriend);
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
				loginlistener.loginNotificationReceived(-1);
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
		ServerConfig.xmppHost = preferences.getString("hostName","xmpp.chatservice.example");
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
			status = tryToLogin(myID, ServerConfig.xmppHost, password, myID);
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
			status = tryToLogin(userName, ServerConfig.xmppHost, userName, userName);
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
							&& (id.acknowledged == false)) {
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
		msgHandler.removeMessages(MSG_THUMBNAIL_CHECK_PENDING_DOWNLOAD);
		msgHandler.sendEmptyMessage(MSG_THUMBNAIL_CHECK_PENDING_DOWNLOAD);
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
		int pendingRequests = friendsDataBase.syncTable.getNoThumbCount();
		Logger2.logInfo("XMPPClient needDownloadThumbnailCount = " + pendingRequests);

		// The queue is rebuilt from the database, reading rows 0 to count-1 by index.
		pendingThumbnailDownloads.clear();
		for (int i = 0; i < pendingRequests; i++) {
			VideoStream info = friendsDataBase.syncTable.getNoThumbStream(i);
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
				Message msg = msgHandler.obtainMessage(MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER_CALLBACK, ref);
				msgHandler.sendMessage(msg);
			} else {
				Message msg = msgHandler.obtainMessage(MSG_SEND_ALL_CONTACTS_TO_SERVER_CALLBACK, ref);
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
		msgHandler.removeMessages(MSG_ROSTER_COMPLETED);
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
			if (summary.getContactCount() > 0) {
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

			if (summary.getRemovedContacts().size() > 0) {

				// Lists longer than MAX_FRIEND_BLOCK_SIZE are posted as blocks of 50; 120 items
				// become three messages of 50, 50 and 20. Lists of 50 or fewer are posted as the
				// summary's own list, not a copy.
				if (summary.getRemovedContacts().size() > MAX_FRIEND_BLOCK_SIZE) {
					ArrayList<ContactKey> filerFriendsToServer = new ArrayList<ContactKey>();

					for (int i = 0; i < summary.getRemovedContacts().size(); i++) {
						filerFriendsToServer.add(summary.getRemovedContacts().get(i));
						if (filerFriendsToServer.size() >= MAX_FRIEND_BLOCK_SIZE) {
							Message msg = msgHandler.obtainMessage(MSG_DELETE_FRIENDS, filerFriendsToServer);
							msgHandler.sendMessage(msg);

							// Each full block goes into a new list because the queued message
							// keeps a reference to the old one, so adding further items to it
							// would change a block that has already been sent.
							filerFriendsToServer = new ArrayList<ContactKey>();
						}
					}

					// send the last, partly filled block
					if (filerFriendsToServer.size() > 0) {
						Message msg = msgHandler.obtainMessage(MSG_DELETE_FRIENDS, filerFriendsToServer);
						msgHandler.sendMessage(msg);
					}
				} else {
					Message msg = msgHandler.obtainMessage(MSG_DELETE_FRIENDS, summary.getRemovedContacts());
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
				String friendNumName = "u " + ((friendsList.get(i).nickName == null) ? "unknown" : (friendsList.get(i).nickName + " u"));
				Logger2.logInfo("getExistingFriends:actName = " + friendNumName);
				String escapeJava = org.apache.commons.lang3.StringEscapeUtils.escapeJava(friendNumName);
				Logger2.logInfo("getExistingFriends:name escapeJava = " + escapeJava + " reverse = "
						+ org.apache.commons.lang3.StringEscapeUtils.unescapeJava(escapeJava));
				escapeJava = org.apache.commons.lang3.StringEscapeUtils.escapeXml(escapeJava);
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
	private void failPendingCallRequest() {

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
			callListener.callRequestFailed(-1, reqInfo);
		}
	}

	private void reStartCurrentCall() {

		if ((connectionInfo != null) && (controller != null)) {
			connectionInfo.setRestartRequired(true);
			connectionInfo.setRestartConnetion(true);
			// Auto-accept is allowed only for call type 4 when this side did not start the call.
			if (controller.getCallState().getCallType() == 4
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
					.getMembersPendingRemoval();
			if ((allGroupMemberDetails != null) && (allGroupMemberDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingRemoveMemberDetails for remove member count = "
						+ allGroupMemberDetails.size());
				for (Category memberInfo : allGroupMemberDetails) {
					removeMemberFromGroup(memberInfo.groupId, memberInfo.memberId);
				}

			}

			allGroupMemberDetails = friendsDataBase.groupTable.getMembersPendingAdd();
			if ((allGroupMemberDetails != null) && (allGroupMemberDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingAddedMemberDetails for add member count = "
						+ allGroupMemberDetails.size());
				for (Category memberInfo : allGroupMemberDetails) {

					ArrayList<Listing> participantList = new ArrayList<Listing>();
					Listing memberEntry = friendsDataBase.getContactById(new ContactKey(memberInfo.memberId,
							ServerConfig.xmppHost));

					// A member missing from the contacts table is sent as a placeholder Listing,
					// with the id as title and the XMPP host as artist.
					if (memberEntry == null) {
						memberEntry = new Listing();
						memberEntry.setContactId(memberInfo.memberId);
						memberEntry.setHost(ServerConfig.xmppHost);
					}

					participantList.add(memberEntry);
					addMemberToGroup(memberInfo.groupId, participantList);

				}

			}

			allGroupMemberDetails = friendsDataBase.groupTable.getMembersPendingAdmin();
			if ((allGroupMemberDetails != null) && (allGroupMemberDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingAdminMemberDetails for admin member count = "
						+ allGroupMemberDetails.size());
				for (Category memberInfo : allGroupMemberDetails) {

					makeMemberAsAdminFromGroup(memberInfo.groupId, memberInfo.memberId);

				}

			}

			allGroupMemberDetails = friendsDataBase.groupTable.getMembersPendingExit();
			if ((allGroupMemberDetails != null) && (allGroupMemberDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingExitMemberDetails for exit count = "
						+ allGroupMemberDetails.size());
				for (Category memberInfo : allGroupMemberDetails) {

					exitFromGroup(memberInfo.groupId);
				}

			}

			// Unlike the member lists above, this list is used without a null check, so
			// getPendingNewGroupDetails must return a list.
			ArrayList<Playlist> newGroupDetails = friendsDataBase.groupTable.getGroupsPendingCreate();
			if ((newGroupDetails.size() > 0)) {

				Logger2.logInfo("XMPPClient getPendingNewGroupDetails new group count = "
						+ newGroupDetails.size());
				for (Playlist list : newGroupDetails) {

					StringBuilder builder = new StringBuilder();
					for (Listing participants : list.getItems()) {
						Logger2.logInfo("XMPPClient new adding memberId = "
								+ participants.getContactId());
						friendsDataBase.groupTable.addInvitedMember(list.getGroupId(), participants.getContactId());
						// Members are joined with a trailing comma; ids "a" and "b" give "a,b,".
						builder.append(participants.getContactId() + ",");
					}
					Logger2.logInfo("XMPPClient new count = " + list.getItems().size()
							+ " memberIds.size() = " + builder);
					// adding for chat history and chat

					addGroupEntryForChatHistoryAndChat(list.getGroupId(), true, false, myID,
							ServerConfig.xmppHost, myID);

					// Type 22 is registered with the group name as payload before createGroup, so
					// the request id can be passed along.
					Integer requestStatus = placeRequestAtProcessingRequests(22, list.getGroupId());
					createGroup(list.getTitle(),list.getStatusPhotoPath(),list.getStatusMessage(), builder.toString(), list.getItems().size(),
							requestStatus.toString());
				}

			}
		}
	}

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
			loginlistener.loginNotificationReceived(status);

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
						+ " callState = " + controller.getCallState().getStatus());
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
						msgHandler.removeMessages(MSG_CHECK_AND_RESTART_CALL);
						msgHandler.sendEmptyMessageDelayed(MSG_CHECK_AND_RESTART_CALL, restartTime);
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
			failPendingCallRequest();

			// processingRequests is guarded by locking on itself, and every access here takes that
			// lock.
			synchronized (processingRequests) {
				processingRequests.clear();
			}

			pendingThumbnailDownloads.clear();
			streamsList.clear();
			searchContactsList.clear();

			int reSendSharedVideosCount = friendsDataBase.syncTable.getResendCount();
			int chatHistoryCount = friendsDataBase.statusTable.getChatHistoryCount();
			Logger2.logInfo("XMPPClient reSendSharedVideosCount = "
					+ reSendSharedVideosCount + " chatHistoryCount = "
					+ chatHistoryCount);

			// Only videos whose sender is this user are queued again, as request type 1.
			for (int i = 0; i < reSendSharedVideosCount; ++i) {
				VideoStream info = friendsDataBase.syncTable.getResendStream(i);
				Logger2.logInfo("XMPPClient video title = "
						+ info.getStreamTitle());
				if (myID.equals(info.getSenderId())) {
					placeRequestAtProcessingRequests(1, info);
				}
			}

			int ChatCount = friendsDataBase.syncTable.countUnreadChats();

			for (int i = 0; i < ChatCount; ++i) {
				UserProfile userProfile = friendsDataBase.syncTable.getUnreadChatMessage(i);
				Logger2.logInfo("XMPPClient video stram chat = "
						+ userProfile.getText());
				sendVideoStreamingChat(userProfile);

			}

			ArrayList<ContactInfo> blockingContactList = friendsDataBase.memberTable.listPendingBlockContacts();

			if (blockingContactList != null) {
				for (int i = 0; i < blockingContactList.size(); i++) {
					blockContactRequest(new ContactKey(blockingContactList
							.get(i).getJid(), blockingContactList.get(i)
							.getHost()));
				}
			}

			ArrayList<ContactInfo> unblockingContatcList = friendsDataBase.memberTable.listPendingUnblockContacts();

			if (unblockingContatcList != null) {
				for (int i = 0; i < unblockingContatcList.size(); i++) {
					unblockContactRequest(new ContactKey(unblockingContatcList
							.get(i).getJid(), unblockingContatcList.get(i)
							.getHost()));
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
					chatMessage.get(i).setContent(
							org.apache.commons.lang3.StringEscapeUtils.escapeJava(chatMessage.get(i)
									.getContent()));
					chatMessage.get(i).setContent(
							org.apache.commons.lang3.StringEscapeUtils.escapeXml(chatMessage.get(i)
									.getContent()));
					Logger2.logInfo("XMPPClient sending chat " + i + " to = "
							+ chatMessage.get(i).getSenderId() + " chatContect = "
							+ chatMessage.get(i).getContent() + " type = "
							+ chatMessage.get(i).getContentType());
					// Level 1 goes out as an emoticon. Other levels map to a message type, and any
					// unlisted level falls back to 201.
					if (chatMessage.get(i).getContentType() == 1) {
						sendEmoticonChat(chatMessage.get(i));
					} else {
						int type = 201;
						if (chatMessage.get(i).getContentType() == 3) {
							type = 202;
						} else if (chatMessage.get(i).getContentType() == 5) {
							type = 204;
						} else if (chatMessage.get(i).getContentType() == 4) {
							type = 203;
						} else if (chatMessage.get(i).getContentType() == 6) {
							type = 205;
						} else if (chatMessage.get(i).getContentType() == 8) {
							type = 207;
						} else if (chatMessage.get(i).getContentType() == 6) {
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
							new ContactKey(readAckMessage.get(i).getSenderId(),
									readAckMessage.get(i).getHost()),
							readAckMessage.get(i).getMessageId());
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
			msgHandler.removeMessages(MSG_CHECK_GROUP_PENDING_REQUESTS);
			msgHandler.sendEmptyMessageDelayed(MSG_CHECK_GROUP_PENDING_REQUESTS, 15000);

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
					deleteAccountListener.onConnectionLost();
			}

			isRosterUptoDate = false;

			// Status 5 is the only failure that does not log out.
			if (status != 5) {
				Logger2.logInfo("XMPPClient logout called MSG_LOGIN_STATUS");
				logoutXMPP();
			}

			failPendingCallRequest();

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
						callListener.callRequestFailed(-1,
								callRequestdetailsForAfterLogin);
					} else {
						callListener.callRequestFailed(-4,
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
						+ s3profile.getStatusPhoto().length);

				Logger2.logNotice("" + " UploadProfileToS3 -- " + "myId = "
						+ username);
				if (s3profile.getStatusPhoto().length > 5) {
					new ProfileUploadTask(baseContext, this, username,
							s3profile.getStatusPhoto(), username).execute((Void) null,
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
				.getGroupPendingPhotoUpload();
		if (pendingGroup != null) {
			SharedPreferences preferences = baseContext.getSharedPreferences(
					"Cliyp", Activity.MODE_PRIVATE);
			Logger2.logNotice("XMPPClient  Upload Pending Profile For GROUP "
					+ pendingGroup.getTitle() + " Group Id = "
					+ pendingGroup.getGroupId());

			String contactCountryCode = preferences.getString("countryISOCode",
					"IN");

			new ProfileUploadTask(baseContext, this, "Group",
					pendingGroup.getPicture(), pendingGroup.getGroupId())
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
				.getGroupPendingPhotoDownload();
		if (pendingUser != null) {
			Logger2.logNotice("XMPPClient  Download Pending Profile For User "
					+ pendingUser.getContactId());

			// Any stale file is removed so the download writes a fresh copy.
			File file = new File(MediaStorage.getSentImagesDir()
					+ File.separator + "SliQ_profile_" + pendingUser.getContactId()
					+ ".jpg");

			if (file.exists()) {
				Logger2.logNotice("DeleteLocalFile ........ before downloading for "
						+ pendingUser.getContactId());
				file.delete();
			}

			if (!isUserOrGroupProfileDownloadInProgress && !firstSyncInProgress) {
				new ProfileDownloadTask(baseContext, this,
						pendingUser.getStatusPhotoPath(), file.getAbsolutePath(),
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
					+ pendingGroup.getTitle()
					+ " Group Id = "
					+ pendingGroup.getGroupId()
					+ " Path = " + pendingGroup.getStatusPhotoPath());

			File file = new File(MediaStorage.getSentImagesDir()
					+ File.separator + "Group_profile_"
					+ pendingGroup.getGroupId() + ".jpg");

			if (file.exists()) {
				Logger2.logNotice("DeleteLocalFile ........ before downloading for "
						+ pendingGroup.getGroupId());
				file.delete();
			}

			if (!isUserOrGroupProfileDownloadInProgress && !firstSyncInProgress) {
				new ProfileDownloadTask(baseContext, this,
						pendingGroup.getStatusPhotoPath(), file.getAbsolutePath(),
						pendingGroup.getGroupId(), "group")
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
			callListener.callRequestCompleted();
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
						+ requestId + " callId = " + callInfo.getCallId());

				StreamInfo streamInfoToLog = new StreamInfo(callInfo.getCallId(),
						0, 0, callInfo.getPayload(), 200, analyticsNote, false,
						0L, DevUtil.getLocalIpAddress(), "0", "0", 0, false);
				streamInfoToLog.setSentWebXmpp(true);
				int add2AliasTabe = friendsDataBase.aliasTable
						.insertDetail(streamInfoToLog);

				// Any return other than 0 is treated as a failed insert.
				if (add2AliasTabe != 0) {
					Logger2.logInfo("XMPPClient ******* storePendingCallForAnalyticLog ************** falied to add into DB");
				}
			}
		}
	}

    final class StringPair {
        public String first;
        public String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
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
    /**
     * Payload of case 82. params maps user id to an encoded user name and may be null.
     */
    final class LiveStreamParams {
        public LiveStreamSession stream = null ;
        public CustomHashMap users = null ;
        public LiveStreamParams(LiveStreamSession stream , CustomHashMap params){
            this.stream = stream ;
            this.users = params ;
        }
    }
    /**
     * Payload of cases 83 and 84. userName stays null when the two-argument constructor is used,
     * as it is for user-left events that need only the id.
     */
    final class ContactLabel{
        public String userId = null ;
        public String streamId = null ;
        public String userName = null ;
        public ContactLabel(String streamId , String userId ){
            this.userId = userId ;
            this.streamId = streamId ;
        }
        public ContactLabel(String streamId , String userId , String userName ){
            this.userId = userId ;
            this.streamId = streamId ;
            this.userName = userName ;
        }
    }


    /**
     * Called when the roster finishes and again when the top call log changes (case 62). It
     * refreshes the cached tables, notifies the login listener, marks the roster as current and
     * then drains any queued thumbnail downloads.
     */
    private void rosterCompletedHandler() {
        if (skipLogin) {
            Logger2.logInfo("XMPPClient MSG_ROSTER_COMPLETED skipping roster callback because it is trying to delete account skipLogin = "+skipLogin);
        }
        // A myID shorter than 3 characters is treated as a deleted account. Returning here leaves
        // isRosterUptoDate unchanged and leaves the thumbnail queue untouched.
        if (myID == null || myID.length() < 3 || myID.equals(""))
        {
            Logger2.logInfo("XMPPClient MSG_ROSTER_COMPLETED skipping roster callback because account is deleted myID = "+myID);
            return ;
        }
        if (loginlistener != null) {
            Logger2.logInfo("XMPPClient MSG_ROSTER_COMPLETED calling callback");
            // Both tables are refreshed before rosterRequestCompleted so the listener reads current rows rather
            // than stale ones.
            friendsDataBase.accountTable.refresh() ;
            friendsDataBase.statusTable.refresh();
            loginlistener.rosterRequestCompleted();
        } else {
            Logger2.logInfo("XMPPClient MSG_ROSTER_COMPLETED not calling loginlistener is null");
        }
        // Set even when no listener is registered, because the roster itself is complete either
        // way.
        isRosterUptoDate = true;
        // Thumbnails queued while the roster was loading are only started at this point.
        if (pendingThumbnailDownloads.size() > 0) {
            startThumbnailDowloaderFromS3();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case MSG_RETRIVE_ROSTER:
                requestRoster();
                break;
            case MSG_RETRIVE_CHAT_STATUS: {
                String userId = (String)msg.obj;
                Logger2.logInfo("XMPPClient MSG_RETRIVE_CHAT_STATUS: going to subscribe "+userId);
                // The request is first registered as type 7 with the user id, and the id it
                // returns travels with the request as a string.
                retriveChatStatus(userId , placeRequestAtProcessingRequests(7 , userId).toString());
                break;
            }
            case MSG_INIVITATION: {
                Logger2.logInfo("XMPPClient notificationListener "+notificationListener);
                if(notificationListener == null){
                    if(serviceListener != null){
                        serviceListener.openCallScreen();
                    }
                }
                // Uses the application context so the ringtone does not hold onto baseContext.
                // When no notification listener is registered, the call screen is opened before
                // the ringtone plays.
                Ringtone r = RingtoneManager.getRingtone(baseContext.getApplicationContext(), invitationRingToneUri);
                r.play();
                break;
            }
            case MSG_LOGIN_STATUS:
                handleLoginStatus((Integer)msg.obj);
                // The caller's method name and line number are taken from the current stack trace
                // and passed along for the wake-lock release log.
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case MSG_ROSTER_COMPLETED:
                Logger2.logInfo("XMPPClient MSG_ROSTER_COMPLETED here") ;
                rosterCompletedHandler();
                break;
            case MSG_FRIEND_PRESENCE:
                Logger2.logInfo("XMPPClient MSG_FRIEND_PRESENCE");
                if(friendsListener != null){
                }
                break;
            case MSG_THUMBNAIL_DOWNLOADED: {
                // arg1 and arg2 encode booleans as 1 for true. The live source is tried only when
                // both are false, and every other combination falls back to S3.
                boolean tempflag = msg.arg1 == 1 ? true : false;
                final boolean isTriedLive = msg.arg2 == 1 ? true : false;
                Logger2.logInfo("XMPPClient isTriedLive = "+isTriedLive);
                // The finished downloader is dropped before the next one is started.
                thumbDownloader = null;
                if(tempflag == false && isTriedLive == false){
                    startThumbnailDowloaderFromLive((VideoStream)msg.obj);
                }else {
                    startThumbnailDowloaderFromS3();
                }
                break;
            }
            case MSG_TRY_LOGIN:
                Logger2.logInfo("XMPPClient handle for MSG_TRY_LOGIN");
                requestTryToLogin();
                break;
            case MSG_NETWORK_FAIL:
                handleLoginStatus((Integer)msg.obj);
                break;
            case MSG_PING_STATUS: {
                Logger2.logInfo("XMPPClient MSG_PING_STATUS called");
                Integer pingStatus = (Integer)msg.obj;
                // Only status 2 counts as a successful ping and clears pendingPing. Any other
                // status triggers a logout (message 17) and then schedules a retry.
                if(pingStatus == 2){
                    pendingPing = false;
                    receivedServerPing();
                } else {
                    msgHandler.sendEmptyMessage(MSG_LOGOUT);
                    placeRequestForTryAgain(5);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_LOGOUT:
                Logger2.logInfo("XMPPClient logout called MSG_LOGOUT");
                // An active live stream is told about the logout first, with code -102, so the
                // broadcaster or viewer side can tear down before the connection goes away.
                if (LiveStreamBroadcastController.getInstance() != null
                        && LiveStreamBroadcastController.getInstance().getErrorCallback() != null
                        && LiveStreamBroadcastController.getLiveStreamSession() != null) {
                    if (LiveStreamBroadcastController.getLiveStreamSession().isLive()) {
                        LiveStreamBroadcastController.getInstance().getErrorCallback().onBroadcasterError(-102);
                    } else {
                        LiveStreamBroadcastController.getInstance().getErrorCallback().onViewerError(-102);
                    }
                }
                logoutXMPP();
                // Reset to the logged-out value only after logoutXMPP, and then reported to the
                // listener.
                loginStatus = -1;
                if (loginlistener != null) {
                    loginlistener.loginNotificationReceived(loginStatus);
                }
                break;
            case MSG_THUMBNAIL_START_DOWNLOAD: {
                VideoStream videoStream = (VideoStream)msg.obj;
                // Queued first so that the S3 downloader picks this stream up along with any older
                // pending ones.
                pendingThumbnailDownloads.add(videoStream);
                startThumbnailDowloaderFromS3();
                break;
            }
            case MSG_THUMBNAIL_CHECK_PENDING_DOWNLOAD:
                collectPendingThumbnailVideoDetails();
                startThumbnailDowloaderFromS3();
                break;
            case MSG_SEND_ACK: {
                String stanzaId = (String)msg.obj;
                Logger2.logInfo("XMPPClient MSG_SEND_ACK: going to send ACK "+stanzaId);
                sendAck(stanzaId ,placeRequestAtProcessingRequests(10 , stanzaId).toString());
                break;
            }
            case MSG_REQUEST_CHAT_HISTORY: {
                ContactRecord record = (ContactRecord)msg.obj;
                Logger2.logInfo("XMPPClient MSG_REQUEST_CHAT_HISTORY: going to request for "+record.streamId);

                Integer idStr = placeRequestAtProcessingRequests(9 , record);
                getChatHistory(record.streamId ,record.lastMessageId , record.messageCount, idStr.toString());
                break;
            }
            case MSG_DO_AUTHENTICARION: {
                TextFlag authRequest = (TextFlag)msg.obj;
                String verificationCode = authRequest.code;
                // Authentication runs only for an account without an id. Once myID is set, the
                // request is ignored.
                if(myID != null && myID.length() > 0){
                    Logger2.logInfo("XMPPClient skipping MSG_DO_AUTHENTICARION becasue myID is null myID = "+myID);
                    break;
                }
                Logger2.logInfo("XMPPClient start process MSG_DO_AUTHENTICARION");
                if(authRequest.fromSms && VerifyActivationCodeActivity.getInstance() != null){
                    sendAuthenticationCodeToServerListener = VerifyActivationCodeActivity.getInstance().getAuthCodeListener();
                }
                SharedPreferences preferences = baseContext.getSharedPreferences("Cliyp", 0);
                // Falls back to the placeholder number when no temporary username has been stored.
                // The country code may be null.
                String firstTimePhoneNUmber = preferences.getString("tempUsername", "9999999999");
                String firstTimeCountryCode = preferences.getString("country_code", null);
                String upperCasePhoneNumber = convertToMd5(firstTimePhoneNUmber);
                // The second value is the MD5 of the first MD5, and it is passed twice to
                // AuthCodeTask.
                String lowerCasePhoneNumber = convertToMd5(upperCasePhoneNumber);
                Logger2.logError("Phone num = "+firstTimePhoneNUmber+" P2P ID = "+upperCasePhoneNumber);
                new AuthCodeTask(getBaseContext() ,firstTimeCountryCode ,firstTimePhoneNUmber ,
                        verificationCode , upperCasePhoneNumber
                        , lowerCasePhoneNumber ,lowerCasePhoneNumber ,this).execute(new Void[]{null ,null,null});
                break;
            }
            case MSG_ADD_FRIENDS:
                addFriends((ArrayList)msg.obj);
                break;
            case MSG_DELETE_FRIENDS:
                removeFriends((ArrayList)msg.obj);
                break;
            case MSG_START_P2P_ACTIVITY:
                startP2PActivity();
                break;
            case MSG_SHOW_MISSED_CALL:
                handleShowMissCall();
                break;
            case MSG_RETRANSMATE_MESSAGE_BASED_ON_TIME:
                if(true == isThereAnyLongPendingRequest()){
                    storePendingCallForAnalyticLog("CallInititationRespNotReceived");
                    // Queued status-12 messages are dropped so that only the synthetic -222 status
                    // follows a request that waited too long.
                    msgHandler.removeMessages(MSG_NETWORK_FAIL);
                    msgHandler.sendMessage(msgHandler.obtainMessage(MSG_NETWORK_FAIL, Integer.valueOf(-222)));
                }
                break;
            case MSG_ACK_RECEIVED:
                Logger2.logError("[ANALYTICS] MSG_ACK_RECEIVED");
                receivedRequestAckCallback((AckDetails)msg.obj);
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case MSG_GET_FRIENDS_DONE:
                friendsListReceivedCallback((FriendsListResult)msg.obj);
                break;
            case MSG_SEND_ALL_CONTACTS_TO_SERVER_CALLBACK: {
                Page syncResult = (Page)msg.obj;
                Logger2.logInfo("XMPPClient going to check all contacts MSG_SEND_ALL_CONTACTS_TO_SERVER_CALLBACK");
                checkContactsWithServerCallback(syncResult, false);
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER_CALLBACK: {
                Page syncResult = (Page)msg.obj;
                Logger2.logInfo("XMPPClient going to check updated contacts MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER_CALLBACK");
                checkContactsWithServerCallback(syncResult, true);
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_START_SEND_CONTACT_TO_SERVER:
                checkContactsAndPlaceRequest();
                break;
            case MSG_GET_BLOCKED_CONTACTS_DONE:
                blockedContactsListReceivedCallback((String[])msg.obj);
                break;
            case MSG_A_FRIEND_BECOME_CLIYP_USER: {
                ContactKey joinedContact = (ContactKey)msg.obj;
                Logger2.logInfo("XMPPClient here MSG_LAUNCH_REGISTATION_SCREEN for "+joinedContact.id);
                showJoinedCliypFriendNotification(joinedContact);
                checkContactsAndPlaceRequest();
                break;
            }
            case MSG_LAUNCH_REGISTATION_SCREEN:
                Logger2.logInfo("XMPPClient here MSG_LAUNCH_REGISTATION_SCREEN");
                clearCurrentUserDataAndLaunchRegistationScreen();
                break;
            case MSG_SEND_MEDIA_MESSAGE:
                Logger2.logInfo("XMPPClient here MSG_SEND_MEDIA_MESSAGE");
                if(callListener != null) {
                    callListener.mediaMessageSendStatusChanged();
                }
                sendMediaMsg((VideoEntry)msg.obj);
                break;
            case MSG_GOING_TO_DELETE_ACCOUNT:
                Logger2.logInfo("XMPPClient here MSG_GOING_TO_DELETE_ACCOUNT");
                logoutXMPP();
                clearCurrentUserDataAndLaunchRegistationScreen();
                break;
            case MSG_FAILED_SEND_MEDIA_MESSAGE:
                DevUtil.showAlertDialog(baseContext, baseContext.getResources().getString(R.string.msg_failed_to_upload));
                break;
            case MSG_RECEIVED_MEDIA_MESSAGE:
                if(callListener != null) {
                    callListener.mediaMessageReceived();
                }
                break;
            case MSG_SEND_MEDIA_MESSAGE_FAILED:
                Logger2.logInfo("XMPPClient here MSG_SEND_MEDIA_MESSAGE_FAILED");
                if(callListener != null) {
                    callListener.mediaMessageSendStatusChanged();
                }
                break;
            case MSG_RECEIVED_INDIVIDUAL_MESSAGE:
                Logger2.logNotice("I am Here......");
                receivedMessageIndividualCallback((CustomHashMap)msg.obj);
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case MSG_RECEIVED_P2P_DETAILS: {
                AccountSettings obj = (AccountSettings)msg.obj;
                // Arguments are positional, with literals filling the slots AccountSettings does
                // not carry. A non-numeric peerCallEngineVersion throws here before the callback runs.
                p2pDetailsRecivedCallback(obj.callId, obj.serverIps, obj.serverPorts,
                        obj.users, obj.p2pIds, obj.p2pKeys, obj.turnIps,
                        obj.callType, obj.timeStamp, null, 0,
                        Integer.valueOf(obj.peerCallEngineVersion), 0, obj.wifiTcp, obj.wifiP2p,
                        obj.cellularTcp, obj.cellularP2p, obj.wifiNeedToSendPeerParams, obj.wifiNeedToWaitPeerParams,
                        obj.cellularNeedToSendPeerParams, obj.cellularNeedToWaitPeerParams, obj.wifiPeerParams, obj.cellularPeerParams);
                break;
            }
            case MSG_START_VERIFY_UPDATED_CONTACTS:
                Logger2.logInfo("XMPPClient enter MSG_START_VERIFY_UPDATED_CONTACTS");
                verifyUpdatedContactsWithServer();
                break;
            case MSG_RELEASE_CALL_WAKELOCK:
                Logger2.logInfo("XMPPClient enter MSG_RELEASE_CALL_WAKELOCK");
                ((PowerManager.WakeLock)msg.obj).release();
                resetScreenMinimizeAndLockFlags();
                break;
            case MSG_SYNC_INFOTAINMENT:
                Logger2.logInfo("XMPPClient enter MSG_SYNC_INFOTAINMENT");
                // Sync is attempted only while loginStatus is 0.
                if(loginStatus == 0){
                    long lastSyncTime = baseContext.getSharedPreferences("Cliyp", 0).getLong("lastSyncTimeStamp", -1L);
                    long currentTimeMillis = System.currentTimeMillis();
                    // sync at most once a day
                    if(lastSyncTime != -1L && currentTimeMillis - lastSyncTime < 86400000L){
                        break;
                    }
                    new InfotainmentSyncTask(baseContext, lastSyncTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                break;
            case MSG_UPDATE_COUNTRY_PARAMS: {
                DisplaySettings countryParams = (DisplaySettings)msg.obj;
                Logger2.logInfo("XMPPClient enter MSG_UPDATE_COUNTRY_PARAMS details = "+countryParams);
                requestCountryParamsServerCompleted(0, countryParams);
                break;
            }
            case MSG_SEND_META_DATA_TO_SERVER:
                Logger2.logInfo("XMPPClient enter MSG_SEND_META_DATA_TO_SERVER");
                sendMetaDataToServer();
                break;
            case MSG_SEND_CONTACTS_COUNT_TO_SERVER: {
                SharedPreferences sharedpreferences = baseContext.getSharedPreferences("Cliyp", 0);
                long lastTime = sharedpreferences.getLong("contactsCountToGoogleAnalytics", -1L);
                long currentTimeMillis = System.currentTimeMillis();
                Logger2.logInfo("XMPPClient enter MSG_SEND_CONTACTS_COUNT_TO_SERVER lastTime = "+lastTime);
                // report at most once a day
                if(lastTime != -1L && currentTimeMillis - lastTime < 86400000L){
                    break;
                }
                int totalCount = getInstanse().getFriendsDataBase().getCliypContactCount();
                // The Clyp count is everything except non-Clyp contacts. For example, 120 total
                // and 85 non-Clyp gives 35.
                int clypCount = totalCount - getInstanse().getFriendsDataBase().getNonCliypContactCount();
                Logger2.logNotice("SendCountToAnalytics totalCount = "+totalCount+"  clypcount = "+clypCount);
                sendContactsCountLogToServer("CONTACTS_COUNT", totalCount, clypCount);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("contactsCountToGoogleAnalytics", currentTimeMillis);
                editor.commit();
                break;
            }
            case MSG_UPDATED_TOP_CALL_LOG_LIST: {
                CachedList callHistoryList = (CachedList)msg.obj;
                Logger2.logInfo("XMPPClient MSG_UPDATED_TOP_CALL_LOG_LIST: some chanage in topCallNonCliqContactsDetails") ;
                // The new list is stored before the roster handler reruns, so the listener's
                // refresh sees it.
                topCallNonCliqContactsDetails = callHistoryList ;
                rosterCompletedHandler() ;
                break;
            }
            case MSG_UPDATE_TOP_CALL_LOG_LIST:
                Logger2.logInfo("XMPPClient going to update cellular call log MSG_UPDATE_TOP_CALL_LOG_LIST");
                updateTopCallLogList();
                break;
            case MSG_FCM_RECEIVE: {
                Logger2.logInfo("XMPPClient Send MEssage to Push Notification");
                RemoteMessage fcmData = (RemoteMessage) msg.obj;
                PushNotificationReceiver.getInstance(baseContext).onMessageReceived(fcmData);
                break;
            }
            case MSG_CHECK_AND_RESTART_CALL:
                // A null connectionInfo means no call is active, so there is nothing to restart.
                if(connectionInfo == null){
                    Logger2.logInfo("XMPPClient enter MSG_CHECK_AND_RESTART_CALL looks like call is ended");
                    break;
                }
                // A positive bit rate means media is still flowing, and only a call at 0 is
                // treated as stalled.
                if(connectionInfo.getCurrentCallBitRate() > 0.0){
                    Logger2.logInfo("XMPPClient enter MSG_CHECK_AND_RESTART_CALL looks like call not in buffering");
                    break;
                }
                // Further queued checks are dropped so that a single stall leads to one restart or
                // one end, not several.
                msgHandler.removeMessages(MSG_CHECK_AND_RESTART_CALL);
                connectionInfo.setRecentlyLoginTime(0L);
                Logger2.logInfo("XMPPClient enter here1 MSG_CHECK_AND_RESTART_CALL callBitRate = "+connectionInfo.getCurrentCallBitRate()+" callEngineVersion = "+
                        connectionInfo.getPeerCallEngineVersion()+" RelayIpPassed = "+connectionInfo.isRelayInfoPassedOtherPaeer()+" callState = "+controller.getCallState().getStatus());
                // A peer engine version above 1 allows an in-place restart. The call is ended with
                // reason 39, the requested peer params are applied, the pending params timeout
                // (79) is cancelled and the call is restarted. Older peers get reason 7 and the
                // call simply ends. The listener is told the same code in both paths.
                if(connectionInfo.getPeerCallEngineVersion() > 1) {
                    sendCallEndMessage(39,connectionInfo.callDetail.getCallId(),new ContactKey(connectionInfo.callDetail.getContactId() , connectionInfo.callDetail.getHost()));
                    updateConnectionInfoWithPeerParams(connectionInfo, connectionInfo.getRequestedPeerParams());
                    contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);
                    connectionInfo.setWaitPeerDetails(false);
                    reStartCurrentCall();
                    if(forceStopCallListener != null) {
                        forceStopCallListener.onForceStopCall(39);
                    }
                    break;
                }
                sendCallEndMessage(7,connectionInfo.callDetail.getCallId(),new ContactKey(connectionInfo.callDetail.getContactId() , connectionInfo.callDetail.getHost()));
                if(forceStopCallListener != null) {
                    forceStopCallListener.onForceStopCall(7);
                }
                break;
            case MSG_SEND_CHAT: {
                ContactState chatResult = (ContactState)msg.obj;
                sendChatCallback(chatResult);
                break;
            }
            case MSG_UPLOAD_FILE_FAILED: {
                Profile chat = (Profile)msg.obj;
                if(chat != null){
                    friendsDataBase.statusTable.setMessageStatus(chat, 9);
                }
                if(chatListener != null){
                    chatListener.onChatMessageStored(chat);
                }
                break;
            }
            case MSG_UPLOADING_CHAT_STORED_IN_DB: {
                Profile chat = (Profile)msg.obj;
                if(chatListener != null){
                    chatListener.onChatMessageStored(chat);
                }
                break;
            }
            case MSG_CHECK_APP_UPDATE:
                if(Looper.getMainLooper().getThread() == Thread.currentThread()){
                    Logger2.logNotice("UpdateApplication ------------- Its UI Thread = "+Looper.getMainLooper().getThread().getId());
                } else {
                    Logger2.logNotice("UpdateApplication ------------- Its Not Not Not UI Thread = "+Thread.currentThread().getId());
                }
                try {
                    Logger2.logNotice("UpdateApplication ------------- App version = "
                            + baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Registers a type-21 request carrying the version string and sends that same
                // string together with the request id.
                checkAppVersion("A.1.28.186", placeRequestAtProcessingRequests(21 , "A.1.28.186").toString());
                break;
            case MSG_RECEIVED_APP_UPDATE:
                // The core's update notice (appUpdateNotification): the stored notice is shown on the main screen while it is visible.
                if(mainActivity != null){
                    DevUtil.showUpdateDialog(mainActivity);
                }
                break;
            case MSG_RECEIVED_GROUPS_LIST:
                receivedGroupsListCallBack((CustomHashMap)msg.obj);
                break;
            case MSG_RECEIVED_GROUP_PROFILE:
                receivedGroupInfoCallBack((CustomHashMap)msg.obj);
                break;
            case MSG_RECEIVED_CONTACT_PROFILE:
                receivedContactInfoCallBack((Listing)msg.obj);
                break;
            case MSG_CHECK_GROUP_PENDING_REQUESTS:
                Logger2.logInfo("enter MSG_CHECK_GROUP_PENDING_REQUESTS");
                checkGroupPendingRequest();
                break;
            case MSG_WAIT_CALL_PARAMS: {
                String callId = (String)msg.obj;
                Logger2.logInfo("XMPPClient MSG_WAIT_CALL_PARAMS: callId "+callId);
                // This is a timeout. It acts only if the same call is still waiting for peer
                // params, so a late message for an older call id is ignored.
                if(connectionInfo != null && connectionInfo.getCallDetail().getCallId().equals(callId)
                        && connectionInfo.isWaitPeerDetails()){
                    Logger2.logInfo("XMPPClient MSG_WAIT_CALL_PARAMS: current call also same callId = "+connectionInfo.getCallDetail().getCallId());
                    // The initiator's call listener gets -3 and the end reason is 38. Every other
                    // case ends with reason 9.
                    if(callListener != null && connectionInfo.isInitiator()){
                        callListener.callRequestFailed(-3, connectionInfo.getCallDetail());
                        String peerId = connectionInfo.getCallDetail().getContactId();
                        String peerName = connectionInfo.getCallDetail().getHost();
                        sendCallEndMessage(38, callId, new ContactKey(peerId, peerName));
                    } else {
                        String peerId = connectionInfo.getCallDetail().getContactId();
                        String peerName = connectionInfo.getCallDetail().getHost();
                        sendCallEndMessage(9, callId, new ContactKey(peerId, peerName));
                    }
                    // The call state and the collected peer params are both cleared once the call
                    // has been ended.
                    connectionInfo = null;
                    peerParamsMap.clear();
                }
                break;
            }
            case MSG_STREAMS_LIST_RECEIVED: {
                HashMap streams = (HashMap)msg.obj;
                int arg1 = msg.arg1;
                Logger2.logInfo("XMPPClient enter MSG_STREAMS_LIST_RECEIVED size = "+streams.size());
                if(streamsRequestListener != null){
                    ArrayList list = null;
                    // A map with exactly one entry under this key is a live list. Anything else,
                    // including a single entry under another key, is delivered as categories.
                    if(streams.size() == 1){
                        list = (ArrayList)streams.get("homeSliQLiveStreamsHere");
                    }
                    if(list != null){
                        Logger2.logInfo("XMPPClient enter MSG_STREAMS_LIST_RECEIVED live size = "+list.size());
                        streamsRequestListener.onStreamsUpdated(arg1, list);
                    } else {
                        Logger2.logInfo("XMPPClient enter MSG_STREAMS_LIST_RECEIVED category size = "+streams.size());
                        streamsRequestListener.onStreamsUpdated(arg1, streams);
                    }
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_RECEIVED_STREAM_MESSAGE: {
                CustomHashMap streamMessage = (CustomHashMap)msg.obj;
                String streamId = streamMessage.get("G_NAME");
                String senderId = streamMessage.get("S_ID");
                // Color used when the message carries no tag_ui_text_color.
                String textColor = "ff000000";
                if(streamMessage.get("tag_ui_text_color") != null){
                    textColor = streamMessage.get("tag_ui_text_color");
                }
                Logger2.logInfo("XMPPClient FFFFF new type = "+streamMessage.get("MSG_TYPE")+" textColor = "+textColor
                        +" sender = "+streamMessage.get("S_ID")+" streamId = "+streamId+" my Id= "+myID);
                if(streamId != null){
                    LiveStreamSession currentStreamDetails = LiveStreamBroadcastController.getLiveStreamSession();
                    // Messages for a stream other than the current session cause that stream to be
                    // ended. The wake lock is released only when a stream id was present.
                    if(currentStreamDetails != null && streamId.equals(currentStreamDetails.getSessionId())){
                        Integer messageType = Integer.valueOf(streamMessage.get("MSG_TYPE"));
                        if(messageType != null){
                            switch (messageType){
                                case 1:
                                    // The user's own chat and join messages are not shown again.
                                    if(!senderId.equals(myID)){
                                        String messageText = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(streamMessage.get("MSG")));
                                        String senderName = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(streamMessage.get("name")));
                                        LiveStreamChatMessage chatMessage = new LiveStreamChatMessage();
                                        chatMessage.setSenderId(streamMessage.get("S_ID"));
                                        chatMessage.setMessageText(messageText);
                                        chatMessage.setSenderName(senderName);
                                        chatMessage.setColorCode(textColor);
                                        LiveStreamBroadcastController.getInstance().getErrorCallback().onChatMessage(chatMessage);
                                    }
                                    break;
                                case 2: {
                                    Long giftId = Long.parseLong(streamMessage.get("GIFT_ID"));
                                    SliqLiveThemeGroup giftDetails = null;
                                    GiftPrice giftPrice = friendsDataBase.photoTable.getGiftPrice(giftId.longValue());
                                    if(giftPrice != null){
                                        giftDetails = friendsDataBase.photoTable.getGift(giftPrice.getGiftId());
                                    } else {
                                        Logger2.logNotice("FFFFF GIFT Id received .... But Gift Price details are null-----------------------");
                                    }
                                    // A gift is dropped when either its price or its details
                                    // cannot be found locally. giftPrice is non-null past this
                                    // point, because details are looked up only through it.
                                    if(giftDetails == null){
                                        Logger2.logNotice("FFFFF GIFT Id received .... But Detaila are null -----------------------");
                                        break;
                                    }
                                    // The sender's diamond balance drops by the price, for example
                                    // 500 - 50 = 450, and the broadcaster's coin balance rises by
                                    // the same amount. A viewer who is neither sees the gift
                                    // without any balance change.
                                    if(senderId.equals(myID)){
                                        Logger2.logNotice("FFFFF You are gift sender ... update diamond balance");
                                        SharedPreferences sharedpreferences = baseContext.getSharedPreferences("Cliyp", 0);
                                        SharedPreferences.Editor Editor = sharedpreferences.edit();
                                        Editor.putLong("myDiamondBalance", sharedpreferences.getLong("myDiamondBalance", 0L) - giftPrice.getPrice());
                                        Editor.commit();
                                        LiveStreamBroadcastController.getInstance().getErrorCallback().onDiamondBalanceChanged();
                                    } else if(currentStreamDetails.isLive()){
                                        Logger2.logNotice("FFFFF You are broadcaster ... update coin balance");
                                        SharedPreferences sharedpreferences = baseContext.getSharedPreferences("Cliyp", 0);
                                        SharedPreferences.Editor Editor = sharedpreferences.edit();
                                        Editor.putLong("myCoinBalance", sharedpreferences.getLong("myCoinBalance", 0L) + giftPrice.getPrice());
                                        Editor.commit();
                                    }
                                    BroadcastMetadata giftMessage = new BroadcastMetadata();
                                    giftMessage.setSenderId(senderId);
                                    giftMessage.setSenderName(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(streamMessage.get("name"))));
                                    giftMessage.setGiftId(giftPrice.getResource());
                                    giftDetails.setColour(textColor);
                                    LiveStreamBroadcastController.getInstance().getErrorCallback().onGiftReceived(giftMessage, giftDetails, giftPrice);
                                    break;
                                }
                                case 3: {
                                    boolean isShowChat = false;
                                    if(streamMessage.get("is_show_chat") != null){
                                        isShowChat = Boolean.valueOf(streamMessage.get("is_show_chat"));
                                    }
                                    if(!senderId.equals(myID)){
                                        int giftIndex = streamMessage.get("tag_ui_gift_index") != null
                                                ? Integer.valueOf(streamMessage.get("tag_ui_gift_index")).intValue() : -1;
                                        StreamStyle joinMessage = new StreamStyle();
                                        joinMessage.setSenderId(streamMessage.get("S_ID"));
                                        joinMessage.setSenderName(org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(streamMessage.get("name"))));
                                        joinMessage.setColor(textColor);
                                        joinMessage.setHeartIndex(giftIndex);
                                        LiveStreamBroadcastController.getInstance().getErrorCallback().onHeartReceived(joinMessage, isShowChat);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else {
                        sendEndStream(streamId);
                    }
                    releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
                break;
            }
            case MSG_RECEIVED_STREAM_META: {
                LiveStreamParams liveStreamParams = (LiveStreamParams)msg.obj;
                LiveStreamSession currentStreamDetails = LiveStreamBroadcastController.getLiveStreamSession();
                if (currentStreamDetails != null && liveStreamParams.stream.getSessionId().equals(currentStreamDetails.getSessionId())){
                    Logger2.logInfo("XMPPClient  MSG_RECEIVED_STREAM_META match "+ currentStreamDetails.getStartTime());
                    currentStreamDetails.setSessionId(liveStreamParams.stream.getSessionId());
                    currentStreamDetails.setStreamTitle(liveStreamParams.stream.getStreamTitle());
                    currentStreamDetails.setHeight(liveStreamParams.stream.getHeight());
                    currentStreamDetails.setFrameRate(liveStreamParams.stream.getFrameRate());
                    currentStreamDetails.setStreamAddress(liveStreamParams.stream.getStreamAddress());
                    // The stream's start time is in seconds and is stored in milliseconds, for
                    // example 1,700,000,000 becomes 1,700,000,000,000. It is written only if no
                    // start time has been set yet.
                    if (currentStreamDetails.getStartTime() <= 0L ){
                        currentStreamDetails.setStartTime(liveStreamParams.stream.getStartTime()*1000L );
                    }
                    currentStreamDetails.setState(liveStreamParams.stream.getState());
                    currentStreamDetails.setWidth(liveStreamParams.stream.getWidth());
                    if (LiveStreamBroadcastController.getInstance().getErrorCallback() != null) {
                        LiveStreamBroadcastController.getInstance().getErrorCallback().onStreamMetaUpdated();
                        if(liveStreamParams.users != null ) {
                            new ArrayList<>();
                            for (Map.Entry<String,String> details :liveStreamParams.users.entrySet()) {
                                String userId = details.getKey();
                                // The session owner's own entry is skipped when reporting users
                                // who have joined.
                                if(!userId.equals(currentStreamDetails.getUserDetails().getUserId())) {
                                    String userName  = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(details.getValue()));
                                    LiveStreamBroadcastController.getInstance().getErrorCallback().onUserJoined(userId, userName);
                                }
                            }
                        }
                    }
                }else {
                    Logger2.logInfo("XMPPClient  not matching with current streamId MSG_RECEIVED_STREAM_META ");
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_RECEIVED_STREAM_USER_JOINED: {
                ContactLabel obj = (ContactLabel)msg.obj;
                LiveStreamBroadcastController controller = LiveStreamBroadcastController.getInstance();
                // Join and leave events are delivered only while the live-stream controller
                // reports error code 0.
                if(controller != null && controller.getErrorCode() == 0){
                    LiveStreamSession currentStreamDetails = LiveStreamBroadcastController.getLiveStreamSession();
                    if (currentStreamDetails != null && obj.streamId.equals(currentStreamDetails.getSessionId())) {
                        Logger2.logInfo("XMPPClient matched streamId MSG_RECEIVED_STREAM_USER_JOINED  userId = " + obj.userId + " " + obj.userName);
                        LiveStreamBroadcastController.getInstance().getErrorCallback().onUserJoined(obj.userId, obj.userName);
                    } else {
                        Logger2.logInfo("XMPPClient not matched streamId MSG_RECEIVED_STREAM_USER_JOINED  recv = " + obj.streamId+" "+(currentStreamDetails != null ? currentStreamDetails.getSessionId() : null));
                        sendEndStream(obj.streamId);
                    }
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_RECEIVED_STREAM_USER_LEFT: {
                ContactLabel obj = (ContactLabel)msg.obj;
                LiveStreamBroadcastController controller = LiveStreamBroadcastController.getInstance();
                if(controller != null && controller.getErrorCode() == 0) {
                    LiveStreamSession currentStreamDetails = LiveStreamBroadcastController.getLiveStreamSession();
                    if(currentStreamDetails != null && obj.streamId.equals(currentStreamDetails.getSessionId())) {
                        Logger2.logInfo("XMPPClient matched streamId MSG_RECEIVED_STREAM_USER_LEFT userId = " + obj.userId);
                        LiveStreamBroadcastController.getInstance().getErrorCallback().onUserLeft(obj.userId);
                    }else {
                        Logger2.logInfo("XMPPClient not matched streamId MSG_RECEIVED_STREAM_USER_LEFT  recv = " + obj.streamId+" "+(currentStreamDetails != null ? currentStreamDetails.getSessionId() : null));
                        sendEndStream(obj.streamId);
                    }
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_RECEIVED_FOLLOW_REQUEST:
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case MSG_RECEIVED_UNFOLLOW_REQUEST:
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case MSG_RECEIVED_IP_FOR_STREAM: {
                KeyValue2 keyValue = (KeyValue2)msg.obj;
                LiveStreamSession liveStreamSession = LiveStreamBroadcastController.getLiveStreamSession();
                // Only the user who owns the current session adopts the stream id. Any other
                // receiver ends the broadcast for that id.
                if(liveStreamSession != null && liveStreamSession.getUserDetails()!= null && liveStreamSession.getUserDetails().getUserId().equals(myID)) {
                    Logger2.logInfo("XMPPClient  MSG_RECEIVED_IP_FOR_STREAM myId = "+myID+" brodUserId = "+liveStreamSession.getUserDetails().getUserId());
                    sendBeginStream(keyValue.streamId);
                    // The server-assigned id replaces the session id and is persisted as the last
                    // broadcast stream.
                    liveStreamSession.setSessionId(keyValue.streamId);
                    liveStreamSession.setStreamAddress(keyValue.streamAddress);
                    SharedPreferences.Editor  Editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
                    Editor.putString("lastLiveBroadcastStreamID",keyValue.streamId);
                    Editor.commit();
                    LiveStreamBroadcastController.getInstance().getErrorCallback().onStreamIpReceived();
                }else {
                    Logger2.logInfo("XMPPClient  MSG_RECEIVED_IP_FOR_STREAM myId = "+myID+" brodUserId = "+(liveStreamSession != null?liveStreamSession.getUserDetails().getUserId():liveStreamSession));
                    sendEndBroadcast(keyValue.streamId);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_RECEIVED_USER_BASIC_INFO: {
                Logger2.logNotice("SYNCCCC ..... Base Info ACKNOWLEDGEMENT");

                SliqLiveBroadcasterUserAllDetails userBasicDetails = (SliqLiveBroadcasterUserAllDetails)msg.obj;
                if(LiveStreamBroadcastController.getLiveStreamSession() != null) {
                    LiveStreamSession streamSession = LiveStreamBroadcastController.getLiveStreamSession();
                    SliqLiveBroadcasterUserAllDetails oldBasicDetails = streamSession.getViewers().get(userBasicDetails.getUserId());
                    if (oldBasicDetails != null) {
                        // Keeps the online flag already known for this viewer, because the
                        // incoming details replace the stored entry.
                        userBasicDetails.setMuted(oldBasicDetails.isMuted());
                    }
                    streamSession.getViewers().put(userBasicDetails.getUserId(), userBasicDetails);
                    Logger2.logInfo("XMPPClient matched streamId MSG_RECEIVED_USER_BASIC_INFO");
                    if (LiveStreamBroadcastController.getInstance().getErrorCallback() != null){
                        LiveStreamBroadcastController.getInstance().getErrorCallback().onUserBasicInfo(userBasicDetails);
                    }
                }
                if(userBasicDetails.getUserId().equals(myID)) {
                    Logger2.logNotice("SYNCCCC ..... MY BALANCE ...COINS = "+userBasicDetails.getCoinCount()+" DIAMONDS = "+userBasicDetails.getDiamondCount());
                    SharedPreferences.Editor  Editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
                    Editor.putLong("myCoinBalance",userBasicDetails.getCoinCount());
                    Editor.putLong("myDiamondBalance",userBasicDetails.getDiamondCount());
                    Editor.commit();
                } else {
                    Logger2.logNotice("SYNCCCC ..... User id not equal to my id = "+userBasicDetails.getUserId() + " name = "+userBasicDetails.getUserName());
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_RECEIVED_USER_FULL_INFO: {
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                SliqLiveBroadcasterUserAllDetails sliqLiveBroadcasterUserAllDetails = (SliqLiveBroadcasterUserAllDetails)msg.obj;
                profileListener.onUserDetails(sliqLiveBroadcasterUserAllDetails);
                break;
            }
            case MSG_RECEIVED_STREAM_PRESENCE_ERROR: {
                String streamId = (String)msg.obj;
                LiveStreamSession currentStreamDetails = LiveStreamBroadcastController.getLiveStreamSession();
                if(currentStreamDetails != null && streamId.equals(currentStreamDetails.getSessionId())){
                    Logger2.logInfo("XMPPClient matched streamId MSG_RECEIVED_STREAM_PRESENCE_ERROR");
                    LiveStreamBroadcastController.getInstance().getErrorCallback().onUserLeft(currentStreamDetails.getUserDetails().getUserId());
                } else if(currentStreamDetails != null) {
                    Logger2.logInfo("XMPPClient not matched streamId MSG_RECEIVED_STREAM_PRESENCE_ERROR  recv = "+streamId+" "+currentStreamDetails.getSessionId());
                } else {
                    Logger2.logInfo("XMPPClient not matched streamId MSG_RECEIVED_STREAM_PRESENCE_ERROR  recv = "+streamId+" currentStreamDetails = "+currentStreamDetails);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_RECEIVED_COINS_REDEEM: {
                KeyValue keyValue1 =(KeyValue) msg.obj;

                Logger2.logInfo("enter COINS2DIAMOND coins count = " + keyValue1.key+ " diamonds count = " + keyValue1.value);
                SharedPreferences.Editor  Editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
                // Both values are parsed before commit, so a non-numeric count throws and leaves
                // both stored balances unchanged.
                Editor.putLong("myCoinBalance",Long.parseLong(keyValue1.key));
                Editor.putLong("myDiamondBalance",Long.parseLong(keyValue1.value));
                Editor.commit();
                if(coinExchangeListener != null) {
                    Long.parseLong(keyValue1.key);
                    Long.parseLong(keyValue1.value);
                    coinExchangeListener.onCoinsExchanged();
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_RECEIVED_STREAMS_LIST: {
                CustomHashMap streams = (CustomHashMap)msg.obj;
                Logger2.logInfo("DeleteNotification enter MSG_RECEIVED_STREAMS_LIST stream count = "+streams.size());
                List allRecentNotiData = friendsDataBase.versionTable.getNotifications();
                Logger2.logInfo("DeleteNotification Noti count in DB = "+allRecentNotiData.size());
                // drop stored notifications whose stream is no longer live
                for(int i = 0 ; i < allRecentNotiData.size() ; i++){
                    boolean check = false ;
                    SliqLiveUserProfile notiProfile = (SliqLiveUserProfile) allRecentNotiData.get(i);
                    for(Map.Entry<String,String> s1 : streams.entrySet()){
                        Logger2.logInfo("XMPPClient DeleteNotification key = "+s1.getKey()+"   value = "+s1.getValue());
                        if(s1.getKey().equals("stream_id"))
                        if(notiProfile.getStreamId().equals(s1.getValue()) == true ) {
                            check = true ;
                            break;
                        }
                    }
                    if(check == false){
                        DiamondWallet.removeNotification(baseContext,notiProfile.getBroadcasterId());
                        friendsDataBase.versionTable.markStreamEnded(notiProfile);
                    }
                }
                if(notiStreamStatusListener!=null){
                    notiStreamStatusListener.onLiveNotificationsChanged();
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_SHOW_STREAM_END_SCREEN:
                // The streaming-end screen opens only when the phone's call state is 0. The wake
                // lock is released either way.
                if(CallStateListener.currentCallState(baseContext) == 0) {
                    SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo sliqLiveStramingEndInfo = (SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo) msg.obj;
                    SliqLiveLauncher.openStreamingEnd(getInstanse().getBaseContext(), sliqLiveStramingEndInfo);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case MSG_RECEIVED_SEARCH_CONTACTS: {
                ArrayList contacts = (ArrayList)msg.obj;
                int offset = msg.arg1;
                Logger2.logInfo("XMPPClient enter MSG_RECEIVED_SEARCH_CONTACTS size = "+contacts.size());
                if(searchContactsListener != null){
                    searchContactsListener.searchContactsListReceived(contacts);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case MSG_START_NEXT_STREAM:
                // Case 95 falls through into 96. Opening the next stream clears both pending
                // fields, so a pending notification call is dropped rather than started as well.
                if(this.nextStreamDetails != null) {
                    Logger2.logInfo("XMPPClient SliqLiveNotifcationStreamViewReceiver : start new viewer ");
                    SliqLiveLauncher.openBroadcastSession(baseContext, this.nextStreamDetails);
                    this.nextStreamDetails = null;
                    this.nextNotificationCallDetails = null;
                }
                // falls through
            case MSG_START_NEXT_NOTIFICATION_CALL:
                if(this.nextNotificationCallDetails != null) {
                    Logger2.logInfo("XMPPClient MSG_START_NEXT_NOTIFICATION_CALL : start new viewer ");
                    startCall(new ContactKey(this.nextNotificationCallDetails.contactId,this.nextNotificationCallDetails.contact.getHost()), this.nextNotificationCallDetails.groupId, null, 0, this.nextNotificationCallDetails.audioCall, this.nextNotificationCallDetails.contact.getNickName());
                    this.nextStreamDetails = null;
                    this.nextNotificationCallDetails = null;
                }
                break;
            default:
                break;
        }
        // Always false, so the Handler still runs its own handleMessage after this callback.
        return false;
    }
    
    public CustomHashMap createCustomHashMap()
    {
    	return new CustomHashMap();
    }
    
    public void registerNotificationStreamStatusListener( SliqLiveListener noti)
    {
    	notiStreamStatusListener = noti;
    }

    public  void registerNotfilcationListener(Context context, Selectable listener)
    {
        baseContext = context;
        notificationListener = listener;
    }
    
    public void registerChatUpdateListener( ContactFilter listener)
    {
    	videoChatListener = listener;
    }
    
    public void registerFriendsListener( Tappable listener)
    {
    	Logger2.logInfo("XMPPClient registerFriendsListener enter");
    	friendsListener = listener;
    }
    
    public void unRegisterFriendsListener()
    {
    	Logger2.logInfo("XMPPClient unRegisterFriendsListener enter");
    	friendsListener = null;
    }
    
    public void registerLoginlistener( ServiceCallbacks listener)
    {
    	loginlistener = listener;
    	Logger2.logInfo("registerLoginlistener: loginlistener = " + loginlistener);
    }
    
    public void unRegisterLoginlistener( ServiceCallbacks listener)
    {
    	Logger2.logInfo("unRegisterLoginlistener: loginlistener = " + loginlistener);
    	// Clears only when the caller is still the registered listener, so an old screen
    	// unregistering late cannot drop a newer listener.
    	if(listener == loginlistener)
    	{
    		loginlistener = null;
    	}
    } 
    
    @Override
	public void dataDownloaded(boolean success, String localUrl, String remoteUrl, Object extraInfo) 
    {
    	Logger2.logInfo("XMPPClient download thumb nail success = " + success + "  localUrl = " + localUrl + "  remoteUrl = " + remoteUrl);
    	// The database row is updated only for a successful download that carries its VideoStream.
    	// The handler message below is sent in every case.
    	if(extraInfo != null && success)
    	{
    	VideoStream video = (VideoStream)extraInfo;
    	Logger2.logInfo("XMPPClient dataDownloaded Video_ID " + video.getStreamId());
        Logger2.logInfo("XMPPClient dataDownloaded Thumbnail path " + video.getWebThumbnailPath());
        Logger2.logInfo("XMPPClient dataDownloaded Video Title " + video.getStreamTitle());
        friendsDataBase.syncTable.updateThumbnail(video.getSenderId(), video.getStreamId(), video.getTimeStamp(), localUrl);
    	}
		// arg1 is 1 on success. arg2 is 1 only when remoteUrl starts with the fixed prefix, so
		// remoteUrl must not be null. obj is the extraInfo as given, possibly null.
		Message msg = msgHandler.obtainMessage(MSG_THUMBNAIL_DOWNLOADED, (success ? 1 : 0), (remoteUrl.startsWith("http://cdn.example/getthumbnail.php?streamName=") ? 1 : 0), extraInfo);
        msgHandler.sendMessage(msg);
	}
    
    /**
     * Lazily creates the single instance; later calls return it untouched. The account table is
     * prepared before any table is loaded.
     */
    public static  XMPPClient startXMPPClient(Context context)
    {
    	if(instanse == null)
    	{
    		Logger2.logInfo("XMPPClient creating XMPPClient instance");
    		// Assigned before the setup below because the language-code step reads it back through
    		// getInstanse().
    		instanse = new XMPPClient(context);
    		instanse.friendsDataBase.accountTable.prepare();
    		
            instanse.friendsDataBase.getCliypContactCount();
            instanse.friendsDataBase.accountTable.refresh();
            instanse.friendsDataBase.statusTable.refresh();
            
            String root = Environment.getExternalStorageDirectory().getPath();
            // For example, a package "a.b" gives "<external root>/logfile_a.b.txt".
            String path = root + File.separator + "logfile_" + context.getPackageName() + ".txt";
            
            Logger2.setLogFile(path);

            getInstanse().friendsDataBase.statusTable.setLanguageCode(getInstanse().getLanguageCode());
            instanse.friendsDataBase.resetFailedPhotoDownloads();
            instanse.friendsDataBase.groupTable.resetProfilePicFailures();
            // Picasso's singleton (pictures from the profile bucket) is set before any screen uses it.
            com.selririx.android.util.DevUtil.initPicasso(context);

            return instanse;            
    	}
    	
    	return instanse;
    }
    
    public static  XMPPClient getInstanse()
    {
    	return instanse;
    }
    
    public int getLoginStatus()
    {
    	return loginStatus;
    }
    
    public  ServiceCallbacks getLoginListener()
    {
    	return loginlistener;
    }
    
    /**
     * Reloads the id details when either the id or the password is still unset, so a set id alone
     * does not skip the reload.
     */
    public  String getMyID()
    {
    	if( myID == null || password == null )
    		initMyIdDetails();
    	
        return myID;   
    }
    
    public void setMyID(String id)
    {
    	myID = id;
    }
    
    public boolean isShowLoginFailTostMsg() {
		return showLoginFailTostMsg;
	}

	public void setShowLoginFailTostMsg(boolean showLoginFailTostMsg) {
		this.showLoginFailTostMsg = showLoginFailTostMsg;
	}
    
    public ContactsDatabaseHelper getFriendsDataBase()
    {
    	return friendsDataBase;
    }
 
    public void chatStatusReceived(String jabberId, String dbLastMessageId, String streamTitle)
    {
    	Logger2.logInfo("XMPPClient chatStatusReceived videoID = " + jabberId + " lastID = " + dbLastMessageId + " count = " + streamTitle );
    	// A handler message is posted only when the stored chat is out of date. The wake lock
    	// below is released either way.
    	boolean result = friendsDataBase.syncTable.matchesChatCount(jabberId, streamTitle);
    	Logger2.logInfo("XMPPClient chat database isUptoDate " + result);
    	
    	if(!result)
    	{
    		ContactRecord rec = new ContactRecord();
    		rec.streamId = jabberId;
    		rec.lastMessageId = dbLastMessageId;
    		rec.messageCount = streamTitle;
            Message msg = msgHandler.obtainMessage(MSG_REQUEST_CHAT_HISTORY, rec);
            msgHandler.sendMessage(msg);
    	}
    	// Stack index 0 is getStackTrace and 1 is this method, so 2 tags the release with the
    	// caller's method name and line.
    	releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    /**
     * Maps android.util.Log priorities onto Logger2. ASSERT always reports a failed condition, and
     * unknown priorities fall back to info.
     */
    public void logPrint(int priority, String tag, String message)
    {
    	switch(priority)
        {
            case Log.INFO:
            {
            	Logger2.logInfo("XMPPClient " + tag + ": " + message);
            }
            break;
            case Log.DEBUG:
            {
            	Logger2.logDebug(tag + ": " + message);
            }
            break;
            case Log.ERROR:
            {
            	Logger2.logError(tag + ": " + message);
            }
            break;
            case Log.ASSERT:
            {
            	Logger2.checkCondition(false, tag + ": " + message);
            }
            break;
            case Log.VERBOSE:
            {
            	Logger2.logVerbose(tag + ": " + message);
            }
            break;

            case Log.WARN:
            {
            	Logger2.logWarning(tag + ": " + message);
            }
            break;

            default:
            {
            	Logger2.logInfo("XMPPClient " + tag + ": " + message);
            }
            break;
        }
    }
    
    public boolean isTherePendingInvitation()
    {
    	synchronized (processingRequests)
		{
    	if(processingRequests.size() > 0)
    	{
    		// Copies the keys to an array before iterating. Returns true as soon as one request
    		// has type 1.
    		Integer[] requestIds = processingRequests.keySet().toArray(new Integer[processingRequests.keySet().size()]);
    		for(int index = 0; index < requestIds.length; index++)
    		{
    			ProcessingRequest request = processingRequests.get(requestIds[index]);
    			if(request.requestType == 1)
    			{
    				return true;
    			}
    		}
    	}
    	
    	return false;
		}
    }
    
    private void registerInOurServer() 
    {
    	// Network transaction runs on a worker thread
    	Thread registerInOurServerThread = new Thread(new Runnable() 
    	{
		@Override
		public void run()
		{
			// Nothing is sent without a context and a non-empty id, and getMyID below relies on
			// that.
			if(baseContext == null || myID == null || myID.length() == 0 || myID.equals(""))
		    	 return;
			SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
				 
			String gcmToken = settings.getString("token", null);
			
			Logger2.logInfo("XMPPClient GCM ID  = " + gcmToken);
			
			try 
			{
				// Form-encoded body. dev_type is "1" here and "2" on the FCM path.
				String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("set_push_dev_token", "UTF-8");
				data += "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(getMyID(), "UTF-8");
				data += "&" + URLEncoder.encode("dev_type", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
				data += "&" + URLEncoder.encode("dev_token", "UTF-8") + "=" + URLEncoder.encode(gcmToken, "UTF-8");

				Logger2.logError("Requesting Parameter = " + ServerConfig.registerUserUrl + " :: " + data);
				new SecureConnection(baseContext, XMPPClient.this, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt",
    				ServerConfig.registerUserUrl, data, true);

				// tokenRegistration is set by parse(). This reads whatever value it held when the
				// SecureConnection constructor returned.
				if(tokenRegistration)
				{
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putString("gcm_token", gcmToken);
					prefEditor.commit();
				}
			}
			catch(UnsupportedEncodingException e)
			{
				Logger2.logException(e);
			}
		}
    		});
    	registerInOurServerThread.start();
    }

	@Override
	public Object parse(InputStreamReader inputStreamReader, Exception exception) 
	{
		try 
		{
			// a non-null reader means the registration succeeded
 			tokenRegistration = (inputStreamReader != null) ? true : false;
			Logger2.logInfo("XMPPClient  tokenRegistration = " + tokenRegistration);
		} 
		catch (Exception e) 
		{
			Logger2.logException(e);
		}
		
		return null;
	}
	
	public void registerForFCM()
	{
		if (myID == null || myID.length() == 0 || myID.equals(""))
			return;

		SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		String prevSavedPrefToken = settings.getString("gcm_token", null);
		String prevSavedToken = settings.getString("fcm_token", null);

		Logger2.logNotice("FIREBASE_CM  registerForFCM Saved PREF_TOKEN = " + prevSavedPrefToken);
		Logger2.logNotice("FIREBASE_CM  registerForFCM Saved FCM_TOKEN = " + prevSavedToken);

		String token = prevSavedToken;

		// "fcm_token" is the current token and "gcm_token" is the last token the server accepted.
		// The server is contacted only when one is missing or they differ. For example, "A"/"A"
		// does nothing, while "A"/null re-registers "A".
		if (prevSavedPrefToken == null ||
				prevSavedToken == null ||
				!prevSavedToken.equals(prevSavedPrefToken)) {

			// A new token is fetched only when none is stored. gcm_token is cleared so the new
			// token counts as not yet accepted.
			if (prevSavedToken == null) {
				SharedPreferences.Editor prefEditor = settings.edit();
				new CustomFirebaseInstanceIDService();
				token = CustomFirebaseInstanceIDService.getFcmToken();
				prefEditor.putString("fcm_token", token);
				prefEditor.putString("gcm_token", null);
				prefEditor.commit();
			}

			Logger2.logNotice("FIREBASE_CM  registerForFCM token === " + token);

			registerFCMInOurServer();
		}

	}
	
	private void registerFCMInOurServer()
	{
		Logger2.logNotice("FIREBASE_CM  registerFCMInOurServer");
		// Network transaction runs on a worker thread
		Thread registerInOurServerThread = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						if(baseContext == null || myID == null || myID.length() == 0 || myID.equals(""))
							return;
						SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

						String fcmToken =  settings.getString("fcm_token", null);

						// Without a stored FCM token this thread does nothing.
						if (fcmToken != null)
						{
							Logger2.logInfo("FIREBASE_CM FCM ID  = " + fcmToken);

							try
							{
								String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("set_push_dev_token", "UTF-8");


								data += "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(getMyID(), "UTF-8");
								data += "&" + URLEncoder.encode("dev_type", "UTF-8") + "=" + URLEncoder.encode("2", "UTF-8");
								data += "&" + URLEncoder.encode("dev_token", "UTF-8") + "=" + URLEncoder.encode(fcmToken, "UTF-8");

								Logger2.logError("Requesting Parameter = " + ServerConfig.registerUserUrl + " :: " + data);
								new SecureConnection(baseContext, XMPPClient.this, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt",
										ServerConfig.registerUserUrl, data, true);

								if(tokenRegistration)
								{
									Logger2.logInfo("FIREBASE_CM Done FCM ID  = " + fcmToken);
									SharedPreferences.Editor prefEditor = settings.edit();
									// Recording the accepted token makes the two prefs equal, so
									// the next registerForFCM skips the server call.
									prefEditor.putString("gcm_token", fcmToken);
									prefEditor.commit();
								}
							}
							catch(UnsupportedEncodingException e)
							{
								Logger2.logException(e);
							}
						}
					}
				});
		registerInOurServerThread.start();
	}
    
    public void setServiceListener(CallScreenOpener listener)
    {
    	serviceListener = listener;
    }
    
    public CallScreenOpener getServiceListener()
    {
    	return serviceListener;
    }

    public void stopXMPP()
    {
    	 Logger2.logInfo("XMPPClient going to place MSG_LOGOUT request due to stopXMPP");
        msgHandler.sendEmptyMessage(MSG_LOGOUT);
    }

    public void stopXMPPAndStartRegistaion()
    {
          // Acquires the wake lock tagged with the caller's method and line, taken from stack
          // index 2.
          acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

          // Set before the two messages are queued so their handling already sees it. Message 7
          // goes ahead of 46.
          skipLogin = true;
          Message msg = msgHandler.obtainMessage(MSG_LOGIN_STATUS, Integer.valueOf(-234));
          msgHandler.sendMessage(msg);
          msgHandler.sendEmptyMessage(MSG_LAUNCH_REGISTATION_SCREEN);
    }

    public void startXMPPService()
    {
        Intent intent = new Intent(baseContext, XMPPService.class);
        baseContext.startService(intent);
    }

    @Override
    public void smsReceived() 
    {
    	// SMS codes are only read while no id is set, that is during registration, and only when a
    	// handler exists to read them.
    	if(myID != null && myID.length() > 0 || contactsSmsHandler == null)
    	{
    		Logger2.logInfo("XMPPClient we expecting myID is null but myID = " + myID);
    		
    		return;
    	}
    	
    	int code = contactsSmsHandler.fetchAuthenticationCodeFromSms();
    	
    	Logger2.logInfo("XMPPClient going to process verification code = " + code);
    	
    	// A non-positive code or a repeat of the last accepted code is ignored, so a duplicate SMS
    	// notification does not post twice.
    	if(code > 0 && verificationCode != code)
    	{
    	    verificationCode = code;
    		TextFlag info = new TextFlag( (new Integer(code)).toString(), true);
            // Drops any queued, still-unhandled code so only the newest one is delivered.
            msgHandler.removeMessages(MSG_DO_AUTHENTICARION);
            Message msg = msgHandler.obtainMessage(MSG_DO_AUTHENTICARION, info);
            msgHandler.sendMessage(msg);
    	}
    	else
    	{
             Logger2.logInfo("XMPPClient looks like sms notifications came twice code = " + code + "  last verificationCode = " + verificationCode);
    	}
    }

    @Override
    public void contactsModified() 
    {
    	Logger2.logInfo("XMPPClient contacts observer notified");
    	int currentapiVersion = Build.VERSION.SDK_INT;
        // Handled only on API 18 and above.
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // Debounce: a burst of contact changes collapses into one message 54, posted 1000 ms
            // after the last change.
            msgHandler.removeMessages(MSG_START_VERIFY_UPDATED_CONTACTS);
			msgHandler.sendEmptyMessageDelayed(MSG_START_VERIFY_UPDATED_CONTACTS, 1000);
        }
        else
        {
        	Logger2.logInfo("Not handling because sdk verions is lessthen 18 currentapiVersion = " + currentapiVersion);
        }
    }
    
    @Override
	public void sendContactIdToServerCompleted(int errorCode) 
    {
		if(sendContactIdToServerListener != null)
		{
			sendContactIdToServerListener.sendContactIdToServerCompleted(errorCode);	
		}
	}
    
    private  ArrayList<ContactKey> updateFriendsDB(ArrayList<ContactKey> activeUsersStringsList, int requestId)
    {	
    	 Logger2.logInfo("XMPPClient requestId = " + requestId + "  activeUsersStringBuff size = " + activeUsersStringsList.size());
         
	     // The contacts are marked first, and then the request is finished with the same
	     // requestId.
	     ArrayList<ContactKey> cliypFriendsContactIdList = friendsDataBase.setContactsAsCliypUsers(activeUsersStringsList);

	     friendsDataBase.finishRequest(requestId);
	     
	     return cliypFriendsContactIdList;
    }
    
    public void sendDeleteSelfAccount(Dismissible listener) 
    {
    	SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		// The flag is committed synchronously before the request is sent.
		prefEditor.putBoolean("initateDeleteAccount", true);
		prefEditor.commit();
		
		deleteAccountListener = listener;
		
		// The id returned for request type 14 is sent as a string so the response can be matched
		// back to this request.
		deleteAccount(placeRequestAtProcessingRequests(14, null).toString());
	}
 
    public void sendInfotainmentLogToServer(String video_id, String category, String banner_id,String durationPlayed, String networkType, String averageBitRate, String epoch,String banner_count,String video_ads_count,String attempt__interstitial_load_count)
    {
    	if(loginStatus == 0)
    	{
    		// Only the first seven arguments are replaced with "" when null. The three count
    		// arguments are passed on as given.
    		if(video_id == null || category == null || banner_id == null || networkType == null || averageBitRate == null || epoch == null || durationPlayed == null)
        	{
        		Logger2.logInfo("ip = " + video_id + " category = " + category + " index = " + banner_id + " durationPlayed = " + durationPlayed + " network = " + networkType + " downloadKbps = " + averageBitRate + " epoch = " + epoch);
        		if(video_id == null)
        		{
        			video_id = "";
        		}
        		
        		if(category == null)
        		{
        			category = "";
        		}
        		
        		if(banner_id == null)
        		{
        			banner_id = "";
        		}
        		
        		if(durationPlayed == null)
        		{
        			durationPlayed = "";
        		}
        		
        		if(networkType == null)
        		{
        			networkType = "";
        		}
        		
        		if(averageBitRate == null)
        		{
        			averageBitRate = "";
        		}
        		
        		if(epoch == null)
        		{
        			epoch = "";
        		}
        		
        	}
    		
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer");
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer()");
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() ip = " + video_id);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() category = " + category);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() index = " + banner_id);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() myID = " + myID);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() network = " + networkType);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() durationPlayed = " + durationPlayed);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() downloadKbps = " + averageBitRate);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() epoch = " + epoch);
    		
    		// The keys and values are paired by index, so each add to one must stay next to its
    		// partner in the other. The "video_id" key carries banner_id.
    		Vector<String> keys = new Vector<String>();
            Vector<String> values = new Vector<String>();
      	     
            keys.add("user_id");
            values.add(myID);
            keys.add("category");
            values.add(category);
            keys.add("video_id"); 
            values.add(banner_id);
            keys.add("duration_played");  
            values.add(durationPlayed);
            keys.add("timestamp"); 
            values.add(epoch);
            keys.add("average_bitrate");  
            values.add(averageBitRate);
            keys.add("network_type");
            values.add(networkType);
            keys.add("banner_count");
            values.add(banner_count);
            keys.add("video_ads_count");
            values.add(video_ads_count);
            keys.add("attempt_interstitial_load"); 
            values.add(attempt__interstitial_load_count);
    		
    		// Place this request at processing requests so that it can be removed when the response comes
            Integer requestId = placeRequestAtProcessingRequests(15, null);
    		
    		String[] keyArray = keys.toArray(new String[keys.size()]);
    		String[] valueArray = values.toArray(new String[values.size()]);
    		logOnServer("INFOTAINMENT", requestId.toString(), keyArray, valueArray);
    	}
    }

    public void sendCallDisconnectLogToServer(boolean isUserInitiated, String callId, String callFrom, String reason,
                                              String videoCallDuration, String audioCallDuration, String connectionType, String publicIp,
                                              String callTime, Boolean isOnline, String averageUploadSpeed, String averageDownloadSpeed,
                                              String totalBannerAdLoadRequest, String totalBackgroundInterstitialLoadRequest,
                                              String cellularName,
                                              String reconnectCount) {
        // Nothing is sent unless loginStatus is 0. Every other value, including the initial -1,
        // drops the log.
        if (loginStatus != 0) {
            return;
        }
        // Only these ten fields are defaulted to "". callFrom, audioCallDuration, cellularName and
        // reconnectCount go out as given. isOnline must be non-null because it is unboxed for
        // is_p2p.
        if (callId == null || reason == null || videoCallDuration == null || connectionType == null || publicIp == null || callTime == null ||
                averageUploadSpeed == null || averageDownloadSpeed == null || totalBannerAdLoadRequest == null || totalBackgroundInterstitialLoadRequest == null) {
            Logger2.logInfo("callId = " + callId + " disconnectReason = " + reason + " callDurationSec = " + videoCallDuration
                    + " networkType = " + connectionType + " ip = " + publicIp + " connectionTimeSec = " + callTime);
            Logger2.logInfo(" uploadedKbps = " + averageUploadSpeed + " downloadedKbps = " + averageDownloadSpeed
                    + " bannerAdCount = " + totalBannerAdLoadRequest + " isInterstitialRequireAttempt = " + totalBackgroundInterstitialLoadRequest);
            if (callId == null) {
                callId = "";
            }
            if (reason == null) {
                reason = "";
            }
            if (videoCallDuration == null) {
                videoCallDuration = "";
            }
            if (connectionType == null) {
                connectionType = "";
            }
            if (publicIp == null) {
                publicIp = "";
            }
            if (callTime == null) {
                callTime = "";
            }
            if (averageUploadSpeed == null) {
                averageUploadSpeed = "";
            }
            if (averageDownloadSpeed == null) {
                averageDownloadSpeed = "";
            }
            if (totalBannerAdLoadRequest == null) {
                totalBannerAdLoadRequest = "";
            }
            if (totalBackgroundInterstitialLoadRequest == null) {
                totalBackgroundInterstitialLoadRequest = "";
            }
        }
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer()");
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() isInitiator = " + isUserInitiated);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() callId = " + callId);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() callerId = " + callFrom);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() disconnectReason = " + reason);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() callDurationSec = " + videoCallDuration);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() videoDuration = " + audioCallDuration);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() networkType = " + connectionType);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() ip = " + publicIp);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() connectionTimeSec = " + callTime);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() isP2P = " + isOnline);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() uploadedKbps = " + averageUploadSpeed);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() downloadedKbps = " + averageDownloadSpeed);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() bannerAdCount = " + totalBannerAdLoadRequest);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() isInterstitialRequireAttempt = " + totalBackgroundInterstitialLoadRequest);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() reconnectingCount = " + reconnectCount);
        Logger2.logError("[ANALYTICS] sendCallDisconnectLogToServer() cellularProviderName = " + cellularName);
        // connectionType is never null here, because the block above replaced a null with "".
        if (connectionType.equalsIgnoreCase("mobile")) {
            Logger2.logError("XMPPClient FIXME:: sendCallDisconnectLogToServer() networkType = " + connectionType);
            new Exception().printStackTrace();
        }
        // A missing duration was replaced by "" above and cannot be parsed
        if (!videoCallDuration.isEmpty() && Integer.valueOf(videoCallDuration).intValue() > 5000) {
            Logger2.logError("XMPPClient FIXME:: sendCallDisconnectLogToServer() callDurationSec = " + videoCallDuration);
            new Exception().printStackTrace();
            // A duration above 5000 is logged with a stack trace, and both durations are then sent
            // as "10". For example, "7200" is reported as "10".
            videoCallDuration = "10";
            audioCallDuration = "10";
        }
        // keys and values are parallel: the value at index i belongs to the key at index i. Every
        // add to one must be matched by an add to the other, in the same order.
        Vector<String> keys = new Vector();
        Vector<String> values = new Vector();
        keys.add("call_id");
        values.add(callId);
        // Only the key name depends on who started the call. The value is callFrom in both cases.
        if (isUserInitiated) {
            keys.add("caller_id");
        } else {
            keys.add("receiver_id");
        }
        values.add(callFrom);
        keys.add("call_duration");
        values.add(videoCallDuration);
        keys.add("connection_time");
        values.add(callTime);
        keys.add("network_type");
        values.add(connectionType);
        keys.add("average_bitrate");
        values.add(averageUploadSpeed);
        keys.add("disconnect_reason");
        values.add(reason);
        keys.add("is_p2p");
        values.add(isOnline.booleanValue() ? "1" : "0");
        keys.add("video_duration");
        values.add(audioCallDuration);
        keys.add("banner_count");
        values.add(totalBannerAdLoadRequest);
        keys.add("attempt_interstitial_load");
        values.add(totalBackgroundInterstitialLoadRequest);
        keys.add("call_started_due_gcm");
        // "true" only when a GCM id was recorded and it equals this callId. A null lastGCMId
        // always gives "false".
        values.add(Boolean.valueOf((this.lastGCMId == null || !callId.equals(this.lastGCMId)) ? false : true).toString());
        keys.add("cellular_name");
        values.add(cellularName);
        keys.add("reconnect_count");
        values.add(reconnectCount);

        // Registered as request type 15 with the callId as payload. Its id is passed as a string
        // to logOnServer.
        Integer requestId = placeRequestAtProcessingRequests(15, callId);
        logOnServer("CALL", requestId.toString(), keys.toArray(new String[keys.size()]),
                values.toArray(new String[values.size()]));
    }

    public void sendContactsCountLogToServer(String logType, int totalContactCount, int sliqContactCount) {
        // Same login gate as the call log. This request is registered as type 15 with no payload.
        if (loginStatus != 0) {
            return;
        }
        Vector<String> keys = new Vector();
        Vector<String> values = new Vector();
        keys.add("user_id");
        values.add(myID);
        keys.add("total_contacts");
        values.add(String.valueOf(totalContactCount));
        keys.add("sliq_contacts");
        values.add(String.valueOf(sliqContactCount));
        Integer requestId = placeRequestAtProcessingRequests(15, null);
        logOnServer(logType, requestId.toString(), keys.toArray(new String[keys.size()]),
                values.toArray(new String[values.size()]));
    }

    public void sendContactsListToServerCompleted(int resultCode, ArrayList<String> existids, ArrayList<String> newlyAddedIds) {
    }

    @Override
    public void sendAuthenticationCodeToServerCompleted(int resultCode, String hostName, String xmppPassword, String p2pId, String p2pPassword,
                                                        String authCode, float balanceBalance) {
        SharedPreferences sharepref = baseContext.getSharedPreferences("Cliyp", 0);
        String lHostname = sharepref.getString("hostName", "");
        String lPassword = sharepref.getString("password", "");
        Logger2.logInfo("XMPPClient lHostname = " + lHostname + "  lPassword = <hidden>");
        // A failure, or a host and password identical to the stored ones, only notifies the
        // listener. Credentials, sync flags and the listener are left untouched, so the same
        // listener hears any later result too.
        if (resultCode != 0 || (hostName.equals(lHostname) && xmppPassword.equals(lPassword))) {
            if (sendAuthenticationCodeToServerListener != null) {
                sendAuthenticationCodeToServerListener.sendAuthenticationCodeToServerDone(resultCode);
            }
        } else {
            firstSyncInProgress = true;
            Logger2.logInfo("XMPPClient Authentication done going to store user details");
            String simSerialNumber = "";
            // With no contactsSmsHandler, an empty SIM serial is saved with the account.
            if (contactsSmsHandler != null) {
                simSerialNumber = contactsSmsHandler.saveSimSerialNumber();
            }
            friendsDataBase.accountTable.saveAccount(simSerialNumber);
            // This is the number stored by registerContactIdOnServer. If that never ran, the fixed
            // default is saved as the username.
            String tempID = sharepref.getString("tempUsername", "9999999999");
            String countryISOCode = sharepref.getString("countryISOCode", "IN");
            SharedPreferences.Editor editor = sharepref.edit();
            Logger2.logInfo("XMPPClient tempID = " + tempID);
            Logger2.logInfo("XMPPClient hostName = " + hostName);
            Logger2.logInfo("XMPPClient password = <hidden>");
            Logger2.logInfo("XMPPClient p2pId = " + p2pId);
            Logger2.logInfo("XMPPClient p2pKey = <hidden>");
            editor.putString("username", tempID);
            editor.putString("hostName", hostName);
            editor.putString("password", xmppPassword);
            editor.putString("p2p_id", p2pId);
            editor.putString("p2p_key", p2pPassword);
            Logger2.logInfo("XMPPClient 444 going to setting KEY_START_SYNC_CONTACTS true");
            editor.putBoolean("needToSendAllContactsToServer", true);
            editor.putInt("lastSyncReadContactsIndex", 0);
            editor.putBoolean("showWalletCashbackHint", true);
            editor.putFloat("currentWalletBalance", balanceBalance);
            editor.putBoolean("firstTimeContactsSyncInProgress", true);
            editor.putBoolean("sentSyncDoneToServer", false);
            editor.putBoolean("needToSyncGroupFromServer", true);
            boolean iHaveDomesticPrefixes = DevUtil.hasDomesticPrefix(countryISOCode, baseContext);
            String lDomesticPreix = "";
            // Without domestic prefixes an empty string is stored, so readers of
            // userDomesticPrefix never get null.
            if (iHaveDomesticPrefixes) {
                lDomesticPreix = DevUtil.buildDomesticPrefixes(countryISOCode, baseContext);
            }
            String lInternationPrefixes0 = DevUtil.buildInternationalPrefixes(countryISOCode, baseContext);
            Logger2.logInfo("XMPPClient haveDomesticPrefix = " + iHaveDomesticPrefixes);
            Logger2.logInfo("XMPPClient domesticPrefix = " + lDomesticPreix);
            Logger2.logInfo("XMPPClient internationalPrefix = " + lInternationPrefixes0);
            editor.putBoolean("isHaveDomesticPrefix", iHaveDomesticPrefixes);
            editor.putString("userDomesticPrefix", lDomesticPreix);
            editor.putString("userInternationalPrefix", lInternationPrefixes0);
            // Everything is committed before the in-memory identity and ServerConfig.xmppHost
            // change. The logout and retry that follow then read the new stored values.
            editor.commit();
            myID = tempID;
            ServerConfig.xmppHost = hostName;
            skipLogin = false;
            password = xmppPassword;
            Logger2.logInfo("XMPPClient CONN_CHECK   Just cleaning perpose calling MSG_LOGOUT");
            // Message 17 is sent before the retry request of type 5, so the old session is dropped
            // before a login with the new credentials is attempted.
            msgHandler.sendEmptyMessage(MSG_LOGOUT);
            placeRequestForTryAgain(5);
            if (contactsSmsHandler != null) {
                contactsSmsHandler.deleteAuthenticationCodeFromSms(authCode);
            }
            RequestToRegisterNotificationReceiver.cancelRegistrationRequest(baseContext);
            ((NotificationManager) baseContext.getSystemService("notification")).cancelAll();
            stopSMSListener();
            if (sendAuthenticationCodeToServerListener != null) {
                sendAuthenticationCodeToServerListener.sendAuthenticationCodeToServerDone(resultCode);
                // The listener is cleared only on this path, so a successful registration is
                // reported to it exactly once.
                sendAuthenticationCodeToServerListener = null;
            }
        }
        // Reset on both paths, whether the result was an error, a repeat or a new account.
        verificationCode = 0;
    }

    @Override
    public void sendAuthenticationCodeToServerDone(int resultCode) {
    }

    public void sendVerificatonCodeOnServer(String code, AuthCodeListener listener) {
        Logger2.logInfo("XMPPClient verifi code = <hidden>");
        sendAuthenticationCodeToServerListener = listener;
        TextFlag request = new TextFlag(code, false);
        // Dropping any queued message 23 leaves only the latest code to be sent.
        msgHandler.removeMessages(MSG_DO_AUTHENTICARION);
        Message message = msgHandler.obtainMessage(MSG_DO_AUTHENTICARION, request);
        msgHandler.sendMessage(message);
    }

    public void registerContactIdOnServer(String number, ContactIdListener listener, int accountId) {
        verificationCode = 0;
        if (msgHandler == null) {
            // The handler is started lazily because registration can run before it exists.
            startMessageHandler();
        }
        // Keeps digits only. For example, "+91 98-765" becomes "9198765".
        String ddi = number.replaceAll("[^0-9]", "");
        if (contactsSmsHandler != null) {
            contactsSmsHandler.registerSmsObserver();
        }
        SharedPreferences sharepref = baseContext.getSharedPreferences("Cliyp", 0);
        // May be null if the key was never saved. It is passed to SmsTokenRequestTask as is.
        String countryIsoCode = sharepref.getString("country_code", null);
        SharedPreferences.Editor editor = sharepref.edit();
        // Stored as tempUsername. It becomes username only after the server accepts the
        // authentication code.
        editor.putString("tempUsername", ddi);
        editor.commit();
        sendContactIdToServerListener = listener;

        new SmsTokenRequestTask(getBaseContext(), countryIsoCode, ddi, this, accountId).execute(new Void[]{null, null, null});
    }
    public void stopSMSListener() {
        if (contactsSmsHandler != null) {
            contactsSmsHandler.reregisterContactsObserver();
        }
    }

    /**
     * Resetting the index to 0 makes the next full sync start from the first contact rather than
     * resume.
     */
    private void setSyncContacts() {
        SharedPreferences.Editor editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
        Logger2.logInfo("XMPPClient 333 going to setting KEY_START_SYNC_CONTACTS true");
        editor.putBoolean("needToSendAllContactsToServer", true);
        editor.putInt("lastSyncReadContactsIndex", 0);
        editor.commit();
    }

    /**
     * Returns -1 if contactsHandler is null, but only after the sync flags have already been
     * written. Returns -2 if msgHandler is null even though the sync may already be queued, and 0
     * otherwise.
     */
    public int syncPhoneContactsWithServer(boolean status, int delay) {

        int resultCode = 0;
        Logger2.logInfo("XMPPClient syncPhoneContactsWithServer() is some thing in processingContactsList = " + isThereAnyPendingGetContactsRequesIsThere());
        // While a type 3 request is pending, no sync is queued and the stored flags are left
        // unchanged.
        if (!isThereAnyPendingGetContactsRequesIsThere()) {
            setSyncContacts();
            SharedPreferences pref = baseContext.getSharedPreferences("Cliyp", 0);
            SharedPreferences.Editor editor = pref.edit();
            Logger2.logInfo("XMPPClient syncPhoneContactsWithServer() going to setting KEY_SHOW_TOAST_SYNC_CONTACTS " + status);
            editor.putBoolean("needToShowToastSyncContactsToServer", status);
            editor.commit();
            Logger2.logInfo("XMPPClient syncPhoneContactsWithServer() going to place a request for MSG_SEND_ALL_CONTACTS_TO_SERVER");
            if (contactsHandler == null) {
                return -1;
            }
            // Removing the queued message first collapses repeated calls into one pending full
            // sync. delay is in milliseconds.
            contactsHandler.removeMessages(MSG_SEND_ALL_CONTACTS_TO_SERVER);
            if (delay == 0) {
                contactsHandler.sendEmptyMessage(MSG_SEND_ALL_CONTACTS_TO_SERVER);
            } else {
                contactsHandler.sendEmptyMessageDelayed(MSG_SEND_ALL_CONTACTS_TO_SERVER, (long) delay);
            }
        }
        if (msgHandler == null) {
            return -2;
        }
        return resultCode;
    }

    public void syncRefreashUpdatedPhoneContactsWithServer(boolean needToShowToast) {
        // Unlike syncPhoneContactsWithServer, the full-sync flags are reset here even when a type
        // 3 request is pending.
        setSyncContacts();
        Logger2.logInfo("XMPPClient syncUpdatedPhoneContactsWithServer() is some thing in processingContactsList = " + isThereAnyPendingGetContactsRequesIsThere());
        if (!isThereAnyPendingGetContactsRequesIsThere()) {
            SharedPreferences pref = baseContext.getSharedPreferences("Cliyp", 0);
            SharedPreferences.Editor editor = pref.edit();
            Logger2.logInfo("XMPPClient syncPhoneContactsWithServer() going to setting KEY_SHOW_TOAST_SYNC_CONTACTS " + needToShowToast);
            editor.putBoolean("needToShowToastSyncContactsToServer", needToShowToast);
            editor.commit();
            Logger2.logInfo("XMPPClient syncPhoneContactsWithServer() going to place a request for MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER");
            contactsHandler.removeMessages(MSG_REFREASH_UPDATES_CONTACTS_TO_SERVER);
            contactsHandler.sendEmptyMessage(MSG_REFREASH_UPDATES_CONTACTS_TO_SERVER);
        }
        // The group sync flag and message 58 are always set, whether or not a contacts update was
        // queued.
        SharedPreferences.Editor edior = baseContext.getSharedPreferences("Cliyp", 0).edit();
        edior.putBoolean("needToSyncGroupFromServer", true);
        edior.commit();
        msgHandler.removeMessages(MSG_SEND_META_DATA_TO_SERVER);
        msgHandler.sendEmptyMessage(MSG_SEND_META_DATA_TO_SERVER);
    }

    /**
     * True if any pending request has type 3. The result reflects the map only at the moment the
     * lock is held.
     */
    public boolean isThereAnyPendingGetContactsRequesIsThere() {
        synchronized (processingRequests) {
            if (processingRequests.size() > 0) {
                Iterator it = processingRequests.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    Integer key = (Integer) pair.getKey();
                    ProcessingRequest request = (ProcessingRequest) pair.getValue();
                    Logger2.logInfo("XMPPClient request id is = " + request.requestType);
                    if (request.requestType == 3) {
                        Logger2.logInfo("XMPPClient Found pending request on processingRequests key = " + key);
                        return true;
                    }
                }
            }
            Logger2.logInfo("XMPPClient not Found pending request on processingRequests size = " + processingRequests.size());
            return false;
        }
    }

    /**
     * Same check as above for request type 4.
     */
    public boolean isThereAnyPendingAddContactsRequesIsThere() {
        synchronized (processingRequests) {
            if (processingRequests.size() > 0) {
                Iterator it = processingRequests.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    Integer key = (Integer) pair.getKey();
                    ProcessingRequest request = (ProcessingRequest) pair.getValue();
                    Logger2.logInfo("XMPPClient request id is = " + request.requestType);
                    if (request.requestType == 4) {
                        Logger2.logInfo("XMPPClient Found pending request on processingRequests key = " + key);
                        return true;
                    }
                }
            }
            Logger2.logInfo("XMPPClient not Found pending request on processingRequests size = " + processingRequests.size());
            return false;
        }
    }

    private void deleteRequestId(Integer requestId) {
        synchronized (processingRequests) {
            processingRequests.remove(requestId);
        }
    }

    /**
     * If several requests share the type, the key returned is whichever the HashMap iterates
     * first, which is unspecified. -1000 means none was found.
     */
    public Integer getRequestIdForRequestTypeExt(int requestType) {
        synchronized (processingRequests) {
            if (processingRequests.size() > 0) {
                Iterator it = processingRequests.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    Integer key = (Integer) pair.getKey();
                    ProcessingRequest request = (ProcessingRequest) pair.getValue();
                    Logger2.logInfo("XMPPClient request type is = " + request.requestType);
                    if (request.requestType == requestType) {
                        Logger2.logInfo("XMPPClient Found pending request for requestId = " + key);
                        return key;
                    }
                }
            }
            Logger2.logInfo("XMPPClient not Found pending request on processingRequests size = " + processingRequests.size());
            return Integer.valueOf(-1000);
        }
    }

    public Integer getRequestIdForRequestType(int rType) {
        // Goes through getInstanse() rather than this, so the lookup runs on that instance's map.
        return getInstanse().getRequestIdForRequestTypeExt(rType);
    }

    public void verifyUpdatedContactsWithServer() {
        SharedPreferences sharepref = baseContext.getSharedPreferences("Cliyp", 0);
        boolean needToSendAllContactsToServer = sharepref.getBoolean("needToSendAllContactsToServer", false);
        Logger2.logInfo("XMPPClient needToSendAllContactsToServer = " + needToSendAllContactsToServer);
        // When a full sync is already flagged, an updates-only pass is skipped, because the full
        // pass resends every contact from index 0.
        if (!needToSendAllContactsToServer) {
            // The old value must be read before it is overwritten with true. A stored true means
            // an updates-only sync is already queued, so repeated calls set the flag again but
            // queue nothing new.
            boolean needToUpdatedContactsToServer = sharepref.getBoolean("needToSendUpdatedContactsToServer", false);
            SharedPreferences.Editor editor = sharepref.edit();
            editor.putBoolean("needToSendUpdatedContactsToServer", true);
            Logger2.logInfo("XMPPClient setting KEY_START_UPDATE_CONTACTS = true");
            editor.commit();
            Logger2.logInfo("XMPPClient needToUpdatedContactsToServer = " + needToUpdatedContactsToServer);
            // Message 25 is queued only on the false-to-true change of the flag, and only when no
            // type 3 request is pending. Otherwise the queued or running work is left to pick up
            // the change.
            if (!isThereAnyPendingGetContactsRequesIsThere() && !needToUpdatedContactsToServer) {
                Logger2.logInfo("XMPPClient going to place a request for MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER");
                contactsHandler.removeMessages(MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER);
                contactsHandler.sendEmptyMessage(MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER);
            }
        }
    }
    
     
    
     

   
     
  
    
    
                               /**FOR CONTACTS SYNC **/
    private boolean triggerFriendsUpdateRequest(){
               // Picks exactly one action, in priority order. A full upload (message 24) comes
               // first, if the stored flag or the database asks for it. Otherwise it posts an
               // update upload (25), or failing that calls checkContactsAndPlaceRequest. Returns
               // true when a message was posted, otherwise whatever that method returns.
               boolean b = true;
               SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
               boolean flag = sp.getBoolean("needToSendAllContactsToServer", false);
               Logger2.logInfo("XMPPClient needToSendAllContactsToServer = " + flag);
               if(flag || friendsDataBase.needsSyncAgain()){
                   Logger2.logInfo("XMPPClient going to place a request for MSG_SEND_ALL_CONTACTS_TO_SERVER");
                   // Removing before sending keeps at most one message 24 queued, so repeated
                   // triggers do not queue the full upload twice.
                   contactsHandler.removeMessages(MSG_SEND_ALL_CONTACTS_TO_SERVER);  
                   contactsHandler.sendEmptyMessage(MSG_SEND_ALL_CONTACTS_TO_SERVER);  
               }else{     
                   boolean flag1 = sp.getBoolean("needToSendUpdatedContactsToServer", false);    
                   Logger2.logInfo("XMPPClient needToUpdatedContactsToServer = " + flag1);
                   if(flag1){
                       Logger2.logInfo("XMPPClient going to place a request for MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER");
                       // Same collapse as above, for message 25.
                       contactsHandler.removeMessages(MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER);
                       contactsHandler.sendEmptyMessage(MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER);
                   }else{   
                       b = checkContactsAndPlaceRequest();                    
                   }                 
               }           
               return b;
    }
    
    
    public void friendsListReceived(String[] friendsList){
                          
         // Each server reply is recorded with receivedServerPing and the wakeup alarm is
         // rescheduled. The other server callbacks below do the same.
         this.receivedServerPing();   
        
        scheduleAlaramManagerWakupReceiver(); 
        // friendsList must not be null, because its length is read before the task starts.
        Logger2.logInfo("XMPPClient "+"friendsListReceived: friends list count = " + friendsList.length);
        new FriendsListTask( friendsList).execute(new Void[]{null, null, null});
    }
    
    
        public String stringArrayToCommaSeparatedString(String [] arrays){
                // Keeps only the part before the first '@' of each entry and joins the parts with
                // commas. Entries without '@' are dropped. Example: {"a@x","b@y"} gives "a,b". An
                // empty array gives "".
                String str = "";
                if(arrays.length > 0){
                    StringBuilder sb = new StringBuilder();
                    for(String arr: arrays){
                        int format = arr.indexOf("@");                                         
                        if(format != -1){ 
                            sb.append(arr.substring(0 , format)).append(",");
                        }
                    }
                    // Trims the comma appended after the last kept id, when any id was kept.
                    if(sb.length() > 0)
                        sb.deleteCharAt(sb.length()-1);  //removing last comma
                    str = sb.toString();
                }
            
                return str;
        }
        
        
  
    public void getContactProfileInfo(Listing contact) {
                // A single-contact lookup: the title is the id and the count is 1. The request id
                // is registered as pending under type 29 before the request is sent.
                Integer requestId = this.placeRequestAtProcessingRequests(29, contact.getContactId());
                this.getProfileInfoForContact(contact.getContactId(), 1,requestId.toString());  
    }
    
    
    
    public void friendsListReceivedCallback( FriendsListResult featuredFriendListResult){   
       
                String[] friendsCallIds = featuredFriendListResult.friendIds;
                ArrayList<ContactKey> contactsDetails = featuredFriendListResult.friendDetails;
                if(contactsDetails.size() > 0){                                       
                    Logger2.logInfo("XMPPClient Found new users, count = " + contactsDetails.size());                
                }
                
               
                Logger2.logInfo("XMPPClient GGGGGGG "+"friendsListReceivedCallback: friends count = " + friendsCallIds.length);
                for(int i=0; i < friendsCallIds.length; i++){
                    Logger2.logNotice("XMPPClient GGGGGGG active user i --- " + friendsCallIds[i]);
                }
                // Server ids are cut to their part before '@' before the profile request is built.
                String contactIds = stringArrayToCommaSeparatedString(friendsCallIds);
                                         
                Logger2.logNotice("XMPPClient GGGGGGG Requesting friends Info --- " +contactIds);
                    
                // Registered under type 29 before sending, as in getContactProfileInfo. The id
                // travels with the request as a string, and the count is the number of server ids.
                Integer uniqueRequestId = this.placeRequestAtProcessingRequests(29, contactIds);
               
                this.getProfileInfoForContact(contactIds, friendsCallIds.length, uniqueRequestId.toString());  
                
               
                // The get-users request behind this result is cleared before
                // checkContactsAndPlaceRequest, which does nothing while a get-contacts request is
                // still pending.
                this.getUsersDoneRemoveFromPendingRequests(featuredFriendListResult.requestId);
                
                this.checkContactsAndPlaceRequest();  
            
            
                
                 
                Logger2.logInfo("XMPPClient "+"ended cycle setting processingContactsList is null");
                // This runs only when no add or get request is pending and the contacts thread has
                // not started. In that case it either triggers another upload or, when no update
                // flag is set, requests the blocked list.
                if( !this.isThereAnyPendingAddContactsRequesIsThere() && !this.isThereAnyPendingGetContactsRequesIsThere()){
                    if(!contactsThreadStarted){
                       
                                SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
                               boolean flag = sp.getBoolean("needToSendAllContactsToServer", false);
                               Logger2.logInfo("XMPPClient needToSendAllContactsToServer = " + flag);
                               if(!flag || !friendsDataBase.needsSyncAgain()){                     
                                    boolean flag1 = sp.getBoolean("needToSendUpdatedContactsToServer", false);                                        
                                     Logger2.logInfo("XMPPClient needToUpdatedContactsToServer = " + flag1);
                                     if(!flag1){     
                                           this.getBlockedContactsRequest();  
                                        }else{
                                            if(!contactsThreadStarted){
                                                triggerFriendsUpdateRequest(); 
                                            }
                                        }
               
                                    }else{
                                             if(!contactsThreadStarted){
                                              triggerFriendsUpdateRequest(); 
                                             }
                                    }    
                }
            } 
  
           
                
                
                
            msgHandler.removeMessages(MSG_ROSTER_COMPLETED);
               
            friendsDataBase.accountTable.refresh();
            
            this.rosterCompletedHandler();
            
           // The wake-lock release is tagged with a method name and line number taken from the
           // current stack trace.
           releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName()  ,  Thread.currentThread().getStackTrace()[2].getLineNumber() );
    }
    
     
    
    
    public void blockedContactsListReceived(String[] response){
                 this.receivedServerPing(); 
               
                scheduleAlaramManagerWakupReceiver(); 
                // The response array travels as the message object and is handled on msgHandler's
                // thread.
                Message msg = msgHandler.obtainMessage(MSG_GET_BLOCKED_CONTACTS_DONE, response);
                msgHandler.sendMessage(msg);                  
    }
    
    
   
      
    private void contactsSyncEndTask (){   
       
                // Collapses to a single queued message 59.
                contactsHandler.removeMessages(MSG_CHECK_AND_CREATE_SLIQ_ACCOUNTS);
                contactsHandler.sendEmptyMessage(MSG_CHECK_AND_CREATE_SLIQ_ACCOUNTS);
                     
                SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
                 
                boolean flag2 =  sp.getBoolean("needToShowToastSyncContactsToServer", false);
                SharedPreferences.Editor editor2 = sp.edit();
    
                // Written together with the toast flag by the single commit further down.
                editor2.putBoolean("firstTimeContactsSyncInProgress", false);
                // The completion toast is shown only once. Its flag is cleared right after, and
                // another phone-contacts sync is started.
                if(flag2){
                    Toast.makeText(baseContext, R.string.msg_contacts_update_done, Toast.LENGTH_SHORT).show();
                    Logger2.logInfo("XMPPClient going to setting KEY_SHOW_TOAST_SYNC_CONTACTS false");
                    editor2.putBoolean("needToShowToastSyncContactsToServer", false);
                    
                    this.syncPhoneContactsWithServer(false, 10000);
                    
                }
                editor2.commit();
                  
                 
                // The listener is reset only when one exists and skipLogin is false. The account
                // table is refreshed first, so the reset sees current data.
                if(loginlistener != null){ 
                    if(!skipLogin){
                        friendsDataBase.accountTable.refresh();
                        loginlistener.rosterRequestCompleted();
                    }                    
                } 
                this.createAccount();
                 
               
               contactUpdateInProgress = false;
               
               // firstSyncInProgress must be cleared before sendSyncCompletedToServer, which sends
               // nothing while the flag is true.
               if(firstSyncInProgress){  
                   firstSyncInProgress = false;
                   this.sendSyncCompletedToServer();
                   this.sendContactsCountToServer(); 
                   this.syncRefreashUpdatedPhoneContactsWithServer(false);
                   this.getCurrentGroupsList();
               }
               else{
                   firstSyncInProgress = false;
                   // After any later sync, another upload round is triggered, so pending flags and
                   // pages keep being processed until none remain.
                   triggerFriendsUpdateRequest();
               }
               Logger2.logNotice("XMPPClient "+"  FirstSynccccc Sync Done = " +  firstSyncInProgress+"  check for profile Download ");
               checkPendingConatcsandGroupProfiles2Download();
     }
      
     
     
    
     
     private void sendSyncCompletedToServer(){   
                // Sends request 18 only if sentSyncDoneToServer is still false and the first sync
                // has ended. This method does not set that preference itself.
                SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
                boolean doneFlag =  sp.getBoolean("sentSyncDoneToServer", false); 
                
                if(!doneFlag  && !firstSyncInProgress){
                    Integer requestId = this.placeRequestAtProcessingRequests(18, null);
                    this.syncCompleted(requestId.toString());   
                }
    }
     
    
    
    public void blockedContactsListReceivedCallback(String[] blockedUsers){
            
                    Logger2.logInfo("XMPPClient "+"blocked friends count = " + blockedUsers.length);
                    ArrayList<KeyValue2> getUsersRequest = new ArrayList<KeyValue2>();
                    for(int i=0; i < blockedUsers.length; i++ ){
                        Logger2.logInfo("XMPPClient "+"blocked id = " + blockedUsers[i]);
                        // Entries are "id@host". Without '@', the whole entry is the id and the
                        // host is "". Only the first two pieces are used.
                        String [] splitArray = blockedUsers[i].split("@");
                        String contactId = blockedUsers[i];
                        String host = "";
                        if(splitArray.length > 1){
                            contactId = splitArray[0];
                            host = splitArray[1];
                        }  
                        // An existing contact keeps its cover URL, while a new one gets its id in
                        // that position. Both are written with 0 and true.
                        Listing contact = this.friendsDataBase.getContactById(new ContactKey(contactId, host));
                        if(contact == null){
                                ContactInfo friend = new ContactInfo(contactId, host, contactId , 0); 
                                friendsDataBase.memberTable.setBlockStatus(friend, true);
                        }else{
                                ContactInfo friend = new ContactInfo(contactId, host, contact.getNickName(), 0 ); 
                                friendsDataBase.memberTable.setBlockStatus(friend, true);
                        }

                    }                    
                    // The blocked entries are stored before the sync-end steps run.
                    this.contactsSyncEndTask();                     
             releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName()  ,  Thread.currentThread().getStackTrace()[2].getLineNumber() ) ;
    }
    
    

    
    
    
        public boolean isFirstSyncInProgress(){
              return firstSyncInProgress;
         }
    
    
    
     public void startSendingContactsToServer(){
                Logger2.logInfo("XMPPClient "+"enter startSendingContactsToServer");
                // Collapses repeated calls into one queued message 38.
                msgHandler.removeMessages(MSG_START_SEND_CONTACT_TO_SERVER);
                msgHandler.sendEmptyMessage(MSG_START_SEND_CONTACT_TO_SERVER);     
                
     }
    
     
     /*****CONTCTS***/ 
    private boolean checkContactsAndPlaceRequest(){
            // Returns true only when addFriends or getExistingFriends was called. Does nothing
            // while a get-contacts request is pending.
            boolean bB = false;
            if(!this.isThereAnyPendingGetContactsRequesIsThere()){
                 ArrayList<ContactKey>   friendsList = null;
                 SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
             
               
                 boolean needToSendAllContacts =  sp.getBoolean("needToSendAllContactsToServer", false); 
                 int lastSyncReadContactsIndex = sp.getInt("lastSyncReadContactsIndex", 0); 
              
                    // Paging is used when a full upload is flagged or a previous page left a
                    // nonzero index. Otherwise only contacts of type 6 are read.
                    if ( ! (needToSendAllContacts || (lastSyncReadContactsIndex != 0 ) ) )  {
                        friendsList   = friendsDataBase.getContactsByType(6);
                    }
                    else{
                        Logger2.logInfo("XMPPClient Going to read index from rowID "+lastSyncReadContactsIndex);
                        friendsList   = friendsDataBase.getContactsFromIndex(lastSyncReadContactsIndex);
                        SharedPreferences.Editor editor = sp.edit();
                      
                        Logger2.logInfo("XMPPClient  read countacts count = "+friendsList.size()+" total contacts read = " +(friendsList.size() +lastSyncReadContactsIndex));
                        // A page of fewer than 50 rows is the last one: the index goes back to 0
                        // and, for a full upload, the contact flags are reset. Otherwise the index
                        // advances by the page size, so index 100 plus 50 rows read gives 150.
                        if(friendsList.size() < 50)
                        {   
                           
                            editor.putInt("lastSyncReadContactsIndex",0);
                           
                            Logger2.logInfo("XMPPClient setting next read index from 0"); 
                            if(needToSendAllContacts ){                               
                                  this.resetPrefContactFlags();
                            }                          
                        }
                        else
                        {  
                            editor.putInt("lastSyncReadContactsIndex",(friendsList.size() +lastSyncReadContactsIndex));
                            Logger2.logInfo("XMPPClient Going to set next read index from rowID "+(friendsList.size() +lastSyncReadContactsIndex));
                        }
                        editor.commit();
                        
                    }
                    
                    // When the first list is empty, contacts with a deleted request are tried,
                    // then type 5 contacts to add. Type 5 is read only when no add request is
                    // pending. Contacts with a deleted request are only logged here and leave the
                    // result false.
                    if(friendsList.size() == 0){
                            friendsList = friendsDataBase.getContactsByType(8);
                            if(friendsList.size() == 0){

                                if(!this.isThereAnyPendingAddContactsRequesIsThere()){
                                    friendsList = friendsDataBase.getContactsByType(5);
                                    if(friendsList.size() == 0){
                                        Logger2.logInfo("XMPPClient not Found any friend need to add a friend");
                                    }else{
                                        Logger2.logInfo("XMPPClient Found some friends need to add a friend");
                                        addFriends(friendsList);
                                        bB = true;
                                    }
                                }else{
                                    Logger2.logInfo("XMPPClient Found add friends reques is in progress");
                                }
                            }else{
                                Logger2.logInfo("XMPPClient Found some contacts requestId = -2 count = " + friendsList.size());
                            }
                    }
                    else{
                        Logger2.logInfo("XMPPClient Found some contacts CONTACT_TYPE_UNKNOWN count = " + friendsList.size());
                        getExistingFriends(friendsList);
                        bB = true;
                    }
                    // This check only logs.
                    if(50 > friendsList.size()  && true == contactsThreadStarted){
                        Logger2.logInfo("XMPPClient some contacts process in progress and have only " + friendsList.size()+  " which are less then 50");
                    }else{
                        Logger2.logInfo("XMPPClient friendsList don't have valid contacts");
                    }
            }else{
                Logger2.logInfo("XMPPClient some contacts msg is in queue");
            }
           
            return bB;
    }
    
    
    /*
     * To convert in MD5
     */
    public String convertToMd5(String s){
            // BigInteger with signum 1 reads the digest as unsigned, and toString(16) drops
            // leading zeros. That is why the text is left-padded. Example: a 16-byte digest whose
            // first byte is 0x0a gives 31 hex digits and gets one '0'. s.getBytes() uses the
            // platform default charset.
            BigInteger bi = null;
            byte[] digest1 = getMD5P2PID(s.getBytes());	
            bi = new BigInteger(1,digest1);	  	

           String digest = bi.toString(16);

            while(digest.length() < 32 )
                    digest = "0" + digest;

            // Padding only reaches exactly 32 when the digest is at most 16 bytes. This check
            // reports any other length.
            Logger2.checkCondition((32 == digest.length()), "Invalid String generated = " + digest);

            return digest;
    }
    
    private void printDetail(String [] allUnknown){     
          // A null array logs "list is empty", while an empty array logs nothing.
          if(allUnknown != null){ 
            for(int i=0; i < allUnknown.length; i++){
                 Logger2.logInfo("XMPPClient "+allUnknown[i]);
            }
          }else{
              Logger2.logInfo("XMPPClient list is empty");
          }
    }
    
      
    
    private void setNextStartNewCall(ConnectionDetails lConnectionDetails){
                
                Logger2.logError("[KK] setNextStartNewCall start p2p activity lConnectionInfo.isInitiator() = " + lConnectionDetails.isInitiator());
                
                // Stored first so the request is kept while a call is still live. It only moves to
                // connectionInfo below.
                nextConnectionRequest = lConnectionDetails;
                msgHandler.removeMessages(MSG_START_P2P_ACTIVITY); 
                Logger2.logInfo("XMPPClient "+"At MSG_STOP_SERVER");  
                
                // Starts the new call when either the field or the singleton is missing. Otherwise
                // the request stays in nextConnectionRequest.
                if( controller == null || CallController.getInstance() == null)
                {
                    controller = null;
                    Logger2.logInfo("XMPPClient "+"going start MSG_START_P2P_ACTIVITY"); 
                    contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);  
                    // Hand-off order: connectionInfo takes the request and the pending slot is
                    // cleared before startP2PActivity runs.
                    connectionInfo = nextConnectionRequest;   
                    nextConnectionRequest = null;                  
                    startP2PActivity();
                }
    }
    
    
   
   private void stopCurrentCallStartNewCall(ConnectionDetails lConnectionDetails, int activityResult){
                
                Logger2.logError("[KK] MSG_START_P2P_ACTIVITY start p2p activity lConnectionInfo.isInitiator() = " + lConnectionDetails.isInitiator());
               
                nextConnectionRequest = lConnectionDetails;              
                msgHandler.removeMessages(MSG_START_P2P_ACTIVITY); 
                Logger2.logInfo("XMPPClient "+"At MSG_STOP_SERVER");  
                
                // Stricter than setNextStartNewCall, because both must be null. Otherwise
                // forceStopCallListener receives activityResult, and the new request waits in
                // nextConnectionRequest.
                if( controller == null && CallController.getInstance() == null){
                   
                    controller = null;
                    Logger2.logInfo("XMPPClient "+"going start MSG_START_P2P_ACTIVITY"); 
                    contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);  
                    connectionInfo = nextConnectionRequest;   
                    nextConnectionRequest = null;                  
                    startP2PActivity();                 
                }
                else
                {
                    if(forceStopCallListener == null){                    
                        Logger2.assertCondition(false, "FIXME:: forceStopCallListener cannot be null");
                    }else{
                        forceStopCallListener.onForceStopCall(activityResult);
                    }
                }
    }
   
   
       
     public void p2pDetailsRecived(String callId, String [] allSettings, 
            String [] peerChanges, 
            String [] fpList ,
            String [] passwords,
            String [] algorithms,
            String [] passwordExpires,
            String idpList,  
            String type, 
            String uri,           
            String sid, 
            boolean callMember,
            boolean unused1,
            boolean skipMediaAdditions,
            boolean sameMediaProfile,
            boolean callHold,
            boolean removeUnmatchedMedia,
            boolean isStaticHost,
            boolean active,
            String  transportProfile,
            String  serverAddress        )       
     {
                // The arguments are copied into AccountSettings and posted as message 53, so the
                // rest of the handling runs on msgHandler's thread.
                AccountSettings accountSettings = new AccountSettings();
                
                accountSettings.callId = callId;
                accountSettings.serverIps = allSettings;
                accountSettings.serverPorts = peerChanges;
                accountSettings.users = fpList;
                accountSettings.p2pIds = passwords;
                accountSettings.p2pKeys = algorithms;
                accountSettings.turnIps = passwordExpires;
                accountSettings.callType = idpList ;
                
                accountSettings.timeStamp = type;
                accountSettings.peerCallEngineVersion = sid;                
                accountSettings.wifiTcp = callMember;               
                accountSettings.wifiP2p = unused1;               
                accountSettings.cellularTcp = skipMediaAdditions;  
                 
                accountSettings.cellularP2p = sameMediaProfile;               
                accountSettings.wifiNeedToSendPeerParams = callHold;               
                accountSettings.wifiNeedToWaitPeerParams = removeUnmatchedMedia; 
                accountSettings.cellularNeedToSendPeerParams = isStaticHost;               
                accountSettings.cellularNeedToWaitPeerParams = active;               
                accountSettings.wifiPeerParams = transportProfile;   
                accountSettings.cellularPeerParams = serverAddress;               
                           
              
                this.receivedServerPing(); 
              
                scheduleAlaramManagerWakupReceiver(); 
                Message msg = msgHandler.obtainMessage(MSG_RECEIVED_P2P_DETAILS, accountSettings);
                msgHandler.sendMessage(msg); 
                
                
                SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", 0);
                boolean audioCallValue = settings.getBoolean("applicableWalletCashback", false);
                // When cashback is applicable, uri must parse as a float. A null or non-numeric
                // value throws after message 53 has already been posted. The 0.25 default only
                // appears in the log.
                if( audioCallValue  ){
                    Logger2.logInfo("XMPPClient Eligiable for cashback "+uri+ "  check " +  settings.getFloat("walletCashbackPrice", 0.25F));
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putFloat("walletCashbackPrice",  Float.valueOf(uri));
                    editor.commit();
                }else{ 
                    Logger2.logInfo("XMPPClient Not eligiable for cashback");
                }
     }

    final class EntryState {
        public ModelEntry entry;
        public int code;
        public boolean flag;

        public EntryState(ModelEntry entry, int code, boolean flag) {
            this.entry = entry;
            this.code = code;
            this.flag = flag;
        }
    }

    final class LabeledFlag {
        public String label = "";
        public boolean flag = false;

        public LabeledFlag(String label, boolean flag) {
            this.label = label;
            this.flag = flag;
        }
    }

    final class ListingUpdate {
        public Listing listing;
        public String first;
        public String second;
        boolean flag;

        public ListingUpdate(Listing listing, String first, String second, boolean flag) {
            this.listing = listing;
            this.first = first;
            this.second = second;
            this.flag = flag;
        }
    }

    final class P2PDetails {
        public String callId;
        public String[] serverIPs;
        public String[] serverPorts;
        public String[] users;
        public String[] ids;
        public String[] keys;
        public String[] turnIps;
        public String callType;
        public String timeStamp;
        public String relayIp;
        public boolean isWifiTCP;
        public boolean isWifiP2P;
        public boolean isCellularTCP;
        public boolean isCellularP2P;
        public boolean isWifiNeedToSendPeerParams;
        public boolean isWifiNeedToWaitPeerParams;
        public boolean isCellularNeedToSendPeerParams;
        public boolean isCellularNeedToWaitPeerParams;
        public String wifiPeerParameters;
        public String cellularPeerParameters;
    }

    final class MutableStringTriple {
        public String first;
        public String second;
        public String third;
    }

    /*
     * Handles the connection details received for a call: resolves local and remote peer data,
     * matches them against pending call requests and any ongoing call, then starts, queues or
     * ends the call.
     */
    public void p2pDetailsRecivedCallback(String callId, String[] serverIPs, String[] serverPorts, String[] users, String[] ids, String[] keys, String[] tempIps, String callType, String timeStamp, String relayIp, int relayPort, int peercallEngineVersion, int maxBrTOSet, boolean isWifiTCP, boolean isWifiP2P, boolean isCellUlarTCP, boolean isCellularP2P, boolean isWifiNeedToSendPeerParams, boolean isWifiNeedToWaitPeerParams, boolean isCellularNeedToSendPeerParams, boolean isCellularNeedToWaitPeerParams, String wifPeerParameters, String cellularPeerParameters) {

        // Runs only when there is no current connection or this call id differs from the current
        // call's URL; a repeat delivery for the call already being served is only logged at the
        // else branch.
        if(connectionInfo == null || !callId.equals(connectionInfo.getCallDetail().getCallId())) {
        Logger2.logError("p2pDetailsRecived");

        int ports[] = new int[serverPorts.length];

        Logger2.logInfo("XMPPClient *********************************");
        Logger2.logInfo("XMPPClient  isWifiTCP = "+isWifiTCP+"  isWifiP2P = "+isWifiP2P);
        Logger2.logInfo("XMPPClient  isCellularTCP = "+isCellUlarTCP+"  isCellularP2P = "+isCellularP2P);
        Logger2.logInfo("XMPPClient  isWifiNeedSendConnectionType = "+isWifiNeedToSendPeerParams+"  isWifiNeedWaitConnectionType = "+isWifiNeedToWaitPeerParams);
        Logger2.logInfo("XMPPClient  isCellularNeedSendConnectionType = "+isCellularNeedToSendPeerParams+"  isCellularNeedWaitConnectionType = "+isCellularNeedToWaitPeerParams);
        Logger2.logInfo("XMPPClient  wifiPeerParams = "+ wifPeerParameters+"  cellularPeerParams = "+cellularPeerParameters);
        Logger2.logInfo("XMPPClient ********** server ips **********");
        printDetail(serverIPs);
        Logger2.logInfo("XMPPClient ********** server ports **********");
        printDetail(serverPorts);
        Logger2.logInfo("XMPPClient ********** users **********");
        printDetail(users);
        Logger2.logInfo("XMPPClient ********** p2p ids **********");
        printDetail(ids);
        Logger2.logInfo("XMPPClient ********** p2p keys **********");
        // the keys themselves are not logged
        Logger2.logInfo("XMPPClient p2p keys received = " + keys.length);
        Logger2.logInfo("XMPPClient ********** turn ips **********");
        printDetail(tempIps);

        Logger2.logInfo("XMPPClient *********************************");

        SharedPreferences sharedPrefs = baseContext.getSharedPreferences("Cliyp", baseContext.MODE_PRIVATE);

        String localPeerID = sharedPrefs.getString("p2p_id", null);
        String localPeerKey = sharedPrefs.getString("p2p_key", null);

        // Bit rates are stored as strings with a default of "0". Integer.valueOf throws
        // NumberFormatException on a stored value that is not numeric, and so does the port
        // parsing below.
        int localCellularStartBitRate2G = Integer.valueOf(sharedPrefs.getString("cellularStartBitRate2G", "0"));
        int localCellularStartBitRate3G = Integer.valueOf(sharedPrefs.getString("cellularStartBitRate3G", "0"));
        int localCellularStartBitRate4G = Integer.valueOf(sharedPrefs.getString("cellularStartBitRate4G", "0"));
        int localWifiStartBitRate = Integer.valueOf(sharedPrefs.getString("wifiStartBitRate", "0"));

		/*
         * Local Peer Data
		 */
        String localUserTURNIP = null;

		/*
		 * Remote Peer Data
		 */
        String remotePeerUser = null;
        String remotePeerHost = "";
        String remotePeerID = null;
        String remotePeerKey = null;
        String remoteUserTURNIP = null;
        String remoteUserCoverUrl;

        String remoteUserStatusCode;

        boolean isAudioCall;
        boolean isVideoCall;

        // The match is case-sensitive, so any call type other than exactly "Audio" is handled as
        // video.
        if (callType.equals("Audio")) {
            isAudioCall = true;
            isVideoCall = false;
        } else {
            isAudioCall = false;
            isVideoCall = true;
        }

        Logger2.logInfo("XMPPClient callType isAudioOnly = " + isAudioCall);

        for (int i = 0; i < serverPorts.length; i++) {
            ports[i] = Integer.valueOf(serverPorts[i]);
        }

        // the first id that is not the local one belongs to the remote peer
        for (int iterator = 0; iterator < ids.length; iterator++) {
            if (!localPeerID.equals(ids[iterator])) {
                remotePeerID = ids[iterator];
                break;
            }
        }

        for (int iterator = 0; iterator < keys.length; iterator++) {
            if (!localPeerKey.equals(keys[iterator])) {
                remotePeerKey = keys[iterator];
                break;
            }
        }

        // There is no break here, so the last non-local user wins. Local users are matched by the
        // bare name before "@". For "alice@example", the user is "alice" and the host is
        // "example"; without "@", the host is "". tempIps is read at the same index, so it must be
        // at least as long as users.
        for (int iterator = 0; iterator < users.length; iterator++) {
            String tempId = users[iterator];
            String[] tempArrray = tempId.split("@");
            String finalUser;

            if (tempArrray.length > 1) {
                finalUser = tempArrray[0];
            } else {
                finalUser = tempId;
            }

            tempId = finalUser;

            if (myID.equals(tempId)) {
                localUserTURNIP = tempIps[iterator];

            } else {
                tempArrray = users[iterator].split("@");

                if (tempArrray.length > 1) {
                    remotePeerUser = tempArrray[0];
                    remotePeerHost = tempArrray[1];
                } else {
                    remotePeerUser = users[iterator];
                    remotePeerHost = "";
                }

                remoteUserTURNIP = tempIps[iterator];

            }
        }

        Logger2.logInfo("XMPPClient localPeerUser = " + myID);
        Logger2.logInfo("XMPPClient localPeerHost = " + ServerConfig.xmppHost);
        Logger2.logInfo("XMPPClient localPeerID = " + localPeerID);
        Logger2.logInfo("XMPPClient localPeerKey set = " + (localPeerKey != null));
        Logger2.logInfo("XMPPClient localUserTurnIp = " + localUserTURNIP);
        Logger2.logInfo("XMPPClient localWifiStartBitRate = " + localWifiStartBitRate);
        Logger2.logInfo("XMPPClient localCellularStartBitRate2G = " + localCellularStartBitRate2G);
        Logger2.logInfo("XMPPClient localCellularStartBitRate3G = " + localCellularStartBitRate3G);
        Logger2.logInfo("XMPPClient localCellularStartBitRate4G = " + localCellularStartBitRate4G);
        Logger2.logInfo("XMPPClient remotePeerUser = " + remotePeerUser);
        Logger2.logInfo("XMPPClient remotePeerHost = " + remotePeerHost);
        Logger2.logInfo("XMPPClient remotePeerID = " + remotePeerID);
        Logger2.logInfo("XMPPClient remotePeerKey set = " + (remotePeerKey != null));
        Logger2.logInfo("XMPPClient remoteUserTurnIp = " + remoteUserTURNIP);
        Logger2.logInfo("XMPPClient callType = " + callType);
        Logger2.logInfo("XMPPClient callEngineVersion = " + peercallEngineVersion);

        long currTime = System.currentTimeMillis() / 1000;    //Must Convert to seconds

        Logger2.logInfo("XMPPClient server time = " + timeStamp);

        // Both times are in seconds. For example, with now = 1000, timeStamp = 950 and an offset
        // of 10, the difference is 40, which is under 90, so the call proceeds. A difference of 90
        // or more drops it as old.
        long timeDiffWithServer = currTime - Long.valueOf(timeStamp) - timeOffsetWithServer;

        Logger2.logInfo("XMPPClient timeOffsetWithServer = " + timeOffsetWithServer + " difference with call timestamp = " + timeDiffWithServer);

        ContactKey contactKey = new ContactKey(remotePeerUser, remotePeerHost);
        Listing contact = friendsDataBase.getContactById(contactKey);

        // For an unknown contact, the user name stands in as the cover URL and the status is
        // "N/A".
        if (contact == null) {
            remoteUserCoverUrl = remotePeerUser;
            remoteUserStatusCode = "N/A";
        } else {
            Logger2.logInfo("XMPPClient remotePeerHost = " + remotePeerHost + " According DB Host = " + contact.getHost());

            // A type 4 contact is moved to members. The join notification is shown only if the
            // move succeeded, but the roster is refreshed either way.
            if (contact.getContactType() == 4) {
                if (friendsDataBase.moveContactAsMember(contactKey)) {
                    Logger2.logInfo("XMPPClient here p2pDetailsRecivedCallback for " + remotePeerUser);
                    showJoinedCliypFriendNotification(contactKey);
                }
                rosterCompletedHandler();
            }

            // The stored host is compared with the artist field and updated when it differs from
            // the host in the user string.
            if (!remotePeerHost.equals(contact.getHost())) {
                friendsDataBase.updateContactHost(contactKey);
                rosterCompletedHandler();
            }

            remoteUserCoverUrl = contact.getNickName();
            remoteUserStatusCode = contact.getGroupId();
        }

        CallInfo descriptor = null;
        int pendingReqId = -1;

        // The pending list is read and trimmed under its own lock. Keys are copied to an array
        // first. Only type 6 requests matching both the remote user and this call id count; the
        // last match wins and replaces the status code with the request's path.
        synchronized (processingRequests) {
            if (processingRequests.size() > 0) {
                Set<Integer> processingSet = processingRequests.keySet();

                Integer[] reqIds = processingSet.toArray(new Integer[processingSet.size()]);

                for (int count = 0; count < reqIds.length; count++) {

                    ProcessingRequest processingReq = processingRequests.get(reqIds[count]);

                    switch (processingReq.requestType) {
                        case 6:
                            CallInfo pendingReqObj = (CallInfo) processingReq.payload;

                            if (remotePeerUser.equals(pendingReqObj.getContactId()) && callId.equals(pendingReqObj.getCallId())) {
                                descriptor = (CallInfo) processingReq.payload;
                                Logger2.logInfo("XMPPClient p2pDetailsRecivedCallback: found in pending list");
                                pendingReqId = reqIds[count];
                                remoteUserStatusCode = pendingReqObj.getGroupId();
                            }
                            break;

                        default:
                            break;
                    }
                }
                // The matched request is removed while the lock is still held, so it cannot be
                // matched twice.
                if (pendingReqId != -1) {
                    deleteRequestId(pendingReqId);
                }
            } else {
                descriptor = null;
            }
        }

        // The call id prefix before the first "_" names the caller. For "bob_123" with myID "bob",
        // this device is the initiator and takes the outgoing branch.
        String arr[] = callId.split("_");

        int self_call_status = CallStateListener.currentCallState(baseContext);

        int myNetworkType = NetworkStateListener.getInstance(baseContext).getActiveNetworkType();

        String networkType = NetworkStateListener.getNetworkName(myNetworkType);

        // Only "3g" keeps the 3G rate. "4g" uses the 4G rate, and every other network name, Wi-Fi
        // included, uses the 2G rate. The result stays in the 3G variable and is passed on as the
        // cellular start bit rate.
        if (!networkType.equals("3g")) {
            if (networkType.equals("4g")) {
                localCellularStartBitRate3G = localCellularStartBitRate4G;
            } else {
                // wifi network also
                localCellularStartBitRate3G = localCellularStartBitRate2G;
            }
        }

        int retVal;
        ConnectionDetails lConnectionInfo;

        if (arr[0].equals(myID)) {
            // The server timestamp is in seconds and is stored in milliseconds. Status 0 marks an
            // outgoing call.
            CallInfo callRecord = new CallInfo(remotePeerUser, remotePeerHost, remoteUserCoverUrl, callId, Long.valueOf(timeStamp) * 1000, 0, isAudioCall ? 0 : 1, true, remoteUserStatusCode, networkType);

            lConnectionInfo = new ConnectionDetails(serverIPs, ports, myID, ServerConfig.xmppHost, localPeerID, localPeerKey, localUserTURNIP, "N/A", remotePeerUser, remotePeerHost, remotePeerID, remotePeerKey, remoteUserTURNIP, remoteUserStatusCode, true, descriptor == null ? -1 : descriptor.getPosition(), isAudioCall, callRecord, isVideoCall, isVideoCall, isWifiTCP,
                    isWifiP2P, isCellUlarTCP, isCellularP2P, isWifiNeedToSendPeerParams, isWifiNeedToWaitPeerParams, isCellularNeedToSendPeerParams, isCellularNeedToWaitPeerParams, wifPeerParameters, cellularPeerParameters);

            lConnectionInfo.setLocalWifiStartBitRate(localWifiStartBitRate);
            lConnectionInfo.setLocalCellularStartBitRate(localCellularStartBitRate3G);

            retVal = friendsDataBase.accountTable.addCallRecord(callRecord);

            // An outgoing call whose id no longer matches lastCallId is treated as cancelled.
            // Forcing retVal to -12345 sends it into the "DB not allowed" branch, so nothing more
            // happens apart from releasing the wake lock. The call record has already been added
            // by this point.
            if (lastCallId == null || !lastCallId.equals(callId)) {
                Logger2.logInfo("XMPPClient Looks like user cancelled call");
                retVal = -12345;
            }

        } else {
            // An incoming call gets status 1 only when there is no current connection, the phone
            // is idle and the call is under 90 s old; otherwise it gets 2. The boolean argument is
            // false only for a fresh call with no current connection.
            CallInfo callRecord = new CallInfo(remotePeerUser, remotePeerHost, remoteUserCoverUrl, callId, Long.valueOf(timeStamp) * 1000, (connectionInfo == null && self_call_status == TelephonyManager.CALL_STATE_IDLE && timeDiffWithServer < 90) ? 1 : 2, isAudioCall ? 0 : 1, !(connectionInfo == null && timeDiffWithServer < 90), remoteUserStatusCode, networkType);

            lConnectionInfo = new ConnectionDetails(serverIPs, ports, myID, ServerConfig.xmppHost, localPeerID, localPeerKey, localUserTURNIP, "N/A", remotePeerUser, remotePeerHost, remotePeerID, remotePeerKey, remoteUserTURNIP, remoteUserStatusCode, false, descriptor == null ? -1 : descriptor.getPosition(), isAudioCall, callRecord, isVideoCall, isVideoCall, isWifiTCP,
                    isWifiP2P, isCellUlarTCP, isCellularP2P, isWifiNeedToSendPeerParams, isWifiNeedToWaitPeerParams, isCellularNeedToSendPeerParams, isCellularNeedToWaitPeerParams, wifPeerParameters, cellularPeerParameters);

            lConnectionInfo.setLocalWifiStartBitRate(localWifiStartBitRate);
            lConnectionInfo.setLocalCellularStartBitRate(localCellularStartBitRate3G);

            retVal = friendsDataBase.accountTable.addCallRecord(callRecord);
        }
        lConnectionInfo.setFreeDataDuration(Integer.valueOf(sharedPrefs.getInt("walletCashbackDuration", 0)));
        lConnectionInfo.setPeerCallEngineVersion(peercallEngineVersion);

        int activeNetwork = NetworkStateListener.getInstance(baseContext).getActiveNetworkType();

        // 3 is the Wi-Fi network type
        if (activeNetwork == 3) {
            // UDP is used exactly when the matching TCP flag is false.
            lConnectionInfo.setUseUDP(!isWifiTCP);
            lConnectionInfo.setUseP2P(isWifiP2P);
        } else {
            lConnectionInfo.setUseUDP(!isCellUlarTCP);
            lConnectionInfo.setUseP2P(isCellularP2P);
        }

        if (contact != null) {
            lConnectionInfo.getCallDetail().setQuality(contact.getPhotoPath());
        }

        Logger2.logError("[KK] " + "lConnectionInfo.isInitiator() = " + lConnectionInfo.isInitiator());

        // The analytic details are attached only when the row was added (rt == 0). The branches
        // below read them back to record the disconnect reason.
        StreamInfo streamInfo = new StreamInfo(lConnectionInfo.getCallDetail().getCallId(), 0, 0, networkType, 200, "Unknown", false, (long)0, "", Long.toString(0), Long.toString(0), 0, false);
        int rt = friendsDataBase.aliasTable.insertDetail(streamInfo);
        if (rt != 0) {
            Logger2.logInfo("XMPPClient ******* p2pDetailsRecivedCallback analytic ************** falied to add into DB");
        } else {
            lConnectionInfo.setAnalyticDetails(streamInfo);
        }

        boolean isLiveStreamOnGoing = false;
        boolean isSelfLiveStream = false;

        // A live stream counts as ongoing only when both the controller instance and its current
        // stream exist. It is this user's own stream when the owner's id equals myID.
        if (LiveStreamBroadcastController.getInstance() != null && LiveStreamBroadcastController.getLiveStreamSession() != null) {
            isLiveStreamOnGoing = true;
        }

        if (isLiveStreamOnGoing) {
            isSelfLiveStream = LiveStreamBroadcastController.getLiveStreamSession().getUserDetails().getUserId().equals(this.myID);
        }

        // The order of these branches sets the priority: a rejected record, then a stale call,
        // then a cellular call, then the user's own live stream, then an existing call. A new call
        // starts only when none of them apply; one that comes while watching a stream ends the
        // viewing first.
        if (retVal != 0) {
            Logger2.logInfo("XMPPClient DB not allowed to add record");
        } else if (timeDiffWithServer >= 90) {

            SharedPreferences appVisibilityPref = baseContext.getApplicationContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

            // The same "Cliyp" preferences file is read here and written through
            // appVisibilityPref. When the stored missed-call mark is later than this call, it is
            // moved to 10 ms before the call, so a call at 5000 ms stores 4990.
            long missedCallTimeStamp = sharedPrefs.getLong("missedCallFrom", 12345);
            long callTime = Long.valueOf(timeStamp) * 1000;

            Logger2.logInfo("missedCallTimeStamp = " + missedCallTimeStamp + "  callTime = " + callTime);

            if (missedCallTimeStamp > callTime) {

                SharedPreferences.Editor editor = appVisibilityPref.edit();
                Logger2.logInfo("XMPPClient KEY_MISSED_CALL_TIME = " + (callTime - 10));
                editor.putLong("missedCallFrom", (callTime - 10));
                editor.commit();
            }
            Logger2.logInfo("XMPPClient Dropping message due to old message in sec " + timeDiffWithServer);

            //updated analytic

            lConnectionInfo.getAnalyticDetails().setDisconnectReason("DroppingOldCall");
            lConnectionInfo.getAnalyticDetails().setDisconnected(true);
            rt = friendsDataBase.aliasTable.updateDetail(lConnectionInfo.getAnalyticDetails());

            // A result of -11 is logged as success, just like 0. The same check is repeated for
            // every disconnect reason below.
            if (-11 != rt && rt != 0) {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_DROPPING_OLD_CALL ************** failed");
            } else {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_DROPPING_OLD_CALL ************** sucess");
            }

            sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallState() == 0, lConnectionInfo.callDetail.getCallId(), myID, "DroppingOldCall", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");

            sendNotification();

        } else if (self_call_status != TelephonyManager.CALL_STATE_IDLE) {
            Logger2.logInfo("XMPPClient some phone call is going on ");

            //Missed call from point of caller
            if (!lConnectionInfo.isInitiator()) {
                //Missed Call
                handleShowMissCall();
            }

            sendCallEndMessage(33, lConnectionInfo.callDetail.getCallId(), new ContactKey(lConnectionInfo.callDetail.getContactId(), lConnectionInfo.callDetail.getHost()));

            //updated analytic
            lConnectionInfo.getAnalyticDetails().setDisconnectReason("CancelledCallDueToCellularCall");
            lConnectionInfo.getAnalyticDetails().setDisconnected(true);

            rt = friendsDataBase.aliasTable.updateDetail(lConnectionInfo.getAnalyticDetails());

            if (-11 != rt && rt != 0) {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED_CELLULAR ************** failed");
            } else {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED_CELLULAR ************** sucess");
            }

            sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallState() == 0, lConnectionInfo.callDetail.getCallId(), myID, "CancelledCallDueToCellularCall", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
        } else if (isSelfLiveStream) {
            Logger2.logInfo("XMPPClient some phone call is going on ");

            // record the call with status 2 as the user is busy on a live stream
            friendsDataBase.accountTable.updateCallRecord(new ContactKey(lConnectionInfo.callDetail.getContactId(), lConnectionInfo.callDetail.getHost()), lConnectionInfo.callDetail.getTimestamp(),
                    2, lConnectionInfo.isAudioOnly() ? 0 : 1);

            //Missed call from point of caller
            if (!lConnectionInfo.isInitiator()) {
                //Missed Call
                handleShowMissCall();
            }

            sendCallEndMessage(9, lConnectionInfo.callDetail.getCallId(), new ContactKey(lConnectionInfo.callDetail.getContactId(), lConnectionInfo.callDetail.getHost()));

            //updated analytic
            lConnectionInfo.getAnalyticDetails().setDisconnectReason("PeerBusyXMPP");
            lConnectionInfo.getAnalyticDetails().setDisconnected(true);

            rt = friendsDataBase.aliasTable.updateDetail(lConnectionInfo.getAnalyticDetails());
            if (-11 != rt && rt != 0) {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED SliQ Live ************** failed");
            } else {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_PEER_BUSY SliQ Live ************** sucess");
            }
            sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallState() == 0, lConnectionInfo.callDetail.getCallId(), myID, "PeerBusyXMPP", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
        } else if (connectionInfo != null) {
            // When both the current call and the new one were started here, the new call is ended
            // with code 33 and the current one keeps running.
            if (lConnectionInfo.isInitiator() && connectionInfo.isInitiator() == true) {
                Logger2.logInfo("XMPPClient looks like user pressed two contacts at a time, it already serving once");

                sendCallEndMessage(33, lConnectionInfo.callDetail.getCallId(), new ContactKey(lConnectionInfo.callDetail.getContactId(), lConnectionInfo.callDetail.getHost()));

                //updated analytic
                lConnectionInfo.getAnalyticDetails().setDisconnectReason("CancelledCallDueToPriorityCall");
                lConnectionInfo.getAnalyticDetails().setDisconnected(true);

                rt = friendsDataBase.aliasTable.updateDetail(lConnectionInfo.getAnalyticDetails());

                if (-11 != rt && rt != 0) {
                    Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED_PRIORITY ************** failed");
                } else {
                    Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED_PRIORITY ************** sucess");
                }
                sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallState() == 0, lConnectionInfo.callDetail.getCallId(), myID, "CancelledCallDueToPriorityCall", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
            } else if (connectionInfo != null && (lConnectionInfo.getCallDetail().getContactId().equals(connectionInfo.getCallDetail().getContactId()))) {
                if (controller != null && controller.isCallInProgress()) {
                    setNextStartNewCall(lConnectionInfo);
                } else if (lConnectionInfo.isInitiator() == false && connectionInfo.isInitiator() == false) {
                    ConnectionDetails oldConnectionInfo = connectionInfo;
                    stopCurrentCallStartNewCall(lConnectionInfo, 36);
                    sendCallEndMessage(36, oldConnectionInfo.callDetail.getCallId(), new ContactKey(oldConnectionInfo.callDetail.getContactId(), oldConnectionInfo.callDetail.getHost()));
                } else if (forceStopCallListener != null) {

                    Logger2.logInfo("XMPPClient Allowing auto accept");
                    connectionInfo.setAllowAutoAccept(true);

                    forceStopCallListener.onCallMerged();
                    sendCallEndMessage(33, lConnectionInfo.callDetail.getCallId(), new ContactKey(lConnectionInfo.callDetail.getContactId(), lConnectionInfo.callDetail.getHost()));

                    //updated analytic
                    lConnectionInfo.getAnalyticDetails().setDisconnectReason("CallMerged");
                    lConnectionInfo.getAnalyticDetails().setDisconnected(true);

                    rt = friendsDataBase.aliasTable.updateDetail(lConnectionInfo.getAnalyticDetails());

                    if (-11 != rt && rt != 0) {
                        Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CALL_MERGED ************** failed");
                    } else {
                        Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CALL_MERGED ************** sucess");
                    }

                    sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallState() == 0, lConnectionInfo.callDetail.getCallId(), myID, "CallMerged", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
                } else {
                    ConnectionDetails oldConnectionInfo = connectionInfo;
                    stopCurrentCallStartNewCall(lConnectionInfo, 36);
                    sendCallEndMessage(36, oldConnectionInfo.callDetail.getCallId(), new ContactKey(oldConnectionInfo.callDetail.getContactId(), oldConnectionInfo.callDetail.getHost()));
                }

            } else {
                // A different contact: a new outgoing call replaces the current one when there is
                // no controller or its call status is 2 or lower, and the old call is ended with
                // 33. Anything else is treated as busy.
                if ((lConnectionInfo.isInitiator() == true) && CallController.getInstance() == null) {
                    ConnectionDetails oldConnectionInfo = connectionInfo;
                    stopCurrentCallStartNewCall(lConnectionInfo, 36);
                    sendCallEndMessage(33, oldConnectionInfo.callDetail.getCallId(), new ContactKey(oldConnectionInfo.callDetail.getContactId(), oldConnectionInfo.callDetail.getHost()));
                } else if ((lConnectionInfo.isInitiator() == true) && CallController.getInstance() != null && CallController.getInstance().getCallState().getStatus() <= 2) {
                    ConnectionDetails oldConnectionInfo = connectionInfo;
                    stopCurrentCallStartNewCall(lConnectionInfo, 36);
                    sendCallEndMessage(33, oldConnectionInfo.callDetail.getCallId(), new ContactKey(oldConnectionInfo.callDetail.getContactId(), oldConnectionInfo.callDetail.getHost()));
                } else {
                    Logger2.logError("lConnectionInfo.isInitiator() = " + lConnectionInfo.isInitiator());
                    Logger2.logError("retVal = " + retVal);
                    if (CallController.getInstance() != null) {
                        Logger2.logError("CallController.getInstance() = " + CallController.getInstance());
                        if (CallController.getInstance() != null) {
                            Logger2.logError("CallController.getInstance().getCallState().getStatus() = " + CallController.getInstance().getCallState().getStatus());
                        } else {
                            Logger2.logError("CallController.getInstance() is null");
                        }
                    } else {
                        Logger2.logError("CallController.getInstance() is null");
                    }

                    Logger2.logError("lConnectionInfo.getCallDetail().getContactId().equals(connectionInfo.getCallDetail().getContactId()) = " + (lConnectionInfo.getCallDetail().getContactId().equals(connectionInfo.getCallDetail().getContactId())));
                    Logger2.logInfo("XMPPClient failed to start call");

                    if (connectionInfo != null) {
                        Logger2.logInfo("XMPPClient some call is going on ");

                        handleShowMissCall();

                        // The end message and analytics are sent only when the new call's key and
                        // host are both present.
                        if (lConnectionInfo.callDetail != null && lConnectionInfo.callDetail.getContactId() != null && lConnectionInfo.callDetail.getHost() != null) {
                            sendCallEndMessage(33, lConnectionInfo.callDetail.getCallId(), new ContactKey(lConnectionInfo.callDetail.getContactId(), lConnectionInfo.callDetail.getHost()));

                            //updated analytic
                            lConnectionInfo.getAnalyticDetails().setDisconnectReason("BusyInOtherCall");
                            lConnectionInfo.getAnalyticDetails().setDisconnected(true);

                            rt = friendsDataBase.aliasTable.updateDetail(lConnectionInfo.getAnalyticDetails());
                            if (-11 != rt && rt != 0) {
                                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_BUSY_IN_OTHER_CALL ************** failed");
                            } else {
                                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_BUSY_IN_OTHER_CALL ************** sucess");
                            }
                            sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallState() == 0, lConnectionInfo.callDetail.getCallId(), myID, "BusyInOtherCall", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
                        }
                    }
                }
            }
        } else {
            Logger2.logError("[KK] MSG_START_P2P_ACTIVITY start p2p activity");

            // This must be assigned before the relay and peer-param steps, which read
            // connectionInfo.
            connectionInfo = lConnectionInfo;

            if (relayIp != null) {
                connectionInfo.setRemoteRelayIP(relayIp);
                connectionInfo.setRemoteRelayPort(relayPort);
                connectionInfo.setMaxBrToSet(maxBrTOSet);
            }
            // By operator precedence, the Wi-Fi flag counts only while Wi-Fi is connected, but the
            // cellular flag counts on any network. The wait check below follows the same rule.
            if ((DevUtil.isWifiConnected(baseContext) && connectionInfo.isWifiNeedSendPeerParams()) || connectionInfo.isCellularNeedSendPeerParams())

            {

                connectionInfo.setSentPeerDetails(false);
            }


            if ((DevUtil.isWifiConnected(baseContext) && connectionInfo.isWifiNeedWaitPeerParams()) || connectionInfo.isCellularNeedWaitPeerParams())

            {
                //check cache if we received connection details
                if (peerParamsMap.get(connectionInfo.getCallDetail().getCallId()) != null) {
                    updateConnectionInfoWithPeerParams(connectionInfo, peerParamsMap.get(connectionInfo.getCallDetail().getCallId()));

                    contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);

                    connectionInfo.setWaitPeerDetails(false);
                    //handle case from cache
                    Logger2.logInfo("XMPPClient params cached is avilable so using");
                } else {

                    connectionInfo.setWaitPeerDetails(true);
                    contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);

                    Message msg = msgHandler.obtainMessage(MSG_WAIT_CALL_PARAMS, connectionInfo.getCallDetail().getCallId());

                    msgHandler.sendMessageDelayed(msg, 30 * 1000);
                }

            }
            if (isLiveStreamOnGoing && !isSelfLiveStream) {
                LiveStreamBroadcastController.getInstance().getErrorCallback().onViewerError(-100);

                msgHandler.sendEmptyMessageDelayed(MSG_START_P2P_ACTIVITY, 1000);
            } else {
                startP2PActivity();
            }
        }

        // Stack frame 2 is the caller of this method; its name and line are passed to
        // releaseWakeLock.
        releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
    } else{
        Logger2.logError("call already started may be relay details are received");
    }
    }

  private void startCallRequest(CallInfo request)
  {
    Logger2.logInfo("XMPPClient starting call contactID = " + request.getContactId() + " callerID = " + request.getCallId());
    // request type 6 is an outgoing call
    Integer requestId = placeRequestAtProcessingRequests(6, request);
    // The processing request id travels as the stanza id so that the reply can be matched. Media
    // type 0 is sent as "Audio" and any other value as "Video".
    sendCallRequest(request.getContactId() + "@" + request.getHost(), request.getCallId(), requestId.toString(), request.getCallType() == 0 ? "Audio" : "Video", "3");
    // lastCallId holds the call's URL. stopCall clears it.
    this.lastCallId = request.getCallId();
    Logger2.logInfo("XMPPClient processingRequests count = " + this.processingRequests.size());
  }

  public void blockContactRequest(ContactKey contact)
  {
    // Block requests are dropped, not queued, unless the status is 0.
    if (this.loginStatus != 0) {
      Logger2.logInfo("XMPPClient skipping block contact because user is not in login state");
    } else {
      Logger2.logInfo("XMPPClient going to block contactID = " + contact.id);
      Integer requestId = placeRequestAtProcessingRequests(11, contact);
      blockContact(contact.id + "@" + contact.host, requestId.toString());
      Logger2.logInfo("XMPPClient processingRequests count = " + this.processingRequests.size());
    }
  }

  public void unblockContactRequest(ContactKey contact)
  {
    // Unblock requests are dropped, not queued, unless the status is 0.
    if (this.loginStatus != 0) {
      Logger2.logInfo("XMPPClient skipping unblock contact because user is not in login state");
    } else {
      Logger2.logInfo("XMPPClient going to unblock contactID = " + contact.id);
      Integer requestId = placeRequestAtProcessingRequests(12, contact);
      unblockContact(contact.id + "@" + contact.host, requestId.toString());
      Logger2.logInfo("XMPPClient processingRequests count = " + this.processingRequests.size());
    }
  }

  public void getBlockedContactsRequest()
  {
    Logger2.logInfo("XMPPClient going to retrive blocked contacts list");
    // Unlike block and unblock, this is sent whatever the login status. The request is tracked as
    // type 13 with no payload.
    retriveBlockedContacts(placeRequestAtProcessingRequests(13, null).toString());
    Logger2.logInfo("XMPPClient processingRequests count = " + this.processingRequests.size());
  }

  public void registerSliqLiveCoinsExchangeListener(ListRefreshCallback coinExchangeListener)
  {
    this.coinExchangeListener = coinExchangeListener;
  }

  public void registerSliqLiveProfileListener(SliqLiveUserDetailsListener profileListener)
  {
    this.profileListener = profileListener;
  }

  public void registerCallListener(SessionListener callListener)
  {
    this.callListener = callListener;
  }

  public void unRegisterCallListener()
  {
    this.callListener = null;
  }

  public void registerChatListener(StanzaFilter chatListener)
  {
    this.chatListener = chatListener;
  }

  public void unRegisterChatListener()
  {
    this.chatListener = null;
  }

  public boolean isMinimizedBeforeCall()
  {
    return this.isMinimizedBeforeCall;
  }

  public void setMinimizedBeforeCall(boolean flag)
  {
    this.isMinimizedBeforeCall = flag;
  }

  public boolean isScreenLockedBeforeCall()
  {
    return this.isScreenLockedBeforeCall;
  }

  public void setScreenLockedBeforeCall(boolean flag)
  {
    this.isScreenLockedBeforeCall = flag;
  }

  // Returns 0 when the call is placed, 1 when busy with another call, 2 for an invalid contact,
  // 3 when already in a call with this contact and -1 when calling oneself.
  public int startCall(ContactKey contactId, String ownerId, SessionListener callListener, int duration, boolean listenOnly, String ownerName)
  {
    int result = 0;

    // A null id, or one of 4 characters or fewer, counts as an invalid contact.
    if ((contactId == null) || (contactId.id == null) || (contactId.id.length() <= 4))
    {
      result = 2;
    }
    else if ((CallController.getInstance() != null) && (CallController.getInstance().getCallState().getStatus() > 2))
    {
      String pCallId = getInstanse().getConnectionDetails().getCallDetail().getContactId();
      Logger2.logNotice("XMPPClient  Running call > connecting.  Running call id  = " + pCallId + " New call COnatct Id = " + contactId.id);
      if ((pCallId != null) && (pCallId.equals(contactId.id))) {
        Logger2.logNotice("XMPPClient  Trying to call X ,But you are already in call with X");
        result = 3;
        // If a call with the same contact is already running, the service is stopped through
        // msgHandler when the controller asks for it.
        if (CallController.getInstance().shouldStopService()) {
          this.msgHandler.post(new Runnable() {
            public void run() {
              Logger2.logError("Stopping service in startCall");
              Intent i = new Intent(XMPPClient.this.baseContext, CallService.class);
              i.putExtra("stop_service", true);
              XMPPClient.this.baseContext.startService(i);
            }
          });
        }
      } else {
        Logger2.logNotice("XMPPClient  Trying to call X. But You are already in call with Y");

        result = 1;
      }
    }
    else if ((CallController.getInstance() != null) && (CallController.getInstance().getCallState().getStatus() > 0) && (CallController.getInstance().getCallState().getStatus() <= 2))
    {
      String pCallId = getInstanse().getConnectionDetails().getCallDetail().getContactId();
      Logger2.logNotice("XMPPClient Call starting or connecting . current call contact id  = " + pCallId + " New call Conatct Id = " + contactId.id);
      if ((pCallId != null) && (pCallId.equals(contactId.id))) {
        Logger2.logNotice("XMPPClient  Trying to call X ,But you are already in call with X");

        // If the same contact is still connecting, the existing call screen is brought forward
        // instead of starting a second call.
        Intent intent = new Intent(this.baseContext, CallActivityNew.class);
        intent.setFlags(343932928);
        this.baseContext.startActivity(intent);
        result = 3;
      } else {
        Logger2.logNotice("XMPPClient  Trying to call X. But You are already in call with Y");

        result = 1;
      }
    }
    else {
      Logger2.logError("[KK] startCall audioOnly = " + listenOnly);
      if ((this.myID != null) && (this.myID.equals(contactId.id)))
        result = -1;
      // -1000 means no call request is waiting
      else if (getRequestIdForRequestType(6).intValue() != -1000)
      {
        Logger2.logInfo("There is a pending call so dropping this call");
        // Only one outgoing call request may wait in processingRequests.
        result = 1;
      }
      else
      {
        // myID must be set before the call id is built as myID + "_" + millis. For example, "u1"
        // at 5000 ms gives "u1_5000".
        if (this.myID == null) {
          initMyIdDetails();
        }
        Listing data = this.friendsDataBase.getContactByGroup(contactId, ownerId);
        String avatar = contactId.host;
        String score = "N/A";
        Logger2.logError("XMPPClient libphone: displayName = " + ownerName);
        // A stored listing overrides the display name, avatar and score. Without one, avatar is
        // the contact host and score is "N/A".
        if (data != null) {
          ownerName = data.getNickName();
          avatar = data.getHost();
          score = data.getGroupId();
        }
        int nettworkType = NetworkStateListener.getInstance(this.baseContext).getActiveNetworkType();
        String networkName = NetworkStateListener.getInstance(this.baseContext).getNetworkName(nettworkType);
        CallInfo request = new CallInfo(contactId.id, avatar, ownerName, this.myID + "_" + System.currentTimeMillis(), System.currentTimeMillis(), 0, listenOnly ? 0 : 1, true, score, networkName);

        // listenOnly gives 0 here and in the media type, and 1 otherwise. The duration argument is
        // stored through setPosition.
        request.setCallType(listenOnly ? 0 : 1);
        request.setPosition(duration);
        // If not logged in, the call is parked for after login and retry type 5 is queued.
        // stopCall can still drop it.
        if (this.loginStatus == 0) {
          Logger2.logInfo("XMPPClient  sending call againg for MSG_TYPE_START_CALL");
          startCallRequest(request);
        }
        else {
          this.callRequestdetailsForAfterLogin = request;
          placeRequestForTryAgain(5);
        }
        // The listener is replaced only when a call is accepted. Rejected attempts keep the
        // previous one.
        this.callListener = callListener;
        result = 0;
      }
    }
    return result;
  }

  public int stopCall(String callId)
  {
    Logger2.logInfo("XMPPClient stopCall: requesing canceling call " + callId);
    CallInfo cancelledCallInfo = null;
    // The request map is guarded by its own monitor. The end message and analytic log are sent
    // only after the lock is released.
    synchronized (this.processingRequests) {
      if (this.processingRequests.size() > 0) {
        Set keys = this.processingRequests.keySet();
        // The keys are copied to an array first so that deleteRequestId can change the map inside
        // the loop. The loop has no break, so every queued call request whose contact id equals
        // callId is removed, not just the first.
        Object[] keysArray = keys.toArray(new Object[keys.size()]);

        for (int i = 0; i < keysArray.length; i++) {
          ProcessingRequest request = this.processingRequests.get(keysArray[i]);
          switch (request.requestType) {
          case 6:
            CallInfo callInfo = (CallInfo)request.payload;
            if (callId.equals(callInfo.getContactId())) {
              storePendingCallForAnalyticLog("CallCancelled");
              Logger2.logInfo("XMPPClient stopCall: found in pending list");

              deleteRequestId((Integer)keysArray[i]);
              cancelledCallInfo = callInfo;
            }
            break;
          default:
            Logger2.logInfo("XMPPClient stopCall: not a call massage in queue");
          }
        }
      }
      else {
        Logger2.logInfo("XMPPClient stopCall: no massage in queue");
      }
    }
    if (cancelledCallInfo != null) {
      checkAndSendAnalyticLog();
      sendCallEndMessage(34, cancelledCallInfo.getCallId(), new ContactKey(cancelledCallInfo.getContactId(), cancelledCallInfo.getHost()));
    }
    // callId is compared with the contact id (getContactId), not the call id, so it must not be null.
    if ((this.pendingCall != null) && (callId.equals(this.pendingCall.getContactId()))) {
      Logger2.logInfo("XMPPClient stopCall: found in pending pendingCall and stopping it become null");

      sendCallEndMessage(34, this.pendingCall.getCallId(), new ContactKey(this.pendingCall.getContactId(), this.pendingCall.getHost()));
      this.pendingCall = null;
    }
    // A call parked until login is dropped whatever callId was passed, because at most one such
    // call exists.
    if (this.callRequestdetailsForAfterLogin != null) {
      Logger2.logInfo("XMPPClient stopCall: found in pending callRequestdetailsForAfterLogin and stopping it become null");
      this.callRequestdetailsForAfterLogin = null;
    }
    this.lastCallId = null;

    return 0;
  }

  public ContactIdListener getSendContactIdToServerListener()
  {
    return this.sendContactIdToServerListener;
  }

  public void setSendContactIdToServerListener(ContactIdListener sendContactIdToServerListener) {
    this.sendContactIdToServerListener = sendContactIdToServerListener;
  }

  public AuthCodeListener getSendAuthenticationCodeToServerListener() {
    return this.sendAuthenticationCodeToServerListener;
  }

  public void setSendAuthenticationCodeToServerListener(AuthCodeListener sendAuthenticationCodeToServerListener) {
    this.sendAuthenticationCodeToServerListener = sendAuthenticationCodeToServerListener;
  }

  public ConnectionDetails getConnectionDetails() {
    return this.connectionInfo;
  }

  public void launchCallActivity()
  {
    if (this.connectionInfo != null) {
      Intent i = new Intent();
      i.setFlags(343932928);
      i.setClass(this.baseContext, CallActivityNew.class);
      this.baseContext.startActivity(i);
    }
  }

  public void launchCallRestartActivity() {
    if (this.connectionInfo != null) {
      Intent i = new Intent();
      i.setFlags(343932928);
      i.setClass(this.baseContext, ReconnectCallActivity.class);
      this.baseContext.startActivity(i);
    }
  }

  public void startCallActivity()
  {
    Logger2.logError("[KK] startCallActivity");
    // The history entry is written before anything else and needs connectionInfo to be set.
    // Initiator maps to 0 and receiver to 1. Audio-only maps to 0 and video to 1.
    this.friendsDataBase.accountTable.updateCallRecord(new ContactKey(this.connectionInfo.callDetail.getContactId(), this.connectionInfo.callDetail.getHost()), this.connectionInfo.callDetail.getTimestamp(), this.connectionInfo.isInitiator() ? 0 : 1, this.connectionInfo.isAudioOnly() ? 0 : 1);

    if (this.callListener != null) {
      this.callListener.callRequestCompleted();
    }
    if (CallStateListener.currentCallState(this.baseContext) != 0)
    {
      Logger2.logInfo("XMPPClient some phone call is going on ");
      ConnectionDetails tempConnection = this.connectionInfo;
      if (this.forceStopCallListener != null) {
        this.forceStopCallListener.onForceStopCall(35);
      }
      // Only incoming calls are refused while a phone call is active. An outgoing call only
      // notifies the force-stop listener.
      if ((tempConnection != null) && (!tempConnection.isInitiator())) {
        this.msgHandler.sendEmptyMessage(MSG_SHOW_MISSED_CALL);
        int networkType = NetworkStateListener.getInstance(this.baseContext).getActiveNetworkType();
        String networkName = NetworkStateListener.getInstance(this.baseContext).getNetworkName(networkType);
        StreamInfo streamInfo = new StreamInfo(tempConnection.getCallDetail().getCallId(), 0.0F, 0L, networkName, 200, "BusyInOtherCall", false, 0L, "", Long.toString(0L), Long.toString(0L), 0, false);

        streamInfo.setSentWebXmpp(true);
        if (this.friendsDataBase.aliasTable.insertDetail(streamInfo) != 0) {
          Logger2.logInfo("XMPPClient ******* startCallActivity analytic ************** falied to add into DB");
        }

        sendCallDisconnectLogToServer(tempConnection.callDetail.getCallState() == 0, tempConnection.callDetail.getCallId(), this.myID, "CancelledCallDueToCellularCall", "0", "0", networkName, "", "0", Boolean.valueOf(false), "0", "0", "0", "false", "N/A", "0");

        sendCallEndMessage(33, tempConnection.callDetail.getCallId(), new ContactKey(tempConnection.callDetail.getContactId(), tempConnection.callDetail.getHost()));

        // With no force-stop listener, this class tears the call down itself. It cancels message
        // 79, drops the connection, clears the peer params and releases the permit that
        // startP2PActivity acquired. Otherwise the listener told about 35 owns the teardown.
        if (this.forceStopCallListener == null) {
          this.contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);
          this.connectionInfo = null;
          this.peerParamsMap.clear();
          this.continueReadingContacts.release();
          Logger2.logInfo("XMPPClient startCallActivity: continueReadingContacts released");
        }
      }
    }
    else
    {
      setCallActivityStarted(true);
      PowerManager pm = (PowerManager)this.baseContext.getSystemService("power");

      // The screen counts as locked when it is off.
      this.connectionInfo.setInitalScrenLocked(!pm.isScreenOn());
      // A push launch forces the minimized flag once, and the marker is then cleared.
      if (this.launchedMainScreenFragmentDueToPush) {
        this.connectionInfo.setInitalMinimized(true);
        this.launchedMainScreenFragmentDueToPush = false;
      } else {
        this.connectionInfo.setInitalMinimized(!DevUtil.isCallAppOnTop(this.baseContext));
      }

      Logger2.logError(new StringBuilder().append("isScreenLocked = ").append(pm.isScreenOn()).append(" isInitalMinimized = ").append(!DevUtil.isCallAppOnTop(this.baseContext)).toString());

      Logger2.logError("Launch call Activity UI started = " + uiStarted);
      // Together these branches launch the screen unless the UI is started and the connection has
      // been dropped. launchCallActivity does nothing without a connection either way.
      if ((uiStarted) && (this.connectionInfo != null))
        launchCallActivity();
      else if (!uiStarted)
        launchCallActivity();
    }
  }

  private void startP2PActivity()
  {
    Logger2.logError("[KK] startP2PActivity ");
    if (this.connectionInfo != null) {
      Logger2.logInfo("XMPPClient  isWifiTCP = " + this.connectionInfo.isWifiTCP() + "  isWifiP2P = " + this.connectionInfo.isWifiP2P());
      Logger2.logInfo("XMPPClient  isCellularTCP = " + this.connectionInfo.isCellularTCP() + "  isCellularP2P = " + this.connectionInfo.isCellularP2P());
      Logger2.logInfo("XMPPClient  isWifiNeedSendConnectionType = " + this.connectionInfo.isWifiNeedSendPeerParams() + "  isWifiNeedWaitConnectionType = " + this.connectionInfo.isWifiNeedWaitPeerParams());
      Logger2.logInfo("XMPPClient  isCellularNeedSendConnectionType = " + this.connectionInfo.isCellularNeedSendPeerParams() + "  isCellularNeedWaitConnectionType = " + this.connectionInfo.isCellularNeedWaitPeerParams());

      Logger2.logInfo("XMPPClient  wifiPeerParams = " + this.connectionInfo.getWifiPeerParams() + "  cellularPeerParams = " + this.connectionInfo.getCellularPeerParams());

      // When the active network type is 3, the Wi-Fi send flag decides. Otherwise the cellular
      // flag does. Either way isSentPeerDetails lets the parameters go out at most once.
      if ((NetworkStateListener.getInstance(this.baseContext).getActiveNetworkType() == 3) && (this.connectionInfo.isWifiNeedSendPeerParams())) {
        if (!this.connectionInfo.isSentPeerDetails()) {
          sendPeerParams();
        }
      }
      else if ((this.connectionInfo.isCellularNeedSendPeerParams()) && (!this.connectionInfo.isSentPeerDetails())) {
        sendPeerParams();
      }

      // If this side still waits for the peer's parameters, the start is skipped.
      if ((((this.connectionInfo.isWifi()) && (this.connectionInfo.isWifiNeedWaitPeerParams())) || ((!this.connectionInfo.isWifi()) && (this.connectionInfo.isCellularNeedWaitPeerParams()))) && (this.connectionInfo.isWaitPeerDetails()))
      {
        Logger2.logError("[KK] MSG_START_P2P_ACTIVITY  skipping start p2p activity");
      } else {
        // The receiver holds a wake lock of level 1 (PARTIAL_WAKE_LOCK), and connectionInfo keeps
        // it.
        if (!this.connectionInfo.isInitiator()) {
          PowerManager pm = (PowerManager)this.baseContext.getSystemService("power");
          this.connectionInfo.setWakeLock(pm.newWakeLock(1, "This is for receiver"));
          this.connectionInfo.getWakeLock().acquire();
        }
        Logger2.logError("start remote here");
        // A non-null controller means a call is already running, so a second setup is skipped.
        if (this.controller == null) {
          Logger2.logError("111 start remote here");
          try {
            Logger2.logInfo("XMPPClient startP2PActivity: continueReadingContacts acquiring");
            // This blocks the client thread until a permit is free, so only one call setup holds
            // it at a time. An interrupt is logged and setup goes on without the permit.
            this.continueReadingContacts.acquire();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          this.controller = new CallController();
          Logger2.logError("122 start remote here");
          CallController.getInstance().init(this.baseContext.getApplicationContext(), getConnectionDetails().isAudioOnly());

          Logger2.logError("222 start remote here");

          // A restart counts as one more reconnect attempt, and the flag is cleared so the next
          // setup does not count it again.
          if (this.connectionInfo.isRestartRequired()) {
            this.connectionInfo.setReconnectingCount(this.connectionInfo.getReconnectingCount() + 1);
          }
          this.connectionInfo.setRestartRequired(false);

          // Only the caller opens the call screen here.
          if (this.connectionInfo.isInitiator()) {
            startCallActivity();
            Logger2.logError("333 start remote here");
          }
        }
        else
        {
          Logger2.logError("[KK] Video controller busy...");
        }
      }
    }
  }

  public StreamInfo checkAndUpdateWalletBalance()
  {
    StreamInfo streamInfo = null;
    if (this.loginStatus == 0) {
      streamInfo = this.friendsDataBase.aliasTable.getUnsentWebXmppDetail();
      if (streamInfo != null) {
        // A pending balance is reported only when it does not belong to a live call. That means
        // there is no connection, or the connection is for another stream, or it is the same
        // stream and the controller state is -1.
        if ((this.connectionInfo == null) || ((this.connectionInfo != null) && (!this.connectionInfo.getCallDetail().getCallId().equals(streamInfo.getCallId()))) || ((this.connectionInfo != null) && (this.connectionInfo.getCallDetail().getCallId().equals(streamInfo.getCallId())) && (this.controller != null) && (this.controller.getCallState().getStatus() == -1)))
        {
          // An entry with no consumed balance is deleted and null is returned. If the entry
          // belongs to the live call, it is returned without being sent.
          if (streamInfo.getDetectedAmount() > 0.0F) {
            Logger2.logInfo("XMPPClient checkAndUpdateWalletBalance: sending updateWalletBalance CallID = " + streamInfo.getCallId() + " consumed balance = " + streamInfo.getDetectedAmount());

            updateWalletBalance(streamInfo.getCallId(), streamInfo.getDetectedAmount());
          } else {
            Logger2.logInfo("XMPPClient checkAndUpdateWalletBalance: skipping updateWalletBalance CallID = " + streamInfo.getCallId() + " consumed balance = " + streamInfo.getDetectedAmount());

            this.friendsDataBase.aliasTable.markSentWebXmpp(streamInfo.getCallId());
            streamInfo = null;
          }
        }
      }
      else Logger2.logInfo("XMPPClient checkAndUpdateWalletBalance: no pending call details to send server");
    }
    else
    {
      Logger2.logInfo("XMPPClient checkAndUpdateWalletBalance: not in login status, may be there is no internet");
    }

    return streamInfo;
  }

	public StreamInfo checkAndSendAnalyticLog() {
		StreamInfo info = null;
        if(loginStatus == 0) {
            info = friendsDataBase.aliasTable.getUnsentXmppDetail();
            if (info != null) {
                // The log is held back only while the pending entry belongs to the current call
                // and that call is not finished (no controller, or a session state other than -1).
                // Otherwise it is sent, including when there is no current connection.
                if(connectionInfo != null && (connectionInfo==null || connectionInfo.getCallDetail().getCallId().equals(info.getCallId())) && ((connectionInfo!=null && connectionInfo.getCallDetail().getCallId().equals(info.getCallId()) && controller != null &&  controller.getCallState().getStatus() == -1)) == false) {
                    Logger2.logInfo("XMPPClient checkAndSendAnalyticLog: not sending log to server for CallID = "+info.getCallId()+" because this is current call");
                } else {
                    Logger2.logInfo("XMPPClient checkAndSendAnalyticLog: send log to server for CallID = "+info.getCallId());

                    if (info.getDetails() != null) {
                        sendCallDisconnectLogToServer(info.getDetails().getRole() == 0 ? true : false, info.getCallId(), myID, info.getDisconnectReason(), (Long.valueOf(info.getDetails().getDuration())).toString(), (Long.valueOf(info.getVideoDuration())).toString(), info.getNetworkType(), info.getCallIp(), Long.valueOf(info.getConnectionTime()).toString(), info.isP2p(), info.getUploadKbps(), info.getDownloadKbps(), Integer.toString(info.getBannerAdCount()), Boolean.toString(info.isInterstitialRequested()), info.getCellularName(), (Integer.valueOf(info.getReconnectCount())).toString());
                    } else {
                        sendCallDisconnectLogToServer(true, info.getCallId(), myID, info.getDisconnectReason(), "0", (Long.valueOf(info.getVideoDuration())).toString(), info.getNetworkType(), info.getCallIp(), Long.valueOf(info.getConnectionTime()).toString(), info.isP2p(), info.getUploadKbps(), info.getDownloadKbps(), Integer.toString(info.getBannerAdCount()), Boolean.toString(info.isInterstitialRequested()), info.getCellularName(), (Integer.valueOf(info.getReconnectCount())).toString());

                    }

                }
            }else {

                Logger2.logInfo("XMPPClient checkAndSendAnalyticLog: no pending call details to send server");
            }
        }else {
            Logger2.logInfo("XMPPClient checkAndSendAnalyticLog: not in login status, may be there is no internet");
        }
		return info;
	}
	
	
	public  StreamInfo calculateAndStoreWallet(String category,long callEndRequestTime,String userName, String mediaThumbLocalPath, long startTime,
    		Boolean isLive, String mediaThumbUrl, String webUrl, boolean pinned, int priority) {

		// This first entry carries a zero amount and is stored hidden. Only the cashback branch
		// replaces it with one that has the computed amount. connectionInfo must be non-null here.
		StreamInfo info = new StreamInfo(connectionInfo.getCallDetail().getCallId(), 0,startTime,userName,200,category,isLive, callEndRequestTime, mediaThumbLocalPath, webUrl, mediaThumbUrl , priority , pinned);
		synchronized (this) {
			int callDuration = connectionInfo.callDetail.getCallType();
			Logger2.logInfo("XMPPClient ******* calculateAndStoreWallet ************** isWifi = "+connectionInfo.isWifi()+" callId = "+connectionInfo.getCallDetail().getCallId());
			// When no duration was reported, it is taken from the monotonic clock in whole
			// seconds. This is the same unit that callStarted stores, so the subtraction gives
			// seconds.
			if (connectionInfo.callDetail.getCallType() == 0 && connectionInfo.getCallStartedAt() != 0) {
				  callDuration = (int) ((System.nanoTime() / 1000000/1000) - connectionInfo.getCallStartedAt());
			}
			if (callDuration == 0) {
				Logger2.logInfo("XMPPClient ******* calculateAndStoreWallet not eligiable for cash back bacuase ************** duration = "+callDuration); 
				info.setSentWebXmpp(true);
		    	int status = friendsDataBase.aliasTable.updateDetail(info);
		    	if (-11 != status && status != 0) {
		    		Logger2.logInfo("XMPPClient ******* 111 calculateAndStoreWallet ************** falied to add into DB"); 
		    		
		    	} else {
		    		Logger2.logInfo("XMPPClient ******* 111 calculateAndStoreWallet ************** sucess to add into DB"); 
		    		
		    	}
							
			} else if (connectionInfo.isWifi() == false) {
				Logger2.logInfo("XMPPClient ******* 345 calculateAndStoreWallet ************** duration = "+callDuration+" reconnectingCount = "+connectionInfo.getReconnectingCount());  
				SharedPreferences sp = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
				boolean instantReward = sp.getBoolean("applicableWalletCashback", false);
				float INSTANT_REWARDS_PER_KILOBYTE = sp.getFloat("walletCashbackPrice", 0);
				// Cashback needs all of the following: a cellular call, the cashback preference
				// enabled, and no reconnects during the call.
				if (instantReward == true && connectionInfo.getReconnectingCount() == 0) {
					// The flag is set before the insert, so it stays set even if the insert fails.
					connectionInfo.setWalletUpdated(true);
					int freeCallDuration = 0;
					if (callDuration > connectionInfo.getFreeDataDuration()) {
						freeCallDuration = connectionInfo.getFreeDataDuration();
					} else {
						freeCallDuration = callDuration;
					}
					
					// This allows 122880 bits per second, which is 15,360 bytes per second. For
					// example, 60 free seconds give 921,600 bytes. The product is an int before it
					// is widened, so it stays exact only up to 17,476 seconds.
					long maxBytesFree = 122880*freeCallDuration/8;
					// Bytes used by the app during the call are the sum of the sent and received
					// counter deltas, taken between call start and call end.
					long discountedBytes = connectionInfo.getEndTxApp()-connectionInfo.getStartTxApp()+(connectionInfo.getEndRxApp()-connectionInfo.getStartRxApp());
					// A negative total means the counters cannot be trusted. In that case the
					// usage is estimated from the free duration minus 20 seconds. For example, 60
					// seconds gives 122880*40/8 = 614,400 bytes.
					if (discountedBytes < 0) {
					  discountedBytes = 122880*(freeCallDuration-20)/8;
				
					}
					Logger2.logInfo("XMPPClient freeCallDuration = "+freeCallDuration+" maxBytesFree = "+maxBytesFree+"  totalBytesConsumed "+discountedBytes);  
					
					// Cashback never covers more than the free allowance, even when more data was
					// used.
					if (maxBytesFree <= discountedBytes) {
						discountedBytes = maxBytesFree;
					}
				      
				    long finalDiscountedBytes = discountedBytes;
					
					Logger2.logInfo("XMPPClient finalDiscountedBytes = "+finalDiscountedBytes+ " in KB "+finalDiscountedBytes/1024+" price = "+INSTANT_REWARDS_PER_KILOBYTE); 
					// The byte count is cut to whole kilobytes before the price is applied. For
					// example, 921,600 bytes become 900 KB, and any remainder under 1024 bytes
					// earns nothing.
					float balance = (finalDiscountedBytes/(long)1024)*INSTANT_REWARDS_PER_KILOBYTE;
					float currentWalletBalance = sp.getFloat("currentWalletBalance", 0);
					
					Logger2.logInfo("XMPPClient eligiable for cashback currentBalance = "+currentWalletBalance+" new curr balence = "+(currentWalletBalance-balance)+" consumed balance = "+balance); 
					friendsDataBase.accountTable.updateCallDuration(new ContactKey(connectionInfo.callDetail.getContactId(), connectionInfo.callDetail.getHost()), connectionInfo.callDetail.getContactName(), callDuration);

					info = new StreamInfo(connectionInfo.getCallDetail().getCallId(), balance,startTime,userName,200,category,isLive, callEndRequestTime, mediaThumbLocalPath, webUrl, mediaThumbUrl , priority , pinned);
					info.setSentWebXmpp(false);
					int status = friendsDataBase.aliasTable.updateDetail(info);
					
					if (-11 != status && status != 0) {
						Logger2.logInfo("XMPPClient ******* 679 calculateAndStoreWallet ************** falied to add into DB"); 
					} else {
						Logger2.logInfo("XMPPClient ******* 679 calculateAndStoreWallet ************** success to add into DB"); 
						SharedPreferences.Editor editor = sp.edit();
						// The stored balance is lowered only after the entry was accepted by the
						// database. Statuses 0 and -11 both count as accepted. commit() writes
						// synchronously, so the next step reads the new value.
						editor.putFloat("currentWalletBalance", currentWalletBalance-balance);
						editor.commit();
						
						checkAndUpdateWalletBalance();
						
						
					}
				} else {
					Logger2.logInfo("XMPPClient Not eligiable for cashback"); 
					info.setSentWebXmpp(true);				
					int status = friendsDataBase.aliasTable.updateDetail(info);
					if (-11 == status || status == 0) {			  
					  Logger2.logInfo("XMPPClient ******* 222 calculateAndStoreWallet ************** falied to add into DB");   
					  
				    }}	 		
			} 
			else {
				Logger2.logInfo("XMPPClient this is wifi Not eligiable for cashback"); 
				info.setSentWebXmpp(true);	
				int status = friendsDataBase.aliasTable.updateDetail(info);
				if (-11 == status || status == 0) {					
					Logger2.logInfo("XMPPClient ******* 333 calculateAndStoreWallet ************** falied to add into DB");   
					 
				}}
		}
		return info;
	}
	
	public void callEnded(int errorCode){
        Logger2.logError("[KK] ******* call ended **************   errorCode = "+errorCode);
		if (connectionInfo != null) {
			// A start time of 0 means the call never connected. The call status recorded is 0 for
			// the initiator, 1 for error code 27 and 2 otherwise. Only status 2 raises a
			// notification.
			if (connectionInfo.getCallStartedAt() == 0) {
				Logger2.logInfo("XMPPClient *******123 call ended ************** call start time "+connectionInfo.getCallStartedAt()+ " restartForOldCall = "+connectionInfo.isRestartRequired());  
				int status = 0;
				if (connectionInfo.isInitiator()) {
					status = 0;
				} else {
					if (errorCode == 27) {
						status = 1;
					}
					else {
						status = 2;
					}
				}
				friendsDataBase.accountTable.updateCallStatus(new ContactKey(connectionInfo.callDetail.getContactId(), connectionInfo.callDetail.getHost()), connectionInfo.callDetail.getContactName(), status, connectionInfo.isAudioOnly() ? 0 : 1);
				
				if( status == 2 ) {
					sendNotification();
				}
			} else {
			int callDuration = connectionInfo.callDetail.getCallType();
			Logger2.logInfo("XMPPClient ******* call ended ************** isWifi = "+connectionInfo.isWifi()+" restartForOldCall = "+connectionInfo.isRestartRequired());  
            // This is the same monotonic-clock fallback as in calculateAndStoreWallet, in seconds.
            if (connectionInfo.callDetail.getCallType() == 0) {

			  callDuration = (int) ((System.nanoTime() / 1000000/1000) - connectionInfo.getCallStartedAt());
			  Logger2.logInfo("XMPPClient *******345 call ended ************** duration = "+callDuration);  
            }

			friendsDataBase.accountTable.updateCallDuration(new ContactKey(connectionInfo.callDetail.getContactId(), connectionInfo.callDetail.getHost()), connectionInfo.callDetail.getContactName(), callDuration);
			}
			if (callListener !=null) {
				callListener.callRequestCompleted();
			}
			if (connectionInfo.getWakeLock() != null) {
                // the wake lock is handed to the handler and released a second later
                Message msg = msgHandler.obtainMessage(MSG_RELEASE_CALL_WAKELOCK, connectionInfo.getWakeLock());
                msgHandler.sendMessageDelayed(msg, 1000);
			}
		}
		lastCallId = null;
		controller = null;
		// Every callEnded adds one permit, even when there is no connection, so a contacts reader
		// waiting on this semaphore can continue.
		continueReadingContacts.release();
		Logger2.logInfo("XMPPClient callEnded: continueReadingContacts released");
		setCallActivityStarted(false);
        // A queued request takes priority over restarting the old call. It becomes connectionInfo
        // before message 29 is sent, so the handler sees the new call.
        if (nextConnectionRequest != null) {
            Logger2.logError("[KK] restart activity for new call");
			// Pending messages 79 belong to the ended connection, so they are dropped before the
			// connection is replaced.
			contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);
            connectionInfo = nextConnectionRequest;
            nextConnectionRequest = null;
            msgHandler.sendEmptyMessage(MSG_START_P2P_ACTIVITY);
        } else if (connectionInfo != null && connectionInfo.isRestartRequired() == true) {
            Logger2.logError("[KK] restart activity for old call");
            msgHandler.sendEmptyMessage(MSG_START_P2P_ACTIVITY);
        }
		else {
            startNextStreamSessionOrCall();
			contactsHandler.removeMessages(MSG_WAIT_CALL_PARAMS);
			connectionInfo = null;
			peerParamsMap.clear();
		}
		Logger2.logInfo("XMPPClient *******leaving call ended **************");  
		
	}

    public void callStarted(){
        Logger2.logInfo("XMPPClient ******* call started **************");

        // Only the first start is recorded, so a restarted call keeps its original start time. The
        // value is monotonic seconds, not wall-clock time.
        if (connectionInfo != null && connectionInfo.getCallStartedAt() == 0) {
            connectionInfo.setCallStartedAt(System.nanoTime() / 1000000/1000);
        }
	}
	
	private void scheduleAlaramManagerWakupReceiver() {
		if (loginStatus != 0) {
            Logger2.logError("loginStatus != 0 = "+loginStatus+" Not processing");
        }else {
            boolean isWifi = DevUtil.isWifiConnected(baseContext);
            int status = DevUtil.isWifiConnected(baseContext) ? wifiClientPingInterval : cellularClientPingInterval;
            Logger2.logInfo("XMPPClient enter into SRWR timeout = " + status +" isWifi = "+isWifi);
            AlarmManager alramMgr = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
            Uri data = Uri.parse(baseContext.getPackageName() + WakeUpReceiver.class.getName());
            String action = WakeUpReceiver.class.getName();
            Intent intent = new Intent(action, data, baseContext,
                    WakeUpReceiver.class);
            // Extras are not part of PendingIntent identity. With the same action, data, component
            // and request code 0, every alarm here reuses one PendingIntent, and setting it
            // replaces the earlier alarm. The counter only labels the request in logs.
            intent.putExtra("requestcode", "wake" + cCount++);
            PendingIntent op;
            if (needToCancelAndCreateAlarams == false) {
                op = PendingIntent.getBroadcast(baseContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                op = PendingIntent.getBroadcast(baseContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Cancelling first removes any alarm already armed with this PendingIntent before
                // it is set again below.
                alramMgr.cancel(op);
            }

            // cCount was post-incremented above, so cCount-1 is the value just used.
            Logger2.logInfo("XMPPClient client ping setting requestcode = wake"+(cCount-1));

            // An interval of 0 for the current network type means no keep-alive alarm is armed.
            if (status != 0) {
                // From API 19 set() may be deferred, so setExact() is needed to wake at the
                // requested time.
                if (Build.VERSION.SDK_INT >= 19) {
                    alramMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + status * 1000, op);
                } else {
                    alramMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + status * 1000, op);
                }
            }else {
                Logger2.logInfo("XMPPClient not triggering AlarmManager SRWR timeout = "+status);
            }
        }
		
	}

	public void scheduleWakupReceiver(int secs) {
		if (loginStatus == 0) {
			Logger2.logInfo("XMPPClient enter into SWR timeout = "+secs);
			AlarmManager alramMgr = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
            Uri data = Uri.parse(baseContext.getPackageName() + WakeUpReceiver.class.getName());
            String action = WakeUpReceiver.class.getName();
            Intent intent = new Intent(action, data, baseContext,
                    WakeUpReceiver.class);
            // This has the same identity as the ping alarm, so scheduling here replaces a pending
            // ping wake-up and the reverse.
            PendingIntent op = PendingIntent.getBroadcast(baseContext, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= 19) {
                alramMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secs * 1000, op);
            } else {
                alramMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secs * 1000, op);
            }
		}	
	}
	
	public void sendWhiteSpacePingToServer() {
		if (loginStatus == 0) {
			// In this branch no new ping is sent and no alarm is re-armed; the retry is placed
			// instead.
			if (pendingPing == true) {
			   // the previous ping got no answer
			   msgHandler.sendEmptyMessage(MSG_LOGOUT);
			   placeRequestForTryAgain(5);
			   pendingPing = false;
			} else {
		     // serverequestId is an Integer and is unboxed here, so it must be set before the
		     // first ping.
		     serverequestId++;		 
			  // Wi-Fi and cellular use different ping requests, and each reuses the same id.
			  if(DevUtil.isWifiConnected(baseContext)) sendPingServer(String.valueOf(serverequestId));
			  else sendWhitePingServer(String.valueOf(serverequestId));
			  // The flag stays set until something clears it. If the next wake-up still finds it
			  // set, the ping counts as unanswered.
			  pendingPing = true;
			  scheduleAlaramManagerWakupReceiver();
			}
		} else  Logger2.logInfo("XMPPClient Not in login state loginStatus = "+loginStatus);
	} 
	
	
	public boolean registerHeadPhoneBroadcastReceiver(Context c, BooleanCallback cb){
		 headsetDetectHander = new HeadsetNotificationReceiver();
		 headsetDetectHander.setListener(cb);
		 IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		 c.registerReceiver(headsetDetectHander, intentFilter);
	     Logger2.logInfo("XMPPClient Headset is "+((AudioManager)c.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn());
		 // The return value is the wired-headset state at registration time. Later changes reach
		 // the callback through the receiver.
		 return ((AudioManager)c.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
		 
	 }
	
    public void unregisterHeadPhoneBroadcastReceiver(Context c){
    	// The null check and the reset below make repeated calls harmless.
    	if(headsetDetectHander !=null) {
    		headsetDetectHander.clearListener();
    		c.unregisterReceiver(headsetDetectHander);
    		headsetDetectHander=null;
    	}
    }
    
    public void showChatMessageIcon(RemoteViews views, int iconType, int icon) {
			// Types 6 and 9 share one icon. Any other type, including 0, leaves the view
			// unchanged.
			if (iconType == 4) {
				views.setImageViewResource(icon, R.drawable.audio_icon_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 3) {
				views.setImageViewResource(icon, R.drawable.photo_icon_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 5) {
				views.setImageViewResource(icon, R.drawable.video_icon_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 6) {
				views.setImageViewResource(icon, R.drawable.contact_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 8) {
				views.setImageViewResource(icon, R.drawable.document_blue_icon);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 9) {
				views.setImageViewResource(icon, R.drawable.contact_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
	
    }
    
    /**
     * The content type is compared with localized resource strings, so it must be non-null and
     * written in the same locale. Unknown types give 0, which shows no icon.
     */
    public int getChatMessageIcon(String contentType) {
    	   int iconType = 0;
    	  if (contentType.equals((baseContext.getResources().getString(R.string.str_audio_msg)))) {
    		  iconType = 4;
    	  }
    	  else if (contentType.equals((baseContext.getResources().getString(R.string.str_image_msg)))) {
    		  iconType = 3;
    	  } else if (contentType.equals((baseContext.getResources().getString(R.string.str_video_msg)))) {
    		  iconType = 5;
    	  } else if (contentType.equals((baseContext.getResources().getString(R.string.str_contact_msg)))) {
    		  iconType = 6;
    	  } else if (contentType.equals((baseContext.getResources().getString(R.string.str_document_msg)))) {
    		  iconType = 8;
    	  }
    	  
    	  return iconType;
    }
    
    
 private void updateChatContentWhenSingleUnreadChat(RemoteViews views, ItemPage deliverdMsgsPage,
			int position,int iconType,int senderNameView, int messageContentView,int iconView, int nameContainer) {
		ChatEntry item = deliverdMsgsPage.messages.get(position);
		// Group messages, whose id starts with "g_", are passed to the multi-chat layout without
		// the group name. The iconType argument is only logged, because the icon comes from
		// contentType.
		if (item.groupId != null && item.groupId.startsWith("g_")) {
			Logger2.logNotice(" showSmsReceivedNotification ---- calling updateChatContentWhenMultipleUnreadChat");
			updateChatContentWhenMultipleUnreadChat(views, deliverdMsgsPage, position,iconType,senderNameView,messageContentView,iconView,nameContainer, false);
		}
		else {
		views.setTextViewText(messageContentView, item.text);
		views.setViewVisibility(messageContentView,View.VISIBLE);
		
		Logger2.logNotice(" showSmsReceivedNotification ----icon type = "+iconType);
		showChatMessageIcon(views, getChatMessageIcon(item.contentType), iconView);
		}
	}
    
    private void updateChatContentWhenMultipleUnreadChat(RemoteViews views, ItemPage deliverdMsgsPage,int position,
			int iconType,int senderNameView, int messageContentView,int iconView, int nameContainer, boolean addGroupName) {
		
    	ChatEntry item = deliverdMsgsPage.messages.get(position);
		
    	Logger2.logNotice(" showSmsReceivedNotification ---- groupId = "+item.groupId+" groupName = "+item.groupName+" showGroupName = "+addGroupName);
    	String contactName = null ;
    	// "sender @ group" is used only when it is asked for, the message is a "g_" group message
    	// and the group name is non-empty. An empty sender name falls back to the formatted
    	// number.
    	if (addGroupName == true && item.groupId != null && item.groupId.startsWith("g_") && item.groupName != null && item.groupName.equals("") == false) {
    		if (item.senderName != null && item.senderName.equals("") == false) {
				contactName = item.senderName + " @ "+item.groupName;
			}
			else {
				contactName = DevUtil.formatPhoneNumber(item.senderNumber) + " @ "+item.groupName;
			}
    		
    	} else {  
			
			if(deliverdMsgsPage.messages.get(position).senderName!=null && !deliverdMsgsPage.messages.get(position).senderName.equals(""))
				contactName = deliverdMsgsPage.messages.get(position).senderName;
			else
				contactName = DevUtil.formatPhoneNumber(item.senderNumber);
		Logger2.logNotice(" showSmsReceivedNotification ----icon type = "+iconType+" contactName = "+contactName+"  "+(contactName==null));
    	}
		views.setTextViewText(senderNameView, contactName);
		
		views.setViewVisibility(senderNameView, View.VISIBLE);
		views.setViewVisibility(nameContainer, View.VISIBLE);
		views.setTextViewText(messageContentView,deliverdMsgsPage.messages.get(position).text);
		views.setViewVisibility(messageContentView,View.VISIBLE);
		
		showChatMessageIcon(views, getChatMessageIcon(deliverdMsgsPage.messages.get(position).contentType), iconView);

	}

    final class RecordEntry {
        public Record record;
        public int value;
        public boolean flagged;

        public RecordEntry(Record record, int value, boolean flagged) {
            this.record = record;
            this.value = value;
            this.flagged = flagged;
        }
    }

    final class FlaggedText {
        public String text = "";
        public boolean flagged = false;

        public FlaggedText(String text, boolean flagged) {
            this.text = text;
            this.flagged = flagged;
        }
    }

    final class ListingEntry {
        public Listing listing;
        public String first;
        public String second;
        boolean flagged;

        public ListingEntry(Listing listing, String first, String second, boolean flagged) {
            this.listing = listing;
            this.first = first;
            this.second = second;
            this.flagged = flagged;
        }
    }

    final class TextBundle {
        public String label;
        public String[] primaryValues;
        public String[] secondaryValues;
        public String[] tertiaryValues;
        public String[] extraValues;
        public String[] optionValues;
        public String[] detailValues;
        public String primaryText;
        public String secondaryText;
        public String tertiaryText;
        public boolean visible;
        public boolean enabled;
        public boolean selected;
        public boolean checked;
        public boolean pending;
        public boolean active;
        public boolean changed;
        public boolean loaded;
        public String note;
        public String extra;
    }

    final class TextFields {
        public String first;
        public String second;
        public String third;
    }


    /**
     * Builds the chat notification with custom RemoteViews layouts. It covers both one-to-one and
     * group chats, and it shows at most the latest 7 unread messages as rows.
     */
    public void customNotificationChatReceived(String console, String host, String text, int message_type, String group_id) {
        String notif_name = null;
        String notif_pic_path = null;
        String notif_code = "N";
        String notif_group_name = null;
        String groupDescName = null;

        NotificationManager notificationManager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Playlist pt = null;
        // Only ids with the "g_" prefix are treated as groups. A group id that is not in the group
        // table suppresses the notification entirely, with no fallback to a plain chat
        // notification.
        if (group_id != null && group_id.startsWith("g_")){
            pt = friendsDataBase.groupTable.getGroup(group_id);
            if (pt == null){
                return;
            }else{
                groupDescName = pt.getTitle();
            }
            notif_group_name = groupDescName;
        }

        ContactKey cid = new ContactKey(console, host);
        Listing c = friendsDataBase.getContactById(cid);

        // An unknown sender is shown by its formatted phone number, and its picture path and code
        // become empty strings. So the "N" default set above never reaches the intent.
        if (c == null) {
            notif_name = DevUtil.formatPhoneNumber(cid.id);
        }else {
            notif_name = c.getNickName();
        }

        if (c != null) {
            notif_pic_path = c.getPhotoPath();
        } else {
            notif_pic_path = "";
        }

        if (c != null){
            notif_code = c.getGroupId();
        }else{
            notif_code = "";
        }

        ItemPage unreadMsgInfo = friendsDataBase.statusTable.getUnreadMessageInfo();

        Bitmap largeIcon = null;
        PendingIntent contentIntent = null;
        int icon = R.drawable.message_received_small_icon;

        Logger2.logNotice("showSmsReceivedNotification ---- 111");
        // The launcher icon stays as the large icon unless the single-sender branch below produces
        // a picture.
        largeIcon = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.ic_launcher);
        // A pageIndex of 1 gets a tap target for that specific chat. Any other value gets a
        // generic intent with no contact extras.
        if (unreadMsgInfo.chatCount == 1) {
            Logger2.logNotice("showSmsReceivedNotification ---- 222");
            Intent chatIntent = new Intent(baseContext, InitateChatReceiver.class);
            chatIntent.putExtra("method-contact-selected", false);
            chatIntent.putExtra("profileContactId", console);
            chatIntent.putExtra("profileContactHost", host);
            chatIntent.putExtra("profileContactNickName", notif_name);
            chatIntent.putExtra("profileContactGroupId", notif_code);

            chatIntent.putExtra("profileGroupId", group_id);
            chatIntent.putExtra("profileGroupName", notif_group_name);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras on every post. A tap therefore opens the chat of the most recent message, not
            // an earlier one.
            contentIntent = PendingIntent.getBroadcast(baseContext, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap bm = null;
            Bitmap groupProfileBitmap = null;
            Bitmap normalProfileBitmap = null;
            if (pt != null){
                // Picture data of 5 bytes or fewer counts as no picture, and the default group
                // image is used instead.
                if (pt.getPicture().length > 5){
                    normalProfileBitmap = DevUtil.decodeBitmap(pt.getPicture());
                }
                if (normalProfileBitmap == null){
                    normalProfileBitmap = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.default_group_main);
                }
                if (normalProfileBitmap != null) {
                    // The picture is scaled to a square, with list_profile_pic_width on both sides
                    // and no filtering, before it is cropped round to the same width.
                    Bitmap thumbnailBitmap =  Bitmap.createScaledBitmap(normalProfileBitmap,
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            false);
                    groupProfileBitmap = DevUtil.toRoundedBitmap(thumbnailBitmap,(int)baseContext.getResources().getDimension(R.dimen.list_profile_pic_width));
                }
                bm = groupProfileBitmap;
            }else if (c != null && c.getStatusPhoto().length > 5){
                normalProfileBitmap = DevUtil.decodeBitmap(c.getStatusPhoto());
                if (normalProfileBitmap != null) {
                    Bitmap thumbnailBitmap =  Bitmap.createScaledBitmap(normalProfileBitmap,
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            false);
                    Bitmap roundedBitmap = DevUtil.toRoundedBitmap(thumbnailBitmap,(int)baseContext.getResources().getDimension(R.dimen.list_profile_pic_width));
                    bm = roundedBitmap;
                }
            }else{
                // Paths of 5 characters or fewer, and the "N/A" marker, both count as no picture
                // and get the default avatar.
                if (notif_pic_path != null && notif_pic_path.length() > 5 && !notif_pic_path.equals("N/A")){
                    normalProfileBitmap = DevUtil.loadListProfilePicture(baseContext,notif_pic_path);
                }else{
                    normalProfileBitmap = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.defaultdp_small);
                }
                if (normalProfileBitmap != null)
                {
                    Bitmap thumbnailBitmap =  Bitmap.createScaledBitmap(normalProfileBitmap,
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            (int) baseContext.getResources().getDimension(R.dimen.list_profile_pic_width),
                            false);
                    Bitmap roundedBitmap = DevUtil.toRoundedBitmap(thumbnailBitmap,(int)baseContext.getResources().getDimension(R.dimen.list_profile_pic_width));
                    bm = roundedBitmap;
                }
            }

            if (bm != null) {

                largeIcon = bm;
            }
        } else {
            Logger2.logNotice(" showSmsReceivedNotification ---- 333");
            Intent chatIntent = new Intent(baseContext, InitateChatReceiver.class);
            chatIntent.putExtra("method-contact-selected", false);
            contentIntent = PendingIntent.getBroadcast(baseContext, 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri notificationString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(baseContext);
        // A null here leaves the builder without a large icon.
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder = notificationBuilder
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSound(notificationString);

        RemoteViews mRemoteView = new RemoteViews(baseContext.getPackageName(), R.layout.custom_chat_notification);

        RemoteViews mClosedRemoteView = new RemoteViews(baseContext.getPackageName(), R.layout.custom_chat_closed_notification);

        // Type 1 messages are passed through formatLocationMessage, so the notification shows that
        // text rather than the raw payload.
        if (message_type == 1){
            text = friendsDataBase.statusTable.formatLocationMessage(text);
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String latestText = null;

        // This is the single unread message from a single sender case. The message text goes
        // straight into row 0 of the expanded layout and into the collapsed layout.
        if (unreadMsgInfo == null || (unreadMsgInfo.chatCount == 1 && unreadMsgInfo.messageCount == 1)) {
            String notificationTitle = notif_group_name == null ? "" : notif_group_name;
            String notificationText = text;
            // When there is no group name, the title falls back to the sender name. One-to-one
            // chats are therefore titled by contact.
            if (notificationTitle == null || notificationTitle.length() <= 0 || notificationTitle.equals("")) {
                notificationTitle = notif_name;
            }
            mRemoteView.setTextViewText(R.id.title,notificationTitle);
            notificationBuilder.setContentTitle(notificationTitle);
            mRemoteView.setTextViewText(R.id.content_text_0, text);
            mRemoteView.setViewVisibility(R.id.content_text_0, View.VISIBLE);
            showChatMessageIcon(mRemoteView, message_type, R.id.content_icon_0);

            // In groups, only latestText gets the "sender: " prefix. The RemoteViews still show
            // the bare text.
            if (group_id != null && group_id.startsWith("g_")) {
                notificationText = notif_name + ": " + text;
            }
            latestText = notificationText;
            mClosedRemoteView.setTextViewText(R.id.title, notificationTitle);
            mClosedRemoteView.setTextViewText(R.id.summary_text, text);
            mClosedRemoteView.setViewVisibility(R.id.summary_text, View.VISIBLE);
            showChatMessageIcon(mClosedRemoteView, message_type, R.id.msg_content_icon);

            Logger2.logNotice(" showSmsReceivedNotification ---- 444");
        } else {

            String summaryText = null;
            // With one sender, the title is still the chat name, and the summary counts messageCount
            // messages. With several senders, the title becomes the app name, and the summary is
            // formatted with messageCount first and chatCount second.
            if (unreadMsgInfo.chatCount == 1) {
                String notificationTitle = notif_group_name == null ? "" : notif_group_name;
                if (notificationTitle == null || notificationTitle.length() <= 0 || notificationTitle.equals("")) {
                    notificationTitle = notif_name;
                }
                Logger2.logNotice(" showSmsReceivedNotification ---- 5555");
                notificationBuilder.setContentTitle(notificationTitle);
                mRemoteView.setTextViewText(R.id.title, notificationTitle);
                summaryText = String.format(baseContext.getResources().getString(R.string.chat_unread_from_single_person), unreadMsgInfo.messageCount);

                mClosedRemoteView.setTextViewText(R.id.title, notificationTitle);
                mClosedRemoteView.setTextViewText(R.id.summary_text, summaryText);
                mClosedRemoteView.setViewVisibility(R.id.summary_text, View.VISIBLE);
                mClosedRemoteView.setViewVisibility(R.id.msg_content_icon, View.GONE);
            } else {
                Logger2.logNotice(" showSmsReceivedNotification ---- 6666");
                notificationBuilder.setContentTitle(baseContext.getResources().getString(R.string.app_name));
                mRemoteView.setTextViewText(R.id.title, baseContext.getResources().getString(R.string.app_name));
                summaryText = String.format(baseContext.getResources().getString(R.string.chat_unread_from_multiple_persons), unreadMsgInfo.messageCount, unreadMsgInfo.chatCount);

                mClosedRemoteView.setTextViewText(R.id.title, baseContext.getResources().getString(R.string.app_name));
                mClosedRemoteView.setTextViewText(R.id.summary_text, summaryText);
                mClosedRemoteView.setViewVisibility(R.id.summary_text, View.VISIBLE);
                mClosedRemoteView.setViewVisibility(R.id.msg_content_icon, View.GONE);
            }


            int startIndex = 0;
            // Only the newest 7 items get rows, matching the 7 row slots _0 to _6 in the layout.
            // For example, 10 items give startIndex 3, so items 3 to 9 fill slots 0 to 6.
            if (unreadMsgInfo.messages.size() > 7) {
                Logger2.logNotice(" showSmsReceivedNotification ---- 7777");
                startIndex = unreadMsgInfo.messages.size() - 7;
            }
            // k is the layout slot and startIndex is the item position. The loop ends on
            // startIndex, so k never passes 6.
            for (int k = 0; startIndex < unreadMsgInfo.messages.size(); k++) {
                if (unreadMsgInfo.chatCount == 1) {

                    Logger2.logNotice(" showSmsReceivedNotification ---- 8888 text = " + unreadMsgInfo.messages.get(startIndex).text);
                    if (k == 0) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 0");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_0,R.id.content_text_0,R.id.content_icon_0,R.id.sender_colon_0);
                    }
                    if (k == 1) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 1");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_1,R.id.content_text_1,R.id.content_icon_1,R.id.sender_colon_1);
                    }
                    if (k == 2) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 2");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_2,R.id.content_text_2,R.id.content_icon_2,R.id.sender_colon_2);
                    }
                    if (k == 3) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 3");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_3,R.id.content_text_3,R.id.content_icon_3,R.id.sender_colon_3);
                    }
                    if (k == 4) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 4");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_4,R.id.content_text_4,R.id.content_icon_4,R.id.sender_colon_4);
                    }
                    if (k == 5) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 5");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_5,R.id.content_text_5,R.id.content_icon_5,R.id.sender_colon_5);
                    }
                    if (k == 6) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 6");
                        updateChatContentWhenSingleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_6,R.id.content_text_6,R.id.content_icon_6,R.id.sender_colon_6);
                    }
                } else {

                    Logger2.logNotice(" showSmsReceivedNotification ---- 9999 text = " + unreadMsgInfo.messages.get(startIndex).text);

                    if (k == 0) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 0");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_0,R.id.content_text_0,R.id.content_icon_0,R.id.sender_colon_0, true);
                    }
                    if (k == 1) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 1");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_1,R.id.content_text_1,R.id.content_icon_1,R.id.sender_colon_1, true);
                    }
                    if (k == 2) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 2");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_2,R.id.content_text_2,R.id.content_icon_2,R.id.sender_colon_2, true);
                    }
                    if (k == 3) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 3");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_3,R.id.content_text_3,R.id.content_icon_3,R.id.sender_colon_3, true);
                    }
                    if (k == 4) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 4");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_4,R.id.content_text_4,R.id.content_icon_4,R.id.sender_colon_4, true);
                    }
                    if (k == 5) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 5");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_5,R.id.content_text_5,R.id.content_icon_5,R.id.sender_colon_5, true);
                    }
                    if (k == 6) {
                        Logger2.logNotice(" showSmsReceivedNotification ---- k = 6");
                        updateChatContentWhenMultipleUnreadChat(mRemoteView,unreadMsgInfo,startIndex,0,R.id.sender_text_6,R.id.content_text_6,R.id.content_icon_6,R.id.sender_colon_6, true);
                    }
                }


                // The summary strip is shown once, after the row for the last item is filled.
                if (startIndex == unreadMsgInfo.messages.size() - 1) {
                    Logger2.logNotice("showSmsReceivedNotification summary text =  " + summaryText);
                    mRemoteView.setTextViewText(R.id.msg_summary, summaryText);
                    mRemoteView.setViewVisibility(R.id.summary_strip, View.VISIBLE);
                    mRemoteView.setViewVisibility(R.id.msg_summary, View.VISIBLE);

                }

                startIndex++;
            }
        }

        String timeFormat = "hh:mm a";
        int timeMode = 0;
        // If TIME_12_24 is unset, getInt throws, timeMode stays 0, and the 12-hour format is kept.
        try {
            timeMode = Settings.System.getInt(baseContext.getContentResolver(), Settings.System.TIME_12_24);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Logger2.logNotice("TIMEFORMAT --- time_format = " + timeMode);


        // Only an explicit 24 selects the 24-hour clock. A value of 12, 0 or anything else gives
        // "hh:mm a", for example "03:07 PM".
        if (timeMode == 24)
        {
            timeFormat = "HH:mm";
        }

        SimpleDateFormat df = new SimpleDateFormat(timeFormat);
        // The time is taken when the notification is posted, not when the message was sent.
        String time = df.format(new Date());

        mRemoteView.setTextViewText(R.id.noti_time, time);

        mRemoteView.setImageViewBitmap(R.id.large_icon, largeIcon);
        mRemoteView.setImageViewResource(R.id.small_icon, R.drawable.message_received_small_icon);

        notificationBuilder.setContent(mRemoteView);



        mClosedRemoteView.setTextViewText(R.id.time_closed, time);

        mClosedRemoteView.setImageViewBitmap(R.id.large_icon_closed, largeIcon);
        mClosedRemoteView.setImageViewResource(R.id.small_icon_closed, R.drawable.message_received_small_icon);

        notificationBuilder.setContentText(latestText);

        Notification notification = notificationBuilder.build();
        // Opaque blue LED, on for 1 s and off for 4 s. The LED only takes effect because
        // FLAG_SHOW_LIGHTS is set below.
        notification.ledARGB = 0xff008df9;
        // This assignment replaces any flags the builder set. FLAG_AUTO_CANCEL dismisses the
        // notification when it is tapped.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;

        // A fixed id makes each new chat notification replace the previous one rather than stack.
        // showSmsReceivedNotification posts under the same id, so the two methods replace each
        // other.
        notificationManager.notify(R.string.notification_chat_received, notification);
        Logger2.logNotice("MSGRCVD --- show Noti");
    }

    /*
     * Show a rich notification when the user has received a chat message
     */

    public void showSmsReceivedNotification(String console, String host, String text, int message_type) {

        String notif_name = null;
        String notif_pic_path = null;
        String notif_code = "N";

        NotificationManager notificationManager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        ContactKey cid = new ContactKey(console, host);
        Listing c = friendsDataBase.getContactById(cid);

        if (c == null) {
            notif_name = DevUtil.formatPhoneNumber(cid.id);
        }else {
            notif_name = c.getNickName();
        }

        if (c != null) {
            notif_pic_path = c.getPhotoPath();
        } else {
            notif_pic_path = "";
        }

        if (c != null){
            notif_code = c.getGroupId();
        }else{
            notif_code = "";
        }

        ItemPage unreadMsgInfo = friendsDataBase.statusTable.getUnreadMessageInfo();

        Bitmap largeIcon = null;
        PendingIntent contentIntent = null;
        int icon = R.drawable.message_received_small_icon;

        Logger2.logNotice("showSmsReceivedNotification ---- 111");
        largeIcon = BitmapFactory.decodeResource(baseContext.getResources(), R.drawable.ic_launcher);
        // Only the single-sender intent carries the contact's extras, including the photo path.
        if (unreadMsgInfo.chatCount == 1) {
            Logger2.logNotice("showSmsReceivedNotification ---- 222");
            Intent chatIntent = new Intent(baseContext,InitateChatReceiver.class);
            chatIntent.putExtra("method-contact-selected", false);
            chatIntent.putExtra("profileContactId", console);
            chatIntent.putExtra("profileContactHost", host);
            chatIntent.putExtra("profileContactNickName", notif_name);
            chatIntent.putExtra("profileContactGroupId", notif_code);
            chatIntent.putExtra("profileContactPhotoPath",notif_pic_path);
            // Shares request code 0 and FLAG_UPDATE_CURRENT with the custom variant, so whichever
            // method posts last decides what a tap opens.
            contentIntent = PendingIntent.getBroadcast(baseContext,0,chatIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            // The contact's picture replaces the launcher icon only for a path longer than 5
            // characters that is not "N/A".
            if (c != null && c.getPhotoPath()!= null && c.getPhotoPath().length() > 5 && !c.getPhotoPath().equals("N/A")) {
                largeIcon = DevUtil.loadListProfilePicture(baseContext, c.getPhotoPath());
            }
        } else {
            Logger2.logNotice(" showSmsReceivedNotification ---- 333");
            Intent chatIntent = new Intent(baseContext,InitateChatReceiver.class);
            chatIntent.putExtra("method-contact-selected", false);
            contentIntent = PendingIntent.getBroadcast(baseContext,0,chatIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri notificationString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(baseContext);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder = notificationBuilder
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSound(notificationString);

        if (message_type == 1){
            text = friendsDataBase.statusTable.formatLocationMessage(text);
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String latestText = null;
        // One message from one sender shows the sender name and the message text. latestText is
        // the bare text here, even for group traffic.
        if (unreadMsgInfo == null || (unreadMsgInfo.chatCount == 1 && unreadMsgInfo.messageCount == 1)) {
            notificationBuilder.setContentTitle(notif_name);
            inboxStyle.setBigContentTitle(notif_name);
            inboxStyle.setSummaryText(text);
            latestText = text;
            notificationBuilder.setContentText(text);
            notificationBuilder.setStyle(inboxStyle);
        } else {

            String summaryText = null;
            if (unreadMsgInfo.chatCount == 1) {
                inboxStyle.setBigContentTitle(notif_name);
                notificationBuilder.setContentTitle(notif_name);
                summaryText = String.format(baseContext.getResources().getString(R.string.chat_unread_from_single_person),unreadMsgInfo.messageCount);
            }else{
                inboxStyle.setBigContentTitle(baseContext.getResources().getString(R.string.app_name));
                notificationBuilder.setContentTitle(baseContext.getResources().getString(R.string.app_name));
                summaryText = String.format(baseContext.getResources().getString(R.string.chat_unread_from_multiple_persons),unreadMsgInfo.messageCount,unreadMsgInfo.chatCount);
            }

            inboxStyle.setSummaryText(summaryText);

            int startIndex = 0;
            // As in the custom variant, only the newest 7 items become inbox lines. For example,
            // 12 items give lines for items 5 to 11.
            if (unreadMsgInfo.messages.size() > 7) {
                startIndex = unreadMsgInfo.messages.size() - 7;
            }
            for (; startIndex < unreadMsgInfo.messages.size(); startIndex++) {
                if (unreadMsgInfo.chatCount == 1) {
                    inboxStyle.addLine(unreadMsgInfo.messages.get(startIndex).text);
                } else {
                    inboxStyle.addLine(String.valueOf(unreadMsgInfo.messages.get(startIndex)) + ": " + String.valueOf(unreadMsgInfo.messages.get(startIndex)));
                }
            }
            // With several unread messages, the summary line, not the latest message, becomes the
            // builder text.
            latestText = summaryText;
            notificationBuilder.setContentText(summaryText);
            notificationBuilder.setStyle(inboxStyle);
        }

        Notification notification = notificationBuilder.build();
        notification.ledARGB = 0xff008df9;
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;

        notificationManager.notify(R.string.notification_chat_received, notification);
        Logger2.logNotice("MSGRCVD --- show Noti");
    }

    /**
     * Posts a notification saying a contact has newly joined. Tapping it opens that contact's
     * profile.
     */
    public void showJoinedCliypFriendNotification(ContactKey cid) {
        Intent intent = new Intent(baseContext, ProfileViewActivity.class);
        NotificationManager notificationManager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra("profileContactId", cid.id);
        intent.putExtra("profileContactHost", cid.host);
        intent.putExtra("profileContactGroupId", cid.groupId);
        intent.putExtra("showCallHistorySkip", true);
        // CLEAR_TOP with SINGLE_TOP reuses an existing ProfileViewActivity instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(baseContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String notificationTitle = baseContext.getString(R.string.str_newly_joined);


        Logger2.logInfo("XMPPClient postNotification enter showJoinedCliypFriendNotification " + cid.id);
        int icon = R.drawable.ic_launcher;


        Uri notificationString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(baseContext)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSound(notificationString);


        // An unknown contact is titled by its raw id, without the phone-number formatting the chat
        // notifications apply.
        Listing c = friendsDataBase.getContactById(cid);
        if (c != null) {

            notificationBuilder.setContentTitle(c.getNickName());

            if (c.getPhotoPath() != null && c.getPhotoPath().length() > 5 && !c.getPhotoPath().equals("N/A")) {
                notificationBuilder.setLargeIcon(DevUtil.loadListProfilePicture(baseContext, c.getPhotoPath()));
                intent.putExtra("profileContactPhotoPath", c.getPhotoPath());
            }
            Logger2.logInfo("XMPPClient postNotification name = " + c.getNickName());

        } else {

            notificationBuilder.setContentTitle(cid.id);

        }
        String notificationText = notificationTitle;
        notificationBuilder.setContentText(notificationText);

        Notification notification = notificationBuilder.build();
        notification.ledARGB = 0xff008df9;
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;
        // A different id from the chat notifications, so a join notice and a chat notice can be
        // shown together. A later join notice replaces the previous one.
        notificationManager.notify(R.string.notification_new_join_number, notification);
    }

    final class ContactItem {
        public Contact contact;
        public int value;
        public boolean flag;

        public ContactItem(Contact contact, int value, boolean flag) {
            this.contact = contact;
            this.value = value;
            this.flag = flag;
        }
    }

    final class ContactTextItem {
        public Contact contact;
        public String text;
        public String extra;
        boolean flag;

        public ContactTextItem(Contact contact, String text, String extra, boolean flag) {
            this.contact = contact;
            this.text = text;
            this.extra = extra;
            this.flag = flag;
        }
    }

    // Plain holder, filled field by field by its users
    final class DataRecord {
        public String text;
        public String[] firstArray;
        public String[] secondArray;
        public String[] thirdArray;
        public String[] fourthArray;
        public String[] fifthArray;
        public String[] sixthArray;
        public String firstValue;
        public String secondValue;
        public String thirdValue;
        public boolean firstFlag;
        public boolean secondFlag;
        public boolean thirdFlag;
        public boolean fourthFlag;
        public boolean fifthFlag;
        public boolean sixthFlag;
        public boolean seventhFlag;
        public boolean eighthFlag;
        public String fourthValue;
        public String fifthValue;
    }

    final class TextTriple {
        public String first;
        public String second;
        public String third;

        public TextTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    final class TextRecord {
        public String first;
        public String second;
        public String third;
    }

    final class TextPair {
        public String first;
        public String second;

        public TextPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }


    /**
     * This posts a notice that the sender added the user to the group. It opens that group's chat
     * history, and its large icon is the group picture or the default group image.
     */
    public void showAddedInGroupNotification(ContactKey sender, Playlist group) {
        Intent intent = new Intent(this.baseContext,
                ChatHistoryActivity.class);

        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        intent.putExtra(
                "method-contact-selected",
                false);
        intent.putExtra(
                "profileContactId",
                sender.id);
        intent.putExtra(
                "profileContactHost",
                sender.host);
        intent.putExtra(
                "profileContactNickName", "");
        intent.putExtra(
                "profileContactGroupId", "");
        intent.putExtra(
                "profileGroupId",
                group.getGroupId());
        intent.putExtra(
                "profileGroupName",
                group.getTitle());
        // If ChatHistoryActivity is already on top, it is reused and receives this intent as a new
        // intent rather than being started again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0, the same target class and no action make this the same PendingIntent for
        // every notification built here for ChatHistoryActivity. FLAG_UPDATE_CURRENT replaces its
        // extras, so an older notice still on screen opens with the newest sender and group.
        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter " +
                "showAddedInGroupNotification" +
                " name = " + group.getTitle());

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent).setAutoCancel(true)

                .setSound(ringSoundUri);

        mBuilder.setContentTitle(group.getTitle());

        Listing contact = this.getInstanse()
                .friendsDataBase
                .getContactById(new ContactKey(sender.id, sender.host));
        // The contact's getNickName() value is shown as the sender's name. A sender not in the
        // database falls back to their formatted id.
        String contactName;
        if (contact != null)
            contactName = contact.getNickName();
        else
            contactName = DevUtil.formatPhoneNumber(sender.id);

        Bitmap bitmap = null;
        if (group != null) {
            // Data of 5 bytes or fewer is treated as no picture. That case, and data that fails to
            // decode, both fall back to the default group drawable.
            if (group.getPicture().length > 5) {
                bitmap = DevUtil.decodeBitmap(group.getPicture());
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(
                            this.baseContext.getResources(),
                            R.drawable.default_group_main);
            } else
                bitmap = BitmapFactory.decodeResource(this.baseContext.getResources(),
                        R.drawable.default_group_main);

            if (bitmap != null) {
                // The image is scaled to a square using the list picture width for both sides,
                // then rounded. getDimension returns a float that the cast truncates, so 48.75 px
                // becomes 48.
                bitmap = Bitmap
                        .createScaledBitmap(
                                bitmap,
                                (int) this.baseContext.getResources().getDimension(
                                        R.dimen.list_profile_pic_width),
                                (int) this.baseContext.getResources().getDimension(
                                        R.dimen.list_profile_pic_width), false);
                bitmap = DevUtil.toRoundedBitmap(bitmap,
                        (int) this.baseContext.getResources().getDimension(
                                R.dimen.list_profile_pic_width));
            }
        }

        if (bitmap != null)
            mBuilder.setLargeIcon(bitmap);
        mBuilder.setContentText(String.format(
                this.baseContext.getString(R.string.str_added_you), contactName));

        Notification noti = mBuilder.build();
        // Assigning flags overwrites any flags the builder set, so only the ones listed here
        // remain. The LED is on for 1000 ms and off for 4000 ms, a 5 s cycle.
        noti.ledARGB = 0xFF008DF9;
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        // The tag is the group name and the id is shared with the removal notice, so each group
        // keeps at most one of these. A later add or remove for the same group replaces it.
        notificationManager.notify(
                group.getGroupId(),
                R.string.notification_joined_in_group,
                noti);
    }

    /**
     * This posts a notice that the sender removed the user from the group. It opens the same chat
     * history screen as the "added" notice.
     */
    public void showRemoveFromGroupNotification(ContactKey sender, Playlist group) {
        Intent intent = new Intent(this.baseContext,
                ChatHistoryActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        intent.putExtra(
                "method-contact-selected",
                false);
        intent.putExtra(
                "profileContactId",
                sender.id);
        intent.putExtra(
                "profileContactHost",
                sender.host);
        intent.putExtra(
                "profileContactNickName", "");
        intent.putExtra(
                "profileContactGroupId", "");
        intent.putExtra(
                "profileGroupId",
                group.getGroupId());
        intent.putExtra(
                "profileGroupName",
                group.getTitle());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter " +
                "showAddedInGroupNotification" +
                " name = " + group.getTitle());

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent).setAutoCancel(true)

                .setSound(ringSoundUri);

        mBuilder.setContentTitle(group.getTitle());

        Listing contact = this.getInstanse()
                .friendsDataBase
                .getContactById(new ContactKey(sender.id, sender.host));
        String contactName;
        if (contact != null)
            contactName = contact.getNickName();
        else
            contactName = DevUtil.formatPhoneNumber(sender.id);

        Bitmap bitmap = null;
        if (group != null) {
            if (group.getPicture().length > 5) {
                bitmap = DevUtil.decodeBitmap(group.getPicture());
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(
                            this.baseContext.getResources(),
                            R.drawable.default_group_main);
            } else
                bitmap = BitmapFactory.decodeResource(this.baseContext.getResources(),
                        R.drawable.default_group_main);

            if (bitmap != null) {
                bitmap = Bitmap
                        .createScaledBitmap(
                                bitmap,
                                (int) this.baseContext.getResources().getDimension(
                                        R.dimen.list_profile_pic_width),
                                (int) this.baseContext.getResources().getDimension(
                                        R.dimen.list_profile_pic_width), false);
                bitmap = DevUtil.toRoundedBitmap(bitmap,
                        (int) this.baseContext.getResources().getDimension(
                                R.dimen.list_profile_pic_width));
            }
        }

        if (bitmap != null)
            mBuilder.setLargeIcon(bitmap);
        // The formatted removal text always has " you" appended after it.
        mBuilder.setContentText(String.format(
                this.baseContext.getString(R.string.str_remove_group), contactName) +
                " you");
        Notification noti = mBuilder.build();
        noti.ledARGB = 0xFF008DF9;
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        // This uses the same tag and id as the "added" notice, so a removal replaces a pending
        // "added" entry for the same group.
        notificationManager.notify(
                group.getGroupId(),
                R.string.notification_joined_in_group,
                noti);
    }

    public void showCpuMoreUsageNotification() {
        Intent intent = new Intent(this.baseContext,
                MainFragmentActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter " +
                "showCpuMoreUsageNotification ");

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent).setAutoCancel(true)
                .setSound(ringSoundUri);

        mBuilder.setContentTitle("Observed using more CPU");
        mBuilder.setContentText("Cpu usage more");
        Notification noti = mBuilder.build();
        noti.ledARGB = 0xFF008DF9;
        // FLAG_ONLY_ALERT_ONCE lets a repeat post under this id update the notice without alerting
        // again.
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE
                | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        notificationManager.notify(R.string.notification_cpu_usage, noti);
    }

    /**
     * Only keys found in friendsDataBase are named. Unknown keys are skipped silently, and if none
     * match, nothing is posted. For example, keys [A, B, C] with only A="Ann" and C="Cy" found
     * give "Ann, Cy".
     */
    private void showJoinedCliypFriendListNotification(
            ArrayList<ContactKey> newFriendListBeforeInit) {
        Intent intent = new Intent(this.baseContext,
                MainFragmentActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient showJoinedCliypFriendListNotification enter " +
                newFriendListBeforeInit.size());

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent).setAutoCancel(true)
                .setSound(ringSoundUri);

        if (newFriendListBeforeInit.size() > 0) {

            String contactList = "";
            boolean contactFound = false;
            Listing firstContact = null;
            for (int i = 0; i < newFriendListBeforeInit.size(); i++) {
                ContactKey key = newFriendListBeforeInit.get(i);
                Listing c = this.friendsDataBase
                        .getContactById(key);

                if (c != null) {

                    // This avoids a leading separator: the first name is taken as is and later
                    // ones are prefixed with ", ".
                    if (contactList.length() > 0)
                        contactList += ", " + c.getNickName();
                    else
                        contactList = c.getNickName();
                    contactFound = true;
                }
            }

            // A large icon is used only for a single key whose contact exists and whose
            // getPhotoPath() value is longer than 5 characters.
            if (newFriendListBeforeInit.size() == 1) {
                firstContact = this.friendsDataBase
                        .getContactById(
                                newFriendListBeforeInit
                                        .get(0));

                if (firstContact != null && firstContact.getPhotoPath() != null &&
                        firstContact.getPhotoPath().length() > 5 &&
                        firstContact.getPhotoPath().equals("N/A") == false)
                    mBuilder.setLargeIcon(DevUtil.loadListProfilePicture(this.baseContext,
                            firstContact.getPhotoPath()));

            }

            if (contactFound == true) {
                Logger2.logInfo("XMPPClient place a noti for showJoinedCliypFriendListNotification");
                mBuilder.setContentText(contactList);
                mBuilder.setContentTitle(
                        this.baseContext.getString(R.string.str_newly_joined));

                Notification noti = mBuilder.build();
                noti.ledARGB = 0xFF008DF9;
                noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.DEFAULT_SOUND
                        | Notification.FLAG_AUTO_CANCEL;
                noti.ledOnMS = 1000;
                noti.ledOffMS = 4000;

                notificationManager.notify(R.string.notification_new_join_number,
                        noti);
            }
        }

    }

    /**
     * Tapping opens AnnouncementActivity with the launch URL as an extra.
     */
    public void showAnnouncementNotification(String subject,
                                              String launchUrl, String title, String body) {
        Intent intent = new Intent(this.baseContext,
                AnnouncementActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        intent.putExtra("launch_url", launchUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter");

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)
                .setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent).setAutoCancel(true)
                .setSound(ringSoundUri);

        // A null body leaves the text unset. A null title falls back to the subject, which may
        // itself be null.
        if (body != null)
            mBuilder.setContentText(body);
        if (title != null)
            mBuilder.setContentTitle(title);
        else
            mBuilder.setContentTitle(subject);
        Notification noti = mBuilder.build();
        noti.ledARGB = 0xFF008DF9;
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        notificationManager.notify(R.string.notification_announcement, noti);
    }

    /**
     * Tapping opens the wallet history with the recharge view shown and the amount passed along.
     */
    public void showWalletRechargedNotification(float amount) {
        Intent intent = new Intent(this.baseContext,
                WalletHistoryActivity.class);
        intent.putExtra("show_recharge_view", true);
        intent.putExtra("recharged_amount", amount);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        // setFlags replaces any earlier flags rather than adding to them. NEW_TASK starts a fresh
        // task, and the activity is kept out of recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logger2.logInfo("XMPPClient postNotification enter");

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext).setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent).setAutoCancel(true)
                .setSound(ringSoundUri);

        mBuilder.setContentTitle(this.baseContext.getResources().getString(R.string.str_wallet_congratulations));
        mBuilder.setContentText(this.baseContext.getResources().getString(R.string.str_wallet_recharged1));
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        // The amount is passed to the formatted string as a float, so the resource's format must
        // accept a floating-point argument.
        bigStyle.bigText(String.format(this.baseContext.getResources().getString(R.string.str_wallet_recharged), amount));
        mBuilder.setStyle(bigStyle);

        Notification noti = mBuilder.build();
        noti.ledARGB = 0xFF008DF9;
        noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        noti.ledOnMS = 1000;
        noti.ledOffMS = 4000;

        notificationManager.notify(R.string.notification_number_recharge, noti);
    }

    /**
     * This rebuilds one missed-call notice from calls logged since the stored time. There is one
     * inbox line per call type per caller, and the title gives the total count.
     */
    public void showMissedCallNotification() {
        long KEY_MISSED_CALL_TIME;
        Intent intent = new Intent(this.baseContext,
                MainFragmentActivity.class);
        NotificationManager notificationManager = (NotificationManager) this.baseContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        intent.putExtra(ThemeColors.launchActivityKey, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this.baseContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String message = this.baseContext.getResources().getString(R.string.app_name);

        Logger2.logInfo("XMPPClient showMissedCallNotification " +
                "postNotification enter");

        Uri ringSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this.baseContext)

                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pIntent).setAutoCancel(true)

                .setSound(ringSoundUri).setContentTitle(message);

        SharedPreferences credentials = this.baseContext.getSharedPreferences(
                "Cliyp", Context.MODE_PRIVATE);

        // This is the stored start time for counting missed calls. When the key is absent, the
        // fixed default is used instead.
        KEY_MISSED_CALL_TIME = credentials.getLong("missedCallFrom", 12345l);

        Logger2.logInfo("XMPPClient showMissedCallNotification " +
                "KEY_MISSED_CALL_TIME = " + KEY_MISSED_CALL_TIME);

        HashMap<String, CallInfo> missedCallUserIdMap = friendsDataBase.accountTable
                .getMissedCallsSince(KEY_MISSED_CALL_TIME);

        // The previous missed-call notice is always cleared first. When the query returns no
        // callers, nothing is posted again and the notice stays gone.
        notificationManager.cancel(R.string.notification_number);

        if (missedCallUserIdMap.size() > 0) {

            // HashMap key order is unspecified, so the inbox lines are not in call-time order and
            // can change between posts.
            Object[] idList = missedCallUserIdMap.keySet().toArray();

            Logger2.logInfo("XMPPClient showMissedCallNotification " +
                    "No of ids for missed call  users = " + idList.length);

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(this.baseContext.getResources().getString(R.string.app_name));

            int newMissedCallCount = 0;
            for (int i = 0; i < idList.length; i++) {
                CallInfo callInfo = missedCallUserIdMap.get(idList[i]);
                Logger2.logInfo("XMPPClient showMissedCallNotification " +
                        idList[i] + " unread message count is " + missedCallUserIdMap.get(idList[i]));
                String friendToken = "";
                // A caller with no token is shown by their formatted key instead.
                if (callInfo.getContactName() == null) {
                    friendToken = DevUtil.formatPhoneNumber(callInfo.getContactId());
                } else {
                    friendToken = callInfo.getContactName();
                }
                // A retry count of 1 gives one video line. A count above 1 gives a counted video
                // line, and 0 adds no line. The error code follows the same rule for audio, so a
                // caller can add up to two lines.
                if (callInfo.getRetryCount() == 1)
                    style.addLine(this.baseContext.getResources().getString(
                            R.string.str_single_video_missed_call) + " " +
                            friendToken);
                else if (callInfo.getRetryCount() > 1)
                    style.addLine(callInfo.getRetryCount() + " " +
                            this.baseContext.getResources().getString(
                                    R.string.str_multiable_video_missed_call) + " " +
                            friendToken);

                if (callInfo.getErrorCode() == 1)
                    style.addLine(this.baseContext.getResources().getString(
                            R.string.str_single_audio_missed_call) + " " +
                            friendToken);
                else if (callInfo.getErrorCode() > 1)
                    style.addLine(callInfo.getErrorCode() + " " +
                            this.baseContext.getResources().getString(
                                    R.string.str_multiable_audio_missed_call) + " " +
                            friendToken);

                // The total is retry count plus error code over all callers. For example, callers
                // with (2, 1) and (0, 1) give 2 + 1 + 0 + 1 = 4.
                newMissedCallCount = callInfo.getRetryCount() + newMissedCallCount
                        + callInfo.getErrorCode();
            }

            String title = "";
            // Only a total of exactly 1 uses the singular string. Any other total, including 0,
            // uses the plural string.
            if (newMissedCallCount == 1)
                title = (newMissedCallCount + " "
                        + this.baseContext.getResources().getString(R.string.str_missed_call));
            else
                title = (newMissedCallCount + " "
                        + this.baseContext.getResources().getString(R.string.str_missed_calls));

            // With one caller the notice shows that caller's name and callback buttons. With
            // several, it shows only the summary title.
            if (idList.length == 1) {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.baseContext.getResources(),
                                R.drawable.default_profile_withbase_n));

                CallInfo callInfo = missedCallUserIdMap.get(idList[0]);
                String contactName = "";
                if (callInfo.getContactName() == null) {
                    contactName = DevUtil.formatPhoneNumber(callInfo.getContactId());
                } else {
                    contactName = callInfo.getContactName();
                }

                Intent intentAudio = new Intent(this.baseContext,
                        StartCallDueToNotificationActivity.class);
                Intent intentVideo = new Intent(this.baseContext,
                        StartCallDueToNotificationActivity.class);
                intentAudio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentVideo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // An audio callback button is added only when this caller has a nonzero error
                // code. The video button below likewise needs a nonzero retry count, so there may
                // be zero, one or two buttons.
                if (callInfo.getErrorCode() != 0) {
                    intentAudio.putExtra(
                            "needCallbackToContactId",
                            callInfo.getContactId());
                    intentAudio.putExtra(
                            "needCallbackToContactHost",
                            callInfo.getHost());
                    intentAudio.putExtra(
                            "needCallbackToContactName",
                            contactName);
                    // The two callback intents differ only in action and extras. With the shared
                    // request code 0 and FLAG_UPDATE_CURRENT, intents with the same action and
                    // target would resolve to one PendingIntent, and the later button's extras
                    // would overwrite the earlier one's. The second setAction replaces the first,
                    // so the audio intent carries ACTION_MAIN with the launcher category.
                    intentAudio.setAction("com.selririx.start.audiocall");
                    intentAudio.setAction(Intent.ACTION_MAIN);
                    intentAudio.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentAudio.putExtra("needStartAudioCall", true);
                    PendingIntent pendingIntentStartAudioCall = PendingIntent.getActivity(this.baseContext, 0,
                            intentAudio, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.addAction(R.drawable.audio_call_small_n,
                            this.baseContext.getResources().getString(R.string.str_call_back),
                            pendingIntentStartAudioCall);

                }
                if (callInfo.getRetryCount() != 0) {
                    intentVideo.putExtra(
                            "needCallbackToContactId",
                            callInfo.getContactId());
                    intentVideo.putExtra(
                            "needCallbackToContactHost",
                            callInfo.getHost());
                    intentVideo.putExtra(
                            "needCallbackToContactName",
                            contactName);
                    intentVideo.setAction("com.selririx.start.videocall");
                    intentVideo.putExtra("needStartAudioCall", false);
                    PendingIntent pendingIntentStartVideoCall = PendingIntent.getActivity(this.baseContext, 0,
                            intentVideo, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.addAction(
                            R.drawable.video_call_small_n,
                            this.baseContext.getResources().getString(R.string.str_call_back),
                            pendingIntentStartVideoCall);
                }

                mBuilder.setContentText(title + " "
                        + this.baseContext.getResources().getString(R.string.str_from) + " " +
                        contactName);
            } else {

                style.setSummaryText(title);
                mBuilder.setContentText(title);
            }
            // The inbox lines are attached in both branches and show when the notice is expanded.
            // The plain text line is what shows collapsed.
            mBuilder.setStyle(style);
            Logger2.logInfo("XMPPClient showMissedCallNotification using inbox style");
            Notification noti = mBuilder.build();
            noti.ledARGB = 0xFF008DF9;
            noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.DEFAULT_SOUND
                    | Notification.FLAG_AUTO_CANCEL;
            noti.ledOnMS = 1000;
            noti.ledOffMS = 4000;

            // This is the same id cancelled above, so the notice reflects only the latest query.
            notificationManager.notify(R.string.notification_number, noti);
        }
    }

	final class GroupParams {
		public String groupId;
		public String[] memberIds;
		public String[] memberHosts;
		public String[] memberNames;
		public String[] memberNumbers;
		public String[] memberImages;
		public String[] memberStatuses;
		public String name;
		public String image;
		public String owner;
		public boolean isAdmin;
		public boolean isMuted;
		public boolean isNew;
		public boolean isUpdated;
		public boolean isDeleted;
		public boolean isBlocked;
		public boolean isPublic;
		public boolean isActive;
		public String createdBy;
		public String createdAt;
	}

	final class ContactDetails {
		public String id;
		public String host;
		public String name;
	}

	final class IdHostPair {
		public String id;
		public String host;

		public IdHostPair(String id, String host) {
			this.id = id;
			this.host = host;
		}
	}

	private void sendNotification() {

		NotificationManager mgr = (NotificationManager) baseContext
				.getApplicationContext().getSystemService(
						Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(baseContext, MainFragmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent notificationIntent = PendingIntent.getActivity(
				baseContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(baseContext)

		.setSmallIcon(R.drawable.missed_small_icon)

		.setContentTitle(baseContext.getResources().getString(R.string.app_name))

		.setContentText("sample" + "-" + "text").setContentIntent(notificationIntent)

		.setOnlyAlertOnce(true).setAutoCancel(true).setSound(soundUri);

		long missedTime = baseContext.getSharedPreferences(
				"Cliyp",
				Context.MODE_PRIVATE).getLong("missedCallFrom",
				12345L);
		Logger2.logInfo("XMPPClient showMissedCallNotification KEY_MISSED_CALL_TIME = "
				+ missedTime);
		HashMap<String, CallInfo> inBoxMask = friendsDataBase.accountTable
				.getMissedCallsSince(missedTime);
		mgr.cancel(R.string.notification_number_missed_call);
		Bitmap picture = BitmapFactory.decodeResource(
				baseContext.getResources(), R.drawable.ic_launcher);

		if (inBoxMask.size() > 0) {

			Object array[] = inBoxMask.keySet().toArray();
			Logger2.logInfo("XMPPClient showMissedCallNotification No of ids for missed call  users = "
					+ array.length);

			// Multiple missed calls ----> inbox style
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			String summaryText;
			inboxStyle.setBigContentTitle(baseContext.getResources().getString(
					R.string.app_name));
			int count = 0;

			for (int i = 0; i < array.length; i++) {

				String contactPhoneNumberOrName = null;
				CallInfo details = inBoxMask.get(array[i]);
				Logger2.logInfo("XMPPClient showMissedCallNotification "
						+ array[i] + " unread message count is "
						+ inBoxMask.get(array[i]));

				if (details.getContactName() == null) {

					contactPhoneNumberOrName = DevUtil
							.formatPhoneNumber(details.getContactId());
				} else {
					contactPhoneNumberOrName = details.getContactName();
				}

				if (details.getVideoMissedCount() == 1) {
					inboxStyle.addLine(baseContext.getResources().getString(
							R.string.str_single_video_missed_call)
							+ " " + contactPhoneNumberOrName);

				} else if (details.getVideoMissedCount() > 1) {

					inboxStyle.addLine(details.getVideoMissedCount()
							+ " "
							+ baseContext.getResources().getString(
									R.string.str_multiable_video_missed_call)
							+ " " + contactPhoneNumberOrName);
				}

				if (details.getAudioMissedCount() == 1) {
					inboxStyle.addLine(baseContext.getResources().getString(
							R.string.str_single_audio_missed_call)
							+ " " + contactPhoneNumberOrName);

				} else if (details.getAudioMissedCount() > 1) {

					inboxStyle.addLine(details.getAudioMissedCount()
							+ " "
							+ baseContext.getResources().getString(
									R.string.str_multiable_audio_missed_call)
							+ " " + contactPhoneNumberOrName);

				}

				count += details.getVideoMissedCount() + details.getAudioMissedCount();

			}

			if (count == 1) {

				summaryText = count
						+ " "
						+ baseContext.getResources().getString(
								R.string.str_missed_call);

			} else {
				summaryText = count
						+ " "
						+ baseContext.getResources().getString(
								R.string.str_missed_calls);
			}

			Bitmap largeIcon = null;

			if (array.length == 1) {
				CallInfo details = inBoxMask.get(array[0]);

				Listing profileContact = null;

				profileContact = friendsDataBase
						.getContactById(new ContactKey(details.getContactId(), details
								.getHost()));

				if (profileContact != null) {
					if (profileContact.getStatusPhoto().length > 5) {

						Bitmap contactImage = DevUtil
								.decodeBitmap(profileContact.getStatusPhoto());

						if (contactImage != null) {

							contactImage = Bitmap
									.createScaledBitmap(
											contactImage,
											(int) baseContext
													.getResources()
													.getDimension(
															R.dimen.list_profile_pic_width),
											(int) baseContext
													.getResources()
													.getDimension(
															R.dimen.list_profile_pic_width),
											false);

							largeIcon = DevUtil
									.toRoundedBitmap(
											contactImage,
											(int) baseContext
													.getResources()
													.getDimension(
															R.dimen.list_profile_pic_width));

						}

					} else if (profileContact != null
							&& profileContact.getPhotoPath() != null
							&& profileContact.getPhotoPath().length() > 5
							&& !profileContact.getPhotoPath().equals("N/A")) {
						largeIcon = DevUtil
								.loadListProfilePicture(baseContext,
										profileContact.getPhotoPath());

					} else {

						largeIcon = DevUtil
								.toRoundedBitmap(
										Bitmap.createScaledBitmap(
												BitmapFactory
														.decodeResource(
																baseContext
																		.getResources(),
																R.drawable.defaultdp_small),
												(int) baseContext
														.getResources()
														.getDimension(
																R.dimen.list_profile_pic_width),
												(int) baseContext
														.getResources()
														.getDimension(
																R.dimen.list_profile_pic_width),
												false),
										(int) baseContext.getResources()
												.getDimension(
														R.dimen.list_profile_pic_width));

					}

					if (largeIcon == null) {

						largeIcon = picture;
					}
				} else {

					largeIcon = picture;
				}

				String contactPhoneNumberOrName = null;
				if (details.getContactName() == null) {

					contactPhoneNumberOrName = DevUtil
							.formatPhoneNumber(details.getContactId());
				} else {
					contactPhoneNumberOrName = details.getContactName();
				}
				Intent videoCallIntent = new Intent(baseContext,
						StartCallDueToNotificationActivity.class);
				Intent audioCallIntent = new Intent(baseContext,
						StartCallDueToNotificationActivity.class);
				videoCallIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				audioCallIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (details.getAudioMissedCount() != 0) {

					audioCallIntent.putExtra("needCallbackToContactId",
							details.getContactId());

					audioCallIntent.putExtra("needCallbackToContactHost",
							details.getHost());

					audioCallIntent.putExtra("needCallbackToContactName",
							contactPhoneNumberOrName);

					audioCallIntent
							.setAction("com.selririx.start.audiocall");

					audioCallIntent.setAction(Intent.ACTION_MAIN);
					audioCallIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					audioCallIntent.putExtra("needStartAudioCall", true);

					PendingIntent goCallBackIntent = PendingIntent
							.getActivity(baseContext, 0, audioCallIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);

					builder.addAction(R.drawable.audio_call_small_n,
							baseContext.getResources().getString(
									R.string.str_call_back),
							goCallBackIntent);

				}

				if (details.getVideoMissedCount() != 0) {
					// it has call back intent
					videoCallIntent.putExtra("needCallbackToContactId",
							details.getContactId());

					videoCallIntent.putExtra("needCallbackToContactHost",
							details.getHost());

					videoCallIntent.putExtra("needCallbackToContactName",
							contactPhoneNumberOrName);

					videoCallIntent
							.setAction("com.selririx.start.videocall");

					videoCallIntent.putExtra("needStartAudioCall", false);

					PendingIntent goCallBackIntent = PendingIntent
							.getActivity(baseContext, 0, videoCallIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);

					builder.addAction(R.drawable.video_call_small_n,
							baseContext.getResources().getString(
									R.string.str_call_back),
							goCallBackIntent);

				}


				builder.setContentText(summaryText
						+ " "
						+ baseContext.getResources().getString(
								R.string.str_from) + " "
						+ contactPhoneNumberOrName);
			} else {


				inboxStyle.setSummaryText(summaryText);

				builder.setContentText(summaryText);

				largeIcon = picture;
			}

			builder.setStyle(inboxStyle);
			Logger2.logInfo("XMPPClient showMissedCallNotification using inbox style");
			builder.setLargeIcon(largeIcon);

			Notification n = builder.build();
			n.ledARGB = 0xff008df9;
			n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			n.ledOnMS = 1000;
			n.ledOffMS = 4000;
			mgr.notify(R.string.notification_number_missed_call, n);
		}

	}
	private void getServerTime(){

		ServerTimeTask countryParamsTask = new ServerTimeTask(this);
		countryParamsTask.execute(new Void[] { null, null, null });

	}
	
	public  void getCountryParams(){
		
		SharedPreferences clypSharedPreferences = baseContext
				.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		
		clypSharedPreferences.getString("tempUsername", "9999999999");

		clypSharedPreferences.getString("country_code", null);
		
		String countryCode = clypSharedPreferences.getString(
				"countryISOCode", null);
		
		if(countryCode != null){

			 CountryParamsTask countryParamsTask = new CountryParamsTask(this, baseContext, countryCode);
			Logger2.logInfo("XMPPClient going to execute RequestCountryParamsFromServer for countryIsoCode = " + countryCode);
			countryParamsTask.execute(new Void[] { null, null, null });
			
		}else
		{
			Logger2.logError("countryCode came null which is not expecting");
		}
	}

	@Override
	public void serverTimeReceived(int status, long responseTime) {

		if(status == 0){
			timeOffsetWithServer = (System.currentTimeMillis()/1000) - responseTime;
		}
		Logger2.logInfo("XMPPClient serverTime = " + responseTime);
		Logger2.logInfo("XMPPClient timeOffsetWithServer = " + timeOffsetWithServer);
		
	}
	
	
	public boolean isCallActivityStarted() {
		Logger2.logError("[DBG] getActivityStarted isActivityStarted = " + isCallActivityStarted);
		return isCallActivityStarted;
	}

	public void setCallActivityStarted(boolean isActivityStarted) {
		Logger2.logError("[DBG] setActivityStarted isActivityStarted = " + isActivityStarted);
		this.isCallActivityStarted = isActivityStarted;
	}

	
	
	public void startUploadMediaFileAndThumbNail(
			PendingMessage message) {

		File toBeUplodedFile = new File(message.filePath);

		BufferedInputStream toBeUploadedFile;
		try {
			toBeUploadedFile = new BufferedInputStream(new FileInputStream(
					toBeUplodedFile));

			HashMap<String, String> formData = new HashMap<String, String>();

			formData.put("key", "upfile");
			formData.put("type", message.messageId + ".mp4");
			new MediaUploadHandler(this, "upfile",
					ServerConfig.profileUploadUrl, "message_" + message.messageId
							+ ".mp4", formData, toBeUploadedFile,
					message);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void sendMediaMesgDone(PendingMessage message) {

		Logger2.logInfo("XMPPClient media file upload done, going to send msg to name = "
				+ message.contact.getNickName()
				+ message.contact.getContactId()
				+ "@"
				+ message.contact.getHost());

		VideoEntry  videoEntry = new 
				VideoEntry(
				message.messageId,
				message.contact.getContactId(),
				message.contact.getHost(), myID, message.fileUrl,
				message.thumbUrl, message.timestamp, message.audio, message.duration);
		
		
		Message toSendMsgToUser = msgHandler.obtainMessage(MSG_SEND_MEDIA_MESSAGE, videoEntry);

		
		
		friendsDataBase.accountTable.updateMessageStatus(message.messageId, 1);
		msgHandler.sendMessage(toSendMsgToUser);

	}

	public void uploadMediaFileDataCreated(byte[] data) {

	}

	@Override
	public void uploadMediaFileCreated(Object extraValue, String localUrl,
			String remoteUrl) {

		Logger2.logInfo("XMPPClient  localurl = " + localUrl + " remoteurl = "
				+ remoteUrl);

		PendingMessage details = (PendingMessage) extraValue;


		if (remoteUrl != null) {
			if (!details.fileUploaded) {

				details.fileUploaded = true;
				details.fileUrl = remoteUrl;

				if (details.audio		|| details.thumbPath == null) {
					sendMediaMesgDone(details);

				} else {
					Logger2.logInfo("XMPPClient details.localThumbUrl = "
							+ details.thumbPath);

					File toBeUploadedThumbNailFile = new File(details.thumbPath);

					BufferedInputStream thumbToBeUploadedFile;
					try {
						thumbToBeUploadedFile = new BufferedInputStream(
								new FileInputStream(toBeUploadedThumbNailFile));

						HashMap<String, String> formData = new HashMap<String, String>();

						formData.put("key", "upfile");
						formData.put("type", "thumbnail_" + details.messageId
								+ ".png");
						new MediaUploadHandler(this, "upfile",
								ServerConfig.profileUploadUrl, "thumbnail_"
										+ details.messageId + ".png", formData,
								thumbToBeUploadedFile, details);

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				}

			} else {
				if (!details.thumbUploaded) {

					details.thumbUploaded = true;
					details.thumbUrl = remoteUrl;
					sendMediaMesgDone(details);
				}
			}
		} else {

			friendsDataBase.accountTable.updateMessageStatus(details.messageId, 3);
			msgHandler.sendEmptyMessage(MSG_SEND_MEDIA_MESSAGE_FAILED);
		}

	}

	public void startMediaMessageActivity(CallInfo details) {

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(baseContext, CreateMediaMessage.class);

		intent.putExtra("profileContactId", details.getContactId());
		intent.putExtra("profileContactHost", details.getHost());
		intent.putExtra("profileContactGroupId", details.getGroupId());
		intent.putExtra("mediaMessageId", details.getCallId());
		intent.putExtra("mediaMessageIsAudio",
				details.getCallType() == 0);
		intent.putExtra("showCallHistoryLast", false);
		intent.putExtra("profileContactPhotoPath", details.getPhotoPath());

		baseContext.startActivity(intent);

	}

	public void deleteMessageEntryFromCallHistory(ContactKey key) {
		Logger2.logInfo("enter deleteMessageEntryFromCallHistory for contaft "
				+ key.id);
		ArrayList<String> cleanStrings = new ArrayList<String>();
		cleanStrings.add(key.id + "message");
		friendsDataBase.accountTable.deleteEntries(cleanStrings);
	}

	private Document isTextProperNoIssueXML(String text) {
		Document documentTest = null;
		try {

			String dummy = "<body>" + text + "</body>";

			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			domFactory.setValidating(false);
			domFactory.setNamespaceAware(true);

			documentTest = domFactory.newDocumentBuilder().parse(
					new ByteArrayInputStream(dummy.getBytes()));

		} catch (Exception e) {

		}

		Logger2.logInfo("XMPPClient isTextProperNoIssueXML doc = "
				+ documentTest);

		return documentTest;
	}

	private void addMessageEntryToCallHistory(ContactKey key, Profile pb) {

		

		Listing contactDetails = friendsDataBase.getContactById(key);

		String userName = contactDetails == null ? key.id
				: contactDetails.getNickName();
		String groupCreatedByContact = contactDetails == null ? ""
				: key.id;

		Logger2.logInfo("XMPPClient  contactId = " + key.id
				+ " userName = " + userName + " contactGroupId = "
				+ key.groupId + " chatGroupId = " + pb.getChatId());
		Ticket callHistoryDetails;

		if (pb.getChatId() != null && pb.getChatId().startsWith("g_")) {
			// chat in a group
			Playlist groupDetails = friendsDataBase.groupTable
					.getGroup(pb.getChatId());
			if (groupDetails != null) {
				callHistoryDetails = new Ticket(
						key.id, key.host, groupDetails.getGroupId(),
						pb.getChatId() + "message", pb.getMessageId(),
						pb.getTime(), pb.getEmoticonCode(), pb.getContentType(),
						pb.getStatus(), true,
						groupCreatedByContact, pb.isIncoming());
				callHistoryDetails.setChatName(groupDetails.getGroupId());
			} else {
				callHistoryDetails = new Ticket(
						key.id, key.host, "Unknown Group",
						pb.getChatId() + "message", pb.getMessageId(),
						pb.getTime(), pb.getEmoticonCode(), pb.getContentType(),
						pb.getStatus(), true,
						groupCreatedByContact, pb.isIncoming());
				if(loginStatus == 0)
				getGroupDetailsForGroup(pb.getChatId());
			}

			callHistoryDetails.setGroupId(pb.getChatId());

		} else {

			if (contactDetails != null) {
				callHistoryDetails = new Ticket(
						key.id, key.host, userName, key.id
								+ "message",
						pb.getMessageId(), pb.getTime(), pb.getEmoticonCode(), pb.getContentType(),
						pb.getStatus(), true,
						contactDetails.getGroupId(), pb.isIncoming());
			} else {
				callHistoryDetails = new Ticket(
						key.id, key.host, userName, key.id
								+ "message",
						pb.getMessageId(), pb.getTime(), pb.getEmoticonCode(), pb.getContentType(),
						pb.getStatus(), true, "0", pb.isIncoming());

			}
		}

		friendsDataBase.statusTable.refresh();

	}

	// For Emoticon message
	private void sendEmoticonChat(Profile details) {

		Logger2.logInfo("XMPPClient *** sending emoticon");

		@SuppressWarnings("unused")
		String emoticonVersion = baseContext
				.getSharedPreferences("Cliyp", Context.MODE_PRIVATE)
				.getString("emoticonVerion", "0");
		CustomArrayMap extra = new CustomArrayMap();
		extra.put("E_CODE", details.getEmoticonCode());
		extra.put("MSG_TYPE",
				Integer.valueOf(3).toString());
		extra.put("MSG_ID", details.getMessageId());
		Integer newRequestIdForRegistration = placeRequestAtProcessingRequests(
				16, details);

		final boolean enteredTextProperlyFormatedForXML = (isTextProperNoIssueXML(details
				.getEmoticonCode()) != null);

		if (enteredTextProperlyFormatedForXML) {
			sendChatToIndividual(details.getSenderId() + "@"
					+ details.getHost(), details.getMessageId(),
					newRequestIdForRegistration.toString(), extra,
					details.getEmoticonCode(), "", false);

		} else{
			Token deletedHash = new Token();

			deletedHash.setMessageId(details.getMessageId());
			deletedHash.setMessageTime(details.getTime());

			friendsDataBase.statusTable.addFailedMessage(deletedHash);

			// show toast
			Toast.makeText(baseContext, R.string.msg_failed_to_send,
					Toast.LENGTH_SHORT).show();

			if (chatListener != null)
				chatListener.onChatMessageStored(details);

		}

	}

	public void sendEmoticon(ContactKey key, String emoticonId,
			StanzaFilter emoticonListener) {

		long updatedTime = 0;
		updatedTime = System.currentTimeMillis()
				+ (1000 * timeOffsetWithServer * -1);

		Profile sampleProfile = new Profile(
				myID + "_" + new Long(System.currentTimeMillis()).toString(),
				key.id, key.host, false,
				updatedTime,
				emoticonId,
				1, 0, true);

		// add a entry to the call History

		addMessageEntryToCallHistory(key, sampleProfile);

		friendsDataBase.statusTable.addMessage(sampleProfile);

		// add listener
		if (emoticonListener != null)
			chatListener = emoticonListener;

		if (chatListener != null) {
			chatListener.onChatMessageStored(sampleProfile);
		}

		if (loginStatus != 0) {
			placeRequestForTryAgain(5);

		} else {

			sendEmoticonChat(sampleProfile);
		}

	}

    /**
     * Sends a stored message. On success it goes as text, media or shared contact depending on the
     * type. If the XML text check fails, it is marked failed instead.
     */
    private void sendChatMsgLocal(final Profile msg, int xmppMsgType, boolean useC2DM)
    {

        baseContext.getSharedPreferences("Cliyp",
                Context.MODE_PRIVATE).getString("emoticonVerion", "0");
        CustomArrayMap extras = new CustomArrayMap();

        extras.put("MSG_ID", msg.getMessageId());

        // Default subtype. The shared-contact branch below overwrites it with 250.
        extras.put("MSG_SUB_TYPE", (new Integer(251)).toString());

        // Dimensions are sent only when a session exists and both sides are positive.
        if ((msg.getThumbnail() != null) && (msg.getThumbnail().getHeight() > 0) && (msg.getThumbnail().getWidth() > 0)) {
            extras.put("A_WIDTH", (new Integer(
                    msg.getThumbnail().getWidth())).toString());
            extras.put("A_HEIGHT", (new Integer(
                    msg.getThumbnail().getHeight())).toString());
        }
        // Both transforms run before the desc check, so the check and the sent value see the
        // transformed signature.
        msg.setDescription(org.apache.commons.lang3.StringEscapeUtils.escapeJava(msg.getDescription()));
        msg.setDescription(org.apache.commons.lang3.StringEscapeUtils.escapeXml(msg.getDescription()));
        // lastSeen carries the file size set by createChatMsgForUploadingFiles, so a positive
        // value here becomes FILE_SIZE.
        if (msg.getFileSize() > 0) {
            extras.put("FILE_SIZE",
                    ((Long) msg.getFileSize()).toString());

        }
        if (msg.getDescription() != null && msg.getDescription().length() > 0) {
            extras.put("desc", msg.getDescription());
        }
        // group chats use the group variants of the message types
        if (msg.getChatId().startsWith("g_")) {
            // Types 202-205, 207 and 209 move up by 20 (203 becomes 223). Group types 221-229 are
            // kept, and any other type becomes 221.
            switch (xmppMsgType) {
                case 202:
                    xmppMsgType = 222;
                    break;
                case 203:
                    xmppMsgType = 223;
                    break;
                case 204:
                    xmppMsgType = 224;
                    break;
                case 205:
                    xmppMsgType = 225;
                    break;
                case 207:
                    xmppMsgType = 227;
                    break;
                case 209:
                    xmppMsgType = 229;
                    break;
                case 221:
                case 222:
                case 223:
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                    break;
                default:
                    xmppMsgType = 221;

                    break;
            }
        }
        // Written after the remap. The shared-contact branch may overwrite it again.
        extras.put("MSG_TYPE",
                (new Integer(xmppMsgType)).toString());

        Logger2.logInfo("XMPPClient #### sending groupId = " + msg.getChatId()
                + " contactId = " + msg.getSenderId() + " xmppMsgType = "
                + xmppMsgType);

        // The returned id is passed to every send below. It is taken even when the text check
        // fails and nothing is sent.
        Integer mId = placeRequestAtProcessingRequests(16, msg);

        // A null result routes the message to the failed path: it is stored as failed, a toast is
        // shown and the listener receives it again.
        if (isTextProperNoIssueXML(msg.getContent()) != null) {
            // Anything outside the media and contact types, in both individual and group forms, is
            // sent with the text as body.
            if (xmppMsgType != 203
                    && xmppMsgType != 204
                    && xmppMsgType != 202
                    && xmppMsgType != 207
                    && xmppMsgType != 205
                    && xmppMsgType != 209
                    && xmppMsgType != 223
                    && xmppMsgType != 224
                    && xmppMsgType != 222
                    && xmppMsgType != 227
                    && xmppMsgType != 225
                    && xmppMsgType != 229) {
                // Groups are addressed by their name alone; individuals as getSenderId()@getHost().
                if (msg.getChatId().startsWith("g_")) {
                    sendChatToIndividual(msg.getChatId(), msg.getMessageId(),
                            mId.toString(), extras, msg.getContent(), "",
                            false);
                } else {
                    sendChatToIndividual(
                            msg.getSenderId() + "@" + msg.getHost(),
                            msg.getMessageId(), mId.toString(), extras,
                            msg.getContent(), "", false);
                }
            } else if (xmppMsgType != 209 && xmppMsgType != 229) {
                if (msg.getChatId().startsWith("g_")) {
                    sendChatToIndividual(msg.getChatId(), msg.getMessageId(),
                            mId.toString(), extras, "Media message ",
                            msg.getContent(), false);
                } else {
                    sendChatToIndividual(
                            msg.getSenderId() + "@" + msg.getHost(),
                            msg.getMessageId(), mId.toString(), extras,
                            "Media message ", msg.getContent(), false);
                }
            } else {
                // Types 209 and 229 go out as a shared contact, with subtype 250 and the type
                // rewritten to 221 or 201.
                extras.put("MSG_SUB_TYPE",
                        (new Integer(250)).toString());
                // The key is always present in this branch, with an empty value when no token was
                // set.
                if (msg.getSharedNumber() != null && !msg.getSharedNumber().equals("")) {
                    extras.put("MSG_CONTACT_SLIQ_NUMBER", msg.getSharedNumber());
                } else {
                    extras.put("MSG_CONTACT_SLIQ_NUMBER", "");
                }
                if (msg.getChatId().startsWith("g_")) {
                    extras.put("MSG_TYPE",
                            (new Integer(221)).toString());
                    sendChatToIndividual(msg.getChatId(), msg.getMessageId(),
                            mId.toString(), extras, msg.getContent(), "",
                            false);
                } else {
                    extras.put("MSG_TYPE",
                            (new Integer(201)).toString());
                    sendChatToIndividual(
                            msg.getSenderId() + "@" + msg.getHost(),
                            msg.getMessageId(), mId.toString(), extras,
                            msg.getContent(), "", false);
                }
            }
        } else {
            // Records the failure by message id and creation time.
            Token t = new Token();
            t.setMessageId(msg.getMessageId());
            t.setMessageTime(msg.getTime());
            friendsDataBase.statusTable.addFailedMessage(t);
            Toast.makeText(baseContext, R.string.msg_failed_to_send,
                    Toast.LENGTH_SHORT).show();
            if (chatListener != null) {
                chatListener.onChatMessageStored(msg);
            }
        }
    }

    /**
     * Creates and stores the record for a file message before its upload, using subtype 8. The
     * listener learns of it through handler what 71.
     */
    public Profile createChatMsgForUploadingFiles(final ContactKey contact,
                                                  final String prop,
                                                  final int xmppMsgType,
                                                  final String signature,
                                                  long fileSize)
    {
        // Server-adjusted time; see timeOffsetWithServer.
        long currentTimeStamp = System.currentTimeMillis() + (timeOffsetWithServer * 1000 * (-1));
        Logger2.logInfo("XMPPClient createChatMsgForUploadingFiles: time diff " + System.currentTimeMillis() + "   " + currentTimeStamp + "  " + timeOffsetWithServer);

        Profile status = null;
        // nextInt throws unless its bound is positive, so this needs the thread id times 1000 to
        // stay a positive int. For thread id 12 the suffix falls in 0..11999.
        int threaId = (int) Thread.currentThread().getId() * 1000;
        Random random = new Random();
        int postId = random.nextInt(threaId);
        // Group records carry myID and ServerConfig.xmppHost; individual records use the contact's
        // host.
        if (contact.id.startsWith("g_")) {
            // The random suffix keeps ids apart when two file messages are created in the same
            // millisecond.
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString() + "_" + ((Integer) postId), contact.id, myID,
                    ServerConfig.xmppHost, false, currentTimeStamp, prop, xmppMsgType, 8, true);
        } else {
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString() + "_" + ((Integer) postId), contact.id,
                    contact.host, false, currentTimeStamp, prop, xmppMsgType, 8, true);
        }
        status.setDescription(signature);
        // Stored in lastSeen and sent later as FILE_SIZE.
        status.setFileSize(fileSize);
        status.setDescription(org.apache.commons.lang3.StringEscapeUtils.escapeJava(status.getDescription()));
        status.setDescription(org.apache.commons.lang3.StringEscapeUtils.escapeXml(status.getDescription()));
        this.addMessageEntryToCallHistory(contact, status);

        friendsDataBase.statusTable.addMessage(status);
        if (chatListener != null && msgHandler != null) {
            // Only the newest pending what 71 stays queued; an earlier one not yet handled is
            // dropped.
            msgHandler.removeMessages(MSG_UPLOADING_CHAT_STORED_IN_DB);
            Message m = msgHandler.obtainMessage(MSG_UPLOADING_CHAT_STORED_IN_DB, status);
            msgHandler.sendMessage(m);
        }
        return status;
    }

    /**
     * Queues the send on the handler. ContactState is reused: attempts carries xmppMsgType and
     * enabled carries useC2DM, unpacked in that order by sendChatCallback.
     */
    public void sendChat(Profile conv,
                         int xmppMsgType,
                         boolean useC2DM)
    {
        ContactState entry = new ContactState(conv, xmppMsgType, useC2DM);
        Message msg = msgHandler.obtainMessage(MSG_SEND_CHAT,
                entry);
        msgHandler.sendMessage(msg);

    }

    /**
     * Resets the stored status to 0 and notifies the listener before sending. When not logged in,
     * a retry request 5 is placed instead.
     */
    private void sendChatCallback(ContactState entry)
    {
        friendsDataBase.statusTable.setMessageStatus(entry.message, 0);
        if (chatListener != null) {
            chatListener.onChatMessageStored(entry.message);
        }
        if (loginStatus != 0) {
            placeRequestForTryAgain(5);
        }
        else {
            sendChatMsgLocal(entry.message, entry.messageType, entry.useC2dm);
        }
    }

    /**
     * Only the newest pending failure (what 70) stays queued; an earlier one for another message
     * is dropped.
     */
    public void uploadFileToAmazonFailed(final Profile chatMsg)
    {
        if (msgHandler != null) {
            msgHandler.removeMessages(MSG_UPLOAD_FILE_FAILED);
            Message msg = msgHandler
                    .obtainMessage(MSG_UPLOAD_FILE_FAILED, chatMsg);
            msgHandler.sendMessage(msg);
        }
    }

    /**
     * The message is stored and added to history before the login check, so it exists locally even
     * when it is only queued for retry.
     */
    public void sendChatMsg(final ContactKey contact,
                            final String prop,
                            StanzaFilter chatListener,
                            int attempts,
                            final int xmppMsgType,
                            boolean useC2DM,
                            final String signature)
    {

        Profile status = null;
        long currentTimeStamp = System.currentTimeMillis() + (timeOffsetWithServer * 1000 * (-1));
        if (contact.id.startsWith("g_")) {
            // Ids here have no random suffix, so they are unique only per millisecond for this
            // user.
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString(), contact.id, myID,
                    ServerConfig.xmppHost, false, currentTimeStamp, prop, attempts, 0, true);
        } else {
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString(), contact.id, contact.host,
                    false, currentTimeStamp, prop, attempts, 0, true);
        }
        if (signature != null) {
            status.setDescription(signature);
        }
        friendsDataBase.statusTable.addMessage(status);

        this.addMessageEntryToCallHistory(contact, status);

        // A null listener argument keeps the previously stored listener.
        if (chatListener != null) {
            this.chatListener = chatListener;
        }
        if (this.chatListener != null) {
            this.chatListener.onChatMessageStored(status);
        }

        if (loginStatus != 0) {
            placeRequestForTryAgain(5);
        } else {
            sendChatMsgLocal(status, xmppMsgType, useC2DM);
        }
    }

    /**
     * Same as sendChatMsg, but also stores the contact number as the token. sendChatMsgLocal sends
     * it as MSG_CONTACT_SLIQ_NUMBER for types 209 and 229.
     */
    public void sendChatMsgContact(final ContactKey contact,
                                   final String prop,
                                   StanzaFilter chatListener,
                                   int attempts,
                                   final int xmppMsgType,
                                   boolean useC2DM,
                                   final String signature,
                                   final String sliqNumber)
    {

        Profile status = null;
        long currentTimeStamp = System.currentTimeMillis() + (timeOffsetWithServer * 1000 * (-1));
        if (contact.id.startsWith("g_")) {
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString(), contact.id, myID,
                    ServerConfig.xmppHost, false, currentTimeStamp, prop, attempts, 0, true);
        } else {
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString(), contact.id, contact.host,
                    false, currentTimeStamp, prop, attempts, 0, true);
        }
        if (signature != null) {
            status.setDescription(signature);
        }
        // Only a non-empty number is stored; otherwise the contact branch sends an empty value.
        if (sliqNumber != null && !sliqNumber.equals("")) {
            Logger2.logNotice("ssssss while adding to DB---- sliq number = "
                    + sliqNumber);
            status.setSharedNumber(sliqNumber);
        }
        friendsDataBase.statusTable.addMessage(status);

        this.addMessageEntryToCallHistory(contact, status);

        if (chatListener != null) {
            this.chatListener = chatListener;
        }
        if (this.chatListener != null) {
            this.chatListener.onChatMessageStored(status);
        }

        if (loginStatus != 0) {
            placeRequestForTryAgain(5);
        } else {
            sendChatMsgLocal(status, xmppMsgType, useC2DM);
        }
    }

    /**
     * The message is marked read locally whatever the login state.
     */
    public void sendReadChatAck(ContactKey contact, String xmppMsgId)
    {
        Integer remoteId = placeRequestAtProcessingRequests(20, xmppMsgId);
        sendChatReadAck(contact.id + "@" + contact.host, xmppMsgId,
                remoteId.toString());
        friendsDataBase.statusTable.markAsRead(xmppMsgId);
    }

    /**
     * Picks the Wi-Fi or cellular params by the current connection. They are sent only when logged
     * in and non-null, and the sent flag is set only after sending.
     */
    public void sendPeerParams()
    {
        if (connectionInfo == null) {
            return;
        }
        String peerParams;
        if (DevUtil.isWifiConnected(baseContext)) {
            peerParams = connectionInfo.getWifiPeerParams();
        } else {
            peerParams = connectionInfo.getCellularPeerParams();
        }
        Logger2.logInfo("XMPPClient  wifiPeerParams = " + connectionInfo.getWifiPeerParams() + "  cellularPeerParams = " + connectionInfo.getCellularPeerParams());
        Logger2.logInfo("XMPPClient *** sending peer params details peerParams = "+peerParams);
        if ((loginStatus == 0) && (peerParams != null))
        {
            Logger2.logInfo("XMPPClient *** sending peer params details");
            CustomArrayMap extras = new CustomArrayMap();
            extras.put("P_PARAMS", peerParams);
            extras.put("MSG_TYPE",
                    (new Integer(7)).toString());
            extras.put("MSG_ID", connectionInfo.getCallDetail().getCallId());
            sendMessageToIndividual(connectionInfo.getRemotePeerUser() + "@"
                    + connectionInfo.getRemotePeerHost(), "Peer Params details",
                    "-1", extras);
            connectionInfo.setSentPeerDetails(true);
        }
    }

    /**
     * Groups are addressed by name only, without a host.
     */
    public void sendReadChatAckForGroup(String groupname, String xmppMsgId)
    {
        Integer remoteId = placeRequestAtProcessingRequests(20, xmppMsgId);
        sendChatReadAck(groupname, xmppMsgId, remoteId.toString());
        friendsDataBase.statusTable.markAsRead(xmppMsgId);
    }

    /**
     * Integer.valueOf throws on a non-numeric port, before any state check. Relay details go to
     * the peer at most once per connection. Both waiting branches clear the passed flag so a later
     * call can send.
     */
    public void sendRelayIpPortDetails(String ip, String port)
    {
        SharedPreferences settings = baseContext.getSharedPreferences(
                "Cliyp", Context.MODE_PRIVATE);
        if (connectionInfo != null) {
            connectionInfo.setLocalRelayIP(ip);
            connectionInfo.setLocalRelayPort(Integer.valueOf(port));
            if (connectionInfo.isInitiator()
                    && connectionInfo.getRemoteRelayIP() == null) {
                Logger2.logInfo("XMPPClient [CONNOPT] *** waiting for other peer relay info");
                connectionInfo.setRelayInfoPassedToOtherPeer(false);
            } else if (loginStatus != 0) {
                Logger2.logInfo("XMPPClient [CONNOPT] *** waiting for comple login state peer relay info");
                connectionInfo.setRelayInfoPassedToOtherPeer(false);
            } else if (connectionInfo.isRelayInfoPassedOtherPaeer()) {
                Logger2.logInfo("XMPPClient [CONNOPT] *** already passed relay ip to ther peer");
            } else {
                Logger2.logInfo("XMPPClient *** sending relay ip details");
                CustomArrayMap extras = new CustomArrayMap();
                extras.put("R_IP", ip);
                extras.put("R_PORT", port);
                extras.put("MSG_TYPE", (new Integer(1)).toString());
                extras.put("MSG_ID", connectionInfo.getCallDetail().getCallId());

                // isWifi is true only for active network type 3.
                connectionInfo.setWifi(NetworkStateListener.getInstance(baseContext)
                        .getActiveNetworkType() == 3);
                // Wi-Fi sends maxOpenBitrate (0 when unset); cellular uses
                // getMaxCellularBrLocal().
                int mMaxWifiBr = settings.getInt("maxOpenBitrate", 0);
                extras.put(
                        "MAX_CELLUAR_BR",
                        (new Integer((connectionInfo.isWifi()) ? mMaxWifiBr
                                : getMaxCellularBrLocal())).toString());

                extras.put("C_E_VERSION",
                        new Integer(3).toString());
                sendMessageToIndividual(connectionInfo.getRemotePeerUser() + "@"
                                + connectionInfo.getRemotePeerHost(), "Relay details",
                        "-1", extras);
                connectionInfo.setRelayInfoPassedToOtherPeer(true);
                // The local relay has now been sent. If the peer's relay is already known, connect
                // to it now.
                if (connectionInfo.getRemoteRelayIP() != null) {
                    controller.setRelayDetails(
                            connectionInfo.getRemoteRelayIP(),
                            connectionInfo.getRemoteRelayPort(),
                            connectionInfo.getMaxBrToSet());
                }

                if (connectionInfo.isWifi() && connectionInfo.getAnalyticDetails() != null) {
                    connectionInfo.getAnalyticDetails().setOnWifi(true);
                } else if (!connectionInfo.isWifi()) {
                    TelephonyManager tManager = (TelephonyManager) baseContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String carrierName = tManager.getNetworkOperatorName();
                    Logger2.logInfo("XMPPClient  carrierName = " + carrierName);
                    // An empty carrier name leaves the stored provider unchanged.
                    if (carrierName != null && carrierName.length() > 0) {
                        connectionInfo.setCellularProviderName(carrierName);
                    }
                }
            }
        }
    }

    /**
     * The message is sent only when logged in; otherwise it is dropped after logging.
     */
    public void sendCallEndMessage(int callEndReason, String callId,
                                   ContactKey contact)
    {
        Logger2.logInfo("XMPPClient sendCallEndMessage: *** sending call end message");
        if (loginStatus == 0) {
            Logger2.logInfo("XMPPClient sendCallEndMessage: *** sending call end message");
            CustomArrayMap extras = new CustomArrayMap();
            extras.put("MSG_TYPE",
                    (new Integer(2)).toString());
            extras.put("CALL_ID", callId);
            extras.put("C_E_REASON",
                    (new Integer(callEndReason)).toString());
            // Reason 39 attaches peer params. On Wi-Fi without the Wi-Fi flag, the cellular params
            // are still attached if their flag is set.
            if (callEndReason == 39 && connectionInfo != null) {
                if (DevUtil.isWifiConnected(baseContext) && connectionInfo.isWifiNeedSendPeerParams()) {
                    extras.put("P_PARAMS",
                            connectionInfo.getWifiPeerParams());
                } else if (connectionInfo.isCellularNeedSendPeerParams()) {
                    extras.put("P_PARAMS",
                            connectionInfo.getCellularPeerParams());
                }
            }
            sendMessageToIndividual(contact.id + "@" + contact.host,
                    "Call End Message", "-1", extras);
        } else {
            Logger2.logInfo("XMPPClient sendCallEndMessage: not in login status");
        }
    }

    public CallController getVideoController()
    {
        return controller;
    }

    /**
     * Holds one listener; registering again replaces the previous one.
     */
    public void registerForceStopCallListener(VisibilityListener listener)
    {
        forceStopCallListener = listener;
    }

    public void unregisterForceStopCallListener()
    {
        forceStopCallListener = null;
    }

    public void registerForceStopLiveStreamListener(StreamMarker listener)
    {
        liveStreamForceStopListener = listener;
    }

    public void unregisterForceStopLiveStreamListener()
    {
        liveStreamForceStopListener = null;
    }
     final class FriendsRequest{
        public String friendIds[];
        public ArrayList<ContactKey > friendDetails;

        public Integer requestId;

        public FriendsRequest( String friendIds[],ArrayList<ContactKey > friendDetails, Integer requestId) {
            this.friendIds = friendIds;
            this.friendDetails = friendDetails;
            this.requestId = requestId;
        }
    }
     final class LoginError{

        public String text = "";
        public boolean login_username_error = false;

        public LoginError(String  text, boolean login_username_error) {
            this.text = text;
            this.login_username_error = login_username_error;
        }
    }
     final class ContactCallState {

        public com.selririx.android.model.Listing contact;
        public String name;
        public String callId;
         boolean status;

        /**
         * The third argument is stored as callId.
         */
        public ContactCallState(com.selririx.android.model.Listing contact,String name,String flags, boolean status) {
            this.contact = contact;
            this.name = name;
            this.callId = flags;
            this.status = status;
        }
    }
     final class ProfileInfo {
        public String etag;
        public String[] extras;
        public String[] tags;
        public String[] emails;
        public String[] codecs;
        public String[] keys;
        public String[] values;
        public String avatarUrl;
        public String description;
        public String description2;
        public boolean deleted;
        public boolean deleted2;
        public boolean isDeleted;
        public boolean hidden;
        public boolean hidden2;
        public boolean isHidden;
        public boolean isVerified;
        public boolean videoEnabled;
        public String callId;
        public String callerId;
    }
     final class ContactNumber {

        public String name;
        public String number;
        public String label;

    }
     final class NameValue {

        public String key;
        public String  value;

        public NameValue(String key,String value) {
            this.key = key;
            this.value = value;
        }
    }



    @Override
    public void requestCountryParamsServerCompleted(int i, DisplaySettings displaySettings) {
        if(i == 0) {

            if(displaySettings.getTimestamp() > 0) {
                // Offset is device seconds minus server seconds. Example: device 1000, server 990
                // gives 10, so the device is 10 s ahead. A non-positive server time keeps the
                // previous offset.
                timeOffsetWithServer = (System.currentTimeMillis()/1000) - displaySettings.getTimestamp();
                Logger2.logInfo("XMPPClient serverTime = " + displaySettings.getTimestamp());

            }
            Logger2.logInfo("XMPPClient timeOffsetWithServer = " + timeOffsetWithServer);

            SharedPreferences mprefs = baseContext.getApplicationContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
            long startingTime = mprefs.getLong("walletHistoryLastUpdated",0);
            boolean isLocalWalletCashBackEligiable = mprefs.getBoolean("showWalletCashbackHint",false);

            SharedPreferences.Editor editor = mprefs.edit();
            editor.putString("cellularStartBitRate2G", displaySettings.getCb2());
            editor.putString("cellularStartBitRate3G", displaySettings.getCb3());
            editor.putString("cellularStartBitRate4G", displaySettings.getCb4());
            editor.putString("cellularStartBitRate", displaySettings.getCb2());
            editor.putString("wifiStartBitRate", displaySettings.getWb());
            editor.putString("infotainmentQuilityForNonWifi", displaySettings.getInfoQuality());
            editor.putInt("serverExpectPingInterval", displaySettings.getSpi());
            editor.putInt("clientCellularExpectPingInterval", displaySettings.getCcpi());
            editor.putInt("clientWifiExpectPingInterval", displaySettings.getCwpi());
            editor.putInt("maxCellularBitrate", displaySettings.getMobr());
            editor.putInt("maxOpenBitrate", displaySettings.getFbr());
            editor.putFloat("walletCashbackPrice",displaySettings.getPrice());
            // An empty or null currency leaves the stored currency unchanged.
            if(displaySettings.getCurrency() != null && displaySettings.getCurrency().length() > 0) {
                editor.putString("walletCurrencyType",  displaySettings.getCurrency());
            }
            editor.putFloat("walletMaxCreditAmount", displaySettings.getDenomination());
            // A zero cashback price marks the device as eligible and stores the hint flag.
            // applicableWalletCashback below is true only for a positive price.
            if(displaySettings.getPrice() == 0.0f) {
                isLocalWalletCashBackEligiable = true;
                editor.putBoolean("showWalletCashbackHint", isLocalWalletCashBackEligiable);
            }

            // Seeding the timestamp on first run means the first history request starts from now
            // rather than from 0.
            if(startingTime == 0) {
                editor.putLong("walletHistoryLastUpdated", System.currentTimeMillis()/1000); // In UTC
                Logger2.logInfo("setting last updated" + System.currentTimeMillis()/1000);

            }

            editor.putBoolean("applicableWalletCashback", displaySettings.getPrice() > 0.0f);
            editor.putInt("walletCashbackDuration", displaySettings.getFbrd());
            // The version is stored as a string and only when it is positive.
            if(displaySettings.getPriority() > 0) {
                editor.putString("countryParamVersion", Integer.valueOf(displaySettings.getPriority()).toString());
            }
            Logger2.logInfo("XMPPClient checking is cash back eligiable " + (displaySettings.getPrice() > 0.0f) + " price = " + displaySettings.getPrice());

            // The server interval is assigned before receivedServerPing and the first wake-up
            // scheduling. The second scheduling call runs after the client ping intervals have
            // been updated.
            serverPingInterval = displaySettings.getSpi();
            receivedServerPing();
            scheduleAlaramManagerWakupReceiver();

            cellularClientPingInterval = displaySettings.getCcpi();
            wifiClientPingInterval = displaySettings.getCwpi();
            pendingPing = false;

            scheduleAlaramManagerWakupReceiver();
            editor.commit();


            boolean profileUpdateInProgress = mprefs.getBoolean("profileUpdateInprogress",false);

            // The cashback screen opens only when the call app is on top, the device is eligible
            // (stored earlier or set by a zero price above), and no profile update is in progress.
            if (DevUtil.isCallAppOnTop(baseContext) &&  isLocalWalletCashBackEligiable && !profileUpdateInProgress) {
                Logger2.logNotice("ShowingCellularConnection --- show Cashback . profile Update progress = " + profileUpdateInProgress);
                showCashbackScreen();
            }
            // The balance is fetched only for a positive cashback price and only when
            // checkAndUpdateWalletBalance returns null.
            if(displaySettings.getPrice() > 0.0f && checkAndUpdateWalletBalance() == null) {
                getWalletBalance();
            }

            // These checks run after editor.commit(), so out-of-range bitrates are already stored
            // when the exception is thrown. Integer.valueOf also throws on a null or non-numeric
            // string. Either way requesListOfPhoneModelsAspectRatioIssue is not reached.
            if (Integer.valueOf(displaySettings.getWb()) <= 0){
                throw new RuntimeException("WifiStreamingBitrate is not expectiong zero or lessthen zero WifiStreamingBitrate = " + Integer.valueOf(displaySettings.getWb()));
            }
            if (Integer.valueOf(displaySettings.getCb2()) <= 0){
                throw new RuntimeException("CellularStreamingBitrate is not expectiong zero or lessthen zero CellularStreamingBitrate2G = " + Integer.valueOf(displaySettings.getCb2()));
            }
            if (Integer.valueOf(displaySettings.getCb3()) <= 0){
                throw new RuntimeException("CellularStreamingBitrate is not expectiong zero or lessthen zero CellularStreamingBitrate3G = " + Integer.valueOf(displaySettings.getCb3()));
            }
            if (Integer.valueOf(displaySettings.getCb4()) <= 0){
                throw new RuntimeException("CellularStreamingBitrate is not expectiong zero or lessthen zero CellularStreamingBitrate4G = " + Integer.valueOf(displaySettings.getCb4()));
            }
            Logger2.logNotice("RequestMiscParams ------------------ 11111111111");
            requesListOfPhoneModelsAspectRatioIssue();
        }

    }
    public void networkInterfaceChanged(){
        if (DevUtil.isNetworkConnected(baseContext)){

            // Any loginStatus other than 0 counts as not logged in. With known connection details,
            // a retry is armed for 2 s and message 11 is re-queued for 3 s. Without them, only a 5
            // s retry is armed.
            if(loginStatus != 0){
                Logger2.logInfo("XMPPClient CONN_CHECK has internet not in connected state trying to login");
                if(connectionInfo != null) {
                    placeRequestForTryAgain(2);
                    msgHandler.removeMessages(MSG_TRY_LOGIN);
                    msgHandler.sendEmptyMessageDelayed(MSG_TRY_LOGIN,3000);
                }else {
                    placeRequestForTryAgain(5);
                }
                // During the first sync, the failure counter is reset and -111 is reported to the
                // login listener.
                if(firstSyncInProgress && loginlistener != null){
                    loginFailedAtFirstSync = 0;
                   loginlistener.loginNotificationReceived(-111);
                }
            }else {
                Logger2.logInfo("XMPPClient CONN_CHECK has internet and it is in connected state no action required");


                boolean isWifiConnected = DevUtil.isWifiConnected(baseContext);
                String newNettworkName;
                if(isWifiConnected){
                    WifiManager wifiManager = (WifiManager)baseContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    newNettworkName = wifiInfo.getSSID();
                }else {
                    int networkType = NetworkStateListener.getInstance(baseContext).getActiveNetworkType();
                    newNettworkName = NetworkStateListener.getInstance(baseContext).getNetworkName(networkType);
                }

                Logger2.logInfo("XMPPClient  newIsWifi = " + isWifiConnected + " newNetworkName = " + newNettworkName +
                    " isWifi = " + isCurrentNetworkWifi + " networkName = " + activeNeworkName);
                // A reconnect happens only when both the Wi-Fi or not state and the network name
                // differ from the last recorded ones. Message 17 is sent first, then the 2 s
                // retry.
                if(isWifiConnected != isCurrentNetworkWifi && !newNettworkName.equals(activeNeworkName)){
                    msgHandler.sendEmptyMessage(MSG_LOGOUT);
                    placeRequestForTryAgain(2);
                    if (connectionInfo != null) {
                        msgHandler.removeMessages(MSG_TRY_LOGIN);
                        msgHandler.sendEmptyMessageDelayed(MSG_TRY_LOGIN, 3000);
                    }
                }

            }
        }else {
            Logger2.logInfo("XMPPClient CONN_CHECK has 123 loginStatus " + loginStatus + " interface is active " + DevUtil.hasActiveNetwork(baseContext));

            // With no internet, message 17 is sent only while logged in and no interface is
            // active. A present but offline interface leaves the session as it is.
            if(loginStatus == 0 && DevUtil.hasActiveNetwork(baseContext) == false) {
                Logger2.logInfo("XMPPClient CONN_CHECK has no internet and no interface is active so calling logout");
                msgHandler.sendEmptyMessage(MSG_LOGOUT);

            }

        }
    }

    private void requesListOfPhoneModelsAspectRatioIssue(){
        int localPatchNumber = 0;
        PackageInfo pinfo;
        try {
            pinfo = baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0);
            // If the package lookup fails, the task is sent version code 0.
            localPatchNumber = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PhoneModelsAspectRatioTask PhoneModelsAspectRatioTask = new PhoneModelsAspectRatioTask(baseContext,this,  localPatchNumber);
        Logger2.logInfo("XMPPClient going to execute RequestPhoneModelsAspectRatioIssueFromServer");
        PhoneModelsAspectRatioTask.execute(null,null,null);
    }

    @Override
    public void requestPhoneModelsAspectRatioIssueCompleted(int status,
                                                            PhoneModelsAspectRatioListener.AspectRatioFlags flags, int patchVersion) {
        // A failed or empty reply keeps the previously saved model flags.
        if(status == 0 && flags != null ) {
            SharedPreferences mprefs = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mprefs.edit();
            editor.putBoolean("forceAspectRatio", flags.stdOnlyAspectRatio);
            editor.putBoolean("forceCamcorderMicSource", flags.camcorderMicSource);
            editor.putBoolean("forceSoftVP8Decoder", flags.vp8SwOnly);
            editor.putInt("miscParamsVersion", patchVersion);
            Logger2.logNotice("RequestMiscParams saveing Misc version code in prefs = " + patchVersion);
            editor.commit();
        }
    }

    public PhoneModelsAspectRatioListener.AspectRatioFlags getModelSpecificInfo() {
        PhoneModelsAspectRatioListener.AspectRatioFlags flags = new PhoneModelsAspectRatioListener.AspectRatioFlags();

        SharedPreferences mprefs = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        // Every flag defaults to false until a successful server reply has saved it.
        flags.stdOnlyAspectRatio = mprefs.getBoolean("forceAspectRatio",false);
        flags.camcorderMicSource = mprefs.getBoolean("forceCamcorderMicSource",false);
        flags.vp8SwOnly = mprefs.getBoolean("forceSoftVP8Decoder",false);
        return  flags;
    }


    public void placeRequestForTryAgain(int interval) {
        Logger2.logInfo("XMPPClient enter into placeRequestForTryAgain interval = " + interval);
        AlarmManager alarmManager = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
        Uri packageUri = Uri.parse(baseContext.getPackageName() + TryToLoginReceiver.class.getName());

        Intent alarmIntent =new Intent(TryToLoginReceiver.class.getName());
        alarmIntent.setData(packageUri);
        alarmIntent.setClass(baseContext,TryToLoginReceiver.class);

        // The fixed request code 1 and the same action, data and class make every call produce the
        // same PendingIntent, so each new alarm replaces the previous retry alarm instead of
        // adding another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(baseContext, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        lastReTryLoginDuration = interval;

        if(Build.VERSION.SDK_INT >= 19){
            // The interval is in seconds and is multiplied as an int, so values above about
            // 2,147,483 overflow. Example: 5 gives an alarm 5000 ms from now. From API 19 plain
            // set() may be deferred, so setExact keeps the retry on time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval*1000, pendingIntent);
        }else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval*1000, pendingIntent);
        }
    }

    public void requestTryToLogin() {
        int status = -1;
        if(appInBackGround==false || serviceListener != null) {
            Logger2.logInfo("XMPPClient CONN_CHECK  i am at requestTryToLogin loginStatus = " + getLoginStatus());
            if(getLoginStatus() != 0) {
                Logger2.logInfo("XMPPClient CONN_CHECK  going to try login");
                status = startXMPP(loginlistener);
            }else{
                Logger2.logInfo("XMPPClient CONN_CHECK  no need to login, already in login state");
            }
        }
        // Only a startXMPP result of 0 keeps the pending call request. In every other case the
        // request is reported to callListener with -1 and then cleared. This includes a failed
        // start, an app in the background with no service listener, and a skipped attempt because
        // loginStatus is already 0.
        if(status != 0 && callRequestdetailsForAfterLogin != null) {
            if(callListener != null) {
                callListener.callRequestFailed(-1,callRequestdetailsForAfterLogin);
            }
            Logger2.logInfo("XMPPClient try to login faile and found in pending callRequestdetailsForAfterLogin and clearing");
            callRequestdetailsForAfterLogin = null;
        }
    }

    public void uploadFileToAmazon() {
        // Removing before sending leaves at most one queued 67 message, so repeated calls collapse
        // into one. contactsHandler is null until run() has started.
        contactsHandler.removeMessages(MSG_UPLOAD_FILE_AMAZON);
        contactsHandler.sendEmptyMessage(MSG_UPLOAD_FILE_AMAZON);
    }

    @Override
    public void run() {

        Logger2.logInfo("XMPPClient ************* Starting " + this.getName() + " ******************");

        // The Looper must be prepared before the Handler is built so that contactsHandler is bound
        // to this thread. Looper.loop() blocks until the looper quits, so the stop log runs only
        // after that.
        Looper.prepare();
        Looper.myLooper();
        contactsHandler = new Handler(new ContactsCallback());


        continueReadingContacts = new Semaphore(1);

        // The initial contacts message 63 is skipped while a first sync is in progress.
        if(!XMPPClient.getInstanse().isFirstSyncInProgress())
            contactsHandler.sendEmptyMessage(MSG_CREATE_TOP_CALL_LOG_LIST);



        Looper.loop();

        Logger2.logInfo("XMPPClient ############## Stopped " + this.getName() + " ##################");
    }

    private int getMaxBrToSet(int maxBrPeer) {

        Logger2.checkCondition(maxBrPeer > 0,
                "FIXME:: maxBrPeer should be > 0..is "+maxBrPeer);

        SharedPreferences mprefs = baseContext.getSharedPreferences(
                "Cliyp", Context.MODE_PRIVATE);
        int maxOpenBr = mprefs.getInt("maxOpenBitrate", 0);
        int networkType = NetworkStateListener.getInstance(baseContext).getActiveNetworkType();
        // For any network type other than 3, the cellular cap replaces maxOpenBitrate. The result
        // is the smaller of that cap and the peer's value. Example: cap 800, peer 500 gives 500.
        // An unset cap gives 0.
        if(networkType != 3)
            maxOpenBr = getMaxCellularBrLocal();

        return (maxOpenBr <  maxBrPeer) ? maxOpenBr : maxBrPeer;
    }

    private int getMaxCellularBrLocal() {
        SharedPreferences mprefs = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        int maxCrBr = mprefs.getInt("maxCellularBitrate",0);
        int maxOpenBr = mprefs.getInt("maxOpenBitrate",0);

        Logger2.logInfo("XMPPClient maxCellularBrLocal "+maxCrBr+ " Max OpenBr "+maxOpenBr);

        // A missing or non-positive cellular cap falls back to the open cap. Example: cellular 0,
        // open 1200 gives 1200.
        return (maxCrBr <= 0) ? maxOpenBr : maxCrBr;
    }


    public void getWalletBalance(){

        SharedPreferences mprefs = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        String countryIsoCode = mprefs.getString("countryISOCode", "IN");

        Handler.Callback callback = new Handler.Callback(){
            @Override
            public boolean handleMessage(Message message) {
                WalletClient req = (WalletClient) message.obj;
                req.logResponses();
                if(req.isRetCodeOk()) {
                    WalletClient.WalletTransaction item = req.getResponse(0);
                    receivedWalletBalance(item.getWalletBalance());
                }
                // The request is released after the response is handled, and listeners are
                // notified whether or not the call succeeded.
                if(req.getRequest() != null) {
                    req.getRequest().cancel();
                    req.clearRequest();
                }
                if(walletListener!=null){
                    walletListener.onWalletUpdated();
                }
                return true;
            }
        };

        // Without an own ID, no wallet request is sent and walletListener is not notified.
        if(myID == null || myID.length() == 0 || myID .equals("")) {
            return;
        }

        Logger2.logError("Backend query submitted");
        WalletClient call = new WalletClient();

        try {
            // new Handler(callback) binds to the calling thread's Looper, so the reply runs on
            // that thread. It must therefore be called from a thread that has a Looper.
            call.getWalletBalance(baseContext.getApplicationContext(),new Handler(callback),myID,countryIsoCode);
        } catch (UnsupportedEncodingException e1) {

        }
    }

    public void updateWalletBalance(String transactionType, float rechargeAmount) {

        SharedPreferences mprefs = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        String countryIsoCode = mprefs.getString("countryISOCode", "IN");

        Handler.Callback callback = new Handler.Callback(){
            @Override
            public boolean handleMessage(Message message) {
                WalletClient req = (WalletClient) message.obj;
                req.logResponses();
                if(req.isRetCodeOk()) {
                    WalletClient.WalletTransaction item = req.getResponse(0);
                    if(item != null) {
                        friendsDataBase.aliasTable.updateWalletBalance(item.getCallId(),(float)item.getWalletBalance(),(float)item.getRechargeAmount(),item.getTransactionId(),item.getTimestamp());

                        if(item.getRechargeAmount() > 0.0) {
                            showWalletRechargedNotification((float)item.getRechargeAmount());
                        }
                    }
                    // The balance is applied only when checkAndUpdateWalletBalance returns null
                    // and the reply holds an item.
                    if(checkAndUpdateWalletBalance() == null && item != null) {
                        receivedWalletBalance(item.getWalletBalance());
                    }
                }
                if(req.getRequest() != null) {
                    req.getRequest().cancel();
                    req.clearRequest();
                }
                if(walletListener!=null){
                    walletListener.onWalletUpdated();
                }
                return true;
            }
        };

        if(myID == null || myID.length() == 0 || myID .equals("")) {
            return;
        }

        Logger2.logError("Backend query submitted");
        WalletClient call = new WalletClient();

        try {
            call.updateWallet(baseContext.getApplicationContext(),new Handler(callback),myID,transactionType,countryIsoCode,rechargeAmount);
        } catch (UnsupportedEncodingException e1) {

        }
    }

    public void getWalletHistory(long startingTime, long endingTime) {
        SharedPreferences mprefs = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        String countryIsoCode = mprefs.getString("countryISOCode", "IN");

        Handler.Callback callback = new Handler.Callback(){
            @Override
            public boolean handleMessage(Message message) {
                WalletClient req = (WalletClient) message.obj;
                req.logResponses();
                if(req.isRetCodeOk()) {
                    int itemCount = 0;
                    WalletClient.WalletTransaction item = null;
                    // Responses are read by index until getResponse returns null. A transaction
                    // whose stored result is above 0 raises a recharge notification.
                    do {
                        item = req.getResponse(itemCount);

                        if(item != null) {
                            Logger2.logInfo("item.getTimestamp() = " + item.getTimestamp());
                             if(friendsDataBase.aliasTable.updateWalletBalance(item.getCallId(),(float)item.getWalletBalance(),(float)item.getRechargeAmount(),item.getTransactionId(),item.getTimestamp()) > 0.0f) {
                                 showWalletRechargedNotification((float)item.getRechargeAmount());
                             }
                        }

                        // the first item is the newest one; remember its time for the next history request
                        if(itemCount == 0 && item != null) {
                            SharedPreferences mprefs = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
                            Logger2.logInfo("XMPPClient setting KEY_WALLET_HISTORY_LAST_UPDATED = " + item.getTimestamp());
                            SharedPreferences.Editor editor = mprefs.edit();
                            editor.putLong("walletHistoryLastUpdated", item.getTimestamp());
                            editor.commit();
                        }
                        itemCount ++;

                    }while(item != null);
                }
                if(req.getRequest() != null) {
                    req.getRequest().cancel();
                    req.clearRequest();
                }
                if(walletListener!=null){
                    walletListener.onWalletUpdated();
                }
                return true;
            }
        };


        Logger2.logError("Backend query submitted");
        WalletClient call = new WalletClient();

        try {
            call.getWalletHistory(baseContext.getApplicationContext(),new Handler(callback),myID,startingTime,endingTime,countryIsoCode);
        } catch (UnsupportedEncodingException e1) {

        }

    }

    private void receivedWalletBalance(double currentUpdatedBalance) {

        SharedPreferences mprefs = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        float currentBal = mprefs.getFloat("currentWalletBalance",0);
        Logger2.logInfo("XMPPClient currentBalance = " + currentBal + " According server balence = " + currentUpdatedBalance);

        // The double from the server is compared with the stored float, so a difference only in
        // float precision also triggers this. History is requested from the saved last-updated
        // second up to now. The new balance is stored right after the request is issued, without
        // waiting for the reply.
        if(currentUpdatedBalance != currentBal) {
            getWalletHistory(mprefs.getLong("walletHistoryLastUpdated", 0), System.currentTimeMillis()/1000);

            SharedPreferences.Editor editor = mprefs.edit();
            editor.putFloat("currentWalletBalance", (float) currentUpdatedBalance);
            editor.commit();
        }
    }

    public void unregisterWalletListener() {
        this.walletListener = null;
    }

    public void registerWalletListener(WalletListener walletListener) {
        this.walletListener = walletListener;
    }

    public void showWalletCashBackToastMessage() {
        Context context = baseContext;
        CharSequence text = context.getResources().getString(R.string.str_wallet_free_tost_msg);
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public void playCashBackBeepRingTone() {
        // Requires connectionInfo to be non-null.
        AppConfig.getInstance().playRingTone(3, false,connectionInfo.isInitiator());
    }

    public void askAppRating() {
        Uri mLaunchPlayStoreUri = Uri.parse("market://details?id=" + baseContext.getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, mLaunchPlayStoreUri);
        PackageManager pmPackageManager = baseContext.getPackageManager();
        List<ResolveInfo> valPlayInfo = pmPackageManager.queryIntentActivities(intent, 0);

        // The activity is started only if some installed app handles the market: URI. Otherwise a
        // toast is shown.
        if(valPlayInfo.size() > 0){
            // NEW_TASK is needed when the activity is started from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            baseContext.startActivity(intent);
        }else{
            Toast.makeText(baseContext, "Filed launch the Play Store APP", Toast.LENGTH_SHORT).show();
        }
    }

    public int getLoginFailedAtFirstSync() {
        return loginFailedAtFirstSync;
    }

    public void setLoginFailedAtFirstSync(int loginFailedAtFirstSync) {
        this.loginFailedAtFirstSync = loginFailedAtFirstSync;
    }

    public void showGetCashBackScreen() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass (baseContext, GetCashBackActivity.class);
        baseContext.startActivity(intent);
    }

	final class TextWithFlag {

		public String text = "";
		public boolean flag = false;

		public TextWithFlag(String text, boolean flag) {
			this.text = text;
			this.flag = flag;
		}
	}

	public void showWelcomeCashBackScreen() {

		Intent intent = new Intent();
		// NEW_TASK is required because baseContext need not be an Activity. CLEAR_TOP reuses an
		// existing instance instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(baseContext, WelcomeCashBackActivity.class);
		baseContext.startActivity(intent);

	}

	private void showCellularConnectionDetailsScreen() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("cellConnLaunchedFrom", "");
		intent.setClass(baseContext, CellularConnectionDetailsActivity.class);
		baseContext.startActivity(intent);
	}

	public void showCashbackScreen() {

		SharedPreferences preferences = baseContext.getSharedPreferences(
				"Cliyp", 0);
		boolean showWalletAd = preferences.getBoolean("showWalletCashbackHint",
				true);
		boolean supportCashBack = preferences.getBoolean(
				"applicableWalletCashback", false);
		Logger2.logInfo("showWalletAd = " + showWalletAd + " supportCashBack = "
				+ supportCashBack);
		// The hint appears once. The flag is cleared after either cashback screen, and a zero
		// balance picks the get-cashback screen.
		if (showWalletAd && supportCashBack) {

            float currentBalance = preferences.getFloat("currentWalletBalance", 0);
            Logger2.logInfo("current wallet balance = "+currentBalance);

            if (currentBalance == 0) {
                XMPPClient.getInstanse().showGetCashBackScreen();
            }
            else {
                XMPPClient.getInstanse().showWelcomeCashBackScreen();
            }
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("showWalletCashbackHint", false);
			editor.commit();
		} else if (supportCashBack) {

			String operatorName = preferences.getString("operatorName", null);
			if (operatorName == null || operatorName.equals("")) {
				Logger2.logInfo(" going to launch CellularConnectionDetails activity");
				showCellularConnectionDetailsScreen();
			}
		}
	}

	private void sendMetaDataToServer() {

		try {
		    SharedPreferences preferences = baseContext.getSharedPreferences("Cliyp", 0);
			// "IN" is the fallback when no country is stored.
			String isoCode = preferences.getString("countryISOCode", "IN");
			final String prefOSVersion = preferences.getString("OSVersion",
					"");
			final String prefAppVersion = preferences
					.getString("applicatonVersion", "");
			final int appPrefVersionNumber = preferences.getInt(
					"applicatonVersionCode", 0);
			Logger2.logError("*********** sendMetaDataToServer ************ prefOSVersion = "
					+ prefOSVersion + " prefAppVersion = " + prefAppVersion);
			Logger2.logError("sendMetaDataToServer() isoCode  = " + isoCode);

			String deviceModelNumber = android.os.Build.MODEL;
			Logger2.logError("sendMetaDataToServer() deviceModel  = " + deviceModelNumber);

			String manafact = android.os.Build.MANUFACTURER;
			Logger2.logError("sendMetaDataToServer() deviceManufacturer  = " + manafact);

			PackageInfo pInfo;

			pInfo = baseContext.getPackageManager().getPackageInfo(
					baseContext.getPackageName(), 0);
			final String OSVersion = android.os.Build.VERSION.RELEASE;
			Logger2.logError("sendMetaDataToServer() osVersionName  = " + OSVersion);

            final String applicationVersionName = pInfo.versionName;
			Logger2.logError("sendMetaDataToServer() appVersionName  = " + applicationVersionName);

			final String language = Locale.getDefault().getDisplayLanguage();
			Logger2.logError("sendMetaDataToServer() systemLanguage  = " + language);

			final int applicationVersionNumber = pInfo.versionCode;
			Logger2.logError("sendMetaDataToServer() appVersionCode  = " + applicationVersionNumber);
			Logger2.logError("sendMetaDataToServer() appPrefVersionNumber  = " + appPrefVersionNumber);

			// Nothing is sent when any value is empty, or when the stored OS and app versions
			// already match the current ones.
			if (isoCode.length() == 0
					|| deviceModelNumber.length() == 0
					|| manafact.length() == 0
					|| OSVersion.length() == 0
					|| applicationVersionName.length() == 0
					|| language.length() == 0) {
				Logger2.logInfo("sendMetaDataToServer some paramater is wrong");
			}
			else if (prefOSVersion.equals(OSVersion)
					&& prefAppVersion.equals(applicationVersionName)) {
				Logger2.logInfo("sendMetaDataToServer not required");
			} else {

				// The stored code is 0 when never saved, so fresh installs also reset
				// countryParamVersion. Stored versions change only on success, so these steps
				// repeat until a send succeeds.
				if (appPrefVersionNumber <= 167) {
					// reset the countryParamVersion to 0
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("countryParamVersion", "0");
					editor.commit();
					Logger2.logError("sendMetaDataToServer() country param set as a 0 at appPrefVersionNumber = " + appPrefVersionNumber);
				}

				if (appPrefVersionNumber <= 201) {
					syncPhoneContactsWithServer(false, 10000);
				}

				UserMetaDataRequest userMetaDataRequest = new UserMetaDataRequest();
				Handler.Callback handler = new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {

						UserMetaDataRequest request = (UserMetaDataRequest) msg.obj;

                        if (request.isSuccess()) {

							Logger2.logInfo("sendMetaDataToServer is sucess");

							// Versions are stored only after a successful send, so a failed send
							// is retried on the next call.
							SharedPreferences.Editor editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
							editor.putString("OSVersion", OSVersion);
							editor.putString("applicatonVersion",
                                    applicationVersionName);
							editor.putInt("applicatonVersionCode",
									applicationVersionNumber);
							editor.commit();
						} else {
							Logger2.logInfo("sendMetaDataToServer is fail");
						}

						return true;
					}

				};

				userMetaDataRequest.sendUserMetaData(baseContext, new Handler(
						handler), myID, isoCode, manafact, deviceModelNumber,
						OSVersion, applicationVersionName, language);

				requesListOfPhoneModelsAspectRatioIssue();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAccountsUpdated(Account[] updatedAccounts) {
		Logger2.logInfo("XMPPClient onAccountsUpdated: onAccountsUpdated ");

		if (XMPPClient.getInstanse() != null) {
			Account[] accounts = updatedAccounts;
			for (Account account : accounts) {

				Logger2.logInfo("XMPPClient onAccountsUpdated: account.type = "
						+ account.type);
				if (account.type.equals(getBaseContext().getResources()
						.getString(R.string.account_type))) {

				}
			}
		}
	}

	public CallInfo isThereAnyPendingCall() {
		CallInfo call = null;
		final int id = getRequestIdForRequestType(6);
		synchronized (processingRequests) {
			// -1000 means no request of this type is pending, and the method returns null. The
			// lookup runs under the map lock so the entry cannot change between get and read.
			if (id != -1000) {
				call = (CallInfo) processingRequests.get(id).payload;
			}
		}
		return call;
	}

	public void receivedServerTime(String checkServerTime) {

		// Offset is local seconds minus server seconds. Example: local 1000 and server 990 give
		// 10. A non-numeric value throws NumberFormatException, and nothing here catches it.
		timeOffsetWithServer = System.currentTimeMillis() / 1000
				- Long.valueOf(checkServerTime);
		Logger2.logInfo("XMPPClient receivedServerTime: serverTime = "
				+ checkServerTime);
		Logger2.logInfo("XMPPClient receivedServerTime: timeOffsetWithServer = "
				+ timeOffsetWithServer);
	}

	public void receivedEmoticonVersion(final String checkVersion) {

		Logger2.logInfo("XMPPClient receivedEmoticonVersion: check verion = "
				+ checkVersion);
		downloadEmoticons(checkVersion);
        final SharedPreferences.Editor editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
		// The download has already started before this parse, so a non-numeric version throws with
		// the task running. Gifts and tags share the same version number.
		editor.putInt("giftsServerVersion", Integer.valueOf(checkVersion));
		editor.commit();
		editor.putInt("tagsServerVersion", Integer.valueOf(checkVersion));
		editor.commit();
	}

	public long getLastPingReceivedTime() {
		return lastPingReceivedTime;
	}

	public void doLogout() {

		logoutXMPP();
	}

	public void doLogin(String gcmRegId) {

		lastGCMId = gcmRegId;
		// Only the push ID is kept when there is no user ID or loginStatus is 0 or -555. Otherwise
		// login is attempted with the stored credentials.
		if ((myID == null) || (myID.length() <= 0) || (loginStatus == 0) || (loginStatus == -555)) {

		} else {

			tryToLogin(myID, ServerConfig.xmppHost, password, myID);
		}
	}

	public LruCache<String, Bitmap> getBitmapCache() {
		return bitmapCache;
	}

	public void syncInfotainmentNCQ(final int delay) {
		// Removing before posting collapses repeated calls into one pending message and restarts
		// the delay.
		if ((msgHandler != null) && (loginStatus == 0)) {
			msgHandler.removeMessages(MSG_SYNC_INFOTAINMENT);
			msgHandler.sendEmptyMessageDelayed(MSG_SYNC_INFOTAINMENT, delay);
		}
	}

	public void sendContactsCountToServer() {

		if (msgHandler != null) {
			// Drops any queued request so one send covers several calls.
			msgHandler.removeMessages(MSG_SEND_CONTACTS_COUNT_TO_SERVER);
			msgHandler.sendEmptyMessage(MSG_SEND_CONTACTS_COUNT_TO_SERVER);
		}
	}

	public void receivedCountryParams(String priority, String minStreakCount,
			String visibility, String location, String language,
			String country, String menstatus, String height_standard, String width_standard,
			String seek_refresh_interval, String denomination,
			String result_format, String video_duration_max,
			String audio_duration_max) {
			
				
				Logger2.logInfo("XMPPClient receivedCountryParams: version = "
						+ priority);
				Logger2.logInfo("XMPPClient receivedCountryParams: cb2G = "
						+ minStreakCount);
				Logger2.logInfo("XMPPClient receivedCountryParams: cb3G = "
						+ visibility);
				Logger2.logInfo("XMPPClient receivedCountryParams: cb4G = "
						+ location);
				Logger2.logInfo("XMPPClient receivedCountryParams: wb = "
						+ language);
				Logger2.logInfo("XMPPClient receivedCountryParams: iq = "
						+ country);
				Logger2.logInfo("XMPPClient receivedCountryParams: price = "
						+ menstatus);
				Logger2.logInfo("XMPPClient receivedCountryParams: fbrd = "
						+ height_standard);	
				Logger2.logInfo("XMPPClient receivedCountryParams: fbr = "
						+ width_standard);
				Logger2.logInfo("XMPPClient receivedCountryParams: mobr = "
						+ seek_refresh_interval);

				Logger2.logInfo("XMPPClient receivedCountryParams: denomination = "
						+ denomination);
				Logger2.logInfo("XMPPClient receivedCountryParams: spi = "
						+ result_format);

				Logger2.logInfo("XMPPClient receivedCountryParams: ccpi = "
						+ video_duration_max);

				Logger2.logInfo("XMPPClient receivedCountryParams: cwpi = "
						+ audio_duration_max);				
				
					
					// Every value is parsed before anything is posted, so one malformed field
					// throws and no settings are delivered.
					DisplaySettings displaySettings = new DisplaySettings();
					displaySettings.setPriority(Integer.valueOf(priority));
					displaySettings.setCb2(minStreakCount);
					displaySettings.setCb3(visibility);
					displaySettings.setCb4(location);
					displaySettings.setWb(language);
					displaySettings.setInfoQuality(country);
					displaySettings.setPrice(Float.valueOf(menstatus));
					displaySettings.setFbrd(Integer.valueOf(height_standard));
					displaySettings.setFbr(Integer.valueOf(width_standard));
					displaySettings.setMobr(Integer.valueOf(seek_refresh_interval));
					displaySettings.setDenomination(Float.valueOf(denomination));
					displaySettings.setSpi(Integer.valueOf(result_format));
					displaySettings.setCcpi(Integer.valueOf(video_duration_max));
					displaySettings.setCwpi(Integer.valueOf(audio_duration_max));
					// A newer set replaces any queued one, so only the latest settings reach the
					// handler.
					msgHandler.removeMessages(MSG_UPDATE_COUNTRY_PARAMS);
					Message msg = msgHandler.obtainMessage(MSG_UPDATE_COUNTRY_PARAMS,
							displaySettings);
					msgHandler.sendMessage(msg);
				}

	public void setSkipNetworkCheckForLogin(boolean skipNetworkCheckForLogin) {
		this.skipNetworkCheckForLogin = skipNetworkCheckForLogin;
	}

	public void continueContactsSync() {
		if ((continueReadingContacts != null) && (connectionInfo != null)) {
			try {
				Logger2.logInfo("XMPPClient continueReadingContacts: continueReadingContacts acquiring");
				// Acquire then release blocks until a permit is free and leaves the permit count
				// unchanged. It acts as a gate the sync thread waits on.
				continueReadingContacts.acquire();
				continueReadingContacts.release();
				Logger2.logInfo("XMPPClient continueReadingContacts: continueReadingContacts released");
			} catch (InterruptedException e) {
				e.printStackTrace();
				Logger2.logInfo("XMPPClient continueReadingContacts: ");
			}
		}
	}

	private long readCPUUsage() {

		long cpu = 0;
		long ts = 0;
		try {
			String pid = Integer.valueOf(android.os.Process.myPid())
					.toString();
			RandomAccessFile reader = new RandomAccessFile("/proc/" + pid
					+ "/stat", "r");
			String load = reader.readLine();
			String[] stats = load.split(" +");
			// Indexes 13 to 16 are utime, stime, cutime and cstime of /proc/<pid>/stat, in clock
			// ticks. This only lines up when the process name field holds no spaces.
			long c = Long.parseLong(stats[13]) + Long.parseLong(stats[14])
					+ Long.parseLong(stats[15]) + Long.parseLong(stats[16]);
			long currentTS = System.currentTimeMillis();
			// The first reading has no baseline, so cpu and ts stay 0. Example: lastCpu 4200 and c
			// 5400 give cpu 1200, which passes the 1000 threshold below.
			if (lastCpu != 0 || lastIdle != 0) {
				cpu = c - lastCpu;
				ts = currentTS - lastTimeStamp;
			}
			totalCpu += cpu;
			// Index 19 is the process thread count.
			int threads = Integer.valueOf(stats[19]);
			Logger2.logInfo("cpu usage = " + cpu + "\t totalCpu = "
					+ totalCpu + "\t currentCpu = " + c + "\t tsDiff = " + ts + "\t threadCount = " + threads);
			// Per-process stat has no idle figure. lastCpu alone now marks that a baseline exists.
			lastIdle = 0;
			lastCpu = c;
			lastTimeStamp = currentTS;
			// Checks only run when more than 1000 ticks were used since the last read, no first
			// sync is running and connectionInfo is null.
			if ((cpu > 1000) && (!isFirstSyncInProgress())
					&& (connectionInfo == null)) {
				PowerManager pm = (PowerManager) baseContext
						.getSystemService(Context.POWER_SERVICE);

				// dump all thread stacks when the usage is reported or the thread count is high
				if ((skipCpuUsageNotification == false && (!(DevUtil
						.isCallAppOnTop(baseContext)) || (DevUtil
						.isCallAppOnTop(baseContext) && !pm.isScreenOn())))
						|| threads >= 50) {

					Logger2.logInfo("All threads: " + Thread.getAllStackTraces().size());
					Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
					threadSet.toArray(new Thread[threadSet.size()]);
					Iterator<Thread> iterator = threadSet.iterator();
					int threadCount = 0;
					while (iterator.hasNext()) {
						Thread t = iterator.next();
						StackTraceElement[] elements = t.getStackTrace();

						Logger2.logInfo("Thread " + threadCount + ": "
								+ t.getId() + " name = " + t.getName()
								+ " state = " + t.getState());
						threadCount++;
						for (int i = 0; i < elements.length; i++) {
							Logger2.logInfo("        " + elements[i].toString());
						}

					}

					// Even when the dump came from the thread count, the notification needs the
					// threshold crossed and the screen off.
					if (cpu > 1000 && !pm.isScreenOn()) {
						showCpuMoreUsageNotification();
					}

				} else {
					// Clearing the flag lets the next heavy reading report again.
					skipCpuUsageNotification = false;
				}

			}

		} catch (IOException ex) {
			ex.printStackTrace();
			Logger2.logInfo("failed to get cpu usage = " + cpu);
		}

		return cpu;

	}

	private float readTotalCPUUsage() {

		float cpu = 0;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			String[] stats = load.split(" +");
			// In the first "cpu" line of /proc/stat, splitting on runs of spaces puts the label at
			// index 0, so index 4 is the idle counter.
			long idle = Long.parseLong(stats[4]);
			long c = Long.parseLong(stats[2]) + Long.parseLong(stats[3])
					+ Long.parseLong(stats[5]) + Long.parseLong(stats[6])
					+ Long.parseLong(stats[7]) + Long.parseLong(stats[8]);
			// The first call only records a baseline and returns 0, because both previous values
			// are still 0.
			if (lastCpu != 0 || lastIdle != 0) {

				// Busy share is the change in busy ticks over the change in all ticks. Example:
				// busy 1000 to 1300 and idle 3000 to 3700 gives 300 / 1000 = 0.3. Float division
				// does not throw, so an unchanged total gives NaN or infinity.
				cpu = (float) (c - lastCpu) / ((c + idle) - (lastCpu + lastIdle));
			}
			Logger2.logInfo("1234 cpu usage = " + cpu + " load = " + load);
			Logger2.logInfo("56789 cpu usage = " + cpu + " lastIdle = "
					+ lastIdle + " currentIdle = " + idle + " lastCpu = "
					+ lastCpu + " currentCpu = " + c);
			lastIdle = idle;
			lastCpu = c;
		} catch (IOException ex) {
			ex.printStackTrace();
			Logger2.logInfo("1234 failed to get cpu usage = " + cpu);
		}

		return cpu;

	}

	public void downloadEmoticons(String version) {
			String developer = DevUtil.getDensityAssetUrl(baseContext);
			ZipDownloadTask zipDownloadTask = new ZipDownloadTask(this,
					baseContext, developer, ZipDownloadTask.ZIP_TYPE, version);
			zipDownloadTask.execute(null, null, null);
	}

	@Override
	public void zipDownloadedAndUnZipedCompleted(int result, Object message) {

	}

	@Override
	public void ZipDownloaderDecoderCompletedDone(int result, int type,
			Object message) {
		Logger2.logInfo("XMPPClient ZipDownloaderDecoderCompletedDone: status = "
				+ result);
		SharedPreferences.Editor editor = baseContext.getApplicationContext()
				.getSharedPreferences("Cliyp", 0).edit();

		// Version and status are saved only for a successful emoticon zip. The roster handler and
		// chat listener are notified either way.
		if (result == 0 && type == ZipDownloadTask.ZIP_TYPE) {

			String version = (String) message;
			Logger2.logInfo("XMPPClient  emoticonsVersion = " + version
					+ " done");
			editor.putString("emoticonVerion", version);
			editor.putInt("emoticonDownloadStatus", 1);
			editor.commit();

		} else {
			Logger2.logInfo("XMPPClient ZipDownloaderDecoderCompletedDone failed");
		}
		rosterCompletedHandler();
		if (chatListener != null) {
			chatListener.onChatMessageStored(null);
		}
	}

	private void sendMessageToChatHistory() {

		// Sent message to ChatHistory about updated emoticons
		Intent intent = new Intent("emoticonDownloadDone");
		LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent);
	}


	public String getLanguageCode() {
		return baseContext.getResources().getString(R.string.lang_code);
	}

	public void setScreenMinimizeAndLockFlags() {
		if (isCallActivityStarted() && (connectionInfo != null)) {
			this.setMinimizedBeforeCall(connectionInfo.isInitalMinimized());
			this.setScreenLockedBeforeCall(connectionInfo.isInitalScrenLocked());
		}

	}

	public void resetScreenMinimizeAndLockFlags() {
		this.setMinimizedBeforeCall(false);
		this.setScreenLockedBeforeCall(false);
		if (connectionInfo != null) {
			connectionInfo.setInitalMinimized(false);
			connectionInfo.setInitalScrenLocked(false);
		}

	}

	public CachedList getTopCallNonCliqContactsDetails() {
		return topCallNonCliqContactsDetails;
	}

	public void setTopCallNonCliqContactsDetails(
			CachedList topCallNonCliqContactsDetails) {
		this.topCallNonCliqContactsDetails = topCallNonCliqContactsDetails;
	}

	public void updateTopCallLogList() {

		if (msgHandler != null) {
			if (myID != null)
				if ((myID.length() > 0) && !(myID.equals(""))) {
					// The msgHandler copy is dropped in both branches so the refresh does not run
					// twice.
					msgHandler.removeMessages(MSG_UPDATE_TOP_CALL_LOG_LIST);

					// contactsHandler is used when present, with 2500 ms delay. msgHandler with
					// 2000 ms is the fallback.
					if (contactsHandler != null) {
						contactsHandler.removeMessages(MSG_UPDATE_TOP_CALL_LOG_LIST);
						contactsHandler
								.sendEmptyMessageDelayed(MSG_UPDATE_TOP_CALL_LOG_LIST, 2500);
					} else {
						msgHandler.sendEmptyMessageDelayed(MSG_UPDATE_TOP_CALL_LOG_LIST,
								2000);
					}
				}
		}

	}


    public void setMainFragActivity(MainFragmentActivity act) {
        this.act = act;
    }

	public MainFragmentActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainFragmentActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public boolean isLaunchedMainScreenFragmentDueToPush() {
		return launchedMainScreenFragmentDueToPush;
	}

	public void setLaunchedMainScreenFragmentDueToPush(
			boolean launchedMainScreenFragmentDueToPush) {
		this.launchedMainScreenFragmentDueToPush = launchedMainScreenFragmentDueToPush;
	}

	public VisibilityListener getForceStopCallListener() {
		return forceStopCallListener;
	}

	public void setForceStopCallListener(
			VisibilityListener forceStopCallListener) {
		this.forceStopCallListener = forceStopCallListener;
	}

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

		Logger2.logError("XMPPClient launchCallEndActivity() endReason = " + endReason);

		if (details != null) {

			Logger2.logError("XMPPClient launchCallEndActivity() type = " + details.getReceivedCallEndType() + " errorCode = " + details.getReceivedCallEndErrorCode() );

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
				if(listing != null && listing.getNickName() != null && !listing.getNickName().equals("")){
					launch.putExtra("keyCallUserName",listing.getNickName());
				}else {
					launch.putExtra("keyCallUserName", com.selririx.android.util.DevUtil.formatPhoneNumber(details.getRemotePeerUser()));
				}

				launch.putExtra("keyCallError", String.valueOf(endReason));
				launch.putExtra("profileContactId", details.getCallDetail().getContactId());
				launch.putExtra("profileContactHost", details.getCallDetail().getHost());
				launch.putExtra("profileContactGroupId", details.getCallDetail().getGroupId());
				launch.putExtra("mediaMessageId", details.getCallDetail().getCallId());
				// true only when the media type is 0.
				launch.putExtra("mediaMessageIsAudio", details.getCallDetail().getCallType() == 0);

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
			Message msg = msgHandler.obtainMessage( MSG_FCM_RECEIVE, remoteMessage);
			msgHandler.sendMessage(msg);
		}
	}

	public void checkApplicationVersionForUpdate(){

		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			Logger2.logNotice("UpdateApplication ------------- Its UI Thread = " +  Looper.getMainLooper().getThread().getId());
		}else{
			Logger2.logNotice("UpdateApplication ------------- Its Not Not Not UI Thread = " +  Thread.currentThread().getId());
		}

		SharedPreferences prefs	=	baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

		long ts	=	prefs.getLong("lastUpdateCheck", -1);

		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. A check runs when none
		// was ever stored (-1) or when at least one day has passed since the stored time.
		long dayInMillis = 24 * 60 * 60 * 1000;

		if(ts == -1 || ((System.currentTimeMillis() - ts) >= dayInMillis )){

			String version = null;
			int   vCode = 0;
			try {
				PackageInfo pInfo = baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0);
				version = pInfo.versionName;
				vCode   = pInfo.versionCode;
				Logger2.logNotice("UpdateApplication ------------- App version = " + version);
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
				Logger2.logNotice("UpdateApplication ------------- App version modified = " + finalVer);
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

		Logger2.logNotice(" UpdateApplication version = " + version + " message =" + message + " timeStamp = " + timestamp + " type = " + updateType );


		if(Looper.getMainLooper().getThread() == Thread.currentThread()){
			Logger2.logNotice("UpdateApplication ------------- Its UI Thread = " +  Looper.getMainLooper().getThread().getId());
		}else{
			Logger2.logNotice("UpdateApplication ------------- Its Not Not Not UI Thread = " +  Thread.currentThread().getId());
		}

		// Any pending 73 is dropped before a new one is sent, so several notifications in a row
		// leave only one queued.
		msgHandler.removeMessages(MSG_RECEIVED_APP_UPDATE);

		msgHandler.sendEmptyMessage(MSG_RECEIVED_APP_UPDATE);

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

		String uName   =         org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(initiatorName));

		String titleName  =  org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(title));

		SliqLiveBroadcasterStream	stream	=	new SliqLiveBroadcasterStream();

		stream.setStreamId(streamId);
		// startTs and viewersString must be numeric, or valueOf throws NumberFormatException and
		// the record is lost.
		stream.setTimeStamp(Long.valueOf(startTs));
		stream.setCategory(new SliqLiveBroadcastCategory(SM_CATG));

		// "a,b" gives two tags. An empty searchTags gives one empty tag, and trailing empty parts
		// are dropped by split.
		String tagArray[] 		=	searchTags.split(",");

		ArrayList<String> tagList	=	new ArrayList<String>();

		for(int y = 0; y < tagArray.length; y++){
			tagList.add(tagArray[y]);
		}

		stream.setTags(tagList);
		stream.setTitle(titleName);
		stream.setTotalViews(Integer.valueOf(viewersString));
		stream.setBroadcasterId(initiatorId);
		stream.setBroadcasterName(uName);

		// For initiatorId "u42" the thumbnail file is "u42_1.jpg" and the preview below is
		// "u42_thumb_1.jpg", both under /Live/u42/.
		String    iconImgAvtarName = initiatorId + "_1";

		String thumbUrl            =
				"https://media.example/" + xmppGetProfileBucketName() +
						"/Live" +
						"/" + initiatorId +
						"/" + iconImgAvtarName + ".jpg";

		stream.setThumb(thumbUrl);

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

		Logger2.logInfo("sliqlive : streamInfo : " + stream.toString());
		// Each stream is inserted at index 0, so every category list ends up in reverse arrival
		// order.
		sList.add(0,stream);



		Logger2.logInfo("XMPPClient streamId = " + streamId + " initiatorId = " + initiatorId + " initiatorName = " + uName + " index 0 = " + sList.get(0).getStreamId());

		Logger2.logInfo("XMPPClient check category = " + SM_CATG + " size = " + sList.size());

		// Only the last record hands the reqId map to the handler as message 80, with reqId in
		// arg1. The map is then removed, so a later request with the same reqId starts from an
		// empty map.
		if(lastRecord == true){
			Logger2.logInfo("XMPPClient need to send list to UI thread");

			Message msg = msgHandler.obtainMessage(MSG_STREAMS_LIST_RECEIVED, Integer.valueOf(reqId).intValue(), 0,streamsList.get(reqId));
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

		Message msg = msgHandler.obtainMessage(MSG_STREAMS_LIST_RECEIVED, Integer.valueOf(reqId).intValue(), 0,catStreamsList);
		msgHandler.sendMessage(msg);

	}
	/**
	 * Returns the request id when loginStatus is 0. Returns -555 when not logged in but the
	 * network is up, and a retry is placed. Returns -1 otherwise. index must be non-null.
	 */
	public int getStreamsList( ArrayList<String> categories, Long index, StreamListener listener)
	{
		int gsList	=	-1;

		Logger2.logInfo("XMPPClient getStreamsList: loginStatus = " + loginStatus );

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

		Logger2.logInfo("XMPPClient  new streamId = " + streamId + " ip = " + ip);

		KeyValue2 mapIpStreamId = new KeyValue2(streamId,ip);
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_IP_FOR_STREAM, mapIpStreamId);
		msgHandler.sendMessage(msg);
	}

	public void receivedMessageForStreamId(CustomHashMap messageDetails)
	{
		receivedServerPing();


		Logger2.logInfo("XMPPClient  new type = " + messageDetails.get("MSG_TYPE") + " text = " + messageDetails.get("MSG")+ " sender = " + messageDetails.get("S_ID") +" name = " + messageDetails.get("name"));
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_STREAM_MESSAGE, messageDetails);
		msgHandler.sendMessage(msg);
	}

	public void receivedStreamMetaDataForStreamId(String streamId, String initiatorName, String frameRate, String height, String ip, String startTs, String state, String width, CustomHashMap users)
	{
		receivedServerPing();

		// users must be non-null, because entrySet() is called on it for the log line.
		Logger2.logInfo("XMPPClient  meta data streamId = " + streamId + " ip = " + ip  + " users = " + users.entrySet().toString());

		String uName   =         org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(initiatorName));

		LiveStreamSession streamData = new LiveStreamSession();

		streamData.setSessionId(streamId);
		streamData.setStreamTitle(uName);
		// Frame rate and height arrive one higher than stored and are shifted down, so height "10"
		// becomes 9 and "0" becomes -1. Width is not shifted.
		streamData.setFrameRate(Integer.valueOf(frameRate) - 1);
		streamData.setHeight(Integer.valueOf(height) - 1);
		streamData.setStreamAddress(ip);
		streamData.setStartTime(Long.valueOf(startTs));
		streamData.setState(Integer.valueOf(state));
		streamData.setWidth(Integer.valueOf(width));

		// values are sent one-based; clamp to zero after shifting
		if(streamData.getHeight() < 0)
			streamData.setHeight(0);

		if(streamData.getFrameRate() < 0)
			streamData.setFrameRate(0);

		LiveStreamParams params = new LiveStreamParams(streamData,users);

		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_STREAM_META, params);
		msgHandler.sendMessage(msg);
	}

	public void receivedPresenceUserForStream(String streamId, String userId, String uName, int type)
	{

		receivedServerPing();

		String userName =  org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(uName));

		Logger2.logInfo("XMPPClient  data streamId = " + streamId + " userId = " + userId + " userName = " + userName +" presenceType = " + type);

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
			Message msg = msgHandler.obtainMessage(MSG_RECEIVED_STREAM_PRESENCE_ERROR, streamId);
			msgHandler.sendMessage(msg);
		}
	}

	public void receivedUserJoinedForStream(String streamId,String userId, String userName)
	{
		ContactLabel lbl = new ContactLabel(streamId,userId,userName);
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_STREAM_USER_JOINED, lbl);
		msgHandler.sendMessage(msg);
	}

	public void receivedUserLeftForStream(String streamId,String userId)
	{
		ContactLabel lbl = new ContactLabel(streamId,userId);
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_STREAM_USER_LEFT, lbl);
		msgHandler.sendMessage(msg);
	}

	public void receivedFollowRequestForUser(String userId)
	{
		receivedServerPing();
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_FOLLOW_REQUEST, userId);
		msgHandler.sendMessage(msg);
	}

	public void receivedUnfollowRequestForUser(String userId)
	{
		receivedServerPing();
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_UNFOLLOW_REQUEST, userId);
		msgHandler.sendMessage(msg);
	}

	public void receivedStreamsList(CustomHashMap streamsList)
	{
		receivedServerPing();
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_STREAMS_LIST, streamsList);
		msgHandler.sendMessage(msg);
	}

	public void receivedCoinRedeemStatus(String diamondCount,String credits)
	{
		receivedServerPing();
		// The key holds credits and the value holds the diamond count, the reverse of the
		// parameter order.
		KeyValue dataCount = new KeyValue(credits,diamondCount);
		Logger2.logInfo("COINS2DIAMOND    coins balance  = " + dataCount.key + " Diamond Count = " + dataCount.value);
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_COINS_REDEEM, dataCount);
		msgHandler.sendMessage(msg);
	}

	public void receivedBasicMyLiveAccountInfo(String id, String uName, String icon,String name, String lastBrocastTs, String diamondCount, String coinBalance, String followerCount, String followingCount,String description)
	{
		receivedServerPing();
		String userName =  org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(uName));

		Logger2.logInfo("XMPPClient  receivedBasicMyLiveAccountInfo " + "  id = " + id + " coinsCount = " + coinBalance + " diamondsCount = " + diamondCount );
		// All count and timestamp strings must be numeric, or valueOf throws before anything is
		// posted.
		SliqLiveBroadcasterUserAllDetails broadcasterBasicAllInfo = new SliqLiveBroadcasterUserAllDetails(id, userName, icon,name, Long.valueOf(lastBrocastTs), Integer.valueOf(diamondCount), Integer.valueOf(coinBalance), Integer.valueOf(followerCount), Integer.valueOf(followingCount));

		broadcasterBasicAllInfo.setTagline(description);

		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_USER_BASIC_INFO, broadcasterBasicAllInfo);
		msgHandler.sendMessage(msg);
	}

	public void receivedFullMyLiveAccountInfo(String id, String uName, String icon,String name, String lastBrocastTs, String diamondCount, String coinsCount, CustomHashMap viewerBadge, CustomHashMap followersCount,String description)
	{
		receivedServerPing();
		String userName =  org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(uName));

		Logger2.logInfo("XMPPClient  receivedFullMyLiveAccountInfo " + "  id = " + id);
		SliqLiveBroadcasterUserAllDetails broadcasterFullAllInfo = new SliqLiveBroadcasterUserAllDetails(id, userName, icon,name, Long.valueOf(lastBrocastTs), Integer.valueOf(diamondCount), Integer.valueOf(coinsCount), viewerBadge, followersCount);
		broadcasterFullAllInfo.setTagline(description);
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_USER_FULL_INFO, broadcasterFullAllInfo);
		msgHandler.sendMessage(msg);

	}



	private void updateLocationDetails(LiveStreamSession userObject)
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
			Logger2.logInfo("XMPPClient GPS location = " + location + " isGPSEnabled = " + isGPSEnabled + " isNetworkEnabled = " + isNetworkEnabled);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			Logger2.logInfo("XMPPClient NETWORK location = " + location + " isGPSEnabled = " + isGPSEnabled + " isNetworkEnabled = " + isNetworkEnabled);
			if (location == null) {
				location = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
				Logger2.logInfo("XMPPClient 123 location = " + location + " isGPSEnabled = " + isGPSEnabled + " isNetworkEnabled = " + isNetworkEnabled);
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


					Logger2.logInfo("XMPPClient locale = " + addresses.get(0).getLocale() + " locality = " + addresses.get(0).getLocality() + " countryName = " + addresses.get(0).getCountryName());
					Logger2.logInfo("XMPPClient  Longitude = " + location.getLongitude() + " Latitude = " + location.getLatitude());

					userObject.setLocation(addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName());
				}
				catch(Exception e)
				{
					Logger2.logNotice("XMPPClient  Execption while getting location");
					e.printStackTrace();
				}
			}
			else
			{
				Logger2.logInfo("XMPPClient location = " + location);
				userObject.setLocation("");
			}
		}
	}

    public void sendBeginBroadcast(LiveStreamSession sessionDetails) {
            // Sent only when logged in. Otherwise only the latest session is kept in
            // pendingStreamDetails, and a later call before login replaces it.
            if(getInstanse().getLoginStatus() == 0) {
                Logger2.logInfo("XMPPClient  sendBeginBroadcast: location streamTitle = "+sessionDetails.getStreamTitle());

                updateLocationDetails(sessionDetails);

                // The request is registered before sending so the reply can be matched by its id.
                Integer requestId = placeRequestAtProcessingRequests(51, sessionDetails);
                StringBuilder sb = new StringBuilder();
                int tagCount = 0;
                if(sessionDetails.getTags() != null && sessionDetails.getTags().size() != 0) {
                    tagCount = sessionDetails.getTags().size();
                    for (Object tag : sessionDetails.getTags()) {
                        // Each tag is followed by a comma: ["a","b"] gives "a,b," with tagCount 2.
                        sb.append((String) tag + ",");
                    }
                }
                String title = sessionDetails.getStreamTitle();
                // A null title is sent as an empty string.
                if (title == null) {
                    title = "";
                }
                title = org.apache.commons.lang3.StringEscapeUtils.escapeJava(title);
                String esc_stitle = org.apache.commons.lang3.StringEscapeUtils.escapeXml(title);
                title = org.apache.commons.lang3.StringEscapeUtils.escapeJava(sessionDetails.getLocation());
                String esc_location = org.apache.commons.lang3.StringEscapeUtils.escapeXml(title);
                // Coordinates go as Double strings, e.g. 12.5 becomes "12.5".
                getNewBroadcastStreamId(sb.toString(), tagCount, esc_stitle, Double.valueOf(sessionDetails.getLatitude()).toString(), Double.valueOf(sessionDetails.getLongitude()).toString(), esc_location, requestId.toString(),"2000","30", Integer.toString(ServerCapability.getAACAudioProfile()));
            } else {
                pendingStreamDetails = sessionDetails;
                placeRequestForTryAgain(2);
            }
    }

    public void sendEndBroadcast(String streamId) {
        Logger2.logInfo("XMPPClient  sendEndBroadcast:streamId = "+streamId);
        Integer requestID = placeRequestAtProcessingRequests(52, streamId);
        endedBroadcastForStreamId(streamId, requestID.toString());
    }

    public void sendUpdateBroadcastMeta(LiveStreamSession sessionDetails) {
        updateLocationDetails(sessionDetails);
        Integer requestId = placeRequestAtProcessingRequests(53,sessionDetails);
        StringBuilder sb = new StringBuilder();
        int tagCount = 0;
        if(sessionDetails.getTags() != null && sessionDetails.getTags().size() != 0) {
            tagCount = sessionDetails.getTags().size();
            for (Object tag : sessionDetails.getTags()) {
                sb.append((String) tag + ",");
            }
        }
        String title = sessionDetails.getStreamTitle();
        title = org.apache.commons.lang3.StringEscapeUtils.unescapeXml(title);
        String esc_stitle = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(title);

        setStreamData(sessionDetails.getSessionId(), sb.toString(), tagCount,esc_stitle, Double.valueOf(sessionDetails.getLatitude()).toString(), Double.valueOf(sessionDetails.getLongitude()).toString(), sessionDetails.getLocation(), requestId.toString());
    }

    public void getStreamMetaData(String streamId) {
        Integer requestID = placeRequestAtProcessingRequests(54, streamId);
        getStreamMetaDataForStreamId(streamId, requestID.toString());
    }

    public void sendBeginStream(String streamId) {
        // The id counter is advanced under the processingRequests lock so concurrent senders get
        // distinct ids. These stream calls do not register a pending request.
        synchronized (processingRequests) {
            serverequestId++;
            Listing profiles =	getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
            // This local myName shadows the field. A missing checksum gives "" here, while the
            // chat, gift and heart senders fall back to myID.
            String myName = profiles.getStatusName() == null ? "" : profiles.getStatusName();
            String esc_name = org.apache.commons.lang3.StringEscapeUtils.escapeXml(org.apache.commons.lang3.StringEscapeUtils.escapeJava(myName));
            Integer requestId = serverequestId;
            Logger2.logInfo("XMPPClient  sendBeginStream:streamId = "+streamId+" name = "+myName+" escTitle = "+esc_name);
            beginStreamForStreamId(streamId, esc_name, requestId.toString());
        }
    }

    public void sendEndStream(String streamId) {
        Logger2.logInfo("XMPPClient  sendEndBroadcast:streamId = "+streamId);
        synchronized (processingRequests) {
            serverequestId++;
            endedStreamForStreamId(streamId, serverequestId.toString());
        }
    }

    public void sendChatForStream(LiveStreamChatMessage chatMessageCtegory, String streamKey, String textColor) {
        synchronized (processingRequests) {
            Listing profiles =	getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
            myName = profiles.getStatusName() == null ? myID : profiles.getStatusName();
            serverequestId++;
            CustomArrayMap map = new CustomArrayMap();
            String message = chatMessageCtegory.getMessageText();
            message = org.apache.commons.lang3.StringEscapeUtils.escapeJava(message);
            String esc_message = org.apache.commons.lang3.StringEscapeUtils.escapeXml(message);
            String newTitle1 = org.apache.commons.lang3.StringEscapeUtils.escapeJava(myName);
            String esc_title1 = org.apache.commons.lang3.StringEscapeUtils.escapeXml(newTitle1);
            map.put("name",esc_title1);
            map.put("tag_ui_text_color",textColor);
            // Message ids are myID_millis, e.g. "42_1700000000000". Two sends by the same user in
            // one millisecond share an id.
            String msgID = myID+"_" + System.currentTimeMillis();
            map.put("MSG_ID", msgID);

            sendChatForStreamId(streamKey, map, esc_message);
        }
    }

    public void sendGiftForStream(BroadcastMetadata metadata, String streamKey, String textColor) {
        synchronized (processingRequests) {
            Listing profiles =	getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
            myName = profiles.getStatusName() == null ? myID : profiles.getStatusName();
            String newTitle = org.apache.commons.lang3.StringEscapeUtils.escapeJava(myName);
            String esc_title = org.apache.commons.lang3.StringEscapeUtils.escapeXml(newTitle);
            serverequestId = serverequestId + 1;
            Integer requestId = serverequestId;
            CustomArrayMap map = new CustomArrayMap();
            map.put("MSG", metadata.getGiftId());
            map.put("name", esc_title);
            map.put("tag_ui_text_color",textColor);
            String msgID = myID+"_" + System.currentTimeMillis();
            map.put("MSG_ID", msgID);

            sendGiftForStreamId(streamKey, map, metadata.getGiftId(), requestId.toString());
        }
    }

    public void sendHeartForStream(String streamKey, boolean isHeartShow, int giftIndex, String textColor) {
        synchronized (processingRequests) {
            Listing profiles =	getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
            myName = profiles.getStatusName() == null ? myID : profiles.getStatusName();
            serverequestId++;
            String esc_name = org.apache.commons.lang3.StringEscapeUtils.escapeJava(myName);
            String title_esc = org.apache.commons.lang3.StringEscapeUtils.escapeXml(esc_name);
            Integer requestId = serverequestId;
            CustomArrayMap map = new CustomArrayMap();

            map.put("name", title_esc);
            String msgID = myID+"_" + System.currentTimeMillis();
            map.put("MSG_ID", msgID);
            // Booleans and indexes go as text, e.g. "true" and "3".
            map.put("is_show_chat",Boolean.valueOf(isHeartShow).toString());
            map.put("tag_ui_gift_index",Integer.valueOf(giftIndex).toString());
            map.put("tag_ui_text_color",textColor);

            sendHeartForStreamId(streamKey, map, requestId.toString());
        }
    }

    public void sendMuteUserForStream(String streamId, String contactId) {
        Integer requestId = placeRequestAtProcessingRequests(61, new ContactLabel(streamId, contactId));
        muteUserForStreamId(streamId, contactId, requestId.toString());
    }

    public void sendUnmuteUserForStream(String streamId, String contactId) {
        Integer requestId = placeRequestAtProcessingRequests(62, new ContactLabel(streamId, contactId));
        unmuteUserForStreamId(streamId, contactId, requestId.toString());
    }

    public void sendFollowUser(String userId,String userName) {
        Integer requestId = placeRequestAtProcessingRequests(59, userId);
        followForUser(userId, userName, requestId.toString());
        // The local table is updated right after the send, whatever the server replies.
        friendsDataBase.photoTable.addFollowing(userId,userName,"");
    }

    public void sendUnfollowUser(String userId) {
        Integer requestId = placeRequestAtProcessingRequests(60, userId);
        unfollowForUser(userId, requestId.toString());
        friendsDataBase.photoTable.markFollowingForRemoval(userId);
    }

    public void getFullLiveAccountInfo() {
        Integer requestId = placeRequestAtProcessingRequests(63, null);
        getMyLiveAccountInfo(true, requestId.toString());
    }

    public void getBasicLiveAccountInfo() {
        Integer requestId = placeRequestAtProcessingRequests(64, null);
        getMyLiveAccountInfo(false, requestId.toString());
    }

    public void getUserFullLiveAccountInfo(String userMsisdn)
    {
        Integer requestId = placeRequestAtProcessingRequests(65, null);
        getUserLiveAccountInfo(true,userMsisdn,requestId.toString());

    }

    public void getUserBasicLiveAccountInfo(String userMsisdn)
    {
        Logger2.logNotice("SYNCCCC ..... REQUEST = "+userMsisdn);
        Integer requestId = placeRequestAtProcessingRequests(66, null);
        getUserLiveAccountInfo(false,userMsisdn, requestId.toString());


    }

    public void getStatusForStreamsList(String streamIdList, int listLength)
    {

        // When not logged in, the request is dropped and not queued for retry.
        if (loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(67, streamIdList);
            getStreamsStatus(streamIdList, listLength, requestId.toString());
        }
    }

    public void convertCoinsToDiamonds(Long coins)
    {
        Integer requestId = placeRequestAtProcessingRequests(68, coins);
        coinsToDiamonds(coins.toString(), requestId.toString());
    }

    public String xmppGetBucketName(){return getBucketName();}
    public String xmppGetProfileBucketName(){return getProfileBucketName();}
    public String xmppGetSecretKey(){return getSecretKey();}
    public String xmppGetAccessKey(){return getAccessKey();}

    private void addGroupEntryForChatHistoryAndChat(String groupId,boolean isGroupCreate,boolean isGroupRefresh,String groupOwner,String groupDescription,String addedByName)
    {
        Random random = new Random();
        // nextInt needs a positive bound. The bound is 1000 × the current thread id, so thread id
        // 7 draws from 0 to 6999. A product of zero or less throws IllegalArgumentException.
        int max = 1000 * (int)Thread.currentThread().getId();

        int number = random.nextInt(max);
        Profile callLogItem = null;
        if(isGroupRefresh)
        {
            // A refresh adds nothing if this check on groupId + "message" holds.
            if(friendsDataBase.statusTable.getHistoryIds().contains(groupId+"message"))
            {
                return;
            }
            Logger2.logInfo("XMPPClient addGroupEntryForChatHistoryAndChat  group refreash for groupId = "+groupId);
            // Entry ids have the form myID_millis_random. The random part keeps two entries from
            // the same millisecond apart.
            callLogItem = new Profile(myID+"_"+Long.valueOf(System.currentTimeMillis()).toString()+"_" + Integer.valueOf(number),groupId,groupOwner,groupDescription,true,System.currentTimeMillis(),myID,45, 2,true);
        }
        else if(isGroupCreate)
        {
            Logger2.logInfo("XMPPClient addGroupEntryForChatHistoryAndChat  group created for groupId = "+groupId);
            callLogItem = new Profile(myID+"_"+Long.valueOf(System.currentTimeMillis()).toString()+"_"+Integer.valueOf(number),groupId,groupOwner,groupDescription,true,System.currentTimeMillis(),myID,40, 2,false);
        }
        else {
            Logger2.logInfo("XMPPClient addGroupEntryForChatHistoryAndChat  group added for groupId = "+groupId);
            callLogItem = new Profile(myID+"_"+Long.valueOf(System.currentTimeMillis()).toString()+"_"+Integer.valueOf(number),groupId,groupOwner,groupDescription,true,System.currentTimeMillis(),addedByName,41, 2,false);
        }

        // The entry is stored before call history and the listener see it.
        friendsDataBase.statusTable.addMessage(callLogItem);
        addMessageEntryToCallHistory(new ContactKey(callLogItem.getSenderId(), callLogItem.getHost()), callLogItem);

        if(chatListener != null){
            chatListener.onChatMessageStored(callLogItem);
        }
    }

    private void addMemberEntryEditForChat(String groupId,String groupOwner,String groupDescription,String changedBy,String memberId,int groupUpdateType)
    {
        Random random = new Random();
        int max = 1000 * (int)Thread.currentThread().getId();
        int number = random.nextInt(max);
        Profile callLogItem = null;

        // Ids here are memberId_random with no timestamp, so uniqueness rests on the random part
        // alone.
        callLogItem = new Profile(memberId+"_"+Integer.valueOf(number),groupId,groupOwner,groupDescription,true,System.currentTimeMillis(),changedBy,groupUpdateType, 2,false);

        friendsDataBase.statusTable.addMessage(callLogItem);
        if(chatListener != null){
            chatListener.onChatMessageStored(callLogItem);
        }
    }
    public void createNewGroup(String groupId, String groupName, String groupDescription,String groupImage,ArrayList<Listing> memberIdList,byte[] groupIcon)
    {


        String esc_title = org.apache.commons.lang3.StringEscapeUtils.escapeXml(org.apache.commons.lang3.StringEscapeUtils.escapeJava(groupName));
        String esc_description = org.apache.commons.lang3.StringEscapeUtils.escapeXml(org.apache.commons.lang3.StringEscapeUtils.escapeJava(groupDescription));
        Logger2.logInfo("XMPPClient new groupTitle = "+groupName+" groupId = "+groupId);
        StringBuilder memberIds = new StringBuilder();
        // Local tables are written before and regardless of login. When offline, the group exists
        // only locally and no server request is placed.
        friendsDataBase.groupTable.addPendingGroup(groupId, groupName, groupDescription,groupImage, System.currentTimeMillis());
        for(Listing item : memberIdList)
        {
            Logger2.logInfo("XMPPClient new adding memberId = "+item.getContactId());
            friendsDataBase.groupTable.addInvitedMember(groupId, item.getContactId());
            // Every id is followed by a comma, so the list has a trailing comma, e.g. "a,b," for
            // two members.
            memberIds.append(item.getContactId()+",");
        }
        Logger2.logInfo("XMPPClient new count = "+memberIdList.size()+" memberIds.size() = "+memberIds);
        // Icons of 5 bytes or fewer are not stored. The same threshold later decides whether an
        // icon is uploaded.
        if(groupIcon != null && groupIcon.length > 5) {
            friendsDataBase.groupTable.saveGroupIcon(groupId, groupIcon);
        }
        addGroupEntryForChatHistoryAndChat(groupId, true, false, myID, ServerConfig.xmppHost, myID);
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(22, groupId);
            createGroup(esc_title, groupImage, esc_description, memberIds.toString(), memberIdList.size(), requestId.toString());
        }

        // A placeholder with name "dummy", keyed by group id and host, tells the listener to
        // refresh this group's row.
        Profile newEntryToDisplay = new Profile();

        newEntryToDisplay.setMessageId("dummy");
        newEntryToDisplay.setSenderId(groupId);
        newEntryToDisplay.setHost(ServerConfig.xmppHost);
        if(chatListener != null){
            chatListener.onChatMessageStored(newEntryToDisplay);
        }

    }

    public void addMemberToGroup(String groupId, ArrayList<Listing> memberIdList)
    {
        StringBuilder memberIds = new StringBuilder();
        Logger2.logInfo("XMPPClient  addMemberToGroup groupId = "+groupId+" new count = "+memberIdList.size());
        for(Listing item : memberIdList)
        {
            friendsDataBase.groupTable.addInvitedMember(groupId, item.getContactId());
            memberIds.append(item.getContactId()+",");
        }
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(25, new Category(groupId,memberIdList));
            addToGroup(groupId, memberIds.toString(), memberIdList.size(), requestId.toString());
        }

    }

    public void removeMemberFromGroup(String groupId,String memberId)
    {
        friendsDataBase.groupTable.markMemberPendingRemove(groupId,memberId);
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(26, new Category(groupId,memberId));
            removeFromGroup(groupId, memberId, requestId.toString());
        }

    }

    public void exitFromGroup(String groupId)
    {
        friendsDataBase.groupTable.markSelfPendingExit(groupId);
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(27, groupId);
            exitGroup(groupId, requestId.toString());
        }
    }

    public void makeMemberAsAdminFromGroup(String groupId,String memberId)
    {
        friendsDataBase.groupTable.markMemberPendingAdmin(groupId,memberId);
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(28, new Category(groupId,memberId));
            addAdmin(groupId, memberId, requestId.toString());
        }
    }

    private void createNewGroupXMPP(String groupId,String groupName, String groupDescription,String groupImagePath,String memberIds, String adminIds,long groupCreateTime,String groupOwnerId,String membersAdderId,boolean deleted,long profileUpdatedAt,boolean emptyCreate)
    {


        String esc_title = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(groupName));
        String esc_description = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(groupDescription));
        // Read before any table writes below, so the notification check at the end sees membership
        // as it was before this update.
        int isParticipent = friendsDataBase.groupTable.getMemberStatus(groupId, getMyID());
        String groupImage;
        if(groupImagePath != null && groupImagePath.length() > 2) {
            String strList[] = null;

            // the image file name carries the local id of a group created on this device
            String[] arr = groupImagePath.split("/");
            if (arr != null && arr.length > 0) {
                Logger2.logInfo("XMPPClient  pathPartParts = " + arr[arr.length - 1]);
                strList = arr[arr.length - 1].split("\\.");
            } else {
                strList = groupImagePath.split("\\.");
            }

            Logger2.logInfo("XMPPClient  strList = " + strList[0]);
            if(strList.length == 0)
            {
                groupImage = "";
            }
            else
            {
                groupImage = groupImagePath;
            }
            String localGroupId = groupImagePath;
            if(strList != null && strList.length > 0)
            {
                localGroupId = strList[0];
            }
            // Only an image file name that starts with "g_" + my id + "_" names a group first
            // created on this device; for "/x/g_42_17.jpg" the local id is "g_42_17", and its data
            // is moved to the server groupId.
            if (localGroupId.startsWith("g_" + getMyID() + "_")) {
                Playlist groupDetials = friendsDataBase.groupTable.getGroup(localGroupId);
                Logger2.logInfo("XMPPClient  localGroupId = " + localGroupId + " groupDetails = " + groupDetials);
                if (groupDetials != null) {
                    // move the local group's messages to the server group id
                    friendsDataBase.statusTable.replaceGroupId(strList[0],groupId);
                    if (groupDetials.getPicture() != null && groupDetials.getPicture().length > 5) {
                        friendsDataBase.groupTable.markGroupActivated(strList[0], groupId, profileUpdatedAt, true);
                        uploadGroupIconOnServer(groupId);
                    } else {
                        friendsDataBase.groupTable.markGroupActivated(strList[0], groupId, profileUpdatedAt, false);
                    }
                }
            }
        }
        else
        {
            groupImage = groupImagePath;
        }



        boolean localGroupCreateOk = false;
        Playlist groupDetials = friendsDataBase.groupTable.getGroup(groupId);
        if(groupDetials == null) {
            Logger2.logInfo("XMPPClient addNewGroup: timeStamp = "+groupCreateTime);
            friendsDataBase.groupTable.createGroup(groupId, esc_title,esc_description, groupImage, groupCreateTime,profileUpdatedAt);
        }
        else
        {
            // The stored row is marked synced only when the local update time, the sync time and
            // the server time all match. For example, local 100, synced 100 and server 100 keeps
            // the sync time at 100, while a server time of 120 stores a sync time of 0 and queues
            // a profile download.
            if(groupDetials.getStatusUpdated() == profileUpdatedAt && groupDetials.getStatusUpdated() == groupDetials.getStatusTimeStamp())
            {
                Logger2.logInfo("XMPPClient  Both TIme stamp Match ");
                friendsDataBase.groupTable.saveGroup(groupId, esc_title,esc_description, groupImage, groupCreateTime,profileUpdatedAt, profileUpdatedAt);
            }
            else
            {
                Logger2.logInfo("XMPPClient   TIme stamps Do not  Do not Match ");
                friendsDataBase.groupTable.saveGroup(groupId, esc_title, esc_description, groupImage, groupCreateTime, profileUpdatedAt,0L);
                checkPendingConatcsandGroupProfiles2Download();
            }
        }
        // Reloaded so the code below sees the row as just written.
        groupDetials = friendsDataBase.groupTable.getGroup(groupId);
        String addedBy = membersAdderId;
        if(memberIds != null) {
            String[] memberArray = memberIds.split(",");
            for (String memberId1 : memberArray) {
                // Spaces are stripped, so "a, b" yields the members "a" and "b".
                String memberId = memberId1.replace(" ", "");
                // With no membersAdderId, the first listed member is treated as the adder.
                if (addedBy == null) {
                    addedBy = memberId;
                }
                Logger2.logInfo("XMPPClient  memberId = " + memberId + " addedBy = " + addedBy + " createGroupDone = " + localGroupCreateOk);
                // localGroupCreateOk limits this to one chat-history entry per call. It is added
                // only when the adder is someone else, or when emptyCreate is set.
                if ((!addedBy.equals(myID) || emptyCreate) && !localGroupCreateOk) {
                    Logger2.logInfo("XMPPClient 12345 memberId = " + memberId + " addedBy = " + addedBy + " createGroupDone = " + localGroupCreateOk);

                    if (addedBy.equals(myID)) {
                        emptyCreate = true;
                    }
                    localGroupCreateOk = true;
                    addGroupEntryForChatHistoryAndChat(groupId, false, emptyCreate, addedBy, ServerConfig.xmppHost, addedBy);
                }
                int isUpdate;
                // A member who is neither known locally nor me is stored through a separate table
                // call, and their profile is requested if logged in. Otherwise the call is dropped
                // and not retried.
                if (friendsDataBase.getContactById(new ContactKey(memberId, ServerConfig.xmppHost)) == null && !myID.equals(memberId)) {
                    Logger2.logInfo("XMPPClient  My LOgs 222222");
                    isUpdate = friendsDataBase.groupTable.addPendingMember(groupId, memberId);
                    if (loginStatus == 0) {
                        Category groupMemberProfileUpdate = new Category(null, memberId);
                        getProfileInfoForContact(memberId, 1, placeRequestAtProcessingRequests(29, memberId).toString());
                    }
                } else {
                    Logger2.logInfo("XMPPClient  My LOgs 11111");
                    isUpdate = friendsDataBase.groupTable.addMember(groupId, memberId);
                }


                // An edit entry is written only for a member other than the adder, when the table
                // call returned 0 and deleted is set.
                if (!addedBy.equals(memberId) && isUpdate == 0 && deleted) {
                    Logger2.logInfo("XMPPClient  memberId = " + memberId);
                    if (!memberId.equals(getMyID())) {
                        addMemberEntryEditForChat(groupId, addedBy, ServerConfig.xmppHost, memberId, groupOwnerId, 23);
                    }
                }

            }
        }
        if(adminIds != null) {
            String adminArray[] = adminIds.split(",");
            for (String admin1 : adminArray) {
                String admin = admin1.replace(" ", "");
                Logger2.logInfo("XMPPClient  adminId = " + admin);
                // Admins are split between known and unknown contacts by the same rule as members.
                if (friendsDataBase.getContactById(new ContactKey(admin, ServerConfig.xmppHost)) == null && !myID.equals(admin)) {
                    friendsDataBase.groupTable.markAdminPendingProfile(groupId, admin);
                } else {
                    friendsDataBase.groupTable.markMemberAdmin(groupId, admin);
                }
            }
        }

        Profile newEntryToDisplay = new Profile();

        newEntryToDisplay.setMessageId("dummy");
        newEntryToDisplay.setSenderId(groupId);
        newEntryToDisplay.setHost(ServerConfig.xmppHost);
        if(chatListener != null){
            chatListener.onChatMessageStored(newEntryToDisplay);
        }

        if(addedBy.equals(myID)) {

            getInstanse().friendsDataBase.statusTable.loadGroupChats(groupDetials.getGroupId());
        }
        // The "added to group" notice is shown only when my earlier participation value was
        // neither 4 nor 1 and another user did the adding.
        if(isParticipent != 4 && isParticipent != 1 && addedBy != null && !addedBy.equals(getMyID())) {
                showAddedInGroupNotification(new ContactKey(addedBy, ServerConfig.xmppHost),groupDetials);

        }


    }

	public void uploadGroupIconOnServer(String groupId) {

		Playlist playlist = friendsDataBase.groupTable.getGroup(groupId);

		byte[] array = playlist.getPicture();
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
						+ playlist.getTitle());
			}
		} else {
			Logger2.logNotice("XMPPClient  No group icon to upload for group = "
					+ playlist.getTitle());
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
							contact.getStatusName(), contact.getStatusPhotoPath(), "");
				}

			} else {
				/* Send update */
				Playlist playlist = friendsDataBase.groupTable.getGroup(id);

				// A null path is replaced with "" so the group update always receives a string.
				if (uploadPath == null) {
					Logger2.logNotice("FIXME ... Upload Done , But upload Path is Null..");
					uploadPath = "";
				}

				updateGroupProfile(id, playlist.getTitle(), uploadPath,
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

			int existingStatus = friendsDataBase.groupTable.getMemberStatus(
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
		inviteContact.setMessageId("dummy");
		inviteContact.setSenderId(groupId);
		inviteContact.setHost(ServerConfig.xmppHost);

		if (chatListener != null) {
			chatListener.onChatMessageStored(inviteContact);
		}
	}

	public void updateGroupProfile(String groupId, String groupName,
								   String picturePath2Share, String status) {

		// The database is written first with the raw values, and the same timestamp is used for
		// updated and synced time, so the UI changes at once. The server request (type 23) is sent
		// only while logged in; offline edits are stored locally with no request.
		String encodedGroupName = org.apache.commons.lang3.StringEscapeUtils.escapeXml(org.apache.commons.lang3.StringEscapeUtils.escapeJava(groupName));

		String encodedStatus = org.apache.commons.lang3.StringEscapeUtils.escapeXml(org.apache.commons.lang3.StringEscapeUtils.escapeJava(status));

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

		groupName = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(groupName));

		status = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(status));

		Playlist playlist = friendsDataBase.groupTable.getGroup(groupId);
		long updatedAtLong = Long.valueOf(updatedAt);
		if (playlist != null) {

			if (playlist.getStatusUpdated() == updatedAtLong
					&& playlist.getStatusUpdated() == playlist.getStatusTimeStamp()) {

				/* Local copy is current: keep it marked as synced */
				friendsDataBase.groupTable.saveGroup(groupId, groupName,
						picturePath, status, playlist.getTimeStamp(),
						updatedAtLong, updatedAtLong);

			} else {
				/* Update group metas and mark as not synced */
				friendsDataBase.groupTable.saveGroup(groupId, groupName,
						picturePath, status, playlist.getTimeStamp(),
						updatedAtLong, 0);
			}

		}
	}

	public void updateGroupIconXMPP(String groupId, byte[] received) {
		friendsDataBase.groupTable.updateGroupIconDownloaded(groupId, received);

	}

	public void updateContactProfile(String contactId, String profileName,
									 String picturePath2Share, String status) {

		String encodedProfileName = org.apache.commons.lang3.StringEscapeUtils.escapeXml(org.apache.commons.lang3.StringEscapeUtils.escapeJava(profileName));

		String encodedStatus = org.apache.commons.lang3.StringEscapeUtils.escapeXml(org.apache.commons.lang3.StringEscapeUtils.escapeJava(status));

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
			contact.setContactId(contactId.id);
			contact.setHost(contactId.host);
			contact.setStatusName(profileChecksum);
			contact.setStatusPhotoPath(profilePath);
			contact.setStatusMessage(profileStatus);
			contact.setNumber(DevUtil.formatPhoneNumber("+" + contactId.id));
			contact.setNumberType("SliQ");
			contact.setContactType(7);

			contact.setStatusUpdated(profileCreationTime);
			contact.setStatusTimeStamp(0L);

			/* Save and download profile */
			friendsDataBase.saveContact(contact);

			getInstanse().friendsDataBase.updateProfileStatus(
					contact.getContactId(), contact.getStatusName(),
					contact.getStatusMessage(), contact.getStatusPhotoPath(), contact.getStatusUpdated(),
					contact.getStatusTimeStamp());

			/* Download Profile */
			if (isUserOrGroupProfileDownloadInProgress || firstSyncInProgress) {
				Logger2.logNotice("XMPPClient  Already Profile Download in Progress  FirstSynccccc 666= "
						+ firstSyncInProgress);
				return;
			}
			new ProfileDownloadTask(baseContext, this, profilePath,
					photoFile.getAbsolutePath(), contact, "individual")
					.execute(new Void[]{null, null, null});

		} else if (existingContact.getStatusUpdated() == profileCreationTime
				&& existingContact.getStatusUpdated() == existingContact
				.getStatusTimeStamp()) {

			Logger2.logNotice("XMPPClient  No Photo to download server ts ="
					+ existingContact.getStatusUpdated()
					+ " local ts ="
					+ existingContact.getStatusTimeStamp()
					+ " meta Ts = " + profileCreationTime);

			/* Remote and Local profile times are same ... Don't Download */
			getInstanse().friendsDataBase.updateProfileStatus(contactId.id,
					profileChecksum, profileStatus, profilePath,
					profileCreationTime, profileCreationTime);
		} else {

			Logger2.logNotice("XMPPClient   Download the photo server ts = "
					+ existingContact.getStatusUpdated()
					+ " local ts ="
					+ existingContact.getStatusTimeStamp()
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
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_GROUP_PROFILE, map);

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

		String decodedSubject = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(subject));

		gdescription = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(gdescription));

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
				friendsDataBase.groupTable.saveGroup(gid,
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

		inviteContact.setMessageId("dummy");
		inviteContact.setSenderId(gid);
		inviteContact.setHost(ServerConfig.xmppHost);

		if (chatListener != null) {
			chatListener.onChatMessageStored(inviteContact);
		}

		// Index 2 of the stack trace is the caller of this method, so the wake lock release is
		// tagged with that caller's name and line.
		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),
				Thread.currentThread().getStackTrace()[2].getLineNumber());

	}

	/* Received Information about my all subscribed groups list */
	public void receivedGroupsList(CustomHashMap infoMap) {
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_GROUPS_LIST, infoMap);
		msgHandler.sendMessage(msg);
	}

	/**
	 * The local refresh always runs; request type 24 goes out only while logged in.
	 */
	private void getGroupDetailsForGroup(String groupId) {

		friendsDataBase.groupTable.getGroup(groupId);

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
				friendsDataBase.groupTable.createGroup(groupId, groupId, "", "", 0L,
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

		profileName = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(profileName));

		profileStatus = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(profileStatus));

		Listing contact = new Listing();
		contact.setContactId(contactId);
		contact.setHost(ServerConfig.xmppHost);
		contact.setStatusName(profileName);
		contact.setStatusPhotoPath(profilePath);
		contact.setStatusMessage(profileStatus);
		contact.setNumber(DevUtil.formatPhoneNumber("+" + contactId));

		contact.setNumberType("SliQ");
		contact.setContactType(7);
		contact.setStatusUpdated(Long.valueOf(profileCreationTime).longValue());

		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_CONTACT_PROFILE, contact);

		msgHandler.sendMessage(msg);
	}

	/**
	 * Returns -1 when not logged in, otherwise the request id. Only one listener is kept, so each
	 * new search replaces the previous listener.
	 */
	public int searchLiveContacts(String searchText, long documentId,
								  RosterListener listener) {

		int requestId = -1;

		String encodedSearchText = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(searchText));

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
		Message msg = msgHandler.obtainMessage(MSG_RECEIVED_SEARCH_CONTACTS,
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

		profileName = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(profileName));

		profileStatus = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(org.apache.commons.lang3.StringEscapeUtils.unescapeXml(profileStatus));

		Listing contact = new Listing();
		contact.setContactId(userName);
		contact.setHost(ServerConfig.xmppHost);
		contact.setStatusName(profileName);
		contact.setStatusPhotoPath(profilePath);
		contact.setStatusMessage(profileStatus);
		contact.setStreamId(streamId);

		// A stream name that is null, empty or one character long counts as no stream.
		if (streamName == null || streamName.equals("") || streamName.length() == 1) {
			contact.setStreamName("");
		} else {
			contact.setStreamName(streamName);
		}

		contact.setViewCountText(docPath);
		contact.setNumber(DevUtil.formatPhoneNumber("+" + userName));

		contact.setNumberType("SliQ");
		contact.setContactType(7);
		contact.setStatusUpdated(System.currentTimeMillis());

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

		Logger2.logInfo("sliqlive : search contactId : " + contact.getContactId()
				+ " isLive = " + contact.isStreamIdValid() + " sid = "
				+ streamId);

		contactList.add(contact);

		// Only the last result posts the list as message 94, with arg1 carrying the sequence
		// number. A non-numeric sequence number throws at this point, after the entry was stored.
		if (complete) {

			Logger2.logInfo("XMPPClient need to send list to UI thread size = "
					+ contactList.size());

			Message msg = msgHandler.obtainMessage(MSG_RECEIVED_SEARCH_CONTACTS,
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
				contact.getContactId(), ServerConfig.xmppHost));

		if (existingContact != null) {
			if (existingContact.getStatusUpdated() == contact.getStatusUpdated()
					&& existingContact.getStatusUpdated() == existingContact
					.getStatusTimeStamp()) {

				Logger2.logNotice("XMPPClient GGGGGGG  Received Contact Info Profile Already updated .. No Need to Downlaod "
						+ existingContact.getContactId());
				/*
				 * Already profile was downloaded for this.. Update profile meta
				 * information only
				 */
				friendsDataBase.updateProfileStatus(contact.getContactId(),
						contact.getStatusName(), contact.getStatusMessage(),
						contact.getStatusPhotoPath(), contact.getStatusUpdated(),
						contact.getStatusUpdated());
			} else {
				Logger2.logNotice("XMPPClient GGGGGGG  Received Contact Info Profile Not updated .. Downlaod "
						+ existingContact.getContactId());

				/* server time is different from local time for this user */
				friendsDataBase.updateProfileStatus(contact.getContactId(),
						contact.getStatusName(), contact.getStatusMessage(),
						contact.getStatusPhotoPath(), contact.getStatusUpdated(), 0L);

				File photoFile = new File(MediaStorage.getSentImagesDir()
						+ File.separator + "SliQ_profile_" + contact.getContactId()
						+ ".jpg");

				if (photoFile.exists()) {
					Logger2.logNotice("DeleteLocalFile ........ before downloading for "
							+ contact.getContactId());
					photoFile.delete();
				}

				if (isUserOrGroupProfileDownloadInProgress
						|| firstSyncInProgress) {
					Logger2.logNotice("XMPPClient  Already profile Downlaod in Progress FirstSynccccc 333= "
							+ firstSyncInProgress);
				} else {
					new ProfileDownloadTask(baseContext, this, contact.getStatusPhotoPath(),
							photoFile.getAbsolutePath(), contact, "individual")
							.execute(new Void[]{null, null, null});
				}

			}

		} else {
			Logger2.logNotice("XMPPClient GGGGGGG  Received Contact Info Contact Not in DB . Add First in DB . Then Downlaod ");
			friendsDataBase.saveContact(contact);
			friendsDataBase.updateProfileStatus(contact.getContactId(),
					contact.getStatusName(), contact.getStatusMessage(),
					contact.getStatusPhotoPath(), contact.getStatusUpdated(), 0L);

			File photoFile = new File(MediaStorage.getSentImagesDir()
					+ File.separator + "SliQ_profile_" + contact.getContactId()
					+ ".jpg");

			if (photoFile.exists()) {
				Logger2.logNotice("DeleteLocalFile ........ before downloading for "
						+ contact.getContactId());
				photoFile.delete();
			}

			if (isUserOrGroupProfileDownloadInProgress || firstSyncInProgress) {
				Logger2.logNotice("XMPPClient  Already profile Downlaod in Progress FirstSynccccc 444= "
						+ firstSyncInProgress);
			} else {
				new ProfileDownloadTask(baseContext, this, contact.getStatusPhotoPath(),
						photoFile.getAbsolutePath(), contact, "individual")
						.execute(new Void[]{null, null, null});
			}
		}

		friendsDataBase.groupTable.resetMemberStatuses(contact.getContactId());

		/* Trigger refresh */
		Profile inviteContact = new Profile();

		inviteContact.setMessageId("dummy");
		inviteContact.setSenderId(contact.getContactId());
		inviteContact.setHost(contact.getHost());

		if (chatListener != null) {
			chatListener.onChatMessageStored(inviteContact);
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
			msgHandler.removeMessages(MSG_START_NEXT_STREAM);
			msgHandler.sendEmptyMessageDelayed(MSG_START_NEXT_STREAM, 600L);
		}

		else if (nextNotificationCallDetails != null) {
			msgHandler.removeMessages(MSG_START_NEXT_NOTIFICATION_CALL);
			msgHandler.sendEmptyMessageDelayed(MSG_START_NEXT_NOTIFICATION_CALL, 600L);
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

		Message msg = msgHandler.obtainMessage(MSG_SHOW_STREAM_END_SCREEN, info);
		msgHandler.sendMessage(msg);

	}

	/**
	 * Only while logged in. Removing any queued 66 first keeps a single reconnect message pending.
	 */
	public void initiateReconnecting() {
		if (loginStatus != 0) {
			return;
		}

		msgHandler.removeMessages(MSG_CHECK_AND_RESTART_CALL);
		msgHandler.sendEmptyMessage(MSG_CHECK_AND_RESTART_CALL);
	}

	private native int addAdmin(String roomName, String contactId,
								String requestString);

	private native int addFriends(String[] memberNames, String roomName);
	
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
				case MSG_CHECK_AND_CREATE_SLIQ_ACCOUNTS : {
					Logger2.logInfo("XMPPClient going to check and create SliQ account contacts " +
							"MSG_CHECK_AND_CREATE_SLIQ_ACCOUNTS");				
					friendsDataBase.addPendingContactAccounts();					
					break;
				}				
				case MSG_SEND_ALL_CONTACTS_TO_SERVER : {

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
				case MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER : {
					
					// Set before the update check starts, so other code can see a contact update
					// is running.
					contactUpdateInProgress = true;
					
					Logger2.logInfo("XMPPClient going to check updated contacts " +
							"MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER");
					
					checkContactsWithServer(true, false);
					
					// Removing queued 63 messages before posting one merges bursts of contact
					// updates. For example, three updates in a row rebuild the top-call list once,
					// not three times.
					contactsHandler.removeMessages(MSG_CREATE_TOP_CALL_LOG_LIST);
					contactsHandler.sendEmptyMessage(MSG_CREATE_TOP_CALL_LOG_LIST);
					break;
				}
								
				case MSG_REFREASH_UPDATES_CONTACTS_TO_SERVER : {
					contactUpdateInProgress = true;
					Logger2.logInfo("XMPPClient going to check updated contacts " +
							"MSG_REFREASH_UPDATES_CONTACTS_TO_SERVER");
					// Same as case 25 except the second flag is true. Both then queue the same
					// single refresh.
					checkContactsWithServer(true, true);
										
					contactsHandler.removeMessages(MSG_CREATE_TOP_CALL_LOG_LIST);
					contactsHandler.sendEmptyMessage(MSG_CREATE_TOP_CALL_LOG_LIST);
					break;
				}

				case MSG_UPDATE_TOP_CALL_LOG_LIST : {
					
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
						Message msg = msgHandler.obtainMessage(MSG_UPDATED_TOP_CALL_LOG_LIST, topList);	
						msgHandler.sendMessage(msg);
					} else
						Logger2.logInfo("XMPPClient MSG_UPDATE_TOP_CALL_LOG_LIST: no chnage in topCallNonCliqContactsDetails");					
					break;
					
				}

				case MSG_CREATE_TOP_CALL_LOG_LIST : { // refresh the top call log list from scratch
					
					if (myID == null || myID.length() <= 0 || myID.equals("") || isFirstSyncInProgress())
						break;
				
					// Passing null rebuilds from scratch, and message 62 is always posted with no
					// timestamp check. This is what cases 25 and 60 queue after contact updates.
					CachedList topList = getInstanse().contactsSmsHandler.getTop10CallHistory(null);
					Message msg = msgHandler.obtainMessage(MSG_UPDATED_TOP_CALL_LOG_LIST, topList);	
					msgHandler.sendMessage(msg);
					break;
				}
				

				case MSG_UPLOAD_FILE_AMAZON: { // test upload to S3
					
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
				
				case MSG_DOWNLOADLOAD_FILE_AMAZON: { // test download from S3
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
						 
						Logger2.logInfo("XMPPClient filesize = "+ objectMetadata.getContentLength());
					    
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

				case MSG_CLEAN_HIDE_CHAT_IN_DB: {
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
					Message msg = msgHandler.obtainMessage(MSG_GET_FRIENDS_DONE,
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
}
