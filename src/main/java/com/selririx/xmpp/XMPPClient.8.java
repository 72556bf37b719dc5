package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import com.selririx.android.cliyp.CallStateListener;
import com.selririx.android.cliyp.PushNotificationReceiver;
import com.selririx.android.cliyp.Selectable;
import com.selririx.android.cliyp.Tappable;
import com.selririx.android.cliyp.VisibilityListener;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.android.model.VideoEntry;
import com.selririx.android.model.VideoStream;
import com.selririx.android.phone.util.CachedList;
import com.selririx.android.phone.util.ContactsSyncResult;
import com.selririx.android.phone.util.CountryParams;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.InfotainmentSyncTask;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.DataStructure.GiftDetails;
import com.selririx.android.sliqlive.DataStructure.GiftPrice;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.android.sliqlive.DiamondWallet;
import com.selririx.android.sliqlive.ListRefreshCallback;
import com.selririx.android.sliqlive.SliqLiveLauncher;
import com.selririx.android.sliqlive.SliqLiveListener;
import com.selririx.android.sliqlive.SliqLiveStreamingEndActivity;
import com.selririx.android.sliqlive.SliqLiveUserDetailsListener;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.sliqlive.liveStream.LiveStreamChatMessage;
import com.selririx.android.sliqlive.liveStream.LiveStreamGiftMessage;
import com.selririx.android.sliqlive.liveStream.LiveStreamJoinMessage;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.AuthCodeTask;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.cliyp.registration.VerifyActivationCodeActivity;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.selririx.videocontrol.CallController;
import com.google.firebase.messaging.RemoteMessage;
import com.sliq.android.sliq.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs as its own thread and also serves as the Handler.Callback that receives work as Message
 * objects, dispatched on msg.what in handleMessage. Most of the listener interfaces it implements
 * feed results back into that same queue.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener,
        LocationListener, Handler.Callback, ProfileDownloadCallback,
        ProfileUploadListener, ZipDownloadListener, ServerTimeListener
        , CountryParamsListener, PhoneModelsAspectRatioListener, ContentChangeListener,
        AuthCodeListener, ContactIdListener, DownloadListener,
        UploadListener, ParseHandler {
    private String myID = null;
    private Handler contactsHandler = null;
    private Selectable notificationListener = null;
    private Tappable friendsListener = null;
    private CallScreenOpener serviceListener = null;
    /**
     * Volatile because other threads read it. -1 is the logged-out value written on logout (case
     * 17), and 0 is the state that allows the infotainment sync (case 56).
     */
    private volatile int loginStatus = -1;

    private ServiceCallbacks loginlistener = null;
    private Handler msgHandler = null;
    private Uri invitationRingToneUri = null;
    private boolean isRosterUptoDate = false;
    private HttpDownloader thumbDownloader = null;
    private AuthCodeListener sendAuthenticationCodeToServerListener = null;
    private ConnectionDetails connectionInfo = null;
    private SessionListener callListener = null;
    private ChatListener chatListener = null;
    private SliqLiveUserDetailsListener profileListener = null;
    private CallController controller = null;
    public boolean skipLogin = false;
    private VisibilityListener forceStopCallListener = null;
    private boolean pendingPing = false;
    private CachedList topCallNonCliqContactsDetails = null ;
    private StreamListener streamsRequestListener = null ;
    private SearchContactsListener searchContactsListener = null ;
    private HashMap<String , String> peerParamsMap = null ;
    private SliqLiveBroadcasterStream nextStreamDetails = null;
    private ContactEntry nextNotificationCallDetails = null;
    public ContactsDatabaseHelper friendsDataBase = null;
    ListRefreshCallback coinExchangeListener = null ;
    SliqLiveListener notiStreamStatusListener;
    private Context baseContext;
    /**
     * Queue of streams still waiting for a thumbnail. rosterCompletedHandler and cases 18 and 19
     * dereference it directly, so it must be non-null before any of those messages arrive.
     */
    private ArrayList<VideoStream> pendingThumbnailDownloads;

    /**
     * Result of a chat send; it is handed unchanged to sendChatCallback in case 69.
     */
    final class ContactState{
        public Profile contact ;
        public int attempts ;
        public boolean enabled ;
        public ContactState(Profile contact , int attempts , boolean enabled){
            this.contact = contact ;
            this.attempts = attempts ;
            this.enabled = enabled ;
        }
    }
    /**
     * Carries the friend list reply together with the id of the request it answers; consumed in
     * case 35.
     */
    final class FriendsListResult{
        public String[] friendIds  ;
        public ArrayList<ContactKey> friendDetails  ;
        public Integer requestId ;
        public FriendsListResult(String[] friendIds , ArrayList<ContactKey> friendDetails , Integer requestId){
            this.friendIds = friendIds ;
            this.friendDetails = friendDetails ;
            this.requestId = requestId ;
        }
    }
    /**
     * Payload of case 23. text is the verification code, and enabled decides whether the
     * activation screen's AuthCodeListener replaces the current one.
     */
    final class TextFlag{
        public String text = "" ;
        public boolean enabled = false ;
        public TextFlag(String text  , boolean enabled){
            this.text = text ;
            this.enabled = enabled ;
        }
    }
    /**
     * A deferred notification call, started in case 96. name becomes the first ContactKey argument
     * and the contact's artist the second.
     */
    final class ContactEntry{
        public Listing contact ;
        public String name ;
        public String callId ;
        boolean active ;
        public ContactEntry(Listing contact ,String name , String callId ,boolean active){
            this.contact = contact ;
            this.name = name ;
            this.callId = callId ;
            this.active  = active ;
        }
    }
    /**
     * Flat payload for case 53, where its fields are passed positionally to
     * p2pDetailsRecivedCallback. description2 must hold a decimal integer because it goes through
     * Integer.valueOf, which throws NumberFormatException on anything else.
     */
    final class AccountSettings{
        public String  callId ;
        public String[] keys ;
        public String[] values ;
        public String[] emails  ;
        public String[] codecs ;
        public String[] tags  ;
        public String[] extras ;
        public String  callerId ;
        public String  description ;
        public String  description2 ;
        public boolean audioEnabled  ;
        public boolean videoEnabled  ;
        public boolean isVerified  ;
        public boolean isHidden  ;
        public boolean hidden  ;
        public boolean   isHidden2 ;
        public boolean   isDeleted ;
        public boolean deleted  ;
        public  String  avatarUrl  ;
        public String  avatar  ;
    }
    /**
     * An outstanding request record. isPending starts false, and timestamp records when it was
     * created.
     */
    final class ProcessingRequest {
        public boolean isPending = false ;
        public int requestType ;
        public Object payload ;
        public long timestamp ;
        public ProcessingRequest(int tpye , Object obj , long  time){
            requestType = tpye ;
            payload = obj ;
            timestamp = time ;
        }
    }
    /**
     * Payload of case 34, passed whole to receivedRequestAckCallback.
     */
    final class StringTriple{
        public String contactId ;
        public String host ;
        public String resource ;
        public StringTriple(String contactId , String host , String resource){
            this.contactId = contactId ;
            this.host = host ;
            this.resource = resource ;
        }
    }
    /**
     * Payload of case 91. key is the coin count and value the diamond count, both as decimal
     * strings.
     */
    final class KeyValue{
        public String key ;
        public String value ;
        public KeyValue(String key , String value){
            this.key = key ;
            this.value = value ;
        }
    }
    /**
     * Payload of case 22. The three fields go to getChatHistory in this order: name, number,
     * third.
     */
    final class ContactRecord{
        public String name ;
        public String number ;
        public String third ;
    }
    /**
     * Payload of case 82. params maps user id to an encoded user name and may be null.
     */
    final class LiveStreamParams {
        public LiveStreamSession stream = null ;
        public CustomHashMap params = null ;
        public LiveStreamParams(LiveStreamSession stream , CustomHashMap params){
            this.stream = stream ;
            this.params = params ;
        }
    }
    /**
     * Payload of case 87. key is the stream id assigned by the server and value is stored as the
     * stream description.
     */
    final class KeyValue2{
        public String key ;
        public String value ;
        public KeyValue2(String key , String value){
            this.key = key ;
            this.value = value ;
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
            // Both tables are refreshed before onReset so the listener reads current rows rather
            // than stale ones.
            friendsDataBase.accountTable.refresh() ;
            friendsDataBase.statusTable.refresh();
            loginlistener.onReset();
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
            case 3:
                requestRoster();
                break;
            case 4: {
                String userId = (String)msg.obj;
                Logger2.logInfo("XMPPClient MSG_RETRIVE_CHAT_STATUS: going to subscribe "+userId);
                // The request is first registered as type 7 with the user id, and the id it
                // returns travels with the request as a string.
                retriveChatStatus(userId , placeRequestAtProcessingRequests(7 , userId).toString());
                break;
            }
            case 6: {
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
            case 7:
                handleLoginStatus((Integer)msg.obj);
                // The caller's method name and line number are taken from the current stack trace
                // and passed along for the wake-lock release log.
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case 8:
                Logger2.logInfo("XMPPClient MSG_ROSTER_COMPLETED here") ;
                rosterCompletedHandler();
                break;
            case 9:
                Logger2.logInfo("XMPPClient MSG_FRIEND_PRESENCE");
                if(friendsListener != null){
                }
                break;
            case 10: {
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
            case 11:
                Logger2.logInfo("XMPPClient handle for MSG_TRY_LOGIN");
                requestTryToLogin();
                break;
            case 12:
                handleLoginStatus((Integer)msg.obj);
                break;
            case 13: {
                Logger2.logInfo("XMPPClient MSG_PING_STATUS called");
                Integer pingStatus = (Integer)msg.obj;
                // Only status 2 counts as a successful ping and clears pendingPing. Any other
                // status triggers a logout (message 17) and then schedules a retry.
                if(pingStatus == 2){
                    pendingPing = false;
                    receivedServerPing();
                } else {
                    msgHandler.sendEmptyMessage(17);
                    placeRequestForTryAgain(5);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 17:
                Logger2.logInfo("XMPPClient logout called MSG_LOGOUT");
                // An active live stream is told about the logout first, with code -102, so the
                // broadcaster or viewer side can tear down before the connection goes away.
                if (LiveStreamBroadcastController.getInstance() != null
                        && LiveStreamBroadcastController.getInstance().getErrorCallback() != null
                        && LiveStreamBroadcastController.getLiveStreamSession() != null) {
                    if (LiveStreamBroadcastController.getLiveStreamSession().isBroadcaster()) {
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
                    loginlistener.onLoginStatusChanged(loginStatus);
                }
                break;
            case 18: {
                VideoStream videoStream = (VideoStream)msg.obj;
                // Queued first so that the S3 downloader picks this stream up along with any older
                // pending ones.
                pendingThumbnailDownloads.add(videoStream);
                startThumbnailDowloaderFromS3();
                break;
            }
            case 19:
                collectPendingThumbnailVideoDetails();
                startThumbnailDowloaderFromS3();
                break;
            case 21: {
                String stanzaId = (String)msg.obj;
                Logger2.logInfo("XMPPClient MSG_SEND_ACK: going to send ACK "+stanzaId);
                sendAck(stanzaId ,placeRequestAtProcessingRequests(10 , stanzaId).toString());
                break;
            }
            case 22: {
                ContactRecord record = (ContactRecord)msg.obj;
                Logger2.logInfo("XMPPClient MSG_REQUEST_CHAT_HISTORY: going to request for "+record.name);

                Integer idStr = placeRequestAtProcessingRequests(9 , record);
                getChatHistory(record.name ,record.number , record.third, idStr.toString());
                break;
            }
            case 23: {
                TextFlag authRequest = (TextFlag)msg.obj;
                String verificationCode = authRequest.text;
                // Authentication runs only for an account without an id. Once myID is set, the
                // request is ignored.
                if(myID != null && myID.length() > 0){
                    Logger2.logInfo("XMPPClient skipping MSG_DO_AUTHENTICARION becasue myID is null myID = "+myID);
                    break;
                }
                Logger2.logInfo("XMPPClient start process MSG_DO_AUTHENTICARION");
                if(authRequest.enabled && VerifyActivationCodeActivity.getInstance() != null){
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
            case 26:
                addFriends((ArrayList)msg.obj);
                break;
            case 27:
                removeFriends((ArrayList)msg.obj);
                break;
            case 29:
                startP2PActivity();
                break;
            case 31:
                handleShowMissCall();
                break;
            case 33:
                if(true == isThereAnyLongPendingRequest()){
                    storePendingCallForAnalyticLog("CallInititationRespNotReceived");
                    // Queued status-12 messages are dropped so that only the synthetic -222 status
                    // follows a request that waited too long.
                    msgHandler.removeMessages(12);
                    msgHandler.sendMessage(msgHandler.obtainMessage(12, Integer.valueOf(-222)));
                }
                break;
            case 34:
                Logger2.logError("[ANALYTICS] MSG_ACK_RECEIVED");
                receivedRequestAckCallback((StringTriple)msg.obj);
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case 35:
                friendsListReceivedCallback((FriendsListResult)msg.obj);
                break;
            case 36: {
                ContactsSyncResult syncResult = (ContactsSyncResult)msg.obj;
                Logger2.logInfo("XMPPClient going to check all contacts MSG_SEND_ALL_CONTACTS_TO_SERVER_CALLBACK");
                checkContactsWithServerCallback(syncResult, false);
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 37: {
                ContactsSyncResult syncResult = (ContactsSyncResult)msg.obj;
                Logger2.logInfo("XMPPClient going to check updated contacts MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER_CALLBACK");
                checkContactsWithServerCallback(syncResult, true);
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 38:
                checkContactsAndPlaceRequest();
                break;
            case 44:
                blockedContactsListReceivedCallback((String[])msg.obj);
                break;
            case 45: {
                ContactKey joinedContact = (ContactKey)msg.obj;
                Logger2.logInfo("XMPPClient here MSG_LAUNCH_REGISTATION_SCREEN for "+joinedContact.userId);
                showJoinedCliypFriendNotification(joinedContact);
                checkContactsAndPlaceRequest();
                break;
            }
            case 46:
                Logger2.logInfo("XMPPClient here MSG_LAUNCH_REGISTATION_SCREEN");
                clearCurrentUserDataAndLaunchRegistationScreen();
                break;
            case 47:
                Logger2.logInfo("XMPPClient here MSG_SEND_MEDIA_MESSAGE");
                if(callListener != null) {
                    callListener.onDisconnected();
                }
                sendMediaMsg((VideoEntry)msg.obj);
                break;
            case 48:
                Logger2.logInfo("XMPPClient here MSG_GOING_TO_DELETE_ACCOUNT");
                logoutXMPP();
                clearCurrentUserDataAndLaunchRegistationScreen();
                break;
            case 49:
                DevUtil.showAlertDialog(baseContext, baseContext.getResources().getString(R.string.msg_failed_to_upload));
                break;
            case 50:
                if(callListener != null) {
                    callListener.onError();
                }
                break;
            case 51:
                Logger2.logInfo("XMPPClient here MSG_SEND_MEDIA_MESSAGE_FAILED");
                if(callListener != null) {
                    callListener.onDisconnected();
                }
                break;
            case 52:
                Logger2.logNotice("I am Here......");
                receivedMessageIndividualCallback((CustomHashMap)msg.obj);
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case 53: {
                AccountSettings obj = (AccountSettings)msg.obj;
                // Arguments are positional, with literals filling the slots AccountSettings does
                // not carry. A non-numeric description2 throws here before the callback runs.
                p2pDetailsRecivedCallback(obj.callId, obj.keys, obj.values,
                        obj.emails, obj.codecs, obj.tags, obj.extras,
                        obj.callerId, obj.description, null, 0,
                        Integer.valueOf(obj.description2), 0, obj.audioEnabled, obj.videoEnabled,
                        obj.isVerified, obj.isHidden, obj.hidden, obj.isHidden2,
                        obj.isDeleted, obj.deleted, obj.avatarUrl, obj.avatar);
                break;
            }
            case 54:
                Logger2.logInfo("XMPPClient enter MSG_START_VERIFY_UPDATED_CONTACTS");
                verifyUpdatedContactsWithServer();
                break;
            case 55:
                Logger2.logInfo("XMPPClient enter MSG_RELEASE_CALL_WAKELOCK");
                ((PowerManager.WakeLock)msg.obj).release();
                resetScreenMinimizeAndLockFlags();
                break;
            case 56:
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
            case 57: {
                CountryParams countryParams = (CountryParams)msg.obj;
                Logger2.logInfo("XMPPClient enter MSG_UPDATE_COUNTRY_PARAMS details = "+countryParams);
                requestCountryParamsServerCompleted(0, countryParams);
                break;
            }
            case 58:
                Logger2.logInfo("XMPPClient enter MSG_SEND_META_DATA_TO_SERVER");
                sendMetaDataToServer();
                break;
            case 61: {
                SharedPreferences sharedpreferences = baseContext.getSharedPreferences("Cliyp", 0);
                long lastTime = sharedpreferences.getLong("contactsCountToGoogleAnalytics", -1L);
                long currentTimeMillis = System.currentTimeMillis();
                Logger2.logInfo("XMPPClient enter MSG_SEND_CONTACTS_COUNT_TO_SERVER lastTime = "+lastTime);
                // report at most once a day
                if(lastTime != -1L && currentTimeMillis - lastTime < 86400000L){
                    break;
                }
                int totalCount = getInstanse().getFriendsDataBase().getTotalContactsCount();
                // The Clyp count is everything except non-Clyp contacts. For example, 120 total
                // and 85 non-Clyp gives 35.
                int clypCount = totalCount - getInstanse().getFriendsDataBase().getNonClypContactsCount();
                Logger2.logNotice("SendCountToAnalytics totalCount = "+totalCount+"  clypcount = "+clypCount);
                sendContactsCountLogToServer("CONTACTS_COUNT", totalCount, clypCount);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong("contactsCountToGoogleAnalytics", currentTimeMillis);
                editor.commit();
                break;
            }
            case 62: {
                CachedList callHistoryList = (CachedList)msg.obj;
                Logger2.logInfo("XMPPClient MSG_UPDATED_TOP_CALL_LOG_LIST: some chanage in topCallNonCliqContactsDetails") ;
                // The new list is stored before the roster handler reruns, so the listener's
                // refresh sees it.
                topCallNonCliqContactsDetails = callHistoryList ;
                rosterCompletedHandler() ;
                break;
            }
            case 64:
                Logger2.logInfo("XMPPClient going to update cellular call log MSG_UPDATE_TOP_CALL_LOG_LIST");
                updateTopCallLogList();
                break;
            case 65: {
                Logger2.logInfo("XMPPClient Send MEssage to Push Notification");
                RemoteMessage fcmData = (RemoteMessage) msg.obj;
                PushNotificationReceiver.getInstance(baseContext).onMessageReceived(fcmData);
                break;
            }
            case 66:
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
                msgHandler.removeMessages(66);
                connectionInfo.setRecentlyLoginTime(0L);
                Logger2.logInfo("XMPPClient enter here1 MSG_CHECK_AND_RESTART_CALL callBitRate = "+connectionInfo.getCurrentCallBitRate()+" callEngineVersion = "+
                        connectionInfo.getPeerCallEngineVersion()+" RelayIpPassed = "+connectionInfo.isRelayInfoPassedOtherPaeer()+" callState = "+controller.getCallEngine().getCallState());
                // A peer engine version above 1 allows an in-place restart. The call is ended with
                // reason 39, the requested peer params are applied, the pending params timeout
                // (79) is cancelled and the call is restarted. Older peers get reason 7 and the
                // call simply ends. The listener is told the same code in both paths.
                if(connectionInfo.getPeerCallEngineVersion() > 1) {
                    sendCallEndMessage(39,connectionInfo.callDetail.getCallId(),new ContactKey(connectionInfo.callDetail.getPeerId() , connectionInfo.callDetail.getPeerName()));
                    updateConnectionInfoWithPeerParams(connectionInfo, connectionInfo.getRequestedPeerParams());
                    contactsHandler.removeMessages(79);
                    connectionInfo.setWaitPeerDetails(false);
                    reStartCurrentCall();
                    if(forceStopCallListener != null) {
                        forceStopCallListener.onVisibilityChanged(39);
                    }
                    break;
                }
                sendCallEndMessage(7,connectionInfo.callDetail.getCallId(),new ContactKey(connectionInfo.callDetail.getPeerId() , connectionInfo.callDetail.getPeerName()));
                if(forceStopCallListener != null) {
                    forceStopCallListener.onVisibilityChanged(7);
                }
                break;
            case 69: {
                ContactState chatResult = (ContactState)msg.obj;
                sendChatCallback(chatResult);
                break;
            }
            case 70: {
                Profile chat = (Profile)msg.obj;
                if(chat != null){
                    friendsDataBase.statusTable.updateChatStatus(chat, 9);
                }
                if(chatListener != null){
                    chatListener.onChatUpdated(chat);
                }
                break;
            }
            case 71: {
                Profile chat = (Profile)msg.obj;
                if(chatListener != null){
                    chatListener.onChatUpdated(chat);
                }
                break;
            }
            case 72:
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
            case 75:
                receivedGroupsListCallBack((CustomHashMap)msg.obj);
                break;
            case 76:
                receivedGroupInfoCallBack((CustomHashMap)msg.obj);
                break;
            case 77:
                receivedContactInfoCallBack((Listing)msg.obj);
                break;
            case 78:
                Logger2.logInfo("enter MSG_CHECK_GROUP_PENDING_REQUESTS");
                checkGroupPendingRequest();
                break;
            case 79: {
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
                        callListener.onMessage(-3, connectionInfo.getCallDetail());
                        String peerId = connectionInfo.getCallDetail().getPeerId();
                        String peerName = connectionInfo.getCallDetail().getPeerName();
                        sendCallEndMessage(38, callId, new ContactKey(peerId, peerName));
                    } else {
                        String peerId = connectionInfo.getCallDetail().getPeerId();
                        String peerName = connectionInfo.getCallDetail().getPeerName();
                        sendCallEndMessage(9, callId, new ContactKey(peerId, peerName));
                    }
                    // The call state and the collected peer params are both cleared once the call
                    // has been ended.
                    connectionInfo = null;
                    peerParamsMap.clear();
                }
                break;
            }
            case 80: {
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
                        streamsRequestListener.onStreamsReceived(arg1, list);
                    } else {
                        Logger2.logInfo("XMPPClient enter MSG_STREAMS_LIST_RECEIVED category size = "+streams.size());
                        streamsRequestListener.onStreamCategoriesReceived(arg1, streams);
                    }
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 81: {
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
                                        String messageText = org.apache.commons.a.b.b(org.apache.commons.a.b.d(streamMessage.get("MSG")));
                                        String senderName = org.apache.commons.a.b.b(org.apache.commons.a.b.d(streamMessage.get("name")));
                                        LiveStreamChatMessage chatMessage = new LiveStreamChatMessage();
                                        chatMessage.setSenderId(streamMessage.get("S_ID"));
                                        chatMessage.setMessage(messageText);
                                        chatMessage.setSenderName(senderName);
                                        chatMessage.setTextColor(textColor);
                                        LiveStreamBroadcastController.getInstance().getErrorCallback().onChatMessage(chatMessage);
                                    }
                                    break;
                                case 2: {
                                    Long giftId = Long.parseLong(streamMessage.get("GIFT_ID"));
                                    GiftDetails giftDetails = null;
                                    GiftPrice giftPrice = friendsDataBase.giftTable.getGiftPrice(giftId.longValue());
                                    if(giftPrice != null){
                                        giftDetails = friendsDataBase.giftTable.getGiftDetails(giftPrice.getDetailsId());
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
                                    } else if(currentStreamDetails.isBroadcaster()){
                                        Logger2.logNotice("FFFFF You are broadcaster ... update coin balance");
                                        SharedPreferences sharedpreferences = baseContext.getSharedPreferences("Cliyp", 0);
                                        SharedPreferences.Editor Editor = sharedpreferences.edit();
                                        Editor.putLong("myCoinBalance", sharedpreferences.getLong("myCoinBalance", 0L) + giftPrice.getPrice());
                                        Editor.commit();
                                    }
                                    LiveStreamGiftMessage giftMessage = new LiveStreamGiftMessage();
                                    giftMessage.setSenderId(senderId);
                                    giftMessage.setSenderName(org.apache.commons.a.b.b(org.apache.commons.a.b.d(streamMessage.get("name"))));
                                    giftMessage.setGiftResource(giftPrice.getResource());
                                    giftMessage.setGiftDetailsId(Long.toString(giftDetails.getId()));
                                    giftDetails.setTextColor(textColor);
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
                                        LiveStreamJoinMessage joinMessage = new LiveStreamJoinMessage();
                                        joinMessage.setSenderId(streamMessage.get("S_ID"));
                                        joinMessage.setSenderName(org.apache.commons.a.b.b(org.apache.commons.a.b.d(streamMessage.get("name"))));
                                        joinMessage.setTextColor(textColor);
                                        joinMessage.setGiftIndex(giftIndex);
                                        LiveStreamBroadcastController.getInstance().getErrorCallback().onJoinMessage(joinMessage, isShowChat);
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
            case 82: {
                LiveStreamParams liveStreamParams = (LiveStreamParams)msg.obj;
                LiveStreamSession currentStreamDetails = LiveStreamBroadcastController.getLiveStreamSession();
                if (currentStreamDetails != null && liveStreamParams.stream.getSessionId().equals(currentStreamDetails.getSessionId())){
                    Logger2.logInfo("XMPPClient  MSG_RECEIVED_STREAM_META match "+ currentStreamDetails.getStartTime());
                    currentStreamDetails.setSessionId(liveStreamParams.stream.getSessionId());
                    currentStreamDetails.setStreamTitle(liveStreamParams.stream.getStreamTitle());
                    currentStreamDetails.setHeight(liveStreamParams.stream.getHeight());
                    currentStreamDetails.setFrameRate(liveStreamParams.stream.getFrameRate());
                    currentStreamDetails.setDescription(liveStreamParams.stream.getDescription());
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
                        if(liveStreamParams.params != null ) {
                            new ArrayList<>();
                            for (Map.Entry<String,String> details :liveStreamParams.params.entrySet()) {
                                String userId = details.getKey();
                                // The session owner's own entry is skipped when reporting users
                                // who have joined.
                                if(!userId.equals(currentStreamDetails.getUserDetails().getUserId())) {
                                    String userName  = org.apache.commons.a.b.b(org.apache.commons.a.b.d(details.getValue()));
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
            case 83: {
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
            case 84: {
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
            case 85:
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case 86:
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case 87: {
                KeyValue2 keyValue = (KeyValue2)msg.obj;
                LiveStreamSession liveStreamSession = LiveStreamBroadcastController.getLiveStreamSession();
                // Only the user who owns the current session adopts the stream id. Any other
                // receiver ends the broadcast for that id.
                if(liveStreamSession != null && liveStreamSession.getUserDetails()!= null && liveStreamSession.getUserDetails().getUserId().equals(myID)) {
                    Logger2.logInfo("XMPPClient  MSG_RECEIVED_IP_FOR_STREAM myId = "+myID+" brodUserId = "+liveStreamSession.getUserDetails().getUserId());
                    sendBeginStream(keyValue.key);
                    // The server-assigned id replaces the session id and is persisted as the last
                    // broadcast stream.
                    liveStreamSession.setSessionId(keyValue.key);
                    liveStreamSession.setDescription(keyValue.value);
                    SharedPreferences.Editor  Editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
                    Editor.putString("lastLiveBroadcastStreamID",keyValue.key);
                    Editor.commit();
                    LiveStreamBroadcastController.getInstance().getErrorCallback().onStreamIpReceived();
                }else {
                    Logger2.logInfo("XMPPClient  MSG_RECEIVED_IP_FOR_STREAM myId = "+myID+" brodUserId = "+(liveStreamSession != null?liveStreamSession.getUserDetails().getUserId():liveStreamSession));
                    sendEndBroadcast(keyValue.key);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 88: {
                Logger2.logNotice("SYNCCCC ..... Base Info ACKNOWLEDGEMENT");

                SliqLiveBroadcasterUserAllDetails userBasicDetails = (SliqLiveBroadcasterUserAllDetails)msg.obj;
                if(LiveStreamBroadcastController.getLiveStreamSession() != null) {
                    LiveStreamSession streamSession = LiveStreamBroadcastController.getLiveStreamSession();
                    SliqLiveBroadcasterUserAllDetails oldBasicDetails = (SliqLiveBroadcasterUserAllDetails) streamSession.getViewers().get(userBasicDetails.getUserId());
                    if (oldBasicDetails != null) {
                        // Keeps the online flag already known for this viewer, because the
                        // incoming details replace the stored entry.
                        userBasicDetails.setOnline(oldBasicDetails.isOnline());
                    }
                    streamSession.getViewers().put(userBasicDetails.getUserId(), userBasicDetails);
                    Logger2.logInfo("XMPPClient matched streamId MSG_RECEIVED_USER_BASIC_INFO");
                    if (LiveStreamBroadcastController.getInstance().getErrorCallback() != null){
                        LiveStreamBroadcastController.getInstance().getErrorCallback().onUserBasicInfo(userBasicDetails);
                    }
                }
                if(userBasicDetails.getUserId().equals(myID)) {
                    Logger2.logNotice("SYNCCCC ..... MY BALANCE ...COINS = "+userBasicDetails.getViewerCount()+" DIAMONDS = "+userBasicDetails.getMaxViewers());
                    SharedPreferences.Editor  Editor = baseContext.getSharedPreferences("Cliyp", 0).edit();
                    // For the user's own record, the viewer-count field holds coins and the
                    // max-viewers field holds diamonds.
                    Editor.putLong("myCoinBalance",userBasicDetails.getViewerCount());
                    Editor.putLong("myDiamondBalance",userBasicDetails.getMaxViewers());
                    Editor.commit();
                } else {
                    Logger2.logNotice("SYNCCCC ..... User id not equal to my id = "+userBasicDetails.getUserId() + " name = "+userBasicDetails.getUserName());
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 89: {
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                SliqLiveBroadcasterUserAllDetails sliqLiveBroadcasterUserAllDetails = (SliqLiveBroadcasterUserAllDetails)msg.obj;
                profileListener.onUserDetails(sliqLiveBroadcasterUserAllDetails);
                break;
            }
            case 90: {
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
            case 91: {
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
                    coinExchangeListener.resetSearch();
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 92: {
                CustomHashMap streams = (CustomHashMap)msg.obj;
                Logger2.logInfo("DeleteNotification enter MSG_RECEIVED_STREAMS_LIST stream count = "+streams.size());
                List allRecentNotiData = friendsDataBase.versionTable.getAll();
                Logger2.logInfo("DeleteNotification Noti count in DB = "+allRecentNotiData.size());
                // drop stored notifications whose stream is no longer live
                for(int i = 0 ; i < allRecentNotiData.size() ; i++){
                    boolean check = false ;
                    SliqLiveUserProfile notiProfile = (SliqLiveUserProfile) allRecentNotiData.get(i);
                    for(Map.Entry<String,String> s1 : streams.entrySet()){
                        Logger2.logInfo("XMPPClient DeleteNotification key = "+s1.getKey()+"   value = "+s1.getValue());
                        if(s1.getKey().equals("stream_id"))
                        if(notiProfile.getNickname().equals(s1.getValue()) == true ) {
                            check = true ;
                            break;
                        }
                    }
                    if(check == false){
                        DiamondWallet.removeNotification(baseContext,notiProfile.getFirstName());
                        friendsDataBase.versionTable.delete(notiProfile);
                    }
                }
                if(notiStreamStatusListener!=null){
                    notiStreamStatusListener.onStart();
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 93:
                // The streaming-end screen opens only when the phone's call state is 0. The wake
                // lock is released either way.
                if(CallStateListener.currentCallState(baseContext) == 0) {
                    SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo sliqLiveStramingEndInfo = (SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo) msg.obj;
                    SliqLiveLauncher.openStreamingEnd(getInstanse().getBaseContext(), sliqLiveStramingEndInfo);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            case 94: {
                ArrayList contacts = (ArrayList)msg.obj;
                int offset = msg.arg1;
                Logger2.logInfo("XMPPClient enter MSG_RECEIVED_SEARCH_CONTACTS size = "+contacts.size());
                if(searchContactsListener != null){
                    searchContactsListener.handleRoster(contacts);
                }
                releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName() , Thread.currentThread().getStackTrace()[2].getLineNumber());
                break;
            }
            case 95:
                // Case 95 falls through into 96. Opening the next stream clears both pending
                // fields, so a pending notification call is dropped rather than started as well.
                if(this.nextStreamDetails != null) {
                    Logger2.logInfo("XMPPClient SliqLiveNotifcationStreamViewReceiver : start new viewer ");
                    SliqLiveLauncher.openBroadcastSession(baseContext, this.nextStreamDetails);
                    this.nextStreamDetails = null;
                    this.nextNotificationCallDetails = null;
                }
                // falls through
            case 96:
                if(this.nextNotificationCallDetails != null) {
                    Logger2.logInfo("XMPPClient MSG_START_NEXT_NOTIFICATION_CALL : start new viewer ");
                    startCall(new ContactKey(this.nextNotificationCallDetails.name,this.nextNotificationCallDetails.contact.getArtist()), this.nextNotificationCallDetails.callId, null, 0, this.nextNotificationCallDetails.active, this.nextNotificationCallDetails.contact.getCoverUrl());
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
}
