/*
 * Runs the check, download, update and language-selection steps for the installed character's
 * voice data by posting integer messages to a private Handler on its own thread, so the steps run
 * one at a time away from the caller's thread. open() must come before requestMessage(), since it
 * creates that thread and handler. close() drops pending messages and quits the thread, and both
 * methods are gated on the shared DataSetupStateProvider state (OFF versus anything else). Each
 * step publishes its state to that provider: stop() reads it to pick the runner to halt, and
 * downloadAndUpdate() reads it to decide whether to go on. mSpotCharacterWrapper is shared state
 * that several methods overwrite and the runners consume.
 */
package com.velnenor.hostapp.xea20.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.data.runner.DataCheckRunner;
import com.velnenor.hostapp.xea20.data.runner.DataDownloadRunner;
import com.velnenor.hostapp.xea20.data.runner.DataUpdateRunner;
import com.velnenor.hostapp.xea20.data.runner.LanguageSelectRunner;
import com.velnenor.hostapp.xea20.data.state.DataSetupState;
import com.velnenor.hostapp.xea20.data.state.DataSetupStateProvider;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.model.voice.VoiceRemoveUtil;

/**
 * DataSetup class. Provides interface to manage download and update of voice recognition
 * resource-related data.
 */
public class DataSetup {

    /**
     * Feature name.
     */
    public static final String FEATURE_NAME = "hostapp_feature_data_setup";

    /**
     * Message for Start check update.
     */
    public static final int MESSAGE_START_CHECK_UPDATE = 1;

    /**
     * Message for Start download and update.
     */
    public static final int MESSAGE_START_DOWNLOAD_AND_UPDATE = 2;

    /**
     * Message for Start download and update.
     */
    public static final int MESSAGE_START_DOWNLOAD_AND_UPDATE_BY_BACKGROUND = 3;

    /**
     * Message for start select fall back language.
     */
    public static final int MESSAGE_START_SELECT_FALLBACK_LANGUAGE = 4;

    /**
     * Message for Stop.
     */
    public static final int MESSAGE_STOP = 10;

    /**
     * Message for close.
     */
    public static final int MESSAGE_CLOSE = 30;

    /**
     * MB byte.
     */
    public static final long MB = 1024 * 1024;

    private static final Class<DataSetup> LOG_TAG = DataSetup.class;

    private final Context mContext;
    private final DataCheckRunner mDataCheckRunner;
    private final DataDownloadRunner mDataDownloadRunner;
    private final DataUpdateRunner mDataUpdateRunner;

    private final SharedPreferences mSharedPreferences;
    private final LanguageSelectRunner mLanguageSelectRunner;

    private VoiceRemoveUtil mVoiceRemoveUtil;
    /**
     * Listeners fed by mRemoveStateListener. The copy-on-write set lets listeners register or
     * unregister while a change is being delivered, and adding the same listener twice keeps only
     * one entry.
     */
    private final Set<VoiceRemoveUtil.RemoveStateListener> mRemoveStateListeners
            = new CopyOnWriteArraySet<>();

    /**
     * Null until startDataCheck() has reached the end of collect(); neither close() nor stop()
     * clears it.
     */
    private DataCheckResult mDataCheckResult;
    private DataSetupHandler mHandler;
    private HandlerThread mHandlerThread;
    private boolean mIsDebugForcedConfigUrl;
    /**
     * Character wrapper the runners act on. startDataCheck(), selectFallbackLanguage(),
     * getTtsVersion() and isInstalledConfigAvailable() replace it whenever they find a character,
     * and leave it as it was when they find none.
     */
    private SpotCharacterWrapper mSpotCharacterWrapper;

    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            // Only the setup-progress key matters; when that flag turns false (or is removed), any
            // running step is stopped.
            // A null key means the preferences were cleared, which removes the flag too.
            String progressKey = mContext.getString(
                    R.string.voice_assistant_setup_progress_preference_key);
            if (key == null || progressKey.equals(key)) {
                if (!sharedPreferences.getBoolean(progressKey, false)) {
                    DataSetup.this.stop();
                }
            }
        }
    };

    /**
     * Sends each removal-state change reported by mVoiceRemoveUtil to every listener in
     * mRemoveStateListeners, in the set's iteration order.
     */
    private VoiceRemoveUtil.RemoveStateListener mRemoveStateListener =
            new VoiceRemoveUtil.RemoveStateListener() {

                @Override
                public void onChange(VoiceRemoveUtil.RemoveState state) {
                    HostAppLog.d(LOG_TAG, "RemoveStateListener#onChange: " + state);
                    for (VoiceRemoveUtil.RemoveStateListener listener : mRemoveStateListeners) {
                        listener.onChange(state);
                    }
                }
            };

    /**
     * Constructor.
     * Create this class from DataSetupFactory.
     *
     * @param context
     *            application context
     */
    public DataSetup(final Context context) {
        mContext = context;
        mDataCheckRunner = new DataCheckRunner(mContext);
        mDataDownloadRunner = new DataDownloadRunner(mContext);
        mDataUpdateRunner = new DataUpdateRunner(mContext);
        mLanguageSelectRunner = new LanguageSelectRunner(mContext);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Passing mRemoveStateListener here routes removal changes to the listeners registered
        // later through registerRemoveStateListener().
        mVoiceRemoveUtil = new VoiceRemoveUtil(mContext, mRemoveStateListener);
    }

    /**
     * Runs download, then update, then language selection on the handler thread. It publishes
     * DOWNLOADING, UPDATING or SELECTING before each start(), so a concurrent stop() reaches the
     * runner that matches the step in progress.
     */
    private void downloadAndUpdate() {
        mDataDownloadRunner.createDataDownloader(mSpotCharacterWrapper);
        DataSetupStateProvider.getInstance().setState(DataSetupState.DOWNLOADING);
        mDataDownloadRunner.start();

        // If the download was done, continue updating.
        if (DataSetupState.DOWNLOADING.equals(DataSetupStateProvider.getInstance().getState())) {
            mDataUpdateRunner.createDataUpdater(mSpotCharacterWrapper);
            DataSetupStateProvider.getInstance().setState(DataSetupState.UPDATING);
            mDataUpdateRunner.start();

            // Language selection follows the update with no further state check, so it starts
            // whatever the outcome of the update.
            mLanguageSelectRunner.createLanguageSelector(mSpotCharacterWrapper);
            DataSetupStateProvider.getInstance().setState(DataSetupState.SELECTING);
            mLanguageSelectRunner.start();
        }
    }

    /**
     * Switches to the fallback language, which must map to a built-in language; otherwise nothing
     * changes. The installed archive name is written only after the selector's start() has
     * returned.
     */
    private void selectFallbackLanguage() {
        HostAppLog.d(LOG_TAG, "selectFallbackLanguage");
        String fallbackArchiveBaseName = CharacterSettingUtil.getFallbackArchiveBaseName(
                mContext, null);
        if (fallbackArchiveBaseName == null) {
            // If null is return, aborting.
            HostAppLog.d(LOG_TAG, "Do not exist selected language");
            return;
        }
        SpotCharacterWrapper.BuiltInLanguage builtInLanguage =
                SpotCharacterWrapper.BuiltInLanguage.fromArchiveBaseName(fallbackArchiveBaseName);
        if (builtInLanguage == null) {
            // The fallback is expected to be a built-in language.
            HostAppLog.e(LOG_TAG, "Found non-built-in language");
            return;
        }
        // The fallback wrapper replaces the shared one, so later download or update requests act
        // on the fallback language.
        mSpotCharacterWrapper = new SpotCharacterWrapper(mContext, builtInLanguage);
        mLanguageSelectRunner.createLanguageSelector(mSpotCharacterWrapper);
        DataSetupStateProvider.getInstance().setState(DataSetupState.SELECTING);
        mLanguageSelectRunner.start();
        CharacterSettingUtil.setInstalledArchiveBaseName(mContext, fallbackArchiveBaseName);
    }

    /**
     * Runs the data check for the installed character and keeps the result for
     * getDataCheckResult(). When no character is installed, it returns before touching the state
     * or the previous result.
     */
    private void startDataCheck() {
        HostAppLog.d(LOG_TAG, "startDataCheck");
        SpotCharacterWrapper spotCharacterWrapper =
                CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext);
        if (spotCharacterWrapper == null) {
            // If null is return, aborting.
            HostAppLog.d(LOG_TAG, "Do not exist selected language");
            return;
        }
        mSpotCharacterWrapper = spotCharacterWrapper;

        mDataCheckRunner.createDataChecker(mSpotCharacterWrapper);
        DataSetupStateProvider.getInstance().setState(DataSetupState.CHECKING);
        mDataCheckResult = mDataCheckRunner.collect();
    }

    /**
     * With dataCheckIsRequired (the background request), the download is postponed when the
     * downloadable archives total at least 2 MB (2,097,152 bytes) or the installed config is
     * unavailable. For example, 3,000,000 bytes stores must-update as true, while 1,000,000 bytes
     * with an unavailable config stores false but still postpones. In both cases the next check
     * time is set to now plus one day (86,400,000 ms).
     */
    private void startDownloadAndUpdate(boolean dataCheckIsRequired) {
        HostAppLog.d(LOG_TAG, "startDownloadAndUpdate");
        DataSetupStateProvider stateProvider = DataSetupStateProvider.getInstance();
        // A stop already in progress cancels the request before any runner is created.
        if (DataSetupState.STOPPING.equals(stateProvider.getState())) {
            return;
        }

        if (dataCheckIsRequired) {
            boolean isLargeCurrentData =
                    getDownloadableArchivesTotalSize() >= (2 * MB);
            // Because of short-circuiting, isInstalledConfigAvailable() is called only when the
            // size is under 2 MB. That call also refreshes mSpotCharacterWrapper, which
            // downloadAndUpdate() then uses.
            if (isLargeCurrentData || !isInstalledConfigAvailable()) {
                // Postpone the download and record that an update is needed.
                String mustUpdateKey =
                        mContext.getString(R.string.pref_key_data_update_must_update);
                mSharedPreferences.edit().putBoolean(mustUpdateKey, isLargeCurrentData).apply();

                String timeStampKey = mContext.getString(
                        R.string.pref_key_time_stamp_for_need_update_voice_data);
                mSharedPreferences.edit().putLong(
                        timeStampKey,
                        System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)).apply();

                return;
            }
        }

        downloadAndUpdate();
    }

    /**
     * Does nothing while the state is OFF. All six message types are removed before quitSafely(),
     * so queued steps never run. mHandler and mHandlerThread keep their old objects until the next
     * open() replaces them. A MESSAGE_CLOSE request runs this on the handler thread itself.
     */
    public synchronized void close() {
        DataSetupStateProvider stateProvider = DataSetupStateProvider.getInstance();
        if (!DataSetupState.OFF.equals(stateProvider.getState())) {
            HostAppLog.d(LOG_TAG, "close");
            stateProvider.setState(DataSetupState.OFF);
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(
                    mOnSharedPreferenceChangeListener);

            if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_START_CHECK_UPDATE);
                mHandler.removeMessages(MESSAGE_START_DOWNLOAD_AND_UPDATE);
                mHandler.removeMessages(MESSAGE_START_DOWNLOAD_AND_UPDATE_BY_BACKGROUND);
                mHandler.removeMessages(MESSAGE_START_SELECT_FALLBACK_LANGUAGE);
                mHandler.removeMessages(MESSAGE_STOP);
                mHandler.removeMessages(MESSAGE_CLOSE);
            }
            if (mHandlerThread != null) {
                mHandlerThread.quitSafely();
            }
        }
    }

    public VoiceRemoveUtil.RemoveState getArchiveRemoveState() {
        return mVoiceRemoveUtil.currentState();
    }

    public DataCheckResult getDataCheckResult() {
        return mDataCheckResult;
    }

    /**
     * Total held by the check runner. setDownloadableArchivesTotalSize() can overwrite it, and
     * both startDownloadAndUpdate() and DataSetupUtil compare it against 2 MB.
     */
    public long getDownloadableArchivesTotalSize() {
        return mDataCheckRunner.getDownloadableArchivesTotalSize();
    }

    /**
     * Returns 0 when no character is installed. Otherwise it stores that character as the shared
     * wrapper before asking the check runner.
     */
    public long getTtsVersion() {
        SpotCharacterWrapper spotCharacterWrapper =
                CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext);
        if (spotCharacterWrapper == null) {
            // If null, abort.
            HostAppLog.d(LOG_TAG, "Do not exist selected language");
            return 0;
        }

        mSpotCharacterWrapper = spotCharacterWrapper;

        return mDataCheckRunner.getTtsVersion(mSpotCharacterWrapper);
    }

    /**
     * Returns true when no character is installed, so a missing character alone neither postpones
     * a background download here nor counts toward an update in DataSetupUtil.shouldUpdateData().
     * It also overwrites the shared wrapper as a side effect.
     */
    public boolean isInstalledConfigAvailable() {
        SpotCharacterWrapper spotCharacterWrapper =
                CharacterSettingUtil.getInstalledSpotCharacterWrapper(mContext);
        if (spotCharacterWrapper == null) {
            // If null is return, aborting.
            HostAppLog.d(LOG_TAG, "Do not exist selected language");
            return true;
        }

        mSpotCharacterWrapper = spotCharacterWrapper;

        return mDataCheckRunner.isInstalledConfigAvailable(mSpotCharacterWrapper);
    }

    public boolean isLanguageSelecting() {
        if (mLanguageSelectRunner == null) {
            return false;
        }
        return mLanguageSelectRunner.isLanguageSelecting();
    }

    /**
     * Acts only when the state is OFF, so repeated calls never start a second thread. It moves the
     * state to IDLE and starts watching the setup-progress preference.
     */
    public synchronized void open() {
        DataSetupStateProvider stateProvider = DataSetupStateProvider.getInstance();
        if (DataSetupState.OFF.equals(stateProvider.getState())) {
            HostAppLog.d(LOG_TAG, "open");
            stateProvider.setState(DataSetupState.IDLE);

            mSharedPreferences.registerOnSharedPreferenceChangeListener(
                    mOnSharedPreferenceChangeListener);

            // Messages are handled one after another on a dedicated thread.
            mHandlerThread = new HandlerThread("DataSetupHandlerThread");
            mHandlerThread.start();
            // The handler uses the new thread's looper, so handleMessage() runs there and not on
            // the thread that calls open().
            mHandler = new DataSetupHandler(this, mHandlerThread.getLooper());
        }
    }

    public void registerDataCheckCallback(DataCheckRunner.DataCheckCallback listener) {
        mDataCheckRunner.registerDataCheckCallback(listener);
    }

    public void registerDataDownloadCallback(DataDownloadRunner.DataDownloadCallback listener) {
        mDataDownloadRunner.registerDataDownloadCallback(listener);
    }

    public void registerDataUpdateCallback(DataUpdateRunner.DataUpdateCallback listener) {
        mDataUpdateRunner.registerDataUpdateCallback(listener);
    }

    public void registerLanguageSelectCallback(LanguageSelectRunner.LanguageSelectCallback listener) {
        mLanguageSelectRunner.registerLanguageSelectCallback(listener);
    }

    public void registerRemoveStateListener(VoiceRemoveUtil.RemoveStateListener listener) {
        mRemoveStateListeners.add(listener);
    }

    /**
     * Must follow open(), because mHandler is assigned only there. msg should be one of the
     * MESSAGE_ constants; the handler ignores any other value.
     */
    public void requestMessage(int msg) {
        HostAppLog.d(LOG_TAG, "requestMessage : msg[%1d]", msg);
        Message message = mHandler.obtainMessage(msg);
        mHandler.sendMessage(message);
    }

    /**
     * Compare-and-change: the removal state moves to "to" only when the current state equals
     * "from", and any other current state is left untouched.
     */
    public void setArchiveRemoveState(VoiceRemoveUtil.RemoveState from, VoiceRemoveUtil.RemoveState to) {
        VoiceRemoveUtil.RemoveState current = getArchiveRemoveState();
        if (current == from) {
            mVoiceRemoveUtil.changeState(to);
        }
    }

    public void setDownloadableArchivesTotalSize(long size) {
        mDataCheckRunner.setDownloadableArchivesTotalSize(size);
    }

    /**
     * Halts only the runner that matches the published state and never sets the state itself; in
     * IDLE, OFF, STOPPING or any other unlisted state it does nothing. UPDATING and SELECTING stop
     * both the update and language runners. The method is synchronized, and it is also called
     * directly from the preference listener.
     */
    public synchronized void stop() {
        HostAppLog.d(LOG_TAG, "stop");
        DataSetupStateProvider stateProvider = DataSetupStateProvider.getInstance();

        switch (stateProvider.getState()) {
            case CHECKING:
                if (mDataCheckRunner != null) {
                    mDataCheckRunner.stop();
                }
                break;
            case DOWNLOADING:
                if (mDataDownloadRunner != null) {
                    mDataDownloadRunner.stop();
                }
                break;
            case UPDATING:
            case SELECTING:
                if (mDataUpdateRunner != null) {
                    mDataUpdateRunner.stop();
                    if (mLanguageSelectRunner != null) {
                        mLanguageSelectRunner.stop();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void unregisterDataCheckCallback(DataCheckRunner.DataCheckCallback listener) {
        mDataCheckRunner.unregisterDataCheckCallback(listener);
    }

    public void unregisterDataDownloadCallback(DataDownloadRunner.DataDownloadCallback listener) {
        mDataDownloadRunner.unregisterDataDownloadCallback(listener);
    }

    public void unregisterDataUpdateCallback(DataUpdateRunner.DataUpdateCallback listener) {
        mDataUpdateRunner.unregisterDataUpdateCallback(listener);
    }

    public void unregisterLanguageSelectCallback(LanguageSelectRunner.LanguageSelectCallback listener) {
        mLanguageSelectRunner.unregisterLanguageSelectCallback(listener);
    }

    public void unregisterRemoveStateListener(VoiceRemoveUtil.RemoveStateListener listener) {
        mRemoveStateListeners.remove(listener);
    }

    /**
     * Holds DataSetup only through a weak reference, so a queued message does not keep it
     * reachable. If it has been collected, the message is dropped with a warning.
     */
    private static class DataSetupHandler extends Handler {
        private final WeakReference<DataSetup> mDataSetup;

        DataSetupHandler(DataSetup dataSetup, Looper looper) {
            super(looper);
            mDataSetup = new WeakReference<>(dataSetup);
        }

        @Override
        public void handleMessage(Message msg) {
            HostAppLog.d(LOG_TAG,
                         "handleMessage: " + msg.what + " arg1: " + msg.arg1);

            DataSetup dataSetup = mDataSetup.get();

            if (dataSetup == null) {
                HostAppLog.w(LOG_TAG, "Required reference is null.");
                return;
            }

            // Each message runs to completion before the next one is taken, so a queued
            // MESSAGE_STOP waits behind a running step. A direct stop() call from another thread
            // is what reaches the runners during a step.
            switch (msg.what) {
                case MESSAGE_START_CHECK_UPDATE:
                    dataSetup.startDataCheck();
                    break;
                case MESSAGE_START_DOWNLOAD_AND_UPDATE:
                    dataSetup.startDownloadAndUpdate(false);
                    break;
                case MESSAGE_START_DOWNLOAD_AND_UPDATE_BY_BACKGROUND:
                    // The background variant applies the size and config checks before
                    // downloading.
                    dataSetup.startDownloadAndUpdate(true);
                    break;
                case MESSAGE_START_SELECT_FALLBACK_LANGUAGE:
                    dataSetup.selectFallbackLanguage();
                    break;
                case MESSAGE_STOP:
                    dataSetup.stop();
                    break;
                case MESSAGE_CLOSE:
                    dataSetup.close();
                    break;
                default:
                    break;
            }
        }
    }
}
