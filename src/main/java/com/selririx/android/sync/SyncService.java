/*
 * Hosts one SyncAdapter per process in a static field, created under a lock in onCreate, and
 * returns its binder when bound. onBind relies on onCreate having run first.
 */
package com.selririx.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selririx.sdk.Logger2;

public class SyncService extends Service
{
  private static SyncAdapter syncAdapter = null;
  private static final Object syncLock = new Object();
  
  @Override
  public void onCreate()
  {
	  Logger2.logNotice("Sync service created");
    // The lock keeps concurrent service creations from building two adapters.
    synchronized (syncLock)
    {
      if (syncAdapter == null)
        syncAdapter = new SyncAdapter(getApplicationContext());
    }
  }

  @Override
  public IBinder onBind(Intent intent) 
  {
	  Logger2.logNotice("Sync service binded");
	  return (syncAdapter.getSyncAdapterBinder());
  }
}
