/*
 * Reads and writes events on the device's system calendar through a ContentResolver, switching
 * between two legacy content URI sets and the CalendarContract URIs by SDK level. The constructor
 * fills column names and URIs once, and every query and insert builds on those fields. Queries
 * build a time window into the instances URI, add SQL selection clauses for begin time, title or
 * location and the all-day flag, and return either a raw cursor, a row count, or ScheduleItem
 * objects with their attendees. Inserts write one event to the first writable calendar found, then
 * its reminder and attendees, keyed by the new event ID. The calendar ID list is loaded lazily on
 * the first insert and cached.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.schedule.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleAttendee;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * カレンダーデータアクセスクラス
 */
public class CalendarAccessor {
    /** 取得デフォルト件数 */
    private final int defaultLimit = 30;

    /** ロガー **/
    private final Logger mLogger = LoggerFactory.getLogger(CalendarAccessor.class.getSimpleName());

    /** Android OS 4.0以降新カラム利用 */
    private boolean useCalendarContract;
    /** エンティティ取得用URI。CalendarContract使用かしないかで異なる。 */
    private Uri instancesUri;
    /** カレンダー取得用URI */
    private Uri calendarsUri;
    /** カレンダーイベントのデータ取得用URI。 */
    private Uri eventsUri;
    /** アテンテーダー */
    private Uri attendeesUri;
    /** リマインダー用URI。 */
    private Uri remindersUri;
    /** Content Resolver。 */
    private ContentResolver contentResolver;
    /** カレンダーIDの配列。 */
    private int[] calendarIds;
    /** カレンダー名の配列。 */
    private String[] calendarNames;

    /** カラム情報 */
    private String columnId;
    private String columnCalendarId;
    private String columnEventId;
    private String columnAllDay;
    private String columnBegin;
    private String columnDescription;
    private String columnEnd;
    private String columnEventLocation;
    private String columnTitle;
    private String columnDtStart;
    private String columnDtEnd;
    private String columnEventTimezone;
    private String columnEventEndTimezone;
    /**
     * Holds the same literal "name" as columnName; loadCalendarIds reads it to fill calendarNames.
     */
    private String columnCalendarName;
    private String columnAttendeeName;
    private String columnAttendeeEmail;
    private String columnAccountName;
    private String columnAccountType;
    private String columnName;
    private String columnCalendarDisplayName;
    private String columnCalendarColor;
    private String columnAccessLevel;
    private String columnOwnerAccount;
    private String columnVisible;
    private String columnSyncEvents;
    private String columnCallerIsSyncAdapter;
    private String columnHasAlarm;
    /**
     * Reminder columns are used only by insertEvent after the event row exists, since the reminder
     * needs the new event ID.
     */
    private String columnReminderEventId;
    private String columnReminderMethod;
    private String columnReminderMinutes;

    /**
     * Both lint warnings are suppressed because initUris touches CalendarContract, which only
     * exists from SDK 14, and guards it by a runtime version check.
     */
    @SuppressLint( {"InlinedApi", "NewApi"})
    public CalendarAccessor(ContentResolver _contentResolver) {
        // Must run before initUris: on SDK 14 and above initUris calls useNewColumnNames, which
        // overwrites these defaults; in the other order the CalendarContract names would be
        // replaced by the literals.
        initColumnNames();
        this.contentResolver = _contentResolver;
        // Stays false for SDK 13 and below; initUris sets it to true only in its SDK 14+ branch,
        // and loadCalendarIds and insertEvent read it to choose columns and timezones.
        this.useCalendarContract = false;
        initUris(android.os.Build.VERSION.SDK_INT);
    }

    // 初期化処理のみ切り出し
    private void initColumnNames() {
        // These literal names are what the SDK 13-and-below code paths use; for SDK 14+ every
        // field here that useNewColumnNames also sets is replaced.
        this.columnId = "_id";
        this.columnCalendarId = "calendar_id";
        this.columnEventId = "event_id";
        this.columnAllDay  = "allDay";
        this.columnBegin = "begin";
        this.columnDescription = "description";
        this.columnEnd = "end";
        this.columnEventLocation = "eventLocation";
        this.columnTitle = "title";
        this.columnDtStart = "dtstart";
        this.columnDtEnd = "dtend";
        this.columnEventTimezone = "eventTimezone";
        this.columnEventEndTimezone = "eventEndTimezone";
        this.columnCalendarName = "name";
        this.columnAttendeeName = "attendeeName";
        this.columnAttendeeEmail = "attendeeEmail";
        this.columnAccountName = "account_name";
        this.columnAccountType = "account_type";
        this.columnName = "name";
        this.columnCalendarDisplayName = "calendar_displayName";
        this.columnCalendarColor = "calendar_color";
        this.columnAccessLevel = "access_level";
        this.columnOwnerAccount = "ownerAccount";
        this.columnVisible = "visible";
        this.columnSyncEvents = "sync_events";
        this.columnCallerIsSyncAdapter = "caller_is_syncadapter";
        this.columnHasAlarm = "hasAlarm";
        this.columnReminderEventId = "event_id";
        this.columnReminderMethod = "method";
        this.columnReminderMinutes ="minutes";
    }

    /**
     * Android OS 4.0以降で変更になるカラム名を一括して使用するようにする。
     */
    @TargetApi( android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH )
    private void useNewColumnNames() {
        // Called only from initUris after the SDK 14+ branch is chosen, so these CalendarContract
        // references never load on older systems.
        this.columnAccountName = CalendarContract.Calendars.ACCOUNT_NAME;
        this.columnAccountType = CalendarContract.Calendars.ACCOUNT_TYPE;
        this.columnName = CalendarContract.Calendars.NAME;
        this.columnCalendarDisplayName = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
        this.columnCalendarColor = CalendarContract.Calendars.CALENDAR_COLOR;
        this.columnAccessLevel = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
        this.columnOwnerAccount = CalendarContract.Calendars.OWNER_ACCOUNT;
        this.columnVisible = CalendarContract.Calendars.VISIBLE;
        this.columnSyncEvents = CalendarContract.Calendars.SYNC_EVENTS;
        this.columnCallerIsSyncAdapter = CalendarContract.CALLER_IS_SYNCADAPTER;
        this.columnId = CalendarContract.Events._ID;
        this.columnCalendarId = CalendarContract.Events.CALENDAR_ID;
        this.columnEventId = CalendarContract.Instances.EVENT_ID;
        this.columnAllDay = CalendarContract.Events.ALL_DAY;
        this.columnBegin = CalendarContract.Instances.BEGIN;
        this.columnDescription = CalendarContract.Events.DESCRIPTION;
        this.columnEnd = CalendarContract.Instances.END;
        this.columnEventLocation = CalendarContract.Events.EVENT_LOCATION;
        this.columnTitle = CalendarContract.Events.TITLE;
        this.columnDtStart = CalendarContract.Events.DTSTART;
        this.columnDtEnd = CalendarContract.Events.DTEND;
        this.columnEventTimezone = CalendarContract.Events.EVENT_TIMEZONE;
        this.columnEventEndTimezone = CalendarContract.Events.EVENT_END_TIMEZONE;
        this.columnCalendarName = CalendarContract.Calendars.NAME;
        this.columnAttendeeName = CalendarContract.Attendees.ATTENDEE_NAME;
        this.columnAttendeeEmail = CalendarContract.Attendees.ATTENDEE_EMAIL;
        this.columnHasAlarm = CalendarContract.Events.HAS_ALARM;
        this.columnReminderEventId = CalendarContract.Reminders.EVENT_ID;
        this.columnReminderMethod = CalendarContract.Reminders.METHOD;
        this.columnReminderMinutes = CalendarContract.Reminders.MINUTES;
    }

    /**
     * Android OS 2.1以降で利用可能なカレンダーIDの配列を取得
     */
    @SuppressLint( "InlinedApi" )
    private void loadCalendarIds() {
        // Only the ID and name columns are read, which is all that loadCalendarIds stores.
        final String[] projection = new String[] { // 取得カラム。
                this.columnId,                     // カレンダーの識別子IDを取得。
                this.columnCalendarName            // カレンダー名を取得。
        };
        // The column holding the access level is picked by the flag set in initUris rather than by
        // the columnAccessLevel field, though both resolve the same way here.
        final String calenderAccessLevelField = // カレンダーアクセスレベルを格納するフィールド名。
                this.useCalendarContract ?
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL :  // OS 4.0以降
                "access_level";                                     // OS 2.1以降〜4.0
        // Only calendars whose access-level column equals exactly the bound value below are kept;
        // calendars with any other level are skipped and can never receive inserted events.
        final String selection = calenderAccessLevelField + "=?"; // 条件。
        final String userModifiableReadLevel = "700"; // カレンダーアクセスレベル=ユーザ編集可能読込。
        final String[] selectionArgs = new String[] { // カレンダーアクセスレベルバインド設定。
                userModifiableReadLevel // カレンダーアクセスレベル=ユーザ編集可能読込。
        };

        final Cursor cursor = // カーソルオブジェクト。
                this.contentResolver.query(this.calendarsUri, projection, selection, selectionArgs, null);

        // On a null cursor calendarIds stays null, so insertEvent will call this method again on
        // its next call.
        if ( cursor!=null ) {
            // With zero rows the arrays are never created and remain null, yet the cursor is still
            // closed below.
            if ( cursor.moveToFirst() ) { // カーソルが行を持つ。
                final int count = cursor.getCount(); // カーソルの行数。
                // The two arrays are parallel: calendarNames[i] is the name of calendarIds[i],
                // both sized by the cursor's row count so the loop cannot overrun them.
                this.calendarIds = new int[ count ]; // カレンダーID配列。
                this.calendarNames = new String[ count ]; // カレンダー名配列。
                int i = 0; // 配列インデックス。
                // カレンダーID列のインデックスを取得。
                final int columnIndexId = cursor.getColumnIndex(this.columnId);
                // カレンダー名列のインデックスを取得。
                final int columnIndexName = cursor.getColumnIndex(this.columnCalendarName);

                // A do-while is used because moveToFirst already placed the cursor on the first
                // row; a plain while on moveToNext would skip it.
                do {
                    // カレンダーID保存。
                    this.calendarIds[ i ] = cursor.getInt(columnIndexId);
                    // カレンダー名保存。
                    this.calendarNames[ i ] = cursor.getString( columnIndexName );
                    ++i; // インクリメント。
                } while ( cursor.moveToNext() ); // 次レコードに進む。
            }
            cursor.close(); // カーソルクローズ。
        }
    }

    /**
     * 予定に参加者を追加します。
     *
     * @param eventId 予定ID
     * @param scheduleAttendee 参加者
     */
    private void insertAttendee(long eventId, ScheduleAttendee scheduleAttendee) {
        // A blank name or e-mail is simply left out of the row, so the provider receives only the
        // fields that have text; the event ID link is always written.
        ContentValues values = new ContentValues();
        if (StringUtils.isNotBlank(scheduleAttendee.getName())) {
            values.put(this.columnAttendeeName, scheduleAttendee.getName());
        }
        if (StringUtils.isNotBlank(scheduleAttendee.getEMail())) {
            values.put(this.columnAttendeeEmail, scheduleAttendee.getEMail());
        }
        values.put(this.columnEventId, eventId);
        // The URI returned by the insert is not checked, so a failed attendee insert is silent and
        // does not affect the event already written.
        this.contentResolver.insert(this.attendeesUri, values);
    }

    /**
     * 参加者リストを取得します。
     *
     * @param eventId 予定ID
     * @return 参加者リスト
     */
    private List<ScheduleAttendee> queryAttendees(long eventId) {
        // Returns an empty list, never null, when the query fails or finds no rows.
        List<ScheduleAttendee> attendees = new ArrayList<ScheduleAttendee>();
        StringBuilder sortOrder = new StringBuilder();

        // 検索条件作成
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        // The event ID is bound as a string argument rather than concatenated into the SQL.
        selection.append(this.columnEventId + " = ?");
        selectionArgs.add(String.valueOf(eventId));

        // A null projection returns all attendee columns, and the empty sort order leaves the
        // provider's default ordering.
        Cursor cursor = this.contentResolver.query(attendeesUri, null, selection
                .toString(), selectionArgs.toArray( new String[ selectionArgs.size() ] ), sortOrder.toString());

        if (cursor == null) {
            return attendees;
        }

        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(this.columnAttendeeName));
            String email = cursor.getString(cursor.getColumnIndex(this.columnAttendeeEmail));
            ScheduleAttendee scheduleAttendee = new ScheduleAttendee();
            scheduleAttendee.setEMail(email);
            scheduleAttendee.setName(name);
            // Rows that ScheduleAttendee.valid() rejects are dropped, so the list can be shorter
            // than the cursor.
            if(scheduleAttendee.valid()){
            	attendees.add(scheduleAttendee);
            }
        }
        // The cursor is closed only after the loop; on the null path above nothing was opened.
        cursor.close();

        return attendees;
    }

    /**
     * 取得カーソルからスケジュールを取得
     * 
     * @param cursor
     * @param limit
     * @return
     */
    private List<ScheduleItem> toScheduleItems(Cursor cursor, int limit) {
        // Consumes and closes the given cursor, so callers must not use it afterwards.
        List<ScheduleItem> items = new ArrayList<ScheduleItem>();
        if (cursor == null) {
            return items;
        }

        while (cursor.moveToNext()) {
            // 取得件数が指定件数に達したら抜ける
            if (0 <= limit && limit <= cursor.getPosition()) {
                break;
            }

            // Entriesを作成
            ScheduleItem item = new ScheduleItem();
            item.setTitle(cursor.getString(cursor.getColumnIndex(this.columnTitle)));
            // Begin and end come from the instance row as epoch milliseconds and become Date
            // objects without any timezone adjustment; all-day shifting is left to the UTC offset
            // methods.
            Long begin = cursor.getLong(cursor.getColumnIndex(this.columnBegin));
            item.setStartDate(new Date(begin));
            Long end = cursor.getLong(cursor.getColumnIndex(this.columnEnd));
            item.setEndDate(new Date(end));
            // The flag is true only when the all-day column reads exactly "1"; null, blank or any
            // other value means a timed event.
            int allDayIndex = cursor.getColumnIndex(this.columnAllDay);
            // 終日か否か
            item.setAlldateFlag(StringUtils.isNotBlank(cursor.getString(allDayIndex))
                    && "1".equals(cursor.getString(allDayIndex)));
            item.setPlace(cursor.getString(cursor.getColumnIndex(this.columnEventLocation)));
            item.setContent(cursor.getString(cursor.getColumnIndex(this.columnDescription)));
            // Each item triggers one extra attendee query keyed by its event ID, so a result of N
            // items costs N+1 provider queries.
            item.setEventId(cursor.getLong(cursor.getColumnIndex(this.columnEventId)));
            item.setAttendeeList(queryAttendees(item.getEventId()));

            items.add(item);
        }
        // Closed here on the normal path; an exception inside the loop would leave the cursor
        // open.
        cursor.close();

        return items;
    }

    /**
     * カーソルの行数を取得します。
     *
     * @param cursor 読込対象カーソル。
     * @return カーソルの行数。
     */
    private int countCursorRows( Cursor cursor ) {
        // A null cursor, as the provider may return on failure, counts as zero rows.
        if ( cursor == null ) {
            return 0; // 対象カーソルがnullだったら0を返す。
        }

        // The cursor is closed right after counting, so the count methods never hand an open
        // cursor back.
        final int count = cursor.getCount(); // 行数を取得。
        cursor.close(); // カーソルを閉じる。

        return count; // 取得した行数を返す。
    }

    /**
     * Uriを初期化
     * 
     * @param sdkVersion
     */
    @SuppressLint( "NewApi" )
    private void initUris(int sdkVersion) {
        // SDK 7 and below use the "calendar" authority, SDK 8 to 13 use "com.android.calendar",
        // and SDK 14 and above use the CalendarContract constants.
        if (sdkVersion <= 7) {
            // ～Android 2.1
            this.instancesUri = Uri.parse("content://calendar/instances/when");
            this.calendarsUri = Uri.parse("content://calendar/calendars");
            this.eventsUri = Uri.parse("content://calendar/events");
            this.attendeesUri = Uri.parse("content://calendar/attendees");
            this.remindersUri = Uri.parse("content://calendar/reminders");
        } else if (sdkVersion <= 13) {
            // Android 2.2～Android 3.2
            this.instancesUri = Uri.parse("content://com.android.calendar/instances/when");
            this.calendarsUri = Uri.parse("content://com.android.calendar/calendars");
            this.eventsUri = Uri.parse("content://com.android.calendar/events");
            this.attendeesUri = Uri.parse("content://com.android.calendar/attendees");
            this.remindersUri = Uri.parse("content://com.android.calendar/reminders");
        } else {
            // Android 4.0～
            this.useCalendarContract = true;
            this.instancesUri = CalendarContract.Instances.CONTENT_URI;
            this.calendarsUri = CalendarContract.Calendars.CONTENT_URI;
            this.eventsUri = CalendarContract.Events.CONTENT_URI;
            this.attendeesUri = CalendarContract.Attendees.CONTENT_URI;
            this.remindersUri = CalendarContract.Reminders.CONTENT_URI;
            // Runs last so the CalendarContract column names replace the literals set by
            // initColumnNames.
            useNewColumnNames();
        }
    }

    /**
     * 全日フラグの立っている項目のUTCをシステムに合わせる
     * 
     * @param events
     * @return
     */
    public List<ScheduleItem> addUtcOffset(List<ScheduleItem> events) {
        // 時間をUTCに合わせる
        int offset = TimeZone.getDefault().getRawOffset();
        // Shifts each all-day item by the raw offset, which ignores daylight saving; for a +09:00
        // zone the offset is 32400000 ms, so a start at 0 becomes 32400000. Items are changed in
        // place and the same list is returned.
        for (ScheduleItem event : events) {
            if (event.getAlldateFlag()) {
                long sd = event.getStartDateInMillis();
                long ed = event.getEndDateInMillis();
                event.setStartDateInMillis(sd + offset);
                event.setEndDateInMillis(ed + offset);
            }
        }
        return events;
    }

    /**
     * 全日フラグの立っている項目のUTCをシステムに合わせる
     * 
     * @param events
     * @return
     */
    public List<ScheduleItem> subtractUtcOffset(final List<ScheduleItem> events) {
        // 時間をUTCに合わせる。
        final int offset = TimeZone.getDefault().getRawOffset(); // UTCオフセット。

        // The inverse of addUtcOffset: for a +09:00 zone each all-day start and end drops by
        // 32400000 ms, so applying both methods leaves the times unchanged. Timed items are not
        // touched.
        for (final ScheduleItem event : events) {
            if (event.getAlldateFlag()) { // 終日フラグがセットされているものに対して行う。
                final long sd = event.getStartDateInMillis(); // 開始日。
                final long ed = event.getEndDateInMillis(); // 終了日。
                event.setStartDateInMillis(sd - offset); // 開始日を設定。
                event.setEndDateInMillis(ed - offset); // 終了日を設定。
            }
        }

        return events; // 調整イベントリストを返す。
    }

    /**
     * 範囲内の予定を取得します。
     * 
     * @param startDate 開始日
     * @param endDate 終了日
     * @param title
     * @param isAllDay
     * @return 予定数
     */
    public int countOverlappingEvents(Long startDate, Long endDate, String title, boolean isAllDay) {
        // Passes limit 0 with isSelectId true, so only the ID column is fetched and no sort or
        // limit clause is built; title matching is always the LIKE form here.
        Cursor cursor = this.queryOverlappingEvents(startDate, endDate, 0, title, false, isAllDay, true);
        return countCursorRows(cursor);
    }

    /**
     * 範囲内の予定を取得します。
     *
     * @param lowerBound フィルター範囲開始日
     * @param upperBound フィルター範囲終了日
     * @param title フィルター対象タイトル
     * @param isEqualTitle
     * @param isAllDay
     * @return 予定数
     */
    public int countStartingEvents(Long lowerBound, Long upperBound, String title, boolean isEqualTitle, boolean isAllDay) {
        // Same as countOverlappingEvents but counts instances whose begin falls inside the window,
        // honouring isEqualTitle for the title match.
        Cursor cursor = this.queryStartingEvents(lowerBound, upperBound, 0, title, isEqualTitle, isAllDay, true);
        return countCursorRows(cursor);
    }

    /**
     * システムカレンダーに予定を追加
     * 
     * @param entries
     * @return 成功時は追加したイベントID(LONG)、失敗時は-1
     */
    public long insertEvent(ScheduleItem entries, Locale locale) {
        // Stays -1 if no calendar is found or the event insert returns null.
        long newId = -1; // 新規イベントID。
        final ContentResolver resolver = this.contentResolver;
        final ContentValues values = new ContentValues();

        // The calendar list is loaded lazily and kept for later calls; if loading finds nothing it
        // stays null and is retried next time.
        if ( this.calendarIds == null) {
            // カレンダーIDが未設定だったらカレンダーID配列を取得。
            loadCalendarIds();
        }

        // カレンダーIDが1つは存在すれば登録処理を行う。
        if (this.calendarIds != null && this.calendarIds.length > 0) {

            // とりあえず先頭のカレンダーのIDを使用
            values.put(this.columnCalendarId, this.calendarIds[0]); // カレンダーID。
            values.put(this.columnTitle, entries.getTitle()); // 件名。
            values.put(this.columnDescription, entries.getContent()); // 内容。
            values.put(this.columnEventLocation, entries.getPlace()); // 場所。

            // Start and end are written as given in milliseconds; an all-day item is not shifted
            // here.
            final long dtstart = entries.getStartDateInMillis(); // 開始日時。
            values.put(this.columnDtStart, dtstart); // 開始日時を設定。
            final String startTimeZone;

            // Only the SDK 14+ path writes timezone columns, both set to the device's default zone
            // ID.
            if (this.useCalendarContract) { // OS 4.0以降の場合。
                 // [注意]対応が面倒なためtimezoneはデフォルトとする。
                startTimeZone = TimeZone.getDefault().getID();
                values.put(this.columnEventTimezone, startTimeZone);
            }

            final long dtend = entries.getEndDateInMillis(); // 終了日時。
            values.put(this.columnDtEnd, dtend); // 終了日時を設定。
            final String endTimeZone;

            if (this.useCalendarContract) { // OS 4.0以降の場合。
                // [注意]対応が面倒なためtimezoneはデフォルトとする。
                endTimeZone = TimeZone.getDefault().getID();
                values.put(this.columnEventEndTimezone, endTimeZone);
            }

            // hasAlarm is written only when the alarm is on; otherwise the provider's default
            // applies.
            if ( entries.isAlarmOn() ) { // アラームがオンの場合。
                values.put(this.columnHasAlarm, 1); // アラームを有効に。
            }
            // All-day is stored as 1 only when set; a false flag leaves the column unset.
            if (entries.getAlldateFlag()) {
                values.put(this.columnAllDay, 1);
            }

            // The event row must exist before reminders and attendees, because both reference its
            // ID.
            final Uri uri = resolver.insert(this.eventsUri, values); // イベントを挿入。
            if ( uri!=null ) { //  イベント挿入成功の場合。
                // The last path segment of the returned row URI is the new event ID; a non-numeric
                // segment would make parseLong throw.
                newId = Long.parseLong(uri.getLastPathSegment()); // 新規イベントIDを設定。
                // Cleared so the same ContentValues can carry the reminder row without the event
                // fields.
                values.clear(); // 値を全てクリア。

                ////  以下、付加情報にいくぶんの書込。  ////////////////////////////////////////////////
                if ( entries.isAlarmOn() ) { // アラームが設定されている場合。
                    // One reminder row is written, using getAlarmBeforeMinutes as the lead time
                    // before the event.
                    values.put(this.columnReminderEventId, newId); // イベントID。
                    // 通知方法=アラーム。
                    values.put(this.columnReminderMethod, CalendarContract.Reminders.METHOD_ALERT );
                    // 現在の指定時間（暫定）。
                    values.put(this.columnReminderMinutes, entries.getAlarmBeforeMinutes() );
                    //  URI。
                    resolver.insert(this.remindersUri, values);
                }

                // 参加者情報の設定。
                final List<ScheduleAttendee> attendees = entries.getAttendeeList(); // 参加者リスト。
                // A null attendee list adds no attendees; each attendee is inserted separately,
                // and the event ID is still returned whatever the attendee inserts do.
                if ( attendees!=null ) {
                    for ( final ScheduleAttendee attendee :  attendees ) { // 参加者全てに対して。
                        insertAttendee( newId, attendee );
                    }
                }
            }
        } else { // カレンダーIDが1つもなければ以下の処理を行う。
            // Reached when no calendar with the required access level exists; -1 is returned.
            mLogger.error("Not found calendar");
        }

        return newId; // 新規IDを返す。
    }

    /**
     * 範囲内の予定の検索を行うカーソルを取得します。
     *
     * @param lowerBound フィルター範囲開始日
     * @param upperBound フィルター範囲終了日
     * @param limit 最大取得件数
     * @param title フィルター対象タイトル
     * @param isAllDay
     * @return 範囲内の予定取得カーソル
     */
    public Cursor queryStartingEvents(Long lowerBound,
                                      Long upperBound,
                                      int limit,
                                      String title,
                                      boolean isEqualTitle,
                                      boolean isAllDay,
                                      boolean isSelectId) {
        // For all-day searches both bounds move by the default zone's raw offset, e.g. +32400000
        // ms at +09:00, before they go into the URI and the selection.
        if (isAllDay) {
            final int offset = TimeZone.getDefault().getRawOffset();
            lowerBound = lowerBound + offset;
            upperBound = upperBound + offset;
        }

        // Appending begin and end milliseconds to the instances URI sets the window in which the
        // provider expands recurring events into instance rows.
        Uri.Builder uriBuilder = this.instancesUri.buildUpon();
        ContentUris.appendId(uriBuilder, lowerBound);
        ContentUris.appendId(uriBuilder, upperBound);

        // 検索条件作成
        StringBuilder sortOrder = new StringBuilder();
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        // Keeps instances whose begin lies in the half-open range lowerBound <= begin <
        // upperBound, so an instance beginning exactly at upperBound is excluded.
        selection.append(this.columnBegin + " >= ?");
        selection.append(" and " + this.columnBegin + " < ?");
        selectionArgs.add(String.valueOf(lowerBound));
        selectionArgs.add(String.valueOf(upperBound));
        // A blank title adds no filter; otherwise either exact title equality or a substring match
        // on title or location, with the wildcards added around the argument.
        if (StringUtils.isNotBlank(title)) {
            if (isEqualTitle) {
                selection.append(" and " + this.columnTitle + " = ?");
                selectionArgs.add(title);
            } else {
                selection.append(" and (");
                selection.append("     " + this.columnTitle + " LIKE ?");
                selectionArgs.add("%" + title + "%");
                selection.append("     or " + this.columnEventLocation + " LIKE ?");
                selectionArgs.add("%" + title + "%");
                selection.append(" )");
            }
        }
        // The all-day flag splits results: all-day searches match only "1", and timed searches
        // match any other value.
        selection.append(isAllDay ? (" and " + this.columnAllDay + " = '1'") : (" and " + this.columnAllDay + " <> '1'"));

        // With isSelectId only the ID column is fetched and the sort order stays empty; otherwise
        // all columns come back in begin order.
        String[] projection = isSelectId ? new String[] {this.columnId} : null;
        if (!isSelectId) {
            // From SDK 30 no limit is appended to the sort order, so the cursor may hold more rows
            // and the cap is applied later by toScheduleItems.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // no limit clause in the sort order from SDK 30 on
                 sortOrder.append(this.columnBegin + " asc");
            } else {
                sortOrder.append(this.columnBegin + " asc limit " + limit);
            }
        }

        // The caller owns the returned cursor, which may be null, and must close it.
        return this.contentResolver.query(
            uriBuilder.build(),
            projection,
            selection.toString(),
            selectionArgs.toArray(new String[selectionArgs.size()]),
            sortOrder.toString());
    }

    /**
     * 範囲内の予定一覧を取得します。
     *
     * @param lowerBound フィルター範囲開始日
     * @param upperBound フィルター範囲終了日
     * @param limit 最大取得件数
     * @param title フィルター対象タイトル
     * @param isAllDay
     * @return 予定
     */
    public List<ScheduleItem> getOverlappingItems(Long lowerBound,
                                                  Long upperBound,
                                                  int limit,
                                                  String title,
                                                  boolean isAllDay) {
        // Title matching is always the substring form here; getOverlappingItemsLocal is the
        // variant that passes exactMatch through.
        Cursor cursor = this.queryOverlappingEvents(lowerBound, upperBound, limit, title, false, isAllDay, false);
        return toScheduleItems(cursor, limit);
    }

    /**
     * 範囲内の予定一覧を取得します。
     *
     * @param lowerBound フィルター範囲開始日
     * @param upperBound フィルター範囲終了日
     * @param limit 最大取得件数
     * @param title フィルター対象タイトル
     * @param isEqualTitle
     * @param isAllDay
     * @return 予定
     */
    public List<ScheduleItem> getStartingItems(Long lowerBound,
                                               Long upperBound,
                                               int limit,
                                               String title,
                                               boolean isEqualTitle,
                                               boolean isAllDay) {
        // The cursor goes straight to toScheduleItems, which closes it and caps the result at
        // limit.
        Cursor cursor = this.queryStartingEvents(lowerBound, upperBound, limit, title, isEqualTitle, isAllDay, false);
        return toScheduleItems(cursor, limit);
    }

    /**
     * 範囲内の予定の検索を行うカーソルを取得します。
     *
     * @param lowerBound フィルター範囲開始日
     * @param upperBound フィルター範囲終了日
     * @param limit 最大取得件数
     * @param title フィルター対象タイトル
     * @param exactMatch
     * @param isAllDay
     * @return 範囲内の予定取得カーソル
     */
    public Cursor queryOverlappingEvents(Long lowerBound,
                                         Long upperBound,
                                         int limit,
                                         String title,
                                         boolean exactMatch,
                                         boolean isAllDay,
                                         boolean isSelectId) {
        // All-day bounds are shifted by the raw offset here too, the same as in
        // queryStartingEvents.
        if (isAllDay) {
            final int offset = TimeZone.getDefault().getRawOffset();
            lowerBound = lowerBound + offset;
            upperBound = upperBound + offset;
        }

        // The instances window is built from both bounds just as in queryStartingEvents.
        Uri.Builder uriBuilder = this.instancesUri.buildUpon();
        ContentUris.appendId(uriBuilder, lowerBound);
        ContentUris.appendId(uriBuilder, upperBound);

        // 検索条件作成
        StringBuilder sortOrder = new StringBuilder();
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append(this.columnBegin + " < ?");
        selection.append(" and " + this.columnEnd + " > ?");
        selectionArgs.add(String.valueOf(lowerBound));
        selectionArgs.add(String.valueOf(lowerBound));
        // Title filtering works the same as in queryStartingEvents, with exactMatch choosing
        // equality over the substring match on title or location.
        if (StringUtils.isNotBlank(title)) {
            if (exactMatch) {
                selection.append(" and " + this.columnTitle + " = ?");
                selectionArgs.add(title);
            } else {
                selection.append(" and (");
                selection.append("     " + this.columnTitle + " LIKE ?");
                selectionArgs.add("%" + title + "%");
                selection.append("     or " + this.columnEventLocation + " LIKE ?");
                selectionArgs.add("%" + title + "%");
                selection.append(" )");
            }
        }
        // All-day filtering matches "1" only for all-day searches and excludes "1" for timed ones.
        selection.append(isAllDay ? (" and " + this.columnAllDay + " = '1'") : (" and " + this.columnAllDay + " <> '1'"));

        String[] projection = isSelectId ? new String[] {this.columnId} : null;
        if (!isSelectId) {
            // Overlapping results are sorted by begin descending, latest first; below SDK 30 the
            // limit is appended to the sort order.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                // no limit clause in the sort order from SDK 30 on
                sortOrder.append(this.columnBegin + " desc");
            } else {
                sortOrder.append(this.columnBegin + " desc limit " + limit);
            }
        }

        // Returns an open cursor or null; the count and list wrappers close it.
        return this.contentResolver.query(
            uriBuilder.build(),
            projection,
            selection.toString(),
            selectionArgs.toArray(new String[selectionArgs.size()]),
            sortOrder.toString());
    }

    /**
     * 範囲内の予定一覧を取得します。
     *
     * @param lowerBound フィルター範囲開始日
     * @param upperBound フィルター範囲終了日
     * @param limit 最大取得件数
     * @param title フィルター対象タイトル
     * @param exactMatch
     * @param isAllDay
     * @return 予定
     */
    public List<ScheduleItem> getOverlappingItemsLocal(Long lowerBound,
                                                       Long upperBound,
                                                       int limit,
                                                       String title,
                                                       boolean exactMatch,
                                                       boolean isAllDay) {
        // Unlike getOverlappingItems, this passes the caller's exactMatch through, so equality
        // matching on title is possible.
        Cursor cursor = this.queryOverlappingEvents(lowerBound, upperBound, limit, title, exactMatch, isAllDay, false);
        return toScheduleItems(cursor, limit);
    }
}
