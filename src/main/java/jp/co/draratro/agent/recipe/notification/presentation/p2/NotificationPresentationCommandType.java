package jp.co.draratro.agent.recipe.notification.presentation.p2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Command type for notification presentations.
 */
public enum NotificationPresentationCommandType implements Transportable {
    /** Command type for reading notification. */
    READ_NOTIFICATION;
}
