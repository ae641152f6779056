package jp.co.draratro.agent.client.model.notification.common;

/**
 * Sent information to notification list interface.
 */
public interface NotificationObject {
    /**
     * Identifier used to look the object up again from a NotificationEventValue.
     */
    String getId();
}
