/*
 * Keeps the Firebase messaging token current: on each refresh it logs the new token, writes it to
 * the private "Cliyp" preferences under fcm_token with gcm_token cleared, then calls
 * registerForFCM on XMPPClient's instance when getInstanse returns one.
 */
package com.selririx.xmpp;

import android.content.SharedPreferences;

import com.selririx.sdk.Logger2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Asks FirebaseInstanceId directly rather than reading the stored preference.
     */
    public static String getFcmToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public final void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Logger2.logNotice("CustomFirebaseInstanceIDServiceRefreshed token: " + refreshedToken);

        Logger2.logNotice("CustomFirebaseInstanceIDServicestoring new token: " + refreshedToken);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Cliyp", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fcm_token", refreshedToken);
        editor.putString("gcm_token", null);
        // commit writes synchronously, so the token is stored before registerForFCM runs.
        editor.commit();

        if (XMPPClient.getInstanse() != null)
            XMPPClient.getInstanse().registerForFCM();
    }
}
