/*
 * Stores infotainment video rows for one SQLite table, keyed by a unique video id and grouped by a
 * category name, and reconciles them with lists fetched elsewhere. syncCategoryIds makes the
 * stored ids of a category match a plain id list, inserting placeholder rows, while syncVideos
 * makes them match a list of full videos, updating rows in place. Both delete rows that are no
 * longer listed, together with any downloaded file. Readers turn the same rows into
 * InfotainmentVideo objects, counts or flags. Most methods that touch the table lock on this
 * instance and reuse the shared cursor and column-index fields as scratch, re-reading indices
 * before each use.
 */
package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selririx.android.phone.util.InfotainmentCacheCleaner;
import com.selririx.android.phone.util.InfotainmentSyncTask;
import com.selririx.sdk.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public final class InfotainmentDatabase extends DatabaseHelper {

	/**
	 * Name of the one table this helper manages; every query, create and drop uses it, and
	 * createTable does nothing while it is null.
	 */
	private String tableName = null;
	/**
	 * These column-index fields start at -1 and are overwritten from the current cursor by each
	 * reading method, so a value only holds within the call that set it.
	 */
	private int videoIdColumn = -1;
	private int categoryColumn = -1;
	private int urlColumn = -1;
	private int thumbnailColumn = -1;
	private int durationColumn = -1;
	private int titleColumn = -1;
	private int watchedColumn = -1;
	private int localUrlColumn = -1;
    private int timestampColumn= -1;	
    /**
     * Replaced with a new list on each getVideosByCategory call, which also returns it.
     */
    ArrayList<InfotainmentVideo> videos;
	/**
	 * Shared cursor for the single-row and counting readers. The sync methods use a local cursor
	 * instead, so getLocalUrl can reuse this field inside a sync loop without moving the sync's
	 * cursor.
	 */
	private Cursor cursor;
    /**
     * Source of the "Cliyp" shared preferences that hold the sync timestamps and the infotainment
     * tab count.
     */
    private Context context;
    
    public InfotainmentDatabase(Context context, String dbName, String tableName)   {
   	
    	// Passes schema version 12 to the helper; the branches in onUpgrade are keyed on this
    	// number.
    	super(context, dbName, 12);
    	Logger2.logInfo("InfotainmentVideoDataBase enter here const");
    	this.tableName = tableName;
    	this.context = context;
    	openDatabase();
    }
    

	@Override
    public final void onCreate(final SQLiteDatabase db)  {
   	
    	Logger2.logInfo("InfotainmentVideoDataBase  ITS WORKING ");
    	// The sync timestamps are reset before the table is created, so a fresh database starts
    	// with no recorded sync time in the preferences.
    	resetSyncTimestamps();
    	createTable(db);

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)   {
 
    	Logger2.logNotice("InfotainmentVideoDataBase  Version Upgrade From  " + oldVersion + " to New Version  " + newVersion);

    	// Each branch for versions 8 to 11 drops and recreates the table, resets the sync
    	// timestamps and starts an InfotainmentCacheCleaner on the thread pool. The step to 8
    	// needs oldVersion to be exactly 7, while the later ones accept any oldVersion from 7 up;
    	// a database older than 7 matches none of them.
    	if(newVersion ==8 && oldVersion == 7){

    		db.execSQL("DROP TABLE IF EXISTS "+tableName);//Clear the DB
    		resetSyncTimestamps();
    		createTable(db);
    		InfotainmentCacheCleaner ifc = new InfotainmentCacheCleaner();
			ifc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
 
		if(newVersion ==9 && oldVersion >= 7){
    		db.execSQL("DROP TABLE IF EXISTS "+tableName);
    		resetSyncTimestamps();
    		createTable(db);
    		InfotainmentCacheCleaner ifc = new InfotainmentCacheCleaner();
			ifc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
		
		if(newVersion ==10 && oldVersion >= 7){
    		db.execSQL("DROP TABLE IF EXISTS "+tableName);
    		resetSyncTimestamps();
    		createTable(db);
    		InfotainmentCacheCleaner ifc = new InfotainmentCacheCleaner();
			ifc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
		
		if(newVersion ==11 && oldVersion >= 7){
    		db.execSQL("DROP TABLE IF EXISTS "+tableName);
    		resetSyncTimestamps();
    		createTable(db);
    		InfotainmentCacheCleaner ifc = new InfotainmentCacheCleaner();
			ifc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
		
		// Version 12 keeps the existing rows and only starts an InfotainmentSyncTask with -1 on
		// the thread pool.
		if(newVersion ==12 && oldVersion >= 7){
			Logger2.logNotice("HATMW Calling NCQ To Update Categories");
			SharedPreferences prefs = context.getSharedPreferences("Cliyp",Context.MODE_PRIVATE);
			prefs.getLong("lastSyncTimeStamp", -1);
	        new InfotainmentSyncTask(context, -1L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
			}
     }
    
    /**
     * Writes -1 into the main sync timestamp and five per-category ones in a single commit.
     * Because commit is synchronous, the values are stored before the caller recreates the table.
     */
    private void resetSyncTimestamps() {
    	
    	SharedPreferences prefs = context.getSharedPreferences("Cliyp",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastSyncTimeStamp",-1);
        editor.putLong("lastDqAdvenSyncTimeStamp",-1);
        editor.putLong("lastDqEntSyncTimeStamp",-1);
        editor.putLong("lastDqNewsSyncTimeStamp",-1);
        editor.putLong("lastDqMusicSyncTimeStamp",-1);
        editor.putLong("lastDqSportSyncTimeStamp",-1);
        editor.commit();
    }
    
    /**
     * Delegates to clearTable2 with this helper's table name.
     */
    public final void clearTable()    {
    	clearTable2(tableName);
    }

    /**
     * Quotes a value for direct use in a WHERE clause: single quotes are doubled and the result is
     * wrapped in quotes, so it's becomes 'it''s'. A null value is first turned into the text null,
     * so it matches the string 'null' rather than SQL NULL.
     */
    private static String sqlLiteral(String value) {
    	return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void createTable(SQLiteDatabase db)   {
   	
	    if(tableName != null) {
	    	Logger2.logNotice("NEWDQIMPL creatting table");
	    	// infotainmentVideoId is unique across the whole table, not per category, so an id can
	    	// be stored under only one category at a time.
	    	db.execSQL("CREATE TABLE " + tableName + "("
	                + "infotainmentVideoId VARCHAR(256)," 
	                + "infotainmentCategory VARCHAR(256)," 
	                + "infotainmentVideoUrl VARCHAR(1024)," 
	                + "infotainmentThumbnail VARCHAR(1024)," 
	                + "infotainmentDuration INTEGER,"
	                + "infotainmentTitle VARCHAR(1024),"
	                + "infotainmentWatched BOOLEAN," 
	                + "infotainmentLocalUrl VARCHAR(1024)," 
	                + "infotainmentVideoTimestamp INTEGER, "
	    	+ "UNIQUE (infotainmentVideoId))");
	    }
    }
    
    /**
     * Makes the stored rows of a category match the id list in category. Rows whose id is absent
     * are deleted together with their downloaded file, and ids not yet stored are inserted as
     * placeholders. The number of inserted ids is then added to infotainmentTabCount. Example:
     * stored a and b with list b and c deletes a, inserts c and adds 1.
     */
    public final void syncCategoryIds(NamedList category, long timeStamp)  {
    	
    	Vector videoEntries = category.getValues();
        Iterator<String> iter = videoEntries.iterator();
        Logger2.logNotice("InfotainmentVideoDataBase No of Videos in category = " + category.getName() + "are  =  " +videoEntries.size());
        synchronized (this) {
        	
             Cursor cursor = queryRows(tableName,"(infotainmentCategory==" + sqlLiteral(category.getName()) + ")", null, null);
             int count = cursor.getCount();
             cursor.moveToFirst();
     
             Logger2.logNotice("InfotainmentVideoDataBase count ==============    " + count);

             int i = 0;

             if(count > 0) {
           	  
            	 Logger2.logNotice("InfotainmentVideoDataBase count Greater Than ZERO");

             	String videoId = null;
              
             	// First pass: each stored row is checked against the whole id list.
             	while(true)   {
             		int idIndex = cursor.getColumnIndex("infotainmentVideoId");
                
             		int categoryIndex = cursor.getColumnIndex("infotainmentCategory");
                	
             		videoId = cursor.getString(idIndex);
             		cursor.getString(categoryIndex);
                
             		boolean found = false;
             		iter = videoEntries.iterator();
                   	
             		while(iter.hasNext())   {
             			 if(iter.next().equals(videoId))    {
             				 found = true;
             				 break;
             			 }
                    }
                   	
                    if(found == false) {
                    	//Delete it if no longer in playlist
                    	
                    	String filename = getLocalUrl(videoId);
                    	// The file is deleted only when the row has a non-empty local path. A
                    	// failed file delete is ignored, and the row is removed anyway.
                    	if(filename !=null && filename.equals("") ==false && new File(filename).delete()){
                            Logger2.logInfo("InfotainmentVideoDataBase Deleted File " + filename);
                    	}
                    	Logger2.logInfo("InfotainmentVideoDataBase " + videoId + "Delete Video ID Row No");
                    	deleteRows2(tableName, "infotainmentVideoId=" + sqlLiteral(videoId));
                    }
                        
                    // Ends the first pass after the last row; the cursor already sat on the first
                    // row because count is above zero.
                    if(cursor.moveToNext() == false)   {
                        break;
                    }
             	}
                    	
             	// Second pass: each listed id is looked up among the rows the query returned. The
             	// rows removed in the first pass are exactly those missing from the list, so they
             	// can never match here.
             	iter = videoEntries.iterator();
                   	
             	while(iter.hasNext())      {
             		String newVideoId = iter.next();
                   	
                   	boolean found = false;
                   	
                   	// The cursor is rewound for every listed id, so this pass does up to rows
                   	// times ids comparisons.
                   	cursor.moveToFirst();
                   	videoIdColumn = cursor.getColumnIndex("infotainmentVideoId");
                   	categoryColumn = cursor.getColumnIndex("infotainmentCategory");
                   	while(true) {
                   		
                   		String vId = cursor.getString(videoIdColumn);
                   		cursor.getString(categoryColumn);
                   		
                   		// Stops at the first match; with unique ids at most one row can match.
                   		if(newVideoId.equals(vId)) {
                   			found = true;
                   			break;
                   		}
                   		else if(cursor.moveToNext() == false){
                   			break;
                   		}
                   	}
                   	
                   	if(found == false) {
                   		
                   		// Placeholder row: only id, category and timestamp carry real values,
                   		// while the url, thumbnail and title are empty, duration is -1 and watched
                   		// is false until a later update fills them.
                   		ContentValues vals = new ContentValues();
                        vals.put("infotainmentVideoId", newVideoId);
                        vals.put("infotainmentCategory",category.getName());
                        vals.put("infotainmentVideoUrl", "");
                        vals.put("infotainmentThumbnail", "");
                        vals.put("infotainmentDuration", new Integer(-1));
                        vals.put("infotainmentTitle", "");
                        vals.put("infotainmentWatched", new Boolean(false));
                        vals.put("infotainmentLocalUrl", "");
                        vals.put("infotainmentVideoTimestamp", new Long(timeStamp));
                        
                        insertRow2(tableName, vals);
                        // i counts inserted ids only, not kept or deleted ones.
                        i++;
                        Logger2.logInfo("InfotainmentVideoDataBase inserted new Video ID = " + newVideoId + " Time Stamp = " + timeStamp);
                   	}
             	}
            }
            else   {
            	
            	Logger2.logNotice("InfotainmentVideoDataBase count LESS THAN EQUAL TO ZERO");

                //No Record Exist in DB Insert All
                while(iter.hasNext())   {
                	
                	String id = iter.next();
                	
                    ContentValues vals = new ContentValues();
                    vals.put("infotainmentVideoId", id);
                    vals.put("infotainmentCategory",category.getName());
                    vals.put("infotainmentVideoUrl", "");
                    vals.put("infotainmentThumbnail", "");
                    vals.put("infotainmentDuration", new Integer(-1));
                    vals.put("infotainmentTitle", "");
                    vals.put("infotainmentWatched", new Boolean(false));
                    vals.put("infotainmentLocalUrl", "");
                    vals.put("infotainmentVideoTimestamp", new Long(timeStamp));

                    insertRow2(tableName, vals);
                    i++;
                    
                    Logger2.logInfo("InfotainmentVideoDataBase inserted new Video ID Row No = " + id + "Time Stamp = " + timeStamp);
                }
            }     

            SharedPreferences settings = context.getSharedPreferences("Cliyp",Context.MODE_PRIVATE);
            int tabs = settings.getInt("infotainmentTabCount", 0);
			
            SharedPreferences.Editor editor = settings.edit();
			Logger2.logNotice("NEWTABCOUNT New Infotainment Tab Count = "+i+" Prev Info Tab Count  = "+tabs);
			// A negative stored count is treated as 0. For example, a stored -1 with 2 inserts
			// gives 2, while a stored 3 with 2 inserts gives 5.
			if(tabs <= 0)
				tabs = 0;
			editor.putInt("infotainmentTabCount", tabs + i);
			editor.commit();

            // The local cursor is closed only here, after both branches have finished with it.
            cursor.close();
        }
    }
    
   /**
    * Inserts a single video without setting the timestamp column, so that column stays NULL. A -1
    * result from insertRow2 is only logged.
    */
   public final void insertVideo(InfotainmentVideo video) {
        ContentValues vals = new ContentValues();
        vals.put("infotainmentVideoId", video.videoId);
        vals.put("infotainmentCategory", video.category);
        vals.put("infotainmentVideoUrl", video.videoUrl);
        vals.put("infotainmentThumbnail", video.thumbnail);
        vals.put("infotainmentDuration", new Integer(video.duration));
        vals.put("infotainmentTitle", video.title);
        vals.put("infotainmentWatched", new Boolean(video.watched));
        vals.put("infotainmentLocalUrl", video.localUrl);
        long id = insertRow2(tableName, vals);
        Logger2.logNotice("NEWINFOTAINMENTFLOW going to Add video ID to DB . Result = " + id);
        if(id == -1){
            Logger2.logNotice("NEWINFOTAINMENTFLOW Insertion of video Id  = " + video.videoId +  "FAILED");
        }
    }

    /**
     * Makes the stored rows of category match videos. Rows whose id is not in the list are deleted
     * with their local file, matching rows are overwritten with the list's data, and new ids are
     * inserted with timeStamp. An existing row keeps its timestamp unless it is -1 or below.
     */
    public final void syncVideos(ArrayList<InfotainmentVideo> videos, String category, long timeStamp)  {
   	
       synchronized (this) {
        Cursor cursor = queryRows(tableName, "(infotainmentCategory==" + sqlLiteral(category) + ")", null, null);

        int count = cursor.getCount();
        cursor.moveToFirst();

        Logger2.logNotice("InfotainmentVideoDataBase  count ==============    " + count);

        if(count > 0)   {
      	  
      	 
      	  Logger2.logNotice("InfotainmentVideoDataBase  count Greater Than ZERO");
           String videoId = null;
        
           // Same first pass as syncCategoryIds, but each stored id is compared with the videoId
           // of every list entry.
           while(true) {
        	   
        	   int idIndex = cursor.getColumnIndex("infotainmentVideoId");
        	   int titleIndex = cursor.getColumnIndex("infotainmentTitle");
      		
        	videoId = cursor.getString(idIndex);
      		
        	String title = cursor.getString(titleIndex);
      		
      		boolean found = false;
      		
      		for(int i = 0; i < videos.size(); i++){
      			if(videos.get(i).videoId.equals(videoId)) {
      				found = true;
      				break;
      			}
      		}

            if(found == false) {
            	//Delete it if no longer in playlist
            	
            	String filename = getLocalUrl(videoId);
            	if(filename !=null && filename.equals("") ==false && new File(filename).delete()){
                    Logger2.logInfo("InfotainmentVideoDataBase  Deleted File " + filename);
            	}
            	Logger2.logInfo("InfotainmentVideoDataBase  Delete Video ID = " + videoId + " Title = " + title);
            	deleteRows2(tableName, "infotainmentVideoId=" + sqlLiteral(videoId));
            }
                
            if(cursor.moveToNext() == false) {
                break;
            }
           }
                    	
           for(int i = 0; i < videos.size(); i++)  {
        	   InfotainmentVideo video = videos.get(i);
        	
        	   String newVideoId = video.videoId; 
          	
        	   boolean found = false;
          	
        	   // Rewinds for each incoming video, so the search restarts at the first stored row.
        	   cursor.moveToFirst();
        	   videoIdColumn = cursor.getColumnIndex("infotainmentVideoId");
        	   timestampColumn = cursor.getColumnIndex("infotainmentVideoTimestamp");
        	   titleColumn = cursor.getColumnIndex("infotainmentTitle");

          	
          	while(true)   {
          		
          		String vId = cursor.getString(videoIdColumn);
          		long date = cursor.getLong(timestampColumn);
        		String title= cursor.getString(titleColumn);
        		
          		if(newVideoId.equals(vId)) {
          			found = true;
                    Logger2.logNotice("InfotainmentVideoDataBase video ID ===  "+ newVideoId + " with title = " + title + " Is found in DB ..Update it");
            		ContentValues vals = new ContentValues();
                    vals.put("infotainmentVideoId", video.videoId);
                    vals.put("infotainmentCategory", video.category);
                    vals.put("infotainmentVideoUrl", video.videoUrl);
                    vals.put("infotainmentThumbnail", video.thumbnail);
                    vals.put("infotainmentDuration", new Integer(video.duration));
                    vals.put("infotainmentTitle", video.title);
                    vals.put("infotainmentWatched", new Boolean(video.watched));
                    vals.put("infotainmentLocalUrl", video.localUrl);
                    // Overwrites every data column, including category and the watched state, with
                    // the incoming video's values, but leaves the timestamp alone.
                    updateRow(tableName, vals, "infotainmentVideoId=" + sqlLiteral(video.videoId));
                   
                    // A stored timestamp of -1 or lower counts as unset. Only then is the video's
                    // own timeStamp field written, so a row keeps the first real timestamp it
                    // received.
                    if(date <= -1 ) {
                           Logger2.logNotice("InfotainmentVideoDataBase  ts < = -1 update TS ");
                           vals = new ContentValues();
                           vals.put("infotainmentVideoTimestamp", video.timeStamp);
                           updateRow(tableName, vals, "infotainmentVideoId=" + sqlLiteral(newVideoId));
                       }
          			break;
          		}
          		else if(cursor.moveToNext() == false) {
          			break;
          		}
          	}
          	
          	if(found == false) {
          		
          		
               Logger2.logNotice("InfotainmentVideoDataBase  Not found Video Id ... Insert it");
               ContentValues vals = new ContentValues();
               vals.put("infotainmentVideoId", newVideoId);
               vals.put("infotainmentCategory", video.category);
               vals.put("infotainmentVideoUrl", video.videoUrl);
               vals.put("infotainmentThumbnail", video.thumbnail);
               vals.put("infotainmentDuration", new Integer(video.duration));
               vals.put("infotainmentTitle", video.title);
               vals.put("infotainmentWatched", new Boolean(video.watched));
               vals.put("infotainmentLocalUrl", video.localUrl);
               vals.put("infotainmentVideoTimestamp", new Long(timeStamp));
               // When insertRow2 returns -1, the same values are written as an update to the row
               // with that id instead.
               long id = insertRow2(tableName, vals);
               if(id == -1){
            	   
                   Logger2.logNotice("InfotainmentVideoDataBase  Insert Failed .... Should not happen");
                   Logger2.logNotice("LASTISSUE  row ID  = " + id);
            	   updateRow(tableName, vals, "infotainmentVideoId=" + sqlLiteral(newVideoId));
               }
               
               Logger2.logInfo("InfotainmentVideoDataBase " + newVideoId + "inserted new Video ID = " + Long.toString(id));
          	}
           }
           
           
        }
        else {
        	
        	Logger2.logNotice("NEWDQIMPL For category Add All records ");
        	
        	Logger2.logNotice("InfotainmentVideoDataBase  No Record in DB Insert All");
      	  
        	// Empty-category case: every video is inserted with timeStamp, and a failed insert is
        	// only logged, with no update fallback.
        	for(int i = 0; i < videos.size(); i++)   {
        	 
                InfotainmentVideo video = videos.get(i);
                
                ContentValues vals = new ContentValues();
                vals.put("infotainmentVideoId", video.videoId);
                vals.put("infotainmentCategory", video.category);
                vals.put("infotainmentVideoUrl", video.videoUrl);
                vals.put("infotainmentThumbnail", video.thumbnail);
                vals.put("infotainmentDuration", new Integer(video.duration));
                vals.put("infotainmentTitle", video.title);
                vals.put("infotainmentWatched", new Boolean(video.watched));
                vals.put("infotainmentLocalUrl", video.localUrl);
                vals.put("infotainmentVideoTimestamp", new Long(timeStamp));

                long id = insertRow2(tableName, vals);
                Logger2.logInfo("InfotainmentVideoDataBase " + video.videoId + "inserted new Video ID Row No = " + Long.toString(id));
        	}
        }
        cursor.close();
       }
    }   
    
   /**
    * Counts the rows of category whose watched value is not positive, and gives 0 for an empty
    * category. Starting from before the first row, moveToNext visits each row once.
    */
   public final int countUnwatched(String category) {
	   
	   synchronized (this) {
		   
		   cursor = queryRows(tableName, "(infotainmentCategory==" + sqlLiteral(category) + ")", null, null);
		   int count = cursor.getCount();
		   
		   if(count > 0) {
			   
			   count = 0;
			   
			   while(cursor.moveToNext()) {
					   
				   watchedColumn = cursor.getColumnIndex("infotainmentWatched");
				   
				   boolean watched = cursor.getInt(watchedColumn) > 0;
				   
				   if(watched == false) {
					   count++;
				   }
			   }
			   cursor.close();
		   }
		   else {
			   count = 0;
			   cursor.close();
		   }
		   
		   return count;
	   }
   }
   
   /**
    * Returns the watched flag of the row with videoId, or false when no row matches.
    */
   public final boolean isWatched(String videoId) {
	   boolean watched = false;
	   synchronized (this) {
		   cursor = queryRows(tableName, "(infotainmentVideoId==" + sqlLiteral(videoId) + ")", null, null);
		   // From before the first row, moveToNext lands on the first match; since ids are unique,
		   // there is at most one.
		   if(cursor.moveToNext())  
		   {
			   watchedColumn = cursor.getColumnIndex("infotainmentWatched");
			   watched = cursor.getInt(watchedColumn) > 0;
   		   } 
		   cursor.close();
	   }
	   return watched;
   }
   
   /**
    * Sets watched to true for the row with videoId; nothing changes if no row matches.
    */
   public final void markWatched(String videoId){
	   synchronized (this) {
		   ContentValues vals = new ContentValues();
		   vals.put("infotainmentWatched", new Boolean(true));
		   updateRow(tableName, vals, "infotainmentVideoId=" + sqlLiteral(videoId));
	   }
   }
   
   /**
    * Returns the local path stored for videoId. It expects a matching row, because the cursor is
    * read right after moveToFirst.
    */
   private String getLocalUrl(String videoId){
	   synchronized (this) {
		   cursor = queryRows(tableName, "(infotainmentVideoId==" + sqlLiteral(videoId) + ")", null, null);
		   cursor.moveToFirst();
		   localUrlColumn = cursor.getColumnIndex("infotainmentLocalUrl");
		   String localUrl = cursor.getString(localUrlColumn);
		   cursor.close();
		   return localUrl;
	   }
   }
   
   /**
    * Stores the local path for videoId. A non-empty path lets the row appear in
    * getDownloadedVideos and makes a sync delete that file once the id leaves its list.
    */
   public final void setLocalUrl(String videoId, String localUrl){
	   synchronized (this) {
		   ContentValues vals = new ContentValues();
		   vals.put("infotainmentLocalUrl", localUrl);
		   updateRow(tableName, vals, "infotainmentVideoId=" + sqlLiteral(videoId));
	   }
   }
   
   /**
    * Builds the videos of category, newest timestamp first. Each video gets the category argument
    * rather than the stored column, which holds the same value under this filter. The timestamp is
    * read only for the log line and is not passed to InfotainmentVideo.
    */
   public final ArrayList<InfotainmentVideo> getVideosByCategory(String category) {
	   synchronized (this) {
	   videos = new ArrayList<InfotainmentVideo>();
		   cursor = queryRows(tableName, "(infotainmentCategory==" + sqlLiteral(category) + ")", null, "infotainmentVideoTimestamp DESC");
   		
		   cursor.moveToFirst();
           int count = cursor.getCount();
		   
           if(count > 0) {
        	   
        	   videoIdColumn = cursor.getColumnIndex("infotainmentVideoId");
        	   urlColumn = cursor.getColumnIndex("infotainmentVideoUrl");
        	   thumbnailColumn = cursor.getColumnIndex("infotainmentThumbnail");
        	   durationColumn = cursor.getColumnIndex("infotainmentDuration");
        	   titleColumn = cursor.getColumnIndex("infotainmentTitle");
        	   watchedColumn = cursor.getColumnIndex("infotainmentWatched");
        	   localUrlColumn = cursor.getColumnIndex("infotainmentLocalUrl");
        	   timestampColumn=cursor.getColumnIndex("infotainmentVideoTimestamp");
        	   // The do-while starts on the first row, which moveToFirst reached because count is
        	   // above zero.
        	   do{
        		  
        		   String videoId = cursor.getString(videoIdColumn);
        		   String videoUrl = cursor.getString(urlColumn);
        		   String thumbnail = cursor.getString(thumbnailColumn);
        		   int duration = cursor.getInt(durationColumn);
        		   String title = cursor.getString(titleColumn);
        		   boolean watched = cursor.getInt(watchedColumn) > 0;
        		   String localUrl = cursor.getString(localUrlColumn);
        		   long  ts = cursor.getInt(timestampColumn);
        		   
        		   InfotainmentVideo video = new InfotainmentVideo(videoId, category, videoUrl, thumbnail, duration, title, watched, localUrl);
        		   Logger2.logNotice("TSINFOTN =  "+ ts + " the title = " +title);
        		   videos.add(video);
        	   }while(cursor.moveToNext());
           }
           
           cursor.close();
	   return videos;
	   }
   }
   
   /**
    * Reads the row the cursor currently points at. The caller must position the cursor and keeps
    * ownership of it, and the timestamp column is not read.
    */
   public final InfotainmentVideo readVideo(Cursor cursor) {
	   
	   videoIdColumn = cursor.getColumnIndex("infotainmentVideoId");
	   urlColumn = cursor.getColumnIndex("infotainmentVideoUrl");
	   thumbnailColumn = cursor.getColumnIndex("infotainmentThumbnail");
	   durationColumn = cursor.getColumnIndex("infotainmentDuration");
	   titleColumn = cursor.getColumnIndex("infotainmentTitle");
	   watchedColumn = cursor.getColumnIndex("infotainmentWatched");
	   localUrlColumn = cursor.getColumnIndex("infotainmentLocalUrl");
	   categoryColumn = cursor.getColumnIndex("infotainmentCategory");
	   
	   String videoId = cursor.getString(videoIdColumn);
	   String category = cursor.getString(categoryColumn);
	   String videoUrl = cursor.getString(urlColumn);
	   String thumbnail = cursor.getString(thumbnailColumn);
	   int duration = cursor.getInt(durationColumn);
	   String title = cursor.getString(titleColumn);
	   boolean watched = cursor.getInt(watchedColumn) > 0;
	   String localUrl = cursor.getString(localUrlColumn);
	   
	   return new InfotainmentVideo(videoId, category, videoUrl, thumbnail, duration, title, watched, localUrl);
   }
   
   /**
    * Returns an open cursor over the rows of category, leaving out those whose local path is
    * empty; the caller must close it.
    */
   public final Cursor getDownloadedVideos(String category) {
	   synchronized (this) {
		   String url = null;
		   return queryRows(tableName, "(infotainmentCategory==" + sqlLiteral(category) + " AND infotainmentLocalUrl!=\"" + url + "\" AND infotainmentLocalUrl!=\"" + "" + "\")", null, null);
	   }
   }
}
