/*
 * Mutable request holder for the reverse invoker, built around the schedule box type from the a2
 * api package. The command type is given at construction and can be replaced later. The box, alert
 * fields, read window, limit and title are each set independently through their own setter.
 * Nothing ties fields to a command or validates them, so which ones must be filled is decided by
 * whatever reads this input.
 */
package com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleApiBox;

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
     * Both read bounds default to 0 and are stored as given, with no ordering enforced between
     * them.
     */
    private long mReadStartMillis;
    private long mReadEndMillis;
    /**
     * Stays null until setReadTitle is called.
     */
    private String mReadTitle;

    /**
     * Only the command is required up front; all other fields keep their Java defaults, null or 0,
     * until set.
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

    public String getReadTitle() {
        return mReadTitle;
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

    public void setReadTitle(String readTitle) {
        mReadTitle = readTitle;
    }

    public void setScheduleApiBox(ScheduleApiBox scheduleApiBox) {
        mScheduleApiBox = scheduleApiBox;
    }

    public void setmReadLimit(int readLimit) {
        mReadLimit = readLimit;
    }
}
