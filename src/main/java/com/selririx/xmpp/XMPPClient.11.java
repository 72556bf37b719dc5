package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.selririx.android.cliyp.VisibilityListener;
import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.SecureConnection.ParseHandler;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.HttpDownloader.DownloadListener;
import com.selririx.transfer.UploadListener;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.videocontrol.CallController;
import com.sliq.android.sliq.R;
import java.math.BigInteger;
import java.util.ArrayList;

public class XMPPClient extends Thread implements 
        OnAccountsUpdateListener, LocationListener, Handler.Callback,
        ProfileDownloadCallback, ProfileUploadListener
        ,ZipDownloadListener, ServerTimeListener,CountryParamsListener,PhoneModelsAspectRatioListener,ContentChangeListener,AuthCodeListener,ContactIdListener,DownloadListener,UploadListener
        ,ParseHandler
{
    

    
   private Context baseContext;
             
   /**
    * A call that arrives while another call is live waits here. It moves to connectionInfo only
    * when no CallController is active.
    */
   private ConnectionDetails nextConnectionRequest = null; 
   /**
    * The call handed to startP2PActivity.
    */
   private ConnectionDetails connectionInfo = null;
   
  
    private CallController controller = null;
    
    private Handler msgHandler;    
    
    private Handler contactsHandler = null;
   
   
   private boolean contactsThreadStarted = false;
   public boolean skipLogin = false;
   
   private ServiceCallbacks loginlistener;
   
   
     private VisibilityListener forceStopCallListener = null;
     
     
    /**
     * contactsSyncEndTask clears this flag and runs the one-time post-sync steps when it finds it
     * set.
     */
    private boolean firstSyncInProgress = false;
    private boolean contactUpdateInProgress = false;
    
   
    
     public ContactsDatabaseHelper friendsDataBase = null;
    
     
    
     

   
     
  
    
    
                               /**FOR CONTACTS SYNC **/
    private boolean triggerFriendsUpdateRequest(){
               // Picks exactly one action, in priority order. A full upload (message 24) comes
               // first, if the stored flag or the database asks for it. Otherwise it posts an
               // update upload (25), or failing that calls checkContactsAndPlaceRequest. Returns
               // true when a message was posted, otherwise whatever that method returns.
               boolean b = true;
               SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
               boolean flag = sp.getBoolean("needToSendAllContactsToServer", false);
               Logger2.logInfo("XMPPClient needToSendAllContactsToServer = " + flag);
               if(flag || friendsDataBase.needsSyncAgain()){
                   Logger2.logInfo("XMPPClient going to place a request for MSG_SEND_ALL_CONTACTS_TO_SERVER");
                   // Removing before sending keeps at most one message 24 queued, so repeated
                   // triggers do not queue the full upload twice.
                   contactsHandler.removeMessages(24);  
                   contactsHandler.sendEmptyMessage(24);  
               }else{     
                   boolean flag1 = sp.getBoolean("needToSendUpdatedContactsToServer", false);    
                   Logger2.logInfo("XMPPClient needToUpdatedContactsToServer = " + flag1);
                   if(flag1){
                       Logger2.logInfo("XMPPClient going to place a request for MSG_SEND_ONLY_UPDATES_CONTACTS_TO_SERVER");
                       // Same collapse as above, for message 25.
                       contactsHandler.removeMessages(25);
                       contactsHandler.sendEmptyMessage(25);
                   }else{   
                       b = checkContactsAndPlaceRequest();                    
                   }                 
               }           
               return b;
    }
    
    
    public void friendsListReceived(String[] friendsList){
                          
         // Each server reply is recorded with receivedServerPing and the wakeup alarm is
         // rescheduled. The other server callbacks below do the same.
         this.receivedServerPing();   
        
        scheduleAlaramManagerWakupReceiver(); 
        // friendsList must not be null, because its length is read before the task starts.
        Logger2.logInfo("XMPPClient "+"friendsListReceived: friends list count = " + friendsList.length);
        new FriendsListTask( friendsList).execute(new Void[]{null, null, null});
    }
    
    
        public String stringArrayToCommaSeparatedString(String [] arrays){
                // Keeps only the part before the first '@' of each entry and joins the parts with
                // commas. Entries without '@' are dropped. Example: {"a@x","b@y"} gives "a,b". An
                // empty array gives "".
                String str = "";
                if(arrays.length > 0){
                    StringBuilder sb = new StringBuilder();
                    for(String arr: arrays){
                        int format = arr.indexOf("@");                                         
                        if(format != -1){ 
                            sb.append(arr.substring(0 , format)).append(",");
                        }
                    }
                    // Trims the comma appended after the last kept id.
                    sb.deleteCharAt(sb.length()-1);  //removing last comma
                    str = sb.toString();
                }
            
                return str;
        }
        
        
  
    public void getContactProfileInfo(Listing contact) {
                // A single-contact lookup: the title is the id and the count is 1. The request id
                // is registered as pending under type 29 before the request is sent.
                Integer requestId = this.placeRequestAtProcessingRequests(29, contact.getTitle());
                this.getProfileInfoForContact(contact.getTitle(), 1,requestId.toString());  
    }
    
    
    
    public void friendsListReceivedCallback( FriendsListResult featuredFriendListResult){   
       
                String[] friendsCallIds = featuredFriendListResult.friendIds;
                ArrayList<ContactKey> contactsDetails = featuredFriendListResult.friendDetails;
                if(contactsDetails.size() > 0){                                       
                    Logger2.logInfo("XMPPClient Found new users, count = " + contactsDetails.size());                
                }
                
               
                Logger2.logInfo("XMPPClient GGGGGGG "+"friendsListReceivedCallback: friends count = " + friendsCallIds.length);
                for(int i=0; i < friendsCallIds.length; i++){
                    Logger2.logNotice("XMPPClient GGGGGGG active user i --- " + friendsCallIds[i]);
                }
                // Server ids are cut to their part before '@' before the profile request is built.
                String contactIds = stringArrayToCommaSeparatedString(friendsCallIds);
                                         
                Logger2.logNotice("XMPPClient GGGGGGG Requesting friends Info --- " +contactIds);
                    
                // Registered under type 29 before sending, as in getContactProfileInfo. The id
                // travels with the request as a string, and the count is the number of server ids.
                Integer uniqueRequestId = this.placeRequestAtProcessingRequests(29, contactIds);
               
                this.getProfileInfoForContact(contactIds, friendsCallIds.length, uniqueRequestId.toString());  
                
               
                // The get-users request behind this result is cleared before
                // checkContactsAndPlaceRequest, which does nothing while a get-contacts request is
                // still pending.
                this.getUsersDoneRemoveFromPendingRequests(featuredFriendListResult.requestId);
                
                this.checkContactsAndPlaceRequest();  
            
            
                
                 
                Logger2.logInfo("XMPPClient "+"ended cycle setting processingContactsList is null");
                // This runs only when no add or get request is pending and the contacts thread has
                // not started. In that case it either triggers another upload or, when no update
                // flag is set, requests the blocked list.
                if( !this.isThereAnyPendingAddContactsRequesIsThere() && !this.isThereAnyPendingGetContactsRequesIsThere()){
                    if(!contactsThreadStarted){
                       
                                SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
                               boolean flag = sp.getBoolean("needToSendAllContactsToServer", false);
                               Logger2.logInfo("XMPPClient needToSendAllContactsToServer = " + flag);
                               if(!flag || !friendsDataBase.needsSyncAgain()){                     
                                    boolean flag1 = sp.getBoolean("needToSendUpdatedContactsToServer", false);                                        
                                     Logger2.logInfo("XMPPClient needToUpdatedContactsToServer = " + flag1);
                                     if(!flag1){     
                                           this.getBlockedContactsRequest();  
                                        }else{
                                            if(!contactsThreadStarted){
                                                triggerFriendsUpdateRequest(); 
                                            }
                                        }
               
                                    }else{
                                             if(!contactsThreadStarted){
                                              triggerFriendsUpdateRequest(); 
                                             }
                                    }    
                }
            } 
  
           
                
                
                
            msgHandler.removeMessages(8);
               
            friendsDataBase.accountTable.refresh();
            
            this.rosterCompletedHandler();
            
           // The wake-lock release is tagged with a method name and line number taken from the
           // current stack trace.
           releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName()  ,  Thread.currentThread().getStackTrace()[2].getLineNumber() );
    }
    
     
    
    
    public void blockedContactsListReceived(String[] response){
                 this.receivedServerPing(); 
               
                scheduleAlaramManagerWakupReceiver(); 
                // The response array travels as the message object and is handled on msgHandler's
                // thread.
                Message msg = msgHandler.obtainMessage(44, response);
                msgHandler.sendMessage(msg);                  
    }
    
    
   
      
    private void contactsSyncEndTask (){   
       
                // Collapses to a single queued message 59.
                contactsHandler.removeMessages(59);
                contactsHandler.sendEmptyMessage(59);
                     
                SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
                 
                boolean flag2 =  sp.getBoolean("needToShowToastSyncContactsToServer", false);
                SharedPreferences.Editor editor2 = sp.edit();
    
                // Written together with the toast flag by the single commit further down.
                editor2.putBoolean("firstTimeContactsSyncInProgress", false);
                // The completion toast is shown only once. Its flag is cleared right after, and
                // another phone-contacts sync is started.
                if(flag2){
                    Toast.makeText(baseContext, R.string.msg_contacts_update_done, Toast.LENGTH_SHORT).show();
                    Logger2.logInfo("XMPPClient going to setting KEY_SHOW_TOAST_SYNC_CONTACTS false");
                    editor2.putBoolean("needToShowToastSyncContactsToServer", false);
                    
                    this.syncPhoneContactsWithServer(false, 10000);
                    
                }
                editor2.commit();
                  
                 
                // The listener is reset only when one exists and skipLogin is false. The account
                // table is refreshed first, so the reset sees current data.
                if(loginlistener != null){ 
                    if(!skipLogin){
                        friendsDataBase.accountTable.refresh();
                        loginlistener.onReset();
                    }                    
                } 
                this.createAccount();
                 
               
               contactUpdateInProgress = false;
               
               // firstSyncInProgress must be cleared before sendSyncCompletedToServer, which sends
               // nothing while the flag is true.
               if(firstSyncInProgress){  
                   firstSyncInProgress = false;
                   this.sendSyncCompletedToServer();
                   this.sendContactsCountToServer(); 
                   this.syncRefreashUpdatedPhoneContactsWithServer(false);
                   this.getCurrentGroupsList();
               }
               else{
                   firstSyncInProgress = false;
                   // After any later sync, another upload round is triggered, so pending flags and
                   // pages keep being processed until none remain.
                   triggerFriendsUpdateRequest();
               }
               Logger2.logNotice("XMPPClient "+"  FirstSynccccc Sync Done = " +  firstSyncInProgress+"  check for profile Download ");
               checkPendingConatcsandGroupProfiles2Download();
     }
      
     
     
    
     
     private void sendSyncCompletedToServer(){   
                // Sends request 18 only if sentSyncDoneToServer is still false and the first sync
                // has ended. This method does not set that preference itself.
                SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
                boolean doneFlag =  sp.getBoolean("sentSyncDoneToServer", false); 
                
                if(!doneFlag  && !firstSyncInProgress){
                    Integer requestId = this.placeRequestAtProcessingRequests(18, null);
                    this.syncCompleted(requestId.toString());   
                }
    }
     
    
    
    public void blockedContactsListReceivedCallback(String[] blockedUsers){
            
                    Logger2.logInfo("XMPPClient "+"blocked friends count = " + blockedUsers.length);
                    ArrayList<KeyValue2> getUsersRequest = new ArrayList<KeyValue2>();
                    for(int i=0; i < blockedUsers.length; i++ ){
                        Logger2.logInfo("XMPPClient "+"blocked id = " + blockedUsers[i]);
                        // Entries are "id@host". Without '@', the whole entry is the id and the
                        // host is "". Only the first two pieces are used.
                        String [] splitArray = blockedUsers[i].split("@");
                        String contactId = blockedUsers[i];
                        String host = "";
                        if(splitArray.length > 1){
                            contactId = splitArray[0];
                            host = splitArray[1];
                        }  
                        // An existing contact keeps its cover URL, while a new one gets its id in
                        // that position. Both are written with 0 and true.
                        Listing contact = this.friendsDataBase.getContactById(new ContactKey(contactId, host));
                        if(contact == null){
                                ContactInfo friend = new ContactInfo(contactId, host, contactId , 0); 
                                friendsDataBase.memberTable.addContact(friend, true);
                        }else{
                                ContactInfo friend = new ContactInfo(contactId, host, contact.getCoverUrl(), 0 ); 
                                friendsDataBase.memberTable.addContact(friend, true);
                        }

                    }                    
                    // The blocked entries are stored before the sync-end steps run.
                    this.contactsSyncEndTask();                     
             releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName()  ,  Thread.currentThread().getStackTrace()[2].getLineNumber() ) ;
    }
    
    

    
    
    
        public boolean isFirstSyncInProgress(){
              return firstSyncInProgress;
         }
    
    
    
     public void startSendingContactsToServer(){
                Logger2.logInfo("XMPPClient "+"enter startSendingContactsToServer");
                // Collapses repeated calls into one queued message 38.
                msgHandler.removeMessages(38);
                msgHandler.sendEmptyMessage(38);     
                
     }
    
     
     /*****CONTCTS***/ 
    private boolean checkContactsAndPlaceRequest(){
            // Returns true only when addFriends or getExistingFriends was called. Does nothing
            // while a get-contacts request is pending.
            boolean bB = false;
            if(!this.isThereAnyPendingGetContactsRequesIsThere()){
                 ArrayList<ContactKey>   friendsList = null;
                 SharedPreferences sp = baseContext.getSharedPreferences("Cliyp",0);
             
               
                 boolean needToSendAllContacts =  sp.getBoolean("needToSendAllContactsToServer", false); 
                 int lastSyncReadContactsIndex = sp.getInt("lastSyncReadContactsIndex", 0); 
              
                    // Paging is used when a full upload is flagged or a previous page left a
                    // nonzero index. Otherwise only contacts of type 6 are read.
                    if ( ! (needToSendAllContacts || (lastSyncReadContactsIndex != 0 ) ) )  {
                        friendsList   = friendsDataBase.getContactsByType(6);
                    }
                    else{
                        Logger2.logInfo("XMPPClient Going to read index from rowID "+lastSyncReadContactsIndex);
                        friendsList   = friendsDataBase.getContactsFromIndex(lastSyncReadContactsIndex);
                        SharedPreferences.Editor editor = sp.edit();
                      
                        Logger2.logInfo("XMPPClient  read countacts count = "+friendsList.size()+" total contacts read = " +(friendsList.size() +lastSyncReadContactsIndex));
                        // A page of fewer than 50 rows is the last one: the index goes back to 0
                        // and, for a full upload, the contact flags are reset. Otherwise the index
                        // advances by the page size, so index 100 plus 50 rows read gives 150.
                        if(friendsList.size() < 50)
                        {   
                           
                            editor.putInt("lastSyncReadContactsIndex",0);
                           
                            Logger2.logInfo("XMPPClient setting next read index from 0"); 
                            if(needToSendAllContacts ){                               
                                  this.resetPrefContactFlags();
                            }                          
                        }
                        else
                        {  
                            editor.putInt("lastSyncReadContactsIndex",(friendsList.size() +lastSyncReadContactsIndex));
                            Logger2.logInfo("XMPPClient Going to set next read index from rowID "+(friendsList.size() +lastSyncReadContactsIndex));
                        }
                        editor.commit();
                        
                    }
                    
                    // When the first list is empty, contacts with a deleted request are tried,
                    // then type 5 contacts to add. Type 5 is read only when no add request is
                    // pending. Contacts with a deleted request are only logged here and leave the
                    // result false.
                    if(friendsList.size() == 0){
                            friendsList = friendsDataBase.getContactsWithDeletedRequest();
                            if(friendsList.size() == 0){

                                if(!this.isThereAnyPendingAddContactsRequesIsThere()){
                                    friendsList = friendsDataBase.getContactsByType(5);
                                    if(friendsList.size() == 0){
                                        Logger2.logInfo("XMPPClient not Found any friend need to add a friend");
                                    }else{
                                        Logger2.logInfo("XMPPClient Found some friends need to add a friend");
                                        addFriends(friendsList);
                                        bB = true;
                                    }
                                }else{
                                    Logger2.logInfo("XMPPClient Found add friends reques is in progress");
                                }
                            }else{
                                Logger2.logInfo("XMPPClient Found some contacts requestId = -2 count = " + friendsList.size());
                            }
                    }
                    else{
                        Logger2.logInfo("XMPPClient Found some contacts CONTACT_TYPE_UNKNOWN count = " + friendsList.size());
                        getExistingFriends(friendsList);
                        bB = true;
                    }
                    // This check only logs.
                    if(50 > friendsList.size()  && true == contactsThreadStarted){
                        Logger2.logInfo("XMPPClient some contacts process in progress and have only " + friendsList.size()+  " which are less then 50");
                    }else{
                        Logger2.logInfo("XMPPClient friendsList don't have valid contacts");
                    }
            }else{
                Logger2.logInfo("XMPPClient some contacts msg is in queue");
            }
           
            return bB;
    }
    
    
    /*
     * To convert in MD5
     */
    public String convertToMd5(String s){
            // BigInteger with signum 1 reads the digest as unsigned, and toString(16) drops
            // leading zeros. That is why the text is left-padded. Example: a 16-byte digest whose
            // first byte is 0x0a gives 31 hex digits and gets one '0'. s.getBytes() uses the
            // platform default charset.
            BigInteger bi = null;
            byte[] digest1 = getMD5P2PID(s.getBytes());	
            bi = new BigInteger(1,digest1);	  	

           String digest = bi.toString(16);

            while(digest.length() < 32 )
                    digest = "0" + digest;

            // Padding only reaches exactly 32 when the digest is at most 16 bytes. This check
            // reports any other length.
            Logger2.checkCondition((32 == digest.length()), "Invalid String generated = " + digest);

            return digest;
    }
    
    private void printDetail(String [] allUnknown){     
          // A null array logs "list is empty", while an empty array logs nothing.
          if(allUnknown != null){ 
            for(int i=0; i < allUnknown.length; i++){
                 Logger2.logInfo("XMPPClient "+allUnknown[i]);
            }
          }else{
              Logger2.logInfo("XMPPClient list is empty");
          }
    }
    
      
    
    private void setNextStartNewCall(ConnectionDetails lConnectionDetails){
                
                Logger2.logError("[KK] setNextStartNewCall start p2p activity lConnectionInfo.isInitiator() = " + lConnectionDetails.isInitiator());
                
                // Stored first so the request is kept while a call is still live. It only moves to
                // connectionInfo below.
                nextConnectionRequest = lConnectionDetails;
                msgHandler.removeMessages(29); 
                Logger2.logInfo("XMPPClient "+"At MSG_STOP_SERVER");  
                
                // Starts the new call when either the field or the singleton is missing. Otherwise
                // the request stays in nextConnectionRequest.
                if( controller == null || CallController.getInstance() == null)
                {
                    controller = null;
                    Logger2.logInfo("XMPPClient "+"going start MSG_START_P2P_ACTIVITY"); 
                    contactsHandler.removeMessages(79);  
                    // Hand-off order: connectionInfo takes the request and the pending slot is
                    // cleared before startP2PActivity runs.
                    connectionInfo = nextConnectionRequest;   
                    nextConnectionRequest = null;                  
                    startP2PActivity();
                }
    }
    
    
   
   private void stopCurrentCallStartNewCall(ConnectionDetails lConnectionDetails, int activityResult){
                
                Logger2.logError("[KK] MSG_START_P2P_ACTIVITY start p2p activity lConnectionInfo.isInitiator() = " + lConnectionDetails.isInitiator());
               
                nextConnectionRequest = lConnectionDetails;              
                msgHandler.removeMessages(29); 
                Logger2.logInfo("XMPPClient "+"At MSG_STOP_SERVER");  
                
                // Stricter than setNextStartNewCall, because both must be null. Otherwise
                // forceStopCallListener receives activityResult, and the new request waits in
                // nextConnectionRequest.
                if( controller == null && CallController.getInstance() == null){
                   
                    controller = null;
                    Logger2.logInfo("XMPPClient "+"going start MSG_START_P2P_ACTIVITY"); 
                    contactsHandler.removeMessages(79);  
                    connectionInfo = nextConnectionRequest;   
                    nextConnectionRequest = null;                  
                    startP2PActivity();                 
                }
                else
                {
                    if(forceStopCallListener == null){                    
                        Logger2.assertCondition(false, "FIXME:: forceStopCallListener cannot be null");
                    }else{
                        forceStopCallListener.onVisibilityChanged(activityResult);
                    }
                }
    }
   
   
       
     public void p2pDetailsRecived(String callId, String [] allSettings, 
            String [] peerChanges, 
            String [] fpList ,
            String [] passwords,
            String [] algorithms,
            String [] passwordExpires,
            String idpList,  
            String type, 
            String uri,           
            String sid, 
            boolean callMember,
            boolean unused1,
            boolean skipMediaAdditions,
            boolean sameMediaProfile,
            boolean callHold,
            boolean removeUnmatchedMedia,
            boolean isStaticHost,
            boolean active,
            String  transportProfile,
            String  serverAddress        )       
     {
                // The arguments are copied into AccountSettings and posted as message 53, so the
                // rest of the handling runs on msgHandler's thread.
                AccountSettings accountSettings = new AccountSettings();
                
                accountSettings.callId = callId;
                accountSettings.keys = allSettings;
                accountSettings.values = peerChanges;
                accountSettings.emails = fpList;
                accountSettings.codecs = passwords;
                accountSettings.tags = algorithms;
                accountSettings.extras = passwordExpires;
                accountSettings.callerId = idpList ;
                
                accountSettings.description = type;
                accountSettings.description2 = sid;                
                accountSettings.audioEnabled = callMember;               
                accountSettings.videoEnabled = unused1;               
                accountSettings.isVerified = skipMediaAdditions;  
                 
                accountSettings.isHidden = sameMediaProfile;               
                accountSettings.hidden = callHold;               
                accountSettings.isHidden2 = removeUnmatchedMedia; 
                accountSettings.isDeleted = isStaticHost;               
                accountSettings.deleted = active;               
                accountSettings.avatarUrl = transportProfile;   
                accountSettings.avatar = serverAddress;               
                           
              
                this.receivedServerPing(); 
              
                scheduleAlaramManagerWakupReceiver(); 
                Message msg = msgHandler.obtainMessage(53, accountSettings);
                msgHandler.sendMessage(msg); 
                
                
                SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", 0);
                boolean audioCallValue = settings.getBoolean("applicableWalletCashback", false);
                // When cashback is applicable, uri must parse as a float. A null or non-numeric
                // value throws after message 53 has already been posted. The 0.25 default only
                // appears in the log.
                if( audioCallValue  ){
                    Logger2.logInfo("XMPPClient Eligiable for cashback "+uri+ "  check " +  settings.getFloat("walletCashbackPrice", 0.25F));
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putFloat("walletCashbackPrice",  Float.valueOf(uri));
                    editor.commit();
                }else{ 
                    Logger2.logInfo("XMPPClient Not eligiable for cashback");
                }
     }
       
     final class ContactEntry{
    boolean active ;
    public Listing contact ;
    public String name ;
    public String callId ;
    public ContactEntry(Listing lContact , String lName , String lCallId , boolean lActive){
        contact = lContact;
        name = lName;
        callId = lCallId;
        active = lActive;
    }
   }
     
     /**
      * Input to friendsListReceivedCallback. requestId names the pending get-users request to
      * clear there.
      */
     final class FriendsListResult{
        public String[] friendIds; 
        public ArrayList<ContactKey> friendDetails;
        public Integer requestId;
        public FriendsListResult(String[] lFriendsCallIds, ArrayList<ContactKey>  lFriendSphoneDetails, Integer lRequestId){
            friendIds = lFriendsCallIds;
            friendDetails = lFriendSphoneDetails;
            this.requestId = lRequestId;
        }
    }
     
     final class TextFlag {
        public String text = "";
        public boolean enabled = false;
        public TextFlag(String lText , boolean lEnabled){
            text = lText;
            enabled = lEnabled;
        }
    } 	
   
     
      /**
       * Holder posted with message 53. Each field holds the p2pDetailsRecived argument assigned to
       * it there, whatever the field's name.
       */
      final class AccountSettings{
        public String callId;
        public String[] keys;     
        public String[] values;   
        public String[] emails ;   
        public String[] codecs ;  
        public String[] tags ;   
        public String[] extras ;  
        public String callerId ;  
        public String description ;  
        public String description2 ;
        public boolean audioEnabled ;  
        public boolean videoEnabled ;  
        public boolean isVerified ; 
        public boolean isHidden ;  
        public boolean hidden ;  
        public boolean isHidden2 ;  
        public boolean isDeleted ;  
        public boolean deleted ; 
        public String avatarUrl ;  
        public String avatar ; 
     }
    
     
     
     final class StringTriple{
        
        public String contactId;
        public String host;
        public String resource;
        
        public StringTriple(String lContactId, String lHost, String lResource){
            contactId = lContactId;
            host = lHost;
                 
            resource  = lResource;
        }
      
    }

  
    final class KeyValue2{   
      public String key;
      public String value;
      public KeyValue2(String lKey , String lValue){
          key = lKey;
          value = lValue;
         
      }  
    }
    
     final class ContactRecord{
        public String number;
        public String name;  
        public String third;
    }
     
     final class  ContactState{         
        public Profile contact;         
        public int attempts;
        public boolean enabled ; 
        public ContactState(Profile llisting , int attempt ,  boolean lEnabled){
            contact = llisting ;            
            attempts = attempt;
            enabled = lEnabled;
        }
     }
    
}
