/*
 * Fetches operator and circle name/value pairs from ServerConfig.operatorCircleUrl and hands them
 * to a listener on the UI thread. doInBackground opens a SecureConnection with this task as its
 * StreamHandler, sending a "ch" parameter that carries the current time in milliseconds. handle
 * parses the reply into operators and zones and sets status. onPostExecute logs both lists and
 * passes status and lists to the listener. status starts at -1. It becomes 0 after a complete
 * parse, or an error code mapped from the connection's exception when no stream arrives.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import com.selririx.android.util.DevUtil;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class OperatorZoneTask extends AsyncTask implements SecureConnection.StreamHandler {
    Context context;
    private OperatorZoneListener listener;
    private int status;
    private JsonReader reader;
    private ArrayList<StringPair> operators;
    private ArrayList<StringPair> zones;

    /**
     * The listener is also cast to Context, so an implementation that is not a Context throws
     * ClassCastException here.
     */
    public OperatorZoneTask(OperatorZoneListener listener) {
        this.status = -1;
        this.context = (Context)listener;
        this.listener = listener;
        this.operators = new ArrayList();
        this.zones = new ArrayList();
    }

    protected final Object doInBackground(Object[] params) {
        return this.requestOperatorZones();
    }

    /**
     * If handle threw an IOException partway through, the listener receives status -1 along with
     * whatever pairs were added before the failure.
     */
    @Override
    protected final void onPostExecute(Object result) {
        int i;

        super.onPostExecute((Void)result);

        for(i = 0; i < this.operators.size(); ++i) {
            Logger2.logInfo("operatorDetails[i]" + i + " name = " + this.operators.get(i).getFirst() + " code = " + this.operators.get(i).getSecond());
        }

        for(i = 0; i < this.zones.size(); ++i) {
            Logger2.logInfo("zoneDetails[i]" + i + " name = " + this.zones.get(i).getFirst() + " code = " + this.zones.get(i).getSecond());
        }

        if(this.listener != null) {
            this.listener.onOperatorZonesLoaded(this.status, this.operators, this.zones);
        }
    }

    private Void requestOperatorZones() {
        try {
            // For example, a current time of 1700000000000 yields the query "ch=1700000000000".
            String e = URLEncoder.encode("ch", "UTF-8") + "=" + URLEncoder.encode(Long.toString(System.currentTimeMillis()), "UTF-8");
            SecureConnection httpStream = new SecureConnection(this.context, this, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt", ServerConfig.operatorCircleUrl, e);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }

        return null;
    }

    @Override
    public final Object handle(InputStream inputStream, Exception e) {
        String inputValue = null;
        String inputKey = null;

        try {
            if(inputStream != null) {
                // The expected reply is {"Operators":{key:value,...},"Circles":{key:value,...}}.
                // Each StringPair stores the key first and the value second.
                this.reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
                this.reader.beginObject();

                // The outer while(true) runs only once. When the inner loop has consumed every
                // key, it closes the object, sets status to 0 and breaks.
                while(true) {
                    while(this.reader.hasNext()) {
                        String itemName = this.reader.nextName();
                        Logger2.logInfo("JSON Name = " + itemName);
                        // A key matches only when its value is an object. An "Operators" key
                        // holding an array or a string falls through to skipValue.
                        if(itemName.equals("Operators") && this.reader.peek() == JsonToken.BEGIN_OBJECT) {
                            this.reader.beginObject();

                            while(this.reader.hasNext()) {
                                inputKey = this.reader.nextName();
                                inputValue = this.reader.nextString();
                                Logger2.logInfo("JSON Array Element Name = " + inputKey + "  value = " + inputValue);
                                StringPair pair = new StringPair(inputKey, inputValue);
                                this.operators.add(pair);
                            }

                            this.reader.endObject();
                        } else if(itemName.equals("Circles") && this.reader.peek() == JsonToken.BEGIN_OBJECT) {
                            this.reader.beginObject();

                            while(this.reader.hasNext()) {
                                inputKey = this.reader.nextName();
                                inputValue = this.reader.nextString();
                                Logger2.logInfo("JSON Array Element Name = " + inputKey + "  value = " + inputValue);
                                // Unlike operators, circle entries with an empty key or an empty
                                // value are dropped. For example, neither "":"KA" nor "North":""
                                // is added.
                                if(inputKey.length() > 0 && inputValue.length() > 0) {
                                    StringPair pair = new StringPair(inputKey, inputValue);
                                    this.zones.add(pair);
                                }
                            }

                            this.reader.endObject();
                        } else {
                            this.reader.skipValue();
                        }
                    }

                    this.reader.endObject();
                    this.status = 0;
                    break;
                }
            } else {
                // When no stream arrives, status comes from the exception that the connection
                // reported.
                this.status = DevUtil.mapExceptionToErrorCode(e);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return null;
    }
}
