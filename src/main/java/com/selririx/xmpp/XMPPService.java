/*
 * Android service that, on each start command, either starts the singleton XMPP client or
 * reattaches to it, passing itself in as both the service callback and the call-screen opener. It
 * also keeps a daily timer that reports the contacts count to the server. The timer's next run is
 * worked out from the last sync time stored in preferences. onDestroy cancels the timer, and
 * onTaskRemoved asks the client to try again.
 */
package com.selririx.xmpp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.selririx.android.cliyp.CallActivityNew;
import com.selririx.android.cliyp.ThemeColors;
import com.selririx.sdk.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class XMPPService extends Service implements ServiceCallbacks, CallScreenOpener {

    XMPPClient client = null;

    public XMPPService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means nothing can bind to this service; it runs only through start
        // commands.
        return null;
    }

    TimerTask syncTask = null;
    Timer syncTimer = null;
    TimerTask idleTask = null;
    Timer idleTimer = null;

    // Sends the contacts count once a day; the first run waits until a day after the last sync, at least one minute.
    final synchronized void scheduleContactsSync()
    {
        // The previous timer is cancelled first so that only one sync stays scheduled, because
        // each run calls this method again.
        if(syncTimer!=null)
        {
            syncTimer.cancel();
            syncTimer = null;
        }
        syncTask = new TimerTask() {
            @Override
            public final void run() {
                Logger2.logInfo("timerTriggered");
                client.sendContactsCountToServer();

                SharedPreferences pPref = getApplicationContext().getSharedPreferences("Cliyp", 0);
                SharedPreferences.Editor prefsEditor = pPref.edit();
                prefsEditor.putLong("lastSyncedContactsToServer", System.currentTimeMillis());
                prefsEditor.commit();
                // Each run replaces its own timer; since the time was just stored, the new delay
                // comes out at about 24 hours.
                scheduleContactsSync();
            }
        };
        syncTimer = new Timer();
        SharedPreferences pPref = getApplicationContext().getSharedPreferences("Cliyp", 0);
        long currTime = System.currentTimeMillis();
        long delay = 60 * 1000;
        long delayAvailable = pPref.getLong("lastSyncedContactsToServer", 0);
        if(delayAvailable!=0)
        {
            // Example: a last sync 10 hours ago gives a 14-hour delay. One 23h59m30s ago gives 30
            // s, which is raised to 60 s. One more than 24 hours ago gives 60 s.
            if(currTime > delayAvailable+24*60*60*1000)
            {
                delay = 60 * 1000;
            }
            else
            {
                delay = delayAvailable+24*60*60*1000 - currTime;
                if(delay<60*1000)
                    delay = 60*1000;
            }
        }
        else
        {
            // When no sync time is stored, the current time is saved and the first run waits a
            // full day.
            SharedPreferences.Editor prefsEditor = pPref.edit();
            prefsEditor.putLong("lastSyncedContactsToServer", System.currentTimeMillis());
            prefsEditor.commit();
            delay = 24*60*60*1000;
        }
        Logger2.logInfo("syncDelay = " + delay);
        // The 24-hour period would repeat the task, but each run cancels this timer and schedules
        // a new one.
        syncTimer.schedule(syncTask, delay, 24*60*60*1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int reply =  super.onStartCommand(intent, flags, startId);
        Logger2.logInfo("onStartCommand: started");
        // The client is kept in the field so that onTaskRemoved can reach it later.
        client = XMPPClient.getInstanse();
        if(client == null)
        {
            client= XMPPClient.startXMPPClient(getApplicationContext());
            client.acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            client.startXMPP(this, this);
        }

        else
        {
            client.acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

            // startXMPP runs again only when no login listener is set and the login status is not
            // 0; otherwise this service just becomes the existing client's service listener.
            if(client.getLoginListener() == null && client.getLoginStatus()!=0)
            {
                client.startXMPP(this, this);
            }
            else
            {
                client.setServiceListener(this);
            }
        }
        scheduleContactsSync();
        Logger2.logInfo("startserv " + reply);
        // The release uses the same stack-frame tag as the acquire call in either branch.
        client.releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return reply;
    }

    @Override
    public final void loginNotificationReceived(int status) {

    }

    @Override
    public final void rosterRequestCompleted() {


    }

    @Override
    public final void openCallScreen() {
        Intent intent = new Intent(getBaseContext(), CallActivityNew.class);
        // NEW_TASK is required because the activity is started from a service context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ThemeColors.launchActivityKey, 1);
        getApplication().startActivity(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Locking on this matches the synchronized scheduleContactsSync, so the cancel cannot
        // interleave with a reschedule.
        synchronized (this) {
            if(syncTimer!=null)
            {
                syncTimer.cancel();
                syncTimer = null;
            }
        }

        Logger2.logInfo("check 1234980 onDestroy ");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Logger2.logInfo("check 1234980 onTaskRemoved ");
        if(client!=null) {
            // When the app's task is removed, the client is asked to try again with the argument
            // 5.
            client.placeRequestForTryAgain(5);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger2.logError("SliQ got onLowMemory alert from OS");
    }
}
