package com.draratro.csx.sagent.recipe.schedule.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

/**
 * <h2>Schedule Presentation state for the P2 client.</h2>
 */
public enum ScheduleFunctionState implements RecipeFunctionState {
    /** Asking goal calender. */
    ASKING_GOAL,
    /** Asking title calender. */
    ASKING_TITLE,
    /** Asking dtstart calender. */
    ASKING_DTSTART,
    /** Asking dtstart calender time. */
    ASKING_DTSTART_TIME,
    /** Asking new alert calender. */
    ASKING_NEW_ALERT,
    /** Confirming calender creation. */
    CONFIRMING_CREATION,
    /** Calender was saved. */
    SAVED,
    /** Reading calender. */
    READING,
    /** Confirming calender read. */
    CONFIRMING_READ_ALERT,
    /** Confirming calender read next. */
    CONFIRMING_READ_ALERT_NEXT,
    /** Cancelled. */
    CANCELLED,
    /** Calender not implemented. */
    NOT_IMPLEMENTED,
    /**
     * Reached when the schedule function is switched off.
     */
    FUNCTION_DISABLED,
    /** Privacy error. */
    PRIVACY_DENY,
}
