package com.velnenor.hostapp.xea20.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.Xea20FirstPageActivity;

import java.util.Objects;

/**
 * Provides functionality related to push notifications
 */
public class NotificationUtil {

    /**
     * Notification IDs
     */
    public static final int NOTIFICATION_ID_ACCESSORY_SERVICE = 1;
    /**
     * These ids are passed to notify() and cancel(); a new id must not collide with an existing
     * one.
     */
    public static final int NOTIFICATION_ID_USER_SURVEY = 2;
    public static final int NOTIFICATION_ID_SERVER_MESSAGE = 3;

    /**
     * Notification Channel IDs
     */
    public static final String NOTIFICATION_CHANNEL_STATUS = "notification_channel:100";
    public static final String NOTIFICATION_CHANNEL_APP_INFO = "notification_channel:200";
    public static final String NOTIFICATION_CHANNEL_NOTICE = "notification_channel:900";

    /**
     * The pattern alternates off and on durations in milliseconds, starting with a 250 ms pause
     * before the first 500 ms vibration.
     */
    public static final long NOTIFICATION_CHANNEL_NOTICE_VIBRATION_PATTERN[] =
            {250, 500, 200, 150, 50, 150, 250, 500};

    private NotificationUtil() {
    }

    /**
     * Create a new notification builder.
     *
     * @return A new Notification Builder instance
     */
    public static Notification.Builder builder(Context context, String channelName) {
        // Channels only exist from API 26 (O), so the channel id is ignored on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, channelName);
        } else {
            return new Notification.Builder(context);
        }
    }

    /**
     * Cancel server notification.
     *
     * @param context A {@link Context} to be used for making notification.
     */
    public static void cancelServerNotification(final Context context) {
        final Context appContext = context.getApplicationContext();
        final NotificationManager notificationManager =
            (NotificationManager) Feature.get(Context.NOTIFICATION_SERVICE, appContext);
        // Cancels by id alone, matching the id used in showServerNotification.
        notificationManager.cancel(NOTIFICATION_ID_SERVER_MESSAGE);
    }

    /**
     * Create a pending intent which goes to the first page when the server notification is tapped.
     *
     * @param context A {@link Context} to be used for making intent.
     * @return The pending intent for server notification
     */
    private static PendingIntent createPendingIntentForServerNotification(final Context context) {
        Intent intent = new Intent(context, Xea20FirstPageActivity.class);
        // NEW_TASK is needed because the intent may be started from outside an activity;
        // CLEAR_TASK makes the first page the only activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and updates its
        // extras.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Get boolean from shared preference.
     *
     * @param context      A {@link Context} to be used for getting preference.
     * @param key          Key name of preference.
     * @param defaultValue Default value if a value can not be obtained from preference.
     * @return boolean operation value of the preference.
     */
    private static boolean getBoolean(final Context context, final int key,
            final boolean defaultValue) {
        // The key is a string resource id that is resolved to its text before the lookup.
        return getPreferences(context).getBoolean(context.getString(key), defaultValue);
    }

    /**
     * Get shared preference instance.
     *
     * @param context A {@link Context} to be used for getting preference.
     */
    private static SharedPreferences getPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Get shared preference editor.
     *
     * @param context A {@link Context} to be used for getting shared preference editor.
     */
    private static SharedPreferences.Editor getPreferencesEditor(final Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Check whether user survey notification has already shown or not
     *
     * @param context A {@link Context} to be used for making notification.
     * @return true if user survey notification has already shown, otherwise false
     */
    public static boolean isAlreadyShowedUserSurveyNotification(final Context context) {
        return getBoolean(context, R.string.user_survey_notification_showed_preference_key, false);
    }

    /**
     * Put boolean in shared preference.
     *
     * @param context A {@link Context} to be used for putting boolean.
     * @param key     Key name of preference.
     * @param value   New value of the preference.
     */
    private static void putBoolean(final Context context, final int key, boolean value) {
        // apply() writes asynchronously, so an immediate read from this process still sees the new
        // value.
        getPreferencesEditor(context).putBoolean(context.getString(key), value).apply();
    }

    /**
     * Put state whether user survey notification has already shown or not
     *
     * @param context         A {@link Context} to be used for making notification.
     * @param isAlreadyShowed true if user survey notification has already shown, otherwise false
     */
    public static void putShowedUserSurveyNotificationState(final Context context, boolean isAlreadyShowed) {
        putBoolean(context, R.string.user_survey_notification_showed_preference_key, isAlreadyShowed);
    }

    /**
     * Setup notification channels
     *
     * @param context A {@link Context} to be used for making notification channel.
     */
    public static void setupNotificationChannel(final Context context) {
        // Uses the NotificationChannel API, so this must only be called on API 26 or later.
        NotificationManager nm = context.getSystemService(NotificationManager.class);

        //Status Notification Channel
        NotificationChannel statusChannel = Objects.requireNonNull(nm).getNotificationChannel(NOTIFICATION_CHANNEL_STATUS);
        if (statusChannel == null) {
            // The name starts as null and is set just below; this is done for existing channels
            // too, so renamed strings, for example after a locale change, are applied.
            statusChannel = new NotificationChannel(NOTIFICATION_CHANNEL_STATUS, null,
                NotificationManager.IMPORTANCE_LOW);
        }
        statusChannel.setName(context.getString(R.string.host_strings_notifi_categories_connect_status_txt));

        // Creating a channel that already exists only updates its name, while the user's
        // importance settings are kept.
        nm.createNotificationChannel(statusChannel);

        //Application Notice Information Channel
        NotificationChannel appInfoChannel = nm.getNotificationChannel(NOTIFICATION_CHANNEL_APP_INFO);
        if (appInfoChannel == null) {
            appInfoChannel = new NotificationChannel(NOTIFICATION_CHANNEL_APP_INFO, null,
                NotificationManager.IMPORTANCE_DEFAULT);
        }
        appInfoChannel.setName(context.getString(R.string.host_strings_att_dialog_notice_info_title));

        nm.createNotificationChannel(appInfoChannel);

        //Application Important Notice Communication Channel
        NotificationChannel noticeChannel = nm.getNotificationChannel(NOTIFICATION_CHANNEL_NOTICE);
        if (noticeChannel == null) {
            noticeChannel = new NotificationChannel(NOTIFICATION_CHANNEL_NOTICE, null,
                NotificationManager.IMPORTANCE_DEFAULT);
            // Vibration and lights can only be set before the channel is first created; on later
            // calls these lines are skipped because the system would ignore the change anyway.
            noticeChannel.enableVibration(true);
            noticeChannel.enableLights(true);
            noticeChannel.setVibrationPattern(NOTIFICATION_CHANNEL_NOTICE_VIBRATION_PATTERN);

        }
        noticeChannel.setName(context.getString(R.string.host_strings_notifi_categories_important_notice_txt));

        nm.createNotificationChannel(noticeChannel);
    }

    /**
     * Show server notification.
     *
     * @param context A {@link Context} to be used for making notification.
     * @param title   Title of server notification
     * @param message Message which will be displayed in the server notification
     */
    public static void showServerNotification(final Context context, String title, String message) {
        final Context appContext = context.getApplicationContext();
        final NotificationManager notificationManager =
            (NotificationManager) Feature.get(Context.NOTIFICATION_SERVICE, appContext);
        final Notification.Builder builder = NotificationUtil.builder(appContext,
                NOTIFICATION_CHANNEL_APP_INFO);
        builder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.host_notification_connected_icon)
                .setAutoCancel(true)
                .setContentIntent(createPendingIntentForServerNotification(appContext))
                .setVisibility(Notification.VISIBILITY_PRIVATE);
        // Reusing the same id replaces any earlier server message instead of stacking them.
        notificationManager.notify(NOTIFICATION_ID_SERVER_MESSAGE, builder.build());
    }
}
