/*
 * Names the dialogue states for alarms and timers: asking for a time, confirming, cancelled,
 * executing and not implemented, with one alarm and one timer constant each.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

public enum ClockFunctionState implements RecipeFunctionState {

    ASK_ALARM_TIME,
    ASK_TIMER_TIME,

    CONFIRM_ALARM_SET,
    CONFIRM_TIMER_SET,
    CANCELLED_ALARM,
    CANCELLED_TIMER,
    EXEC_ALARM,
    EXEC_TIMER,
    NOT_IMPLEMENTED_ALARM,
    NOT_IMPLEMENTED_TIMER

}
