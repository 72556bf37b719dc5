package com.selririx.xmpp;
import android.accounts.OnAccountsUpdateListener;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationListener;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.cliyp.GetCashBackActivity;
import com.selririx.android.cliyp.Callback2;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioTask;
import com.selririx.android.phone.util.DisplaySettings;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.videocontrol.AppConfig;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.http.SecureConnection;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.selririx.wallet.WalletClient;
import com.sliq.android.sliq.R;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

 public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener,Handler.Callback, ProfileDownloadCallback,ProfileUploadListener,ZipDownloadListener,ServerTimeListener, CountryParamsListener, PhoneModelsAspectRatioListener,ContentChangeListener,AuthCodeListener,ContactIdListener,DownloadListener,UploadListener,SecureConnection.ParseHandler{

     final class ContactUpdate{
        public com.selririx.android.model.Profile contact;
        public int reason;
        public boolean addinDatabase;

        public ContactUpdate( com.selririx.android.model.Profile contact, int reason, boolean addinDatabase) {
            this.contact = contact;
            this.reason = reason;
            this.addinDatabase = addinDatabase;
        }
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

     final class ContactAddress {

        public String contactId;
        public String host;
        public String resource;

        public ContactAddress(String contactId,String host, String resource) {
            this.contactId = contactId;
            this.host = host;
            this.resource = resource;
        }
    }
     final class KeyValue {

        public String key;
        public String value;

        public KeyValue(String key,String value) {
            this.key = key;
            this.value = value;
        }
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

    private String myID = null;
    private Handler contactsHandler = null;

    private Context baseContext;

    private ServiceCallbacks loginlistener;
    private XMPPServiceListener serviceListener;
    /**
     * A value of 0 means logged in and -1 means no login has happened yet. The field is volatile
     * because it is read from other threads.
     */
    private volatile int loginStatus = -1;
    private boolean appInBackGround = false;
    private ConnectionDetails connectionInfo = null;
    private SessionListener callListener = null;
    private com.selririx.android.model.CallInfo callRequestdetailsForAfterLogin;
    private long timeOffsetWithServer = 0L;
    private int serverPingInterval = 240;
    private int cellularClientPingInterval = 0;
    private int wifiClientPingInterval = 0;
    private boolean pendingPing = false;
    private int lastReTryLoginDuration = 0;
    private boolean firstSyncInProgress = false;
    private int loginFailedAtFirstSync = 0;
    boolean isCurrentNetworkWifi = false;
    String activeNeworkName = "";
    private Handler msgHandler;
    public ContactsDatabaseHelper friendsDataBase = null;
    private Callback2 walletListener = null;



    @Override
    public void requestCountryParamsServerCompleted(int i, DisplaySettings displaySettings) {
        if(i == 0) {

            if(displaySettings.getServerTime() > 0) {
                // Offset is device seconds minus server seconds. Example: device 1000, server 990
                // gives 10, so the device is 10 s ahead. A non-positive server time keeps the
                // previous offset.
                timeOffsetWithServer = (System.currentTimeMillis()/1000) - displaySettings.getServerTime();
                Logger2.logInfo("XMPPClient serverTime = " + displaySettings.getServerTime());

            }
            Logger2.logInfo("XMPPClient timeOffsetWithServer = " + timeOffsetWithServer);

            SharedPreferences mprefs = baseContext.getApplicationContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
            long startingTime = mprefs.getLong("walletHistoryLastUpdated",0);
            boolean isLocalWalletCashBackEligiable = mprefs.getBoolean("showWalletCashbackHint",false);

            SharedPreferences.Editor editor = mprefs.edit();
            editor.putString("cellularStartBitRate2G", displaySettings.getCellularStartBitRate2G());
            editor.putString("cellularStartBitRate3G", displaySettings.getCellularStartBitRate3G());
            editor.putString("cellularStartBitRate4G", displaySettings.getCellularStartBitRate4G());
            editor.putString("cellularStartBitRate", displaySettings.getCellularStartBitRate2G());
            editor.putString("wifiStartBitRate", displaySettings.getWifiStartBitRate());
            editor.putString("infotainmentQuilityForNonWifi", displaySettings.getInfotainmentQualityForNonWifi());
            editor.putInt("serverExpectPingInterval", displaySettings.getServerPingInterval());
            editor.putInt("clientCellularExpectPingInterval", displaySettings.getClientCellularPingInterval());
            editor.putInt("clientWifiExpectPingInterval", displaySettings.getClientWifiPingInterval());
            editor.putInt("maxCellularBitrate", displaySettings.getMaxCellularBitrate());
            editor.putInt("maxOpenBitrate", displaySettings.getMaxOpenBitrate());
            editor.putFloat("walletCashbackPrice",displaySettings.getWalletCashbackPrice());
            // An empty or null currency leaves the stored currency unchanged.
            if(displaySettings.getWalletCurrencyType() != null && displaySettings.getWalletCurrencyType().length() > 0) {
                editor.putString("walletCurrencyType",  displaySettings.getWalletCurrencyType());
            }
            editor.putFloat("walletMaxCreditAmount", displaySettings.getWalletMaxCreditAmount());
            // A zero cashback price marks the device as eligible and stores the hint flag.
            // applicableWalletCashback below is true only for a positive price.
            if(displaySettings.getWalletCashbackPrice() == 0.0f) {
                isLocalWalletCashBackEligiable = true;
                editor.putBoolean("showWalletCashbackHint", isLocalWalletCashBackEligiable);
            }

            // Seeding the timestamp on first run means the first history request starts from now
            // rather than from 0.
            if(startingTime == 0) {
                editor.putLong("walletHistoryLastUpdated", System.currentTimeMillis()/1000); // In UTC
                Logger2.logInfo("setting last updated" + System.currentTimeMillis()/1000);

            }

            editor.putBoolean("applicableWalletCashback", displaySettings.getWalletCashbackPrice() > 0.0f);
            editor.putInt("walletCashbackDuration", displaySettings.getWalletCashbackDuration());
            // The version is stored as a string and only when it is positive.
            if(displaySettings.getCountryParamVersion() > 0) {
                editor.putString("countryParamVersion", Integer.valueOf(displaySettings.getCountryParamVersion()).toString());
            }
            Logger2.logInfo("XMPPClient checking is cash back eligiable " + (displaySettings.getWalletCashbackPrice() > 0.0f) + " price = " + displaySettings.getWalletCashbackPrice());

            // The server interval is assigned before receivedServerPing and the first wake-up
            // scheduling. The second scheduling call runs after the client ping intervals have
            // been updated.
            serverPingInterval = displaySettings.getServerPingInterval();
            receivedServerPing();
            scheduleAlaramManagerWakupReceiver();

            cellularClientPingInterval = displaySettings.getClientCellularPingInterval();
            wifiClientPingInterval = displaySettings.getClientWifiPingInterval();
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
            if(displaySettings.getWalletCashbackPrice() > 0.0f && checkAndUpdateWalletBalance() == null) {
                getWalletBalance();
            }

            // These checks run after editor.commit(), so out-of-range bitrates are already stored
            // when the exception is thrown. Integer.valueOf also throws on a null or non-numeric
            // string. Either way requesListOfPhoneModelsAspectRatioIssue is not reached.
            if (Integer.valueOf(displaySettings.getWifiStartBitRate()) <= 0){
                throw new RuntimeException("WifiStreamingBitrate is not expectiong zero or lessthen zero WifiStreamingBitrate = " + Integer.valueOf(displaySettings.getWifiStartBitRate()));
            }
            if (Integer.valueOf(displaySettings.getCellularStartBitRate2G()) <= 0){
                throw new RuntimeException("CellularStreamingBitrate is not expectiong zero or lessthen zero CellularStreamingBitrate2G = " + Integer.valueOf(displaySettings.getCellularStartBitRate2G()));
            }
            if (Integer.valueOf(displaySettings.getCellularStartBitRate3G()) <= 0){
                throw new RuntimeException("CellularStreamingBitrate is not expectiong zero or lessthen zero CellularStreamingBitrate3G = " + Integer.valueOf(displaySettings.getCellularStartBitRate3G()));
            }
            if (Integer.valueOf(displaySettings.getCellularStartBitRate4G()) <= 0){
                throw new RuntimeException("CellularStreamingBitrate is not expectiong zero or lessthen zero CellularStreamingBitrate4G = " + Integer.valueOf(displaySettings.getCellularStartBitRate4G()));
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
                    msgHandler.removeMessages(11);
                    msgHandler.sendEmptyMessageDelayed(11,3000);
                }else {
                    placeRequestForTryAgain(5);
                }
                // During the first sync, the failure counter is reset and -111 is reported to the
                // login listener.
                if(firstSyncInProgress && loginlistener != null){
                    loginFailedAtFirstSync = 0;
                   loginlistener.onStatusChanged(-111);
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
                    msgHandler.sendEmptyMessage(17);
                    placeRequestForTryAgain(2);
                    if (connectionInfo != null) {
                        msgHandler.removeMessages(11);
                        msgHandler.sendEmptyMessageDelayed(11, 3000);
                    }
                }

            }
        }else {
            Logger2.logInfo("XMPPClient CONN_CHECK has 123 loginStatus " + loginStatus + " interface is active " + DevUtil.hasActiveNetwork(baseContext));

            // With no internet, message 17 is sent only while logged in and no interface is
            // active. A present but offline interface leaves the session as it is.
            if(loginStatus == 0 && DevUtil.hasActiveNetwork(baseContext) == false) {
                Logger2.logInfo("XMPPClient CONN_CHECK has no internet and no interface is active so calling logout");
                msgHandler.sendEmptyMessage(17);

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
                callListener.onMessage(-1,callRequestdetailsForAfterLogin);
            }
            Logger2.logInfo("XMPPClient try to login faile and found in pending callRequestdetailsForAfterLogin and clearing");
            callRequestdetailsForAfterLogin = null;
        }
    }

    public void uploadFileToAmazon() {
        // Removing before sending leaves at most one queued 67 message, so repeated calls collapse
        // into one. contactsHandler is null until run() has started.
        contactsHandler.removeMessages(67);
        contactsHandler.sendEmptyMessage(67);
    }
    /**
     * Created in run() with one permit and used by the contacts handler on this thread.
     */
    private Semaphore continueReadingContacts = null;

    @Override
    public void run() {

        Logger2.logInfo("XMPPClient ************* Starting " + this.getName() + " ******************");

        // The Looper must be prepared before the Handler is built so that contactsHandler is bound
        // to this thread. Looper.loop() blocks until the looper quits, so the stop log runs only
        // after that.
        Looper.prepare();
        Looper.myLooper();
        contactsHandler = new Handler(new ContactsHandlerCallback());


        continueReadingContacts = new Semaphore(1);

        // The initial contacts message 63 is skipped while a first sync is in progress.
        if(!XMPPClient.getInstanse().isFirstSyncInProgress())
            contactsHandler.sendEmptyMessage(63);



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
                    req.getRequest().release();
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
                        friendsDataBase.aliasTable.addWalletTransaction(item.getCallId(),(float)item.getWalletBalance(),(float)item.getRechargeAmount(),item.getTransactionId(),item.getTimestamp());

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
                    req.getRequest().release();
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
                             if(friendsDataBase.aliasTable.addWalletTransaction(item.getCallId(),(float)item.getWalletBalance(),(float)item.getRechargeAmount(),item.getTransactionId(),item.getTimestamp()) > 0.0f) {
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
                    req.getRequest().release();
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

    public void registerWalletListener(Callback2 walletListener) {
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

}
