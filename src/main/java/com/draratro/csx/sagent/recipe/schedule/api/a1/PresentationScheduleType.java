/*
 * Lists the three kinds of schedule presentation that a ScheduleApiBox in this package carries.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * プレゼンテーションへ提示する予定のタイプ<br>
 */
public enum PresentationScheduleType implements Transportable {
    READ_SCHEDULE,
    ALERT_SCHEDULE,
    NEW_SCHEDULE,
    ;
}
