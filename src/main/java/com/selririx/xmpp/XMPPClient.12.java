package com.selririx.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import com.selririx.android.cliyp.CallStateListener;
import com.selririx.android.cliyp.VisibilityListener;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.ModelEntry;
import com.selririx.android.model.StreamInfo;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.liveStream.LiveStreamBroadcastController;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.videocontrol.CallController;
import java.util.HashMap;
import java.util.Set;

/**
 * This runs as its own thread and receives callbacks from accounts, location, a handler, profile
 * transfers, downloads, uploads, registration and secure-connection parsing.
 */
public class XMPPClient extends Thread implements
        android.accounts.OnAccountsUpdateListener, LocationListener,
        android.os.Handler.Callback, ProfileDownloadCallback,
        ProfileUploadListener, ZipDownloadListener, ServerTimeListener,
        CountryParamsListener, PhoneModelsAspectRatioListener,
        ContentChangeListener, AuthCodeListener, ContactIdListener,
        HttpDownloader.DownloadListener, UploadListener, SecureConnection.ParseHandler {
    private String myID = null;
    private Handler contactsHandler = null;
    private ConnectionDetails connectionInfo = null;

    private CallController controller = null;

    /**
     * In seconds; it is subtracted when judging whether an incoming call is too old.
     */
    private long timeOffsetWithServer = 0;

    private VisibilityListener forceStopCallListener = null;

    /**
     * An outgoing call's details are acted on only while their id equals this value.
     */
    private String lastCallId = null;

    /**
     * Holds peer parameters keyed by call URL, for parameters that arrive before the call is
     * started.
     */
    private HashMap<String, String> peerParamsMap = null;

    private Handler msgHandler;

    public ContactsDatabaseHelper friendsDataBase = null;

    private Context baseContext;

    /**
     * This is accessed under its own lock in the call-details handler.
     */
    private HashMap<Integer, ProcessingRequest> processingRequests;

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

    /**
     * A queued request keyed by id in processingRequests. Type 6 carries a CallInfo that is
     * matched against incoming call details.
     */
    final class ProcessingRequest {
        public long timestamp;
        public int requestType;
        public Object payload;
        public boolean isPending = false;

        public ProcessingRequest(int request, Object data, long now) {
            requestType = request;
            payload = data;
            timestamp = now;
        }
    }

    final class StringTriple {
        public String first;
        public String second;
        public String third;

        public StringTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    final class MutableStringTriple {
        public String first;
        public String second;
        public String third;
    }

    final class StringPair {
        public String first;
        public String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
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
        if(connectionInfo == null || !callId.equals(connectionInfo.getCallDetail().getUrl())) {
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
            Logger2.logInfo("XMPPClient remotePeerHost = " + remotePeerHost + " According DB Host = " + contact.getArtist());

            // A type 4 contact is moved to members. The join notification is shown only if the
            // move succeeded, but the roster is refreshed either way.
            if (contact.getType() == 4) {
                if (friendsDataBase.moveContactAsMember(contactKey)) {
                    Logger2.logInfo("XMPPClient here p2pDetailsRecivedCallback for " + remotePeerUser);
                    showJoinedCliypFriendNotification(contactKey);
                }
                rosterCompletedHandler();
            }

            // The stored host is compared with the artist field and updated when it differs from
            // the host in the user string.
            if (!remotePeerHost.equals(contact.getArtist())) {
                friendsDataBase.updateContactHost(contactKey);
                rosterCompletedHandler();
            }

            remoteUserCoverUrl = contact.getCoverUrl();
            remoteUserStatusCode = contact.getStatusCode();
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

                            if (remotePeerUser.equals(pendingReqObj.getKey()) && callId.equals(pendingReqObj.getUrl())) {
                                descriptor = (CallInfo) processingReq.payload;
                                Logger2.logInfo("XMPPClient p2pDetailsRecivedCallback: found in pending list");
                                pendingReqId = reqIds[count];
                                remoteUserStatusCode = pendingReqObj.getPath();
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
            lConnectionInfo.getCallDetail().setQuality(contact.getQuality());
        }

        Logger2.logError("[KK] " + "lConnectionInfo.isInitiator() = " + lConnectionInfo.isInitiator());

        // The analytic details are attached only when the row was added (rt == 0). The branches
        // below read them back to record the disconnect reason.
        StreamInfo streamInfo = new StreamInfo(lConnectionInfo.getCallDetail().getUrl(), 0, 0, networkType, 200, "Unknown", false, (long)0, "", Long.toString(0), Long.toString(0), 0, false);
        int rt = friendsDataBase.aliasTable.addAnalytic(streamInfo);
        if (rt != 0) {
            Logger2.logInfo("XMPPClient ******* p2pDetailsRecivedCallback analytic ************** falied to add into DB");
        } else {
            lConnectionInfo.setAnalyticDetails(streamInfo);
        }

        boolean isLiveStreamOnGoing = false;
        boolean isSelfLiveStream = false;

        // A live stream counts as ongoing only when both the controller instance and its current
        // stream exist. It is this user's own stream when the owner's id equals myID.
        if (LiveStreamBroadcastController.getInstance() != null && LiveStreamBroadcastController.getCurrentStream() != null) {
            isLiveStreamOnGoing = true;
        }

        if (isLiveStreamOnGoing) {
            isSelfLiveStream = LiveStreamBroadcastController.getCurrentStream().getOwner().getUserId().equals(this.myID);
        }

        // The order of these branches sets the priority: a rejected record, then a stale call,
        // then a cellular call, then a live stream, then an existing call. A new call starts only
        // when none of them apply.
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
            rt = friendsDataBase.aliasTable.updateAnalytic(lConnectionInfo.getAnalyticDetails());

            // A result of -11 is logged as success, just like 0. The same check is repeated for
            // every disconnect reason below.
            if (-11 != rt && rt != 0) {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_DROPPING_OLD_CALL ************** failed");
            } else {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_DROPPING_OLD_CALL ************** sucess");
            }

            sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallStatus() == 0, lConnectionInfo.callDetail.getUrl(), myID, "DroppingOldCall", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");

            sendNotification();

        } else if (self_call_status != TelephonyManager.CALL_STATE_IDLE) {
            Logger2.logInfo("XMPPClient some phone call is going on ");

            //Missed call from point of caller
            if (!lConnectionInfo.isInitiator()) {
                //Missed Call
                handleShowMissCall();
            }

            sendCallEndMessage(33, lConnectionInfo.callDetail.getUrl(), new ContactKey(lConnectionInfo.callDetail.getKey(), lConnectionInfo.callDetail.getHost()));

            //updated analytic
            lConnectionInfo.getAnalyticDetails().setDisconnectReason("CancelledCallDueToCellularCall");
            lConnectionInfo.getAnalyticDetails().setDisconnected(true);

            rt = friendsDataBase.aliasTable.updateAnalytic(lConnectionInfo.getAnalyticDetails());

            if (-11 != rt && rt != 0) {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED_CELLULAR ************** failed");
            } else {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED_CELLULAR ************** sucess");
            }

            sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallStatus() == 0, lConnectionInfo.callDetail.getUrl(), myID, "CancelledCallDueToCellularCall", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
        } else if (isLiveStreamOnGoing || isSelfLiveStream) {
            Logger2.logInfo("XMPPClient some phone call is going on ");

            // record the call with status 2 as the user is busy on a live stream
            friendsDataBase.accountTable.updateCallRecord(new ContactKey(lConnectionInfo.callDetail.getKey(), lConnectionInfo.callDetail.getHost()), lConnectionInfo.callDetail.getTimestamp(),
                    2, lConnectionInfo.isAudioOnly() ? 0 : 1);

            //Missed call from point of caller
            if (!lConnectionInfo.isInitiator()) {
                //Missed Call
                handleShowMissCall();
            }

            sendCallEndMessage(9, lConnectionInfo.callDetail.getUrl(), new ContactKey(lConnectionInfo.callDetail.getKey(), lConnectionInfo.callDetail.getHost()));

            //updated analytic
            lConnectionInfo.getAnalyticDetails().setDisconnectReason("PeerBusyXMPP");
            lConnectionInfo.getAnalyticDetails().setDisconnected(true);

            rt = friendsDataBase.aliasTable.updateAnalytic(lConnectionInfo.getAnalyticDetails());
            if (-11 != rt && rt != 0) {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED SliQ Live ************** failed");
            } else {
                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_PEER_BUSY SliQ Live ************** sucess");
            }
            sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallStatus() == 0, lConnectionInfo.callDetail.getUrl(), myID, "PeerBusyXMPP", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
        } else if (connectionInfo != null) {
            // When both the current call and the new one were started here, the new call is ended
            // with code 33 and the current one keeps running.
            if (lConnectionInfo.isInitiator() && connectionInfo.isInitiator() == true) {
                Logger2.logInfo("XMPPClient looks like user pressed two contacts at a time, it already serving once");

                sendCallEndMessage(33, lConnectionInfo.callDetail.getUrl(), new ContactKey(lConnectionInfo.callDetail.getKey(), lConnectionInfo.callDetail.getHost()));

                //updated analytic
                lConnectionInfo.getAnalyticDetails().setDisconnectReason("CancelledCallDueToPriorityCall");
                lConnectionInfo.getAnalyticDetails().setDisconnected(true);

                rt = friendsDataBase.aliasTable.updateAnalytic(lConnectionInfo.getAnalyticDetails());

                if (-11 != rt && rt != 0) {
                    Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED_PRIORITY ************** failed");
                } else {
                    Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CANCELLED_PRIORITY ************** sucess");
                }
                sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallStatus() == 0, lConnectionInfo.callDetail.getUrl(), myID, "CancelledCallDueToPriorityCall", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
            } else if (connectionInfo != null && (lConnectionInfo.getCallDetail().getKey().equals(connectionInfo.getCallDetail().getKey()))) {
                if (controller != null && controller.isCallInProgress()) {
                    setNextStartNewCall(lConnectionInfo);
                } else if (lConnectionInfo.isInitiator() == false && connectionInfo.isInitiator() == false) {
                    ConnectionDetails oldConnectionInfo = connectionInfo;
                    stopCurrentCallStartNewCall(lConnectionInfo, 36);
                    sendCallEndMessage(36, oldConnectionInfo.callDetail.getUrl(), new ContactKey(oldConnectionInfo.callDetail.getKey(), oldConnectionInfo.callDetail.getHost()));
                } else if (forceStopCallListener != null) {

                    Logger2.logInfo("XMPPClient Allowing auto accept");
                    connectionInfo.setAllowAutoAccept(true);

                    forceStopCallListener.onHidden();
                    sendCallEndMessage(33, lConnectionInfo.callDetail.getUrl(), new ContactKey(lConnectionInfo.callDetail.getKey(), lConnectionInfo.callDetail.getHost()));

                    //updated analytic
                    lConnectionInfo.getAnalyticDetails().setDisconnectReason("CallMerged");
                    lConnectionInfo.getAnalyticDetails().setDisconnected(true);

                    rt = friendsDataBase.aliasTable.updateAnalytic(lConnectionInfo.getAnalyticDetails());

                    if (-11 != rt && rt != 0) {
                        Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CALL_MERGED ************** failed");
                    } else {
                        Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_CALL_MERGED ************** sucess");
                    }

                    sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallStatus() == 0, lConnectionInfo.callDetail.getUrl(), myID, "CallMerged", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
                } else {
                    ConnectionDetails oldConnectionInfo = connectionInfo;
                    stopCurrentCallStartNewCall(lConnectionInfo, 36);
                    sendCallEndMessage(36, oldConnectionInfo.callDetail.getUrl(), new ContactKey(oldConnectionInfo.callDetail.getKey(), oldConnectionInfo.callDetail.getHost()));
                }

            } else {
                // A different contact: a new outgoing call replaces the current one when there is
                // no controller or its call status is 2 or lower, and the old call is ended with
                // 33. Anything else is treated as busy.
                if ((lConnectionInfo.isInitiator() == true) && CallController.getInstance() == null) {
                    ConnectionDetails oldConnectionInfo = connectionInfo;
                    stopCurrentCallStartNewCall(lConnectionInfo, 36);
                    sendCallEndMessage(33, oldConnectionInfo.callDetail.getUrl(), new ContactKey(oldConnectionInfo.callDetail.getKey(), oldConnectionInfo.callDetail.getHost()));
                } else if ((lConnectionInfo.isInitiator() == true) && CallController.getInstance() != null && CallController.getInstance().getCallState().getCallStatus() <= 2) {
                    ConnectionDetails oldConnectionInfo = connectionInfo;
                    stopCurrentCallStartNewCall(lConnectionInfo, 36);
                    sendCallEndMessage(33, oldConnectionInfo.callDetail.getUrl(), new ContactKey(oldConnectionInfo.callDetail.getKey(), oldConnectionInfo.callDetail.getHost()));
                } else {
                    Logger2.logError("lConnectionInfo.isInitiator() = " + lConnectionInfo.isInitiator());
                    Logger2.logError("retVal = " + retVal);
                    if (CallController.getInstance() != null) {
                        Logger2.logError("CallController.getInstance() = " + CallController.getInstance());
                        if (CallController.getInstance() != null) {
                            Logger2.logError("CallController.getInstance().getCallState().getCallStatus() = " + CallController.getInstance().getCallState().getCallStatus());
                        } else {
                            Logger2.logError("CallController.getInstance() is null");
                        }
                    } else {
                        Logger2.logError("CallController.getInstance() is null");
                    }

                    Logger2.logError("lConnectionInfo.getCallDetail().getContactId().equals(connectionInfo.getCallDetail().getContactId()) = " + (lConnectionInfo.getCallDetail().getKey().equals(connectionInfo.getCallDetail().getKey())));
                    Logger2.logInfo("XMPPClient failed to start call");

                    if (connectionInfo != null) {
                        Logger2.logInfo("XMPPClient some call is going on ");

                        handleShowMissCall();

                        // The end message and analytics are sent only when the new call's key and
                        // host are both present.
                        if (lConnectionInfo.callDetail != null && lConnectionInfo.callDetail.getKey() != null && lConnectionInfo.callDetail.getHost() != null) {
                            sendCallEndMessage(33, lConnectionInfo.callDetail.getUrl(), new ContactKey(lConnectionInfo.callDetail.getKey(), lConnectionInfo.callDetail.getHost()));

                            //updated analytic
                            lConnectionInfo.getAnalyticDetails().setDisconnectReason("BusyInOtherCall");
                            lConnectionInfo.getAnalyticDetails().setDisconnected(true);

                            rt = friendsDataBase.aliasTable.updateAnalytic(lConnectionInfo.getAnalyticDetails());
                            if (-11 != rt && rt != 0) {
                                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_BUSY_IN_OTHER_CALL ************** failed");
                            } else {
                                Logger2.logInfo("XMPPClient ******* updated p2pDetailsRecivedCallback analytic SERVER_LOG_DISCONNECT_REASON_BUSY_IN_OTHER_CALL ************** sucess");
                            }
                            sendCallDisconnectLogToServer(lConnectionInfo.callDetail.getCallStatus() == 0, lConnectionInfo.callDetail.getUrl(), myID, "BusyInOtherCall", "0", "0", networkType, "", "0", false, "0", "0", "0", "false", "N/A", "0");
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
                if (peerParamsMap.get(connectionInfo.getCallDetail().getUrl()) != null) {
                    updateConnectionInfoWithPeerParams(connectionInfo, peerParamsMap.get(connectionInfo.getCallDetail().getUrl()));

                    contactsHandler.removeMessages(79);

                    connectionInfo.setWaitPeerDetails(false);
                    //handle case from cache
                    Logger2.logInfo("XMPPClient params cached is avilable so using");
                } else {

                    connectionInfo.setWaitPeerDetails(true);
                    contactsHandler.removeMessages(79);

                    Message msg = msgHandler.obtainMessage(79, connectionInfo.getCallDetail().getUrl());

                    msgHandler.sendMessageDelayed(msg, 30 * 1000);
                }

            }
            if (isLiveStreamOnGoing && !isSelfLiveStream) {
                LiveStreamBroadcastController.getInstance().getCallListener().onCallEnded(-100);

                msgHandler.sendEmptyMessageDelayed(29, 1000);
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


}
