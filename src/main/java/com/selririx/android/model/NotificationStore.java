/*
 * Keeps live-stream notifications in one SQLite table through the DataStore helper. createTable
 * defines the columns, addNotification replaces any row for the same broadcaster, the mark methods
 * update status and seen flags, and getNotifications both prunes and reads. Reading makes two
 * passes over the table. The first deletes rows whose stored timestamp is seven days or more old;
 * the second returns the rest newest first and deletes ended streams that were already seen or
 * watched. The nine column index fields are shared state reloaded from each cursor before its rows
 * are read, so any new read loop must call loadColumnIndexes first.
 */
package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.sdk.Logger2;

import java.util.ArrayList;
import java.util.List;

public final class NotificationStore {
    /**
     * Cached cursor column positions; each is -1 until loadColumnIndexes runs, and getColumnIndex
     * also gives -1 for a column the cursor lacks.
     */
    private int idColumn;
    private int usernameColumn;
    private int broadcasterIdColumn;
    private int titleColumn;
    private int durationColumn;
    private int locationColumn;
    private int statusColumn;
    private int watchedColumn;
    private int seenColumn;
    private Context context;
    private String tableName;
    DataStore dbHelper;
    /**
     * Age limit in seconds (7 × 24 × 3600 = 604800), compared in getNotifications with current
     * epoch seconds minus the stored notiStreamDuration value.
     */
    private static final Long maxAge = 604800L;
    
    public NotificationStore(Context context, DataStore dbHelp) {
        this.idColumn = -1;
        this.usernameColumn = -1;
        this.broadcasterIdColumn = -1;
        this.titleColumn = -1;
        this.durationColumn = -1;
        this.locationColumn = -1;
        this.statusColumn = -1;
        this.watchedColumn = -1;
        this.seenColumn = -1;
        this.context = context;
        this.tableName = "sliq_live_notification";
        this.dbHelper = dbHelp;
    }
    
    public final void createTable(SQLiteDatabase writableDatabase) {
        if (this.tableName != null) {
            // The UNIQUE constraint allows one row per notiStreamId. notiStreamDuration is filled
            // from the profile's timestamp by addNotification and read back as epoch seconds in
            // getNotifications.
            writableDatabase.execSQL("CREATE TABLE " + this.tableName + "(notiStreamId VARCHAR(200),notiBroadcasterUsername VARCHAR(200),notiBroadcasterId VARCHAR(200),notiStreamTitle VARCHAR(1024),notiStreamDuration INTEGER,notiStreamLocation VARCHAR(1024),notiStreamStatus INTEGER,notiStreamWatched INTEGER,notiSeen INTEGER, " + "UNIQUE (notiStreamId))");
        }
    }
    
    public static void init() {
    }
    
    public final void clear() {
        // Only this method locks on the instance; the other methods call dbHelper without holding
        // it.
        synchronized (this) {
            this.dbHelper.clearTable(this.tableName);
        }
    }
    
    private void loadColumnIndexes(Cursor cursor) {
        this.idColumn = cursor.getColumnIndex("notiStreamId");
        this.usernameColumn = cursor.getColumnIndex("notiBroadcasterUsername");
        this.broadcasterIdColumn = cursor.getColumnIndex("notiBroadcasterId");
        this.titleColumn = cursor.getColumnIndex("notiStreamTitle");
        this.durationColumn = cursor.getColumnIndex("notiStreamDuration");
        this.locationColumn = cursor.getColumnIndex("notiStreamLocation");
        this.statusColumn = cursor.getColumnIndex("notiStreamStatus");
        this.watchedColumn = cursor.getColumnIndex("notiStreamWatched");
        this.seenColumn = cursor.getColumnIndex("notiSeen");
    }

    // Quotes a value as an SQL string literal for use in a where clause
    private static String quoted(String value) {
        // String.valueOf turns a null id into the text null, so a null argument is compared
        // against the quoted word, never against SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    public final void addNotification(SliqLiveUserProfile sliqLiveNotificationData) {
        Logger2.logNotice("DeleteNotification ---Add Notification to DB " + sliqLiveNotificationData.getTimeStamp());
        // Deleting the broadcaster's earlier rows first means this method leaves at most one row
        // per broadcaster; the insert below then adds the new stream.
        this.dbHelper.deleteRows(this.tableName, "notiBroadcasterId=" + quoted(sliqLiveNotificationData.getBroadcasterId()));
        ContentValues contentValues = new ContentValues();
        contentValues.put("notiStreamId", sliqLiveNotificationData.getStreamId());
        contentValues.put("notiBroadcasterUsername", sliqLiveNotificationData.getBroadcasterName());
        contentValues.put("notiBroadcasterId", sliqLiveNotificationData.getBroadcasterId());
        contentValues.put("notiStreamTitle", sliqLiveNotificationData.getTitle());
        // The profile timestamp is stored here, and getNotifications subtracts it from the current
        // time in seconds to age rows out.
        contentValues.put("notiStreamDuration", sliqLiveNotificationData.getTimeStamp());
        contentValues.put("notiStreamLocation", sliqLiveNotificationData.getLocation());
        contentValues.put("notiStreamStatus", sliqLiveNotificationData.getStreamStatus());
        contentValues.put("notiStreamWatched", sliqLiveNotificationData.getWatched());
        contentValues.put("notiSeen", sliqLiveNotificationData.getSeen());
        Logger2.logNotice("DeleteNotification ---Inserted Notification to DB .. Row Count " + this.dbHelper.insertRow(this.tableName, contentValues));
    }
    
    public final void markStreamEnded(SliqLiveUserProfile sliqLiveNotificationData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("notiStreamId", sliqLiveNotificationData.getStreamId());
        // Status 0 marks the stream as ended; getNotifications later deletes such a row once
        // notiSeen or notiStreamWatched is 1.
        contentValues.put("notiStreamStatus", 0);
        Logger2.logNotice("DeleteNotification ..... update noti to stream ended = " + sliqLiveNotificationData.getStreamId());
        Logger2.logNotice("SliqLiveNotification ---Inserted Notification to DB .. ROw Count " + this.dbHelper.updateRows(this.tableName, contentValues, "notiStreamId=" + quoted(sliqLiveNotificationData.getStreamId())));
    }
    
    public final List<SliqLiveUserProfile> getNotifications() {
        
        Cursor cursor = this.dbHelper.queryRows(this.tableName, null, null);
        // First pass purges aged rows. With a stored value of 1000 and a current time of 605800
        // seconds, the difference is 604800, which meets the >= test and deletes the row.
        if (cursor.getCount() > 0) {
            
            // Column indexes must be loaded before the first getLong or getString call, which
            // would otherwise use the -1 defaults.
            cursor.moveToPosition(0);
            loadColumnIndexes(cursor);
            do {
                
                long duration = cursor.getLong(this.durationColumn);
                long currentTimeMillis = System.currentTimeMillis() / 1000L;
                String id = cursor.getString(this.idColumn);
                Logger2.logNotice("SliqLiveNotification --- duration = " + duration + " curr time = " + currentTimeMillis);
                long l = currentTimeMillis - duration;
                if (l >= maxAge) {
                    Logger2.logNotice("SliqLiveNotification ---Deleted Notification = " + id);
                    this.dbHelper.deleteRows(this.tableName, "notiStreamId=" + quoted(id));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        List<SliqLiveUserProfile> notifications = new ArrayList<SliqLiveUserProfile>();
        // Second pass reads the rows that survived the purge, ordered by the stored timestamp with
        // the newest first.
        Cursor cursor2 = this.dbHelper.queryRows(this.tableName, null, "notiStreamDuration DESC");
        cursor2.moveToPosition(0);
        // On an empty table the do-while never runs and an empty list is returned.
        if (cursor2.getCount() > 0) {
            Logger2.logNotice("SliqLiveNotification --- Notification count = " + cursor2.getCount());
            loadColumnIndexes(cursor2);
            do {
                SliqLiveUserProfile notificationData = new SliqLiveUserProfile();
                String id2 = cursor2.getString(this.idColumn);
                notificationData.setStreamId(cursor2.getString(this.idColumn));
                notificationData.setBroadcasterId(cursor2.getString(this.broadcasterIdColumn));
                notificationData.setBroadcasterName(cursor2.getString(this.usernameColumn));
                notificationData.setTimeStamp(cursor2.getLong(this.durationColumn));
                notificationData.setLocation(cursor2.getString(this.locationColumn));
                notificationData.setStreamStatus(cursor2.getInt(this.statusColumn));
                notificationData.setTitle(cursor2.getString(this.titleColumn));
                notificationData.setWatched(cursor2.getInt(this.watchedColumn));
                notificationData.setSeen(cursor2.getInt(this.seenColumn));
                // An ended stream (status 0) that has been seen or watched is deleted instead of
                // returned. Every other row, whether live or unseen, goes into the list.
                if (cursor2.getInt(this.statusColumn) == 0 && (cursor2.getInt(this.seenColumn) == 1 || cursor2.getInt(this.watchedColumn) == 1)) {
                    Logger2.logNotice("DeleteNotification ..... streamId = " + id2);
                    this.dbHelper.deleteRows(this.tableName, "notiStreamId=" + quoted(id2));
                }
                else {
                    notifications.add(notificationData);
                }
            } while (cursor2.moveToNext());
        }
        cursor2.close();
        return notifications;
    }
    
    public final void markAllSeen() {
        ContentValues contentValues = new ContentValues();
        // A null where clause is passed, so the update targets every row in the table.
        contentValues.put("notiSeen", 1);
        this.dbHelper.updateRows(this.tableName, contentValues, null);
    }
    
    public final void markSeen(String s) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("notiSeen", 1);
        // Sets both notiSeen and notiStreamWatched to 1 for this stream, in two separate updates.
        // If the stream has ended, the next getNotifications deletes it.
        this.dbHelper.updateRows(this.tableName, contentValues, "notiStreamId=" + quoted(s));
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("notiStreamWatched", 1);
        this.dbHelper.updateRows(this.tableName, contentValues2, "notiStreamId=" + quoted(s));
    }
    
    public final int getUnseenCount() {
        int result = 0;
        // Counts rows whose notiSeen equals 0; a null cursor yields 0 and skips the log.
        Cursor rows = this.dbHelper.queryRows(this.tableName, "notiSeen=\"0\"", null);
        if (rows != null) {
            result = rows.getCount();
            rows.close();
            Logger2.logNotice("DeleteNotification Unseen Sliq live notfication count = " + result);
        }
        return result;
    }
}
