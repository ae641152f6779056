/*
 * Declares the two preference keys that hold the serialized mail name and mail text histories,
 * each registered with an empty-string default.
 */
package jp.co.draratro.agent.client.model.notification;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

/**
 * Preferences to store in notification manager
 */
public class NotificationPreference extends Preference {
    public static final String NOTIFICATION_MAIL_NAME_LIST_KEY = "notification_mail_name_list_key";
    public static final String NOTIFICATION_MAIL_TEXT_LIST_KEY = "notification_mail_text_list_key";

    public NotificationPreference(String preferenceName, Context context) {
        super(preferenceName, context);
        // Both settings read as empty strings until NotificationModel first saves a history list.
        registerSetting(new Setting<>(NOTIFICATION_MAIL_NAME_LIST_KEY, ""));
        registerSetting(new Setting<>(NOTIFICATION_MAIL_TEXT_LIST_KEY, ""));
    }
}
