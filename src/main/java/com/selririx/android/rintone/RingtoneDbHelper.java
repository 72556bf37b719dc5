/*
 * Stores the chosen ringtone as text in a SQLite table. getSavedRingtone reads the ringtone column
 * of the row whose id is 1. onUpgrade drops and rebuilds the table, so a version change discards
 * the stored value.
 */
package com.selririx.android.rintone;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selririx.sdk.Logger2;

public final class RingtoneDbHelper extends SQLiteOpenHelper
{
 // All Static variables
 // Database Version
   private static final int DATABASE_VERSION = 2;
 
   // Database Name
   private static final String DATABASE_NAME = "RingToneDB";
 
   // Ringtones table name
   private static final String TABLE_RINGTONES = "RingTones";
 
   // Ringtones Table Columns names
   private static final String KEY_ID = "id";
   private static final String KEY_RINGTONENAME = "name";
   private static final String KEY_RINGTONEURI = "ringtone";
   
   //constructor
   public RingtoneDbHelper(Context context) 
   {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }
 
   // Creating Tables
   @Override
   public void onCreate(SQLiteDatabase db)
   {
  
       // Because id is an INTEGER PRIMARY KEY, SQLite assigns it when a row is inserted without
       // one, and the first row in an empty table gets id 1.
       String CREATE_RINGTONE_TABLE = "CREATE TABLE " + TABLE_RINGTONES + "("
               + KEY_ID + " INTEGER PRIMARY KEY," + KEY_RINGTONENAME + " TEXT,"
               + KEY_RINGTONEURI + " TEXT" + ")";

       db.execSQL(CREATE_RINGTONE_TABLE);
   }
 
   // Upgrading database
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {
       // Drop older table if existed
       db.execSQL("DROP TABLE IF EXISTS " + TABLE_RINGTONES);
 
       // Create tables again
       onCreate(db);
   }
  
   
   public String getSavedRingtone()
   {
	   String ringtone=null;
	    SQLiteDatabase db = this.getReadableDatabase();
	 
	    // Only the row with id 1 is read; if that row is missing, ringtone stays null and null is
	    // returned.
	    Cursor cursor = db.query(TABLE_RINGTONES, new String[] {KEY_ID,
	            KEY_RINGTONENAME,KEY_RINGTONEURI}, KEY_ID + "=?",
	            new String[] {"1"}, null, null, null, null);
	    
	    if (cursor != null && cursor.getCount()>0)
	    	{
	    	cursor.moveToPosition(0);
	        
			// The column is looked up by name, so the result does not depend on the order of the
			// projection above.
			int urinameCoulmnID = 	cursor.getColumnIndex(KEY_RINGTONEURI);
			Logger2.logNotice("DBhelper : ringtone "+cursor.getString(urinameCoulmnID));
	        ringtone = cursor.getString(urinameCoulmnID);
	    	}
	    
	       
	    if (cursor != null)
	    	cursor.close();
	    return ringtone;
   }
      

}
