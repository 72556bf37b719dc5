/*
 * Serves Picasso image loads from S3 objects. A cached entry is returned only when its size
 * matches the object's content length from a metadata request. Otherwise the object is downloaded
 * to a temporary file while load blocks on a latch. On completion the listener copies the file
 * into the disk cache, and load returns a stream over the file, which is then deleted.
 */
package com.selririx.cache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/*
 *Uses amazon transferUtility to download objects from an s3 bucket to local disk, keeping a disk cache of them.
 */

public final class S3Downloader implements Downloader {
    private final TransferUtility transferUtility;
    private final String          bucket;
    private final DiskCache       cache;
    private final Context  context;
    private final String          keyPrefix;
    private AmazonS3Client s3Client;

    public S3Downloader(Context context, AmazonS3Client s3client, String bucketName) {
        this.s3Client = s3client;
        transferUtility = new TransferUtility(s3client, context.getApplicationContext());
        bucket = bucketName;
        cache = new DiskCache(context.getApplicationContext());
        this.context = context.getApplicationContext();
        // Stripped from the URI path to get the object key. Example: with bucket "photos", the
        // path "/photos/a/b.png" gives the key "a/b.png"; replace removes every occurrence of the
        // prefix.
        this.keyPrefix = "/" + bucketName + "/";
    }

    @Override
    public Response load(final Uri uri, final int networkPolicy) throws IOException {
        Log.d("jdoe : ","load : uri : " +uri.toString() + " networkPolicy : "+networkPolicy);
        final String s3KeyValue = uri.getPath().replace(keyPrefix, "");

        // Even a cache hit costs a metadata request. If that request throws, the cached stream is
        // closed before the exception propagates.
        if (cache.contains(uri)) {
            final InputStream inputStream = cache.get(uri);
            if (inputStream != null) {
                Log.d("jdoe : ","load : uri : " +uri.toString() + "getting metadata");
                final GetObjectMetadataRequest metaDataRequest = new GetObjectMetadataRequest(bucket, s3KeyValue);
                final ObjectMetadata objectMetadataForCurrentImage;
                try {
                    objectMetadataForCurrentImage = s3Client.getObjectMetadata(metaDataRequest);
                } catch (RuntimeException e) {
                    inputStream.close();
                    throw e;
                }
                if (cache.getSize(uri) == objectMetadataForCurrentImage.getContentLength()) {
                    Log.d("jdoe : ","onStateChanged : cache == original " + " cache : "+ cache.getSize(uri) + " original : "+ objectMetadataForCurrentImage.getContentLength() );
                    // Marked as loaded from cache, with the cached length as the content length.
                    return new Response(inputStream, true, cache.getSize(uri));
                }
                else {
                    Log.d("jdoe : ","onStateChanged : cache != original " + " cache : "+ cache.getSize(uri) + " original : "+ objectMetadataForCurrentImage.getContentLength() );
                    // On a size mismatch the cached stream is closed and the object is downloaded
                    // again below.
                    inputStream.close();
                }
            }
        }
        // The temporary name is a random UUID, unique per load.
        final File file = new File(context.getCacheDir(), UUID.randomUUID() + ".png");
        Log.d("jdoe : ","onStateChanged : file : "+ file.getAbsolutePath() + " s3KeyValue : " + s3KeyValue);
        try {
            // This blocks the calling thread until the listener counts down, either after
            // COMPLETED has copied the file into the cache, on a cancelled, failed, paused or
            // network-waiting state, or in onError().
            final CountDownLatch latch = new CountDownLatch(1);
            final TransferObserver transfer = transferUtility.download(bucket, s3KeyValue, file);
            transfer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    Log.d("jdoe : ","onStateChanged : id : "+ id + " state : "+ state);

                    if (state == TransferState.COMPLETED) {
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(file);
                            // Runs on the listener's thread. A file that cannot be opened is
                            // skipped, but the finally block still counts down so load is not left
                            // blocked.
                            cache.put(uri, in);
                        } catch (FileNotFoundException ignore) {
                        } finally {
                            if (in != null) {
                                try { in.close(); } catch (IOException ignored) { }
                            }
                            latch.countDown();
                        }
                    } else if (state == TransferState.CANCELED || state == TransferState.FAILED
                            || state == TransferState.PAUSED || state == TransferState.WAITING_FOR_NETWORK) {
                        latch.countDown();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                   if (bytesCurrent == bytesTotal)
                        Log.d("jdoe : ","onStateChanged : id : "+ id + " bytesCurrent : "+ bytesCurrent);
                }

                @Override
                public void onError(int id, Exception ex) {
                   latch.countDown();
                }
            });
            latch.await();
            // Any outcome other than COMPLETED, such as paused or waiting for network, cancels the
            // transfer so it does not resume in the background.
            if (transfer.getState() != TransferState.COMPLETED) {
                transferUtility.cancel(transfer.getId());
            }
            Log.d("jdoe : ",
                    "onStateChanged : Response : file.length() : "+ file.length());
            // Only a file longer than two bytes is returned; otherwise load returns null.
            if (file.exists() && file.length() > 2) {
                return new Response(new FileInputStream(file), false, file.length());
            } else {
                return null;
            }
        } catch (InterruptedException e) {
            Log.e("S3Downloader", e.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on every path, including after a stream over the file has been returned. On
            // Android's Linux filesystem, an already open FileInputStream can still read an
            // unlinked file.
            file.delete();
        }
        return null;
    }

    @Override
    public void shutdown() {
        // Nothing held open: the transfer utility and the disk cache need no release.
    }
}
