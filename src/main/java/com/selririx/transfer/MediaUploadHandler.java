/*
 * Feeds one input stream to a MediaUploader as a multipart file upload and reports the URL the
 * server returns to an UploadListener. The constructor creates the MediaUploader last, which
 * starts the upload thread; that thread then calls getFileName, writeFileTo, onResponseStream
 * (only on HTTP 200) and finally onUploadFinished. copyFailed and fileUrl carry what the copy and
 * response steps learned into the final report.
 */
package com.selririx.transfer;

import android.util.JsonReader;

import com.selririx.sdk.Logger2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Class to start the media file upload thread and handles the state of upload
 */
public final class MediaUploadHandler implements MediaUploader.UploadCallback {

    private InputStream stream = null;
    private String mediaKey = null;
    private String fileName = null;
    private MediaUploader uploader = null;
    private UploadListener listener = null;
    private int status = -1;
    private String fileUrl = null;
    private Object tag     = null;
    /**
     * Set when reading the source stream fails; onUploadFinished folds it into the result, so a
     * 200 answer after a broken copy still counts as a failure.
     */
    private volatile boolean copyFailed = false;


    public MediaUploadHandler(UploadListener listener, String mediaKey, String uploadUrl, String fileName, HashMap<String, String> headers, InputStream stream, Object tag) {
        Logger2.logInfo("uploadUrl = " + uploadUrl);
        this.mediaKey = mediaKey;
        this.fileName = fileName;
        this.listener = listener;
        this.stream = stream;
        this.tag = tag;
        // Created last because MediaUploader's constructor starts the thread that calls back into
        // this object, so every field must already be set.
        this.uploader = new MediaUploader(uploadUrl, this, headers);
    }

    @Override
    public String getFileName() {
        Logger2.logInfo("localFileName " + fileName);

        return fileName;
    }

    @Override
    public void writeFileTo(DataOutputStream dataOutputStream) {
        byte[] buf = new byte[1024];
        int len;

        try {
            // Copies 1 KiB chunks until read() returns -1; the stream is closed in finally whether
            // or not the copy completes.
            while ((len = stream.read(buf)) != -1) {
                dataOutputStream.write(buf, 0, len);
                Logger2.logInfo("write bytes = " + len + "  size = " +dataOutputStream.size());
            }
        } catch (IOException e) {
            copyFailed = true;
            e.printStackTrace();
        } finally {
            closeStream();
        }
    }

    private void closeStream() {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadFinished(boolean succeeded) {
        succeeded = succeeded && !copyFailed;
        try {
            if (succeeded) {
                Logger2.logInfo("status = " + status + "   fileUrl " + fileUrl);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (listener != null) {
                // The listener gets null for the URL when the upload failed or when the response
                // had no "url" key.
                listener.uploadMediaFileCreated(tag, fileName, succeeded ? fileUrl : null);
            }
            // Closes the source again to cover uploads that failed before writeFileTo ever ran.
            closeStream();
        }
    }

    @Override
    public void onResponseStream(InputStream responseStream) {
        JsonReader jsonReader;
        String name = null;
        String value = null;
        try {
            jsonReader = new JsonReader(new InputStreamReader(responseStream, "UTF-8" ));
            jsonReader.beginObject();
            while(jsonReader.hasNext()) {
                name = jsonReader.nextName();
                // Every value is read with nextString(); a value that is not a string or number,
                // or a non-numeric "status", throws an unchecked exception that is not caught
                // here, so it reaches MediaUploader.run's catch and the upload is reported as
                // failed.
                value = jsonReader.nextString();
                Logger2.logInfo("JSON Name = " + name + "  value = " + value);
                if (name.equals("status")) {
                    status = Integer.valueOf(value);
                } else if (name.equals("url")) {
                    fileUrl = value;
                }

            }
            jsonReader.endObject();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
