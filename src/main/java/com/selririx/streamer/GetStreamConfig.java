/*
 * Fetches a stream's configuration over a SecureConnection on an AsyncTask worker thread and
 * reports it to a GetStreamConfigListener. doInBackground connects to baseUrl plus streamName and
 * passes itself as the parse handler. parse reads the JSON object's integer fields into the
 * instance fields, and onPostExecute checks them and hands them to the listener on the UI thread.
 */
package com.selririx.streamer;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;

import java.io.IOException;
import java.io.InputStreamReader;

public class GetStreamConfig extends AsyncTask implements SecureConnection.ParseHandler {

    private String url = null;
    private String streamName = null;
    private GetStreamConfigListener callback;

    /**
     * The -1 starting values mark a setting as not received, and onPostExecute treats any of these
     * three still being negative as failure.
     */
    private int segmentDuration = -1;
    private int gopDuration = -1;
    private int fps = -1; 
    /**
     * This field is not part of the success check, so a missing AAC_CONFIG is reported as 0.
     */
    private int aacProdile = 0;
    private Context context = null;
    
    
    public GetStreamConfig(String baseUrl, String streamName, GetStreamConfigListener callback, Context iContext) {
        this.url = baseUrl;
        this.streamName = streamName;
        this.callback = callback;
        this.context = iContext;
    }

    /**
     * Called after the task is executed, in UI thread.
     * Return result in callback if available
     */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        boolean success = false;
        // For example, a response with SEGMENT_DURATION and STREAM_GOP but no STREAM_FPS leaves
        // fps at -1, so the listener gets false.
        if ((segmentDuration >= 0) && (gopDuration >= 0) && (fps >= 0))
            success = true;
        callback.receivedStreamConfig(success, segmentDuration, gopDuration, fps, aacProdile);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // The URL is a plain concatenation, so baseUrl must already end with any separator
            // that streamName needs.
            SecureConnection sc = new SecureConnection(context, this,
                    "clientcert.p12", "CLIENT_CERT_PASSWORD",
                    "root_ca.crt",
                    url+streamName, "", false);
        }
        catch(Exception ex) {
            // This runs on the worker thread, and because doInBackground still returns normally,
            // onPostExecute later also reports false.
            callback.errorInGetStreamConfig(-6);
            Logger2.logError("Error in connect to "+url+streamName);
        }
        return null;
    }

    @Override
    public Object parse(InputStreamReader reader, Exception exception) {
        String name = "";
        JsonReader jreader = null;
        try {
            if (reader != null) {
                jreader = new JsonReader(reader);
                jreader.beginObject();
                while (jreader.hasNext()) {
                    name = jreader.nextName();
                    // Each value is read as an int before its name is matched, so unknown keys are
                    // consumed too; a non-integer value throws, ends the loop and keeps the fields
                    // already set.
                    int value = jreader.nextInt();
                    if (name.equals("SEGMENT_DURATION"))
                        segmentDuration = value;
                    else if (name.equals("STREAM_GOP"))
                        gopDuration = value;
                    else if (name.equals("STREAM_FPS"))
                        fps = value;
                    else if (name.equals("AAC_CONFIG"))
                        aacProdile = value;
                }
                jreader.endObject();                
            }
        } catch(Exception ex) {
            Logger2.logException(ex);
        } finally {
            if (jreader != null) {
                try { jreader.close(); }
                catch(IOException e) { Logger2.logException(e); }
            }
        }

        return null;
    }
}
