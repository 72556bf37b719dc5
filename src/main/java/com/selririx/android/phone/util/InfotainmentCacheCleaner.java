/*
 * Tries to delete, on a worker thread, each entry of the SliQ/infotainment folder on external
 * storage, where InfotainmentDownloader saves thumbnails, and then the folder itself; nothing is
 * reported back.
 */
package com.selririx.android.phone.util;

import android.os.AsyncTask;
import android.os.Environment;

import com.selririx.sdk.Logger2;

import java.io.File;

public final class InfotainmentCacheCleaner extends AsyncTask
{
    @Override
    protected final Object doInBackground(Object... arg0)
    {
        File mDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "SliQ" + File.separator + "infotainment");
        
        if(mDir.exists())
        {
            // list() returns null on an I/O error; then only the folder delete is tried.
            String[] children = mDir.list();
            if(children != null)
            {
                for(String cDir : children)
                {
                    File file = new File(mDir.getPath(), cDir);
                    Logger2.logNotice("FileDeletion Deleting File = "+file);
                    file.delete();
                }
            }
            mDir.delete();
        }
        
        return null;
    }
    
    @Override
    protected final void onPostExecute(Object result) {}
}
