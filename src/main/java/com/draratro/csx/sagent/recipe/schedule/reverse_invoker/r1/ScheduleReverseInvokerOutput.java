/*
 * Carries one schedule box back as the reverse invoker's result; the box is null until
 * setScheduleApiBox is called.
 */
package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.schedule.api.a1.ScheduleApiBox;

public class ScheduleReverseInvokerOutput implements Transportable {

    private ScheduleApiBox mScheduleApiBox;

    public ScheduleApiBox getScheduleApiBox() {
        return mScheduleApiBox;
    }

    public void setScheduleApiBox(ScheduleApiBox scheduleApiBox) {
        mScheduleApiBox = scheduleApiBox;
    }
}
