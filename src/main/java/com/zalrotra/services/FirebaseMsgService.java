/*
 * Receives Firebase Cloud Messaging messages and only logs them: the sender, then either the
 * notification body or a note that the message carries no notification payload. Any exception
 * thrown while logging is caught and its stack trace printed, so it does not leave the callback.
 */
package com.zalrotra.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMsgService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d("firebase", "[not] Received notification");
            Log.d("firebase", "[not] From: " + remoteMessage.getFrom());

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d("firebase", "[not] Notification message body: " + remoteMessage.getNotification().getBody());
            } else {
                Log.d("firebase", "[not] Notification message body is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
