package com.draratro.csx.sagent.recipe.common.api.schedule;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * スケジュールの項目<br><br>
 *
 * このクラスでは下記のような利用方法で可変長の参加者情報を作成・利用できる。
 * <pre style="border: solid 1px #cccccc;background-color: #f8f8f8;padding: 10px">
 * {@code
 * // 参加者情報作成
 * List<ScheduleAttendeeCommon> attendees = new ArrayList<>();
 * for (int i = 0; i < 3; i++) {
 *     ScheduleAttendeeCommon attendee = new ScheduleAttendeeCommon();
 *     attendee.setName("attendee" + i);
 *     attendees.add(attendee);
 * }
 *
 * ScheduleItemCommon item = new ScheduleItemCommon();
 * item.setAttendeeList(attendees);
 * }
 * </pre><br>
 *
 * このクラスの参加者情報を利用する時は下記のようになる。
 * <pre style="border: solid 1px #cccccc;background-color: #f8f8f8;padding: 10px">
 * {@code
 * ScheduleItemCommon item = new ScheduleItemCommon();
 * List<ScheduleAttendeeCommon> attendees = item.getAttendeeList();
 * for (ScheduleAttendeeCommon attendee : attendees) {
 *         Log.i(TAG, attendee.getName() + ":" + attendee.getEMail());
 * }}
 * </pre><br>
 *
 *
 *
 */
public class ScheduleItemCommon implements Transportable, Serializable, Cloneable {

    @Override
    public ScheduleItemCommon clone() {
        // Attendees are cloned one by one so that editing an attendee through the copy never
        // changes the original item. This loop throws NullPointerException if the list was set to
        // null.
        try {
            //---------------------------
            // スーパらの super.clone コピー分浅いcopy
            //---------------------------
            final ScheduleItemCommon clone  = (ScheduleItemCommon) super.clone();

            //---------------------------
            // スーパらの浅いcopy分を、clone側に深くcloneしていく。
            //---------------------------
            clone.mAttendeeList          = new ArrayList<ScheduleAttendeeCommon>();     // init new Array object
            // The list is rebuilt before the loop because super.clone left the clone pointing at
            // the same list object as this instance.
            for (final ScheduleAttendeeCommon item : this.mAttendeeList) {
                clone.mAttendeeList.add(item.clone());          // obj cloning.
            }

            return clone;
        } catch (final CloneNotSupportedException e) {
            // ここに来ることはないはず
            throw new RuntimeException(e);
        }
    }

    /** アラームの通知分 */
    private int                          mAlarmBeforeMinutes;

    /** 終日フラグ */
    private boolean                      mAlldateFlag;

    /** アテンド後の一覧 */
    private List<ScheduleAttendeeCommon> mAttendeeList;

    /** イベントの内容 */
    private String                       mContent;

    /** イベントの終了日時(UnixMil秒)*/
    private long                         mEndDateInMillis;

    /** 登録されたイベントのID */
    private long mEventId;

    /** イベント場所 */
    private String                       mPlace;

    /** イベントの開始日時(UnixMil秒)*/
    private long                         mStartDateInMillis;

    /** イベントのタイトル */
    private String                       mTitle;

    /** イベントIDの初期値(イベントIDは登録前に-1を設定する) */
    private static final long            INVALID_EVENT_ID        = -1;

    /** イベントのアラーム初期値（5分） */
    private static final int             INITIAL_ALARM_MINUTES   = 5;

    /** アラームの初期値(ON) */
    private boolean                      mAlarmOn;

    /**
     * Defaults: no event id yet (-1), alarm on at 5 minutes, empty strings and an empty attendee
     * list so getters and toString see no null after construction.
     */
    public ScheduleItemCommon() {
        this.mEventId = INVALID_EVENT_ID;

        // Zero means the epoch instant, so an unset start or end reads as a real date rather than
        // as missing.
        this.mStartDateInMillis = 0; // 初期化とする値は特に設定しない
        this.mEndDateInMillis = 0;   // 初期化とする値は特に設定しない
        this.mTitle = "";
        this.mAlldateFlag = false;
        this.mPlace = "";
        this.mContent = "";
        this.mAlarmBeforeMinutes = INITIAL_ALARM_MINUTES;
        this.mAlarmOn = true;
        this.mAttendeeList = new ArrayList<ScheduleAttendeeCommon>();
    }

    /**
     * デシリアライズとの差分を耐えるためのコンストラクタ
     * @param item 差分を吸収したいアイテム
     */
    public ScheduleItemCommon(final ScheduleItemCommon item) {
        // Unlike clone, this copies the attendee list by reference, so both items share one list
        // and the same attendee objects.
        this.mStartDateInMillis = item.mStartDateInMillis;
        this.mEndDateInMillis = item.mEndDateInMillis;
        this.mTitle = item.mTitle;
        this.mAlldateFlag = item.mAlldateFlag;
        this.mPlace = item.mPlace;
        this.mContent = item.mContent;
        this.mEventId = item.mEventId;
        this.mAlarmOn = item.mAlarmOn;
        this.mAlarmBeforeMinutes = item.mAlarmBeforeMinutes;
        this.mAttendeeList = item.mAttendeeList;
    }

    /**
     * アラーム時間取得
     *
     * @return アラーム時間は分で返す。
     */
    public int getAlarmBeforeMinutes() {
        return mAlarmBeforeMinutes;
    }

    /**
     * 終日フラグの設定状態を取得
     *
     * @return 終日フラグの設定状態
     */
    public boolean getAlldateFlag() {
        return mAlldateFlag;
    }

    /**
     * @return attendeeList
     */
    public List<ScheduleAttendeeCommon> getAttendeeList() {
        return mAttendeeList;
    }

    /**
     * イベントの内容
     *
     * @return イベントの内容
     */
    public String getContent() {
        return mContent;
    }

    /**
     * イベントの終了日時(UnixMil秒)
     *
     * @return イベントの終了日時(UnixMil秒)
     */
    public long getEndDateInMillis() {
        return mEndDateInMillis;
    }

    /**
     * EventId取得処理<br>
     * スケジュールが登録されている場合、IDが付与されます。<br>
     * EventIDとのチェックが必要な場合は{link:hasEventId()}を使用します。
     *
     * @return the eventId システムに紐づくイベントのId
     */
    public long getEventId() {
        return this.mEventId;
    }

    /**
     * Pleceの取得<br>
     *
     * @return イベントの存在場所
     */
    public String getPlace() {
        return this.mPlace;
    }

    /**
     * イベントの開始日時(UnixMil秒)
     *
     * @return イベントの開始日時(UnixMil秒)
     */
    public long getStartDateInMillis() {
        return this.mStartDateInMillis;
    }

    /**
     * イベントのタイトル
     *
     * @return イベントのタイトル
     */
    public String getTitle() {
        return this.mTitle;
    }

    /**
     * @return スケジュール存在フラグ
     */
    public boolean hasEventId() {
        // Only -1 marks an unregistered event; any other value, including 0 or other negatives,
        // counts as having an id.
        return this.mEventId != INVALID_EVENT_ID;
    }

    /**
     * アラーム<br>
     *
     * @return アラームONのときtrue、OFFのときfalse
     */
    public boolean isAlarmOn() {
        return mAlarmOn;
    }

    /**
     * アラーム時間設定
     *
     * @param alarmMinutes アラーム時間設定(分指定)
     */
    public void setAlarmBeforeMinutes(final int alarmMinutes) {
        this.mAlarmBeforeMinutes = alarmMinutes;
    }

    /**
     * アラームON/OFF<br>
     *
     * @param alarmOnFlag アラームの状態 ON:true, OFF：false
     */
    public void setAlarmOn(final boolean alarmOnFlag) {
        this.mAlarmOn = alarmOnFlag;
    }

    /**
     * 終日フラグの設定<br>
     *
     * @param alldateFlag 終日フラグ
     */
    public void setAlldateFlag(final boolean alldateFlag) {
        this.mAlldateFlag = alldateFlag;
    }

    /**
     * 主催者以外を設定します。
     *
     * @param aAttendeeList
     *            主催者以外
     */
    public void setAttendeeList(final List<ScheduleAttendeeCommon> aAttendeeList) {
        // The list is stored as given, not copied, so later changes by the caller show up here;
        // passing null breaks clone and toString.
        this.mAttendeeList = aAttendeeList;
    }


    /**
     * イベントの内容。
     *
     * @param content イベントの内容
     */
    public void setContent(final String content) {
        this.mContent = content;
    }

    /**
     * イベントの終了日時をセットする<br>
     *
     * @param date 終了日時
     */
    public void setEndDate(final Date date) {
        // Throws NullPointerException on a null date; the stored value is milliseconds since the
        // epoch.
        this.mEndDateInMillis = date.getTime();
    }

    /**
     * イベントの終了日時(UnixMil秒)をセットする<br>
     *
     * @param endDateInMillis 終了日時
     */
    public void setEndDateInMillis(final long endDateInMillis) {
        this.mEndDateInMillis = endDateInMillis;
    }

    /**
     * @param eventId イベントのID(追加されたイベントと紐づくID)
     */
    public void setEventId(final long eventId) {
        this.mEventId = eventId;
    }

    /**
     * イベントの場所<br>
     *
     * @param place イベントの場所
     */
    public void setPlace(final String place) {
        this.mPlace = place;
    }

    /**
     * イベントの開始日時をセットする<br>
     *
     * @param date 開始日時
     */
    public void setStartDate(final Date date) {
        // Throws NullPointerException on a null date; the stored value is milliseconds since the
        // epoch.
        this.mStartDateInMillis = date.getTime();
    }

    /**
     * イベントの開始日時(UnixMil秒)をセットする<br>
     *
     * @param startDateInMillis 開始日時
     */
    public void setStartDateInMillis(final long startDateInMillis) {
        this.mStartDateInMillis = startDateInMillis;
    }

    /**
     * イベントのタイトル
     *
     * @param title イベントのタイトル
     */
    public void setTitle(final String title) {
        this.mTitle = title;
    }

    @Override
    public String toString() {
        Calendar.getInstance(Locale.getDefault());

        // Dates print through Date.toString in the default time zone, so a zero value shows the
        // epoch instant shifted to that zone. A null attendee list throws NullPointerException
        // here.
        return String.format(Locale.getDefault(), "{mStartDateInMillis:%s,mEndDateInMillis:%s,mAlldateFlag:%s,mPlace:%s,mContent:%s,mTitle:%s,mEventId:%s,mAlarmOn:%s,mAlarmBeforeMinutes:%s,mAttendeeList:%s}", new Date(mStartDateInMillis).toString(), new Date(mEndDateInMillis).toString(), String.valueOf(mAlldateFlag), String.valueOf(mPlace), String.valueOf(mContent), String.valueOf(mTitle), String.valueOf(mEventId), String.valueOf(mAlarmOn), String.valueOf(mAlarmBeforeMinutes), mAttendeeList.toString());
    }

}
