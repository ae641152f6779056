/*
 * Carries one a4 schedule box back as the reverse invoker's result; the box is null until its
 * setter is called.
 */
package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.schedule.api.a4.ScheduleApiBox;

public class ScheduleReverseInvokerOutput implements Transportable {

    private ScheduleApiBox mScheduleApiBox;

    public ScheduleApiBox getScheduleApiBox() {
        return mScheduleApiBox;
    }

    public void setScheduleApiBox(ScheduleApiBox scheduleApiBox) {
        mScheduleApiBox = scheduleApiBox;
    }
}
