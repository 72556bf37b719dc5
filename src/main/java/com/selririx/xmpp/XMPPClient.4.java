package com.selririx.xmpp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import com.selririx.android.util.DevUtil;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.sdk.Logger;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.sliq.android.sliq.R;
import java.util.HashMap;

public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener,
		Handler.Callback, ProfileDownloadCallback, ProfileUploadListener, ZipDownloadListener,
		ServerTimeListener, CountryParamsListener, PhoneModelsAspectRatioListener,
		ContentChangeListener, AuthCodeListener, ContactIdListener,
		DownloadListener, UploadListener, ParseHandler {

	private Account contactAccount;
	private Handler msgHandler;



	private String myID = null;



	private Handler contactsHandler = null;

	/**
	 * -1 before any status arrives. Throughout this class, 0 is treated as logged in.
	 */
	private volatile int loginStatus = -1;

	private boolean needToCleanChat = true;

	private boolean appInBackGround = false;

	private ConnectionDetails connectionInfo = null;

	public boolean skipLogin = false;

	private CallScreenOpener serviceListener;

	/* Recurring Alaram setting to check the health of the Server Ping */
	private int serverPingInterval = 240;
	private boolean needToCancelAndCreateAlarams = false;

	private boolean pendingPing = false;

	private int sCount = 0;

	private int cCount = 0;

	private long lastPingReceivedTime = 0;

	/*
	 * Keep track of the first sync.
	 */

	private boolean firstSyncInProgress = false;
	private int loginFailedAtFirstSync = 0;


	/**
	 * Seconds; compared against 240 to keep retries at the long interval.
	 */
	private int lastReTryLoginDuration = 0;

	final class AccountSettings {
		public String callId;
		public String[] tags;
		public String[] emails;
		public String[] codecs;
		public String[] keys;
		public String[] values;
		public String[] extras;
		public String description;
		public String bestCallMode;
		public String callerId;
		public boolean audioEnabled;
		public boolean videoEnabled;
		public boolean isHidden;
		public boolean isHidden2;
		public boolean isVerified;
		public boolean isDeleted;
		public boolean deleted;
		public boolean hidden;
		public String avatar;
		public String avatarUrl;
	}

	final class KeyValue2 {
		public String key;
		public String value;

		public KeyValue2(String k, String v) {
			key = k;
			value = v;
		}
	}

	final class TextFlag {
		public String text = "";
		public boolean enabled = false;

		public TextFlag(String t, boolean flag) {
			text = t;
			enabled = flag;
		}
	}

	final class ContactRecord {
		public String name;
		public String number;
		public String third;
	}

	final class StringTriple {
		public String contactId;
		public String host;
		public String resource;

		public StringTriple(String a, String b, String c) {
			contactId = a;
			host = b;
			resource = c;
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

	private Context baseContext;

	private HashMap<Integer, ProcessingRequest> processingRequests;

	private void createAccount() {
		try {
			// The "createSliqAccount" preference records only a successful first add, which is
			// also the only time contacts sync is switched on. When it is already set,
			// addAccountExplicitly runs again and its result is ignored. Exceptions are logged and
			// swallowed, so contactAccount may be set even if account setup failed.
			SharedPreferences pref = baseContext.getSharedPreferences("Cliyp", 0);
			boolean isAccountCreatedonCliyp = pref.getBoolean("createSliqAccount", false);

			Logger.logInfo("XMPPClient createAccount sliq account = " + isAccountCreatedonCliyp);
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
					Logger.logInfo("XMPPClient createAccount Account created");
				} else {
					Logger.logInfo("XMPPClient createAccount Account creation failed. Look at previous logs to investigate");
				}
			} else {
				contactAccount = new Account(getBaseContext().getResources().getString(R.string.app_name),
						getBaseContext().getResources().getString(R.string.account_type));
				AccountManager am = AccountManager.get(getBaseContext());
				am.addAccountExplicitly(contactAccount, "password", null);
				am.setAuthToken(contactAccount, "Full access", "12345");
				Logger.logInfo("XMPPClient createAccount sliq Account existing ");
			}
			Logger.logInfo("XMPPClient createAccount sliq Accountfinal " + pref.getBoolean("createSliqAccount", false));
		} catch (Exception e) {
			Logger.logException(e);
			Logger.logInfo("XMPPClient unable to createAccount sliq Account");
		}
	}


	private void removeAccount() {
		AccountManager am = AccountManager.get(getBaseContext());
		if (am != null) {
			SharedPreferences pref = baseContext.getSharedPreferences("Cliyp", 0);
			boolean isAccountCreated = pref.getBoolean("createSliqAccount", false);
			Logger.logInfo("XMPPClient removeAccount: Video talkie is AccountExisting: " + isAccountCreated);
			// The preference is cleared whenever it was set, even if no account of this type is
			// found. Only the first matching account is removed.
			if (isAccountCreated) {
				Account[] accounts = am.getAccountsByType(getBaseContext().
						getResources().getString(R.string.account_type));

				if (accounts != null && accounts.length > 0) {
					if (accounts[0] != null) {
						Logger.logInfo("XMPPClient removeAccount: Video talkie Account Deleted ");
						am.removeAccount(accounts[0], null, null);
						am.removeOnAccountsUpdatedListener(this);
						contactAccount = null;
					}
				}

				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("createSliqAccount", false);
				editor.commit();
			}
			Logger.logInfo("XMPPClient removeAccount: Video talkie Accountfinal " + pref.getBoolean("createSliqAccount", false));
		}
	}

	/*
	 * Consumes the pending "wait for user interaction" flag and, if it was set,
	 * asks the handler to start registration.
	 */
	public boolean needToStartRegistation() {

		Logger.logInfo("XMPPClient  baseContext = " + baseContext);
		SharedPreferences generalPrefs = baseContext.getSharedPreferences("Cliyp", 0);
		boolean register = generalPrefs.getBoolean("profileWaitForUserInteraction", false);
		if (register) {
			SharedPreferences.Editor editor = generalPrefs.edit();
			editor.putBoolean("profileWaitForUserInteraction", false);
			editor.commit();
			msgHandler.sendEmptyMessage(46);
		}
		return register;
	}

	public void notificationStatusRecived(int status) {
		Logger.logInfo("XMPPClient notificationStatus is " + Integer.toString(status));
		// Statuses 3 and 2 are handled before the myID check and never reach the login retry logic
		// below. Status 2 counts as a server ping.
		if (status == 3 || status == 2) {

			if (status == 3) {
				msgHandler.sendEmptyMessage(17);
				placeRequestForTryAgain(5);
			} else {
				pendingPing = false;
				receivedServerPing();
				if (needToCleanChat) {
					if (contactsHandler != null) {
						contactsHandler.removeMessages(74);
						// Removing message 74 before re-posting it means repeated pings within 2.5
						// s leave only one pending message 74.
						contactsHandler.sendEmptyMessageDelayed(74, 2500);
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

		Logger.logError("notificationStatus = " + status +
				" myID = " + myID + " appInBackGround = " + appInBackGround);


		Message message = msgHandler.obtainMessage(7, status);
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
				msgHandler.sendEmptyMessage(46);
			}

		} else if (!skipLogin && status != 0 && myID != null &&
				(!appInBackGround || serviceListener != null)) {

			// Retries happen only when login is not skipped, the status is not 0, an ID is known,
			// and the app is in the foreground or a serviceListener exists. During the first sync
			// the retry comes after 5 s until loginFailedAtFirstSync reaches 3, then after 240 s.
			if (firstSyncInProgress) {
				if (loginFailedAtFirstSync >= 3) {
					Logger.logInfo("XMPPClient CONN_CHECK   trying to lggin after some time");
					/*
					 * After 3 attempts fall back to the
					 * standard retry interval.
					 */
					placeRequestForTryAgain(4 * 60);
				} else {
					Logger.logInfo("XMPPClient CONN_CHECK   trying to lggin after 5 sec");
					placeRequestForTryAgain(5);
				}
			} else if (oldStatus == 0) {
				// After a logged-in state the retry is fast: 2 s when connectionInfo is set,
				// otherwise 5 s.
				if (connectionInfo != null) {
					Logger.logInfo("XMPPClient CONN_CHECK   trying to lggin after 2 sec some call is in progress");
					placeRequestForTryAgain(2);
				} else {
					Logger.logInfo("XMPPClient CONN_CHECK   trying to lggin after 5 sec");
					placeRequestForTryAgain(5);
				}
			} else {
				Logger.logInfo("XMPPClient CONN_CHECK   trying to lggin after some time  lastReTryLoginDuration = " + lastReTryLoginDuration);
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

		Logger.logInfo("XMPPClient  reloginDueToServerPingTimeout: diff between Alaram wakeup and last ping is " + diff);

		// Example with an interval of 240: a last ping 230 s ago gives 230 >= 225, so a re-login
		// follows. A last ping 200 s ago reschedules the alarm 40 s ahead.
		if (diff >= serverPingInterval - 15) {

			handleLoginStatus(-123);
			placeRequestForTryAgain(5);

		} else {
			Logger.logInfo("XMPPClient  reloginDueToServerPingTimeout: skipping diff between Alaram wakeup and last ping is " + diff);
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
				contactsHandler.removeMessages(74);
				contactsHandler.sendEmptyMessageDelayed(74, 2500);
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
			Logger.logInfo("XMPPClient rennew server ping setting requestcode = server" + sCount + " alarmTimeout = " + timeOut);
			pendingIntent = PendingIntent.getBroadcast(baseContext, 0, stop_service_intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Logger.logInfo("XMPPClient new alaram server ping setting requestcode = server" + sCount + " alarmTimeout = " + timeOut);
			pendingIntent = PendingIntent.getBroadcast(baseContext, 0, stop_service_intent,
					PendingIntent.FLAG_NO_CREATE);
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
			Logger.logError("loginStatus != 0 = " + loginStatus + " Not processing");
			return;
		}

		lastPingReceivedTime = System.currentTimeMillis();

		int serverPingInterval = this.serverPingInterval == 0 ? 240 : this.serverPingInterval;

		/*
		 * Schedule an alarm one interval ahead, so that a re-login is
		 * attempted if no further ping arrives.
		 */

		Logger.logInfo("XMPPClient enter into RSP LT = " + serverPingInterval + " PR count = " +
				processingRequests.size() + " SPI = " + this.serverPingInterval +
				" lastPingReceivedTime = " + lastPingReceivedTime);

		scheduleServerPingAlaram(serverPingInterval);
	}

	public void receivedRequestAck(String callId, String continuousId, String requestId) {
		// Any request ack also counts as a ping and pushes the timeout alarm forward.
		receivedServerPing();
		StringTriple st = new StringTriple(callId, continuousId, requestId);
		Message message = msgHandler.obtainMessage(34, st);
		msgHandler.sendMessage(message);
	}


}
