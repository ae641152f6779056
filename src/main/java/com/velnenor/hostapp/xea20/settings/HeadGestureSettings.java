package com.velnenor.hostapp.xea20.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is for headgesture settings.
 * <p>
 * HeadGestureSettings shares a settings about head gesture.
 */
public class HeadGestureSettings {

    private static final boolean ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_OFF = false;

    private static final boolean ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_ON = true;

    private static final boolean DEFAULT_IS_HEAD_GESTURE_ENABLED = true;

    /** Type of head gesture. */
    public enum Type {
        /** Gesture enabled. */
        GESTURE_ENABLED,
        /** Ring settings enabled. */
        RING_ENABLED,
        /** Confirm settings enabled. */
        CONFIRM_ENABLED,
        /** Cancel interaction enabled. */
        CANCEL_INTERACTION_ENABLED,
        /** Play control enabled. */
        PLAY_CONTROL_ENABLED,
        /** Head gesture of response to AnytimeTalk enabled. */
        ANYTIME_TALK_ENABLED }

    /**
     * Listener to get the values of head gesture.
     */
    public interface HeadGestureSettingsListener {

        /**
         * Notifies that the value of headgesture related settings are changed.
         */
        void onHeadGestureSettingsChanged(Type type, boolean isEnabled);
    }

    private Context mContext;

    private List<HeadGestureSettingsListener> mListeners;

    private SharedPreferences mPreferences;

    /**
     * Map where the {@link SharedPreferences} key is mapped to the corresponding
     * {@link Type}.
     * {@link #mOnSharedPreferenceChangeListener} uses this map to decide which type to
     * send to the listeners when a {@link SharedPreferences} value changes.
     */
    private Map<String, Type> mKeyTypeMap = new HashMap<>();

    /**
     * Listener for changes of {@link SharedPreferences}. To be set when a listener is registered and
     * unset when the last listener is unregistered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys missing from the map, including unrelated preferences, are ignored.
            Type type = mKeyTypeMap.get(key);
            if (type != null) {
                // The fallback false differs from some getter defaults, but the key exists
                // whenever a change is reported, so the fallback is not used.
                boolean enabled = mPreferences.getBoolean(key, false);
                notifyOnHeadGestureSettingsChanged(type, enabled);
            }
        }
    };

    /**
     * Constructor of HeadGestureSettings.
     *
     * @param context Context
     */
    public HeadGestureSettings(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mListeners = new CopyOnWriteArrayList<>();

        // Seeds the master switch once so a later user choice is never overwritten.
        if (!mPreferences.contains(mContext.getString(R.string.head_gesture_pref_key))) {
            if (DEFAULT_IS_HEAD_GESTURE_ENABLED) {
                mPreferences.edit()
                        .putBoolean(mContext.getString(R.string.head_gesture_pref_key), true)
                        .apply();
            } else {
                mPreferences.edit()
                        .putBoolean(mContext.getString(R.string.head_gesture_pref_key), false)
                        .apply();
            }
        }

        // Only used for checking which type to notify for which preference modification
        mKeyTypeMap.put(mContext.getString(R.string.head_gesture_pref_key), Type.GESTURE_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_response_to_assistant), Type.CONFIRM_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_incoming_call), Type.RING_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_cancel_read_out), Type.CANCEL_INTERACTION_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_response_to_anytime_talk), Type.ANYTIME_TALK_ENABLED);
        mKeyTypeMap.put(mContext.getString(R.string.preference_key_head_gesture_play_audio), Type.PLAY_CONTROL_ENABLED);
    }

    private void notifyOnHeadGestureSettingsChanged(Type type, boolean enabled) {
        for (HeadGestureSettingsListener listener : mListeners) {
            listener.onHeadGestureSettingsChanged(type, enabled);
        }
    }

    /**
     * Gets the preference about cancel readout.
     *
     * @return True if the preference setting is enabled. false otherwise.
     */
    public boolean getCancelReadoutPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_cancel_read_out),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_ON);
    }

    /**
     * Gets the preference about play audio.
     *
     * @return True if the preference setting is enabled. false otherwise.
     */
    public boolean getPlayPrevOrNextAudioPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_play_audio),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_OFF);
    }

    /**
     * Gets the preference about response to anytime talk.
     *
     * @return True if the preference setting is enabled. false otherwise.
     */
    public boolean getResponseToAnytimeTalkPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_response_to_anytime_talk),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_ON);
    }

    /**
     * Gets the preference about response to assistant.
     *
     * @return True if the preference setting is enabled. false otherwise.
     */
    public boolean getResponseToAssistantPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_response_to_assistant),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_ON);
    }

    /**
     * Gets the preference about response to incoming call.
     *
     * @return True if the preference setting is enabled. false otherwise.
     */
    public boolean getResponseToIncomingCallPreference() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.preference_key_head_gesture_incoming_call),
                ANY_HEAD_GESTURE_SETTING_DEFAULT_VALUE_OFF);
    }

    public boolean isHeadGestureEnabled() {
        return mPreferences.getBoolean(
                mContext.getString(R.string.head_gesture_pref_key),
                DEFAULT_IS_HEAD_GESTURE_ENABLED);
    }

    /**
     * Puts the value for the preference about response to anytime talk to SharedPreferences.
     *
     * @param enabled preference value to put.
     */
    public void putResponseToAnytimeTalkPreference(boolean enabled) {
        mPreferences.edit()
                .putBoolean(
                          mContext.getString(R.string.preference_key_head_gesture_response_to_anytime_talk),
                          enabled)
                .apply();
    }

    /**
     * Registers HeadGestureSettingListener.
     *
     * @param listener
     *            HeadGestureSettingsListener
     * @see HeadGestureSettingsListener#onHeadGestureSettingsChanged(Type, boolean)
     */
    public void registerHeadGestureSettingsListener(HeadGestureSettingsListener listener) {
        if (!mListeners.contains(listener)) {
            // The preference listener is registered only while at least one listener exists, so no
            // callbacks fire for nobody.
            if (mListeners.size() == 0) {
                // Starts listening for SharedPreference changes
                mPreferences.registerOnSharedPreferenceChangeListener(
                        mOnSharedPreferenceChangeListener);
            }
            mListeners.add(listener);
        }
    }

    /**
     * Unregisters HeadGestureSettingListener.
     *
     * @param listener
     *            HeadGestureSettingsListener
     * @see #registerHeadGestureSettingsListener(HeadGestureSettingsListener)
     */
    public void unregisterHeadGestureSettingsListener(HeadGestureSettingsListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
            // Unregistering the last listener also stops the preference listener.
            if (mListeners.size() == 0) {
                // Stops listening for SharedPreference changes
                mPreferences.unregisterOnSharedPreferenceChangeListener(
                        mOnSharedPreferenceChangeListener);
            }
        }
    }

}
