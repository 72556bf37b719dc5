package com.selririx.xmpp;
import android.accounts.OnAccountsUpdateListener;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import com.selririx.android.util.DevUtil;
import com.selririx.android.db.FriendsDatabase;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.util.CallEventListener;
import com.selririx.android.phone.util.ContactsListSyncListener;
import com.selririx.android.phone.util.PhoneStatusListener;
import com.selririx.android.phone.util.RequestToRegisterNotificationReceiver;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.cliyp.registration.TokenRequestTask2;
import com.selririx.http.SecureConnection;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Runs as its own thread and receives callbacks from accounts, location, the handler, uploads,
 * downloads, calls and registration.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener, Handler.Callback, ProfileDownloadCallback,
ProfileUploadListener, CallEventListener, ServerTimeListener, PhoneStatusListener, ContactsListSyncListener, ContentChangeListener, AuthCodeListener, ContactIdListener, HttpDownloader.DownloadListener, UploadListener, SecureConnection.ParseHandler {

    private Handler msgHandler;
    public com.selririx.android.phone.util.ContactsAndSmsHandler contactsSmsHandler;

    private Handler contactsHandler = null;

    private String myID = null;
    private String password = null;

    /**
     * Read by any thread calling the log senders. volatile makes a login state change visible
     * without locking. Starts at -1, and only 0 lets server logs out.
     */
    private volatile int loginStatus = -1;

    private ContactIdListener sendContactIdToServerListener = null;

    private AuthCodeListener sendAuthenticationCodeToServerListener = null;
    public boolean skipLogin = false;
    private boolean firstSyncInProgress = false;

    private String lastGCMId = null;

    public FriendsDatabase friendsDataBase = null;

    public int verificationCode = 0;

    private Context baseContext;
    /**
     * Every access, whether reading, iterating or removing, is made while holding this map's own
     * monitor.
     */
    private HashMap<Integer, ProcessingRequest> processingRequests;

    /**
     * Carries the verification code as the message object for message 23.
     */
    final class TextFlag {
        public String text = "";
        public boolean enabled = false;

        public TextFlag(String text, boolean enabled){
            this.text = text;
            this.enabled = enabled;
        }
    }

    final class ContactState {
        public Profile contact;
        public int attempts;
        public boolean enabled;

        public ContactState(Profile contact, int attempts, boolean enabled){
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

    final class KeyValue2 {
        public String key;
        public String value;

        public KeyValue2(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Request types used here are 3 and 4 for contacts work and 15 for server logs. timestamp is
     * taken as given at creation.
     */
    final class ProcessingRequest {
        public int requestType;
        public Object payload;
        public boolean isPending = false;
        public long timestamp;

        public ProcessingRequest(int type, Object payload, long timestamp) {
            this.requestType = type;
            this.payload = payload;
            this.timestamp = timestamp;
        }
    }

    final class AccountSettings {
        public String callerId;
        public String[] extras;
        public String[] tags;
        public String[] codecs;
        public String[] emails;
        public String[] values;
        public String[] keys;
        public String description;
        public String description2;
        public String avatar;
        public boolean isVerified;
        public boolean audioEnabled;
        public boolean videoEnabled;
        public boolean isHidden;
        public boolean isHidden2;
        public boolean isDeleted;
        public boolean hidden;
        public boolean deleted;
        public String avatarUrl;
        public String displayName;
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

        public String id;
        public String name;
        public String number;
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
        logOnServer("CALL", requestId.toString(), (String[]) keys.toArray(new String[keys.size()]),
                (String[]) values.toArray(new String[values.size()]));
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
        logOnServer(logType, requestId.toString(), (String[]) keys.toArray(new String[keys.size()]),
                (String[]) values.toArray(new String[values.size()]));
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
            msgHandler.sendEmptyMessage(17);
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
        msgHandler.removeMessages(23);
        Message message = msgHandler.obtainMessage(23, request);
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
        // May be null if the key was never saved. It is passed to TokenRequestTask2 as is.
        String countryIsoCode = sharepref.getString("country_code", null);
        SharedPreferences.Editor editor = sharepref.edit();
        // Stored as tempUsername. It becomes username only after the server accepts the
        // authentication code.
        editor.putString("tempUsername", ddi);
        editor.commit();
        sendContactIdToServerListener = listener;

        new TokenRequestTask2(getBaseContext(), countryIsoCode, ddi, this, accountId).execute(new Void[]{null, null, null});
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
            contactsHandler.removeMessages(24);
            if (delay == 0) {
                contactsHandler.sendEmptyMessage(24);
            } else {
                contactsHandler.sendEmptyMessageDelayed(24, (long) delay);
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
            contactsHandler.removeMessages(60);
            contactsHandler.sendEmptyMessage(60);
        }
        // The group sync flag and message 58 are always set, whether or not a contacts update was
        // queued.
        SharedPreferences.Editor edior = baseContext.getSharedPreferences("Cliyp", 0).edit();
        edior.putBoolean("needToSyncGroupFromServer", true);
        edior.commit();
        msgHandler.removeMessages(58);
        msgHandler.sendEmptyMessage(58);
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
                contactsHandler.removeMessages(25);
                contactsHandler.sendEmptyMessage(25);
            }
        }
    }

}
