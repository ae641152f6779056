/*
 * Stores two values for one tap gesture in the default SharedPreferences: an enabled flag and a
 * set of shortcut commands, with the commands saved as one Gson JSON string under a key that the
 * subclass supplies. The constructor fills in any missing key with defaults; otherwise it loads
 * the saved JSON into mShortcutCommands. activate and the set methods change that object and write
 * it back whole. A registered preference listener reloads the JSON when the command key changes
 * and passes the subclass's key type to each TapSettingsListener, until close unregisters it.
 */
package com.velnenor.hostapp.xea20.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngineFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is the base class for the tap setting.
 * <p>
 * It is used to get and to set tap setting.<br>
 * It encapsulates SharedPreference,
 * and provides the way to get/set SharedPreference easily.
 */
public abstract class BaseTapSettings implements AutoCloseable {

    /**
     * No command in ShortcutCommands.getAsList has this ID, so using it as a default leaves every
     * command inactive.
     */
    public static final int COMMAND_NONE = 0;

    public static final int COMMAND_SAGENT_VOICE_COMMAND = 1;

    public static final int COMMAND_OTHER_VOICE_COMMAND = 2;

    public static final int COMMAND_COMPANION_APP_COMMAND = 3;

    public static final int COMMAND_ANYTIME_TALK = 4;

    public static final int COMMAND_DAILY_ASSIST = 5;

    public static final int COMMAND_CURRENT_TIME = 6;

    public static final int COMMAND_NEXT_CALENDAR_EVENT = 7;

    public static final int COMMAND_CLOVA_VOICE_COMMAND = 8;

    public static final int COMMAND_REPLY_TO_MESSAGE = 10;

    public static final int COMMAND_SEND_LINE_MESSAGE = 11;

    /**
     * The constructor writes this package and activity into the other voice command when no saved
     * commands exist, so that command has a target before one is picked.
     */
    public static final String GOOGLE_NOW_CLASS_NAME = "com.google.android.voicesearch.handsfree.HandsFreeActivity";
    public static final String GOOGLE_NOW_PACKAGE_NAME = "com.google.android.googlequicksearchbox";

    private static final Class<BaseTapSettings> LOG_TAG = BaseTapSettings.class;

    /**
     * Command bound to a companion app that is identified only by its package name, saved under
     * package_name.
     */
    public static class CompanionAppCommand extends AbstractCommand {

        @SerializedName("package_name") private String mPackageName;

        @Override
        public int getCommandId() {
            return COMMAND_COMPANION_APP_COMMAND;
        }

        @Override
        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public String getSummary(Context context) {
            VoiceEngine voiceEngine = getVoiceEngine(context);
            if (voiceEngine == null) {
                return null;
            }
            return voiceEngine.getLabel().toString();
        }

        @Override
        public VoiceEngine getVoiceEngine(Context context) {
            String packageName = getPackageName();
            return VoiceEngineFactory.createCompanionInstance(context, packageName);
        }

        public void setPackageName(String packageName) {
            mPackageName = packageName;
        }
    }

    /**
     * Command for a voice app chosen by package and activity class name; Gson saves these under
     * package_name and class_name.
     */
    public static class OtherVoiceCommand extends AbstractCommand {

        @SerializedName("class_name") private String mClassName;

        @SerializedName("package_name") private String mPackageName;

        @Override
        public String getClassName() {
            return mClassName;
        }

        @Override
        public int getCommandId() {
            return COMMAND_OTHER_VOICE_COMMAND;
        }

        @Override
        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public String getSummary(Context context) {
            VoiceEngine voiceEngine = getVoiceEngine(context);
            if (voiceEngine == null) {
                return null;
            }
            return voiceEngine.getLabel().toString();
        }

        /**
         * Builds a new engine of type OTHERS from the stored package and class on each call.
         */
        @Override
        public VoiceEngine getVoiceEngine(Context context) {
            String packageName = getPackageName();
            String className = getClassName();
            return VoiceEngineFactory
                    .createOtherInstance(context, VoiceEngine.Type.OTHERS, packageName, className);
        }

        public void setClassName(String className) {
            mClassName = className;
        }

        public void setPackageName(String packageName) {
            mPackageName = packageName;
        }
    }

    /**
     * Carries no stored names; its summary is a fixed string resource, and its engine comes from
     * the factory without any package or class.
     */
    public static class SagentVoiceCommand extends AbstractCommand {

        @Override
        public int getCommandId() {
            return COMMAND_SAGENT_VOICE_COMMAND;
        }

        @Override
        public String getSummary(Context context) {
            return context.getString(R.string.host_strings_long_press_command_sony_voice_command_txt);
        }

        @Override
        public VoiceEngine getVoiceEngine(Context context) {
            return VoiceEngineFactory.createSonyInstance(context);
        }

    }

    /**
     * This command and the four after it hold only the active flag. Each maps its ID to a fixed
     * summary string and keeps the base class's null voice engine.
     */
    public static class AnytimeTalkCommand extends AbstractCommand {

        @Override
        public int getCommandId() {
            return COMMAND_ANYTIME_TALK;
        }

        @Override
        public String getSummary(Context context) {
            return context.getString(R.string.host_strings_att_label_txt);
        }

    }

    public static class DailyAssistCommand extends AbstractCommand {

        @Override
        public int getCommandId() {
            return COMMAND_DAILY_ASSIST;
        }

        @Override
        public String getSummary(Context context) {
            return context.getString(R.string.host_strings_daily_assist_name_txt);
        }

    }

    public static class CurrentTimeCommand extends AbstractCommand {

        @Override
        public int getCommandId() {
            return COMMAND_CURRENT_TIME;
        }

        @Override
        public String getSummary(Context context) {
            return context.getString(R.string.host_strings_current_time_txt);
        }

    }

    public static class NextCalendarEventCommand extends AbstractCommand {

        @Override
        public int getCommandId() {
            return COMMAND_NEXT_CALENDAR_EVENT;
        }

        @Override
        public String getSummary(Context context) {
            return context.getString(R.string.host_strings_long_press_command_new_calendar_event_txt);
        }

    }

    public static class ReplyToMessageCommand extends AbstractCommand {

        @Override
        public int getCommandId() {
            return COMMAND_REPLY_TO_MESSAGE;
        }

        @Override
        public String getSummary(Context context) {
            return context.getString(R.string.host_strings_long_press_command_message_reply_txt);
        }
    }

    public static class SendLineMessageCommand extends AbstractCommand {

        @Override
        public int getCommandId() {
            return COMMAND_SEND_LINE_MESSAGE;
        }

        @Override
        public String getSummary(Context context) {
            return context.getString(R.string.host_strings_send_line_message_txt);
        }
    }

    /**
     * Holds one instance of each command type, which Gson writes and reads as one JSON object with
     * each command under its SerializedName key. The private constructor keeps creation inside
     * BaseTapSettings; Gson still builds the object by reflection when parsing.
     */
    public static class ShortcutCommands {

        @SerializedName("sagent_voice_command") public final SagentVoiceCommand mSagentVoiceCommand =
                new SagentVoiceCommand();

        @SerializedName("other_voice_command") public final OtherVoiceCommand mOtherVoiceCommand =
                new OtherVoiceCommand();

        @SerializedName("companion_app_command") public final CompanionAppCommand mCompanionAppCommand =
                new CompanionAppCommand();

        @SerializedName("anytime_talk_command") public final AnytimeTalkCommand mAnytimeTalkCommand =
                new AnytimeTalkCommand();

        @SerializedName("daily_assist_command") public final DailyAssistCommand mDailyAssistCommand =
                new DailyAssistCommand();

        @SerializedName("current_time_command") public final CurrentTimeCommand mCurrentTimeCommand =
                new CurrentTimeCommand();

        @SerializedName("next_calendar_event_command") public final NextCalendarEventCommand mNextCalendarEventCommand =
                new NextCalendarEventCommand();

        @SerializedName("reply_to_message_command") public final ReplyToMessageCommand mReplyToMessageCommand =
                new ReplyToMessageCommand();

        @SerializedName("send_line_message_command") public final SendLineMessageCommand mSendLineMessageCommand =
                new SendLineMessageCommand();

        private ShortcutCommands() {
        }

        /**
         * Returns the first active command in getAsList order, or null when none is active.
         * activate leaves at most one flag set, so the order matters only when the saved JSON has
         * several.
         */
        public AbstractCommand getActiveCommand() {
            for (AbstractCommand abstractCommand : getAsList()) {
                if (abstractCommand.isActive()) {
                    return abstractCommand;
                }
            }
            return null;
        }

        /**
         * Builds a new read-only list on each call, in a fixed order. Elements can't be added or
         * removed, but they are the live command objects, so setIsActive on an element changes
         * this holder.
         */
        public List<AbstractCommand> getAsList() {
            return Collections.unmodifiableList(Arrays.asList(
                    mSagentVoiceCommand,
                    mOtherVoiceCommand,
                    mCompanionAppCommand,
                    mAnytimeTalkCommand,
                    mDailyAssistCommand,
                    mCurrentTimeCommand,
                    mNextCalendarEventCommand,
                    mReplyToMessageCommand,
                    mSendLineMessageCommand));
        }
    }

    /**
     * Gson saves the active flag under its field name, mIsActive, because the field has no
     * SerializedName. The null defaults for class name, package name and voice engine are
     * overridden only by commands that store such data.
     */
    public static abstract class AbstractCommand {

        private boolean mIsActive;

        public String getClassName() {
            return null;
        }

        public abstract int getCommandId();

        public String getPackageName() {
            return null;
        }

        public abstract String getSummary(Context context);

        public VoiceEngine getVoiceEngine(Context context) {
            return null;
        }

        public boolean isActive() {
            return mIsActive;
        }

        public void setIsActive(boolean isActive) {
            mIsActive = isActive;
        }
    }

    /** Key types of the tap settings. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyType {
        /** Unknown. */
        int UNKNOWN = 0;
        /** Tap settings of right single press of capacitive keys. */
        int RIGHT_SINGLE = 10;
        /** Tap settings of right double press of capacitive keys. */
        int RIGHT_DOUBLE = 11;
        /** Tap settings of right triple press of capacitive keys. */
        int RIGHT_TRIPLE = 12;
        /** Tap settings of right long press of capacitive keys. */
        int RIGHT_LONG = 13;
        /** Tap settings of left single press of capacitive keys. */
        int LEFT_SINGLE = 20;
        /** Tap settings of left double press of capacitive keys. */
        int LEFT_DOUBLE = 21;
        /** Tap settings of left triple press of capacitive keys. */
        int LEFT_TRIPLE = 22;
        /** Tap settings of left long press of capacitive keys. */
        int LEFT_LONG = 23;
    }

    /**
     * Listener which is notified when the command of a tap setting was changed.
     */
    public interface TapSettingsListener {

        /**
         * Notify that the command was changed.
         */
        void onCommandChanged(@BaseTapSettings.KeyType int keyType);
    }

    /**
     * Reacts only to this instance's command key; changes to the enabled key or to other
     * preferences are ignored here.
     */
    private class OnSharedPreferenceChangeListenerImpl implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (mContext.getString(getCommandPrefKeyId()).equals(key)) {
                // Reloads before notifying, so a listener that calls getActiveCommand sees the new
                // state.
                reloadShortcutCommands();
                // mListeners is a CopyOnWriteArrayList, so a listener that registers or
                // unregisters during this loop doesn't break the iteration.
                for (TapSettingsListener tapSettingsListener : mListeners) {
                    tapSettingsListener.onCommandChanged(getKeyType());
                }
            }
        }
    }

    protected Context mContext;

    /**
     * Replaced wholesale by reloadShortcutCommands and setShortcutCommands, so a reference taken
     * earlier from getShortcutCommands may no longer be the current object.
     */
    private ShortcutCommands mShortcutCommands;

    private List<TapSettingsListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
     * held nowhere else could be collected and stop getting changes.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new OnSharedPreferenceChangeListenerImpl();

    private SharedPreferences mPreferences;

    private Gson mGson;

    /**
     * Calls the subclass hooks before the subclass constructor body runs, so those hooks must not
     * depend on subclass fields.
     */
    public BaseTapSettings(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mGson = new Gson();

        // Seeds the enabled flag only when its key is absent, so a stored value is never
        // overwritten.
        if (!mPreferences.contains(mContext.getString(getPressPrefKeyId()))) {
            mPreferences.edit()
                    .putBoolean(mContext.getString(getPressPrefKeyId()), getDefaultIsEnabled())
                    .apply();
        }
        if (!mPreferences.contains(mContext.getString(getCommandPrefKeyId()))) {
            ShortcutCommands shortcutCommands = new ShortcutCommands();
            // mShortcutCommands must be set before setOtherVoiceCommand runs, because that method
            // reads it through getShortcutCommands and would get null without this call.
            setShortcutCommands(shortcutCommands);
            setOtherVoiceCommand(
                    GOOGLE_NOW_PACKAGE_NAME,
                    GOOGLE_NOW_CLASS_NAME);
            // Example: a subclass returning COMMAND_DAILY_ASSIST activates only the daily assist
            // command. LeftLongTapSettings returns COMMAND_NONE, which matches nothing, so every
            // command stays inactive.
            int defaultCommandId = getDefaultCommandId();
            List<AbstractCommand> abstractCommands = shortcutCommands.getAsList();
            for (AbstractCommand abstractCommand : abstractCommands) {
                if (abstractCommand.getCommandId() == defaultCommandId) {
                    abstractCommand.setIsActive(true);
                    break;
                }
            }
            // Writes again so the saved JSON includes the active flag set in the loop.
            setShortcutCommands(shortcutCommands);
        } else {
            // Loads existing saved commands as stored; no defaults are merged in.
            reloadShortcutCommands();
        }

        // Registered after the writes that fill in defaults, so those writes trigger no reload or
        // notification from this instance.
        mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    private boolean existGoogleNow() {
        return true;
    }

    /**
     * Replaces the in-memory commands and saves them as JSON with apply, which updates memory at
     * once and writes to disk in the background.
     */
    private void setShortcutCommands(ShortcutCommands shortcutCommands) {
        mShortcutCommands = shortcutCommands;
        String json = mGson.toJson(mShortcutCommands);
        mPreferences.edit()
                .putString(mContext.getString(getCommandPrefKeyId()), json)
                .apply();
    }

    /**
     * Passes null names, so using it with COMMAND_OTHER_VOICE_COMMAND or
     * COMMAND_COMPANION_APP_COMMAND stores null in that command.
     */
    public void activate(int commandId) {
        activate(commandId, null, null);
    }

    /**
     * Example: activate(COMMAND_COMPANION_APP_COMMAND, "p", null) sets the companion command
     * active, clears the other eight, stores "p" as its package and then saves the whole set. An
     * ID that matches no command clears every flag.
     */
    public void activate(int commandId, String packageName, String className) {
        HostAppLog.d(LOG_TAG, "activate commandId:" + commandId + " packageName:" + packageName + " className:" + className);
        ShortcutCommands shortcutCommands = getShortcutCommands();
        for (AbstractCommand abstractCommand : shortcutCommands.getAsList()) {
            HostAppLog.d(LOG_TAG, "activate check command id:" + abstractCommand.getCommandId() + " packageName:" + abstractCommand.getPackageName());
            if (abstractCommand.getCommandId() == commandId) {
                abstractCommand.setIsActive(true);
                if (commandId == COMMAND_CLOVA_VOICE_COMMAND){
                    setClovaVoiceCommand(packageName, className);
                } else if (commandId == COMMAND_OTHER_VOICE_COMMAND) {
                    setOtherVoiceCommand(packageName, className);
                } else if (commandId == COMMAND_COMPANION_APP_COMMAND) {
                    setCompanionAppCommand(packageName);
                }
            } else {
                abstractCommand.setIsActive(false);
            }
        }
        // Saves the local object, which holds the flags set in the loop, and makes it the current
        // commands again.
        setShortcutCommands(shortcutCommands);
    }

    /**
     * Call this method when this class is no longer used.
     */
    @Override
    public void close() {
        // After this call, this instance does no more reloads or TapSettingsListener calls; the
        // registered TapSettingsListeners stay in mListeners.
        mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Unregisters the preference listener if close was never called, but this runs only
            // when the garbage collector finalizes the object.
            close();
        } finally {
            super.finalize();
        }
    }

    public AbstractCommand getActiveCommand() {
        return getShortcutCommands().getActiveCommand();
    }

    /**
     * getCommandPrefKeyId and getPressPrefKeyId return string resource IDs whose text is the
     * preference key. Two subclasses with the same keys would share their stored values.
     */
    protected abstract int getCommandPrefKeyId();

    public abstract int getDefaultCommandId();

    protected abstract boolean getDefaultIsEnabled();

    @KeyType
    protected abstract int getKeyType();

    /**
     * Starts from the off string and replaces it only when the tap is enabled and a command is
     * active. A command's summary can itself be null, for example a companion command whose engine
     * can't be built.
     */
    public String getPreferenceSummary() {
        String summary = mContext.getString(R.string.host_strings_off_txt);
        if (isEnabled()) {
            AbstractCommand activeCommand = getShortcutCommands().getActiveCommand();
            if (activeCommand != null) {
                summary = activeCommand.getSummary(mContext);
            }
        }
        return summary;
    }

    protected abstract int getPressPrefKeyId();

    /**
     * Returns the live object, not a copy; changes to it are saved only by a later write such as
     * activate.
     */
    public ShortcutCommands getShortcutCommands() {
        return mShortcutCommands;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Registers TapSettingsListener.
     *
     * @param listener
     *            TapSettingsListener
     * @see TapSettingsListener#onCommandChanged(int)
     */
    public void registerPressSettingsListener(TapSettingsListener listener) {
        // Ignores duplicates, so a listener gets each notification once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Parses the JSON under the command key into a new ShortcutCommands. If the key has no value,
     * Gson returns null for the null string and mShortcutCommands becomes null.
     */
    public void reloadShortcutCommands() {
        String shortcutCommandsString =
                mPreferences.getString(mContext.getString(getCommandPrefKeyId()), null);
        mShortcutCommands = mGson.fromJson(shortcutCommandsString, ShortcutCommands.class);
    }

    public void setClovaVoiceCommand(String packageName, String activityName) {
        ShortcutCommands shortcutCommands = getShortcutCommands();

        setShortcutCommands(shortcutCommands);
    }

    /**
     * Changes only the package name; the active flag stays as it is.
     */
    public void setCompanionAppCommand(String packageName) {
        ShortcutCommands shortcutCommands = getShortcutCommands();
        shortcutCommands.mCompanionAppCommand.setPackageName(packageName);
        setShortcutCommands(shortcutCommands);
    }

    public void setEnabled(boolean isSet) {
        // Skips the write when isEnabled already reports the requested value.
        if (isEnabled() != isSet) {
            mPreferences.edit()
                    .putBoolean(mContext.getString(getPressPrefKeyId()), isSet)
                    .apply();
        }
    }

    /**
     * Sets both names on the other voice command and saves; its active flag is unchanged.
     */
    public void setOtherVoiceCommand(String packageName, String className) {
        ShortcutCommands shortcutCommands = getShortcutCommands();
        shortcutCommands.mOtherVoiceCommand.setPackageName(packageName);
        shortcutCommands.mOtherVoiceCommand.setClassName(className);
        setShortcutCommands(shortcutCommands);
    }

    public void unregisterPressSettingsListener(TapSettingsListener listener) {
        // Removing a listener that was never registered does nothing.
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }
}
