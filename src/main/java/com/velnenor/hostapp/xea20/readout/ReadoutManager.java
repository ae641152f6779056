/*
 * Runs the readout state machine by registering named modules and modes, and by moving between
 * modes and sending events to the current mode on one dedicated HandlerThread. Because of that
 * thread, each mode's stop, start and onEvent calls run one after another. The constructor's order
 * matters: it loads and persists the language, starts the thread, creates modules before modes (a
 * mode's initialize can look modules up), starts a shared TextToSpeech, then queues the switch
 * from the initial mode to the idle mode. Public changeMode and fireEvent only enqueue messages,
 * so callers on any thread never run mode code directly.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.readout.notification.NotificationReadoutMode;
import com.velnenor.hostapp.xea20.readout.notification.NotificationReadoutModule;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Readout application framework component.
 */
public class ReadoutManager {
    /**
     * Log tag for this class.
     */
    private static final Class<?> LOG_TAG = ReadoutManager.class;

    /**
     * Key in the default SharedPreferences under which the serialized ReadoutCharacter is stored;
     * loadReadoutCharacter reads it and saveReadoutCharacter writes it.
     */
    private static final String READOUT_CHARACTER_KEY = "pref_key_readout_character";

    /**
     * Registries keyed by the names used in createModes and createModules, filled once in the
     * constructor; getMode and getModule look up these same names.
     */
    private ConcurrentHashMap<String, ReadoutMode> mModeMap = new ConcurrentHashMap<String, ReadoutMode>();
    private ConcurrentHashMap<String, ReadoutModule> mModuleMap = new ConcurrentHashMap<String, ReadoutModule>();
    private Context mContext;
    private HandlerThread mMsgHandlerThread;
    private MsgHandler mMsgHandler;
    /**
     * Reassigned on the readout thread in handleChangeMode; changeMode also reads it on the
     * caller's thread to record the mode name at queue time.
     */
    private ReadoutMode mCurrentMode;
    private ReadoutCharacter mReadoutCharacter;
    private TextToSpeech mTts;
    /**
     * Guards replacing, shutting down and querying mTts, so isLanguageAvailable cannot run between
     * a shutdown and its replacement.
     */
    private final Object mTtsLock = new Object();
    private boolean mIsTextToSpeechInitialized = false;

    /**
     * Values of Message.what, read by MsgHandler.
     */
    private static final int MSG_CHANGE_MODE = 1;
    private static final int MSG_FIRE_EVENT = 2;

    /**
     * Each mode is put into the map before any initialize call, so a mode's initialize can already
     * find the other modes by name.
     */
    private void createModes() {
        mModeMap.put("ReadoutInitialMode", new ReadoutInitialMode(mContext, this));
        mModeMap.put("ReadoutIdleMode", new ReadoutIdleMode(mContext, this));
        mModeMap.put("NotificationReadoutMode",
                new NotificationReadoutMode(mContext, this));
        mModeMap.put("ReadoutDeviceDisconnectedMode",
                new ReadoutDeviceDisconnectedMode(mContext, this));
        mModeMap.put("ReadoutInactiveMode", new ReadoutInactiveMode(mContext, this));
        mModeMap.put(ReadoutPhoneCallMode.MODE_NAME, new ReadoutPhoneCallMode(mContext, this));

        // ConcurrentHashMap iteration order is unspecified, so the order in which modes are
        // initialized is not fixed.
        for (String key : mModeMap.keySet()) {
            mModeMap.get(key).initialize();
        }
    }

    /**
     * Must run before createModes: ReadoutPhoneCallMode.initialize fetches ReadoutTelephonyModule
     * and ReadoutDeviceModule through getModule and would get null otherwise.
     */
    private void createModules() {
        mModuleMap.put("NotificationReadoutModule",
                new NotificationReadoutModule(mContext, this));
        mModuleMap.put("ReadoutDeviceModule", new ReadoutDeviceModule(mContext, this));
        mModuleMap.put("ReadoutTelephonyModule",
                new ReadoutTelephonyModule(mContext, this));
        mModuleMap.put("ReadoutSettingsModule",
                new ReadoutSettingsModule(mContext, this));

        for (String key : mModuleMap.keySet()) {
            mModuleMap.get(key).initialize();
        }
    }

    /**
     * Handles the change mode and fire event messages on the readout thread.
     */
    private class MsgHandler extends Handler {

        private MsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHANGE_MODE) {
                HostAppLog.d(LOG_TAG, "handleMessage what:MSG_CHANGE_MODE");
                // msg.obj is the ChangeModeEvent built in changeMode.
                ChangeModeEvent e = (ChangeModeEvent) msg.obj;
                handleChangeMode(e.mSender, e.mNextModeName, e.mTrigerEvent);
            } else if (msg.what == MSG_FIRE_EVENT) {
                HostAppLog.d(LOG_TAG, "handleMessage what:MSG_FIRE_EVENT");
                ReadoutEvent e = (ReadoutEvent) msg.obj;
                // msg.obj is the event passed to fireEvent, which never queues null.
                handleFireEvent(e);
            }
        }
    }

    /**
     * Construction method of ReadoutManager
     * 
     * @param context
     */
    public ReadoutManager(Context context) {
        this.mContext = context;

        // When nothing is stored, the default language is used, and setLanguage writes it back, so
        // the first run persists the default.
        ReadoutCharacter language = loadReadoutCharacter();
        setLanguage(language);

        mMsgHandlerThread = new HandlerThread("ReadoutManager");
        mMsgHandlerThread.start();
        // The handler must exist before changeMode is called below, because changeMode posts
        // through mMsgHandler.
        mMsgHandler = new MsgHandler(mMsgHandlerThread.getLooper());

        createModules();
        createModes();

        // Passes false so the per-mode initTextToSpeech is not run here; only the public
        // initTextToSpeech() re-initializes every mode.
        initTextToSpeech(false);

        // The initial mode is made current without start(), so the queued change below stops it
        // and starts the idle mode with a null trigger. The null sender skips the sender check.
        mCurrentMode = mModeMap.get("ReadoutInitialMode");
        changeMode(null, "ReadoutIdleMode", null);
    }

    /**
     * Handle the change mode message, stop current mode firstly, start the next
     * mode.
     * 
     * @param sender
     * @param nextModeName
     * @param triggerEvent
     */
    private void handleChangeMode(
            ReadoutMode sender, String nextModeName, ReadoutEvent triggerEvent) {
        // Drops stale requests: a mode may only switch away while it is still current. For
        // example, if ReadoutPhoneCallMode asks for the idle mode after another change has already
        // replaced it, the request is ignored. A null sender always passes.
        if (sender != null && sender != mCurrentMode) {
            // Invalid change mode, ignore this message.
            return;
        }

        // nextModeName must name a registered mode, since getMode returns null for unknown names.
        ReadoutMode nextMode = getMode(nextModeName);

        HostAppLog.d(LOG_TAG, "handleChangeMode current:"
                + mCurrentMode.getClass().getSimpleName() + " next:"
                + nextMode.getClass().getSimpleName());
        // The old mode stops before the swap, and the new mode gets the event that caused the
        // change. For example, a CallStateChanged event starting ReadoutPhoneCallMode lets it read
        // out the caller at once.
        mCurrentMode.stop();
        mCurrentMode = nextMode;
        mCurrentMode.start(triggerEvent);
    }

    /**
     * Handle the event message. Pass the event to the current mode to handle.
     * 
     * @param e
     */
    private void handleFireEvent(ReadoutEvent e) {
        if (e != null) {
            HostAppLog.d(LOG_TAG, "fireEvent:" + e.mType);
            // Events go only to whichever mode is current when the message is handled, not when it
            // was queued.
            mCurrentMode.onEvent(e);
        }
    }

    /**
     * Init text to speech
     * 
     * @param initModes
     */
    private void initTextToSpeech(boolean initModes) {
        HostAppLog.d(LOG_TAG, "initTextToSpeech");
        synchronized (mTtsLock) {
            // A repeated call shuts down the previous engine before creating the new one under the
            // same lock.
            if (mTts != null) {
                mTts.shutdown();
            }

            mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // onInit arrives asynchronously. On success the stored locale is checked, and
                    // if that language or the whole init fails, the settings module disables all
                    // readout.
                    if (status == TextToSpeech.SUCCESS) {
                        mIsTextToSpeechInitialized = true;
                        HostAppLog.d(LOG_TAG, "TextToSpeech initialize succeed");
                        if (!isLanguageAvailable(mReadoutCharacter.getLocale())) {
                            HostAppLog.d(LOG_TAG, "Current language is not available");
                            ((ReadoutSettingsModule) getModule("ReadoutSettingsModule"))
                                    .disableAllReadout();
                        } else {
                            HostAppLog.d(LOG_TAG, "Current language is available");
                        }
                    } else {
                        mIsTextToSpeechInitialized = false;
                        HostAppLog.d(LOG_TAG, "TextToSpeech initialize failed");
                        ((ReadoutSettingsModule) getModule("ReadoutSettingsModule"))
                                .disableAllReadout();
                    }
                }
            });
        }

        // True only from the public initTextToSpeech(), which lets each mode re-create its own
        // speech engine after the shared one.
        if (initModes) {
            for (ReadoutMode mode : mModeMap.values()) {
                mode.initTextToSpeech();
            }
        }
    }

    /**
     * Add a message to change readout mode, after the ChangeModeEvent is
     * polled, the current mode call stop() and set the mCurrentMode to the next
     * mode named, then call start() of the next mode.
     * 
     * @param sender
     * @param nextModeName
     * @param triggerEvent
     */
    public void changeMode(ReadoutMode sender, String nextModeName, ReadoutEvent triggerEvent) {
        // The message runs later on the readout thread, so the current mode may have changed by
        // the time handleChangeMode checks the sender.
        Message msg = mMsgHandler.obtainMessage();
        msg.what = MSG_CHANGE_MODE;
        msg.obj = new ChangeModeEvent(sender, mCurrentMode.getModeName(), nextModeName,
                triggerEvent);
        mMsgHandler.sendMessage(msg);
    }

    /**
     * Clean up modules, modes, the message thread and text to speech.
     */
    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose");
        // Modules are disposed first, then modes, then the thread and the shared engine.
        for (String key : mModuleMap.keySet()) {
            mModuleMap.get(key).dispose();
        }

        for (String key : mModeMap.keySet()) {
            mModeMap.get(key).dispose();
        }

        if (mMsgHandler != null) {
            // quitSafely still delivers messages that are already due and discards later ones, so
            // queued mode changes may still run.
            mMsgHandlerThread.quitSafely();
        }

        synchronized (mTtsLock) {
            if (mTts != null) {
                mTts.shutdown();
            }
        }
    }

    /**
     * Add fire event message to queue.
     * 
     * @param e
     */
    public void fireEvent(ReadoutEvent e) {
        // Null events are not queued.
        if (e != null) {
            Message msg = mMsgHandler.obtainMessage();
            msg.what = MSG_FIRE_EVENT;
            msg.obj = e;
            mMsgHandler.sendMessage(msg);
        }
    }

    /**
     * Return the current readout language.
     * 
     * @return
     */
    public ReadoutCharacter getLanguage() {
        return mReadoutCharacter;
    }

    /**
     * Get default language for readout.
     */
    public static ReadoutCharacter getDefaultLanguage() {
        Locale defaultLocale = Locale.getDefault();
        HostAppLog.d(LOG_TAG, "getDefaultLanguage defaultLocale tag:" + defaultLocale.toLanguageTag());

        // Drops script and variant and keeps only language and country. For example, a default of
        // zh_CN with a script becomes zh_CN and is supported, while fr_FR is not and falls back to
        // Locale.US.
        Locale locale = new Locale(defaultLocale.getLanguage(), defaultLocale.getCountry());
        if (isSupportedLanguage(locale)) {
            return new ReadoutCharacter(locale);
        }
        return new ReadoutCharacter(Locale.US);
    }

    /**
     * Get the ReadoutMode by mode name.
     * 
     * @param name
     */
    @SuppressWarnings("unchecked")
    public <T> T getMode(String name) {
        // Unchecked cast: T is inferred from the caller's assignment, so a wrong target type fails
        // there with a ClassCastException. Unknown names return null.
        return (T) mModeMap.get(name);
    }

    /**
     * Get the ReadoutModule by module name.
     * 
     * @param name
     */
    @SuppressWarnings("unchecked")
    public <T> T getModule(String name) {
        return (T) mModuleMap.get(name);
    }

    /**
     * Init text to speech for all modes.
     */
    public void initTextToSpeech() {
        initTextToSpeech(true);
    }

    public boolean isLanguageAvailable(Locale locale) {
        synchronized (mTtsLock) {
            int result = mTts.isLanguageAvailable(locale);
            // TextToSpeech reports availability as 0 or more (language, country or variant
            // available) and as negative values for missing data or an unsupported language.
            return result >= 0;
        }
    }

    /**
     * Whether the language of the locale is supported for readout.
     * 
     * @param locale
     */
    public static boolean isSupportedLanguage(Locale locale) {
        // Only the language is compared, so zh_TW and en_GB count as supported too.
        return Locale.CHINA.getLanguage().equals(locale.getLanguage())
                || Locale.US.getLanguage().equals(locale.getLanguage());
    }

    /**
     * Load persisted language.
     */
    private ReadoutCharacter loadReadoutCharacter() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        String value = preferences.getString(
                READOUT_CHARACTER_KEY,
                null);

        ReadoutCharacter character = ReadoutCharacter.deserialize(value);
        // Falls back to the system default when deserialize gives null, which includes the case
        // where no value is stored.
        return character != null ? character : getDefaultLanguage();
    }

    /**
     * Persist language.
     * 
     * @param character
     */
    private void saveReadoutCharacter(ReadoutCharacter character) {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        String value = ReadoutCharacter.serialize(character);
        // Nothing is written when serialization yields null, so the earlier stored value stays.
        if (value != null) {
            preferences.edit().putString(READOUT_CHARACTER_KEY, value).apply();
        }
    }

    /**
     * Set language character
     * 
     * @param character
     */
    public void setLanguage(ReadoutCharacter character) {
        // Null falls back to the default. Every call persists the result, including the one from
        // the constructor.
        mReadoutCharacter = character != null ? character : getDefaultLanguage();
        HostAppLog.d(LOG_TAG, "setLanguage:" + mReadoutCharacter.getLocale().toString());
        HostAppLog.d(LOG_TAG, "setLanguage: tag:" + mReadoutCharacter.getLocale().toLanguageTag());
        saveReadoutCharacter(mReadoutCharacter);
    }
}
