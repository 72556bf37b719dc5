/*
 * Downloads one chat attachment, or its thumbnail, from the chat bucket into a media folder chosen
 * by content type, and records progress on the message through statusTable. The constructor
 * derives the object key and local path, gives the message status 5 and builds the S3 client.
 * doInBackground copies the object; a full file is then registered with the media scanner and
 * given status 6, while a thumbnail is handed to MediaStorage.saveThumb. A failure gives status 7.
 * onPostExecute reports to XMPPClient and asks it for the next pending download.
 */
package com.selririx.upload;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.selririx.android.model.Attachment;
import com.selririx.android.model.Profile;
import com.selririx.android.util.MediaStorage;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class S3FileDownloadTask extends AsyncTask {

    private String key = null;
    private Context context = null;
    /**
     * Set only to null in this class; results go to XMPPClient instead.
     */
    private DownloadCallback callback = null;
    private AmazonS3Client s3Client = null;
    private String localPath = null;
    /**
     * Starts at -1 and becomes 0 only when the copy loop finishes; this is the value passed to
     * downloadDoneForChat.
     */
    private int status = -1;
    private Profile message = null;
    private boolean isOutgoing = false;
    private boolean thumbnail = false;

    @Override
    protected final Object doInBackground(final Object[] params) {
        return downloadFile();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute((Void) result);
        // Called after success and failure alike, with status 0 or -1.
        XMPPClient.getInstanse().downloadDoneForChat(message, isOutgoing, status, thumbnail);
        // Download Next Pending recrod....
        XMPPClient.getInstanse().downloadFileFromS3();
    }

    public S3FileDownloadTask(final Context ctx, final String s3keyValue, final int msgContentType, final boolean thumbnailFlag,
                              final Profile msg, final boolean isFromMe) {
        key = s3keyValue;
        context = ctx;
        callback = null;
        message = msg;
        isOutgoing = isFromMe;

        // For types 3 and 5 (the image and video folders below), the key becomes the part before
        // the first dot plus "_thumb.jpg". For example, "media/u1/clip.mp4" becomes
        // "media/u1/clip_thumb.jpg". A dot earlier in the path cuts the key there instead.
        if (thumbnailFlag && (msgContentType == 3 || msgContentType == 5)) {

            String regex = "\\.";
            String[] dotSubArr = s3keyValue.split(regex);
            Logger2.logInfo("hi dotSubArr[0] = " + dotSubArr[0]);
            key = dotSubArr[0] + "_thumb.jpg";
        }

        // The file name is the last "/" segment of the key, for example "clip_thumb.jpg"; a key
        // with no "/" is used whole.
        final String[] subPath = key.split("/");
        int numberOfPart = subPath.length;
        String fileName = subPath[numberOfPart - 1];

        // Types 4, 3, 5 and 8 have thumbnail folders. Type 6 has only a full-size folder, the
        // documents folder it shares with 8. Any other combination leaves localPath null, so its
        // first use in downloadFile throws and ends in the outer catch with status 7.
        if (thumbnailFlag) {
            if (msgContentType == 4) {
                localPath = MediaStorage.getThumbAudioDir() + "/" + fileName;
            } else if (msgContentType == 3) {
                localPath = MediaStorage.getThumbImagesDir() + "/" + fileName;
            } else if (msgContentType == 5) {
                localPath = MediaStorage.getThumbVideosDir() + "/" + fileName;
            } else if (msgContentType == 8) {
                localPath = MediaStorage.getThumbDocumentsDir() + "/" + fileName;
            }
        } else {
            if (msgContentType == 4) {
                localPath = MediaStorage.getAudioDir() + "/" + fileName;
            } else if (msgContentType == 3) {
                localPath = MediaStorage.getImagesDir() + "/" + fileName;
            } else if (msgContentType == 5) {
                localPath = MediaStorage.getVideosDir() + "/" + fileName;
            } else if (msgContentType == 8) {
                localPath = MediaStorage.getDocumentsDir() + "/" + fileName;
            } else if (msgContentType == 6) {
                localPath = MediaStorage.getDocumentsDir() + "/" + fileName;
            }
        }

        thumbnail = thumbnailFlag;

        final BasicAWSCredentials credentials = new BasicAWSCredentials(
                XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey());

        s3Client = new AmazonS3Client(credentials);

        // Status 5 is set on the calling thread, before the background work starts.
        XMPPClient.getInstanse().friendsDataBase.statusTable.setMessageStatus(msg, 5);

        MediaStorage.createExternalStorageFolders(ctx);
    }

    private Void downloadFile() {
        try {
            int readLength = 0;
            int totalReadLength = 0;

            if (thumbnail) {
                // The thumbnail attachment is created if missing, named after the local file and
                // stored before the download begins, so the record exists even if the download
                // then fails.
                if (message.getThumbnail() == null) {
                    message.setThumbnail(new Attachment());
                }
                final String[] subPath = localPath.split("/");
                int numberOfPart = subPath.length;
                message.getThumbnail().setName(subPath[numberOfPart - 1]);

                XMPPClient.getInstanse().friendsDataBase.statusTable.storeAttachment(message.getThumbnail());
            }

            Logger2.logInfo("DownloadFilesFromS3: distFilePath = " + localPath);

            // This uses the chat bucket, while ProfileDownloadTask reads from the profile bucket.
            GetObjectRequest getObjReq = new GetObjectRequest(XMPPClient.getInstanse().xmppGetBucketName(), key);
            GetObjectMetadataRequest getMetaReq = new GetObjectMetadataRequest(XMPPClient.getInstanse().xmppGetBucketName(), key);

            ObjectMetadata metaData = s3Client.getObjectMetadata(getMetaReq);
            Logger2.logInfo("filesize = " + metaData.getContentLength());
            S3Object s3ObjectRes = s3Client.getObject(getObjReq);
            InputStream myInputStream = s3ObjectRes.getObjectContent();
            File outputFile = new File(localPath);
            FileOutputStream fos = new FileOutputStream(outputFile);
            BufferedOutputStream dest = new BufferedOutputStream(fos);
            System.currentTimeMillis();

            // Each read may return fewer than 64 KiB, so only readLength bytes are written per
            // pass.
            int len = 0x10000;
            byte[] buf = new byte[len];
            try {
                while ((readLength = myInputStream.read(buf)) != -1) {
                    totalReadLength += readLength;
                    Logger2.logInfo("here readLength = " + readLength + "  totalReadLength = " + totalReadLength);
                    dest.write(buf, 0, readLength);
                }

                Logger2.logInfo("download done ");
                dest.close();
                myInputStream.close();
                // Set once every byte is written and before the scan or thumbnail handling. If
                // that later step throws, the table gets status 7 while this field stays 0 for
                // downloadDoneForChat.
                status = 0;
                if (!thumbnail) {
                    // The scan makes the saved file known to the media store; the listener only
                    // logs.
                    MediaScannerConnection.scanFile(context,
                            new String[]{localPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    Logger2.logInfo("DownloadFilesFromS3: Scanned " + path + ":");
                                    Logger2.logInfo("DownloadFilesFromS3: uri=" + uri);
                                }
                            });
                    // the message keeps where its file is, so sending that file again finds its key
                    message.setLocalPath(localPath);
                    XMPPClient.getInstanse().friendsDataBase.statusTable.setMessageStatus(message, 6);
                } else {
                    final String[] subPath = localPath.split("/");
                    Logger2.logInfo("DownloadFilesFromS3 subPath.lenght = " + subPath.length);
                    if (subPath.length > 0) {
                        // Passes the downloaded file's path, its name and the message content.
                        // When saveThumb returns true, the downloaded file is deleted; otherwise
                        // it stays in the thumbnail folder.
                        boolean bRet = MediaStorage.saveThumb(localPath, subPath[subPath.length - 1], message.getContent());
                        if (bRet) {
                            outputFile.delete();
                            Logger2.logInfo("deleted thumb file s3ThumbFilePath = " + localPath);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logInfo("Exception in download loop");
                e.printStackTrace();
                // Catches failures while reading, writing or handling the file; the finally block
                // below still closes both streams.
                XMPPClient.getInstanse().friendsDataBase.statusTable.setMessageStatus(message, 7);
            } finally {
                try {
                    dest.close();
                } catch (Exception ignored) {
                }
                try {
                    myInputStream.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            // Catches failures before the copy loop, such as a missing object, a null localPath or
            // a file that can't be opened.
            Logger2.logInfo("Exception in download loop");
            e.printStackTrace();
            XMPPClient.getInstanse().friendsDataBase.statusTable.setMessageStatus(message, 7);
        }

        return null;
    }
}
