/*
 * Lists the three ways a schedule is presented: read, alert or new.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum PresentationScheduleType implements Transportable {
    READ_SCHEDULE, ALERT_SCHEDULE, NEW_SCHEDULE;
}
