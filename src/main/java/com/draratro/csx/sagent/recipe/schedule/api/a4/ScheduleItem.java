/*
 * Represents one schedule entry as stored in ScheduleApiBox lists: epoch-millisecond start and end
 * times, text fields, an all-day flag, an event id with -1 meaning none, an alarm setting and its
 * attendees. Fields start as empty strings, zero times, no id, and an alarm that is on at five
 * minutes. The copy constructor shares the attendee list, while clone gives the copy its own list
 * of cloned attendees, which ScheduleApiBox.clone relies on for a deep copy.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleItem implements Transportable, Serializable, Cloneable {
    private static final int INITIAL_ALARM_MINUTES = 5;
    /**
     * Acts as the "no registered event" marker that hasEventId tests, so an id of -1 can never
     * count as present.
     */
    private static final long INVALID_EVENT_ID = -1;

    private long mStartDateInMillis = 0;
    private long mEndDateInMillis = 0;

    private String mTitle = "";
    private boolean mAlldateFlag = false;
    private String mPlace = "";
    private String mContent = "";
    // 登録済みイベントIDを保持する
    private long mEventId = INVALID_EVENT_ID;

    private boolean mAlarmOn = true;
    /**
     * Defaults to five minutes before the start; any int is accepted later, with no bounds.
     */
    private int mAlarmBeforeMinutes = INITIAL_ALARM_MINUTES;

    private List<ScheduleAttendee> mAttendeeList = new ArrayList<>();

    public ScheduleItem() {
    }

    public ScheduleItem(ScheduleItem another) {
        mStartDateInMillis = another.mStartDateInMillis;
        mEndDateInMillis = another.mEndDateInMillis;

        mTitle = another.mTitle;
        mAlldateFlag = another.mAlldateFlag;
        mPlace = another.mPlace;
        mContent = another.mContent;
        mEventId = another.mEventId;

        mAlarmOn = another.mAlarmOn;
        mAlarmBeforeMinutes = another.mAlarmBeforeMinutes;

        // Only the reference is copied, so both items see the same attendee list and the same
        // additions to it.
        mAttendeeList = another.mAttendeeList;
    }

    @Override
    public ScheduleItem clone() {
        try {
            // Copies the times, flags, id and the immutable Strings; only the attendee list is
            // rebuilt below.
            ScheduleItem copy = (ScheduleItem) super.clone();
            // リストは要素ごとに clone して生成
            copy.mAttendeeList = new ArrayList<ScheduleAttendee>();
            // Cloning each attendee keeps the copy's attendees separate from this item's; a null
            // list throws NullPointerException here.
            for (ScheduleAttendee item : mAttendeeList) {
                copy.mAttendeeList.add(item.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // コピーできないオブジェクトは存在しないので、ここにはこない
            throw new RuntimeException(e);
        }
    }

    public int getAlarmBeforeMinutes() {
        return mAlarmBeforeMinutes;
    }

    public boolean getAlldateFlag() {
        return mAlldateFlag;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ScheduleAttendee> getAttendeeList() {
        return mAttendeeList;
    }

    public String getContent() {
        return mContent;
    }

    public long getEndDateInMillis() {
        return mEndDateInMillis;
    }

    public long getEventId() {
        return mEventId;
    }

    public String getPlace() {
        return mPlace;
    }

    public long getStartDateInMillis() {
        return mStartDateInMillis;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isAlarmOn() {
        return mAlarmOn;
    }

    public void setAlarmBeforeMinutes(int alarmBeforeMinutes) {
        this.mAlarmBeforeMinutes = alarmBeforeMinutes;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.mAlarmOn = alarmOn;
    }

    public void setAlldateFlag(boolean alldateFlag) {
        this.mAlldateFlag = alldateFlag;
    }

    /**
     * Keeps the caller's list; later changes the caller makes to it show up in this item.
     */
    public void setAttendeeList(List<ScheduleAttendee> attendeeList) {
        this.mAttendeeList = attendeeList;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setEndDateInMillis(long endDateInMillis) {
        this.mEndDateInMillis = endDateInMillis;
    }

    public void setEventId(long eventId) {
        this.mEventId = eventId;
    }

    public void setPlace(String place) {
        this.mPlace = place;
    }

    public void setStartDateInMillis(long startDateInMillis) {
        this.mStartDateInMillis = startDateInMillis;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Reads date.getTime() once, so the Date must be non-null and later changes to it are not
     * seen.
     */
    public void setStartDate(final Date date) {
        mStartDateInMillis = date.getTime();
    }

    public void setEndDate(final Date date) {
        mEndDateInMillis = date.getTime();
    }

    /**
     * Returns false for a new item and for any id set back to -1.
     */
    public boolean hasEventId() {
        return this.mEventId != INVALID_EVENT_ID;
    }

    @Override
    public String toString() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Times are printed through Date.toString in the default time zone; the attendee list must
        // be non-null here.
        return String.format(Locale.getDefault(),
                "{mStartDateInMillis:%s,mEndDateInMillis:%s,mAlldateFlag:%s,mPlace:%s,mContent:%s,mTitle:%s,mEventId:%s,mAlarmOn:%s,mAlarmBeforeMinutes:%s,mAttendeeList:%s}",
                new Date(mStartDateInMillis).toString(), new Date(mEndDateInMillis).toString(),
                String.valueOf(mAlldateFlag), String.valueOf(mPlace),
                String.valueOf(mContent), String.valueOf(mTitle),
                String.valueOf(mEventId),
                String.valueOf(mAlarmOn), String.valueOf(mAlarmBeforeMinutes),
                mAttendeeList.toString());
    }
}
