/*
 * Holds a large set of mutable values: server address and port arrays, local and remote peer
 * identifiers, relay endpoints, bit-rate settings, per-network transport flags and parameter
 * strings, timing values, counters and flags. The single constructor fills the server arrays, both
 * peers' identifiers, the initiator flag, profile type, audio-only flag, CallInfo, camera flags
 * and the Wi-Fi and cellular transport settings. Every other field starts at its declared default
 * and changes only through setters or, for the two package-private CallInfo fields, direct
 * assignment. No method computes anything: each accessor reads or writes exactly one field, so
 * callers must keep related fields consistent.
 */
package com.selririx.xmpp;

import android.os.PowerManager;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.StreamInfo;
import com.selririx.videocontrol.AppConfig.AudioState;

public class ConnectionDetails {
    /**
     * Both arrays are kept by reference with no length check between them. The constructor and
     * setServerIPs/setServerPorts store the caller's arrays themselves, so later writes into those
     * arrays show up here, and nothing keeps the two lengths equal.
     */
    private String[] serverIPs = null;
    private int[] serverPorts = null;
    /**
     * The constructor assigns every peer field below, so these null initializers never survive
     * construction; each field holds exactly what the caller passed, null included.
     */
    private String localPeerUser = null;
    private String localPeerHost = null;
    private String localPeerId = null;
    private String localPeerKey = null;
    private String localPeerTurnIp = null;
    private String localPeerGroupId = null;
    /**
     * These are not constructor arguments, so every instance starts at 250 for Wi-Fi and 100 for
     * cellular until setLocalWifiStartBitRate or setLocalCellularStartBitRate replaces them; this
     * class attaches no unit to either number.
     */
    private int localWifiStartBitRate = 250;
    private int localCellularStartBitRate = 100;

    private String remotePeerUser = null;
    private String remotePeerHost = null;
    private String remotePeerId = null;
    private String remotePeerKey = null;
    private String remotePeerTurnIp = null;
    private String remotePeerGroupId = null;

    /**
     * Like the peer fields, isInitiator, audioOnly and profileType are always overwritten by the
     * constructor, so the false initializer here has no lasting effect.
     */
    private boolean isInitiator = false;
    private boolean audioOnly;
    /**
     * Stored as a plain int with no range check; this class gives its values no meaning.
     */
    private int profileType;
    /**
     * Zero until setCallStartedAt is called; the class stores the long as given and never converts
     * or compares it.
     */
    private long callStartedAt = 0;
    /**
     * Package-private, like partialCallDetail below, so classes in com.selririx.xmpp can read or
     * replace it without the accessors.
     */
    CallInfo callDetail = null;
    /**
     * Not constructor arguments: both flags start false and change only through their setters.
     */
    private boolean initalScrenLocked = false;
    private boolean initalMinimized = false;
    /**
     * Relay IP and port are set by separate calls, so a reader between setLocalRelayIP and
     * setLocalRelayPort can see a new IP with the old port, which is 0 before the first set.
     */
    private String localRelayIP = null;
    private int localRelayPort = 0;
    private String remoteRelayIP = null;
    private int remoteRelayPort = 0;
    private int maxCellularBr = 0;
    /**
     * maxBrToSet is an int that starts at 0 and is changed only by setMaxBrToSet; unlike the start
     * bit rates it has no non-zero default.
     */
    private int maxBrToSet = 0;

    /**
     * Written by two setters, setRelayInfoPassedToOtherPeer and setRelayInfoPassedOtherPaeer,
     * which both assign this same field; calling either one has the same effect.
     */
    private boolean isRelayInfoPassedOtherPaeer = false;

    /**
     * Defaults to true and is not a constructor argument. The class ties it to none of the Wi-Fi
     * or cellular transport fields below, so callers decide which of the two sets applies.
     */
    private boolean isWifi = true;

    /**
     * Only the reference is kept: nothing here acquires or releases the lock, so whoever calls
     * setWakeLock remains responsible for it. getWakeLock returns null until then.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Four independent longs, all 0 at first; this class stores each start and end value as given
     * and computes no difference between them.
     */
    private long startTxApp = 0, endTxApp = 0;
    private long startRxApp = 0, endRxApp = 0;
    /**
     * Defaults to 180 and is not a constructor argument; the class attaches no unit to it and does
     * not check what setFreeDataDuration receives.
     */
    private int freeDataDuration = 180;
    private boolean isAllowAutoAccept = false;
    private boolean isReceivedStartStraming = false;
    private StreamInfo analyticDetails = null;
    /**
     * ipAddress and wifiName start as empty strings rather than null, but their setters accept
     * null and will store it.
     */
    private String ipAddress = "";
    /**
     * Starts at 1, not 0, so getPeerCallEngineVersion returns 1 until setPeerCallEngineVersion is
     * called.
     */
    private int peerCallEngineVersion = 1;
    private String wifiName = "";

    CallInfo partialCallDetail = null;

    /**
     * A double, unlike the int start bit rates and maxBrToSet, so values stored here keep their
     * fractional parts.
     */
    private double currentCallBitRate = 0.0;

    /**
     * Zero until setBufferingStartedAt is called; nothing in this class resets it.
     */
    private long bufferingStartedAt = 0;

    /**
     * Two separate flags with separate setters; setting one never changes the other.
     */
    private boolean isRestartRequired = false, isRestartConnetion = false;

    private boolean isFrontCamInUse = false;
    private boolean isFlashInUse = false;

    private boolean isEnabledLocalCamera = false;
    private boolean isEnabledRemoteCamera = false;

    /**
     * Both start false and are not constructor arguments; they change only when their setters are
     * called.
     */
    private boolean isNeedToStopCameraAfterStreamingStart = false;
    private boolean isNeedToStopPlayerAfterStreamingStart = false;

    /**
     * Null until setAudioState is called, so getAudioState can return null on a fresh instance.
     */
    private AudioState audioState = null;

    /**
     * There is no increment method: to count, a caller reads getReconnectingCount and writes the
     * new value back through setReconnectingCount. Nothing here resets it to 0.
     */
    private int reconnectingCount = 0;

    /**
     * Starts as the literal "N/A" rather than null or empty.
     */
    private String cellularProviderName = "N/A";
    private boolean isFirstLaunchDone = false;

    private boolean isDisabledVideoDueToLowBattery = false;
    /**
     * An int rather than a boolean, stored as given by setShowedLowBatteryPopup; this class gives
     * its values no meaning.
     */
    private int showedLowBatteryPopup = 0;

    private boolean isWalletUpdated = false;
    /**
     * Both start at 0 and are stored exactly as passed to their setters.
     */
    private int receivedCallEndErrorCode = 0;
    private int receivedCallEndType = 0;

    /**
     * isUseP2P and isUseUDP default to true and are not constructor arguments, unlike the
     * per-network TCP and P2P flags below, which the constructor always sets.
     */
    private boolean isUseP2P = true;
    private boolean isUseUDP = true;
    private boolean isWifiTCP, isWifiP2P;
    private boolean isCellularTCP, isCellularP2P;
    /**
     * These four flags have no initializer, but the constructor assigns each of them, so their
     * false default never survives construction.
     */
    private boolean isWifiNeedSendPeerParams, isWifiNeedWaitPeerParams;
    private boolean isCellularNeedSendPeerParams, isCellularNeedWaitPeerParams;
    /**
     * The "" initializers are always replaced by the constructor's wifiPeerParams and
     * cellularPeerParams arguments, so these fields can be null if the caller passed null.
     */
    private String wifiPeerParams = "", cellularPeerParams = "";
    /**
     * isWaitPeerDetails starts false and isSentPeerDetails starts true. Neither is a constructor
     * argument, and the class does not keep them opposite, so each changes only through its own
     * setter.
     */
    private boolean isWaitPeerDetails = false;
    private boolean isSentPeerDetails = true;
    /**
     * Unlike the two per-network parameter strings, this one is not set by the constructor, so its
     * empty-string default lasts until setRequestedPeerParams is called.
     */
    private String requestedPeerParams = "";

    /**
     * Zero until setRecentlyLoginTime is called; stored as given.
     */
    private long recentlyLoginTime = 0;


    public long getRecentlyLoginTime() {
        return recentlyLoginTime;
    }

    public void setRecentlyLoginTime(long recentlyLoginTime) {
        this.recentlyLoginTime = recentlyLoginTime;
    }

    public boolean isSentPeerDetails() {
        return isSentPeerDetails;
    }

    public void setSentPeerDetails(boolean sentPeerDetails) {
        isSentPeerDetails = sentPeerDetails;
    }


    public String getRequestedPeerParams() {
        return requestedPeerParams;
    }

    public void setRequestedPeerParams(String requestedPeerParams) {
        this.requestedPeerParams = requestedPeerParams;
    }

    public boolean isWaitPeerDetails() {
        return isWaitPeerDetails;
    }

    public void setWaitPeerDetails(boolean waitPeerDetails) {
        isWaitPeerDetails = waitPeerDetails;
    }

    public String getWifiPeerParams() {
        return wifiPeerParams;
    }

    public void setWifiPeerParams(String wifiPeerParams) {
        this.wifiPeerParams = wifiPeerParams;
    }

    public String getCellularPeerParams() {
        return cellularPeerParams;
    }

    public void setCellularPeerParams(String cellularPeerParams) {
        this.cellularPeerParams = cellularPeerParams;
    }

    /**
     * Reads the general P2P flag, which is separate from isWifiP2P and isCellularP2P; the class
     * never combines them.
     */
    public boolean isUseP2P() {
        return isUseP2P;
    }

    public void setUseP2P(boolean useP2P) {
        isUseP2P = useP2P;
    }

    public boolean isUseUDP() {
        return isUseUDP;
    }

    public void setUseUDP(boolean useUDP) {
        isUseUDP = useUDP;
    }

    public boolean isWifiTCP() {
        return isWifiTCP;
    }

    public void setWifiTCP(boolean wifiTCP) {
        isWifiTCP = wifiTCP;
    }

    public boolean isWifiP2P() {
        return isWifiP2P;
    }

    public void setWifiP2P(boolean wifiP2P) {
        isWifiP2P = wifiP2P;
    }

    public boolean isCellularTCP() {
        return isCellularTCP;
    }

    public void setCellularTCP(boolean cellularTCP) {
        isCellularTCP = cellularTCP;
    }

    public boolean isCellularP2P() {
        return isCellularP2P;
    }

    public void setCellularP2P(boolean cellularP2P) {
        isCellularP2P = cellularP2P;
    }

    public boolean isWifiNeedSendPeerParams() {
        return isWifiNeedSendPeerParams;
    }

    public void setWifiNeedSendPeerParams(boolean wifiNeedSendPeerParams) {
        isWifiNeedSendPeerParams = wifiNeedSendPeerParams;
    }

    public boolean isWifiNeedWaitPeerParams() {
        return isWifiNeedWaitPeerParams;
    }

    public void setWifiNeedWaitPeerParams(boolean wifiNeedWaitPeerParams) {
        isWifiNeedWaitPeerParams = wifiNeedWaitPeerParams;
    }

    public boolean isCellularNeedSendPeerParams() {
        return isCellularNeedSendPeerParams;
    }

    public void setCellularNeedSendPeerParams(boolean cellularNeedSendPeerParams) {
        isCellularNeedSendPeerParams = cellularNeedSendPeerParams;
    }

    public boolean isCellularNeedWaitPeerParams() {
        return isCellularNeedWaitPeerParams;
    }

    public void setCellularNeedWaitPeerParams(boolean cellularNeedWaitPeerParams) {
        isCellularNeedWaitPeerParams = cellularNeedWaitPeerParams;
    }

    public int getReceivedCallEndErrorCode() {
        return receivedCallEndErrorCode;
    }

    public void setReceivedCallEndErrorCode(int receivedCallEndErrorCode) {
        this.receivedCallEndErrorCode = receivedCallEndErrorCode;
    }

    public int getReceivedCallEndType() {
        return receivedCallEndType;
    }

    public void setReceivedCallEndType(int receivedCallEndType) {
        this.receivedCallEndType = receivedCallEndType;
    }

    public boolean isWalletUpdated() {
        return isWalletUpdated;
    }

    public void setWalletUpdated(boolean walletUpdated) {
        isWalletUpdated = walletUpdated;
    }

    public int getShowedLowBatteryPopup() {
        return showedLowBatteryPopup;
    }

    public void setShowedLowBatteryPopup(int showedLowBatteryPopup) {
        this.showedLowBatteryPopup = showedLowBatteryPopup;
    }

    public boolean isDisabledVideoDueToLowBattery() {
        return isDisabledVideoDueToLowBattery;
    }

    public void setDisabledVideoDueToLowBattery(boolean disabledVideoDueToLowBattery) {
        isDisabledVideoDueToLowBattery = disabledVideoDueToLowBattery;
    }

    public boolean isFirstLaunchDone() {
        return isFirstLaunchDone;
    }

    public void setFirstLaunchDone(boolean firstLaunchDone) {
        isFirstLaunchDone = firstLaunchDone;
    }

    public String getCellularProviderName() {
        return cellularProviderName;
    }

    public void setCellularProviderName(String cellularProviderName) {
        this.cellularProviderName = cellularProviderName;
    }

    public int getReconnectingCount() {
        return reconnectingCount;
    }

    /**
     * Overwrites the count outright; a negative or lower value is accepted as is.
     */
    public void setReconnectingCount(int reconnectingCount) {
        this.reconnectingCount = reconnectingCount;
    }

    public boolean isNeedToStopPlayerAfterStreamingStart() {
        return isNeedToStopPlayerAfterStreamingStart;
    }

    public void setNeedToStopPlayerAfterStreamingStart(boolean needToStopPlayerAfterStreamingStart) {
        isNeedToStopPlayerAfterStreamingStart = needToStopPlayerAfterStreamingStart;
    }

    public boolean isNeedToStopCameraAfterStreamingStart() {
        return isNeedToStopCameraAfterStreamingStart;
    }

    public void setNeedToStopCameraAfterStreamingStart(boolean needToStopCameraAfterStreamingStart) {
        isNeedToStopCameraAfterStreamingStart = needToStopCameraAfterStreamingStart;
    }

    public boolean isEnabledLocalCamera() {
        return isEnabledLocalCamera;
    }

    public void setEnabledLocalCamera(boolean enabledLocalCamera) {
        isEnabledLocalCamera = enabledLocalCamera;
    }

    public boolean isEnabledRemoteCamera() {
        return isEnabledRemoteCamera;
    }

    public void setEnabledRemoteCamera(boolean enabledRemoteCamera) {
        isEnabledRemoteCamera = enabledRemoteCamera;
    }

    public AudioState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioState audioState) {
        this.audioState = audioState;
    }

    public boolean isFlashInUse() {
        return isFlashInUse;
    }

    public void setFlashInUse(boolean flashInUse) {
        isFlashInUse = flashInUse;
    }

    public boolean isFrontCamInUse() {
        return isFrontCamInUse;
    }

    public void setFrontCamInUse(boolean frontCamInUse) {
        isFrontCamInUse = frontCamInUse;
    }

    public boolean isRestartConnetion() {
        return isRestartConnetion;
    }

    public void setRestartConnetion(boolean restartConnetion) {
        isRestartConnetion = restartConnetion;
    }

    public boolean isRestartRequired() {
        return isRestartRequired;
    }

    public void setRestartRequired(boolean restartRequired) {
        isRestartRequired = restartRequired;
    }

    public long getBufferingStartedAt() {
        return bufferingStartedAt;
    }

    public void setBufferingStartedAt(long bufferingStartedAt) {
        this.bufferingStartedAt = bufferingStartedAt;
    }

    public double getCurrentCallBitRate() {
        return currentCallBitRate;
    }

    public void setCurrentCallBitRate(double currentCallBitRate) {
        this.currentCallBitRate = currentCallBitRate;
    }

    /**
     * Null until setPartialCallDetail is called or a class in the package assigns the field
     * directly.
     */
    public CallInfo getPartialCallDetail() {
        return partialCallDetail;
    }

    public void setPartialCallDetail(CallInfo partialCallDetail) {
        this.partialCallDetail = partialCallDetail;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getPeerCallEngineVersion() {
        return peerCallEngineVersion;
    }

    public void setPeerCallEngineVersion(int peerCallEngineVersion) {
        this.peerCallEngineVersion = peerCallEngineVersion;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Takes thirty positional arguments, including twelve Strings in a row (six local peer values,
     * then six remote) and ten booleans in a row from isEnabledLocalCamera to
     * isCellularNeedWaitPeerParams. The compiler cannot catch two swapped neighbours among them.
     * Note also that profileType comes between isInitiator and audioOnly.
     */
    public ConnectionDetails(String[] serverIPs, int[] serverPorts, String localPeerUser, String localPeerHost, String localPeerId, String localPeerKey
            , String localPeerTurnIp, String localPeerGroupId, String remotePeerUser, String remotePeerHost
            , String remotePeerId, String remotePeerKey, String remotePeerTurnIp, String remotePeerGroupId, boolean isInitiator, int profileType
            , boolean audioOnly, CallInfo callDetail, boolean isEnabledLocalCamera, boolean isEnabledRemoteCamera,
                             boolean isWifiTCP, boolean isWifiP2P, boolean isCellularTCP, boolean isCellularP2P, boolean isWifiNeedSendPeerParams,
                             boolean isWifiNeedWaitPeerParams, boolean isCellularNeedSendPeerParams, boolean isCellularNeedWaitPeerParams,
                             String wifiPeerParams, String cellularPeerParams) {

        // Arrays and objects passed in are stored as references, not copied, so the caller and
        // this instance share them from here on.
        this.serverIPs = serverIPs;
        this.serverPorts = serverPorts;
        this.localPeerUser = localPeerUser;
        this.localPeerHost = localPeerHost;
        this.localPeerId = localPeerId;
        this.localPeerKey = localPeerKey;
        this.localPeerTurnIp = localPeerTurnIp;
        this.localPeerGroupId = localPeerGroupId;
        this.remotePeerUser = remotePeerUser;
        this.remotePeerHost = remotePeerHost;
        this.remotePeerId = remotePeerId;
        this.remotePeerKey = remotePeerKey;
        this.remotePeerTurnIp = remotePeerTurnIp;
        this.remotePeerGroupId = remotePeerGroupId;
        this.isInitiator = isInitiator;
        this.profileType = profileType;
        this.audioOnly = audioOnly;
        // May be null; getCallDetail then returns null until setCallDetail or a direct field
        // assignment replaces it.
        this.callDetail = callDetail;
        this.isEnabledLocalCamera = isEnabledLocalCamera;
        this.isEnabledRemoteCamera = isEnabledRemoteCamera;
        this.isWifiTCP = isWifiTCP;
        this.isWifiP2P = isWifiP2P;
        this.isCellularTCP = isCellularTCP;
        this.isCellularP2P = isCellularP2P;
        this.isWifiNeedSendPeerParams = isWifiNeedSendPeerParams;
        this.isWifiNeedWaitPeerParams = isWifiNeedWaitPeerParams;
        this.isCellularNeedSendPeerParams = isCellularNeedSendPeerParams;
        this.isCellularNeedWaitPeerParams = isCellularNeedWaitPeerParams;
        this.wifiPeerParams = wifiPeerParams;
        this.cellularPeerParams = cellularPeerParams;
    }


    public boolean isReceivedStartStraming() {
        return isReceivedStartStraming;
    }

    public void setReceivedStartStraming(boolean isReceivedStartStraming) {
        this.isReceivedStartStraming = isReceivedStartStraming;
    }


    public boolean isAllowAutoAccept() {
        return isAllowAutoAccept;
    }

    public void setAllowAutoAccept(boolean isAllowAutoAccept) {
        this.isAllowAutoAccept = isAllowAutoAccept;
    }


    public int getFreeDataDuration() {
        return freeDataDuration;
    }

    /**
     * Accepts any int, including 0 or a negative value, with no check.
     */
    public void setFreeDataDuration(int freeDataDuration) {
        this.freeDataDuration = freeDataDuration;
    }

    public long getStartTxApp() {
        return startTxApp;
    }

    public void setStartTxApp(long startTxApp) {
        this.startTxApp = startTxApp;
    }

    public long getEndTxApp() {
        return endTxApp;
    }

    public void setEndTxApp(long endTxApp) {
        this.endTxApp = endTxApp;
    }

    public long getStartRxApp() {
        return startRxApp;
    }

    public void setStartRxApp(long startRxApp) {
        this.startRxApp = startRxApp;
    }

    public long getEndRxApp() {
        return endRxApp;
    }

    public void setEndRxApp(long endRxApp) {
        this.endRxApp = endRxApp;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public void setWakeLock(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    public int getMaxBrToSet() {
        return maxBrToSet;
    }

    public void setMaxBrToSet(int maxBrToSet) {
        this.maxBrToSet = maxBrToSet;
    }

    public boolean isWifi() {
        return isWifi;
    }

    /**
     * Changing this flag leaves the per-network flags and parameter strings untouched.
     */
    public void setWifi(boolean wifi) {
        isWifi = wifi;
    }

    public boolean isRelayInfoPassedOtherPaeer() {
        return isRelayInfoPassedOtherPaeer;
    }

    /**
     * Equivalent to the next setter; the two names exist side by side for the same field.
     */
    public void setRelayInfoPassedToOtherPeer(boolean isRelayInfoPassedOtherPaeer) {
        this.isRelayInfoPassedOtherPaeer = isRelayInfoPassedOtherPaeer;
    }

    public void setRelayInfoPassedOtherPaeer(boolean isRelayInfoPassedOtherPaeer) {
        this.isRelayInfoPassedOtherPaeer = isRelayInfoPassedOtherPaeer;
    }

    public String getLocalPeerGroupId() {
        return localPeerGroupId;
    }

    public void setLocalPeerGroupId(String localPeerGroupId) {
        this.localPeerGroupId = localPeerGroupId;
    }

    public String getRemotePeerGroupId() {
        return remotePeerGroupId;
    }

    public void setRemotePeerGroupId(String remotePeerGroupId) {
        this.remotePeerGroupId = remotePeerGroupId;
    }

    public String getLocalRelayIP() {
        return localRelayIP;
    }

    public int getLocalRelayPort() {
        return localRelayPort;
    }

    public String getRemoteRelayIP() {
        return remoteRelayIP;
    }

    public int getRemoteRelayPort() {
        return remoteRelayPort;
    }

    public void setLocalRelayIP(String localRelayIP) {
        this.localRelayIP = localRelayIP;
    }

    public void setLocalRelayPort(int localRelayPort) {
        this.localRelayPort = localRelayPort;
    }

    public void setRemoteRelayIP(String remoteRelayIP) {
        this.remoteRelayIP = remoteRelayIP;
    }

    public void setRemoteRelayPort(int remoteRelayPort) {
        this.remoteRelayPort = remoteRelayPort;
    }

    public boolean isInitalScrenLocked() {
        return initalScrenLocked;
    }

    public boolean isInitalMinimized() {
        return initalMinimized;
    }

    public void setInitalScrenLocked(boolean initalScrenLocked) {
        this.initalScrenLocked = initalScrenLocked;
    }

    public void setInitalMinimized(boolean initalMinimized) {
        this.initalMinimized = initalMinimized;
    }

    public CallInfo getCallDetail() {
        return callDetail;
    }

    public void setCallDetail(CallInfo callDetail) {
        this.callDetail = callDetail;
    }

    public long getCallStartedAt() {
        return callStartedAt;
    }

    public void setCallStartedAt(long callStartedAt) {
        this.callStartedAt = callStartedAt;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public int getProfileType() {
        return profileType;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public int getLocalWifiStartBitRate() {
        return localWifiStartBitRate;
    }

    public int getLocalCellularStartBitRate() {
        return localCellularStartBitRate;
    }

    public void setLocalWifiStartBitRate(int localWifiStartBitRate) {
        this.localWifiStartBitRate = localWifiStartBitRate;
    }

    public void setLocalCellularStartBitRate(int localCellularStartBitRate) {
        this.localCellularStartBitRate = localCellularStartBitRate;
    }

    /**
     * Returns the stored array itself, so writing into the result changes this instance's server
     * list; getServerPorts behaves the same way.
     */
    public String[] getServerIPs() {
        return serverIPs;
    }

    public int[] getServerPorts() {
        return serverPorts;
    }

    public String getLocalPeerUser() {
        return localPeerUser;
    }

    public String getLocalPeerHost() {
        return localPeerHost;
    }

    public void setLocalPeerHost(String localPeerHost) {
        this.localPeerHost = localPeerHost;
    }

    public String getLocalPeerId() {
        return localPeerId;
    }

    public String getLocalPeerKey() {
        return localPeerKey;
    }

    public String getLocalPeerTurnIp() {
        return localPeerTurnIp;
    }

    public void setLocalPeerTurnIp(String localPeerTurnIp) {
        this.localPeerTurnIp = localPeerTurnIp;
    }

    public String getRemotePeerUser() {
        return remotePeerUser;
    }

    public String getRemotePeerHost() {
        return remotePeerHost;
    }

    public void setRemotePeerHost(String remotePeerHost) {
        this.remotePeerHost = remotePeerHost;
    }

    public String getRemotePeerId() {
        return remotePeerId;
    }

    public String getRemotePeerKey() {
        return remotePeerKey;
    }

    public String getRemotePeerTurnIp() {
        return remotePeerTurnIp;
    }

    public void setRemotePeerTurnIp(String remotePeerTurnIp) {
        this.remotePeerTurnIp = remotePeerTurnIp;
    }

    /**
     * Replaces the array reference without copying; setServerPorts does the same, and nothing
     * re-checks that the two arrays still line up.
     */
    public void setServerIPs(String[] serverIPs) {
        this.serverIPs = serverIPs;
    }

    public void setServerPorts(int[] serverPorts) {
        this.serverPorts = serverPorts;
    }

    public void setLocalPeerUser(String localPeerUser) {
        this.localPeerUser = localPeerUser;
    }

    public void setLocalPeerId(String localPeerId) {
        this.localPeerId = localPeerId;
    }

    public void setLocalPeerKey(String localPeerKey) {
        this.localPeerKey = localPeerKey;
    }

    public void setRemotePeerUser(String remotePeerUser) {
        this.remotePeerUser = remotePeerUser;
    }

    public void setRemotePeerId(String remotePeerId) {
        this.remotePeerId = remotePeerId;
    }

    public void setRemotePeerKey(String remotePeerKey) {
        this.remotePeerKey = remotePeerKey;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    public void setInitiator(boolean initiator) {
        isInitiator = initiator;
    }

    public StreamInfo getAnalyticDetails() {
        return analyticDetails;
    }

    /**
     * Replaces the stored StreamInfo reference; passing null returns the field to its initial
     * state.
     */
    public void setAnalyticDetails(StreamInfo analyticDetails) {
        this.analyticDetails = analyticDetails;
    }

}
