package jp.co.draratro.agent.recipe.notification.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Presentation for notification recipes.
 */
public abstract class NotificationPresentation extends BasePresentation {

    /**
     * Returns command type.
     *
     * @return Command type.
     */
    public abstract NotificationPresentationCommandType getCommandType();

    /**
     * Returns event ID.
     *
     * @return Event ID.
     */
    public abstract String getEventId();

    /**
     * Returns notified item.
     *
     * @return Notified item.
     */
    public abstract String getNotifiedItem();
}
