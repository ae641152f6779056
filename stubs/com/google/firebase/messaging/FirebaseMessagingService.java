package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for FCM's FirebaseMessagingService: a service that receives push messages. No push
 * service delivers here; a message handed to {@link #onMessageReceived} is handled as FCM would.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each received message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
