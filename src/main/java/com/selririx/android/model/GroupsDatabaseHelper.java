/*
 * Stores chat groups and their memberships in two SQLite tables, reaching them through the
 * DataStore wrapper, and encodes each group's and each member's state as a small integer active
 * type. Each public method takes the monitor of this helper and then calls private helpers that
 * assume the lock is already held. Writers such as createGroup, addPendingGroup, the icon savers
 * and the mark methods move rows between states. Query methods such as getGroupsPendingCreate,
 * getMembersPendingRemoval and getGroupPendingPhotoDownload read those states back, so a caller
 * can find the work still to be done. A group photo counts as pending download while
 * groupStatusTimeStamp differs from groupStatusUpdated, and the icon and failure methods work by
 * making those two columns equal or unequal.
 */
package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.util.ArrayList;

/**
 * Holds no open cursors between calls: every query is opened and closed inside one method, and
 * only the cached column indexes outlive a call.
 */
public final class GroupsDatabaseHelper
{
    /**
     * Used only as the right side of the LEFT JOIN in getMembersForGroup, so its table must have
     * contactId, contactHost, contactNickName and the other contact columns read there.
     */
    private String contactsTableName;
    /**
     * Derived from the groups table name rather than passed in, so each groups table has its own
     * members table.
     */
    private String membersTableName;
    
    private String groupsTableName;
    private String localId;
    
    /**
     * The group column indexes are rewritten on every readGroupDetails call. They are shared
     * state, guarded only by the lock that the public callers take.
     */
    private int groupIdColumn = -1;
    private int groupTitleColumn = -1;
    private int groupStatusMsgColumn = -1;
    private int groupStatusPhotoColumn = -1;
    private int groupStatusTimeStampColumn = -1;
    private int groupStatusUpdatedColumn = -1;
    private int groupIconColumn = -1;
    private int groupActiveTypeColumn = -1;
    private int groupTimeStampColumn = -1;
    
    private int spareColumnIndex1 = -1;
    private int spareColumnIndex2 = -1;
    private int spareColumnIndex3 = -1;
    
    /**
     * Every read and write goes through this wrapper. createTables is the one method that works on
     * a raw SQLiteDatabase instead.
     */
    private DataStore database = null;
    private Context context;

    public GroupsDatabaseHelper(Context ctx, String groupsTableName,String contactsTableName,
                                String localId,DataStore database)
    {
        Logger2.logInfo("GroupsDataBaseHelper enter here BlockedContactsDataBaseHelper");
        
        this.contactsTableName = contactsTableName;
        this.groupsTableName = groupsTableName;
        // For example, a groups table named "groups" gives the members table "members_groups".
        this.membersTableName = "members_"+groupsTableName;
        this.localId = localId;
        this.context = ctx;
        this.database=database;
    }

    /**
     * String.valueOf turns a null id into the text null, which is then quoted like any other
     * string, and sqlEscapeString wraps the value in single quotes and doubles any inner quote.
     * For example, O'Brien becomes 'O''Brien'.
     */
    private static String sqlLiteral(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Runs on the database handed in, not on the DataStore field. Plain CREATE TABLE without IF
     * NOT EXISTS makes SQLite fail if a table already exists, so this must run only against a
     * database that lacks both tables.
     */
    public void createTables(SQLiteDatabase database)
    {
        if(groupsTableName != null)
        {
             // UNIQUE(groupId) is the constraint behind the duplicate checks in insertGroupRow.
             // markGroupActivated also renames groupId in place, so a new id must not already be
             // in use.
             database.execSQL("CREATE TABLE "+groupsTableName+"(groupId VARCHAR(30),groupTitle VARCHAR(256),groupStatusMsg VARCHAR(1024),groupStatusPhoto VARCHAR(1024),groupIcon BLOB,groupActiveType INTEGER,groupTimeStamp INTEGER,groupStatusTimeStamp INTEGER,groupStatusUpdated INTEGER, UNIQUE (groupId))");
        }
        
        if(membersTableName != null)
        {
            // The pair (memberGroupId, memberContactId) is unique, which lets upsertMember and
            // setMemberActiveType address a single membership row by those two values.
            database.execSQL("CREATE TABLE "+membersTableName+"(memberGroupId VARCHAR(30),memberContactId VARCHAR(30),memberActiveType INTEGER, UNIQUE (memberGroupId, memberContactId ))");
        }
        
    }
    
    /**
     * Empties both tables under the lock, so no other method of this helper sees a groups table
     * that is empty beside a members table that still holds rows.
     */
    public void clearTables()
    {
        synchronized (this)
        {
            database.clearTable(groupsTableName);
            database.clearTable(membersTableName);
        }
    }

    /**
     * Returns -11 when the group already existed and was overwritten, 0 when it was newly
     * inserted, and -4 when the insert failed. The group ends up as type 13 in every case.
     */
    public int saveGroup(String groupId,String groupTitle,String groupStatusMsg,
                         String groupStatusPhoto,long groupTimeStamp,long groupStatusUpdated,
                         long groupStatusTimeStamp)
    {
        synchronized (this)
        {
            return upsertGroup(groupId, groupTitle, groupStatusMsg, groupStatusPhoto,
                    13,
                    groupTimeStamp,groupStatusUpdated,groupStatusTimeStamp);
        }
    }

    /**
     * Looks the group up under the same lock it then writes under, so the group row found here is
     * the one upsertGroup updates. Passing group.getTimeStamp() back in keeps the original
     * groupTimeStamp while the title, status fields and type 16 are replaced.
     */
    public int updateGroup(String groupId, String groupTitle, String groupStatusMsg,
                           String groupStatusPhoto, long groupStatusUpdated, long groupStatusTimeStamp)
    {
        synchronized (this)
        {
            Playlist group=getGroup(groupId);
            if(group==null)
                return -13;
            return upsertGroup(groupId, groupTitle, groupStatusMsg, groupStatusPhoto,
                    16,
                    group.getTimeStamp(), groupStatusUpdated, groupStatusTimeStamp);
        }
    }
    
    /**
     * Checks for the group first and updates it in place if present. Otherwise it hands over to
     * insertGroupRow. The update branch leaves retval at -11 whatever row count updateRows
     * reports.
     */
    private int upsertGroup(String groupId,String groupTitle,String groupStatusMsg, String groupStatusPhoto,int groupActiveType,long groupTimeStamp,long groupStatusUpdated,long groupStatusTimeStamp)
    {
        int retval=-11;
        
        Cursor groupsCursor=database.queryRows(groupsTableName,"groupId=" + sqlLiteral(groupId),null);
        if(groupsCursor != null && groupsCursor.getCount() > 0)
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("groupTitle", groupTitle);
            updateValues.put("groupStatusMsg", groupStatusMsg);
            updateValues.put("groupStatusPhoto", groupStatusPhoto);
            updateValues.put("groupActiveType", groupActiveType);
            updateValues.put("groupTimeStamp", groupTimeStamp);
            updateValues.put("groupStatusUpdated", groupStatusUpdated);
            updateValues.put("groupStatusTimeStamp", groupStatusTimeStamp);
            long rowCount=database.updateRows(groupsTableName, updateValues, "groupId=" + sqlLiteral(groupId));
            Logger2.logInfo("GroupsDataBaseHelper addNewGroup: update rowCount = "+rowCount);
        }
        else
        {
            // On this path the groupActiveType and groupTimeStamp arguments are not used. The
            // creation time is taken from System.currentTimeMillis instead, so a caller's
            // timestamp only survives on the update path.
            Logger2.logInfo("GroupsDataBaseHelper addNewGroup: not exit going to create groupId = "+groupId);
            // a missing group is always created as active type 13
            retval=insertGroupRow(groupId, groupTitle,groupStatusMsg, groupStatusPhoto, 13, System.currentTimeMillis(), groupStatusUpdated, groupStatusTimeStamp);
        }
        if(groupsCursor != null)
        {
            groupsCursor.close();
        }
        return retval;
    }
    
    
    /**
     * Stores groupStatusTimeStamp as 0. A group created with groupStatusUpdated = 500 therefore
     * has 0 != 500 and is returned by getGroupPendingPhotoDownload, while groupStatusUpdated = 0
     * leaves nothing to download.
     */
    public int createGroup(String groupId,String groupTitle,String groupStatusMsg,String groupStatusPhoto,long groupTimeStamp,long groupStatusUpdated)
    {
        synchronized (this)
        {
            Logger2.logInfo("GroupsDataBaseHelper addNewGroup: timeStamp = "+groupTimeStamp);
            return insertGroupRow(groupId, groupTitle, groupStatusMsg, groupStatusPhoto,
                    12,
                    groupTimeStamp,groupStatusUpdated,0);
        }
    }
    
    /**
     * All three timestamps take the same value, so the group is not pending download. Type 11
     * makes it visible to getGroupsPendingCreate. A duplicate id returns -4.
     */
    public int addPendingGroup(String groupId,String groupTitle,String groupStatusMsg,String groupStatusPhoto,long groupTimeStamp)
    {
        synchronized (this)
        {
            return insertGroupRow(groupId, groupTitle, groupStatusMsg, groupStatusPhoto,
                    11,
                    groupTimeStamp,groupTimeStamp,groupTimeStamp);
        }
    }
    
    /**
     * Sets type 19 without first checking that the group exists. It returns -11 when at least one
     * row changed and -12 when no group matched, the same convention as changeGroupActiveType.
     */
    public int updateGroupActiveState(String groupId)
    {
        synchronized (this)
        {
            ContentValues values = new ContentValues();
            values.put("groupActiveType", 19);
            int updatedRowCount = database.updateRows(groupsTableName,values,"groupId=" + sqlLiteral(groupId));
            Logger2.logInfo("GroupsDataBaseHelper addNewMember: groupId = "+groupId+" updatedRowCount = "+updatedRowCount);
            return updatedRowCount > 0 ? -11 : -12;
        }
    }
    
    /**
     * Refuses to overwrite: an existing groupId returns -4 just like a failed insert, and 0 means
     * a new row was added. The icon column starts as a one-byte blob rather than NULL, so
     * readGroupDetails gets a non-null array for a group that never received an icon.
     */
    private int insertGroupRow(String groupId,String groupTitle,String groupStatusMsg, String groupStatusPhoto,int groupActiveType,long groupTimeStamp,long groupStatusUpdated,long groupStatusTimeStamp)
    {
        ContentValues createValues = new ContentValues();
        long rowId = -1;
        byte buff[]={0};
        Cursor groupsCursor=database.queryRows(groupsTableName,"groupId=" + sqlLiteral(groupId),null);
        if(groupsCursor != null && groupsCursor.getCount() != 0)
        {
            Logger2.logInfo("GroupsDataBaseHelper addNewGroup: already created groupId = "+groupId);
        }
        else
        {
            createValues.put("groupId", groupId);
            createValues.put("groupTitle", groupTitle);
            createValues.put("groupStatusMsg", groupStatusMsg);
            createValues.put("groupStatusPhoto", groupStatusPhoto);
            createValues.put("groupActiveType", groupActiveType);
            createValues.put("groupTimeStamp", groupTimeStamp);
            createValues.put("groupIcon", buff);
            createValues.put("groupStatusTimeStamp", groupStatusTimeStamp);
            createValues.put("groupStatusUpdated", groupStatusUpdated);
            
            rowId = database.insertRow(groupsTableName, createValues);
            Logger2.logInfo("GroupsDataBaseHelper addNewGroup: rowID = "+rowId+" timeStamp = "+groupTimeStamp);
        }
        
        if(groupsCursor != null)
            groupsCursor.close();

        // insertRow reports failure as -1, so any row id from 0 upward counts as success.
        return rowId > -1 ? 0 : -4;
    }
    
    /**
     * Type 5 is the state that getMembersPendingAdd collects.
     */
    public int addInvitedMember(String groupId,String memberId)
    {
        synchronized (this)
        {
            return upsertMember(groupId, memberId, 5);
        }
    }
    
    /**
     * Type 6 is turned into 4 by resetMemberStatuses.
     */
    public int addPendingMember(String groupId,String memberId)
    {
        synchronized (this)
        {
            return upsertMember(groupId, memberId, 6);
        }
    }
    
    public int addMember(String groupId,String memberId)
    {
        synchronized (this)
        {
            return upsertMember(groupId, memberId, 4);
        }
    }
    
    /**
     * Both ids are checked before any query, because a null would otherwise be stored as the text
     * null by sqlLiteral. That check also keeps memberContactId non-null for the equals call in
     * getMembersForGroup.
     */
    private int upsertMember(String groupId,String memberId,int activeType)
    {
        if(memberId == null || groupId == null)
        {
            throw new RuntimeException("shouldn't memberId or groupId null groupId = "+groupId+" memberId = "+memberId);
        }
        
        long rowId = -1;
        ContentValues values = new ContentValues();
        
        Cursor rowCursor = database.queryRows(membersTableName,"memberGroupId=" + sqlLiteral(groupId) + " AND memberContactId=" + sqlLiteral(memberId),null);
        // An existing row only gets its state changed, so re-adding a removed member (type 9)
        // revives the same row instead of hitting the unique constraint.
        if(rowCursor != null && rowCursor.getCount() != 0)
        {
            values.put("memberActiveType", activeType);
            
            rowId = database.updateRows(membersTableName,values,"memberGroupId=" + sqlLiteral(groupId) + " AND memberContactId=" + sqlLiteral(memberId));
            Logger2.logInfo("GroupsDataBaseHelper addNewMember: groupId = "+groupId+" memberId = "+memberId+" updatedRowCount = " + rowId);
        }
        else
        {
            values.put("memberGroupId", groupId);
            values.put("memberContactId", memberId);
            values.put("memberActiveType", activeType);
            rowId = database.insertRow(membersTableName, values);
            Logger2.logInfo("GroupsDataBaseHelper addNewMember: rowID = " + rowId + "  groupId = "+groupId+" memberId = "+memberId);
        }
        
        if(rowCursor != null)
            rowCursor.close();

        // On the update branch rowId holds a row count, so any count of 0 or more returns 0. On
        // the insert branch a row id of -1 returns -4.
        return rowId > -1 ? 0 : -4;
    }
    
    /**
     * Type 11 puts the group back in the set that getGroupsPendingCreate reads.
     */
    public int saveGroupIcon(String groupId, byte[] iconContents)
    {
        synchronized (this)
        {
            return updateGroupIcon(groupId, iconContents, 11);
        }
    }
    
    /**
     * Type 15 is what getGroupPendingPhotoUpload looks for, so this queues the new icon for
     * upload.
     */
    public int saveGroupIconPending(String groupId, byte[] iconContents)
    {
        synchronized (this)
        {
            return updateGroupIcon(groupId, iconContents, 15);
        }
    }
    
    /**
     * Changes only the icon and the type, leaving the timestamps alone. A missing group is just
     * logged, nothing is inserted, and -11 is returned whether or not a row existed.
     */
    private int updateGroupIcon(String groupId, byte[] iconContents,int groupActiveType)
    {
        Cursor groupsCursor=database.queryRows(groupsTableName,"groupId=" + sqlLiteral(groupId),null);
        if(groupsCursor != null && groupsCursor.getCount() > 0)
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("groupActiveType", groupActiveType);
            updateValues.put("groupIcon", iconContents);
            long rowCount=database.updateRows(groupsTableName, updateValues, "groupId=" + sqlLiteral(groupId));
            Logger2.logInfo("GroupsDataBaseHelper addNewGroup: update rowCount = "+rowCount);
        }
        else
        {
            Logger2.logInfo("GroupsDataBaseHelper addNewGroup: not exit going to create groupId = "+groupId);
        }
        if(groupsCursor != null)
            groupsCursor.close();
        return -11;
    }

    /**
     * Marks the icon as downloaded by copying groupStatusUpdated into groupStatusTimeStamp, which
     * ends the mismatch that getGroupPendingPhotoDownload looks for, and sets the group to type
     * 13.
     */
    public int updateGroupIconDownloaded(String groupId, byte[] iconContents)
    {
        synchronized (this)
        {
            Cursor groupsCursor=database.queryRows(groupsTableName,"groupId=" + sqlLiteral(groupId),null);
            if(groupsCursor != null && groupsCursor.getCount() > 0)
            {
                groupsCursor.moveToFirst();
                // For example, groupStatusUpdated 1200 with groupStatusTimeStamp 0 leaves both at
                // 1200 afterwards. A stored 404 leaves both at 505, so the pair stays equal either
                // way.
                long statusTs = groupsCursor.getLong(groupsCursor.getColumnIndex("groupStatusUpdated"));
                
                ContentValues updateValues = new ContentValues();
                // 404 marks a failed download; it is replaced by 505 once the icon arrives
                if(statusTs == 404)
                {
                    updateValues.put("groupStatusUpdated", 505L);
                    statusTs=505;
                }
                updateValues.put("groupStatusTimeStamp", statusTs);
                updateValues.put("groupIcon", iconContents);
                updateValues.put("groupActiveType", 13);
                long rowCount=database.updateRows(groupsTableName, updateValues, "groupId=" + sqlLiteral(groupId));
                Logger2.logInfo("GroupsDataBaseHelper addNewGroup: update rowCount = "+rowCount);
            }
            else
            {
                Logger2.logInfo("GroupsDataBaseHelper addNewGroup: not exit going to create groupId = "+groupId);
            }
            if(groupsCursor != null)
                groupsCursor.close();
            return -11;
        }
    }
    
    /**
     * Writing the same 404 into both columns makes them equal, so a group whose download failed
     * drops out of getGroupPendingPhotoDownload until resetProfilePicFailures runs.
     */
    public void markProfilePicFailed(String groupId)
    {
        synchronized (this)
        {
            Cursor groupsCursor=database.queryRows(groupsTableName,"groupId=" + sqlLiteral(groupId),null);
            if(groupsCursor != null && groupsCursor.getCount() > 0)
            {
                ContentValues updateValues = new ContentValues();
                updateValues.put("groupStatusUpdated", 404);
                updateValues.put("groupStatusTimeStamp", 404);
                long rowCount=database.updateRows(groupsTableName, updateValues, "groupId=" + sqlLiteral(groupId));
                Logger2.logInfo("GroupsDataBaseHelper downloadProfilePicFaild rowCount = "+rowCount);
            }
            if(groupsCursor != null)
                groupsCursor.close();
            
        }
    }
    
    /**
     * Sets groupStatusTimeStamp back to 0 on each group whose value is 404 while
     * groupStatusUpdated stays 404. The 0 versus 404 mismatch makes those groups pending download
     * again, and updateGroupIconDownloaded later turns both into 505.
     */
    public void resetProfilePicFailures()
    {
        synchronized (this)
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("groupStatusTimeStamp", 0);
            // Against the INTEGER column, SQLite compares the quoted value as the number 404.
            long rowCount=database.updateRows(groupsTableName, updateValues, "groupStatusTimeStamp==\"404\"");
            Logger2.logInfo("GroupsDataBaseHelper resetDownloadGroupProfilePicFailed rowCount = "+rowCount);
        }
    }
    
    /**
     * Returns null when no row matches groupId. It assumes the caller holds the lock, because it
     * overwrites the shared column index fields.
     */
    private Playlist readGroupDetails(String groupId)
    {
        Playlist group=null;
        Cursor groupsCursor=database.queryRows(groupsTableName,"groupId=" + sqlLiteral(groupId),null);
        Logger2.logInfo("GroupsDataBaseHelper _getDetailsForGroup: groupId = "+groupId+" froundRecords = "+groupsCursor.getCount());
        if(groupsCursor != null && groupsCursor.getCount() > 0)
        {
            group=new Playlist();

            groupsCursor.moveToFirst();
            // getColumnIndex would give -1 for a missing name. All nine names match the schema in
            // createTables, so each index is valid here.
            groupIdColumn = groupsCursor.getColumnIndex("groupId");
            groupTitleColumn = groupsCursor.getColumnIndex("groupTitle");
            groupStatusMsgColumn = groupsCursor.getColumnIndex("groupStatusMsg");
            groupStatusPhotoColumn = groupsCursor.getColumnIndex("groupStatusPhoto");
            groupIconColumn = groupsCursor.getColumnIndex("groupIcon");
            groupActiveTypeColumn = groupsCursor.getColumnIndex("groupActiveType");
            groupTimeStampColumn = groupsCursor.getColumnIndex("groupTimeStamp"); 
            groupStatusTimeStampColumn = groupsCursor.getColumnIndex("groupStatusTimeStamp");
            groupStatusUpdatedColumn = groupsCursor.getColumnIndex("groupStatusUpdated");
            
            // The Playlist setters do not follow column names. name holds groupId, description holds
            // groupTitle, icon holds groupStatusMsg, cover holds groupStatusPhoto, and data holds
            // groupIcon.
            group.setGroupId(groupsCursor.getString(groupIdColumn));
            group.setTitle(groupsCursor.getString(groupTitleColumn));
            group.setStatusMessage(groupsCursor.getString(groupStatusMsgColumn));
            group.setStatusPhotoPath(groupsCursor.getString(groupStatusPhotoColumn));
            group.setPicture(groupsCursor.getBlob(groupIconColumn));
            group.setActiveType(groupsCursor.getInt(groupActiveTypeColumn));
            // timeStamp is groupTimeStamp, statusTimeStamp is groupStatusTimeStamp and statusUpdated is
            // groupStatusUpdated. updateGroup relies on getTimeStamp returning groupTimeStamp.
            group.setTimeStamp(groupsCursor.getLong(groupTimeStampColumn));
            group.setStatusTimeStamp(groupsCursor.getLong(groupStatusTimeStampColumn));
            group.setStatusUpdated(groupsCursor.getLong(groupStatusUpdatedColumn));
            Logger2.logInfo("groupId = "+groupId+" activeType = "+group.getActiveType());
        }
        groupsCursor.close();
        
        return group;
    }
    
    /**
     * The lock is held here, which readGroupDetails relies on for the shared column fields.
     */
    public Playlist getGroup(String groupId)
    {
        synchronized (this)
        {
            return readGroupDetails(groupId);
        }
    }
    
    /**
     * getMembersForGroup synchronizes on this again. Java monitors are reentrant, so the nested
     * lock does not block the thread that already holds it.
     */
    public Playlist getGroupWithMembers(String groupId)
    {
        synchronized (this)
        {
            Playlist group=readGroupDetails(groupId);
            if(group!=null)
                group.setItems(getMembersForGroup(groupId));
            return group;
        }
    }

    /**
     * Returns an empty list, not null, when the group has no visible members.
     */
    public ArrayList<Listing> getMembersForGroup(String groupId)
    {
        synchronized (this)
        {
            Cursor membersCursor=null;
            ArrayList<Listing> members=new ArrayList<Listing>();
            
            // The LEFT JOIN keeps members with no contact row, whose contact columns come back
            // NULL. GROUP BY memberContactId makes each member appear once even if several contact
            // rows share its contactId, and the rows are ordered by contact type, then nickname,
            // then status name.
            String myQuery="SELECT * FROM " + membersTableName +
                    " LEFT JOIN " + contactsTableName + " ON " + membersTableName + ".memberContactId=" +
                    contactsTableName + ".contactId" +
                    " where (" + membersTableName + ".memberGroupId==" + sqlLiteral(groupId) + ") "+
                    "GROUP BY " + membersTableName + ".memberContactId" +
                    " ORDER BY " + contactsTableName + ".contactType, " +
                    contactsTableName + ".contactNickName, " +
                    contactsTableName + ".contactStatusName";
            Logger2.logInfo("GroupsDataBaseHelper myQuery = "+myQuery);
            membersCursor=database.runRawQuery(myQuery);
            if(membersCursor != null && membersCursor.getCount() > 0)
            {
                Logger2.logInfo("GroupsDataBaseHelper getMembersListForGroup found membersCount = " + membersCursor.getCount());

                int contactIdColumn = membersCursor.getColumnIndex("memberContactId");
                int contactJidColumn = membersCursor.getColumnIndex("contactHost");
                int contactNickNameColumn = membersCursor.getColumnIndex("contactNickName");
                int contactNumberColumn = membersCursor.getColumnIndex("contactNumber");
                int contactNumberTypeColumn = membersCursor.getColumnIndex("contactNumberType");
                int contactTypeColumn = membersCursor.getColumnIndex("contactType");
                int contactStatusNameColumn = membersCursor.getColumnIndex("contactStatusName");
                int contactStatusMsgColumn = membersCursor.getColumnIndex("contactStatusMsg");
                int contactPhotoPathColumn = membersCursor.getColumnIndex("contactPhotoPath");
                int contactStatusPhotoPathColumn = membersCursor.getColumnIndex("contactStatusPhotoPath");
                int contactStatusPhotoColumn = membersCursor.getColumnIndex("contactStatusPhoto");
                int contactMemberActiveTypeColumn = membersCursor.getColumnIndex("memberActiveType");
              
               // Collects the local user's entry so it can be appended after all other members.
               Listing selff=null;
                for(int i=0;i<membersCursor.getCount();i++)
                {
                    membersCursor.moveToPosition(i);
                    
                    int activeType=membersCursor.getInt(contactMemberActiveTypeColumn);
                    // These are the values written by markSelfRemoved (7), markSelfPendingExit (8),
                    // markMemberRemoved, markMemberDeleted and markSelfLeft (9), and
                    // markMemberPendingRemove (10). Such rows stay in the table but are left out
                    // of the list.
                    if(activeType == 7 ||
                       activeType == 8 ||
                       activeType == 9 ||
                       activeType == 10)
                        continue;
                    
                    // Each remaining row becomes a Listing filled from both the member and the
                    // contact columns.
                    Listing listing=new Listing();
                    
                    listing.setContactId(membersCursor.getString(contactIdColumn));
                    listing.setHost(membersCursor.getString(contactJidColumn));
                    listing.setNickName(membersCursor.getString(contactNickNameColumn));
                    //Nickname
                    if(listing.getNickName() == null || listing.getNickName().equals("null")
                            || listing.getNickName().equals(""))
                        listing.setNickName(null);
                    listing.setFirstName(listing.getNickName());
                    //Phone Number
                    listing.setNumber(membersCursor.getString(contactNumberColumn));

                    listing.setNumberType(membersCursor.getString(contactNumberTypeColumn));
                    //Contact Type
                    listing.setContactType(membersCursor.getInt(contactTypeColumn));

                    // Status name and message turn a null or the text "null" into an empty string
                    // rather than null, unlike the nickname.
                    listing.setStatusName(membersCursor.getString(contactStatusNameColumn));
                    if(listing.getStatusName() == null || listing.getStatusName().equals("null"))
                        listing.setStatusName("");

                    listing.setStatusMessage(membersCursor.getString(contactStatusMsgColumn));
                    if(listing.getStatusMessage() == null || listing.getStatusMessage().equals("null"))
                        listing.setStatusMessage("");
                    
                    listing.setPhotoPath(membersCursor.getString(contactPhotoPathColumn));
                    listing.setStatusPhotoPath(membersCursor.getString(contactStatusPhotoPathColumn));

                    listing.setMemberActiveType(membersCursor.getInt(contactMemberActiveTypeColumn));

                    listing.setStatusPhoto(membersCursor.getBlob(contactStatusPhotoColumn));

                    Logger2.logInfo("GroupsDataBaseHelper getMembersListForGroup: i = "+i+" contactId = "+listing.getContactId()+" memberActiveType = "+listing.getMemberActiveType());
                    // getContactId comes from memberContactId, which upsertMember never stores as
                    // null, so equals is called on a non-null value. The local user's own entry is
                    // held back here.
                    if(listing.getContactId().equals(XMPPClient.getInstanse().getMyID()))
                        selff=listing;
                    else
                        members.add(listing);

                    Logger2.logInfo("GroupsDataBaseHelper getMembersListForGroup: i = "+i+" contactId = "+listing.getContactId()+" memberActiveType = "+listing.getMemberActiveType());
                }
                
                // For example, rows for self, B and C come out as B, C, self, keeping the query
                // order for everyone else.
                if(selff!=null)
                    members.add(selff);
            }
            
            membersCursor.close();
            return members;
        }
    }
    
    /**
     * Type 1 is also what resetMemberStatuses gives to members left at type 3.
     */
    public void markMemberAdmin(String groupId,String contactId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, contactId, 1);
        }
    }
    
    public void markMemberPendingAdmin(String groupId,String contactId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, contactId, 2);
        }
    }
    
    public void markAdminPendingProfile(String groupId,String contactId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, contactId, 3);
        }
    }

    /**
     * Type 10 both hides the member in getMembersForGroup and lists it in
     * getMembersPendingRemoval.
     */
    public void markMemberPendingRemove(String groupId,String contactId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, contactId, 10);
        }
    }
    
    /**
     * markMemberRemoved, markMemberDeleted and markSelfLeft all write type 9, so the stored state
     * cannot tell them apart.
     */
    public void markMemberRemoved(String groupId,String contactId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, contactId, 9);
        }
    }
    
    public void markMemberDeleted(String groupId,String contactId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, contactId, 9);
        }
    }
    
    /**
     * Member type 8 feeds getMembersPendingExit, and group type 18 is not read by any query in
     * this class.
     */
    public void markSelfPendingExit(String groupId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, XMPPClient.getInstanse().getMyID(), 8);
            changeGroupActiveType(groupId, 18);
        }
    }
    
    /**
     * Group type 17 makes the group show up in getExitedGroupIds. The local user's row is hidden
     * from member lists but not deleted.
     */
    public void markSelfRemoved(String groupId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, XMPPClient.getInstanse().getMyID(), 7);
            changeGroupActiveType(groupId, 17);
        }
    }
    
    /**
     * Differs from markSelfRemoved only in the member type, 9 instead of 7.
     */
    public void markSelfLeft(String groupId)
    {
        synchronized (this)
        {
            setMemberActiveType(groupId, XMPPClient.getInstanse().getMyID(), 9);
            changeGroupActiveType(groupId, 17);
        }
    }
    
    /**
     * Only updates. If the membership row does not exist, nothing is inserted and the zero row
     * count is only logged.
     */
    private void setMemberActiveType(String groupId, String contactId, int memerActiveType)
    {
        ContentValues values = new ContentValues();
        values.put("memberActiveType", memerActiveType);
        long updatedRowCount = database.updateRows(membersTableName,values,"memberGroupId=" + sqlLiteral(groupId) + " AND memberContactId=" + sqlLiteral(contactId));
        Logger2.logInfo("GroupsDataBaseHelper _changeMemberActiveTypeForGroup: groupId = "+groupId+" memberId = "+contactId+" updatedRowCount = "+updatedRowCount+" activeType = "+memerActiveType);
    }
    
    /**
     * Counts membership rows of every type, so a contact still held at a removed type such as 9 is
     * reported as being in a group. A null cursor is treated as zero rows.
     */
    public boolean isContactInNoGroup(String contactId)
    {
        synchronized (this)
        {
            int count=0;
            Cursor membersCursor=database.queryRows(membersTableName,"memberContactId=" + sqlLiteral(contactId),null);
            if(membersCursor != null)
            {
                count=membersCursor.getCount();
                membersCursor.close();
            }
            return count==0;
        }
    }
    
    /**
     * Scans the members table across all groups and returns each matching (groupId, memberId) pair
     * as a Category. No match gives an empty list.
     */
    private ArrayList<Category> getMembersByActiveType(int activeType)
    {
        ArrayList<Category> membersList = new ArrayList<Category>();
        Cursor membersCursor=database.queryRows(membersTableName,"memberActiveType ==  " + activeType,null);
        Logger2.logInfo("getMemberDetailsForActiveState: count = "+membersCursor.getCount()+" activeType = "+activeType);
        if(membersCursor.getCount() > 0)
        {
            membersCursor.moveToFirst();
            
            int groupIdColumn = membersCursor.getColumnIndex("memberGroupId");
            int contactIdColumn = membersCursor.getColumnIndex("memberContactId");
            
            for(int i=0;i<membersCursor.getCount();i++)
            {
                membersCursor.moveToPosition(i);
                
                String groupId = membersCursor.getString(groupIdColumn);
                String memberId = membersCursor.getString(contactIdColumn);
                Category listItem = new Category(groupId, memberId);
                Logger2.logInfo("getMemberDetailsForActiveState: groupId = "+groupId+" contactId = "+memberId);
                membersList.add(listItem);
            }
        }
        membersCursor.close();
        return membersList;
    }
    
    /**
     * Type 10 rows come from markMemberPendingRemove.
     */
    public ArrayList<Category> getMembersPendingRemoval()
    {
        synchronized (this)
        {
            return getMembersByActiveType(10);
        }
    }

    /**
     * Type 5 rows come from addInvitedMember.
     */
    public ArrayList<Category> getMembersPendingAdd()
    {
        synchronized (this)
        {
            return getMembersByActiveType(5);
        }
    }
    
    /**
     * Type 2 is written by markMemberPendingAdmin.
     */
    public ArrayList<Category> getMembersPendingAdmin()
    {
        synchronized (this)
        {
            return getMembersByActiveType(2);
        }
    }
 
    /**
     * Type 8 is written by markSelfPendingExit.
     */
    public ArrayList<Category> getMembersPendingExit()
    {
        synchronized (this)
        {
            return getMembersByActiveType(8);
        }
    }

    /**
     * Type 11 comes from addPendingGroup and saveGroupIcon. Each match is expanded with
     * getGroupWithMembers while this cursor is still open, so every result carries its member
     * list. A group that vanished in between is skipped.
     */
    public ArrayList<Playlist> getGroupsPendingCreate()
    {
        synchronized (this)
        {
            ArrayList<Playlist> groupsList = new ArrayList<Playlist>();
            Cursor groupsCursor=database.queryRows(groupsTableName,"groupActiveType ==  11",null);
            if(groupsCursor.getCount() > 0)
            {
                groupsCursor.moveToFirst();
                
                int groupIdColumn = groupsCursor.getColumnIndex("groupId");
                
                for(int i=0;i<groupsCursor.getCount();i++)
                {
                    groupsCursor.moveToPosition(i);
                    
                    String groupId = groupsCursor.getString(groupIdColumn);
                    Playlist groupDetails = getGroupWithMembers(groupId);
                    if(groupDetails!=null)
                        groupsList.add(groupDetails);
                    Logger2.logInfo("getPendingRemoveMemberDetails: groupId = "+groupId);
                }
            }
            groupsCursor.close();
            return groupsList;
        }
    }
    
    /**
     * Returns at most one group, the first type-15 row, with its members, or null when none is
     * queued. The query has no ORDER BY, so which group comes first is not fixed.
     */
    public Playlist getGroupPendingPhotoUpload()
    {
        synchronized (this)
        {
            Playlist groupDetails = null;
            Cursor groupsCursor=database.queryRows(groupsTableName,"groupActiveType ==  15",null);
            if(groupsCursor.getCount() > 0)
            {
                groupsCursor.moveToFirst();
                
                int groupIdColumn = groupsCursor.getColumnIndex("groupId");
                
                String groupId = groupsCursor.getString(groupIdColumn);
                groupDetails = getGroupWithMembers(groupId);
                Logger2.logInfo("getPendingPhotoUploadGroupDetails: groupId = "+groupId);
                
            }
            groupsCursor.close();
            return groupDetails;
        }
    }

    /**
     * Returns the first group whose two status columns differ, without members, or null when none
     * do. A group becomes pending through createGroup or resetProfilePicFailures and stops being
     * pending after updateGroupIconDownloaded or markProfilePicFailed.
     */
    public Playlist getGroupPendingPhotoDownload()
    {
        synchronized (this)
        {
            Playlist groupDetails = null;
            Cursor groupsCursor=database.queryRows(groupsTableName,"groupStatusTimeStamp !=  groupStatusUpdated",null);
            if(groupsCursor.getCount() > 0)
            {
                groupsCursor.moveToFirst();
                int groupIdColumn = groupsCursor.getColumnIndex("groupId");
                String groupId = groupsCursor.getString(groupIdColumn);
                groupDetails = getGroup(groupId);
                Logger2.logInfo("getPendingDownloadGroupPhoto: groupId = "+groupId);
            }
            groupsCursor.close();
            return groupDetails;
        }
    }
    
    /**
     * Returns only ids, for groups left at type 17 by markSelfRemoved or markSelfLeft.
     */
    public ArrayList<String> getExitedGroupIds()
    {
        synchronized (this)
        {
            ArrayList<String> groupsList = new ArrayList<String>();
            Cursor groupsCursor=database.queryRows(groupsTableName,"groupActiveType =  17",null);
            if(groupsCursor.getCount() > 0)
            {
                groupsCursor.moveToFirst();
                int groupIdColumn = groupsCursor.getColumnIndex("groupId");
                for(int i=0;i<groupsCursor.getCount();i++)
                {
                    groupsCursor.moveToPosition(i);
                    
                    String groupId = groupsCursor.getString(groupIdColumn);
                    groupsList.add(groupId);
                    Logger2.logInfo("getExitedGroupsList: groupId = "+groupId);
                }
            }
            groupsCursor.close();
            return groupsList;
        }
    }
    
    /**
     * Removes the group row and every membership row for that id, in two separate deletes.
     */
    public void deleteGroupEntries(String groupId)
    {
        synchronized (this)
        {
            long deletedRowsCount = database.deleteRows(groupsTableName,"groupId=" + sqlLiteral(groupId));
            Logger2.logInfo("GroupsDataBaseHelper  deleteGroupEntries: groupTableName deletedRowsCount = " + deletedRowsCount);
            deletedRowsCount = database.deleteRows(membersTableName,"memberGroupId=" + sqlLiteral(groupId));
            Logger2.logInfo("GroupsDataBaseHelper  deleteGroupEntries: membersGroupTableName deletedRowsCount = " + deletedRowsCount);
        }
    }

    /**
     * Callers here ignore the return value, which is -11 when a row changed and -12 when no group
     * matched.
     */
    private int changeGroupActiveType(String groupId,int activeType)
    {
        ContentValues values = new ContentValues();
        values.put("groupActiveType", activeType);
        long updatedRowCount = database.updateRows(groupsTableName,values,"groupId=" + sqlLiteral(groupId));
        Logger2.logInfo("GroupsDataBaseHelper _changeGroupActiveType: groupId = "+groupId+" updatedRowCount = "+updatedRowCount);
        return updatedRowCount > 0 ? -11 : -12;
    }
    
    /**
     * Returns -1 when the member has no row in that group. Otherwise it returns the stored
     * memberActiveType, including hidden states such as 9.
     */
    public int getMemberStatus(String groupId,String memberId)
    {
        synchronized (this)
        {
            int memerActiveType = -1;
            Cursor membersCursor=database.queryRows(membersTableName,"memberGroupId ==  " + sqlLiteral(groupId) + " AND memberContactId == " + sqlLiteral(memberId),null);
            Logger2.logInfo("getMemberDetailsForActiveState: count = "+membersCursor.getCount());
            if(membersCursor.getCount() > 0)
            {
                membersCursor.moveToFirst();
                int groupMemberColumn = membersCursor.getColumnIndex("memberActiveType");
                memerActiveType = membersCursor.getInt(groupMemberColumn);
            }
            membersCursor.close();
            Logger2.logInfo("GroupsDataBaseHelper getMemerStatusForGroup: groupId = "+groupId+" memberId = "+memberId+" staus = "+memerActiveType);
            return memerActiveType;
        }
    }
    
    /**
     * For this contact in every group, 3 (markAdminPendingProfile) becomes 1 (markMemberAdmin) and 6
     * (addPendingMember) becomes 4 (addMember). Other values are left unchanged.
     */
    public void resetMemberStatuses(String memberId)
    {
        synchronized (this)
        {
            ContentValues values = new ContentValues();
            values.put("memberActiveType", 1);
            // The two updates match disjoint sets of rows (3 and 6), so running them in either
            // order gives the same result.
            long updatedRowCount = database.updateRows(membersTableName,values,"memberActiveType==3 AND memberContactId=" + sqlLiteral(memberId));
            Logger2.logInfo("GroupsDataBaseHelper _changeMemberActiveTypeForGroup: memberId = "+memberId+" updatedRowCount = "+updatedRowCount+" MEMBER_ACTIVE_TYPE_ADMIN ");
            
            values = new ContentValues();
            values.put("memberActiveType", 4);
            updatedRowCount = database.updateRows(membersTableName,values,"memberActiveType==6 AND memberContactId=" + sqlLiteral(memberId));
            Logger2.logInfo("GroupsDataBaseHelper _changeMemberActiveTypeForGroup: memberId = "+memberId+" updatedRowCount = "+updatedRowCount+" MEMBER_ACTIVE_TYPE_ADDED_MEMBER_PENDING ");
        }
    }
    
    /**
     * Renames a locally created group to its new id in both tables. Writing the same timestamp
     * into groupStatusUpdated and groupStatusTimeStamp leaves no download pending, and type 15
     * instead of 13 queues the icon for getGroupPendingPhotoUpload.
     */
    public void markGroupActivated(String localGroupId,String groupId,long groupStatusTimeStamp,boolean needToUploadPic)
    {
        synchronized (this)
        {
            ContentValues groupsValues = new ContentValues();
            if(!needToUploadPic)
                groupsValues.put("groupActiveType", 13);
            else
                groupsValues.put("groupActiveType", 15);
            groupsValues.put("groupId", groupId);
            groupsValues.put("groupStatusUpdated", groupStatusTimeStamp);
            groupsValues.put("groupStatusTimeStamp", groupStatusTimeStamp);
            long updatedRowCount = database.updateRows(groupsTableName,groupsValues,"groupId=" + sqlLiteral(localGroupId));
            Logger2.logInfo("GroupsDataBaseHelper groupActived: newGroupId = "+groupId+" localGroupId = "+localGroupId+" updatedRowCount = "+updatedRowCount+" needToUploadPic = "+needToUploadPic);
            
            // Membership rows are keyed by group id, so they must also be moved. For example,
            // local id tmp1 becoming g42 turns every member row of tmp1 into one of g42, and an
            // unknown localGroupId changes no rows in either table.
            ContentValues membersValues = new ContentValues();
            membersValues.put("memberGroupId", groupId);
            updatedRowCount = database.updateRows(membersTableName,membersValues,"memberGroupId=" + sqlLiteral(localGroupId));
            Logger2.logInfo("GroupsDataBaseHelper groupActived: membersGroupTableName newGroupId = "+groupId+" localGroupId = "+localGroupId+" updatedRowCount = "+updatedRowCount);
            
        }
    }
}
