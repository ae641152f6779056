/*
 * Posts a notification carrying the offline message text when a broadcast arrives while the voice
 * feature is not online. Sender name, tag suffix and sent time come from the intent extras, and
 * the text comes from OfflineMessageUtil. Each message is posted under the prefix plus its suffix
 * as a tag, and a group summary is posted under a fixed tag, both with the same id. Tapping either
 * opens Xea20FirstPageActivity in a new, cleared task.
 */
package com.velnenor.hostapp.xea20.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.utils.OfflineMessageUtil;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;
import com.velnenor.hostapp.xea20.util.NotificationUtil;

public class AnytimeTalkMessageReceiver extends BroadcastReceiver {

    /**
     * Shared by the per-message notification and the summary so the system bundles them together.
     */
    private static final String NOTIFICATION_GROUP_KEY
            = "anytimetalk_message_receiver_group";
    private static final String NOTIFICATION_TAG_PREFIX
            = "anytimetalk_message_receiver_";
    private static final String NOTIFICATION_TAG_SUMMARY
            = "anytimetalk_message_receiver_summary";
    /**
     * Every notification uses this id and is told apart by tag, so a repeated suffix replaces that
     * message's notification, and each call replaces the summary.
     */
    private static final int NOTIFICATION_ID = 2;

    private static final String KEY_SENDER = "sender_name";
    private static final String KEY_SUFFIX = "notification_tag_suffix";
    private static final String KEY_SENT_TIME = "sent_time";

    private PendingIntent createPendingIntentForNotification(Context context) {
        Intent backToHostAppIntent = new Intent(context, Xea20FirstPageActivity.class);
        backToHostAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent
        // that is updated in place.
        return PendingIntent.getActivity(context, 0, backToHostAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getNotificationTag(String suffix) {
        return NOTIFICATION_TAG_PREFIX + suffix;
    }

    /**
     * Online means the device is connected and anytime talk is enabled; both must hold.
     */
    private boolean isOnlineDevice(final Context context) {
        AnytimeTalkVoiceController controller =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
        return controller.isDeviceConnected() && controller.isAnytimeTalkEnabled();
    }

    private void showNotification(Context context, String senderName,
                                  String message, Long sentTime, String suffix) {
        context = context.getApplicationContext();
        NotificationManager manager
                = (NotificationManager) Feature.get(Context.NOTIFICATION_SERVICE, context);
        Notification.Builder builder = NotificationUtil
                .builder(context, "notification_channel:900");

        String ticker = senderName + ", " + message;

        builder.setContentTitle(senderName)
                .setContentText(message)
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setSmallIcon(R.drawable.host_notification_connected_icon)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(createPendingIntentForNotification(context))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setShowWhen(true)
                .setWhen(sentTime)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setCategory(Notification.CATEGORY_CALL);

        // From Android O onward, vibration comes from the notification channel, so a
        // per-notification pattern is set only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setVibrate(NotificationUtil.NOTIFICATION_CHANNEL_NOTICE_VIBRATION_PATTERN);
        }

        // The builder is reused: it is first built as a child, then flipped to a summary. This
        // order matters, and the summary carries the latest message's content.
        manager.notify(getNotificationTag(suffix), NOTIFICATION_ID,
                builder.setGroupSummary(false).build());
        manager.notify(NOTIFICATION_TAG_SUMMARY, NOTIFICATION_ID,
                builder.setGroupSummary(true).build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HostAppLog.d(getClass(), "onReceive");
        // An online device gets no notification, and the broadcast is only logged.
        if (isOnlineDevice(context)) {
            HostAppLog.d(getClass(), "Offline message was skipped");
            return;
        }

        String senderName = intent.getStringExtra(KEY_SENDER);
        String notificationTagSuffix = intent.getStringExtra(KEY_SUFFIX);
        // A missing sent_time falls back to the current time. A missing sender extra yields null,
        // which string concatenation renders as "null" in the ticker.
        Long sentTime = intent.getLongExtra(KEY_SENT_TIME, System.currentTimeMillis());
        showNotification(context, senderName, OfflineMessageUtil.getOfflineMessage(context),
                sentTime, notificationTagSuffix);
    }

}
