/*
 * Describes one schedule entry: start and end times in epoch milliseconds, title, all-day flag,
 * place, content, an event ID, reminder settings and a list of attendees. The no-argument
 * constructor fills in empty strings, zero times, the ID -1 meaning no event, a reminder switched
 * on at five minutes, and an empty attendee list. hasEventId compares against that -1 to tell
 * whether an event ID has been set. The copy constructor shares the attendee list with its source,
 * while clone gives the copy its own list of cloned attendees.
 */
package com.draratro.csx.sagent.recipe.schedule.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 予定1つに相当する情報<br>
 */
public class ScheduleItem implements Transportable, Serializable, Cloneable {

    /**
     * 初期状態のアラーム時間<br>
     */
    private final static int INITIAL_ALARM_MINUTES = 5;

    /**
     * イベント無しID<br>
     */
    private static final long INVALID_EVENT_ID = -1;


    /* *******************************************************
     * private field
     * *******************************************************/
    /*
     * 開始日時
     */
    private long mStartDateInMillis;

    /*
     * 終了日時
     */
    private long mEndDateInMillis;

    /*
     * 予定のタイトル
     */
    private String mTitle;


    /*
     * 予定が終日かの判定
     */
    private boolean mAlldateFlag;

    /*
     * 予定作成時に指定していた場所
     */
    private String mPlace;

    /*
     * 予定作成時に指定していた内容
     */
    private String mContent;

    /*
     * イベントID
     */
    private long mEventId;

    /*
     * リマインダーの有無
     */
    private boolean mAlarmOn;

    /*
     * リマインダーの時間
     */
    private int mAlarmBeforeMinutes;

    /*
     * 招待リスト
     */
    private List<ScheduleAttendee> mAttendeeList;


    /**
     * 初期値で予定を生成するコンストラクタ<br>
     */
    public ScheduleItem() {
        // Zero millis is the epoch instant, so toString shows that moment until real start and end
        // times are set.
        this.mStartDateInMillis = 0;
        this.mEndDateInMillis = 0;
        this.mTitle = "";
        this.mAlldateFlag = false;
        this.mPlace = "";
        this.mContent = "";

        // 以降初期化
        this.mEventId = INVALID_EVENT_ID;
        this.mAlarmOn = true; // 初期はアラームオン
        this.mAlarmBeforeMinutes = INITIAL_ALARM_MINUTES; // 初期時間
        // Starting with an empty list lets clone and toString walk the attendees with no null
        // check.
        this.mAttendeeList = new ArrayList<ScheduleAttendee>();
    }

    /**
     * コピーコンストラクタ<br>
     */
    public ScheduleItem(final ScheduleItem source) {
        // Primitives and Strings are copied by value, which is enough for them; the attendee list
        // on the last line is shared by reference, so attendee changes through either item show up
        // in both.
        this.mStartDateInMillis = source.mStartDateInMillis;
        this.mEndDateInMillis = source.mEndDateInMillis;
        this.mTitle = source.mTitle;
        this.mAlldateFlag = source.mAlldateFlag;
        this.mPlace = source.mPlace;
        this.mContent = source.mContent;
        this.mEventId = source.mEventId;
        this.mAlarmOn = source.mAlarmOn;
        this.mAlarmBeforeMinutes = source.mAlarmBeforeMinutes;
        this.mAttendeeList = source.mAttendeeList;
    }

    @Override
    public ScheduleItem clone() {
        ScheduleItem copy = null;
        try {
            // Object.clone copies every primitive and String reference; only the attendee list is
            // rebuilt, as a new ArrayList whatever list type the source held.
            copy = (ScheduleItem) super.clone();
            copy.mAttendeeList = new ArrayList<ScheduleAttendee>();
            for (ScheduleAttendee attendee : mAttendeeList) {
                // Each attendee gets its own copy, so renaming an attendee in the clone leaves the
                // original untouched.
                copy.mAttendeeList.add(attendee.clone());
            }
        } catch (CloneNotSupportedException e) {
            // Unreachable while ScheduleItem implements Cloneable; wrapping the checked exception
            // spares callers a throws clause.
            throw new RuntimeException(e);
        }
        return copy;
    }

    /* getter, setter */
    public int getAlarmBeforeMinutes() {
        return mAlarmBeforeMinutes;
    }
    public boolean getAlldateFlag() {
        return mAlldateFlag;
    }
    public List<ScheduleAttendee> getAttendeeList() {
        // Returns the live list, so adding attendees through it changes this item.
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
    public boolean hasEventId() {
        // Example: a new item holds -1 and returns false; after setEventId(42) it returns true,
        // and setEventId(-1) makes it false again.
        return (mEventId != INVALID_EVENT_ID);
    }
    public boolean isAlarmOn() {
        return mAlarmOn;
    }
    public void setAlarmBeforeMinutes(int alarmBeforeMinutes) {
        // No range check: zero or negative minutes are stored as given.
        this.mAlarmBeforeMinutes = alarmBeforeMinutes;
    }
    public void setAlarmOn(boolean isAlarmOn) {
        this.mAlarmOn = isAlarmOn;
    }
    public void setAlldateFlag(boolean alldateFlag) {
        this.mAlldateFlag = alldateFlag;
    }
    public void setAttendeeList(List<ScheduleAttendee> attendeeList) {
        this.mAttendeeList = attendeeList;
    }
    public void setContent(String content) {
        this.mContent = content;
    }

    public void setEndDate(Date endDate) {
        // endDate must be non-null; only its millisecond value is kept, so later changes to the
        // Date object do not reach this item.
        this.mEndDateInMillis = endDate.getTime();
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

    public void setStartDate(Date startDate) {
        // startDate must be non-null; as with setEndDate, only the millisecond value is stored.
        this.mStartDateInMillis = startDate.getTime();
    }

    public void setStartDateInMillis(long startDateInMillis) {
        // Nothing here keeps the start before the end, so either order is accepted.
        this.mStartDateInMillis = startDateInMillis;
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public String toString() {

        Calendar calendar = Calendar.getInstance(java.util.Locale.getDefault());

        // Start and end go through Date.toString, which uses the default time zone; the other
        // values go through String.valueOf, which prints a null String as "null".
        return String.format(Locale.getDefault(),
                "{mStartDateInMillis:%s,mEndDateInMillis:%s," + // 開始、終了のdatetime
                        "mAlldateFlag:%s,mPlace:%s,mContent:%s,mTitle:%s," + // 全日、場所、内容、タイトル
                        "mEventId:%s,mAlarmOn:%s,mAlarmBeforeMinutes:%s," + // イベントID、アラームON、アラーム分経過
                        "mAttendeeList:%s" + // 招待された人のリスト
                        "}",
                new Date(mStartDateInMillis).toString(),
                new Date(mEndDateInMillis).toString(),
                String.valueOf(mAlldateFlag),String.valueOf(mPlace),String.valueOf(mContent),String.valueOf(mTitle),
                String.valueOf(mEventId),String.valueOf(mAlarmOn),String.valueOf(mAlarmBeforeMinutes),
                mAttendeeList.toString()
                );

    }
}
