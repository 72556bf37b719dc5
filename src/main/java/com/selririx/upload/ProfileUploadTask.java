/*
 * Uploads a profile image to Amazon S3 in the background. It decodes the image bytes, writes a
 * JPEG to the app's files directory, cuts a 96 by 96 thumbnail, and puts both under
 * Live/<broadcasterId>/. Images over 256000 bytes are recompressed and, when both sides exceed 720
 * pixels, downscaled first. onPostExecute then reports resultCode, which is 0 or -1 after any
 * caught exception, together with the uploaded key to the listener on the UI thread. The static
 * instance field tracks the most recently constructed task.
 */
package com.selririx.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.selririx.android.util.MediaStorage;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.File;
import java.io.FileOutputStream;

public final class ProfileUploadTask extends AsyncTask<Object, Integer, Void> {
       /**
        * Set by each constructor and cleared only by that same task when it finishes, so it always
        * names the newest task.
        */
       private static ProfileUploadTask instance = null;
        private AmazonS3Client s3Client = null;
        private Context context;
        private ProfileUploadListener listener;
        private String profileId;
        byte[] imageData = null;
        private String localFilePath;
        private boolean cancelled = false;
        /**
         * Stays 0 unless an exception sets it to -1. The thumbnail step can set -1 while the main
         * upload still succeeds.
         */
        private int resultCode = 0;
        private boolean active = true;
        /**
         * Null unless the main image put returns, so on an early failure the listener receives
         * null.
         */
        private String uploadedPath = null;
        private String oldKey = null;

        public ProfileUploadTask(Context context, ProfileUploadListener listener, String broadcasterId, byte[] imageData, String profileId) {
            instance = this;
            this.context = context;
            this.listener = listener;
            this.profileId = profileId;
            this.imageData = imageData;
            this.broadcasterId = broadcasterId;
            // Credentials are read from XMPPClient once, when the task is built, not when it runs.
            this.s3Client = new AmazonS3Client(new BasicAWSCredentials(XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey()));
            cancelled = false;
            active = true;
            oldKey = null;
            MediaStorage.createExternalStorageFolders(context);
        }

        @Override
        protected Void doInBackground(Object... args) {
            // The execute arguments are ignored; every input comes from the constructor.
            return uploadProfile();
        }

        private String broadcasterId;

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            // The identity check stops an older task that finishes late from clearing a newer one.
            if (instance == this) {
                instance = null;
            }
            
            // With a null listener the outcome is simply dropped.
            if (listener != null) {
                listener.uploadProfileToS3Done(resultCode, profileId, uploadedPath);
            }
        }

        private Void uploadProfile() {
        Bitmap bitmap = null;
        Bitmap thumbBitmap = null;
        String s3ThumbFilePath = null;
        try {
            // decodeByteArray returns null for bytes it cannot decode. The later compress call
            // then throws, and the outer catch sets resultCode to -1; null imageData fails the
            // same way.
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            Logger2.logInfo("UploadProfileToS3  fileSize = " + imageData.length);
            // Branches on the raw byte length: up to 256000 bytes, the image is rewritten at
            // quality 95 without resizing.
            if (imageData.length <= MAX_PROFILE_FILE_SIZE) {
            localFilePath = context.getFilesDir() + "/s3uploadtemptemp.jpg";
            File localFile = new File(context.getFilesDir(), "s3uploadtemptemp.jpg");
            FileOutputStream out = new FileOutputStream(localFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, PROFILE_IMAGE_QUALITY, out);
            } finally {
                out.close();
            }
            }else
            {
                String outputFile = "s3profiletemp_" + System.nanoTime() + ".jpg";
                int compressQuality = 75;
                // Both sides must exceed 720. For example, 2000×600 is not scaled and is only
                // recompressed at quality 75.
                if ((bitmap.getWidth() > PROFILE_IMAGE_MAX_SIZE) && (bitmap.getHeight() > PROFILE_IMAGE_MAX_SIZE)) {
                    compressQuality = 85;
                    int newWidth = 0;
                    int newHeight = 0;
                    // Scale so that the shorter side becomes PROFILE_IMAGE_MAX_SIZE
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        newHeight = PROFILE_IMAGE_MAX_SIZE;
                        // Landscape case: 1920×1080 gives height 720 and width 720 / 1080 × 1920 =
                        // 1280.
                        newWidth = (int) ((float) PROFILE_IMAGE_MAX_SIZE / (float) bitmap.getHeight() * (float) bitmap.getWidth());
                    }
                    else {
                        newWidth = PROFILE_IMAGE_MAX_SIZE;
                        // Portrait case: 1080×1920 gives width 720 and height 1280.
                        newHeight = (int) ((float) PROFILE_IMAGE_MAX_SIZE / (float) bitmap.getWidth() * (float) bitmap.getHeight());
                    }
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                }
                
                // Both branches write the same temp path, which the main upload below reads.
                localFilePath = context.getFilesDir() + "/s3uploadtemptemp.jpg";
                File localFile = new File(context.getFilesDir(), "s3uploadtemptemp.jpg");
                FileOutputStream out = new FileOutputStream(localFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
                out.close();
            }
            
            
            Logger2.logInfo("UploadProfileToS3  Create ThumbNail before ");
            // Scales and center-crops to a 96×96 square.
            thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, PROFILE_THUMB_IMAGE_WIDTH, PROFILE_THUMB_IMAGE_WIDTH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            Logger2.logInfo("UploadProfileToS3  After create ThumbNail = " + thumbBitmap);
            if (thumbBitmap != null) {
                File s3Thumbfile = null;
                try {
                    // The nanoTime suffix gives each thumbnail file a distinct name.
                    s3ThumbFilePath = context.getFilesDir() + "/s3ProfileThumbFileName_" + System.nanoTime() + ".jpg";
                    s3Thumbfile = new File(s3ThumbFilePath);
                     Logger2.logInfo("UploadProfileToS3 writing s3ThumbFilePath =  " + s3ThumbFilePath);
                    FileOutputStream out = new FileOutputStream(s3Thumbfile);
                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, PROFILE_THUMB_IMAGE_QUALITY, out);
                    out.close();
               
                } catch (Exception e1) {
                    Logger2.logInfo("UploadProfileToS3  exception at 11111 = " + e1);
                    resultCode = -1;
                    e1.printStackTrace();
                }
            }
            
            
            
                bitmap.getWidth();
                bitmap.getHeight();
                if (oldKey != null) {
          
                s3Client.deleteObject(this.broadcasterId, oldKey);
                }  
                File uploadFile = new File(localFilePath);
                // For broadcasterId b7 and profileId p3, the key is Live/b7/p3_1.jpg in the bucket
                // named by XMPPClient.
                PutObjectRequest putObjectRequest = new PutObjectRequest(XMPPClient.getInstanse().xmppGetProfileBucketName(), S3Path + this.broadcasterId + "/"+ profileId + "_1.jpg", uploadFile);
                PutObjectResult result = s3Client.putObject(putObjectRequest);
                Logger2.logInfo("UploadProfileToS3 PutObjectResult eTag = " + result.getETag() + " localMediaFilePath = " + localFilePath + " fileSize = " + uploadFile.length());

                // Reached only after putObject returns; an exception jumps to the catch first.
                uploadFile.delete();
                Logger2.logInfo("UploadProfileToS3 deleted thumb file s3ThumbFilePath = " + localFilePath);

                // Stores the object key, not a full URL.
                uploadedPath = S3Path + this.broadcasterId + "/"+ profileId + "_1.jpg";
                if (thumbBitmap != null) {
                    File s3Thumbfile = new File(s3ThumbFilePath);
                    // Same example gives Live/b7/p3_thumb_1.jpg.
                    String remoteFilePath = S3Path + this.broadcasterId + "/"+ profileId + "_thumb_1.jpg";
                    Logger2.logNotice("UploadProfileToS3 Server Path = " + remoteFilePath + "    fileSize = " + s3Thumbfile.length());
                    PutObjectRequest putObjectRequest2 = new PutObjectRequest(XMPPClient.getInstanse().xmppGetProfileBucketName(), remoteFilePath, s3Thumbfile);
                    result = s3Client.putObject(putObjectRequest2);
                    Logger2.logInfo("UploadProfileToS3 PutObjectResultThumb eTag = " + result.getETag());
                    s3Thumbfile.delete();
                    Logger2.logInfo("UploadProfileToS3 deleted thumb file s3ThumbFilePath = " + s3ThumbFilePath);
                }

            } catch ( Exception e) {
                // Any failure, including S3 errors, sets -1. uploadedPath remains set if only the
                // thumbnail upload failed.
                resultCode = -1;
                e.printStackTrace();
            } finally {
                if (s3ThumbFilePath != null) {
                    // Removes the thumbnail file on every exit path once its name has been chosen.
                    new File(s3ThumbFilePath).delete();
                }
            }

            return null;
    }
                    
    private static final String S3Path = "Live/";
    /**
     * Byte threshold checked against the undecoded input length.
     */
    private static final int MAX_PROFILE_FILE_SIZE = 256000;
    private static final int PROFILE_THUMB_IMAGE_QUALITY = 80;
    private static final int PROFILE_THUMB_IMAGE_WIDTH = 96;
    private static final int PROFILE_IMAGE_QUALITY = 95;
    /**
     * Target length in pixels for the shorter side when downscaling.
     */
    private static final int PROFILE_IMAGE_MAX_SIZE = 720;
    }
