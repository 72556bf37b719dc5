/*
 * Downloads one profile image from the profile bucket into a local file on a background thread,
 * decodes it into a Bitmap, and reports the result on the main thread through
 * ProfileDownloadCallback. The constructors build an S3 client from the XMPPClient keys and create
 * the storage folders, so XMPPClient.getInstanse() must be non-null when the task is created.
 * doInBackground copies the object to localPath and records status 0 or -1. onPostExecute then
 * clears XMPPClient's in-progress flag and passes the status, the bitmap and the caller's owner,
 * tag, key, path and name back.
 */
package com.selririx.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.selririx.android.util.MediaStorage;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class ProfileDownloadTask extends AsyncTask {

    private String key = null;
    private Context context = null;
    private ProfileDownloadCallback callback = null;
    private AmazonS3Client s3Client = null;
    private String localPath = null;
    private Object tag = null;
    private String name = null;
    /**
     * Stays 0 until downloadProfile ends. After that, 0 means the file was written and decoded,
     * and -1 means some step failed.
     */
    private int status = 0;
    private boolean finished = false;
    /**
     * Stays null unless decoding succeeded.
     */
    private Bitmap bitmap;
    private Object ownerId = null;

    @Override
    protected final Object doInBackground(final Object[] params) {
        return downloadProfile();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Logger2.logInfo("DownloadprofileFromS3 OnPostExexute = status =" + status);

        // This clears the flag after success as well; the failure paths in downloadProfile already
        // clear it.
        if (XMPPClient.getInstanse() != null) {
            XMPPClient.getInstanse().isUserOrGroupProfileDownloadInProgress = false;
        }

        // This runs on failure too, so the callback must handle status -1 and a null bitmap. With
        // the second constructor, ownerId is null here.
        callback.downloadProfileFromS3Done(status, ownerId, bitmap, tag, key, localPath, name);
    }

    /**
     * CTOR
     */
    public ProfileDownloadTask(final Context ctx, final ProfileDownloadCallback callBack, final String s3keyValue,
                               final String distFilePath, final Object tagObj, final Object ownerIdObj, final String nameObj) {
        key = s3keyValue;
        context = ctx;
        callback = callBack;
        localPath = distFilePath;
        tag = tagObj;
        ownerId = ownerIdObj;
        name = nameObj;

        // The keys are read once, when the task is built.
        final BasicAWSCredentials credentials = new BasicAWSCredentials(
                XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey());

        s3Client = new AmazonS3Client(credentials);

        MediaStorage.createExternalStorageFolders(ctx);
    }

    /**
     * CTOR
     */
    public ProfileDownloadTask(final Context ctx, final ProfileDownloadCallback callBack, final String s3keyValue,
                               final String distFilePath, final Object tagObj, final String nameObj) {
        // Same as the other constructor but without an owner, so ownerId stays null when the
        // callback runs.
        key = s3keyValue;
        context = ctx;
        callback = callBack;
        localPath = distFilePath;
        tag = tagObj;
        name = nameObj;

        final BasicAWSCredentials credentials = new BasicAWSCredentials(
                XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey());

        s3Client = new AmazonS3Client(credentials);

        MediaStorage.createExternalStorageFolders(ctx);
    }

    private Void downloadProfile() {
        int mStatusCode = -1;

        try {
            if (XMPPClient.getInstanse() != null) {
                // Set before any network call; both catch blocks below clear it again.
                XMPPClient.getInstanse().isUserOrGroupProfileDownloadInProgress = true;
            }


            int readLength = 0;
            int totalReadLength = 0;

            Logger2.logInfo("DownloadprofileFromS3 seKeyValue = " + key);

            GetObjectRequest getObjReq = new GetObjectRequest(XMPPClient.getInstanse().xmppGetProfileBucketName(), key);
            GetObjectMetadataRequest getMetaReq = new GetObjectMetadataRequest(
                    XMPPClient.getInstanse().xmppGetProfileBucketName(), key);

            // The metadata is used only for the size log, but if the key is missing this request
            // throws, and control goes to the outer catch.
            ObjectMetadata metaData = s3Client.getObjectMetadata(getMetaReq);

            Logger2.logInfo("DownloadprofileFromS3 filesize = " + metaData.getContentLength());

            S3Object s3ObjectRes = s3Client.getObject(getObjReq);
            InputStream myInputStream = s3ObjectRes.getObjectContent();
            File outputFile = new File(localPath);
            FileOutputStream fos;
            // The finally block below doesn't cover this step yet, so the input stream is closed
            // here before the error is rethrown to the outer catch.
            try {
                fos = new FileOutputStream(outputFile);
            } catch (Exception e) {
                myInputStream.close();
                throw e;
            }
            BufferedOutputStream dest = new BufferedOutputStream(fos);
            System.currentTimeMillis();

            int len = 0x10000;
            // The buffer holds 64 KiB. A read may return fewer bytes, so each pass writes only
            // readLength bytes.
            byte[] buf = new byte[len];
            try {
                while ((readLength = myInputStream.read(buf)) != -1) {
                    totalReadLength += readLength;
                    Logger2.logInfo("DownloadprofileFromS3 readLength = " + readLength + "  totalReadLength = " + totalReadLength);
                    dest.write(buf, 0, readLength);
                }
                Logger2.logInfo("DownloadprofileFromS3 download done ");
                dest.close();
                myInputStream.close();
                // Set before decoding, so a decode failure on the next line resets it to -1 in the
                // catch.
                mStatusCode = 0;

                // Decodes from the saved file rather than from the stream, so the file must
                // already be flushed and closed, which dest.close() above ensures.
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(outputFile));

                Logger2.logInfo("DownloadprofileFromS3 filesize = Bitmap =" + bitmap);

            } catch (Exception e) {
                mStatusCode = -1;

                Logger2.logInfo("DownloadprofileFromS3 filesize = Exception =" + e);
                if (XMPPClient.getInstanse() != null) {
                    XMPPClient.getInstanse().isUserOrGroupProfileDownloadInProgress = false;
                }
            } finally {
                try {
                    // After success this is a second, harmless close; after a failure it is the
                    // only one.
                    dest.close();
                } catch (Exception ignored) {
                }
                try {
                    myInputStream.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            if (XMPPClient.getInstanse() != null) {
                XMPPClient.getInstanse().isUserOrGroupProfileDownloadInProgress = false;
            }
            mStatusCode = -1;

            Logger2.logInfo("DownloadprofileFromS3 filesize = Exception =" + e);
        }

        // Written on the background thread; AsyncTask makes the value visible to onPostExecute.
        status = mStatusCode;

        return null;
    }
}
