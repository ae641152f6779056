/*
 * Names the eight commands that an r4 reverse-invoker input can carry.
 */
package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ScheduleReverseInvokerCommand implements Transportable {
    /**
     * The trailing comma after ALERT is legal Java and adds no constant.
     */
    NEW, READ, READ_CURRENT, READ_NEXT, READ_TODAY, READ_DAY, READ_ALERT, ALERT,
}
