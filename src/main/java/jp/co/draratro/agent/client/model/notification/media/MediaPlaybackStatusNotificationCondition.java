/*
 * Matches any MediaPlaybackStatusNotificationObject and nothing else; the playback state it holds
 * is not examined here, so every playback-status notification passes, and the model provider only
 * goes to the base class.
 */
package jp.co.draratro.agent.client.model.notification.media;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

/**
 * Notification Condition of media playback status.
 */
public class MediaPlaybackStatusNotificationCondition extends BaseNotificationCondition {
    public MediaPlaybackStatusNotificationCondition(ModelProvider modelProvider) {
        super(modelProvider);
    }


    @Override
    public boolean isMatch(NotificationObject object) {
        if (!(object instanceof MediaPlaybackStatusNotificationObject)) {
            return false;
        }

        return true;
    }
}
