package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.os.Environment;

import com.draratro.csx.sagent.util.common.RecognizerSelectSetting.RecognizerType;
import com.draratro.csx.sagent.util.common.SentenceId;

import java.io.File;
import java.util.Calendar;

/**
 * S-Agent Client manager Utility class.
 */

public final class ClientManagerUtils {
    /**
     * Returns if S-Agent developer mode or not.
     * It checks if sagent/developer exists under the external storage directory.
     *
     * @return if S-Agent developer mode or not
     */
    public static boolean isDeveloperMode() {
        // Developer mode depends only on whether the sagent/developer path exists on external
        // storage, so creating or deleting it toggles the mode.
        final String path = Environment.getExternalStorageDirectory().getPath();
        File developer = new File(path + "/sagent/developer");

        return developer.exists();
    }

    /**
     * Set selected recognizer preferences.
     *
     * @param pref
     *            preference for this ClientApp
     * @param recognizerType
     *            type of speech recognizer
     */
    public static void setSelectedRecognizer(ClientManagerServicePreference pref,
            RecognizerType recognizerType) {
        // Stores the recognizer's numeric id, not the enum, so the type's ids must stay stable
        // across releases.
        pref.setIntValue(ClientManagerServicePreference.SELECTED_RECOGNIZER_KEY, recognizerType.getId());

    }

    /**
     * Check this speech recognizer is default one or not.
     *
     * @param pref
     *            preference for this ClientApp
     * @return true if default one.
     */
    public static boolean isDefaultRecognizer(ClientManagerServicePreference pref) {
        int selected = pref.getIntValue(ClientManagerServicePreference.SELECTED_RECOGNIZER_KEY);
        // Maps the stored id back to a type before comparing it against DEFAULT.
        return RecognizerType.DEFAULT == RecognizerType.convertType(selected);
    }

    /**
     * If developer mode, return given ID with prefix.<br>
     * If not developer mode, return given ID
     *
     * @param developerMode
     *            whether developer mode is on
     * @param id
     *            ID
     * @return ID, prefixed in developer mode
     */
    public static String addDevPrefix(boolean developerMode, String id) {
        if (developerMode) {
            // Example: id "abc" becomes "DEV_abc" in developer mode.
            return "DEV_" + id; //$NON-NLS-1$
        }
        return id;
    }

    public static String formatTimestamp(String timestamp) {
        Calendar calendar = Calendar.getInstance();
        // The current time is paired with the given timestamp to build the sentence id string.
        SentenceId sid = new SentenceId(calendar, timestamp);
        return sid.toString();
    }
}
