package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.location.LocationListener;
import android.os.Handler;
import com.selririx.android.model.Category;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.liveStream.BroadcastMetadata;
import com.selririx.android.sliqlive.liveStream.LiveStreamChatMessage;
import com.selririx.android.sliqlive.liveStream.LiveStreamSession;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.coresdk.ServerCapability;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener, Handler.Callback, ProfileDownloadCallback, ProfileUploadListener,ZipDownloadListener,ServerTimeListener,CountryParamsListener, PhoneModelsAspectRatioListener, ContentChangeListener, AuthCodeListener, ContactIdListener, DownloadListener, UploadListener, ParseHandler {
    private LiveStreamSession pendingStreamDetails;
    private String myID = null;
    private String myName = "";
    private volatile int  loginStatus = -1;
    private Integer serverequestId = null;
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

    final class TextFlag {
        public String text = "";
        public boolean enabled = false;

        public TextFlag(String text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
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

    final class ContactEntry {
        public Listing contact;
        public String name;
        public String callId;
        boolean active;

        public ContactEntry(Listing contact, String name, String callId, boolean activ) {
            this.contact = contact;
            this.name = name;
            this.callId = callId;
            this.active = activ;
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

    final class ContactRecord {
        public String name;
        public String number;
        public String third;
    }

    final class AccountSettings {
        public String callId;
        public String description;
        public String description2;
        public String avatar;
        public String avatarUrl;
        public String callerId;
        public boolean videoEnabled;
        public boolean audioEnabled;
        public boolean deleted;
        public boolean hidden;
        public String[] keys;
        public String[] values;
        public String[] emails;
        public String[] codecs;
        public String[] tags;
        public String[] extras;
        public boolean isHidden;
        public boolean isHidden2;
        public boolean isDeleted;
        public boolean isVerified;
    }


    final class ContactLabel {
        public String userId = null;
        public String streamId = null;
        public String userName = null;

        /**
         * Argument order is streamId, then userId, unlike the field order.
         */
        public ContactLabel(String streamId, String userId) {
            this.userId = userId;
            this.streamId = streamId;
        }

        public ContactLabel(String streamId, String userId, String userName) {
            this.userId = userId;
            this.streamId = streamId;
            this.userName = userName;
        }
    }

    private HashMap<Integer, ProcessingRequest> processingRequests;

    private StanzaFilter chatListener = null;
    public ContactsDatabaseHelper friendsDataBase = null;

    public void sendBeginBroadcast(LiveStreamSession sessionDetails) {
            // Sent only when logged in. Otherwise only the latest session is kept in
            // pendingStreamDetails, and a later call before login replaces it.
            if(getInstanse().getLoginStatus() == 0) {
                Logger2.logInfo("XMPPClient  sendBeginBroadcast: location streamTitle = "+sessionDetails.getStreamTitle());

                updateLocationDetails(sessionDetails);

                // The request is registered before sending so the reply can be matched by its id.
                Integer requestId = placeRequestAtProcessingRequests(51, sessionDetails);
                StringBuilder sb = new StringBuilder();
                int tagCount = 0;
                if(sessionDetails.getTags() != null && sessionDetails.getTags().size() != 0) {
                    tagCount = sessionDetails.getTags().size();
                    for (Object tag : sessionDetails.getTags()) {
                        // Each tag is followed by a comma: ["a","b"] gives "a,b," with tagCount 2.
                        sb.append((String) tag + ",");
                    }
                }
                String title = sessionDetails.getStreamTitle();
                // A null title is sent as an empty string.
                if (title == null) {
                    title = "";
                }
                title = org.apache.commons.a.b.a(title);
                String esc_stitle = org.apache.commons.a.b.c(title);
                title = org.apache.commons.a.b.a(sessionDetails.getLocation());
                String esc_location = org.apache.commons.a.b.c(title);
                // Coordinates go as Double strings, e.g. 12.5 becomes "12.5".
                getNewBroadcastStreamId(sb.toString(), tagCount, esc_stitle, Double.valueOf(sessionDetails.getLatitude()).toString(), Double.valueOf(sessionDetails.getLongitude()).toString(), esc_location, requestId.toString(),"2000","30", Integer.toString(ServerCapability.getAACAudioProfile()));
            } else {
                pendingStreamDetails = sessionDetails;
                placeRequestForTryAgain(2);
            }
    }

    public void sendEndBroadcast(String streamId) {
        Logger2.logInfo("XMPPClient  sendEndBroadcast:streamId = "+streamId);
        Integer requestID = placeRequestAtProcessingRequests(52, streamId);
        endedBroadcastForStreamId(streamId, requestID.toString());
    }

    public void sendUpdateBroadcastMeta(LiveStreamSession sessionDetails) {
        updateLocationDetails(sessionDetails);
        Integer requestId = placeRequestAtProcessingRequests(53,sessionDetails);
        StringBuilder sb = new StringBuilder();
        int tagCount = 0;
        if(sessionDetails.getTags() != null && sessionDetails.getTags().size() != 0) {
            tagCount = sessionDetails.getTags().size();
            for (Object tag : sessionDetails.getTags()) {
                sb.append((String) tag + ",");
            }
        }
        String title = sessionDetails.getStreamTitle();
        title = org.apache.commons.a.b.d(title);
        String esc_stitle = org.apache.commons.a.b.b(title);

        setStreamData(sessionDetails.getSessionId(), sb.toString(), tagCount,esc_stitle, Double.valueOf(sessionDetails.getLatitude()).toString(), Double.valueOf(sessionDetails.getLongitude()).toString(), sessionDetails.getLocation(), requestId.toString());
    }

    public void getStreamMetaData(String streamId) {
        Integer requestID = placeRequestAtProcessingRequests(54, streamId);
        getStreamMetaDataForStreamId(streamId, requestID.toString());
    }

    public void sendBeginStream(String streamId) {
        // The id counter is advanced under the processingRequests lock so concurrent senders get
        // distinct ids. These stream calls do not register a pending request.
        synchronized (processingRequests) {
            serverequestId++;
            Listing profiles =	getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
            // This local myName shadows the field. A missing checksum gives "" here, while the
            // chat, gift and heart senders fall back to myID.
            String myName = profiles.getChecksum() == null ? "" : profiles.getChecksum();
            String esc_name = org.apache.commons.a.b.c(org.apache.commons.a.b.a(myName));
            Integer requestId = serverequestId;
            Logger2.logInfo("XMPPClient  sendBeginStream:streamId = "+streamId+" name = "+myName+" escTitle = "+esc_name);
            beginStreamForStreamId(streamId, esc_name, requestId.toString());
        }
    }

    public void sendEndStream(String streamId) {
        Logger2.logInfo("XMPPClient  sendEndBroadcast:streamId = "+streamId);
        synchronized (processingRequests) {
            serverequestId++;
            endedStreamForStreamId(streamId, serverequestId.toString());
        }
    }

    public void sendChatForStream(LiveStreamChatMessage chatMessageCtegory, String streamKey, String textColor) {
        synchronized (processingRequests) {
            Listing profiles =	getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
            myName = profiles.getChecksum() == null ? myID : profiles.getChecksum();
            serverequestId++;
            CustomArrayMap map = new CustomArrayMap();
            String message = chatMessageCtegory.getMessageText();
            message = org.apache.commons.a.b.a(message);
            String esc_message = org.apache.commons.a.b.c(message);
            String newTitle1 = org.apache.commons.a.b.a(myName);
            String esc_title1 = org.apache.commons.a.b.c(newTitle1);
            map.put("name",esc_title1);
            map.put("tag_ui_text_color",textColor);
            // Message ids are myID_millis, e.g. "42_1700000000000". Two sends by the same user in
            // one millisecond share an id.
            String msgID = myID+"_" + System.currentTimeMillis();
            map.put("MSG_ID", msgID);

            sendChatForStreamId(streamKey, map, esc_message);
        }
    }

    public void sendGiftForStream(BroadcastMetadata metadata, String streamKey, String textColor) {
        synchronized (processingRequests) {
            Listing profiles =	getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
            myName = profiles.getChecksum() == null ? myID : profiles.getChecksum();
            String newTitle = org.apache.commons.a.b.a(myName);
            String esc_title = org.apache.commons.a.b.c(newTitle);
            serverequestId = serverequestId + 1;
            Integer requestId = serverequestId;
            CustomArrayMap map = new CustomArrayMap();
            map.put("MSG", metadata.getImageUrl());
            map.put("name", esc_title);
            map.put("tag_ui_text_color",textColor);
            String msgID = myID+"_" + System.currentTimeMillis();
            map.put("MSG_ID", msgID);

            sendGiftForStreamId(streamKey, map, metadata.getImageUrl(), requestId.toString());
        }
    }

    public void sendHeartForStream(String streamKey, boolean isHeartShow, int giftIndex, String textColor) {
        synchronized (processingRequests) {
            Listing profiles =	getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
            myName = profiles.getChecksum() == null ? myID : profiles.getChecksum();
            serverequestId++;
            String esc_name = org.apache.commons.a.b.a(myName);
            String title_esc = org.apache.commons.a.b.c(esc_name);
            Integer requestId = serverequestId;
            CustomArrayMap map = new CustomArrayMap();

            map.put("name", title_esc);
            String msgID = myID+"_" + System.currentTimeMillis();
            map.put("MSG_ID", msgID);
            // Booleans and indexes go as text, e.g. "true" and "3".
            map.put("is_show_chat",Boolean.valueOf(isHeartShow).toString());
            map.put("tag_ui_gift_index",Integer.valueOf(giftIndex).toString());
            map.put("tag_ui_text_color",textColor);

            sendHeartForStreamId(streamKey, map, requestId.toString());
        }
    }

    public void sendMuteUserForStream(String streamId, String contactId) {
        Integer requestId = placeRequestAtProcessingRequests(61, new ContactLabel(streamId, contactId));
        muteUserForStreamId(streamId, contactId, requestId.toString());
    }

    public void sendUnmuteUserForStream(String streamId, String contactId) {
        Integer requestId = placeRequestAtProcessingRequests(62, new ContactLabel(streamId, contactId));
        unmuteUserForStreamId(streamId, contactId, requestId.toString());
    }

    public void sendFollowUser(String userId,String userName) {
        Integer requestId = placeRequestAtProcessingRequests(59, userId);
        followForUser(userId, userName, requestId.toString());
        // The local table is updated right after the send, whatever the server replies.
        friendsDataBase.photoTable.a(userId,userName,"");
    }

    public void sendUnfollowUser(String userId) {
        Integer requestId = placeRequestAtProcessingRequests(60, userId);
        unfollowForUser(userId, requestId.toString());
        friendsDataBase.photoTable.c(userId);
    }

    public void getFullLiveAccountInfo() {
        Integer requestId = placeRequestAtProcessingRequests(63, null);
        getMyLiveAccountInfo(true, requestId.toString());
    }

    public void getBasicLiveAccountInfo() {
        Integer requestId = placeRequestAtProcessingRequests(64, null);
        getMyLiveAccountInfo(false, requestId.toString());
    }

    public void getUserFullLiveAccountInfo(String userMsisdn)
    {
        Integer requestId = placeRequestAtProcessingRequests(65, null);
        getUserLiveAccountInfo(true,userMsisdn,requestId.toString());

    }

    public void getUserBasicLiveAccountInfo(String userMsisdn)
    {
        Logger2.logNotice("SYNCCCC ..... REQUEST = "+userMsisdn);
        Integer requestId = placeRequestAtProcessingRequests(66, null);
        getUserLiveAccountInfo(false,userMsisdn, requestId.toString());


    }

    public void getStatusForStreamsList(String streamIdList, int listLength)
    {

        // When not logged in, the request is dropped and not queued for retry.
        if (loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(67, streamIdList);
            getStreamsStatus(streamIdList, listLength, requestId.toString());
        }
    }

    public void convertCoinsToDiamonds(Long coins)
    {
        Integer requestId = placeRequestAtProcessingRequests(68, coins);
        coinsToDiamonds(coins.toString(), requestId.toString());
    }

    public String xmppGetBucketName(){return getBucketName();}
    public String xmppGetProfileBucketName(){return getProfileBucketName();}
    public String xmppGetSecretKey(){return getSecretKey();}
    public String xmppGetAccessKey(){return getAccessKey();}

    private void addGroupEntryForChatHistoryAndChat(String groupId,boolean isGroupCreate,boolean isGroupRefresh,String groupOwner,String groupDescription,String addedByName)
    {
        Random random = new Random();
        // nextInt needs a positive bound. The bound is 1000 × the current thread id, so thread id
        // 7 draws from 0 to 6999. A product of zero or less throws IllegalArgumentException.
        int max = 1000 * (int)Thread.currentThread().getId();

        int number = random.nextInt(max);
        Profile callLogItem = null;
        if(isGroupRefresh)
        {
            // A refresh adds nothing if this check on groupId + "message" holds.
            if(friendsDataBase.statusTable.p(groupId+"message"))
            {
                return;
            }
            Logger2.logInfo("XMPPClient addGroupEntryForChatHistoryAndChat  group refreash for groupId = "+groupId);
            // Entry ids have the form myID_millis_random. The random part keeps two entries from
            // the same millisecond apart.
            callLogItem = new Profile(myID+"_"+Long.valueOf(System.currentTimeMillis()).toString()+"_" + Integer.valueOf(number),groupId,groupOwner,groupDescription,true,System.currentTimeMillis(),myID,45, 2,true);
        }
        else if(isGroupCreate)
        {
            Logger2.logInfo("XMPPClient addGroupEntryForChatHistoryAndChat  group created for groupId = "+groupId);
            callLogItem = new Profile(myID+"_"+Long.valueOf(System.currentTimeMillis()).toString()+"_"+Integer.valueOf(number),groupId,groupOwner,groupDescription,true,System.currentTimeMillis(),myID,40, 2,false);
        }
        else {
            Logger2.logInfo("XMPPClient addGroupEntryForChatHistoryAndChat  group added for groupId = "+groupId);
            callLogItem = new Profile(myID+"_"+Long.valueOf(System.currentTimeMillis()).toString()+"_"+Integer.valueOf(number),groupId,groupOwner,groupDescription,true,System.currentTimeMillis(),addedByName,41, 2,false);
        }

        // The entry is stored before call history and the listener see it.
        friendsDataBase.statusTable.a(callLogItem);
        addMessageEntryToCallHistory(new ContactKey(callLogItem.getEmail(), callLogItem.getPhone()), callLogItem);

        if(chatListener != null){
            chatListener.a(callLogItem);
        }
    }

    private void addMemberEntryEditForChat(String groupId,String groupOwner,String groupDescription,String changedBy,String memberId,int groupUpdateType)
    {
        Random random = new Random();
        int max = 1000 * (int)Thread.currentThread().getId();
        int number = random.nextInt(max);
        Profile callLogItem = null;

        // Ids here are memberId_random with no timestamp, so uniqueness rests on the random part
        // alone.
        callLogItem = new Profile(memberId+"_"+Integer.valueOf(number),groupId,groupOwner,groupDescription,true,System.currentTimeMillis(),changedBy,groupUpdateType, 2,false);

        friendsDataBase.statusTable.a(callLogItem);
        if(chatListener != null){
            chatListener.a(callLogItem);
        }
    }
    public void createNewGroup(String groupId, String groupName, String groupDescription,String groupImage,ArrayList<Listing> memberIdList,byte[] groupIcon)
    {


        String esc_title = org.apache.commons.a.b.c(org.apache.commons.a.b.a(groupName));
        String esc_description = org.apache.commons.a.b.c(org.apache.commons.a.b.a(groupDescription));
        Logger2.logInfo("XMPPClient new groupTitle = "+groupName+" groupId = "+groupId);
        StringBuilder memberIds = new StringBuilder();
        // Local tables are written before and regardless of login. When offline, the group exists
        // only locally and no server request is placed.
        friendsDataBase.groupTable.a(groupId, groupName, groupDescription,groupImage, System.currentTimeMillis());
        for(Listing item : memberIdList)
        {
            Logger2.logInfo("XMPPClient new adding memberId = "+item.getTitle());
            friendsDataBase.groupTable.a(groupId, item.getTitle());
            // Every id is followed by a comma, so the list has a trailing comma, e.g. "a,b," for
            // two members.
            memberIds.append(item.getTitle()+",");
        }
        Logger2.logInfo("XMPPClient new count = "+memberIdList.size()+" memberIds.size() = "+memberIds);
        // Icons of 5 bytes or fewer are not stored. The same threshold later decides whether an
        // icon is uploaded.
        if(groupIcon != null && groupIcon.length > 5) {
            friendsDataBase.groupTable.b(groupId, groupIcon);
        }
        addGroupEntryForChatHistoryAndChat(groupId, true, false, myID, ServerConfig.xmppHost2, myID);
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(22, groupId);
            createGroup(esc_title, groupImage, esc_description, memberIds.toString(), memberIdList.size(), requestId.toString());
        }

        // A placeholder with name "dummy", keyed by group id and host, tells the listener to
        // refresh this group's row.
        Profile newEntryToDisplay = new Profile();

        newEntryToDisplay.setName("dummy");
        newEntryToDisplay.setEmail(groupId);
        newEntryToDisplay.setPhone(ServerConfig.xmppHost2);
        if(chatListener != null){
            chatListener.a(newEntryToDisplay);
        }

    }

    public void addMemberToGroup(String groupId, ArrayList<Listing> memberIdList)
    {
        StringBuilder memberIds = new StringBuilder();
        Logger2.logInfo("XMPPClient  addMemberToGroup groupId = "+groupId+" new count = "+memberIdList.size());
        for(Listing item : memberIdList)
        {
            friendsDataBase.groupTable.a(groupId, item.getTitle());
            memberIds.append(item.getTitle()+",");
        }
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(25, new Category(groupId,memberIdList));
            addToGroup(groupId, memberIds.toString(), memberIdList.size(), requestId.toString());
        }

    }

    public void removeMemberFromGroup(String groupId,String memberId)
    {
        friendsDataBase.groupTable.d(groupId,memberId);
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(26, new Category(groupId,memberId));
            removeFromGroup(groupId, memberId, requestId.toString());
        }

    }

    public void exitFromGroup(String groupId)
    {
        friendsDataBase.groupTable.f(groupId);
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(27, groupId);
            exitGroup(groupId, requestId.toString());
        }
    }

    public void makeMemberAsAdminFromGroup(String groupId,String memberId)
    {
        friendsDataBase.groupTable.f(groupId,memberId);
        if(loginStatus == 0) {
            Integer requestId = placeRequestAtProcessingRequests(28, new Category(groupId,memberId));
            addAdmin(groupId, memberId, requestId.toString());
        }
    }

    private void createNewGroupXMPP(String groupId,String groupName, String groupDescription,String groupImagePath,String memberIds, String adminIds,long groupCreateTime,String groupOwnerId,String membersAdderId,boolean deleted,long profileUpdatedAt,boolean emptyCreate)
    {


        String esc_title = org.apache.commons.a.b.b(org.apache.commons.a.b.d(groupName));
        String esc_description = org.apache.commons.a.b.b(org.apache.commons.a.b.d(groupDescription));
        // Read before any table writes below, so the notification check at the end sees membership
        // as it was before this update.
        int isParticipent = friendsDataBase.groupTable.j(groupId, getMyID());
        String groupImage;
        if(groupImagePath != null && groupImagePath.length() > 2) {
            String strList[] = null;

            // the image file name carries the local id of a group created on this device
            String[] arr = groupImagePath.split("/");
            if (arr != null && arr.length > 0) {
                Logger2.logInfo("XMPPClient  pathPartParts = " + arr[arr.length - 1]);
                strList = arr[arr.length - 1].split("\\.");
            } else {
                strList = groupImagePath.split("\\.");
            }

            Logger2.logInfo("XMPPClient  strList = " + strList[0]);
            if(strList.length == 0)
            {
                groupImage = "";
            }
            else
            {
                groupImage = groupImagePath;
            }
            String localGroupId = groupImagePath;
            if(strList != null && strList.length > 0)
            {
                localGroupId = strList[0];
            }
            // Only an image file name that starts with "g_" + my id + "_" names a group first
            // created on this device; for "/x/g_42_17.jpg" the local id is "g_42_17", and its data
            // is moved to the server groupId.
            if (localGroupId.startsWith("g_" + getMyID() + "_")) {
                Playlist groupDetials = friendsDataBase.groupTable.c(localGroupId);
                Logger2.logInfo("XMPPClient  localGroupId = " + localGroupId + " groupDetails = " + groupDetials);
                if (groupDetials != null) {
                    // move the local group's messages to the server group id
                    friendsDataBase.statusTable.b(strList[0],groupId);
                    if (groupDetials.getData() != null && groupDetials.getData().length > 5) {
                        friendsDataBase.groupTable.a(strList[0], groupId, profileUpdatedAt, true);
                        uploadGroupIconOnServer(groupId);
                    } else {
                        friendsDataBase.groupTable.a(strList[0], groupId, profileUpdatedAt, false);
                    }
                }
            }
        }
        else
        {
            groupImage = groupImagePath;
        }



        boolean localGroupCreateOk = false;
        Playlist groupDetials = friendsDataBase.groupTable.c(groupId);
        if(groupDetials == null) {
            Logger2.logInfo("XMPPClient addNewGroup: timeStamp = "+groupCreateTime);
            friendsDataBase.groupTable.b(groupId, esc_title,esc_description, groupImage, groupCreateTime,profileUpdatedAt);
        }
        else
        {
            // The stored row is marked synced only when the local update time, the sync time and
            // the server time all match. For example, local 100, synced 100 and server 100 keeps
            // the sync time at 100, while a server time of 120 stores a sync time of 0 and queues
            // a profile download.
            if(groupDetials.getUpdatedAt() == profileUpdatedAt && groupDetials.getUpdatedAt() == groupDetials.getSyncedAt())
            {
                Logger2.logInfo("XMPPClient  Both TIme stamp Match ");
                friendsDataBase.groupTable.a(groupId, esc_title,esc_description, groupImage, groupCreateTime,profileUpdatedAt, profileUpdatedAt);
            }
            else
            {
                Logger2.logInfo("XMPPClient   TIme stamps Do not  Do not Match ");
                friendsDataBase.groupTable.a(groupId, esc_title, esc_description, groupImage, groupCreateTime, profileUpdatedAt,0L);
                checkPendingConatcsandGroupProfiles2Download();
            }
        }
        // Reloaded so the code below sees the row as just written.
        groupDetials = friendsDataBase.groupTable.c(groupId);
        String addedBy = membersAdderId;
        if(memberIds != null) {
            String[] memberArray = memberIds.split(",");
            for (String memberId1 : memberArray) {
                // Spaces are stripped, so "a, b" yields the members "a" and "b".
                String memberId = memberId1.replace(" ", "");
                // With no membersAdderId, the first listed member is treated as the adder.
                if (addedBy == null) {
                    addedBy = memberId;
                }
                Logger2.logInfo("XMPPClient  memberId = " + memberId + " addedBy = " + addedBy + " createGroupDone = " + localGroupCreateOk);
                // localGroupCreateOk limits this to one chat-history entry per call. It is added
                // only when the adder is someone else, or when emptyCreate is set.
                if ((!addedBy.equals(myID) || emptyCreate) && !localGroupCreateOk) {
                    Logger2.logInfo("XMPPClient 12345 memberId = " + memberId + " addedBy = " + addedBy + " createGroupDone = " + localGroupCreateOk);

                    if (addedBy.equals(myID)) {
                        emptyCreate = true;
                    }
                    localGroupCreateOk = true;
                    addGroupEntryForChatHistoryAndChat(groupId, false, emptyCreate, addedBy, ServerConfig.xmppHost2, addedBy);
                }
                int isUpdate;
                // A member who is neither known locally nor me is stored through a separate table
                // call, and their profile is requested if logged in. Otherwise the call is dropped
                // and not retried.
                if (friendsDataBase.getContactById(new ContactKey(memberId, ServerConfig.xmppHost2)) == null && !myID.equals(memberId)) {
                    Logger2.logInfo("XMPPClient  My LOgs 222222");
                    isUpdate = friendsDataBase.groupTable.b(groupId, memberId);
                    if (loginStatus == 0) {
                        Category groupMemberProfileUpdate = new Category(null, memberId);
                        getProfileInfoForContact(memberId, 1, placeRequestAtProcessingRequests(29, memberId).toString());
                    }
                } else {
                    Logger2.logInfo("XMPPClient  My LOgs 11111");
                    isUpdate = friendsDataBase.groupTable.c(groupId, memberId);
                }


                // An edit entry is written only for a member other than the adder, when the table
                // call returned 0 and deleted is set.
                if (!addedBy.equals(memberId) && isUpdate == 0 && deleted) {
                    Logger2.logInfo("XMPPClient  memberId = " + memberId);
                    if (!memberId.equals(getMyID())) {
                        addMemberEntryEditForChat(groupId, addedBy, ServerConfig.xmppHost2, memberId, groupOwnerId, 23);
                    }
                }

            }
        }
        if(adminIds != null) {
            String adminArray[] = adminIds.split(",");
            for (String admin1 : adminArray) {
                String admin = admin1.replace(" ", "");
                Logger2.logInfo("XMPPClient  adminId = " + admin);
                // Admins are split between known and unknown contacts by the same rule as members.
                if (friendsDataBase.getContactById(new ContactKey(admin, ServerConfig.xmppHost2)) == null && !myID.equals(admin)) {
                    friendsDataBase.groupTable.g(groupId, admin);
                } else {
                    friendsDataBase.groupTable.h(groupId, admin);
                }
            }
        }

        Profile newEntryToDisplay = new Profile();

        newEntryToDisplay.setName("dummy");
        newEntryToDisplay.setEmail(groupId);
        newEntryToDisplay.setPhone(ServerConfig.xmppHost2);
        if(chatListener != null){
            chatListener.a(newEntryToDisplay);
        }

        if(addedBy.equals(myID)) {

            getInstanse().friendsDataBase.statusTable.b(groupDetials.getName());
        }
        // The "added to group" notice is shown only when my earlier participation value was
        // neither 4 nor 1 and another user did the adding.
        if(isParticipent != 4 && isParticipent != 1 && addedBy != null && !addedBy.equals(getMyID())) {
                showAddedInGroupNotification(new ContactKey(addedBy, ServerConfig.xmppHost2),groupDetials);

        }


    }

}
