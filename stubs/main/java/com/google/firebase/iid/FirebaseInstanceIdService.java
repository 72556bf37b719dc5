// Stand-in for FirebaseInstanceIdService of Firebase Instance ID (com.google.firebase:firebase-iid),
// whose served versions lack this class: only the member the app overrides.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
