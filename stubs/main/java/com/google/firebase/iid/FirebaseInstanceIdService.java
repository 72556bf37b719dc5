// Stand-in for FirebaseInstanceIdService of Firebase Instance ID (com.google.firebase:firebase-iid),
// whose served versions lack this class: only the member the app overrides. When Android starts the
// service with Firebase's com.google.firebase.INSTANCE_ID_EVENT, the instance gets a new token and
// onTokenRefresh is called, as the library does when the token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            FirebaseInstanceId.getInstance().newToken();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
