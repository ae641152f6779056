/*
 * Drives a plugin engine through a PluginController built around a given Platform and tracks its
 * lifecycle in PluginState. connect acts only from STOPPED and disconnect only from STARTED. Each
 * moves the state to STARTING or STOPPING and asks the controller to start or stop; the
 * controller's engine listener later sets STARTED or STOPPED. Every state change is reported to
 * the listener supplied at construction. Before starting, connect may delete cached DSL files,
 * sets a loudness gain and writes barge-in preferences. While it runs, the controller asks this
 * class to create modules by class name.
 */
package com.velnenor.eg.xea20.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenor.agent.asset.common.text_to_speech_ex.LoudnessGainController;
import com.velnenor.agent.egfw.plugin.PluginControl;
import com.velnenor.agent.egfw.plugin.PluginController;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;
import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.eg.xea20.client.legacyinteraction.LegacyInteractionModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class EngineConnection {

    private static final Class CLASS_TAG = EngineConnection.class;
    private static final String DSL_CACHE_DIR_NAME = "dsl";
    private static final String DSL_CACHE_FILE_PREFIX = "fst.ser";
    private final Context mContext;
    private PluginControl mEngineController;
    /**
     * volatile so a state written by the engine callbacks is visible to any thread calling
     * getPluginState. Starting at STOPPED lets the first connect proceed.
     */
    private volatile PluginState mPluginState = PluginState.STOPPED;
    private final OnConnectionStateChangedListener mOnConnectionStateChangedListener;

    /**
     * The listener must be non-null, because setPluginState calls it on every change without a
     * check. Module creation and state callbacks are routed back into this instance.
     */
    EngineConnection(Context context, Platform platform, OnConnectionStateChangedListener connectionStateChangedListener) {
        mContext = context;
        mOnConnectionStateChangedListener = connectionStateChangedListener;
        mEngineController = new PluginController.Builder(mContext)
                .setModuleProvider(new PluginController.ModuleProvider() {
                    @Override
                    public ModuleInterface instantiationRequest(String className) {
                        return instantiateModuleInterfaceOf(className);
                    }
                })
                .setListener(new PluginController.EngineListener() {
                    @Override
                    public void engineStarted() {
                        EgfwLog.d(CLASS_TAG, "connect end");
                        setPluginState(PluginState.STARTED);
                    }

                    @Override
                    public void engineStopped() {
                        EgfwLog.d(CLASS_TAG, "disconnect end");
                        setPluginState(PluginState.STOPPED);
                    }
                })
                .setPlatform(platform)
                .build();
    }

    /**
     * Resolves a dsl folder under the external cache dir, creating it if absent, so a cache at
     * <cache> gives <cache>/dsl. Returns null in three cases: external cache is unavailable, the
     * folder can't be made, or the canonical path throws.
     */
    private File getDslCacheDir(Context context) {
        File internalCacheDir = context.getExternalCacheDir();
        if (internalCacheDir == null) {
            return null;
        }
        try {
            String path = internalCacheDir.getCanonicalPath() + "/" + DSL_CACHE_DIR_NAME;
            File cacheDir = new File(path);
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                EgfwLog.e(CLASS_TAG, "could not make app cache dir");
                return null;
            }
            return cacheDir;
        } catch (IOException e) {
            EgfwLog.e(CLASS_TAG, "could not find app cache dir", e);
            return null;
        }
    }

    /**
     * A null name gives null. LegacyInteractionModule is built directly, because its constructor
     * takes the application context. Any other class is created through reflection with a no-arg
     * constructor. A class that can't be found or instantiated is logged and yields null.
     */
    private ModuleInterface instantiateModuleInterfaceOf(String className) {
        EgfwLog.i(CLASS_TAG, "Instantiating class: " + className);

        if (className == null) {
            return null;
        }

        if (LegacyInteractionModule.class.getName().equals(className)) {
            return new LegacyInteractionModule(mContext.getApplicationContext());
        }

        try {
            return (ModuleInterface) Class.forName(className).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            EgfwLog.e(CLASS_TAG, "Unknown class specified: " + className);
        }
        return null;
    }

    /**
     * Deletes only names starting with fst.ser; for example, fst.ser and fst.ser.1 both match.
     * listFiles returns null on an I/O error, treated as nothing to delete. A failed delete is
     * logged and the loop goes on.
     */
    private void removeDslCacheFiles(File dslCacheDir) {
        File[] cachesFiles = dslCacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(DSL_CACHE_FILE_PREFIX);
            }
        });
        if (cachesFiles == null) {
            return;
        }
        for (File cacheFile : cachesFiles) {
            if (!cacheFile.delete()) {
                EgfwLog.e(CLASS_TAG, "failed to remove dsl cache: " + cacheFile.getAbsolutePath());
            }
        }
    }

    /**
     * The field is stored before the listener runs, so a listener reading getPluginState already
     * sees the new state.
     */
    private void setPluginState(PluginState state) {
        EgfwLog.i(CLASS_TAG, "setPluginState to " + state);
        mPluginState = state;
        mOnConnectionStateChangedListener.onConnectStateChanged(state);
    }

    /**
     * Writes barge-in enabled, a starting delay of 2000 and a restarting delay of 0 into the
     * speech_recognition_runner preferences. apply() saves asynchronously, before the engine is
     * started.
     */
    private void setupBargeInPreferences() {
        SharedPreferences pref = mContext.getSharedPreferences(PrefKey.SPEECH_RECOGNITION_RUNNER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PrefKey.BARGE_IN, true);
        editor.putLong(PrefKey.BARGE_IN_STARTING_DELAY,
                PrefLongValue.BARGE_IN_STARTING_DELAY.getLong());
        editor.putLong(PrefKey.BARGE_IN_RESTARTING_DELAY,
                PrefLongValue.BARGE_IN_RESTARTING_DELAY.getLong());
        editor.apply();
    }

    /**
     * Any call while not STOPPED is ignored, so a repeated connect during STARTING or STARTED does
     * nothing. STARTING is set before any other work, so overlapping connects are rejected from
     * this point on.
     */
    public void connect(boolean updateDsl) {
        EgfwLog.d(CLASS_TAG, "connect start");

        if (getPluginState() != PluginState.STOPPED) {
            EgfwLog.d(CLASS_TAG, "connect cancel");
            return;
        }

        setPluginState(PluginState.STARTING);

        File pluginCacheDir = getDslCacheDir(mContext);
        // When updateDsl is true, cached DSL files are cleared before the engine starts. This is
        // skipped when no cache dir could be resolved.
        if (updateDsl && pluginCacheDir != null) {
            removeDslCacheFiles(pluginCacheDir);
        }

        // Apply loudness gain.
        LoudnessGainController.setGain(mContext, 1_000);
        setupBargeInPreferences();

        // STARTED is set by the engineStarted callback, not by this method.
        mEngineController.start();

        EgfwLog.d(CLASS_TAG, "connect requested");
    }

    /**
     * Only a STARTED engine is stopped. A disconnect issued during STARTING, before engineStarted
     * fires, is ignored and has no later effect.
     */
    void disconnect() {
        EgfwLog.d(CLASS_TAG, "disconnect start");
        if (getPluginState() != PluginState.STARTED) {
            EgfwLog.d(CLASS_TAG, "disconnect cancel");
            return;
        }

        setPluginState(PluginState.STOPPING);

        mEngineController.stop();

        EgfwLog.d(CLASS_TAG, "disconnect requested");
    }

    PluginState getPluginState() {
        return mPluginState;
    }

    /**
     * Forwarded to the controller with no PluginState check, so it is sent whatever the current
     * state.
     */
    void setLocale(String localeName, String characterName) {
        EgfwLog.i(CLASS_TAG, "setLocale() localeName - " + localeName + " characterName - " + characterName);
        mEngineController.setLocale(localeName, characterName);
    }

    interface OnConnectionStateChangedListener {
        void onConnectStateChanged(PluginState state);
    }

    /**
     * Holds preference file and key names. SOURCE retention keeps this annotation out of the
     * compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface PrefKey {
        String SPEECH_RECOGNITION_RUNNER = "speech_recognition_runner";
        String BARGE_IN = "barge_in";
        String BARGE_IN_STARTING_DELAY = "barge_in_starting_delay";
        String BARGE_IN_RESTARTING_DELAY = "barge_in_restarting_delay";
    }

    /**
     * Long values written by setupBargeInPreferences, each under the PrefKey entry of the same
     * name.
     */
    private enum PrefLongValue {
        BARGE_IN_STARTING_DELAY(2000),
        BARGE_IN_RESTARTING_DELAY(0);

        private final long mValue;

        PrefLongValue(long value) {
            mValue = value;
        }

        public long getLong() {
            return mValue;
        }
    }

    /**
     * Cycle used here: connect moves STOPPED to STARTING, engineStarted moves to STARTED,
     * disconnect moves to STOPPING, and engineStopped returns to STOPPED.
     */
    enum PluginState {
        STARTING,
        STARTED,
        STOPPING,
        STOPPED
    }

}
