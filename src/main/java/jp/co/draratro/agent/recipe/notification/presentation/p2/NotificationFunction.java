package jp.co.draratro.agent.recipe.notification.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * Notification function IDs.
 */
public enum NotificationFunction implements RecipeFunction {

    /** Read notification function. */
    READ_NOTIFICATION;
}
