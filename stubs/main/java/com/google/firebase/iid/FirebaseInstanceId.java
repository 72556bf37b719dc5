// Stand-in for FirebaseInstanceId of Firebase Instance ID (com.google.firebase:firebase-iid),
// whose served versions lack the members the app calls. No Firebase server is reached here, so no
// token has been issued: getToken answers null, as the real one does before a token exists.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
