// Stand-in for RemoteMessage of Firebase Cloud Messaging (com.google.firebase:firebase-messaging),
// whose served versions lack the members the app calls: a message built from a sender and a data map.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Data messages, the only kind the app is sent, carry no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
