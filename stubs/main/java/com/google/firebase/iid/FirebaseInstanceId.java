// Stand-in for FirebaseInstanceId of Firebase Instance ID (com.google.firebase:firebase-iid),
// whose served versions lack the members the app calls. No Firebase server is reached here: the
// instance's token is made on this device the first time it is asked for (a random id, as an
// instance id is) and stays the same until a token refresh (FirebaseInstanceIdService) makes a new one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    synchronized void newToken() {
        token = UUID.randomUUID().toString();
    }
}
