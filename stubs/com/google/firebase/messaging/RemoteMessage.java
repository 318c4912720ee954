// Stands in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): a small
// replacement written for this project.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as the messaging service gets it: its extras hold the data pairs and, under
 * "gcm.n." keys, the notification part.
 */
public class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The data pairs, leaving out the keys the transport reserves ("google.", "gcm." prefixes,
     * "from", "message_type", "collapse_key").
     */
    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("message_type") || key.equals("collapse_key")) {
                    continue;
                }
                String value = bundle.getString(key);
                if (value != null) data.put(key, value);
            }
        }
        return data;
    }

    /**
     * The notification part, or null when the message has no title and no body.
     */
    public Notification getNotification() {
        if (notification == null && (bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body"))) {
            notification = new Notification(bundle.getString("gcm.n.title"), bundle.getString("gcm.n.body"));
        }
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
