/*
 * Receives Firebase Cloud Messaging pushes and hands the ones carrying data to the singleton XMPP
 * client. If no client exists, it creates one, and if no service listener is set, it starts the
 * XMPP service first. A wake lock is held around the hand-off, tagged with the caller's method
 * name and line taken from the stack trace. Notification payloads and send results are only
 * logged.
 */
package com.selririx.xmpp;

import com.selririx.sdk.Logger2;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Logger2.logNotice("FirebaseMsgService From: "
                + remoteMessage.getFrom());
        // Only when the data map holds entries is the message passed to the XMPP client; otherwise it is
        // only logged.
        if (remoteMessage.getData().size() > 0) {
            XMPPClient client = XMPPClient.getInstanse();
            if (client == null) {
                // A push that arrives while no client instance exists creates one from the
                // application context.
                client = XMPPClient.startXMPPClient(getApplicationContext());
            }
            client.acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            // A null service listener is taken as a sign that the service is not running, so it is
            // started before the message is handled.
            if (client.getServiceListener() == null) {
                Logger2.logInfo("FirebaseMsgServicegoing to start session");
                client.startXMPPService();
            }
            // The instance is read again instead of reusing client, so the message goes to
            // whichever instance is current after startup.
            if (XMPPClient.getInstanse() != null) {
                XMPPClient.getInstanse().handleFCMMessage(remoteMessage);
                Logger2.logNotice("FirebaseMsgServiceSend Received MEssage TO XMPP.. to send to Push Noti");
            } else {
                Logger2.logNotice("FirebaseMsgServiceFIXME.. XMPP Client is NULL when FCM Message Came. ");
            }
            client.releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger2.logNotice("FirebaseMsgService Message Notification Body: "
                    + remoteMessage.getNotification().getBody());
        }
    }


    @Override
    public final void onMessageSent(String s) {
        Logger2.logNotice("FIREBASE_CM message Sent =" +  s);
    }

    @Override
    public final void onSendError(String msgId, Exception exception) {
        Logger2.logNotice("FIREBASE_CM message = " +  msgId +" Sent Error =" + exception );
    }

}
