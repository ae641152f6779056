/*
 * Names the three commands that an r1 reverse-invoker input can carry.
 */
package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum ScheduleReverseInvokerCommand implements Transportable {
    NEW, READ, ALERT
}
