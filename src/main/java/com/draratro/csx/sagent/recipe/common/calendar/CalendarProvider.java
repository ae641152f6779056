/*
 * Reads timed calendar event instances from the platform calendar content provider and turns each
 * row into a ScheduleItemCommon with its attendees. The constructor picks the provider URIs by SDK
 * level and, on Ice Cream Sandwich or later, swaps the column-name fields for CalendarContract
 * constants, so every query relies on that setup. getEvents queries the instances URI for a time
 * window, readEvents walks the resulting cursor up to the limit, and queryAttendees runs one more
 * query for each event row.
 */
package com.draratro.csx.sagent.recipe.common.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleAttendeeCommon;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalendarProvider {

    private final Logger mLogger = LoggerFactory.getLogger(CalendarProvider.class.getSimpleName());

    private final int defaultLimit = 30;

    private ContentResolver contentResolver;
    private boolean isModernApi;
    private Uri instancesUri;
    private Uri calendarsUri;
    private Uri eventsUri;
    private Uri attendeesUri;

    //calendar
    private String idColumn = "_id";
    /**
     * Each column-name field starts as the literal name used with the older providers;
     * applyModernColumns replaces these with CalendarContract constants, and readEvents reads its
     * columns through these fields.
     */
    private String calendarIdColumn = "calendar_id";
    private String eventIdColumn = "event_id";
    private String allDayColumn = "allDay";
    private String beginColumn = "begin";
    private String descriptionColumn = "description";
    private String endColumn = "end";
    private String eventLocationColumn = "eventLocation";
    private String titleColumn = "title";
    private String dtStartColumn = "dtstart";
    private String dtEndColumn = "dtend";
    private String eventTimezoneColumn = "eventTimezone";
    private String eventEndTimezoneColumn = "eventEndTimezone";

    private String nameColumn = "name";

    private String attendeeNameColumn = "attendeeName";
    private String attendeeEmailColumn = "attendeeEmail";

    private String accountNameColumn = "account_name";
    private String accountTypeColumn = "account_type";
    private String calendarNameColumn = "name";
    private String calendarDisplayNameColumn = "calendar_displayName";
    private String calendarColorColumn = "calendar_color";
    private String accessLevelColumn = "access_level";
    private String ownerAccountColumn = "ownerAccount";
    private String visibleColumn = "visible";
    private String syncEventsColumn = "sync_events";

    private String callerIsSyncAdapterColumn = "caller_is_syncadapter";


    /**
     * @param resolver ContentResolver
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public CalendarProvider(ContentResolver resolver) {

        contentResolver = resolver;
        isModernApi = false;
        // initUris has to run in the constructor because it fills every Uri field the query
        // methods pass to the resolver and, on newer SDKs, resets the column names too.
        initUris(Build.VERSION.SDK_INT);
    }

    /**
     * Called only from initUris when the SDK is Ice Cream Sandwich or later, overwriting each
     * default column literal with its CalendarContract counterpart.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyModernColumns() {
        accountNameColumn = Calendars.ACCOUNT_NAME;
        accountTypeColumn = Calendars.ACCOUNT_TYPE;
        calendarNameColumn = Calendars.NAME;
        calendarDisplayNameColumn = Calendars.CALENDAR_DISPLAY_NAME;
        calendarColorColumn = Calendars.CALENDAR_COLOR;
        accessLevelColumn = Calendars.CALENDAR_ACCESS_LEVEL;
        ownerAccountColumn = Calendars.OWNER_ACCOUNT;
        visibleColumn = Calendars.VISIBLE;
        syncEventsColumn = Calendars.SYNC_EVENTS;
        callerIsSyncAdapterColumn = CalendarContract.CALLER_IS_SYNCADAPTER;

        idColumn = Calendars._ID;
        calendarIdColumn = Instances.CALENDAR_ID;
        eventIdColumn = Instances.EVENT_ID;
        allDayColumn = Instances.ALL_DAY;
        beginColumn = Instances.BEGIN;
        descriptionColumn = Instances.DESCRIPTION;
        endColumn = Instances.END;
        eventLocationColumn = Instances.EVENT_LOCATION;
        titleColumn = Instances.TITLE;
        dtStartColumn = Events.DTSTART;
        dtEndColumn = Events.DTEND;
        eventTimezoneColumn = Events.EVENT_TIMEZONE;
        eventEndTimezoneColumn = Events.EVENT_END_TIMEZONE;

        attendeeNameColumn = Attendees.ATTENDEE_NAME;
        attendeeEmailColumn = Attendees.ATTENDEE_EMAIL;

        nameColumn = Calendars.NAME;

    }

    /**
     * Collects one event's attendees, keeping only those whose valid() returns true; a null cursor
     * gives an empty list. The selection uses the Attendees.EVENT_ID constant directly instead of
     * a column field.
     */
    @SuppressLint("InlinedApi")
    private List<ScheduleAttendeeCommon> queryAttendees(long eventId) {

        List<ScheduleAttendeeCommon> attendeeList = new ArrayList<>();

        String selection = Attendees.EVENT_ID + " = ?";
        String[] selectionArgs = new String[] {String.valueOf(eventId)};

        // A null projection asks for all columns; the name and email indexes are then looked up
        // per row through the column fields.
        Cursor cursor = contentResolver.query(attendeesUri, null, selection, selectionArgs, null);

        if (cursor == null) {
            return attendeeList;
        }

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(attendeeNameColumn));
            String email = cursor.getString(cursor.getColumnIndex(attendeeEmailColumn));

            ScheduleAttendeeCommon attendee = new ScheduleAttendeeCommon();
            attendee.setEMail(email);
            attendee.setName(name);

            if (attendee.valid()) {
                attendeeList.add(attendee);
            }
        }

        cursor.close();

        return attendeeList;
    }

    /**
     * Builds one ScheduleItemCommon per instance row and closes the cursor it was given; a null
     * cursor gives an empty list. The limit is applied here because on Android R and later
     * getEvents puts no limit in the query.
     */
    private List<ScheduleItemCommon> readEvents(Cursor initialCursor, int limit) {
        List<ScheduleItemCommon> scheduleList = new ArrayList<>();

        // データを取り出す
        Cursor cursor = initialCursor;
        if (cursor == null) {
            return scheduleList;
        }
        // moveToNext runs first, so the position tested is that of the row just reached: with
        // limit 30, rows 0 to 29 are read and the loop ends on row 30; a limit of 0 or less reads
        // nothing.
        while (cursor.moveToNext() && cursor.getPosition() < limit) {

            ScheduleItemCommon item = new ScheduleItemCommon();

            item.setTitle(cursor.getString(cursor.getColumnIndex(titleColumn)));

            Long begin = cursor.getLong(cursor.getColumnIndex(beginColumn));
            item.setStartDate(new Date(begin));

            Long end = cursor.getLong(cursor.getColumnIndex(endColumn));
            item.setEndDate(new Date(end));

            int allDayColumnIndex = cursor.getColumnIndex(allDayColumn);
            // All-day is true only when the column text is exactly "1"; null, blank or any other
            // text gives false.
            item.setAlldateFlag(StringUtils.isNotBlank(cursor.getString(allDayColumnIndex)) && "1"
                    .equals(cursor.getString(allDayColumnIndex)));

            item.setPlace(cursor.getString(cursor.getColumnIndex(eventLocationColumn)));
            item.setContent(cursor.getString(cursor.getColumnIndex(descriptionColumn)));

            item.setEventId(cursor.getLong(cursor.getColumnIndex(eventIdColumn)));
            // Each event row triggers its own attendee query, so N events cost N + 1 provider
            // queries in total.
            item.setAttendeeList(queryAttendees(item.getEventId()));

            scheduleList.add(item);
        }

        cursor.close();

        return scheduleList;

    }

    /**
     * @param sdkVersion SDK version of the device
     */
    @SuppressLint("NewApi")
    private void initUris(int sdkVersion) {
        // The oldest SDK levels use the calendar authority and keep the default column literals.
        if (sdkVersion <= 7) {// eclair level - 7

            instancesUri = Uri.parse("content://calendar/instances/when");
            calendarsUri = Uri.parse("content://calendar/calendars");
            eventsUri = Uri.parse("content://calendar/events");
            attendeesUri = Uri.parse("content://calendar/attendees");

            return;
        }
        // SDK levels 8 and above but below Ice Cream Sandwich skip this branch and use the
        // com.android.calendar authority below with the default literals; this branch sets
        // isModernApi and the public CalendarContract URIs.
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            isModernApi = true;
            instancesUri = CalendarContract.Instances.CONTENT_URI;
            calendarsUri = CalendarContract.Calendars.CONTENT_URI;
            eventsUri = CalendarContract.Events.CONTENT_URI;
            attendeesUri = Attendees.CONTENT_URI;

            applyModernColumns();
            return;
        }
        instancesUri = Uri.parse("content://com.android.calendar/instances/when");
        calendarsUri = Uri.parse("content://com.android.calendar/calendars");
        eventsUri = Uri.parse("content://com.android.calendar/events");
        attendeesUri = Uri.parse("content://com.android.calendar/attendees");

    }


    /**
     *
     * @param start Start date.
     * @param end End date.
     * @param limit Maximum number of items.
     * @return List of schedule items.
     */
    public List<ScheduleItemCommon> getEvents(Long start, Long end, int limit) {

        // クエリ
        Uri.Builder builder = instancesUri.buildUpon();
        // Instance queries take the window as path segments, start then end, so start 1000 and end
        // 2000 give .../instances/when/1000/2000. A null start or end throws NullPointerException
        // on unboxing.
        ContentUris.appendId(builder, start);
        ContentUris.appendId(builder, end);

        // The selection keeps instances that overlap the window and are not all-day: with start
        // 1000 and end 2000, an instance from 500 to 1500 passes since 1500 > 1000 and 500 <=
        // 2000, while one ending exactly at 1000 is dropped.
        String sortOrder;

        // Before Android R the limit is also appended to the sort order as a SQL limit clause;
        // from R on only readEvents enforces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sortOrder = beginColumn + " asc";
        } else {
            sortOrder = beginColumn + " asc limit " + limit;
        }

        // 終日以外
        return readEvents(contentResolver.query(builder.build(), null,
                                                endColumn + " > ? and " + beginColumn + " <= ? and " + allDayColumn
                                                        + " <> '1'",
                                                new String[] {String.valueOf(start),
                                                        String.valueOf(end)}, sortOrder), limit);

    }

}
