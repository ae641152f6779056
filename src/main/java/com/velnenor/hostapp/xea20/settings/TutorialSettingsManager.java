package com.velnenor.hostapp.xea20.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

/**
 * Class for managing language setting.
 */
public class TutorialSettingsManager {
    /**
     * Stored when no language has been chosen yet; -1 keeps it apart from real language ids.
     */
    public static final int DEFAULT_TTS_LANGUAGE_ID = -1;

    private static Class<TutorialSettingsManager> LOG_TAG = TutorialSettingsManager.class;

    private Context mContext;

    /**
     * Constructor.
     *
     * @param context A context.
     */
    public TutorialSettingsManager(Context context) {
        mContext = context;
    }

    /**
     * Get default SharedPreferences.
     *
     * @return SharedPreferences.
     */
    public SharedPreferences getDefaultPreferences() {
        // All keys live in the app-wide default preferences file, so other classes using the same
        // keys see the same values.
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Get TTS language ID from local settings.
     *
     * @return The TTS language ID.
     */
    public int getSelectedTtsLanguageId() {
        // The preference keys come from string resources, so renaming a resource string orphans
        // the stored value.
        return getDefaultPreferences().getInt(mContext.getString
                (R.string.selected_tts_language_preference_key), DEFAULT_TTS_LANGUAGE_ID);
    }

    /**
     * Get TTS language data download completed or not from local settings.
     *
     * @return The TTS language data download state.
     */
    public boolean isTtsLanguageDataDownloaded() {
        return getDefaultPreferences().getBoolean(mContext.getString
                (R.string
                        .tts_language_data_exists_preference_key), false);
    }

    /**
     * Check tutorial completed or not.
     *
     * @return Tutorial completed or not.
     */
    public boolean isTutorialProgressCompleted() {
        return getDefaultPreferences().getBoolean(mContext.getString
                (R.string.tutorial_progress_preference_key), false);
    }

    /**
     * Check voice assistant setup completed or not.
     *
     * @return Voice assistant setup page completed or not.
     */
    public boolean isVoiceAssistantSetupProgressCompleted() {
        return getDefaultPreferences().getBoolean(mContext.getString
                (R.string.voice_assistant_setup_progress_preference_key), false);
    }

    /**
     * Set TTS language data download completed or not.
     *
     * @param isDownloaded Set TTS language data download state.
     */
    public void setTtsLanguageDataDownloadedState(boolean isDownloaded) {
        Editor editor = getDefaultPreferences().edit();
        editor.putBoolean(mContext.getString
                (R.string.tts_language_data_exists_preference_key), isDownloaded);
        // apply() writes asynchronously; a read right after still sees the new value in memory,
        // but the disk write may not have finished.
        editor.apply();
    }

    /**
     * Set tutorial is done or not.
     *
     * @param isTutorialCompleted Tutorial completed or not.
     */
    public void setTutorialProgress(boolean isTutorialCompleted) {
        HostAppLog.d(LOG_TAG, "setTutorialProgress isTutorialCompleted:" + isTutorialCompleted);
        Editor editor = getDefaultPreferences().edit();
        editor.putBoolean(mContext.getString
                (R.string.tutorial_progress_preference_key), isTutorialCompleted);
        editor.apply();
    }

    /**
     * Set voice assistant setup is done or not.
     *
     * @param isVoiceAssistantSetupCompleted Voice assistant setup completed or not.
     */
    public void setVoiceAssistantSetupProgress(boolean isVoiceAssistantSetupCompleted) {
        HostAppLog.d(LOG_TAG, "setVoiceAssistantSetupProgress isVoiceAssistantSetupCompleted:"
                + isVoiceAssistantSetupCompleted);
        Editor editor = getDefaultPreferences().edit();
        editor.putBoolean(mContext.getString
                (R.string.voice_assistant_setup_progress_preference_key),
                isVoiceAssistantSetupCompleted);
        editor.apply();
    }

    /**
     * Stash the user selected TTS language ID to local settings.
     *
     * @param languageId The user selected TTS language ID.
     */
    public void stashLanguageId(int languageId) {
        // The editor is taken before the downloaded flag is reset. That reset commits through its
        // own editor, so the two writes are applied separately rather than in one batch.
        Editor editor = getDefaultPreferences().edit();
        // Choosing a different language makes previously downloaded data stale, so the downloaded
        // flag is cleared. Re-selecting the same id keeps it.
        if (getSelectedTtsLanguageId() != languageId) {
            setTtsLanguageDataDownloadedState(false);
        }
        editor.putInt(mContext.getString
                (R.string.selected_tts_language_preference_key), languageId);
        editor.apply();
    }
}
