package jp.co.draratro.agent.recipe.notification.keys;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventKeys;

/**
 * Event keys for notification recipes.
 */
public final class NotificationKeys {

    /**
     * Event for reading a notification.
     */
    public static final String readNotificationAction = EventKeys.eventKey(RecipeComponentConfigItemId.NOTIFICATION, "NOTIFIED_READ_NOTIFICATION");

    /**
     * Additional event key for notification recipe.
     */
    public static final String notifiedDataKey = EventKeys.additionalEventKey(RecipeComponentConfigItemId.NOTIFICATION, "NOTIFIED_DATA_KEY");
}
