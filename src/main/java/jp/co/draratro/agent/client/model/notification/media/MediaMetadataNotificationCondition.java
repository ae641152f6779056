/*
 * Matches any MediaMetadataNotificationObject and nothing else; the object's contents are not
 * examined, so every metadata notification passes, and the model provider only goes to the base
 * class.
 */
package jp.co.draratro.agent.client.model.notification.media;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

/**
 * Notification Condition of media meta data.
 */
public class MediaMetadataNotificationCondition extends BaseNotificationCondition {

    public MediaMetadataNotificationCondition(ModelProvider modelProvider) {
        super(modelProvider);
    }


    @Override
    public boolean isMatch(NotificationObject object) {
        if (!(object instanceof MediaMetadataNotificationObject)) {
            return false;
        }

        return true;
    }
}
