// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (com.google.firebase:firebase-messaging),
// whose served versions lack the members the app calls: only those members. A push reaches the app by
// calling onMessageReceived with a RemoteMessage built from a data map.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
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
