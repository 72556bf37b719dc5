package com.selririx.xmpp;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;
import com.selririx.android.cliyp.CellularConnectionDetailsActivity;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.VisibilityListener;
import com.selririx.android.cliyp.WelcomeCashBackActivity;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.util.CachedList;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.DisplaySettings;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.UserMetaDataRequest;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.phone.util.ZipDownloadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.selririx.http.ParseHandler;
import com.sliq.android.sliq.R;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Long-lived client thread that is also the callback target for accounts, downloads, uploads,
 * server time and country params. Several methods post numbered messages to msgHandler instead of
 * doing the work inline.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener, Handler.Callback,
		ProfileDownloadCallback, ProfileUploadListener, ZipDownloadListener, ServerTimeListener,
		CountryParamsListener, PhoneModelsAspectRatioListener, ContentChangeListener, AuthCodeListener, ContactIdListener,
		DownloadListener, UploadListener, ParseHandler {

	final class ContactState {

		public Profile contact;
		public int attempts;
		public boolean enabled;

		public ContactState(Profile contact, int attempts, boolean active) {
			this.contact = contact;
			this.attempts = attempts;
			this.enabled = active;
		}
	}

	final class TextWithFlag {

		public String text = "";
		public boolean flag = false;

		public TextWithFlag(String text, boolean flag) {
			this.text = text;
			this.flag = flag;
		}
	}

	final class ContactEntry {

		public Listing contact;
		public String name;
		public String callId;
		boolean active;

		public ContactEntry(Listing contact, String name, String callId, boolean active) {
			this.contact = contact;
			this.name = name;
			this.callId = callId;
			this.active = active;
		}
	}

	final class AccountSettings {

		public String callId;

		public String callerId;

		public String avatar;
		public String avatarUrl;
		public String description;
		public String description2;

		public String[] emails;

		public String[] keys;
		public String[] values;

		public String[] extras;

		public String[] codecs;
		public String[] tags;

		public boolean audioEnabled;
		public boolean videoEnabled;
		public boolean hidden;
		public boolean isHidden2;
		public boolean deleted;
		public boolean isDeleted;
		public boolean isHidden;
		public boolean isVerified;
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

	final class KeyValue {

		public String key;
		public String value;

		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	final class ContactRecord {

		public String name;
		public String number;
		public String third;
	}

	final class KeyValue2 {

		public String key;
		public String value;

		public KeyValue2(String key, String value) {
			this.key = key;
			this.value = value;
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

    private Handler msgHandler;

	private String myID = null, password = null;

	public MainFragmentActivity act;

	private Handler contactsHandler = null;
	private volatile int loginStatus = -1;
	private ConnectionDetails connectionInfo = null;

	private ChatListener chatListener = null;
	private boolean isCallActivityStarted = false;
	private long timeOffsetWithServer = 0;

	private VisibilityListener forceStopCallListener = null;

	private long lastPingReceivedTime = 0;
	private String lastGCMId = null;

	private LruCache<String, Bitmap> bitmapCache = null;

	private boolean skipNetworkCheckForLogin = false;
	private Semaphore continueReadingContacts = null;

	private Context baseContext;
	private HashMap<Integer, ProcessingRequest> processingRequests;

	public LruCache<String, Bitmap> getBitmapCache() {
		return bitmapCache;
	}

	public void syncInfotainmentNCQ(final int delay) {
		// Removing before posting collapses repeated calls into one pending message and restarts
		// the delay.
		if ((msgHandler != null) && (loginStatus == 0)) {
			msgHandler.removeMessages(56);
			msgHandler.sendEmptyMessageDelayed(56, delay);
		}
	}

	public void sendContactsCountToServer() {

		if (msgHandler != null) {
			// Drops any queued request so one send covers several calls.
			msgHandler.removeMessages(61);
			msgHandler.sendEmptyMessage(61);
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
					displaySettings.setMood(minStreakCount);
					displaySettings.setLocation(visibility);
					displaySettings.setLanguage(location);
					displaySettings.setCountry(language);
					displaySettings.setStatus(country);
					displaySettings.setScale(Float.valueOf(menstatus));
					displaySettings.setRotation(Integer.valueOf(height_standard));
					displaySettings.setDepth(Integer.valueOf(width_standard));
					displaySettings.setQuality(Integer.valueOf(seek_refresh_interval));
					displaySettings.setOpacity(Float.valueOf(denomination));
					displaySettings.setThumbSize(Integer.valueOf(result_format));
					displaySettings.setHeight(Integer.valueOf(video_duration_max));
					displaySettings.setWidth(Integer.valueOf(audio_duration_max));
					// A newer set replaces any queued one, so only the latest settings reach the
					// handler.
					msgHandler.removeMessages(57);
					Message msg = msgHandler.obtainMessage(57,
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

	private CachedList topCallNonCliqContactsDetails = null;

	boolean skipCpuUsageNotification = false;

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

    long lastIdle = 0;
	long lastCpu = 0;
    long totalCpu = 0;

    long lastTimeStamp = 0;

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
			chatListener.onUpdate(null);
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
					msgHandler.removeMessages(64);

					// contactsHandler is used when present, with 2500 ms delay. msgHandler with
					// 2000 ms is the fallback.
					if (contactsHandler != null) {
						contactsHandler.removeMessages(64);
						contactsHandler
								.sendEmptyMessageDelayed(64, 2500);
					} else {
						msgHandler.sendEmptyMessageDelayed(64,
								2000);
					}
				}
		}

	}


    public void setMainFragActivity(MainFragmentActivity act) {
        this.act = act;
    }

	private MainFragmentActivity mainActivity = null;

	public MainFragmentActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainFragmentActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	private boolean launchedMainScreenFragmentDueToPush = false;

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
}
