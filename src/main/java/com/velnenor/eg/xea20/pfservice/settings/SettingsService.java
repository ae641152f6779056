/*
 * Contract for a settings service whose typed getters read stored values by key with a default;
 * some overloads also name the preferences file to read. It also registers listeners for user
 * name, volume environment, intelligent trigger, voice assistant setup, gesture training, setup
 * running and daily assist sample readout events. Setters install handlers for gesture training,
 * setup running and sample status. Nested types bind a tap or press Key to a Command and a
 * ContactInfo, and constants give preference key names, a user preference file name and
 * INVALID_DATE_VALUE.
 */
package com.velnenor.eg.xea20.pfservice.settings;

import java.util.Map;
import java.util.Set;

public interface SettingsService {
    interface FitVolumeEnvironmentSettingChangeListener {
        void onFitVolumeEnvironmentSettingChanged(boolean volume_env);
    }

    interface OnUserNameNotifyEventListener {
        void onUserNameNotified(String userName);
    }

    /**
     * Installed through setDailyAssistSampleStatusDisplayRequestHandler, a single set method
     * rather than a register and unregister pair; its boolean matches the one taken by
     * setDailyAssistSamplePlayerStatus.
     */
    interface DailyAssistSampleStatusDisplayRequestHandler {
        void setPlayerStatus(boolean isUpdating);
    }

    interface DailyAssistSampleReadoutListener {
        void onPlay();

        void onStop();
    }

    interface IntelligentTiggerSettingChangeListener {
        void onIntelligentTiggerSettingChanged(boolean enabled);

    }

    interface VoiceAssistantSetupSettingChangeListener {
        void onChanged(boolean enabled);
    }

    /**
     * Fields are set only in the constructor and have no setters; the name flag is stored as
     * passed and is not derived from contactName.
     */
    class ContactInfo {
        private boolean mHasName;
        private String mContactName;
        private String mPhoneType;
        private String mPhoneNumber;

        public ContactInfo(boolean hasName, String contactName, String phoneType, String phoneNumber) {
            mHasName = hasName;
            mContactName = contactName;
            mPhoneType = phoneType;
            mPhoneNumber = phoneNumber;
        }

        public String getContactName() {
            return mContactName;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public String getPhoneType() {
            return mPhoneType;
        }

        public boolean hasName() {
            return mHasName;
        }

    }

    /**
     * Binds one Key to the Command assigned to it plus a ContactInfo; with no setters, all three
     * values stay as passed to the constructor.
     */
    class KeyAssignment {
        private Key mKey;
        private Command mCommand;
        private ContactInfo mContactInfo;

        public KeyAssignment(Key key, Command command, ContactInfo contactInfo) {
            mKey = key;
            mCommand = command;
            mContactInfo = contactInfo;
        }

        public Command getCommand() {
            return mCommand;
        }

        public ContactInfo getContactInfo() {
            return mContactInfo;
        }

        public Key getKey() {
            return mKey;
        }
    }

    /**
     * Each constant carries a preference key string distinct from its name(); both long-press
     * constants map to keys ending in long_tap_command.
     */
    enum Key {
        RIGHT_SINGLE_TAP("right_single_tap_command"),
        RIGHT_DOUBLE_TAP("right_double_tap_command"),
        RIGHT_TRIPLE_TAP("right_triple_tap_command"),
        RIGHT_LONG_PRESS("right_long_tap_command"),
        LEFT_LONG_PRESS("left_long_tap_command"),
        ;

        private final String mPrefKey;

        Key(String prefKey) {
            mPrefKey = prefKey;
        }

        /**
         * Compares against constant names, not preference keys: contains("RIGHT_SINGLE_TAP") is
         * true, but contains("right_single_tap_command") is false. A null argument yields false
         * because String.equals(null) is false. This makes it usable as a check before
         * Key.valueOf, which throws IllegalArgumentException on an unknown name.
         */
        public static boolean contains(String test) {

            for (Key c : Key.values()) {
                if (c.name().equals(test)) {
                    return true;
                }
            }
            return false;
        }

        public String getPrefKey() {
            return mPrefKey;
        }
    }

    /**
     * Each command has two identifiers: a value string and a separate preference key.
     */
    enum Command {
        NO_ASSIGNMENT("CommandNoAssignment", "no_assignment_command"),
        SAGENT_VOICE_ENGINE("CommandSagentVoiceEngine", "sagent_voice_command"),
        CLOVA_VOICE_ENGINE("CommandClovaVoiceEngine", "clova_voice_command"),
        OTHER_VOICE_ENGINE("CommandOtherVoiceEngine", "other_voice_command"),
        CALL_TO_CONTACT("CommandCallToContact", "call_to_contact_command"),
        SEND_SMS_TO_CONTACT("CommandSendSmsToContact", "send_sms_to_contact_command"),
        ANYTIME_TALK("CommandAnytimeTalk", "anytime_talk_command"),
        DAILY_ASSIST("CommandDailyAssist", "daily_assist_command"),
        CURRENT_TIME("CommandCurrentTime", "current_time_command"),
        NEXT_CALENDAR_EVENT("CommandNextCalendarEvent", "next_calendar_event_command"),
        REPLY_TO_MESSAGE("CommandReplyToMessage", "reply_to_message_command"),
        SEND_LINE_MESSAGE("CommandSendLineMessage", "send_line_message_command"),
        ;

        /**
         * Built as "Command" plus the constant in camel case, for example CALL_TO_CONTACT gives
         * "CommandCallToContact".
         */
        private final String mValue;
        private final String mPrefKey;

        Command(String value, String prefkey) {
            mValue = value;
            mPrefKey = prefkey;
        }

        public String getPrefKey() {
            return mPrefKey;
        }

        public String getValue() {
            return mValue;
        }
    }//Command

    /**
     * Has the same three methods that SettingsService exposes for gesture training, and is
     * installed with setGestureTrainingRequestHandler.
     */
    interface GestureTrainingRequestHandler {
        void registerGestureTrainingStateListener(GestureTrainingStateListener listener);

        void unregisterGestureTrainingStateListener(GestureTrainingStateListener listener);

        boolean isStartedGestureTraining();
    }

    interface GestureTrainingStateListener {
        void onStateChange(boolean isRunning);
    }

    /**
     * Mirrors the setup running methods on SettingsService and is installed with
     * setSetupRunningRequestHandler.
     */
    interface SetupRunningRequestHandler {
        void registerSetupRunningStateListener(SetupRunningStateListener listener);

        void unregisterSetupRunningStateListener(SetupRunningStateListener listener);

        boolean isStartedSetup();
    }

    interface SetupRunningStateListener {
        void onStateChange(boolean isRunning);
    }

    /**
     * key of USER_PREF_NAME
     */
    String USER_PREF_KEY_USER_NAME = "phone_owner_name_key";

    /*
     * key of USER_PREF_NAME
     */
    String USER_PREF_KEY_YEAR = "user_birthday_year_key";

    /*
     * key of USER_PREF_NAME
     */
    String USER_PREF_KEY_MONTH = "user_birthday_month_key";

    /**
     * key of USER_PREF_NAME
     */
    String USER_PREF_KEY_DAY_OF_MONTH = "user_birthday_day_key";

    /*
     * key of DEF_PREF_NAME
     */
    String DEF_PREF_VOICE_ASSISTANT_SETUP_PROGRESS = "voiceAssistantSetupProgressPref";


    /*
     * key of DEF_PREF_NAME
     */
    String DEF_PREF_KEY_CLEAR_PHASE = "clear_phase_tm";


    /*
     * key of DEF_PREF_NAME
     */
    String DEF_PREF_KEY_DAILY_ASSIST_ENABLED = "daily_assist_enabled";


    /**
     * key of DEF_PREF_NAME
     */
    String DEF_PREF_KEY_DAILY_ASSIST_TIMING_WEARING_DEVICE = "daily_assist_timing_wearing_device";

    /**
     * key of DEF_PREF_NAME
     */
    String DEF_PREF_KEY_DAILY_ASSIST_INTELLIGENCE_TRIGGER = "daily_assist_timing_intelligence_trigger";

    /**
     * key of DEF_PREF_NAME
     */
    String DEF_PREF_KEY_FIT_VOLUME_ENVIRONMENT = "fit_volume_environment";

    /**
     * An invalid value, which means that the date is not yet set.
     */
    int INVALID_DATE_VALUE = -1;

    /**
     * USER_PREF_NAME
     */
    String USER_PREF_NAME = "com.velnenor.hostapp.xea20.UserPreference";

    String getLineMessageToSend();

    /**
     * Values are typed as a wildcard because entries of different types share one map, so callers
     * must cast each value according to its key.
     */
    Map<String, ?> getAll();

    boolean getBoolean(String key, boolean defValue);

    float getFloat(String key, float defValue);

    int getInt(String key, int defValue);

    /**
     * Overloads that take prefsName choose which preferences file to read, for example
     * USER_PREF_NAME; the two-argument forms take no file name.
     */
    int getInt(String prefsName, String key, int defValue);

    KeyAssignment getKeyAssignment(String prKey);

    long getLong(String key, long defValue);

    /**
     * Unlike the overload below, this one takes no default value.
     */
    String getString(String key);

    String getString(String key, String defValue);

    String getString(String prefsName, String key, String defValue);

    Set<String> getStringSet(String key, Set<String> defValue);

    /**
     * Despite the generic name, this and unregisterListener take only
     * OnUserNameNotifyEventListener; sendUserName takes the same String type that
     * onUserNameNotified receives.
     */
    void registerListener(OnUserNameNotifyEventListener listener);

    void registerSetupRunningStateListener(SetupRunningStateListener listener);

    void registerFitVolumeEnvironmentSettingChangeListener(
            FitVolumeEnvironmentSettingChangeListener listener);

    void registerGestureTrainingStateListener(GestureTrainingStateListener listener);

    /**
     * Paired with unregisterIntelligentTriigerSettingChangeListener near the end of the interface;
     * both take IntelligentTiggerSettingChangeListener.
     */
    void registerIntelligentTriigerSettingChangeListener(IntelligentTiggerSettingChangeListener listener);

    void registerVoiceAssistantSetupSettingChangeListener(VoiceAssistantSetupSettingChangeListener listener);

    void sendUserName(String userName);

    void setDailyAssistSamplePlayerStatus(boolean isUpdating);

    void setDailyAssistSampleStatusDisplayRequestHandler(DailyAssistSampleStatusDisplayRequestHandler handler);

    void setGestureTrainingRequestHandler(GestureTrainingRequestHandler requestHandler);

    void setSetupRunningRequestHandler(SetupRunningRequestHandler handler);

    void unregisterVoiceAssistantSetupSettingChangeListener(VoiceAssistantSetupSettingChangeListener listener);

    void unregisterListener(OnUserNameNotifyEventListener listener);

    void unregisterSetupRunningStateListener(SetupRunningStateListener listener);

    void unregisterFitVolumeEnvironmentSettingChangeListener(FitVolumeEnvironmentSettingChangeListener listener);

    void unregisterGestureTrainingStateListener(GestureTrainingStateListener listener);


    boolean isLanguageJapanese();

    boolean isStartedGestureTraining();

    boolean isStartedSetup();

    /**
     * These two notify methods correspond by name to the onPlay and onStop callbacks of
     * DailyAssistSampleReadoutListener.
     */
    void notifyPlayDailyAssistSampleReadoutEvent();

    void notifyStopDailyAssistSampleReadoutEvent();

    void registerDailyAssistSampleReadoutListener(DailyAssistSampleReadoutListener listener);

    void unregisterDailyAssistSampleReadoutListener(DailyAssistSampleReadoutListener listener);

    void unregisterIntelligentTriigerSettingChangeListener(IntelligentTiggerSettingChangeListener listener);

    boolean isPlayingDailyAssistSample();

}
