/*
 * Enumerates the states of the P1 schedule recipe's dialogue, typed as RecipeFunctionState so
 * shared recipe code can carry them; it holds no logic.
 */
package com.draratro.csx.sagent.recipe.schedule.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

public enum ScheduleFunctionState implements RecipeFunctionState {
    ASKING_GOAL,
    ASKING_TITLE,
    ASKING_DTSTART,
    ASKING_DTSTART_TIME,
    CONFIRMING_CREATION,
    SAVED,
    READING,
    CONFIRMING_READ_ALERT,
    CONFIRMING_READ_ALERT_NEXT,
    CANCELLED,
    NOT_IMPLEMENTED,
    FUNCTION_DISABLED,
    PRIVACY_DENY
}
