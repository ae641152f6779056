/*
 * Keeps the anytime-talk flags and the account name in the app's default SharedPreferences and
 * reports changes to two of them to registered listeners. The constructor writes defaults for
 * three keys that are absent, then attaches one preference-change listener. That listener passes
 * enabled and setup-completed changes to every AnytimeTalkSettingsListener. Registering the first
 * listener attaches the preference listener, and removing the last one detaches it; close and
 * finalize also detach it.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AutoCloseable so that callers can detach the preference listener with close or
 * try-with-resources.
 */
public class AnytimeTalkSettings implements AutoCloseable {
    /**
     * Every default is false, so a missing key reads as off or not done.
     */
    private static final boolean DEFAULT_ANYTIME_TALK_GOOGLE_SIGN_IN_STATE = false;
    private static final boolean DEFAULT_ANYTIME_TALK_LONG_PRESS_TUTORIAL_OPEN_STATE = false;
    private static final boolean DEFAULT_ANYTIME_TALK_SETUP_STATE = false;
    private static final boolean DEFAULT_IS_ANYTIME_TALK_ENABLED = false;

    public interface AnytimeTalkSettingsListener {
        void onAnytimeTalkFeatureEnabled(boolean anytimeTalkEnabled);
        void onAnytimeTalkSetupStateChanged(boolean setupCompleted);
    }
    private Context mContext;
    /**
     * Only the feature-enabled and setup-completed keys are dispatched; changes to the account,
     * sign-in and tutorial keys reach no listener.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Keys come from string resources; a null key matches neither branch and is
                    // ignored.
                    if (mContext.getString(R.string.anytime_talk_feature_enabled_pref_key).equals(key)) {
                        // The value is read with false as its default, which matches the DEFAULT
                        // constants.
                        boolean anytimeTalkEnabled = sharedPreferences.getBoolean(key, false);
                        // Iterating the CopyOnWriteArrayList walks a snapshot, so a listener may
                        // unregister itself inside the callback without breaking the loop.
                        for (AnytimeTalkSettingsListener listener : mAnytimeTalkSettingsListeners) {
                            listener.onAnytimeTalkFeatureEnabled(anytimeTalkEnabled);
                        }
                    } else if (mContext.getString(R.string.anytime_talk_setup_completed_pref_key).equals(key)) {
                        boolean setupCompleted = sharedPreferences.getBoolean(key, false);
                        for (AnytimeTalkSettingsListener listener : mAnytimeTalkSettingsListeners) {
                            listener.onAnytimeTalkSetupStateChanged(setupCompleted);
                        }
                    }
                }
            };
    private SharedPreferences mPreferences;
    private List<AnytimeTalkSettingsListener> mAnytimeTalkSettingsListeners;

    public AnytimeTalkSettings(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Copy-on-write, so the list can change while a dispatch loop is running over it.
        mAnytimeTalkSettingsListeners = new CopyOnWriteArrayList<>();
        // Seeds a default only when the key is absent, so a value already stored survives the
        // constructor; these writes happen before the change listener is attached.
        if (!mPreferences.contains(mContext.getString(R.string.anytime_talk_feature_enabled_pref_key))) {
            mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_feature_enabled_pref_key),
                    DEFAULT_IS_ANYTIME_TALK_ENABLED).apply();
        }
        if (!mPreferences.contains(mContext.getString(R.string.anytime_talk_setup_completed_pref_key))) {
            mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_setup_completed_pref_key),
                    DEFAULT_ANYTIME_TALK_SETUP_STATE).apply();
        }

        if (!mPreferences.contains(mContext.getString(R.string.anytime_talk_long_press_tutorial_opened_pref_key))) {
            mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_long_press_tutorial_opened_pref_key),
                    DEFAULT_ANYTIME_TALK_LONG_PRESS_TUTORIAL_OPEN_STATE).apply();
        }
        // Attached while no listeners are registered, so dispatch loops over an empty list until
        // one is added.
        mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    public void close() {
        // Only the preference listener is detached; registered AnytimeTalkSettingsListeners stay
        // in the list.
        mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Lets garbage collection detach the preference listener when close was never called;
            // super.finalize runs even if close throws.
            close();
        } finally {
            super.finalize();
        }
    }

    public SharedPreferences getDefaultPreferences() {
        // Fetches the default preferences again instead of using mPreferences; they are the same
        // default file for this context.
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public String getGoogleAccount() {
        // Returns null if no account name has been stored, since the constructor does not seed
        // this key.
        return mPreferences.getString(mContext.getString(R.string.anytime_talk_google_account_pref_key), null);
    }

    public boolean isAnytimeTalkEnabled() {
        return mPreferences.getBoolean(mContext.getString(R.string.anytime_talk_feature_enabled_pref_key),
                DEFAULT_IS_ANYTIME_TALK_ENABLED);
    }

    public boolean isAnytimeTalkSetupCompleted() {
        return getDefaultPreferences().getBoolean(mContext.getString(R.string.anytime_talk_setup_completed_pref_key),
                DEFAULT_ANYTIME_TALK_SETUP_STATE);
    }

    public boolean isGoogleSignInCompleted() {
        // The sign-in key is not seeded, so it reads false until setAnytimeTalkGoogleSignInState
        // writes it.
        return getDefaultPreferences().getBoolean(mContext.getString(
                R.string.anytime_talk_google_sign_in_completed_pref_key), DEFAULT_ANYTIME_TALK_GOOGLE_SIGN_IN_STATE);
    }

    public boolean isLongPressTutorialOpened() {
        return mPreferences.getBoolean(mContext.getString(R.string.anytime_talk_long_press_tutorial_opened_pref_key),
                DEFAULT_ANYTIME_TALK_LONG_PRESS_TUTORIAL_OPEN_STATE);
    }

    public void registerAnytimeTalkSettingsListener(AnytimeTalkSettingsListener listener) {
        // A duplicate listener is ignored; adding to an empty list attaches the preference
        // listener, which pairs with the detach in unregister.
        if (!mAnytimeTalkSettingsListeners.contains(listener)) {
            if (mAnytimeTalkSettingsListeners.size() == 0) {
                mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
            }
            mAnytimeTalkSettingsListeners.add(listener);
        }
    }

    public void setAnytimeTalkEnabled(boolean enabled) {
        // Writing this key makes the preference listener notify listeners through
        // onAnytimeTalkFeatureEnabled, as long as it is attached.
        mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_feature_enabled_pref_key),
                enabled).apply();
    }

    public void setAnytimeTalkGoogleSignInState(boolean signIn) {
        // No listener is told about this key; readers must poll isGoogleSignInCompleted.
        getDefaultPreferences().edit().putBoolean(
                mContext.getString(R.string.anytime_talk_google_sign_in_completed_pref_key), signIn).apply();
    }

    public void setAnytimeTalkSetupState(boolean completed) {
        getDefaultPreferences().edit().putBoolean(mContext.getString(R.string.anytime_talk_setup_completed_pref_key),
                completed).apply();
    }

    public void setGoogleAccount(String accountName) {
        mPreferences.edit().putString(mContext.getString(R.string.anytime_talk_google_account_pref_key),
                accountName).apply();
    }

    public void setLongPressTutorialOpened(boolean opened) {
        mPreferences.edit().putBoolean(mContext.getString(R.string.anytime_talk_long_press_tutorial_opened_pref_key),
                opened).apply();
    }

    public void unregisterAnytimeTalkSettingsListener(AnytimeTalkSettingsListener listener) {
        // Unknown listeners are ignored; removing the last one detaches the preference listener
        // until the next register.
        if (mAnytimeTalkSettingsListeners.contains(listener)) {
            mAnytimeTalkSettingsListeners.remove(listener);
            if (mAnytimeTalkSettingsListeners.size() == 0) {
                mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
            }
        }
    }
}
