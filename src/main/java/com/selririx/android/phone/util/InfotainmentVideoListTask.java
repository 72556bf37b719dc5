/*
 * Downloads the video list for one category, turns each clip into an InfotainmentVideo, and syncs
 * the list into the XMPP client's video database when the list's timestamp differs from the one
 * stored for that category. doInBackground builds a query from the category and the caller's
 * timestamp, then opens a SecureConnection with this task as its parse handler. parse collects
 * clips into videos, replaces timestamp with the reply's "ts", and stamps every clip with it. It
 * then compares that value against a per-category preference key and records the new value after
 * syncing. onPostExecute reports only the category; results reach other code through the database
 * and the preferences.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * AsyncTask that requests the infotainment video list of one category and
 * stores it when its timestamp differs from the last stored one.
 */
public final class InfotainmentVideoListTask extends AsyncTask<Void, Void, Void>
                                             implements SecureConnection.ParseHandler {

  /**
   * The query parameters are appended directly after the trailing "?".
   */
  private final static String videoListUrl = ("https://api.service.example"
      + File.separator + "listings" + File.separator +
      "infotainment.php?");
  
  private InfotainmentListListener    listener;
  
  Context              context;
  /**
   * Starts as the caller's timestamp and is sent in the query; parse replaces it with the reply's
   * "ts" value, so the value used for stamping and storing comes from the server whenever the
   * reply contains one.
   */
  long                 timestamp;
  String               category;
  /**
   * Filled only by parse and handed whole to syncVideos.
   */
  private ArrayList<InfotainmentVideo> videos;
  /**
   * Scratch fields for the clip being parsed; they are not reset between clips, so a clip that
   * omits a key keeps the previous clip's value, or null or 0 for the first clip.
   */
  String               videoId ;
  String               title ;
  String               videoUrl ;
  String               thumbnailUrl ;
  String               description ;
  boolean              isPremium;
  int                  duration ;
  /**
   * Set when the reply's ts is JSON null; in that case parse stops early and nothing is synced or
   * stored.
   */
  boolean              tsIsNull = false;

  @Override
  protected final Void doInBackground(Void... params) {
    return requestVideoList();
  }

  @Override
  protected final void onPostExecute(Void args) {
    // Called whether or not parsing or syncing succeeded; AsyncTask does not call onPostExecute
    // for a cancelled task, so the listener is not notified in that case.
    listener.onListParsed(category);
  }
  /**
   * 
   * @param listener - Notified with the category once the task is done.
   * @param context - Application context
   * @param category - Category of this request.
   * @param ts - Timestamp sent with the request.
   */
  public InfotainmentVideoListTask(InfotainmentListListener listener, Context context, String category, long ts) {
    // ts is sent to the server and is also the fallback timestamp when the reply has no "ts".
    timestamp = ts;
    this.category = category;
    this.context  = context;
    this.listener = listener;
    this.videos = new ArrayList<InfotainmentVideo>();
  }


  /**
   * Starts the secure request for the video list of this category.
   */
  private Void requestVideoList() {
    try {
      // Example: category "music" with ts 250 gives q=get_video_list&ts=250&category=music. A null
      // category makes URLEncoder throw NullPointerException, which is not caught here.
      String queryString =  URLEncoder.encode("q", "UTF-8") 
                          + "=" 
                          + URLEncoder.encode("get_video_list", "UTF-8");
      queryString+= "&"
                    + URLEncoder.encode("ts", "UTF-8") 
                    + "=" 
                    + URLEncoder.encode(Long.toString(timestamp), "UTF-8");
      queryString+= "&" 
                    + URLEncoder.encode("category", "UTF-8") 
                    + "=" 
                    + URLEncoder.encode(category, "UTF-8");

      // The task is the parse handler, so the reply or the error comes back through parse.
      new SecureConnection(context, this,
                                    "clientcert.p12",
                                    "CLIENT_CERT_PASSWORD", 
                                    "root_ca.crt",
                                    videoListUrl, 
                                    queryString, 
                                    false);
    } catch (UnsupportedEncodingException e) {
      Logger2.logException(e);
    }
    return null;
  }

  @Override
  public final Object parse(InputStreamReader reader, Exception e) {
    JsonReader jsonReader = null;
    // With a null reader nothing is parsed, synced or stored, and e is not used.
    if (reader != null) {
      try {
        jsonReader = new JsonReader(reader);
        jsonReader.beginObject();  // JSON start -  The whole response.
 
        while (jsonReader.hasNext()) { 
          // Cancellation is checked only between top-level names; breaking here still stamps the
          // videos but skips the sync below.
          if (isCancelled()){
            Logger2.logError("CANCELLED");
            break;
          }
          
          String elementName = jsonReader.nextName(); // look ahead at the name of the element..."videos"
          
          // "videos" contains a list of clip/video metadata. 
          if (elementName.equals("videos")) { 
            jsonReader.beginArray(); //This is the array of clips.
            while (jsonReader.hasNext()) {    // Step  through the clips.
              jsonReader.beginObject();  //This is the clip meta data container.
              
              // Clip values are read with nextString, so numbers arrive as text; a null, object or
              // array value throws, and the outer catch abandons the whole reply without syncing.
              // Unknown keys are read and ignored.
              while (jsonReader.hasNext()) {
                String key   = jsonReader.nextName(); //Step through the clip metadata records. 
                String value = jsonReader.nextString();

                if (key.equals("id")) {
                  videoId = value;
                  Logger2.logNotice("RequestDq id = " + value);
                }
                
                if (key.equals("duration")) {
                  // A non-numeric duration throws NumberFormatException, which also abandons the
                  // whole reply.
                  duration = Integer.parseInt(value);
                  Logger2.logNotice("RequestDq duration = " + value);
                }
                
                if (key.equals("url")) {
                  videoUrl = value;
                  Logger2.logNotice("RequestDq url = " + value);
                }
                if (key.equals("thumbnail")) {
                  thumbnailUrl = value;
                  Logger2.logNotice("RequestDq thumbnail = " + value);
                }
                if (key.equals("title")) {
                  title = value;
                  Logger2.logNotice("RequestDq title = " + value);
                }
              }
              
              // Premium flag and description are not part of the response.
              isPremium=false;
              description="";
              //Create a Video object for the clip's metadata and add this video object to the videos list. 
              InfotainmentVideo video = new InfotainmentVideo(this.videoId,
                                            category,
                                            this.videoUrl,
                                            this.thumbnailUrl, 
                                            this.duration,
                                            this.title,
                                            this.isPremium,
                                            this.description);
              // Every clip gets the category of this task, not one taken from the reply.
              videos.add(video);
              jsonReader.endObject();
            }
            jsonReader.endArray(); // Ends "videos" List 

          }

          // ts may come before or after "videos"; the stamping loop runs only after the whole
          // object is read, so every clip gets the final value either way.
          if (elementName.equals("ts")) {
            // A null ts returns at once: the null is not consumed, the videos are neither stamped
            // nor synced, and only the finally block runs to close the reader.
            if( jsonReader.peek() == JsonToken.NULL  )
            {
              tsIsNull = true;
              return null;
            }
            else
            {
              tsIsNull = false;
            }
            
            // A ts sent as a JSON number or as a string both work, since nextString returns
            // numbers as text; text such as "abc" throws and abandons the reply.
            timestamp = Long.valueOf(jsonReader.nextString());  // Timestamp of this list.
          }
        }
        //Populate the last update ts field of all fetched videos.
        for (int i = 0; i < videos.size(); i++) {
          // Example: a task constructed with ts 100 and a reply carrying ts "250" stamps every
          // video with 250; without a "ts" element the videos keep 100.
          InfotainmentVideo video = videos.get(i);
          if ( video != null) {
            video.setTimeStamp(timestamp);
          }
        }

        jsonReader.endObject();
        // tsIsNull is always false at this point, since the null case returned earlier, so only
        // cancellation skips the sync.
        if (!isCancelled() && (tsIsNull==false)) {
            Logger2.logNotice("-------   NEWDQIMPL DQ HAS CONTENT  ------");
            // xmppClient must be non-null for any of the listed categories; otherwise the
            // NullPointerException goes to the catch and no timestamp is stored.
            XMPPClient xmppClient = XMPPClient.getInstanse();
            SharedPreferences preferences =context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
            String     key         = "";
            // -1 is the default for a category that was never synced, so the first reply with any
            // other timestamp triggers a sync.
            long       oldTS       = -1;
            SharedPreferences.Editor     editor      = preferences.edit();

            // Each known category has its own preference key, and the branches differ only in that
            // key. A category outside these seven matches none, so nothing is synced and commit
            // writes no change. Example: a stored 250 and a reply ts of 250 skip the sync, while a
            // reply ts of 300 syncs and stores 300.
            if (category.equals("adventure")) {
              key    = "lastDqAdvenSyncTimeStamp";
              oldTS  = preferences.getLong(key, -1);
              if (oldTS != timestamp) {
                Logger2.logNotice("NEWDQIMPL" + " For category = " + category + "Last TS = " + oldTS + " current TS from DQ = " + timestamp);
                // The timestamp is put only after syncVideos returns; if the sync throws, the
                // catch skips commit, so the same list is synced again on the next run.
                xmppClient.infotainmentVideosDataBase.syncVideos(videos, category, timestamp);
                editor.putLong(key, timestamp);
              }
            }
            if (category.equals("music")) {
              key   = "lastDqMusicSyncTimeStamp";
              oldTS = preferences.getLong(key, -1);
              if (oldTS != timestamp) {
                Logger2.logNotice("NEWDQIMPL" + " For category = " + category + "Last TS = " + oldTS + " current TS from DQ = " + timestamp);
                xmppClient.infotainmentVideosDataBase.syncVideos(videos, category, timestamp);
                editor.putLong(key, timestamp);
              }
            }
            if (category.equals("ent")) {
              key   = "lastDqEntSyncTimeStamp";
              oldTS = preferences.getLong(key, -1);
              if (oldTS != timestamp) {
                Logger2.logNotice("NEWDQIMPL" + " For category = " + category + "Last TS = " + oldTS + " current TS from DQ = " + timestamp);
                xmppClient.infotainmentVideosDataBase.syncVideos(videos, category, timestamp);
                editor.putLong(key, timestamp);
              }
            }
            if (category.equals("sports")) {
              key   = "lastDqSportSyncTimeStamp";
              oldTS = preferences.getLong(key, -1);
              if (oldTS != timestamp) {
                Logger2.logNotice("NEWDQIMPL" + " For category = " + category + "Last TS = " + oldTS + " current TS from DQ = " + timestamp);
                xmppClient.infotainmentVideosDataBase.syncVideos(videos, category, timestamp);
                editor.putLong(key, timestamp);
              }
            }
            
            if (category.equals("news")) {
              key   = "lastDqNewsSyncTimeStamp";
              oldTS = preferences.getLong(key, -1);
              if (oldTS != timestamp) {
                Logger2.logNotice("NEWDQIMPL" + " For category = " + category + "Last TS = " + oldTS + " current TS from DQ = " + timestamp);
                xmppClient.infotainmentVideosDataBase.syncVideos(videos, category, timestamp);
                editor.putLong(key, timestamp);
              }
            }
            if (category.equals("nyusu_hindi")) {
              key   = "lastDqNyusuHindiSyncTimeStamp";
              oldTS = preferences.getLong(key, -1);
              if (oldTS != timestamp) {
                Logger2.logNotice("NEWDQIMPL" + " For category = " + category + "Last TS = " + oldTS + " current TS from DQ = " + timestamp);
                xmppClient.infotainmentVideosDataBase.syncVideos(videos, category, timestamp);
                editor.putLong(key, timestamp);
              }
            }
            if (category.equals("nyusu_malayalam")) {
              key   = "lastDqNyusuMalayalamSyncTimeStamp";
              oldTS = preferences.getLong(key, -1);
              if (oldTS != timestamp) {
                Logger2.logNotice("NEWDQIMPL" + " For category = " + category + "Last TS = " + oldTS + " current TS from DQ = " + timestamp);
                xmppClient.infotainmentVideosDataBase.syncVideos(videos, category, timestamp);
                editor.putLong(key, timestamp);
              }
            }
            // A single commit writes whichever key changed, synchronously on this thread.
            editor.commit();
        }
      } catch (Exception ex2) {
        Logger2.logException(ex2);
      } finally {
        if (jsonReader != null) {
          try {
            // Closes the underlying reader as well.
            jsonReader.close();
          } catch (IOException e2) {
            Logger2.logException(e2);
          }
        }
      }
    }
    // The return value is not used; results go to the database and the preferences.
    return null;
  }
}
