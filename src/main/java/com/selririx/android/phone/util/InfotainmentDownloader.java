/*
 * Downloads one infotainment video's thumbnail on a worker thread and writes it to external
 * storage as SliQ/infotainment/IMG_<videoId>.jpg. It decodes the file only when the bytes written
 * match the fetcher's content length. On that success it also records the local path in the videos
 * database, on the item, and at its position in the shared items list. onPostExecute sets the
 * bitmap only if the ImageView's tag still has the same thumbnail URL, then tells the callback
 * with false. A cancel seen during the download tells it true instead, from the worker thread.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.android.net.HttpFetcher;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class InfotainmentDownloader extends AsyncTask

{
    private InfotainmentVideo item;
    /**
     * Weak so a view no longer shown can be collected; a cleared reference skips the image update,
     * but the callback is still told.
     */
    private final WeakReference<ImageView> viewRef;
    /**
     * Fixed at construction; onPostExecute compares it with the view's current tag to drop results
     * for recycled views.
     */
    private final String url;
    AsyncLoader callback;
    Context context;
    private ArrayList<InfotainmentVideo> items;
    final int position;
    
    public InfotainmentDownloader(AsyncLoader callback, Context context, ImageView imageView, InfotainmentVideo item, ArrayList<InfotainmentVideo> items, int position)
    {
        viewRef = new WeakReference<ImageView>(imageView);
        this.url = item.getThumbnailUrl();
        this.item = item;
        this.context = context;
        this.items = items;
        this.position = position;
        this.callback = callback;
        
    }
    
    @Override
    protected final Object doInBackground(Object... arg0)
    {
        return download();
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
        Bitmap bitmap = (Bitmap)result;
        if(isCancelled())
        {
            bitmap = null;
        }
        
        if(viewRef != null)
        {
            ImageView imageView = viewRef.get();
            if(imageView != null && bitmap != null) 
            {
                // The tag must be the row's InfotainmentVideo; a tag of any other type would fail
                // this cast.
                InfotainmentVideo item = (InfotainmentVideo)imageView.getTag();
                if(item != null)
                {
                    if(item.getThumbnailUrl().equals(url))
                    {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
        callback.onTaskFinished(this, false);
    }
    
    private Bitmap download()
    {
        // A task cancelled before fetching notifies the callback here and returns no bitmap.
        if(isCancelled())
        {
            callback.onTaskFinished(this, true);
            Logger2.logNotice("ImageDownLoader is cancelled");
            return null;
        }else {
           
            Bitmap bitmap = null;
            HttpFetcher fetcher = new HttpFetcher();
            try {
                final InputStream in = (InputStream) fetcher.fetch(url, "", false);
                // Compared with bytesDownloaded after the save to tell a complete download from a
                // short one.
                long maxBytesSize = fetcher.getContentLength();
                
                if (in != null)
                {
                    File imageFile = saveStreamToFile(new BufferedInputStream(in), item.getVideoId());
                    if (imageFile != null)
                    {
                        // Example: content length 20480 with 20480 bytes written counts as
                        // success; 15000 written leaves the partial file on disk, returns null and
                        // records nothing.
                        if (bytesDownloaded == maxBytesSize)
                        {
                            Logger2.logNotice("ByteBufferWorks Download Successfull ");
                            try {
                                // decodeFile yields null for undecodable data, and the local path
                                // is still recorded in that case.
                                bitmap = BitmapFactory.decodeFile(imageFile.toString());
                            }catch(Exception e) {
                                // do nothing
                            }
                            
                            XMPPClient.getInstanse().infotainmentVideosDataBase.setLocalUrl(item.getVideoId(), imageFile.toString());
                            item.setLocalUrl(imageFile.toString());
                            items.set(position, item);
                            
                        } else
                        {
                            Logger2.logNotice("ByteBufferWorks Download UnSuccessfull Saved = " + bytesDownloaded + "Downloaded = " + maxBytesSize);
                        }
                    }
                }
                
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            
            return bitmap;
        }
    }
    
    /**
     * Running total of bytes written by saveStreamToFile for this task; it starts at 0 and is
     * compared only after the save returns.
     */
    long bytesDownloaded = 0;
    
    private synchronized File saveStreamToFile(BufferedInputStream bis, String name)
    {
        File mDir = null;
        File mRecordingFile = null;
        String dstPath = "";
        BufferedOutputStream bos = null;
        mDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "SliQ" + File.separator + "infotainment");
        
        if (!mDir.exists())
        {
            // If the folder cannot be created, the input is closed and null is returned, so
            // download records nothing.
            if (!mDir.mkdirs())
            {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return mRecordingFile;
            }
            
            // A .nomedia file keeps Android's media scanner from indexing these images; it is made
            // only when the folder is first created.
            File file = new File(mDir.getPath(), ".nomedia");
            
            try {
                file.createNewFile();
            }catch (IOException exceptionF) {
                Logger2.logNotice("Create file .nomedia exception = "+exceptionF);
                exceptionF.printStackTrace();
            }
        }
        
        Long tsLong = System.currentTimeMillis();
        String ts = tsLong.toString();
        
        // The name depends only on the video id, so a later download of the same video overwrites
        // the file, e.g. id "v42" gives IMG_v42.jpg.
        dstPath = mDir.getPath() + File.separator + "IMG_"
                    + name + ".jpg";
        mRecordingFile = new File(dstPath);
        try
        {
            FileOutputStream fos = new FileOutputStream(mRecordingFile);
            bos = new BufferedOutputStream(fos);
            byte[] data = new byte[1024];
            int x = 0;

            while (true)
            {
                // Checked before each 1 KB read, so a cancel stops within one chunk, tells the
                // callback, deletes the partial file and returns null.
                if (isCancelled())
                {
                    callback.onTaskFinished(this, true);
                    Logger2.logNotice("ByteBufferWorks ImageDownLoader is cancelled for "+item.getTitle());
                    
                    mRecordingFile.delete();
                    
                    bis.close();
                    bos.close();
                    
                    return null;
                }
                
                x = bis.read(data);
                if (x == -1)
                {
                    break;
                }
                bos.write(data, 0, x);
                bytesDownloaded = x + bytesDownloaded;
            }

            // The finally block closes bos before the caller receives this file, flushing the last
            // buffered bytes to disk before the file is decoded.
            return mRecordingFile;
            
        } catch (FileNotFoundException e)
        {
            Logger2.logNotice(" FileNotFoundException ");
            return null;
        } catch (IOException e)
        {
            Logger2.logNotice(" io Exception");
            return null;
        }finally {
            if(bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if(bis != null)
            {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
}
