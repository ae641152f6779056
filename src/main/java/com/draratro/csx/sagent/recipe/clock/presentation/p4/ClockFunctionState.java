package com.draratro.csx.sagent.recipe.clock.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

/**
 * Function states of the clock recipe.
 */
public enum ClockFunctionState implements RecipeFunctionState {

    // set Alarm/Timer
    ASK_ALARM_TIME,
    ASK_TIMER_TIME,
    // end of confirm
    CONFIRM_ALARM_SET,
    CONFIRM_TIMER_SET,
    // cancel
    CANCELLED_ALARM,
    CANCELLED_TIMER,
    // exec
    EXEC_ALARM,
    EXEC_TIMER,
    // cantdo
    NOT_IMPLEMENTED_ALARM,
    NOT_IMPLEMENTED_TIMER,
    NOT_IMPLEMENTED_TIME_WORLD
}
