/*
 * Turns each incoming FCM data message into an in-app broadcast. It copies the body, sender and
 * suffix values and the sent time into extras, limits the broadcast to this package, and requires
 * a receiver permission.
 */
package com.velnenor.anytimetalk.core;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * FCMメッセージを受け取り、アプリ内部へブロードキャストで転送する。
 */
public class FcmMessageReceiver extends FirebaseMessagingService {

    private static final String LOG_TAG = "FcmMessageReceiver";

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.debug(LOG_TAG, "Message Received: " + remoteMessage.getFrom());

        // These empty strings are used only when the data map is null or empty; a map that lacks
        // one of the keys gives null for that extra.
        String message = "";
        String senderName = "";
        String suffix = "";

        Map<String, String> data = remoteMessage.getData();
        if (data != null && data.size() != 0) {
            message = data.get("body");
            senderName = data.get("sender");
            suffix = data.get("suffix");
        }

        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.MESSAGE_RECEIVER");
        // Restricting the Intent to this package means only this app's components can receive it.
        intent.setPackage(getPackageName()); // not to leak out
        intent.putExtra("message", message);
        intent.putExtra("sent_time", remoteMessage.getSentTime());
        intent.putExtra("sender_name", senderName);
        intent.putExtra("notification_tag_suffix", suffix);

        // Only receivers that hold the package-specific SYSTEM permission are delivered the
        // broadcast.
        sendBroadcast(intent, getPackageName() + ".anytimetalk.core.permission.SYSTEM");

    }

}
