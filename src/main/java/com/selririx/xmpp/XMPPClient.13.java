package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Handler;
import android.os.PowerManager;
import com.selririx.android.cliyp.CallActivityNew;
import com.selririx.android.cliyp.CallService;
import com.selririx.android.cliyp.CallStateListener;
import com.selririx.android.cliyp.ReconnectCallActivity;
import com.selririx.android.cliyp.VisibilityListener;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.android.model.StreamInfo;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.CoinExchangeListener;
import com.selririx.android.sliqlive.SliqLiveUserDetailsListener;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.client.ResponseListener;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.selririx.videocontrol.CallController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Semaphore;

/**
 * Outstanding server requests are kept in processingRequests, keyed by the id sent with each
 * request and tagged with a type. Type 6 is an outgoing call, 11 block, 12 unblock and 13
 * blocked-list.
 */
public class XMPPClient extends Thread
  implements OnAccountsUpdateListener, LocationListener, Handler.Callback, ProfileDownloadCallback, ProfileUploadListener,
    CountryParamsListener, PhoneModelsAspectRatioListener, ServerTimeListener, ZipDownloadListener,
    ContentChangeListener, AuthCodeListener, ContactIdListener,
    DownloadListener, UploadListener, ResponseListener
{
  public static boolean uiStarted = false;
  private String myID = null;
  private Context baseContext;
  private Handler msgHandler;
  private Handler contactsHandler = null;
  /**
   * The status starts at -1, and 0 is the only value treated as logged in. volatile makes writes
   * from one thread visible to readers on others.
   */
  private volatile int loginStatus = -1;
  private ContactIdListener sendContactIdToServerListener = null;
  private AuthCodeListener sendAuthenticationCodeToServerListener = null;
  private ConnectionDetails connectionInfo = null;
  private CallInfo pendingCall = null;
  private CallInfo callRequestdetailsForAfterLogin;
  private SessionListener callListener = null;
  private StanzaFilter chatListener = null;
  private SliqLiveUserDetailsListener profileListener = null;
  private CallController controller = null;
  private boolean isScreenLockedBeforeCall = false;
  private boolean isMinimizedBeforeCall = false;
  private VisibilityListener forceStopCallListener = null;
  private HashMap<Integer, ProcessingRequest> processingRequests;
  private String lastCallId = null;
  /**
   * A permit is taken in startP2PActivity before a controller is created, and given back in
   * startCallActivity when a call is refused.
   */
  private Semaphore continueReadingContacts = null;
  private boolean launchedMainScreenFragmentDueToPush = false;
  private HashMap<String, String> peerParamsMap = null;
  public ContactsDatabaseHelper friendsDataBase = null;
  CoinExchangeListener coinExchangeListener = null;

  private void startCallRequest(CallInfo request)
  {
    Logger2.logInfo("XMPPClient starting call contactID = " + request.getKey() + " callerID = " + request.getUrl());
    // request type 6 is an outgoing call
    Integer requestId = placeRequestAtProcessingRequests(6, request);
    // The processing request id travels as the stanza id so that the reply can be matched. Media
    // type 0 is sent as "Audio" and any other value as "Video".
    sendCallRequest(request.getKey() + "@" + request.getHost(), request.getUrl(), requestId.toString(), request.getMediaType() == 0 ? "Audio" : "Video", "3");
    // lastCallId holds the call's URL. stopCall clears it.
    this.lastCallId = request.getUrl();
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

  public void registerSliqLiveCoinsExchangeListener(CoinExchangeListener coinExchangeListener)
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
    else if ((CallController.getInstance() != null) && (CallController.getInstance().getCallState().getCode() > 2))
    {
      String pCallId = getInstanse().getConnectionDetails().getCallDetail().getKey();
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
    else if ((CallController.getInstance() != null) && (CallController.getInstance().getCallState().getCode() > 0) && (CallController.getInstance().getCallState().getCode() <= 2))
    {
      String pCallId = getInstanse().getConnectionDetails().getCallDetail().getKey();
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
          ownerName = data.getCoverUrl();
          avatar = data.getArtist();
          score = data.getStatusCode();
        }
        int nettworkType = NetworkStateListener.getInstance(this.baseContext).getActiveNetworkType();
        String networkName = NetworkStateListener.getInstance(this.baseContext).getNetworkName(nettworkType);
        CallInfo request = new CallInfo(contactId.id, avatar, ownerName, this.myID + "_" + System.currentTimeMillis(), System.currentTimeMillis(), 0, listenOnly ? 0 : 1, true, score, networkName);

        // listenOnly gives 0 here and in the media type, and 1 otherwise. The duration argument is
        // stored through setPosition.
        request.setDuration(listenOnly ? 0 : 1);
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
          ProcessingRequest request = (ProcessingRequest)this.processingRequests.get(keysArray[i]);
          switch (request.requestType) {
          case 6:
            CallInfo callInfo = (CallInfo)request.payload;
            if (callId.equals(callInfo.getKey())) {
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
      sendCallEndMessage(34, cancelledCallInfo.getUrl(), new ContactKey(cancelledCallInfo.getKey(), cancelledCallInfo.getHost()));
    }
    // callId is compared with the contact id (getKey), not the call id, so it must not be null.
    if ((this.pendingCall != null) && (callId.equals(this.pendingCall.getKey()))) {
      Logger2.logInfo("XMPPClient stopCall: found in pending pendingCall and stopping it become null");

      sendCallEndMessage(34, this.pendingCall.getUrl(), new ContactKey(this.pendingCall.getKey(), this.pendingCall.getHost()));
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
    this.friendsDataBase.accountTable.addCallEntry(new ContactKey(this.connectionInfo.callDetail.getKey(), this.connectionInfo.callDetail.getHost()), this.connectionInfo.callDetail.getTimestamp(), this.connectionInfo.isInitiator() ? 0 : 1, this.connectionInfo.isAudioOnly() ? 0 : 1);

    if (this.callListener != null) {
      this.callListener.onCallStarted();
    }
    if (CallStateListener.currentCallState(this.baseContext) != 0)
    {
      Logger2.logInfo("XMPPClient some phone call is going on ");
      ConnectionDetails tempConnection = this.connectionInfo;
      if (this.forceStopCallListener != null) {
        this.forceStopCallListener.onVisibilityChanged(35);
      }
      // Only incoming calls are refused while a phone call is active. An outgoing call only
      // notifies the force-stop listener.
      if ((tempConnection != null) && (!tempConnection.isInitiator())) {
        this.msgHandler.sendEmptyMessage(31);
        int networkType = NetworkStateListener.getInstance(this.baseContext).getActiveNetworkType();
        String networkName = NetworkStateListener.getInstance(this.baseContext).getNetworkName(networkType);
        StreamInfo streamInfo = new StreamInfo(tempConnection.getCallDetail().getUrl(), 0.0F, 0L, networkName, 200, "BusyInOtherCall", false, 0L, "", Long.toString(0L), Long.toString(0L), 0, false);

        streamInfo.setHidden(true);
        if (this.friendsDataBase.aliasTable.insert(streamInfo) != 0) {
          Logger2.logInfo("XMPPClient ******* startCallActivity analytic ************** falied to add into DB");
        }

        sendCallDisconnectLogToServer(tempConnection.callDetail.getSize() == 0, tempConnection.callDetail.getUrl(), this.myID, "CancelledCallDueToCellularCall", "0", "0", networkName, "", "0", Boolean.valueOf(false), "0", "0", "0", "false", "N/A", "0");

        sendCallEndMessage(33, tempConnection.callDetail.getUrl(), new ContactKey(tempConnection.callDetail.getKey(), tempConnection.callDetail.getHost()));

        // With no force-stop listener, this class tears the call down itself. It cancels message
        // 79, drops the connection, clears the peer params and releases the permit that
        // startP2PActivity acquired. Otherwise the listener told about 35 owns the teardown.
        if (this.forceStopCallListener == null) {
          this.contactsHandler.removeMessages(79);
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
      streamInfo = this.friendsDataBase.aliasTable.getPendingEntry();
      if (streamInfo != null) {
        // A pending balance is reported only when it does not belong to a live call. That means
        // there is no connection, or the connection is for another stream, or it is the same
        // stream and the controller state is -1.
        if ((this.connectionInfo == null) || ((this.connectionInfo != null) && (!this.connectionInfo.getCallDetail().getUrl().equals(streamInfo.getStreamId()))) || ((this.connectionInfo != null) && (this.connectionInfo.getCallDetail().getUrl().equals(streamInfo.getStreamId())) && (this.controller != null) && (this.controller.getCallState().getCode() == -1)))
        {
          // An entry with no consumed balance is deleted and null is returned. If the entry
          // belongs to the live call, it is returned without being sent.
          if (streamInfo.getScore() > 0.0F) {
            Logger2.logInfo("XMPPClient checkAndUpdateWalletBalance: sending updateWalletBalance CallID = " + streamInfo.getStreamId() + " consumed balance = " + streamInfo.getScore());

            updateWalletBalance(streamInfo.getStreamId(), streamInfo.getScore());
          } else {
            Logger2.logInfo("XMPPClient checkAndUpdateWalletBalance: skipping updateWalletBalance CallID = " + streamInfo.getStreamId() + " consumed balance = " + streamInfo.getScore());

            this.friendsDataBase.aliasTable.delete(streamInfo.getStreamId());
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

  final class AccountSettings
  {
    public String callerId;
    public String description;
    public String description2;
    public String[] tags;
    public String[] emails;
    public String avatarUrl;
    public String[] codecs;
    public String[] keys;
    public String[] values;
    public boolean audioEnabled;
    public boolean videoEnabled;
    public boolean isHidden;
    public boolean isVerified;
    public boolean hidden;
    public boolean deleted;
    public String[] extras;
    public String callId;
    public boolean isHidden2;
    public boolean isDeleted;
    public String avatar;

    AccountSettings()
    {
    }
  }

  final class ContactEntry
  {
    public String name;
    public String callId;
    boolean active;
    public Listing contact;

    public ContactEntry(Listing contact, String callId, String name, boolean active)
    {
      this.contact = contact;
      this.name = name;
      this.callId = callId;
      this.active = active;
    }
  }

  final class TextFlag
  {
    public String text = "";
    public boolean enabled = false;

    public TextFlag(String text, boolean enabled) {
      this.text = text;
      this.enabled = enabled;
    }
  }

  /**
   * isPending always starts false. The timestamp is supplied by the caller.
   */
  final class ProcessingRequest
  {
    public int requestType;
    public Object payload;
    public long timestamp;
    public boolean isPending;

    public ProcessingRequest(int type, Object obj, long time)
    {
      this.isPending = false;
      this.requestType = type;
      this.payload = obj;
      this.timestamp = time;
    }
  }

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
  }

  final class FriendsListResult
  {
    public String[] friendIds;
    public ArrayList<ContactKey> friendDetails;
    public Integer requestId;

    public FriendsListResult(String[] ids, ArrayList<ContactKey> details, Integer requestId)
    {
      this.friendIds = ids;
      this.friendDetails = details;
      this.requestId = requestId;
    }
  }

  final class KeyValue2
  {
    public String key;
    public String value;

    public KeyValue2(String key, String value)
    {
      this.key = key;
      this.value = value;
    }
  }

  final class StringTriple
  {
    public String contactId;
    public String host;
    public String resource;

    public StringTriple(String contactId, String host, String resource)
    {
      this.contactId = contactId;
      this.host = host;
      this.resource = resource;
    }
  }

  final class ContactRecord
  {
    public String name;
    public String number;
    public String third;

    ContactRecord()
    {
    }
  }
}
