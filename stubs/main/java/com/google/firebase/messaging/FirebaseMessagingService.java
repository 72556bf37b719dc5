// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (com.google.firebase:firebase-messaging),
// whose served versions lack the members the app calls: only those members. A push reaches the app as
// Android starts the service with the message's data as the intent's extras (its sender under "from"):
// onMessageReceived gets a RemoteMessage built from them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                data.put(key, intent.getExtras().getString(key));
            }
        }
        String from = data.remove("from");
        onMessageReceived(new RemoteMessage(from, data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
