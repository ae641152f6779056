/*
 * Stores, in the default SharedPreferences, the removal state of the selected add-on voice along
 * with its archive name, package name and the previous default archive name. Each write of the
 * state key is seen by onSharedPreferenceChanged(), which passes the state to the
 * RemoveStateListener through the main looper. The four-argument changeState() stores the names
 * before the state so that the listener can read them back through the getters. verifyState()
 * rejects three transitions by throwing.
 */
package jp.co.draratro.agent.client.model.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Voiceの削除処理のユーティリティ
 */
public class VoiceRemoveUtil implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The state is stored as the RemoveState enum name under the first key.
     */
    private final static String CURRENT_SELECTED_ADDON_STATE_PREF = "current_selected_addon_state";
    private final static String CURRENT_SELECTED_ADDON_ARCHIVE_PREF = "current_selected_addon_archive";
    private final static String CURRENT_SELECTED_ADDON_PACKAGE_PREF = "current_selected_addon_package";
    private final static String PREVIOUS_SELECTED_DEFAULT_ARCHIVE_PREF = "previous_selected_default_archive";

    private final Logger mLogger = LoggerFactory.getLogger(VoiceRemoveUtil.class);
    private final SharedPreferences mSharedPreferences;
    private final RemoveStateListener mRemoveStateListener;


    /**
     * State of removing the currently selected add-on voice.
     */
    public static enum RemoveState {
        /**
         * Only these moves are allowed: NORMAL to NORMAL or REMOVE_REQUEST; REMOVE_REQUEST to
         * itself or REMOVE_READY; REMOVE_READY to itself or NORMAL.
         */
        NORMAL, REMOVE_REQUEST, REMOVE_READY
    }

    /**
     * Listener to event.
     */
    public static interface RemoveStateListener {
        /**
         * Event on Change RemoveState
         * @param newState the new state.
         */
        public void onChange(RemoveState newState);
    }

    /**
     * Registering here means any state write to these shared preferences reaches
     * onSharedPreferenceChanged(); destroy() is the only place it is unregistered.
     */
    public VoiceRemoveUtil(Context context, RemoveStateListener removeStateListener) {
        mLogger.trace("VoiceRemoveUtil()");

        mRemoveStateListener = removeStateListener;

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void setPreviousDefaultArchiveName(String previousArchiveName) {
        mLogger.trace("setPreviousDefaultArchiveName() : archiveName={}", previousArchiveName);

        mSharedPreferences.edit().putString(PREVIOUS_SELECTED_DEFAULT_ARCHIVE_PREF, previousArchiveName).apply();
    }

    private void setRemovedArchiveBaseName(String archiveName) {
        mLogger.trace("setRemovedArchiveBaseName() : archiveBaseName={}", archiveName);

        mSharedPreferences.edit().putString(CURRENT_SELECTED_ADDON_ARCHIVE_PREF, archiveName).apply();
    }

    private void setRemovedPackageName(String packageName) {
        mLogger.trace("setRemovedPackageName() : packageName={}", packageName);

        mSharedPreferences.edit().putString(CURRENT_SELECTED_ADDON_PACKAGE_PREF, packageName).apply();
    }

    /**
     * Preconditions.checkState throws IllegalStateException on a rejected move; for example,
     * changeState(REMOVE_READY) while NORMAL throws before anything is written.
     */
    private void verifyState(RemoveState oldState, RemoveState newState) {
        switch(oldState) {
            case NORMAL:
                // "NORMAL->REMOVE_READY" is an illegal state transition
                Preconditions.checkState(newState != RemoveState.REMOVE_READY, "illegal state change. NORMAL to REMOVE_READY.");
                break;
            case REMOVE_REQUEST:
                // "REMOVE_REQUEST->NORMAL" is an illegal state transition
                Preconditions.checkState(newState != RemoveState.NORMAL, "illegal state change. REMOVE_REQUEST to NORMAL.");
                break;
            case REMOVE_READY:
                // "REMOVE_READY->REMOVE_REQUEST" is an illegal state transition
                Preconditions.checkState(newState != RemoveState.REMOVE_REQUEST, "illegal state change. REMOVE_READY to REMOVE_REQUEST.");
                break;
        }
    }

    /**
     * Change state
     *
     * @param newState the new state
     */
    public void changeState(RemoveState newState) {
        RemoveState currentState = currentState();
        mLogger.debug("changeState() : oldState={}, newState={}", currentState, newState);

        verifyState(currentState, newState);
        // The state is written only after verifyState() passes, so a rejected move leaves the
        // stored state as it was.
        mSharedPreferences.edit().putString(CURRENT_SELECTED_ADDON_STATE_PREF, newState.name()).apply();
    }

    public void changeState(RemoveState newState, String removeArchiveName, String removePackageName,
                            String PreviousArchiveName) {
        // The names are written before the state because the listener fires on the state key and
        // its handler reads them. A null name removes the key, so the getters then return null.
        setRemovedArchiveBaseName(removeArchiveName);
        setRemovedPackageName(removePackageName);
        setPreviousDefaultArchiveName(PreviousArchiveName);
        changeState(newState);
    }

    /**
     * Get the current state.
     * @return the current state.
     */
    public RemoveState currentState() {
        // A missing key reads as NORMAL; a stored string that is not an enum name makes valueOf
        // throw IllegalArgumentException.
        String stateStr = mSharedPreferences.getString(CURRENT_SELECTED_ADDON_STATE_PREF, RemoveState.NORMAL.name());
        mLogger.trace("currentState() : stateStr={}", stateStr);
        return RemoveState.valueOf(stateStr);
    }

    /**
     * Destroy the instance
     */
    public void destroy() {
        mLogger.trace("destroy()");
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (CURRENT_SELECTED_ADDON_STATE_PREF.equals(key)) {
            // The state is read at notification time and captured, so the listener gets that value
            // even if the state changes again before the posted Runnable runs on the main thread.
            final RemoveState currentState = currentState();
            mLogger.debug("onSharedPreferenceChanged() : currentState={}", currentState);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mRemoveStateListener.onChange(currentState);
                }
            });
        }
    }

    /**
     * return the previous archive name
     * @return the previous archive name
     */
    public String previousDefaultArchiveName() {
        final String previousDefaultArchiveName = mSharedPreferences.getString(PREVIOUS_SELECTED_DEFAULT_ARCHIVE_PREF, null);
        mLogger.trace("previousDefaultArchiveName() : previousDefaultArchiveName={}", previousDefaultArchiveName);
        return previousDefaultArchiveName;
    }

    /**
     * Get removed archive base name.
     *
     * @return removed archive base name.
     */
    public String removedArchiveBaseName() {
        String removedArchiveName = mSharedPreferences.getString(CURRENT_SELECTED_ADDON_ARCHIVE_PREF, null);
        mLogger.trace("removedArchiveBaseName() : removedArchiveName={}", removedArchiveName);
        return removedArchiveName;
    }

    /**
     * Get the removed package name
     *
     * @return the removed package name.
     */
    public String removedPackageName() {
        String removedPackageName = mSharedPreferences.getString(CURRENT_SELECTED_ADDON_PACKAGE_PREF, null);
        mLogger.trace("removedPackageName() : removedPackageName={}", removedPackageName);
        return removedPackageName;
    }
}
