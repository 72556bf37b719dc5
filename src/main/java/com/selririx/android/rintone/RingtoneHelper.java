/*
 * Holds the chosen ringtone for the whole process, caching it in ringtoneUri and persisting it
 * through RingtoneDbHelper. getRingtoneUrl loads the value from the database on first use and
 * creates dbHelper, which setRingtone also uses, so getRingtoneUrl has to run before setRingtone.
 * A null URI is stored as silentMarker and turns the silent flag on.
 */
package com.selririx.android.rintone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selririx.sdk.Logger2;
import com.selririx.videocontrol.AppConfig;

public final class RingtoneHelper
{
    private static final RingtoneHelper INSTANCE = new RingtoneHelper();
    private Uri ringtoneUri =  null;
    private boolean silent = false;
    
    public final String silentMarker = "NULL_FOR_SILENCE";
    private RingtoneDbHelper dbHelper ;
    
    
    private Context context = null;
    private Uri savedUri = null;
    
  
    public RingtoneHelper()
    {
    	 
    }
    
    public boolean isSilent()
    {
    	return silent;
    }
    /**
     * Returns the cached URI string. The database is queried only while nothing is cached; after
     * that, the value changes only through setRingtone.
     */
    public   String getRingtoneUrl()
    {
        if(ringtoneUri == null)
        {
            String fetchedUri=null;
            dbHelper = new RingtoneDbHelper(context);
            fetchedUri = dbHelper.getSavedRingtone();
            if(fetchedUri !=null )
            {
            	// A stored reference to this bundled raw resource is replaced by the default ringtone.
            	if(fetchedUri.equals("android.resource://com.sliq.android.sliq/2131099656"))
            	{
            		setRingtone(AppConfig.getInstance(context).getDefaultRingtoneUri());
            		// The value is read again so fetchedUri holds the default that setRingtone
            		// just wrote.
            		fetchedUri = dbHelper.getSavedRingtone();
            	}
                // A stored silentMarker is still parsed into ringtoneUri, so the returned string
                // is the marker itself while silent is set.
                ringtoneUri = Uri.parse(fetchedUri);
               if (fetchedUri.equals(silentMarker))
					silent = true;
            }
            Logger2.logNotice("RingToneHelper initRingToneUrl fetched Uri = "+fetchedUri);
        
            savedUri = ringtoneUri;
            // With no stored value, the default is saved; this also sets ringtoneUri, which the
            // return below dereferences.
            if(savedUri==null){
            	setRingtone(AppConfig.getInstance(context).getDefaultRingtoneUri());}
        }
          return ringtoneUri.toString();
    }
    
    public void setRingtone(Uri uri)
    {
        ringtoneUri = uri;
        Logger2.logNotice("setting ringtone "+uri);
        String save = null; 
        if(uri !=null)
        {
            save = uri.toString();
        	silent = false;
        }
        else
        {
        	save = silentMarker;
        	silent = true;
        }
        Logger2.logNotice("RingToneHelper setRingTone saved ringtone "+save);
        Logger2.logNotice("RingToneHelper setRingTone saved isNullFromRingTone " +silent);
        // The row count chooses between updating row 1 and inserting a row. In an empty table the
        // insert gets id 1, the row that getSavedRingtone reads.
        Cursor chkCursor = dbHelper.getReadableDatabase().rawQuery("SELECT  * FROM RingTones", null);
        int rowCount = chkCursor.getCount();
        chkCursor.close();
        Logger2.logNotice("DBhelper : count " +rowCount);
        if(rowCount==1)
        {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // updating row
        ContentValues values = new ContentValues();
        values.put("name", "RINGTONE");
        values.put("ringtone", save);
 
        // updating row
        db.update("RingTones", values, "id = ?",
                new String[] { String.valueOf(1) });
        }
        else
        {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // inserting row
        ContentValues values = new ContentValues();
        values.put("name", "RINGTONE");
        values.put("ringtone", save);
 
        // inserting row
        db.insert("RingTones", null, values);    
        }
    	
    }
    	
    /**
     * The Context is replaced on every call and used for later database and AppConfig access.
     */
    public static RingtoneHelper getInstance(Context context)
    {
        INSTANCE.context = context;
        return INSTANCE;
    }        
}
