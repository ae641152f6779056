/*
 * Mutable request holder for the reverse invoker. A command type is given at construction and can
 * be replaced later. A schedule box, alert fields and read-window fields are each set through
 * their own setter. Nothing here validates a field or ties fields to a command, so which fields a
 * caller must fill depends on the code that reads this input.
 */
package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.schedule.api.a1.ScheduleApiBox;

public class ScheduleReverseInvokerInput implements Transportable {

    private ScheduleReverseInvokerCommand mCommandType;
    private ScheduleApiBox mScheduleApiBox;
    private long mAlertMillis;
    private String mAlertNodeContainerJson;
    /**
     * Written only through setmReadLimit and stays 0 if that setter is never called.
     */
    private int mReadLimit;
    /**
     * Both read bounds default to 0 and are stored exactly as given; no ordering between start and
     * end is enforced here.
     */
    private long mReadStartMillis;
    private long mReadEndMillis;

    /**
     * Only the command is required up front; every other field keeps its Java default, null or 0,
     * until its setter runs.
     */
    public ScheduleReverseInvokerInput(ScheduleReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public long getAlertMillis() {
        return mAlertMillis;
    }

    public String getAlertNodeContainerJson() {
        return mAlertNodeContainerJson;
    }

    public ScheduleReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public long getReadEndMillis() {
        return mReadEndMillis;
    }

    public int getReadLimit() {
        return mReadLimit;
    }

    public long getReadStartMillis() {
        return mReadStartMillis;
    }

    public ScheduleApiBox getScheduleApiBox() {
        return mScheduleApiBox;
    }

    public void setAlertMillis(long alertMillis) {
        mAlertMillis = alertMillis;
    }

    public void setAlertNodeContainerJson(String alertNodeContainerJson) {
        mAlertNodeContainerJson = alertNodeContainerJson;
    }

    public void setCommandType(ScheduleReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }

    public void setReadEndMillis(long readEndMillis) {
        mReadEndMillis = readEndMillis;
    }

    public void setReadStartMillis(long readStartMillis) {
        mReadStartMillis = readStartMillis;
    }

    public void setScheduleApiBox(ScheduleApiBox scheduleApiBox) {
        mScheduleApiBox = scheduleApiBox;
    }

    public void setmReadLimit(int readLimit) {
        mReadLimit = readLimit;
    }
}
