/*
 * Immutable pair of a notification type and an object ID carried in notification model events;
 * handlers check the type, and the notification model looks up the stored object by this value.
 */
package jp.co.draratro.agent.client.model.notification.common;

import jp.co.draratro.agent.client.model.event.ModelEventObject;
import jp.co.draratro.agent.client.model.notification.NotificationType;

/**
 * Value for notification model event.
 */
public class NotificationEventValue implements ModelEventObject {
    private final NotificationType mType;
    private final String mId;

    public NotificationEventValue(NotificationType type, String id) {
        mType = type;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public NotificationType getType() {
        return mType;
    }
}
