package jp.co.draratro.agent.recipe.notification.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

/**
 * Notification function state.
 */
public enum NotificationFunctionState implements RecipeFunctionState {

    /** Currently reading notification. */
    READING_NOTIFICATION;
}
