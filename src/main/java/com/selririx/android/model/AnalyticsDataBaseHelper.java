/*
 * Stores one analytics row per call id in a SQLite table whose name is passed in, and reads rows
 * back as StreamInfo objects. The schema is built by createTable on a fresh database or by
 * upgradeTable on an older one. Every other read and write goes through the DataStore given to the
 * constructor. A cached cursor over rows with a nonzero recharge balance, newest first, backs
 * getCount and getDetail, along with column indexes that readRecord uses. Writers refresh that
 * cursor only once it exists, public methods lock on the instance, and boolean flags are stored as
 * the text "true" or "false".
 */
package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

/**
 * Provides access to the sqlite table holding the analytics records of calls and wallet transactions.
 * 
 */
public final class AnalyticsDataBaseHelper
{
    /**
     * Cursor to the transactions query result set.
     */
    private Cursor cursor = null;

    /**
     * Total number of transactions.
     */
    private int transactionCount = 0;

    /**
     * Column positions taken from the most recently cached cursor by cacheColumnIndexes, -1 until
     * a cursor has been seen; readRecord reads through these fields, so they must match whichever
     * cursor it is given.
     */
    private int callIdIndex = -1;
    private int detectedAmountIndex = -1;
    private int walletBalanceIndex = -1;
    private int rechargeBalanceIndex = -1;
    private int timeStampIndex = -1;
    private int transactionIdIndex = -1;
    private int connectionTimeIndex = -1;
    private int networkTypeIndex = -1;
    private int averageBitrateIndex = -1;
    private int disconnectReasonIndex = -1;
    private int isP2PIndex = -1;
    private int videoDurationIndex = -1;
    private int isSentXmppIndex = -1;
    private int isSentWebXmppIndex = -1;
    private int callIpIndex = -1;
    private int uploadKbpsIndex = -1;
    private int downloadKbpsIndex = -1;
    private int bannerAdCountIndex = -1;
    private int interstitialRequestedIndex = -1;
    private int reconnectCountIndex = -1;
    private int cellularNameIndex = -1;

    /**
     * Runs every query, insert and update outside schema setup; it must be non-null before any
     * data method is called, since each one dereferences it.
     */
    private DataStore store = null;

    public String accountId;
    /**
     * Becomes true only when upgradeTable runs the step that adds the call IP and kbps columns,
     * and stays false otherwise.
     */
    public boolean upgraded = false;

    /**
     * Taken from the constructor's callUri and concatenated directly into every SQL statement; the
     * schema methods do nothing when it is null.
     */
    private String tableName;
    private Context context;

    /**
     * Only stores its arguments; no database work happens until a schema or data method is called.
     */
    public AnalyticsDataBaseHelper(Context context, String userKey, String callUri, DataStore dbStore)
    {
        Logger2.logInfo("AnalyticsDataBaseHelper enter here AnalyticsDataBaseHelper");

        accountId = userKey;

        tableName = callUri;
        this.context = context;
        store = dbStore;
    }

    /**
     * Creates the schema.
     * 
     * @param db
     */
    public final void createTable(SQLiteDatabase db)
    {
        // With a null table name no table is created and the call does nothing.
        if (tableName != null)
        {
            // Defines all 21 columns at once, the same set the upgrade steps reach in stages; the
            // UNIQUE constraint on analyticsCallId matches the one-row-per-call rule that
            // insertRecord also checks before inserting.
            String createCallLogs = "CREATE TABLE " + tableName + "(" + "analyticsCallId VARCHAR(30)," + "analyticsDetectedAmount REAL," + "analyticsWalletBalance REAL," + "analyticsRechargeBalance REAL," + "analyticsTransationId VARCHAR(100)," + "analyticsTimeStamp INTEGER," + "analyticsConnectionTime INTEGER," + "analyticsNetworkType VARCHAR(30)," + "analyticsAverageBitrate INTEGER," + "analyticsDisonnectReason VARCHAR(30)," + "analyticsIsP2P VARCHAR(10)," + "analyticsVideoDuration INTEGER," + "analyticsIsSentXMPP VARCHAR(10)," + "analyticsIsSentWebXMPP VARCHAR(10)," + "analyticsCallIP VARCHAR(30),"
                    + "analyticsUploadKbps VARCHAR(30)," + "analyticsDownloadKbps VARCHAR(30)," + "analyticsBannerAdCount INTEGER," + "analyticsIsInterstitialRequested VARCHAR(10),"+ "analyticsReconnectCount INTEGER," + "analyticsCellularName VARCHAR(30),"+ " UNIQUE (analyticsCallId))";

            db.execSQL(createCallLogs);
        }
    }

    /**
     * The blocks below each cover one version boundary and are not exclusive, so a jump runs every
     * step it crosses; for example, oldVersion 3 to newVersion 11 skips the table creation but
     * runs the three ALTER blocks in order.
     */
    public final void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        if ((newVersion > 2) && (oldVersion <= 2) && (tableName != null))
        {

            Logger2.logInfo("creating table for analytics");

            // Creates a 14-column layout that the later steps extend; going from version 2 or
            // earlier to 11 or later, the following blocks add the remaining 7 columns, reaching
            // the same column set as createTable.
            String createCallLogs = "CREATE TABLE " + tableName + "(" + "analyticsCallId VARCHAR(30)," + "analyticsDetectedAmount REAL," + "analyticsWalletBalance REAL," + "analyticsRechargeBalance REAL," + "analyticsTransationId VARCHAR(100)," + "analyticsTimeStamp INTEGER," + "analyticsConnectionTime INTEGER," + "analyticsNetworkType VARCHAR(30)," + "analyticsAverageBitrate INTEGER," + "analyticsDisonnectReason VARCHAR(30)," + "analyticsIsP2P VARCHAR(10)," + "analyticsVideoDuration INTEGER," + "analyticsIsSentXMPP VARCHAR(10)," + "analyticsIsSentWebXMPP VARCHAR(10),"
                    + " UNIQUE (analyticsCallId))";

            database.execSQL(createCallLogs);

        }

        // Adds the call IP and upload and download speed columns to a database at version 4 or
        // earlier.
        if ((newVersion > 4) && (oldVersion <= 4) && (tableName != null))
        {
            Logger2.logInfo("AnalyticsDataBaseHelper onUpgrade for " + tableName);

            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "analyticsCallIP VARCHAR(30)");
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "analyticsUploadKbps VARCHAR(30)");
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "analyticsDownloadKbps VARCHAR(30)");

            upgraded = true;
        }

        if ((newVersion > 5) && (oldVersion <= 5) && (tableName != null))
        {
            Logger2.logInfo("AnalyticsDataBaseHelper onUpgrade for " + tableName);

            // Adds the banner ad count and interstitial flag columns when the upgrade crosses past
            // version 5.
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "analyticsBannerAdCount VARCHAR(30)");
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "analyticsIsInterstitialRequested VARCHAR(10)");
        }
        if ((newVersion > 10) && (oldVersion <= 10) && (tableName != null))
        {
            Logger2.logInfo("AnalyticsDataBaseHelper onUpgrade for " + tableName +" newVersion = "+newVersion);

            // Adds the reconnect count and cellular name columns when the upgrade crosses past
            // version 10.
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "analyticsReconnectCount INTEGER");
            database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "analyticsCellularName VARCHAR(30)");
        }
    }

    /**
     * Builds a single-quoted SQL string literal, doubling any embedded quotes.
     */
    private static String quote(String value)
    {
        // String.valueOf turns a null into the text null, so a null id still yields a quoted
        // literal; for example, O'Brien becomes 'O''Brien'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Utility method that transforms this object into a ContentValues map.
     * 
     * @param analysticLogs
     *            record to convert
     * @return ContentValues containing the data
     */
    private static ContentValues toContentValues(StreamInfo analysticLogs)
    {
        // Keys are the table's column names; the three boolean fields go in as the text from
        // Boolean.toString, which readRecord later compares against "true".
        ContentValues values = new ContentValues();
        values.put("analyticsCallId", analysticLogs.getCallId());
        values.put("analyticsDetectedAmount", analysticLogs.getDetectedAmount());
        values.put("analyticsWalletBalance", analysticLogs.getWalletBalance());
        values.put("analyticsRechargeBalance", analysticLogs.getRechargeBalance());
        values.put("analyticsTimeStamp", analysticLogs.getTimestamp());
        values.put("analyticsTransationId", analysticLogs.getTransactionId());
        values.put("analyticsConnectionTime", analysticLogs.getConnectionTime());
        values.put("analyticsNetworkType", analysticLogs.getNetworkType());
        values.put("analyticsAverageBitrate", analysticLogs.getAverageBitrate());
        values.put("analyticsDisonnectReason", analysticLogs.getDisconnectReason());
        values.put("analyticsIsP2P", Boolean.toString(analysticLogs.isP2p()));
        values.put("analyticsVideoDuration", analysticLogs.getVideoDuration());
        values.put("analyticsIsSentXMPP", Boolean.toString(analysticLogs.isSentXmpp()));
        values.put("analyticsIsSentWebXMPP", Boolean.toString(analysticLogs.isSentWebXmpp()));
        values.put("analyticsCallIP", analysticLogs.getCallIp());
        values.put("analyticsUploadKbps", analysticLogs.getUploadKbps());
        values.put("analyticsDownloadKbps", analysticLogs.getDownloadKbps());
        values.put("analyticsBannerAdCount", analysticLogs.getBannerAdCount());
        values.put("analyticsIsInterstitialRequested", Boolean.toString(analysticLogs.isInterstitialRequested()));
        values.put("analyticsReconnectCount", analysticLogs.getReconnectCount());
        values.put("analyticsCellularName", analysticLogs.getCellularName());
        return values;
    }

    /**
     * Sets the column index based on the columns returned in the cursor. Uses -1 as sentinels to
     * signify that we don't have the setting for that column.
     * 
     * @param cursor
     */
    private void cacheColumnIndexes(Cursor cursor)
    {
        // A null cursor leaves every cached index as it was.
        if (cursor != null)
        {
            // getColumnIndex returns -1 for a column the cursor lacks, so any of these fields can
            // be -1 if the query result has no such column.
            callIdIndex = cursor.getColumnIndex("analyticsCallId");
            detectedAmountIndex = cursor.getColumnIndex("analyticsDetectedAmount");
            walletBalanceIndex = cursor.getColumnIndex("analyticsWalletBalance");
            rechargeBalanceIndex = cursor.getColumnIndex("analyticsRechargeBalance");
            timeStampIndex = cursor.getColumnIndex("analyticsTimeStamp");
            transactionIdIndex = cursor.getColumnIndex("analyticsTransationId");
            connectionTimeIndex = cursor.getColumnIndex("analyticsConnectionTime");
            networkTypeIndex = cursor.getColumnIndex("analyticsNetworkType");
            averageBitrateIndex = cursor.getColumnIndex("analyticsAverageBitrate");
            disconnectReasonIndex = cursor.getColumnIndex("analyticsDisonnectReason");
            isP2PIndex = cursor.getColumnIndex("analyticsIsP2P");
            videoDurationIndex = cursor.getColumnIndex("analyticsVideoDuration");
            isSentXmppIndex = cursor.getColumnIndex("analyticsIsSentXMPP");
            isSentWebXmppIndex = cursor.getColumnIndex("analyticsIsSentWebXMPP");
            callIpIndex = cursor.getColumnIndex("analyticsCallIP");
            downloadKbpsIndex = cursor.getColumnIndex("analyticsDownloadKbps");
            uploadKbpsIndex = cursor.getColumnIndex("analyticsUploadKbps");
            interstitialRequestedIndex = cursor.getColumnIndex("analyticsIsInterstitialRequested");
            bannerAdCountIndex = cursor.getColumnIndex("analyticsBannerAdCount");
            interstitialRequestedIndex = cursor.getColumnIndex("analyticsIsInterstitialRequested");
            reconnectCountIndex = cursor.getColumnIndex("analyticsReconnectCount");
            cellularNameIndex = cursor.getColumnIndex("analyticsCellularName");
        }
       
    }

    /**
     * Reads a record from the given position of the database cursor.
     * 
     * @return the object from the database.
     */
    private StreamInfo readRecord(Cursor cursor, int postion)
    {
        // Stays null when the cursor is null, the position is at or past the row count, or the
        // move fails; callers must handle a null result.
        StreamInfo callLogs = null;
         
        if (cursor != null)
        {
        	// For a cursor of 3 rows, positions 0 to 2 pass this check and 3 is logged as invalid;
        	// a negative position passes here but is rejected when moveToPosition returns false.
        	if(cursor.getCount() > postion)
        	{
        		if (cursor.moveToPosition(postion))
                {

                    callLogs = new StreamInfo();
                    callLogs.setCallId(cursor.getString(callIdIndex));
                    callLogs.setDetectedAmount(cursor.getFloat(detectedAmountIndex));
                    callLogs.setWalletBalance(cursor.getFloat(walletBalanceIndex));
                    callLogs.setRechargeBalance(cursor.getFloat(rechargeBalanceIndex));
                    callLogs.setTimestamp(cursor.getLong(timeStampIndex));
                    callLogs.setTransactionId(cursor.getString(transactionIdIndex));
                    callLogs.setConnectionTime(cursor.getInt(connectionTimeIndex));
                    callLogs.setNetworkType(cursor.getString(networkTypeIndex));
                    callLogs.setAverageBitrate(cursor.getInt(averageBitrateIndex));
                    callLogs.setDisconnectReason(cursor.getString(disconnectReasonIndex));
                    // Set when any text flag cannot be read, for example when a null column value
                    // makes equals throw; the record is then written back so the flag columns hold
                    // real text on the next read.
                    boolean xmppFixRequired = false;

                    try
                    {
                        // Only the exact text "true" counts as true; any other text becomes false.
                        callLogs.setP2p(cursor.getString(isP2PIndex).equals("true"));
                    }
                    catch (Exception e)
                    {
                        Logger2.logInfo("exception comming here for setP2P");
                        callLogs.setP2p(false);
                        xmppFixRequired = true;
                    }

                    callLogs.setVideoDuration(cursor.getInt(videoDurationIndex));
                    try
                    {
                        callLogs.setSentXmpp(cursor.getString(isSentXmppIndex).equals("true"));
                    }
                    catch (Exception e)
                    {
                        Logger2.logInfo("exception comming here for setSentXMPP");
                        callLogs.setSentXmpp(false);
                        xmppFixRequired = true;
                    }
                    try
                    {
                        callLogs.setSentWebXmpp(cursor.getString(isSentWebXmppIndex).equals("true"));
                    }
                    catch (Exception e)
                    {
                        Logger2.logInfo("exception comming here for analyticsIsSentWebXMPPIndex");
                        callLogs.setSentWebXmpp(false);
                        xmppFixRequired = true;
                    }
                    callLogs.setCallIp(cursor.getString(callIpIndex));
                    callLogs.setDownloadKbps(cursor.getString(downloadKbpsIndex));
                    callLogs.setUploadKbps(cursor.getString(uploadKbpsIndex));
                    callLogs.setBannerAdCount(cursor.getInt(bannerAdCountIndex));
                    
                    callLogs.setReconnectCount(cursor.getInt(reconnectCountIndex));
                    String cellularName = cursor.getString(cellularNameIndex);
                    // Leaves the StreamInfo's own cellular name as it is when the column is null,
                    // empty or the literal text null.
                    if ((cellularName != null) && (cellularName.length()>0) && (!cellularName.equals("null")))
                    	callLogs.setCellularName(cellularName);
                    
                    try
                    {
                        callLogs.setInterstitialRequested(cursor.getString(interstitialRequestedIndex).equals("true"));
                    }
                    catch (Exception e)
                    {
                        Logger2.logInfo("exception comming here for setRequestInterstitialDownload");
                        callLogs.setInterstitialRequested(false);
                        xmppFixRequired = true;
                    }
                    // updateDetail writes the record back with the defaulted flags; it locks on
                    // this same instance, which a caller such as getDetail already holds, and Java
                    // monitors are reentrant, so the nested lock does not block.
                    if (xmppFixRequired == true)
                    {
                        Logger2.logInfo("exception came fixing to avoid next time for callId = " + callLogs.getCallId());
                        updateDetail(callLogs);
                    }

                    Logger2.logInfo("AnalyticsDataBaseHelper analytic details for postion " + Integer.toString(postion));
                    Logger2.logInfo("AnalyticsDataBaseHelper analytic details : ID = " + callLogs.getCallId());
                }
                else
                {
                    Logger2.logInfo("AnalyticsDataBaseHelper Failed to move postion " + Integer.toString(postion) + " out of " + Integer.toString(cursor.getCount()));
                }
        	}
        	else
        	{
        		Logger2.logInfo("AnalyticsDataBaseHelper Invalid postion " + Integer.toString(postion) + " out of " + Integer.toString(cursor.getCount()));
        	}
            
        }
        return callLogs;
    }

    /**
     * Returns insertRecord's code under the instance lock: 0 when inserted, -1 when the call id is
     * already present, -4 when the insert fails.
     */
    public final int insertDetail(StreamInfo callLogs)
    {
        synchronized (this)
        {
            return (insertRecord(callLogs));
        }
    }

    private int insertRecord(StreamInfo callLogs)
    {
        // -4 is what remains when the insert returns a negative row id.
        int response = -4; 
        // check record for the same callId is exist or not
        Cursor existCursor = store.queryRows(tableName, "analyticsCallId=" + quote(callLogs.getCallId()), null);
        // One row per call id: an existing row is left untouched and -1 is returned without
        // writing.
        if (existCursor.getCount() > 0)
        {
            existCursor.close();
            Logger2.logInfo("AnalyticsDataBaseHelper already this call is there");
            return -1;
        }
        else
        {
            existCursor.close();
            ContentValues values = toContentValues(callLogs);
            long rowId = store.insertRow(tableName, values);
            Logger2.logInfo("AnalyticsDataBaseHelper addAnalyticsDetail: callId = " + callLogs.getCallId() + " rowID = " + rowId);

            // Builds the cached cursor only when none exists yet; an existing cursor is left as it
            // is.
            if (cursor == null)
            {
                refreshCursor();
            }
            if (rowId > -1)
            {
                response = 0;
            }
        }
        
        return response;
    }

    /**
     * Inserts or updates a record
     * 
     * @param callLogs
     */
    public final int updateDetail(StreamInfo callLogs)
    {
        // Returns -11 when at least one row was updated and -12 when the update touched none; for
        // an unknown call id it returns insertRecord's code instead (0, -1 or -4).
        synchronized (this)
        {
            int update = -12; // fail

            // check record for the same callId is exist or not
            Cursor existCursor = store.queryRows(tableName, "analyticsCallId=" + quote(callLogs.getCallId()), null);
            // An absent call id goes to insertRecord, which checks for the id again before
            // inserting.
            if (existCursor.getCount() == 0)
            {
                // if not exist addRecord.
                existCursor.close();
                Logger2.logInfo("AnalyticsDataBaseHelper this record is not exist, so going add record");
                return (insertRecord(callLogs));
            }
            else
            {

                existCursor.close();
                ContentValues values = toContentValues(callLogs);
                // Overwrites every column from the StreamInfo, including the flags and balances,
                // on the row matching the call id.
                int updatedRowCount = store.updateRows(tableName, values, "analyticsCallId=" + quote(callLogs.getCallId()));
                Logger2.logInfo("AnalyticsDataBaseHelper updateAnalyticDetail: callId = " + callLogs.getCallId() + " updatedRowCount = " + updatedRowCount);
                if (cursor == null)
                {
                    refreshCursor();
                }
                if (updatedRowCount > 0)
                {
                    update = -11; // updated
                }
            }
            return update;
        }
    }

    /**
     * Gets the record at the given position.
     * 
     * @return
     */
    public final StreamInfo getDetail(int postion)
    {
        Logger2.logInfo("AnalyticsDataBaseHelper enter position = " + postion);
        synchronized (this)
        {
            // Positions index only the cached cursor's rows, those with a nonzero recharge balance
            // ordered newest first, so position 0 is the most recent such row.
            if (cursor == null)
            {
                refreshCursor();
            }
            return readRecord(cursor, postion);
        }
    }

    /**
     * Queries the database for transactions
     */
    private int refreshCursor()
    {
        // Closes the previous cursor before the re-query so it is not left open.
        if (cursor != null)
        {
            cursor.close();
        }
        // skip records with a recharge balance of 0
        cursor = store.queryRows(tableName, "analyticsRechargeBalance!=\"0\"", "analyticsTimeStamp DESC");
        // The query keeps rows whose recharge balance is not 0, ordered by timestamp with the
        // newest first; the column indexes are re-cached from this cursor, and the count is its
        // row count, or 0 when the store returns null.
        if (cursor != null)
        {
            cacheColumnIndexes(cursor);
            transactionCount = cursor.getCount();

        }
        else
        {
            transactionCount = 0;
        }
        Logger2.logInfo("analyticsTransationsCount = " + transactionCount);
        return transactionCount;
    }

    /**
     * Finds the total number of transactions.
     * 
     * @return number of transactions in the database.
     */
    public final int getCount()
    {
        // An empty or missing cursor is re-queried on each call, so rows added since then are
        // counted; a non-empty cached cursor is reported without re-querying.
        synchronized (this)
        {
            int transationCount = 0;
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    transationCount = cursor.getCount();
                }
                else
                {
                    transationCount = refreshCursor();
                }
            }
            else
            {
                transationCount = refreshCursor();
            }
            return transationCount;

        }
    }

    /**
     * 
     * make sent detail xmpp as true
     * 
     * @param callId
     */

    public final void markSentXmpp(String callId)
    {
        // Sets the XMPP-sent flag only when the call id exists, and an unknown id changes nothing;
        // the cached cursor is refreshed only if it was already built.
        synchronized (this)
        {
            ContentValues values = new ContentValues();

            // check record is there
            Cursor existCursor = store.queryRows(tableName, "analyticsCallId=" + quote(callId), null);
            if (existCursor.getCount() > 0)
            {
                Logger2.logInfo("AnalyticsDataBaseHelper found analatic with callId = " + callId);

                existCursor.moveToPosition(0);
                values.put("analyticsIsSentXMPP", Boolean.toString(true));
                store.updateRows(tableName, values, "analyticsCallId=" + quote(callId));

                if (cursor != null)
                {
                    refreshCursor();
                }
            }
            existCursor.close();
        }
    }

    /**
     * Follows the same steps as markSentXmpp, but writes the web XMPP flag column.
     */
    public final void markSentWebXmpp(String callId)
    {
        synchronized (this)
        {
            ContentValues values = new ContentValues();

            // check record is there
            Cursor existCursor = store.queryRows(tableName, "analyticsCallId=" + quote(callId), null);
            if (existCursor.getCount() > 0)
            {
                Logger2.logInfo("AnalyticsDataBaseHelper found analatic with callId = " + callId);

                existCursor.moveToPosition(0);
                values.put("analyticsIsSentWebXMPP", Boolean.toString(true));
                store.updateRows(tableName, values, "analyticsCallId=" + quote(callId));

                if (cursor != null)
                {
                    refreshCursor();
                }
            }
            existCursor.close();
        }
    }

    /**
     * 
     * reset all xmpp status
     * 
     */
    public final synchronized void resetXmppStatus()
    {
        // Sets every row whose XMPP flag is the text false to true, so getUnsentXmppDetail no
        // longer returns those rows; rows holding null or other text do not match the filter.
        Logger2.logInfo("AnalyticsDataBaseHelper resetAnalaticXmppStatus called");
        ContentValues values = new ContentValues();
        values.put("analyticsIsSentXMPP", "true");
        store.updateRows(tableName, values, "analyticsIsSentXMPP=\"false\"");

        if (cursor != null)
        {
            refreshCursor();
        }
    }

  

    /**
     * 
     * Stores the wallet balance of a transaction, adding a row when neither the call nor the transaction is known.
     * 
     * @return the recharge balance, or 0 if the transaction was already stored
     */
    public final float updateWalletBalance(String callId, float walletBalance, float rechargeBalance, String transationId, long timeStamp)
    {
        // Both lookups run before any write, so they see the prior state. A known call id updates
        // that row and returns rechargeBalance, unless the transaction id was already stored,
        // which returns 0. An unknown call with a new transaction inserts a row and returns
        // rechargeBalance. An unknown call with a stored transaction writes nothing and returns 0.
        // Example: a known call, an unseen transaction and a recharge of 50 update the row and
        // return 50.
        synchronized (this)
        {
            ContentValues walletEntry = new ContentValues();

            // check record is there
            Cursor existCursor = store.queryRows(tableName, "analyticsCallId=" + quote(callId), null);
            Cursor existCursor2 = store.queryRows(tableName, "analyticsTransationId=" + quote(transationId), null);

            if (existCursor.getCount() > 0)
            {
                existCursor.moveToPosition(0);

                Logger2.logInfo("from server transationId = " + transationId + " db transationId " + existCursor.getString(existCursor.getColumnIndex("analyticsTransationId")));
                // Marks the row as sent over web XMPP together with the new balances, so
                // getUnsentWebXmppDetail no longer returns it.
                walletEntry.put("analyticsIsSentWebXMPP", Boolean.toString(true));
                walletEntry.put("analyticsWalletBalance", walletBalance);
                walletEntry.put("analyticsRechargeBalance", rechargeBalance);
                walletEntry.put("analyticsTimeStamp", timeStamp);
                walletEntry.put("analyticsTransationId", transationId);
                store.updateRows(tableName, walletEntry, "analyticsCallId=" + quote(callId));
                if (cursor != null)
                {
                    refreshCursor();
                }

                if (existCursor2.getCount() > 0)
                {
                    Logger2.logInfo("already added in db prv");
                    rechargeBalance = 0.0f;
                }
            }
            else if (existCursor2.getCount() == 0)
            {
                StreamInfo callLogs = new StreamInfo(transationId, 0, 0, "N/A", 0, "Normal", false, 0, "", "", "", 0, false);
                // Both sent flags are set to true so the new row is never returned by the two
                // unsent queries; the balances, timestamp and transaction id come from the
                // arguments.
                callLogs.setSentXmpp(true);
                callLogs.setSentWebXmpp(true);
                callLogs.setWalletBalance(walletBalance);
                callLogs.setRechargeBalance(rechargeBalance);
                callLogs.setTimestamp(timeStamp);
                callLogs.setTransactionId(transationId);
                // rechargeBalance is returned whether or not the insert succeeds; the cursor is
                // refreshed only on success (code 0) and only if it was already built.
                if (insertRecord(callLogs) == 0)
                {
                    Logger2.logInfo("New row is added for wallet means this is manual recharge");
                    if (cursor != null)
                    {
                        refreshCursor();
                    }

                }

            }
            else
            {
                Logger2.logInfo("row is there for wallet means not required add into db");
                rechargeBalance = 0.0f;
            }
            // Both lookup cursors are closed on every path before returning.
            existCursor2.close();
            existCursor.close();
            return rechargeBalance;
        }

    }

    /**
     * Returns the first row whose XMPP flag is the text false, with no ordering requested, or null
     * when there is none. The call id is then passed through resolveCallId on the XMPPClient
     * singleton outside the lock, so the returned id can differ from the stored one.
     */
    public final StreamInfo getUnsentXmppDetail()
    {
        StreamInfo callLogsDetail = null;

        synchronized (this)
        {

            Cursor existCursor = store.queryRows(tableName, "analyticsIsSentXMPP=\"false\"", null);
            if (existCursor.getCount() > 0)
            {
                // readRecord reads through the shared index fields, so they are reset from this
                // cursor first; this also replaces the indexes cached for the main cursor.
                cacheColumnIndexes(existCursor);
                callLogsDetail = readRecord(existCursor, 0);
            }

            existCursor.close();
        }

        if (callLogsDetail != null)
        {
            callLogsDetail.setCallId(XMPPClient.getInstanse().friendsDataBase.accountTable.resolveCallId(callLogsDetail.getCallId()));
        }
        return callLogsDetail;
    }

   

    /**
     * Follows the same steps as getUnsentXmppDetail, but filters on the web XMPP flag column.
     */
    public final StreamInfo getUnsentWebXmppDetail()
    {
        StreamInfo callLogsDetail = null;

        synchronized (this)
        {

            Cursor existCursor = store.queryRows(tableName, "analyticsIsSentWebXMPP=\"false\"", null);
            if (existCursor.getCount() > 0)
            {
                cacheColumnIndexes(existCursor);
                callLogsDetail = readRecord(existCursor, 0);
            }

            existCursor.close();
        }

        if (callLogsDetail != null)
        {
            callLogsDetail.setCallId(XMPPClient.getInstanse().friendsDataBase.accountTable.resolveCallId(callLogsDetail.getCallId()));
        }
        return callLogsDetail;
    }

   

}
