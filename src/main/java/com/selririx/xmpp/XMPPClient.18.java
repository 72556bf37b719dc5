package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import com.selririx.android.cliyp.VisibilityListener;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.android.model.Token;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.liveStream.StreamMarker;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.videocontrol.CallController;
import com.sliq.android.sliq.R;
import java.util.Random;

/**
 * Messaging and call-signalling client that runs as its own thread. Chat sends are queued on
 * msgHandler as what 69; upload failures as 70 and new upload records as 71. Sending happens only
 * while loginStatus is 0.
 */
public class XMPPClient extends Thread implements OnAccountsUpdateListener,
        LocationListener, Handler.Callback, ProfileDownloadCallback,
        ProfileUploadListener, ZipDownloadListener, ServerTimeListener,
        CountryParamsListener, PhoneModelsAspectRatioListener,
        ContentChangeListener, AuthCodeListener, ContactIdListener,
        DownloadListener, UploadListener, ParseHandler
{

    private Handler msgHandler;
    private String myID = null;

    /**
     * Volatile because it is read from more than one thread. It starts at -1, and every send path
     * treats any value other than 0 as not logged in.
     */
    private volatile int loginStatus = -1;

    private ConnectionDetails connectionInfo = null;

    private ChatListener chatListener = null;

    private CallController controller = null;
    /**
     * Message timestamps subtract this from local time, so an offset of 5 makes them 5000 ms
     * earlier than System.currentTimeMillis().
     */
    private long timeOffsetWithServer = 0; // in seconds
    private VisibilityListener forceStopCallListener = null;
    private StreamMarker liveStreamForceStopListener = null;

    public ContactsDatabaseHelper friendsDataBase = null;
    private Context baseContext;

    final class ContactRecord
    {
        public String name, tag, number;
    };

    final class ContactEntry
    {
        public Listing contact;
        public String name, callId;
        boolean active;

        public ContactEntry(Listing contact, String name, String callId, boolean active)
        {
            this.contact = contact;
            this.name = name;
            this.callId = callId;
            this.active = active;
        }
    };

    final class StringTriple
    {
        public String contactId, host, resource;

        public StringTriple(String contactId, String host, String resource)
        {
            this.contactId = contactId;
            this.host = host;
            this.resource = resource;
        }
    }

    final class AccountSettings
    {
        public String extras;
        public String[] emails;
        public String[] tags;
        public String[] codecs;
        public String[] keys;
        public String[] values;
        public String[] numbers;
        public String avatarUrl;
        public String description;
        public String description2;
        public boolean deleted;
        public boolean hidden;
        public boolean verified;
        public boolean audioEnabled;
        public boolean videoEnabled;
        public boolean blocked;
        public boolean muted;
        public boolean online;
        public String callerId;
        public String callId;
    }

    final class KeyValue2
    {
        public String key, value;

        public KeyValue2(String key, String value)
        {
            this.key = key;
            this.value = value;
        }
    }

    final class TextFlag
    {
        public String text = "";
        public boolean enabled = false;

        public TextFlag(String msg, boolean enabled)
        {
            this.text = msg;
            this.enabled = enabled;
        }
    };

    final class ContactState
    {
        public Profile contact;
        public int attempts;
        public boolean enabled;

        public ContactState(Profile contact, int attempts, boolean enabled)
        {
            this.contact = contact;
            this.attempts = attempts;
            this.enabled = enabled;
        }
    };

    /**
     * Sends a stored message. On success it goes as text, media or shared contact depending on the
     * type. If the XML text check fails, it is marked failed instead.
     */
    private void sendChatMsgLocal(final Profile msg, int xmppMsgType, boolean useC2DM)
    {

        baseContext.getSharedPreferences("Cliyp",
                Context.MODE_PRIVATE).getString("emoticonVerion", "0");
        CustomArrayMap extras = new CustomArrayMap();

        extras.put("MSG_ID", msg.getName());

        // Default subtype. The shared-contact branch below overwrites it with 250.
        extras.put("MSG_SUB_TYPE", (new Integer(251)).toString());

        // Dimensions are sent only when a session exists and both sides are positive.
        if ((msg.getSession() != null) && (msg.getSession().getHeight() > 0) && (msg.getSession().getWidth() > 0)) {
            extras.put("A_WIDTH", (new Integer(
                    msg.getSession().getWidth())).toString());
            extras.put("A_HEIGHT", (new Integer(
                    msg.getSession().getHeight())).toString());
        }
        // Both transforms run before the desc check, so the check and the sent value see the
        // transformed signature.
        msg.setSignature(org.apache.commons.a.b.a(msg.getSignature()));
        msg.setSignature(org.apache.commons.a.b.c(msg.getSignature()));
        // lastSeen carries the file size set by createChatMsgForUploadingFiles, so a positive
        // value here becomes FILE_SIZE.
        if (msg.getLastSeen() > 0) {
            extras.put("FILE_SIZE",
                    ((Long) msg.getLastSeen()).toString());

        }
        if (msg.getSignature() != null && msg.getSignature().length() > 0) {
            extras.put("desc", msg.getSignature());
        }
        // group chats use the group variants of the message types
        if (msg.getNickname().startsWith("g_")) {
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

        Logger2.logInfo("XMPPClient #### sending groupId = " + msg.getNickname()
                + " contactId = " + msg.getEmail() + " xmppMsgType = "
                + xmppMsgType);

        // The returned id is passed to every send below. It is taken even when the text check
        // fails and nothing is sent.
        Integer mId = placeRequestAtProcessingRequests(16, msg);

        // A null result routes the message to the failed path: it is stored as failed, a toast is
        // shown and the listener receives it again.
        if (isTextProperNoIssueXML(msg.getAvatarUrl()) != null) {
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
                // Groups are addressed by their name alone; individuals as getEmail()@getPhone().
                if (msg.getNickname().startsWith("g_")) {
                    sendChatToIndividual(msg.getNickname(), msg.getName(),
                            mId.toString(), extras, msg.getAvatarUrl(), "",
                            false);
                } else {
                    sendChatToIndividual(
                            msg.getEmail() + "@" + msg.getPhone(),
                            msg.getName(), mId.toString(), extras,
                            msg.getAvatarUrl(), "", false);
                }
            } else if (xmppMsgType != 209 && xmppMsgType != 229) {
                if (msg.getNickname().startsWith("g_")) {
                    sendChatToIndividual(msg.getNickname(), msg.getName(),
                            mId.toString(), extras, "Media message ",
                            msg.getAvatarUrl(), false);
                } else {
                    sendChatToIndividual(
                            msg.getEmail() + "@" + msg.getPhone(),
                            msg.getName(), mId.toString(), extras,
                            "Media message ", msg.getAvatarUrl(), false);
                }
            } else {
                // Types 209 and 229 go out as a shared contact, with subtype 250 and the type
                // rewritten to 221 or 201.
                extras.put("MSG_SUB_TYPE",
                        (new Integer(250)).toString());
                // The key is always present in this branch, with an empty value when no token was
                // set.
                if (msg.getToken() != null && !msg.getToken().equals("")) {
                    extras.put("MSG_CONTACT_SLIQ_NUMBER", msg.getToken());
                } else {
                    extras.put("MSG_CONTACT_SLIQ_NUMBER", "");
                }
                if (msg.getNickname().startsWith("g_")) {
                    extras.put("MSG_TYPE",
                            (new Integer(221)).toString());
                    sendChatToIndividual(msg.getNickname(), msg.getName(),
                            mId.toString(), extras, msg.getAvatarUrl(), "",
                            false);
                } else {
                    extras.put("MSG_TYPE",
                            (new Integer(201)).toString());
                    sendChatToIndividual(
                            msg.getEmail() + "@" + msg.getPhone(),
                            msg.getName(), mId.toString(), extras,
                            msg.getAvatarUrl(), "", false);
                }
            }
        } else {
            // Records the failure by message id and creation time.
            Token t = new Token();
            t.setValue(msg.getName());
            t.setExpiry(msg.getCreatedAt());
            friendsDataBase.statusTable.addFailedMessage(t);
            Toast.makeText(baseContext, R.string.msg_failed_to_send,
                    Toast.LENGTH_SHORT).show();
            if (chatListener != null) {
                chatListener.accepts(msg);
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
        if (contact.contactId.startsWith("g_")) {
            // The random suffix keeps ids apart when two file messages are created in the same
            // millisecond.
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString() + "_" + ((Integer) postId), contact.contactId, myID,
                    ServerConfig.xmppHost, false, currentTimeStamp, prop, xmppMsgType, 8, true);
        } else {
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString() + "_" + ((Integer) postId), contact.contactId,
                    contact.host, false, currentTimeStamp, prop, xmppMsgType, 8, true);
        }
        status.setSignature(signature);
        // Stored in lastSeen and sent later as FILE_SIZE.
        status.setLastSeen((long) fileSize);
        status.setSignature(org.apache.commons.a.b.a(status.getSignature()));
        status.setSignature(org.apache.commons.a.b.c(status.getSignature()));
        this.addMessageEntryToCallHistory(contact, status);

        friendsDataBase.statusTable.addMessage(status);
        if (chatListener != null && msgHandler != null) {
            // Only the newest pending what 71 stays queued; an earlier one not yet handled is
            // dropped.
            msgHandler.removeMessages(71);
            Message m = msgHandler.obtainMessage(71, status);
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
        Message msg = msgHandler.obtainMessage(69,
                entry);
        msgHandler.sendMessage(msg);

    }

    /**
     * Resets the stored status to 0 and notifies the listener before sending. When not logged in,
     * a retry request 5 is placed instead.
     */
    private void sendChatCallback(ContactState entry)
    {
        friendsDataBase.statusTable.updateStatus(entry.contact, 0);
        if (chatListener != null) {
            chatListener.accepts(entry.contact);
        }
        if (loginStatus != 0) {
            placeRequestForTryAgain(5);
        }
        else {
            sendChatMsgLocal(entry.contact, entry.attempts, entry.enabled);
        }
    }

    /**
     * Only the newest pending failure (what 70) stays queued; an earlier one for another message
     * is dropped.
     */
    public void uploadFileToAmazonFailed(final Profile chatMsg)
    {
        if (msgHandler != null) {
            msgHandler.removeMessages(70);
            Message msg = msgHandler
                    .obtainMessage(70, chatMsg);
            msgHandler.sendMessage(msg);
        }
    }

    /**
     * The message is stored and added to history before the login check, so it exists locally even
     * when it is only queued for retry.
     */
    public void sendChatMsg(final ContactKey contact,
                            final String prop,
                            ChatListener chatListener,
                            int attempts,
                            final int xmppMsgType,
                            boolean useC2DM,
                            final String signature)
    {

        Profile status = null;
        long currentTimeStamp = System.currentTimeMillis() + (timeOffsetWithServer * 1000 * (-1));
        if (contact.contactId.startsWith("g_")) {
            // Ids here have no random suffix, so they are unique only per millisecond for this
            // user.
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString(), contact.contactId, myID,
                    ServerConfig.xmppHost, false, currentTimeStamp, prop, attempts, 0, true);
        } else {
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString(), contact.contactId, contact.host,
                    false, currentTimeStamp, prop, attempts, 0, true);
        }
        if (signature != null) {
            status.setSignature(signature);
        }
        friendsDataBase.statusTable.addMessage(status);

        this.addMessageEntryToCallHistory(contact, status);

        // A null listener argument keeps the previously stored listener.
        if (chatListener != null) {
            this.chatListener = chatListener;
        }
        if (this.chatListener != null) {
            this.chatListener.accepts(status);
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
                                   ChatListener chatListener,
                                   int attempts,
                                   final int xmppMsgType,
                                   boolean useC2DM,
                                   final String signature,
                                   final String sliqNumber)
    {

        Profile status = null;
        long currentTimeStamp = System.currentTimeMillis() + (timeOffsetWithServer * 1000 * (-1));
        if (contact.contactId.startsWith("g_")) {
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString(), contact.contactId, myID,
                    ServerConfig.xmppHost, false, currentTimeStamp, prop, attempts, 0, true);
        } else {
            status = new Profile(myID + "_" + (new Long(System.currentTimeMillis())).toString(), contact.contactId, contact.host,
                    false, currentTimeStamp, prop, attempts, 0, true);
        }
        if (signature != null) {
            status.setSignature(signature);
        }
        // Only a non-empty number is stored; otherwise the contact branch sends an empty value.
        if (sliqNumber != null && !sliqNumber.equals("")) {
            Logger2.logNotice("ssssss while adding to DB---- sliq number = "
                    + sliqNumber);
            status.setToken(sliqNumber);
        }
        friendsDataBase.statusTable.addMessage(status);

        this.addMessageEntryToCallHistory(contact, status);

        if (chatListener != null) {
            this.chatListener = chatListener;
        }
        if (this.chatListener != null) {
            this.chatListener.accepts(status);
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
        sendChatReadAck(contact.contactId + "@" + contact.host, xmppMsgId,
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
                    controller.connectToRemoteRelay(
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
            sendMessageToIndividual(contact.contactId + "@" + contact.host,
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

}
