/*
 * Lists the kinds of notification the model tracks. Each kind is paired with the condition class
 * that decides whether an object belongs to it and with the most objects its container keeps.
 * NotificationModel builds one container per constant and tests every constant's condition on each
 * added object.
 */
package jp.co.draratro.agent.client.model.notification;

import jp.co.draratro.agent.client.model.event.ModelEventObject;
import jp.co.draratro.agent.client.model.notification.common.NotificationCondition;
import jp.co.draratro.agent.client.model.notification.intent.IntentActionNotificationCondition;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationCondition;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationCondition;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationCondition;

public enum NotificationType implements ModelEventObject {
    /**
     * Status bar notifications keep up to 300 objects; each of the other types keeps 10.
     */
    MEDIA_METADATA(MediaMetadataNotificationCondition.class, 10),
    MEDIA_PLAYBACK_STATE(MediaPlaybackStatusNotificationCondition.class, 10),
    NOTIFICATION(StatusBarNotificationCondition.class, 300),
    INTENT_ACTION(IntentActionNotificationCondition.class, 10),
    ;

    private final Class<? extends NotificationCondition> mCondition;
    private final int mMaxObjectsSize;

    /**
     * The condition class needs a public constructor taking a ModelProvider, because
     * NotificationModel creates it by reflection.
     */
    NotificationType(Class<? extends NotificationCondition> condition, int maxObjectsSize) {
        mCondition = condition;
        mMaxObjectsSize = maxObjectsSize;
    }

    public Class<? extends NotificationCondition> getCondition() {
        return mCondition;
    }

    public int getMaxObjectsSize() {
        return mMaxObjectsSize;
    }
}
