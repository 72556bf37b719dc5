/*
 * Sends one multipart/form-data POST on its own thread, taking the file name, the body bytes and
 * the response handling from an UploadCallback. The constructor starts the thread as its last
 * step. run() sets the fixed boundary and any extra headers, then writes a single "upfile" part
 * whose bytes come from writeFileTo. Only HTTP 200 counts as success, and then the response body
 * goes to onResponseStream. closeConnection() and then onUploadFinished() run from finally, so the
 * callback gets its final report even when a step throws.
 */
package com.selririx.transfer;

import com.selririx.sdk.Logger2;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the file to the server on the separate thread and notifies to the client
 * on upload success or failure.
 */
public final class MediaUploader  extends Thread {

    private String url = null;
    private HttpURLConnection connection = null;
    private DataOutputStream outputStream = null;
    private UploadCallback callback = null;
    private HashMap<String, String> headers = null;

    public interface UploadCallback {
        String getFileName();
        void writeFileTo(DataOutputStream dataOutputStream);
        void onResponseStream(InputStream responseStream);
        void onUploadFinished(boolean succeeded);
    }

    public MediaUploader(String url, UploadCallback callback, HashMap<String, String> headers) {
        this.url = url;
        this.callback = callback;
        this.headers = headers;
        start();
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            Logger2.logInfo("mprk enter");
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();

            // Allow Inputs & Outputs.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // Enable POST method.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The boundary "*****" here must match the markers written into the body below.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");

            if (headers != null) {
                // Extra headers are applied after the defaults, so an entry with the same key,
                // such as Content-Type, replaces the default value.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    Logger2.logInfo("key = " + entry.getKey() + "   value = " + entry.getValue());
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            outputStream = new DataOutputStream(connection.getOutputStream() );
            outputStream.writeBytes("--" + "*****" + "\r\n");
            // The callback's file name is placed inside the quotes as given.
            outputStream.writeBytes("Content-Disposition: form-data; name=\"upfile\";filename=\"" + callback.getFileName() +"\"" +"\r\n");
            outputStream.writeBytes("\r\n");
            callback.writeFileTo(outputStream);
            outputStream.writeBytes("\r\n");
            // Closing marker "--*****--" ends the multipart body after the CRLF that follows the
            // file bytes.
            outputStream.writeBytes("--" + "*****" + "--" + "\r\n");

            // Reading the response code completes the request; any other code, even 201, leaves
            // success false.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                Logger2.logInfo("Media File uploaded successfully");
                // If onResponseStream throws, success is never set and the upload is reported as
                // failed.
                callback.onResponseStream(connection.getInputStream());
                success = true;
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            closeConnection();
            callback.onUploadFinished(success);
        }
    }

    /**
     * Flushes and closes the output stream and disconnects the connection.
     */
    public void closeConnection() {
        if (outputStream != null) {
            try {
                if (outputStream != null) {
                    // Flushes before closing so buffered body bytes are pushed out first.
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        if (connection != null) {
            connection.disconnect();
        }
    }
}
