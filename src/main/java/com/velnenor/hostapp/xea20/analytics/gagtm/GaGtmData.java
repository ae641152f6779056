/*
 * Holds the string and number constants for analytics hits (categories, actions, labels, timing
 * variables and bucket bounds), plus a small mutable record of one hit. GaGtmData stores a Type,
 * category, label and long value. Its three nested subclasses each add an action or a timing
 * variable and fix the Type in their constructors. Counts and percentages become bucket labels
 * through valueToRange, which scans a Range list in order; valueToLabel wraps it to return only
 * the label. The Range lists are filled once, by static initializers that run at class load in the
 * order they are declared.
 */
package com.velnenor.hostapp.xea20.analytics.gagtm;

import java.util.ArrayList;

public class GaGtmData {

    public static final long DISTRIBUTE_VALUE = 1;

    /**
     * Kind of hit a GaGtmData holds: GaGtmEventData passes EVENT to the base constructor,
     * GaGtmTimingData passes TIMING and GaGtmForwardEventData passes FORWARD_EVENT.
     */
    public enum Type {
        EVENT,
        TIMING,
        FORWARD_EVENT
    }

    public static final String EVENT_CATEGORY_OTHERS = "others";
    public static final String EVENT_ACTION_CRASH = "crash";
    /**
     * An action and a label can hold the same string, as active_user and inactive_user do here, so
     * the sent string alone does not show its role; only the field it is placed in does.
     */
    public static final String EVENT_ACTION_ACTIVE_USER = "active_user";
    public static final String EVENT_ACTION_INACTIVE_USER = "inactive_user";
    public static final String EVENT_LABEL_INACTIVE_USER = "inactive_user";
    public static final String EVENT_LABEL_ACTIVE_USER = "active_user";

    public static final String EVENT_CATEGORY_DEVICE = "device";
    public static final String EVENT_ACTION_CONNECT = "connect";
    public static final String EVENT_ACTION_DISCONNECT = "disconnect";
    public static final String EVENT_ACTION_WEARING = "wearing";
    public static final String EVENT_ACTION_UNWEARING = "unwearing";
    public static final String EVENT_LABEL_NEW_USER = "new_user";
    public static final String EVENT_ACTION_FIRMWARE_DIFF_VERSIONS = "lr_firm_version_diff";
    public static final String EVENT_ACTION_FIRMWARE_SAME_VERSIONS = "lr_firm_version_same";
    public static final String EVENT_ACTION_FIRMWARE_VERSION_SAME = "is_lr_firm_version_same";
    public static final String EVENT_ACTION_DEVICE_CODEC = "device_codec";
    public static final String EVENT_LABEL_UNKNOWN = "unknown";
    public static final String EVENT_LABEL_TRUE = "true";
    public static final String EVENT_LABEL_FALSE = "false";

    public static final String EVENT_CATEGORY_BLUETOOTH = "bluetooth";
    public static final String EVENT_ACTION_BT_CONNECTED = "bt_connected";

    public static final String EVENT_CATEGORY_USER_ACTION = "user_action";
    public static final String EVENT_ACTION_GESTURE = "gesture";
    public static final String EVENT_ACTION_GESTURE_ANYTIME_TALK = "gesture_anytime_talk";
    public static final String EVENT_ACTION_GESTURE_CONFIRM = "gesture_confirm";
    public static final String EVENT_ACTION_GESTURE_RING = "gesture_ring";
    public static final String EVENT_ACTION_GESTURE_PLAY_CONTROL = "gesture_play_control";
    public static final String EVENT_ACTION_GESTURE_READOUT_CANCEL = "gesture_readout_cancel";
    public static final String EVENT_ACTION_TALK = "talk";
    public static final String EVENT_CATEGORY_ANYTIME_TALK = "anytime_talk";
    public static final String EVENT_LABEL_TALK_TIME_WEEK_SUM = "talk_time_week_sum";
    public static final String EVENT_LABEL_TALK_IN_RELAY_WEEK_SUM = "talk_time_in_relay_week_sum";
    public static final String EVENT_LABEL_TIME_TALK = "time_talk";
    /**
     * Bucket bounds 0, 1, 2, 3, 5, 8, 13 and 21, where each value from 3 on is the sum of the two
     * before it, so buckets widen as counts grow. The matching labels below go one step further,
     * to "34", which only TALKING_COUNT_DISTRIBUTION_AREA_34 has as an int.
     */
    public static final int BASIC_DISTRIBUTION_THRESHOLD_0 = 0;
    public static final int BASIC_DISTRIBUTION_THRESHOLD_1 = 1;
    public static final int BASIC_DISTRIBUTION_THRESHOLD_2 = 2;
    public static final int BASIC_DISTRIBUTION_THRESHOLD_3 = 3;
    public static final int BASIC_DISTRIBUTION_THRESHOLD_5 = 5;
    public static final int BASIC_DISTRIBUTION_THRESHOLD_8 = 8;
    public static final int BASIC_DISTRIBUTION_THRESHOLD_13 = 13;
    public static final int BASIC_DISTRIBUTION_THRESHOLD_21 = 21;
    /**
     * Same widening sequence as the basic thresholds, extended by one step to 34, which pairs with
     * EVENT_LABEL_BASIC_DISTRIBUTION_AREA_34.
     */
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_0 = 0;
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_1 = 1;
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_2 = 2;
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_3 = 3;
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_5 = 5;
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_8 = 8;
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_13 = 13;
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_21 = 21;
    public static final int TALKING_COUNT_DISTRIBUTION_AREA_34 = 34;
    /**
     * Upper ends of percentage buckets. Each equals the last number of the
     * EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE label with the same suffix: for example, 93 pairs
     * with "90-93". The top label "98-100" has no int constant, and above 89 the buckets narrow to
     * four values each.
     */
    public static final int ANYTIME_TALK_CONNECTION_RATE_49 = 49;
    public static final int ANYTIME_TALK_CONNECTION_RATE_59 = 59;
    public static final int ANYTIME_TALK_CONNECTION_RATE_69 = 69;
    public static final int ANYTIME_TALK_CONNECTION_RATE_79 = 79;
    public static final int ANYTIME_TALK_CONNECTION_RATE_89 = 89;
    public static final int ANYTIME_TALK_CONNECTION_RATE_93 = 93;
    public static final int ANYTIME_TALK_CONNECTION_RATE_97 = 97;
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_49 = "0-49";
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_59 = "50-59";
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_69 = "60-69";
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_79 = "70-79";
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_89 = "80-89";
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_93 = "90-93";
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_97 = "94-97";
    public static final String EVENT_LABEL_ANYTIME_TALK_CONNECTION_RATE_100 = "98-100";
    public static final String EVENT_LABEL_AREA_MORE = "more";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_0 = "0";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_1 = "1";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_2 = "2";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_3 = "3";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_5 = "5";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_8 = "8";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_13 = "13";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_21 = "21";
    public static final String EVENT_LABEL_BASIC_DISTRIBUTION_AREA_34 = "34";
    /**
     * Hour bounds in milliseconds, stored as int: 1 hour is 60*60*1000 = 3,600,000, and 13 hours
     * is 46,800,000, well under Integer.MAX_VALUE. Int products wrap silently even in constants,
     * so a bound above about 596 hours would overflow without a compile error.
     */
    public static final int WEARING_DISTRIBUTION_AREA_0 = 0 * 60 * 60 * 1000; // 0hour : wearing only
    public static final int WEARING_TIME_DISTRIBUTION_AREA_1 = 1 * 60 * 60 * 1000; // 1hour
    public static final int WEARING_TIME_DISTRIBUTION_AREA_2 = 2 * 60 * 60 * 1000; // 2hour
    public static final int WEARING_TIME_DISTRIBUTION_AREA_3 = 3 * 60 * 60 * 1000; // 3hour
    public static final int WEARING_TIME_DISTRIBUTION_AREA_5 = 5 * 60 * 60 * 1000; // 5hour
    public static final int WEARING_TIME_DISTRIBUTION_AREA_8 = 8 * 60 * 60 * 1000; // 8hour
    public static final int WEARING_TIME_DISTRIBUTION_AREA_13 = 13 * 60 * 60 * 1000; // 13hour : more than 13hour

    public static final String EVENT_LABEL_TIME_MY_TALK = "time_my_talk";
    public static final String EVENT_LABEL_TIME_MY_TALK_AVERAGE = "time_my_talk_average";
    public static final String EVENT_LABEL_TIME_TALK_PREPARATION = "time_talk_preparation";
    public static final String EVENT_LABEL_FRANK = "frank";
    public static final String EVENT_LABEL_POLITE = "polite";



    /**
     * Ten buckets covering 0 to 100 inclusive. The last, "90-100", spans eleven values while the
     * others span ten. For example, 45 gives "40-49", while -1 or 101 matches none, so
     * valueToLabel returns null.
     */
    public static final ArrayList<Range> sVolumeRangeList = new ArrayList<>();
    static {
        sVolumeRangeList.add(new Range(0, 9, "0-9"));
        sVolumeRangeList.add(new Range(10, 19, "10-19"));
        sVolumeRangeList.add(new Range(20, 29, "20-29"));
        sVolumeRangeList.add(new Range(30, 39, "30-39"));
        sVolumeRangeList.add(new Range(40, 49, "40-49"));
        sVolumeRangeList.add(new Range(50, 59, "50-59"));
        sVolumeRangeList.add(new Range(60, 69, "60-69"));
        sVolumeRangeList.add(new Range(70, 79, "70-79"));
        sVolumeRangeList.add(new Range(80, 89, "80-89"));
        sVolumeRangeList.add(new Range(90, 100, "90-100"));
    }

    /**
     * Delegates to valueToRange and returns the matched Range's label, or null when no range
     * matches. A null list throws NullPointerException from the for-each loop inside valueToRange.
     */
    public static String valueToLabel(ArrayList<Range> list, int value) {
        Range range = valueToRange(list, value);
        return range == null ? null : range.mLabel;
    }

    /**
     * Linear scan in list order that returns the first Range whose inclusive bounds contain value,
     * so where ranges overlap the earlier one wins. An empty list, or a value in no range, yields
     * null. Cost grows with list length: a value of 101 in sTapCountList takes 13 checks before it
     * matches "over100".
     */
    public static Range valueToRange(ArrayList<Range> list, int value) {
        for (Range range : list) {
            if (range.isMatch(value)) {
                return range;
            }
        }
        return null;
    }

    /**
     * Inclusive integer interval paired with the label reported for it. The fields are public and
     * mutable, so changing mMin or mMax on an entry of a shared static list changes every later
     * lookup that uses that list.
     */
    public static class Range {
        public int mMin;
        public int mMax;
        public String mLabel;

        public Range(int min, int max, String label) {
            mMin = min;
            mMax = max;
            mLabel = label;
        }

        /**
         * Both ends are inclusive: Range(0, 0, "0") matches only 0, and a range whose mMin is
         * greater than mMax matches nothing.
         */
        public boolean isMatch(int input) {
            return input >= mMin && input <= mMax;
        }
    }

    public static final String EVENT_CATEGORY_SETTINGS = "settings";
    public static final String EVENT_LABEL_TOTAL_TIME = "total_time";
    public static final String EVENT_LABEL_DAILY_COUNT = "daily_count";
    public static final String EVENT_LABEL_DETECTED_COUNT = "detected_count";
    public static final String EVENT_LABEL_ANYTIME_TALK = "anytime_talk";
    public static final String EVENT_ACTION_ANYTIME_TALK_SETUP = "anytime_talk_setup";
    public static final String EVENT_ACTION_ANYTIME_TALK_SIGN_IN_RESULT = "anytime_talk_sign_in_result";
    public static final String EVENT_ACTION_ANYTIME_TALK_MEMBER_COUNT = "anytime_talk_member_count";
    public static final String EVENT_ACTION_ANYTIME_TALK_COUNT_WEEK = "talk_count_week";
    public static final String EVENT_LABEL_NOT_ASSIGNED = "not_assigned";

    /**
     * Category and action here hold the same string, as EVENT_CATEGORY_CLOVA and EVENT_LABEL_CLOVA
     * do below. Only the field a string is sent in tells its role.
     */
    public static final String EVENT_CATEGORY_VOICE_COMMAND = "voice_command";
    public static final String EVENT_ACTION_VOICE_COMMAND = "voice_command";
    public static final String EVENT_ACTION_TTS_DATA_INFO = "tts_data_info";

    public static final String EVENT_CATEGORY_CLOVA = "clova";
    public static final String EVENT_LABEL_CLOVA = "clova";
    public static final String EVENT_ACTION_CLOVA_SETUP = "clova_setup";
    public static final String EVENT_ACTION_START_CLOVA_BY_TAP = "clova_start_tap";
    public static final String EVENT_ACTION_START_CLOVA_BY_TAP_DISTRIBUTION = "clova_start_tap_dist";
    public static final String EVENT_ACTION_START_CLOVA_BY_VOICE = "clova_start_voice";
    public static final String EVENT_ACTION_START_CLOVA_BY_VOICE_DISTRIBUTION = "clova_start_voice_dist";

    public static final String EVENT_ACTION_START_VOICE_COMMAND_DISTRIBUTION = "voice_command_dist";

    public static final String EVENT_ACTION_VOICE_ASSISTANT_SETUP = "voice_assistant_setup";

    public static final String EVENT_CATEGORY_SAFETY_NET = "safety_net";
    public static final String EVENT_ACTION_SAFETY_NET_ATESTATION_RESULT = "attestation_result";

    /**
     * Six buckets from 0 upward. The last reaches Integer.MAX_VALUE, so any non-negative count
     * gets a label: for example, 3 gives "1-5" and 51 gives "over50". A negative count returns
     * null.
     */
    public static final ArrayList<Range> sClovaCountList = new ArrayList<>();
    static {
        sClovaCountList.add(new Range(0, 0, "0"));
        sClovaCountList.add(new Range(1, 5, "1-5"));
        sClovaCountList.add(new Range(6, 10, "6-10"));
        sClovaCountList.add(new Range(11, 20, "11-20"));
        sClovaCountList.add(new Range(21, 50, "21-50"));
        sClovaCountList.add(new Range(51, Integer.MAX_VALUE, "over50"));
    }

    /**
     * Five buckets: 7 falls in Range(6, 10) and gives "6-10", 11 or more gives "over10", and a
     * negative count matches nothing.
     */
    public static final ArrayList<Range> sChargingCountList = new ArrayList<>();
    static {
        sChargingCountList.add(new Range(0, 0, "0"));
        sChargingCountList.add(new Range(1, 2, "1-2"));
        sChargingCountList.add(new Range(3, 5, "3-5"));
        sChargingCountList.add(new Range(6, 10, "6-10"));
        sChargingCountList.add(new Range(11, Integer.MAX_VALUE, "over10"));
    }

    /**
     * Same bounds and labels as sClovaCountList but held in a separate list, so changing one
     * leaves the other as it was.
     */
    public static final ArrayList<Range> sVoiceCommandCountList = new ArrayList<>();
    static {
        sVoiceCommandCountList.add(new Range(0, 0, "0"));
        sVoiceCommandCountList.add(new Range(1, 5, "1-5"));
        sVoiceCommandCountList.add(new Range(6, 10, "6-10"));
        sVoiceCommandCountList.add(new Range(11, 20, "11-20"));
        sVoiceCommandCountList.add(new Range(21, 50, "21-50"));
        sVoiceCommandCountList.add(new Range(51, Integer.MAX_VALUE, "over50"));
    }

    /**
     * Zero, then 1-5 and 6-10, then steps of ten up to 100, then an open top bucket: 100 gives
     * "91-100" and 101 gives "over100".
     */
    public static final ArrayList<Range> sTapCountList = new ArrayList<>();
    static {
        sTapCountList.add(new Range(0, 0, "0"));
        sTapCountList.add(new Range(1, 5, "1-5"));
        sTapCountList.add(new Range(6, 10, "6-10"));
        sTapCountList.add(new Range(11, 20, "11-20"));
        sTapCountList.add(new Range(21, 30, "21-30"));
        sTapCountList.add(new Range(31, 40, "31-40"));
        sTapCountList.add(new Range(41, 50, "41-50"));
        sTapCountList.add(new Range(51, 60, "51-60"));
        sTapCountList.add(new Range(61, 70, "61-70"));
        sTapCountList.add(new Range(71, 80, "71-80"));
        sTapCountList.add(new Range(81, 90, "81-90"));
        sTapCountList.add(new Range(91, 100, "91-100"));
        sTapCountList.add(new Range(101, Integer.MAX_VALUE, "over100"));
    }

    public static final String EVENT_ACTION_ADAPTIVE_VOLUME_CONTROL = "adaptive_volume_control";
    public static final String EVENT_LABEL_OFF = "off";
    public static final String EVENT_LABEL_ON = "on";
    public static final String EVENT_ACTION_DYNAMIC_NORMALIZER = "dynamic_normalizer";
    public static final String EVENT_ACTION_A2DP_VOLUME = "a2dp_volume";

    public static final String EVENT_LABEL_GOOGLE_NOW = "google_now";
    public static final String EVENT_LABEL_SPOT = "spot";
    public static final String EVENT_LABEL_DAILY_ASSIST = "daily_assist";

    public static final String EVENT_ACTION_GREETING_MESSAGE = "greeting_msg";
    public static final String EVENT_LABEL_OPENING_GREETING = "opening_greeting";
    public static final String EVENT_LABEL_CLOSING_GREETING = "closing_greeting";
    public static final String EVENT_LABEL_START_UP_MSG_OFF = "start_up_msg_off";
    public static final String EVENT_LABEL_EARLY_MORNING = "early_morning";
    public static final String EVENT_LABEL_MORNING = "morning";
    public static final String EVENT_LABEL_NOON = "noon";
    public static final String EVENT_LABEL_EVENING = "evening";
    public static final String EVENT_LABEL_NIGHT = "night";
    public static final String EVENT_LABEL_MIDNIGHT = "midnight";

    public static final String EVENT_ACTION_VOICE_NOTIFICATION = "voice_notification";
    public static final String EVENT_LABEL_SEND_LINE_MESSAGE  = "send_line_message";
    public static final String EVENT_LABEL_UNREAD_TEXT_MESSAGE = "unread_text_message";
    public static final String EVENT_LABEL_MISSED_CALLS = "missed_calls";
    public static final String EVENT_LABEL_LOW_BATTERY_ALERT = "low_battery_alert";
    /**
     * Ends in a colon, as EVENT_LABEL_3RD_PARTY_PREFIX does. None of the fixed labels here
     * contains a colon, so a label that starts with one of these prefixes can be told apart from
     * them.
     */
    public static final String EVENT_LABEL_VOICE_NOTIFICATION_APP_PREFIX = "app_pkg:";

    public static final String EVENT_ACTION_SMS_REPLY_MODE = "sms_reply_mode";
    public static final String EVENT_LABEL_READ_ONLY = "read_only";
    public static final String EVENT_LABEL_READ_AND_REPLY = "read_and_reply";
    public static final String EVENT_LABEL_REPLY_TO_MESSAGE = "reply_to_message";


    public static final String EVENT_ACTION_PROTECT = "protect";
    public static final String EVENT_ACTION_LEFT_LONG_TAP = "left_long_tap";
    public static final String EVENT_ACTION_RIGHT_SINGLE_TAP = "right_single_tap";
    public static final String EVENT_ACTION_RIGHT_TRIPLE_TAP = "right_triple_tap";
    public static final String EVENT_ACTION_RIGHT_DOUBLE_TAP = "right_double_tap";
    public static final String EVENT_ACTION_RIGHT_LONG_TAP = "right_long_tap";

    public static final String EVENT_ACTION_MAIL_FILTER = "mail_filter";

    public static final String EVENT_ACTION_CLEAR_PHASE = "clear_phase";
    public static final String EVENT_LABEL_3RD_PARTY_PREFIX = "3rd_party:";

    public static final String EVENT_LABEL_DATE_AND_TIME = "date_and_time";
    public static final String EVENT_LABEL_CURRENT_TIME = "current_time";
    public static final String EVENT_LABEL_WEATHER = "weather";
    public static final String EVENT_LABEL_NEWS = "news";
    public static final String EVENT_LABEL_SCHEDULE_EVENTS = "schedule_events";

    public static final String EVENT_ACTION_SNS_REPLY = "sns_reply";
    public static final String EVENT_ACTION_SPOT_CHARACTER = "spot_character";
    public static final String EVENT_ACTION_BIRTHDAY_FILLED = "birthday_filled";
    public static final String EVENT_ACTION_NICKNAME_FILLED = "nickname_filled";
    public static final String EVENT_ACTION_HOME_ADDR_FILLED = "home_addr_filled";
    public static final String EVENT_ACTION_OFFICE_ADDR_FILLED = "office_addr_filled";

    public static final String EVENT_ACTION_INTERACTION_STYLE = "interaction_style";

    public static final String EVENT_ACTION_CHARGING_COUNT = "charging_count";
    public static final String EVENT_ACTION_CHARGING_COUNT_DISTRIBUTION = "charging_count_dist";

    public static final String EVENT_LABEL_UPCOMING_EVENT = "upcoming_event";

    public static final String EVENT_ACTION_XEA10_HOST_APP_INSTALLED = "xea10_host_app_installed";
    public static final String XEA10_HOST_APP_PACKAGE_NAME = "com.velnenor.hostapp.xea10";

    /**
     * TIMING_VAR_TALK holds the same string as EVENT_ACTION_TALK; as a timing variable it goes in
     * GaGtmTimingData's var field rather than in an action.
     */
    public static final String TIMING_VAR_VOICE_INTERACTION = "voice_interaction";
    public static final String TIMING_VAR_TALK = "talk";

    /**
     * Hit data shared by every subclass. No value is checked, so a null category or label and any
     * long value, negative included, are stored exactly as given.
     */
    private Type mType;
    private String mCategory;
    private String mLabel;
    private long mValue;

    /**
     * Public, so a base instance can be built with any Type, including EVENT or TIMING, without
     * the action or var that the subclasses add.
     */
    public GaGtmData(Type type, String category, String label, long value) {
        mType = type;
        mCategory = category;
        mLabel = label;
        mValue = value;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getLabel() {
        return mLabel;
    }

    public Type getType() {
        return mType;
    }

    public long getValue() {
        return mValue;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    /**
     * Changes only the tag: a GaGtmEventData set to TIMING still carries an action and no var.
     * Code that branches on getType therefore has to agree with the instance's actual class before
     * reading subclass fields.
     */
    public void setType(Type type) {
        mType = type;
    }

    public void setValue(long value) {
        mValue = value;
    }

    /**
     * Event hit that adds an action string; its constructor passes Type.EVENT to the base.
     */
    public static class GaGtmEventData extends GaGtmData {
        private String mAction;

        public GaGtmEventData(String category, String action, String label, long value) {
            super(Type.EVENT, category, label, value);
            mAction = action;
        }

        public String getAction() {
            return mAction;
        }

        public void setAction(String action) {
            mAction = action;
        }
    }

    /**
     * Timing hit that takes a var where an event takes an action, with the same argument order
     * (category, var, label, value); its constructor passes Type.TIMING.
     */
    public static class GaGtmTimingData extends GaGtmData {
        private String mVar;

        public GaGtmTimingData(String category, String var, String label, long value) {
            super(Type.TIMING, category, label, value);
            mVar = var;
        }

        public String getVar() {
            return mVar;
        }

        public void setVar(String var) {
            mVar = var;
        }
    }

    /**
     * Same fields and argument order as GaGtmEventData, but its constructor passes
     * Type.FORWARD_EVENT, so only the Type, not the class shape, separates the two kinds.
     */
    public static class GaGtmForwardEventData extends GaGtmData {
        private String mAction;

        public GaGtmForwardEventData(String category, String action, String label, long value) {
            super(Type.FORWARD_EVENT, category, label, value);
            mAction = action;
        }

        public String getAction() {
            return mAction;
        }

        public void setAction(String action) {
            mAction = action;
        }
    }

}
