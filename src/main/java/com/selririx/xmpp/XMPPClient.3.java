package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import com.amazonaws.util.IOUtils;
import com.selririx.android.cliyp.ProfileViewActivity;
import com.selririx.android.cliyp.WakeUpReceiver;
import com.selririx.android.model.ChatMessage;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.InfotainmentDatabase;
import com.selririx.android.model.Profile;
import com.selririx.android.model.SharedFriend;
import com.selririx.android.model.UserProfile;
import com.selririx.android.model.VideoEntry;
import com.selririx.android.model.VideoStream;
import com.selririx.android.phone.util.ContactsAndSmsHandler;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.android.sliqlive.SliqLiveNotifcationStreamViewReceiver;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.cliyp.registration.FirstLauncheScreenActivity;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.http.ParseHandler;
import com.selririx.sdk.Logger2;
import com.selririx.state.ActivityIdentity;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.sliq.android.sliq.R;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Runs on its own thread and takes callbacks from the listeners it implements. Outgoing requests
 * are tracked in processingRequests until they are answered or time out.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener,
        LocationListener, Handler.Callback, ProfileDownloadCallback,
        ProfileUploadListener, ZipDownloadListener, ServerTimeListener,
        CountryParamsListener, PhoneModelsAspectRatioListener,
        ContentChangeListener, AuthCodeListener, ContactIdListener,
        DownloadListener, UploadListener, ParseHandler {

    private static XMPPClient instanse = null;
    private ServiceCallbacks loginlistener;
    private Handler msgHandler;
    private String myID = null;
    private String password = null;
    /**
     * Written and read from different threads. The value 0 is treated as logged in, and -1 is the
     * starting value.
     */
    private volatile int loginStatus = -1;
    private int waitTimeAssumeFailedDelivere = 20000; // 20 seconds

    private Integer serverequestId = null;
    /**
     * Guarded by synchronizing on the map itself.
     */
    private HashMap<Integer, ProcessingRequest> processingRequests;

    private StanzaFilter chatListener = null;
    private int sCount = 0;
    private int cCount = 0;
    private boolean firstSyncInProgress = false;
    private boolean contactUpdateInProgress = false;

    public ContactsDatabaseHelper friendsDataBase = null;
    public InfotainmentDatabase infotainmentVideosDataBase = null;

    private Context baseContext;
    /**
     * Keyed by the full sender string, with presence values stored as decimal strings.
     */
    public HashMap<String, String> onlineUsersList;

    public ContactsAndSmsHandler contactsSmsHandler;

    final class KeyValue2 {
        public String key;
        public String value;

        public KeyValue2(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    final class ContactEntry {
        public Profile contact;
        public String name;
        public String callId;
        boolean active;

        public ContactEntry(Profile contact, String name, String callId,
                            boolean active) {
            this.contact = contact;
            this.name = name;
            this.callId = callId;
            this.active = active;

        }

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

    final class ContactState {
        public ChatMessage contact;
        public int attempts;
        public boolean enabled;

        public ContactState(ChatMessage contact, int attempts, boolean enabled) {
            this.contact = contact;
            this.attempts = attempts;
            this.enabled = enabled;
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

    final class ProcessingRequest {
        public boolean isPending = false;
        public int requestType;
        public Object payload;
        public long timestamp;

        public ProcessingRequest(int requestType, Object payload,
                                 long timestamp) {
            this.requestType = requestType;
            this.payload = payload;
            this.timestamp = timestamp;
        }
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

        mintent.putExtra("broadcaster_id", profile.getFirstName());
        mintent.putExtra("broadcaster_name", profile.getEmail());
        mintent.putExtra("stream_id", profile.getNickname());
        mintent.putExtra("time_stamp", profile.getLastSeen());
        mintent.putExtra("title", profile.getPhone());

        // With request code 1 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are replaced by the latest ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(baseContext,
                1, mintent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri musicuri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build the Notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(baseContext)
                .a(R.drawable.ic_launcher)
                .a(pendingIntent)
                .a().b()
                .setSound(musicuri)
                ;

        notificationBuilder.g = (BitmapFactory.decodeResource(
                baseContext.getResources(), R.drawable.ic_launcher));

        notificationBuilder.a("SliQ Live");

        // Define the text of the Notification
        notificationBuilder.b(profile.getEmail() + " is live now !");

        // Build the Notification
        Notification notification = notificationBuilder.c();
        // The LED blinks for 1000 ms and then stays off for 4000 ms.
        notification.ledARGB = 0xff008df9;
        notification.flags = Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 4000;

        // Pass the Notification object to the system
        notificationManager.notify(profile.getFirstName(),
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
            this.loginlistener.onReset();
        }
    }

    private void updateChatHistoryCursorXMPP() {

        if (loginlistener != null) {
            friendsDataBase.statusTable.refresh();
            this.loginlistener.onReset();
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

            Profile profile = (Profile) id;
            Logger2.logNotice("XMPPClient GGGGGGG Profile Downloaded for user  "
                    + profile.getTitle());
            if (result != 0) {
                Logger2.logInfo("GGGGGGG profile ... save failed for "
                        + profile.getTitle());

                this.friendsDataBase
                        .markProfileDownloadFailed(profile.getTitle());

            } else {
                try {
                    FileInputStream fos = new FileInputStream(profilePath);
                    byte[] b = IOUtils.a(fos);
                    this.friendsDataBase.updateProfileBitmap(profile.getTitle(),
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
                        + profile.getTitle());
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
                this.friendsDataBase.groupTable.markIconDownloadFailed(groupId);

            } else {
                try {

                    FileInputStream fos = new FileInputStream(profilePath);
                    byte[] b = IOUtils.a(fos);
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

    public void downloadDoneForChat(ChatMessage profile, boolean showChat,
                                    int result, boolean download) {
        // Only a successful download that was not a plain download is registered as request type
        // 19 and reported onward with that request's id.
        if (result == 0 && !download) {
            Integer id = placeRequestAtProcessingRequests(
                    19, profile);
            amazonFileDownloaded(profile.getName(), profile.getAvatarUrl(), id
                    .valueOf(id).toString());
        }

        // With showChat false, the message goes straight to the listener, with no history entry,
        // unread broadcast or notification.
        if (showChat)
            publishChat(profile);
        else if (this.chatListener != null)
            this.chatListener.accepts(profile);

    }

    public void publishChat(ChatMessage profile) {

        ContactKey fromKey = new ContactKey(profile.getEmail(),
                profile.getPhone());
        // The history entry is written before the listener is asked, so a listener that accepts
        // the message already finds it stored.
        addMessageEntryToCallHistory(fromKey, profile);
        boolean accepted = false;
        if (this.chatListener != null) {
            accepted = this.chatListener.accepts(profile);
        }

        // broadcast update unread chat count
        Intent updateReadChatCount = new Intent(
                "aync-task-update-unread-chat-count");
        // The unread-count broadcast is sent whether or not the listener accepted the message.
        LocalBroadcastManager.getInstance(baseContext).a(
                updateReadChatCount);

        if (!accepted) {

            // message types: 1 location, 3 image, 4 audio, 5 video, 6 and 9 contact, 8 document
            String setMsg = profile.getAvatarUrl();
            if (profile.getLevel() == 1) {
                setMsg = profile.getLocation();
            } else if (profile.getLevel() == 3) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_image_msg);
            } else if (profile.getLevel() == 4) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_audio_msg);
            } else if (profile.getLevel() == 5) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_video_msg);
            } else if (profile.getLevel() == 6) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_contact_msg);
            } else if (profile.getLevel() == 8) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_document_msg);
            } else if (profile.getLevel() == 9) {
                setMsg = getBaseContext().getResources().getString(
                        R.string.str_contact_msg);
            }

            // A nickname starting with "g_" marks a group chat. The notification then uses the
            // XMPP host and carries the group id.
            if (profile.getNickname() != null && profile.getNickname().startsWith("g_")) {
                customNotificationChatReceived(
                        profile.getEmail(), ServerConfig.xmppHost,
                        setMsg, profile.getLevel(),
                        profile.getNickname());
            } else {
                customNotificationChatReceived(profile.getEmail(),
                        profile.getPhone(), setMsg,
                        profile.getLevel(), null);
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
            msgHandler.sendEmptyMessageDelayed(33,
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
        this.friendsDataBase.syncTable.loadStream(videoInfo.getStreamId());
        // The friend indices depend on the stream loaded by loadStream just before, so that call
        // has to come first.
        int toCount = this.friendsDataBase.syncTable.getCount();

        while (i < toCount) {
            SharedFriend friend = this.friendsDataBase.syncTable.getFriend(i);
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
                    + this.friendsDataBase.syncTable.getFriend(i).getContactId()
                    + " for videoID " + videoInfo.getStreamId());
        }

        // Message 18 is posted only after the invitation has gone out.
        Message msg1 = msgHandler.obtainMessage(18, videoInfo);
        msgHandler.sendMessage(msg1);
    }

    public void sendVideoStreamingChat(UserProfile profile) {

        Logger2.logInfo("XMPPClient *** sending video streaming ");

        SharedPreferences sharedprefs = baseContext.getSharedPreferences(
                "Cliyp", 0);

        CustomArrayMap params = new CustomArrayMap();

        params.put("MSG_TYPE", ((Integer) 6).toString());
        params.put("ST_C_ID", profile.getToken());
        params.put("ST_ID", profile.getUserId());

        params.put("MSG", profile.getEmail());
        params.put("TS", ((Long) profile.getTimestamp()).toString());

        // Type 17 registers the request, and with it the delivery timeout.
        Integer id = placeRequestAtProcessingRequests(
                17, (Object) profile);

    }

    private void sendMediaMsg(VideoEntry entry) {
        // send message
        CustomArrayMap params = new CustomArrayMap();

        params.put("S_ID", entry.getThumbnail());
        params.put("TS", ((Long)entry.getTimestamp())
                .toString());
        params.put("M_DURATION",
                ((Integer) entry.getDuration()).toString());
        params.put("M_URL", entry.getTitle());
        // THUMB_URL is included only when a local URL exists.
        if (entry.getLocalUrl() != null) {
            params.put("THUMB_URL",
                    entry.getLocalUrl());
        }
        // isWatched true sends the type "Audio", and false sends "Video".
        params.put(
                "MSG_TYPE",
                entry.isWatched() ? "Audio"
                        : "Video");

        Integer id = placeRequestAtProcessingRequests(
                2, (Object) entry);

        Logger2.logInfo("XMPPClient enter here " + entry.getCategory()
                + " " + entry.getVideoUrl() + " " + entry.getThumbnail() + " "
                + entry.getVideoId() + " ");

        // The recipient address is built as category@videoUrl. The request id travels along so the
        // reply can be matched.
        sendMultiMediaMessage(entry.getCategory() + "@" + entry.getVideoUrl(),
                entry.getVideoId(), params, id.toString());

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
                        45, new ContactKey(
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
            msgHandler.sendEmptyMessage(9);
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
            contactsSmsHandler.unregisterContactsObserver();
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

}
