package jp.co.draratro.agent.client.model.notification.common;

/**
 * Notification Condition interface
 */
public interface NotificationCondition {
    /**
     * Checks whether a notification object matches this condition.
     *
     * @param object The notification object to check.
     * @return {@code true} when the object matches this condition, otherwise {@code false}.
     */
    boolean isMatch(NotificationObject object);
}
