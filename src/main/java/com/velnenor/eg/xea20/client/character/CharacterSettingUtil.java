package com.velnenor.eg.xea20.client.character;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.eg.xea20.R;
import com.velnenor.eg.xea20.module.util.EgfwLog;

/**
 * Utility methods for character type setting.
 */
public class CharacterSettingUtil {
    /**
     * Utility class: preference reads and writes for the installed and fallback character
     * archives.
     */
    private static final Class CLASS_TAG = CharacterSettingUtil.class;

    private CharacterSettingUtil() {
    }

    /**
     * True while a language name saved in the older format is still present and has not yet been
     * migrated by updateIfNeeded.
     */
    private static boolean containInstalledLanguageName(final Context pContext) {
        return getPreferences(pContext).contains(pContext.getString(R.string
                .pref_key_installed_language_name));
    }

    /**
     * Gets fallback archive base name.
     *
     * @param pContext The application context.
     * @param pDefault The default archive base name if the fallback archive base name is not set.
     * @return fallback archive base name.
     */
    public static String getFallbackArchiveBaseName(final Context pContext, final String
            pDefault) {
        return getPreferences(pContext).getString(pContext.getString(R.string
                .pref_key_fallback_archive_base_name), pDefault);
    }

    /**
     * Gets installed archive base name.<br>
     * Installed archive base name is archive base name that specifies installed character type.
     *
     * @param pContext The application context.
     * @param pDefault The default archive base name if the installed archive base name is not set.
     * @return installed archive base name.
     */
    public static String getInstalledArchiveBaseName(final Context pContext, final String
            pDefault) {
        return getPreferences(pContext).getString(pContext.getString(R.string
                .pref_key_installed_archive_base_name), pDefault);
    }

    private static String getInstalledLanguageName(final Context pContext, final String pDefault) {
        return getPreferences(pContext).getString(pContext.getString(R.string
                .pref_key_installed_language_name), pDefault);
    }

    /**
     * Gets a SpotCharacterWrapper object which has the installed character type.
     *
     * @param pContext The application context.
     * @return SpotCharacterWrapper object which has installed character type, or null.
     */
    public static SpotCharacterWrapper getInstalledSpotCharacterWrapper(final Context pContext) {
        // Null means nothing has been installed; the wrapper is never created in that case.
        String installedArchiveName = getInstalledArchiveBaseName(pContext, null);
        if (installedArchiveName == null) {
            return null;
        }
        SpotCharacterWrapper spotCharacterWrapper = null;
        try {
            spotCharacterWrapper = new SpotCharacterWrapper(pContext, installedArchiveName);
        } catch (SpotCharacterWrapper.CharacterNotFoundException e) {
            // In practice the String constructor falls back to a dummy character rather than
            // throwing, but an exception is still logged here and null returned.
            EgfwLog.e(CLASS_TAG, "", e);
        }

        return spotCharacterWrapper;
    }

    private static SharedPreferences getPreferences(final Context pContext) {
        return PreferenceManager.getDefaultSharedPreferences(pContext);
    }

    private static SharedPreferences.Editor getPreferencesEditor(final Context pContext) {
        return getPreferences(pContext).edit();
    }

    private static boolean removeInstalledLanguageName(final Context pContext) {
        // commit() writes synchronously, so the old key is gone before the fallback step reads the
        // preferences again.
        return getPreferencesEditor(pContext).remove(pContext.getString(R.string
                .pref_key_installed_language_name)).commit();
    }

    /**
     * Sets fallback archive base name.
     *
     * @param pContext           The application context.
     * @param pArchiveBaseName   fallback archive base name to set.
     */
    public static void setFallbackArchiveBaseName(final Context pContext, final String
            pArchiveBaseName) {
        // apply() writes asynchronously; the in-memory value is visible to later reads at once.
        getPreferencesEditor(pContext).putString(pContext.getString(R.string
                .pref_key_fallback_archive_base_name), pArchiveBaseName).apply();
    }

    /**
     * Sets installed archive base name.<br>
     * Installed archive base name is archive base name for character type which is installed.
     *
     * @param pContext           The application context.
     * @param pArchiveName       installed archive base name to set.
     */
    public static void setInstalledArchiveBaseName(final Context pContext, final String
            pArchiveName) {
        getPreferencesEditor(pContext).putString(pContext.getString(R.string
                .pref_key_installed_archive_base_name), pArchiveName).apply();
    }

    /**
     * Updates saved data if needed.<br>
     * This method converts a saved language name to an archive base name.<br>
     * This method also saves the installed character as fallback archive base name if it is
     * a builtin one.
     * @param pContext  The application context.
     */
    public static void updateIfNeeded(final Context pContext) {
        // The key may exist with a null value; that case returns early and skips the fallback
        // caching too.
        if (containInstalledLanguageName(pContext)) {
            String installedLanguageName = getInstalledLanguageName(pContext, null);
            if (installedLanguageName == null) {
                return;
            }
            // Converts the saved language name to installed archive base name.
            SpotCharacterWrapper.BuiltInLanguage language = SpotCharacterWrapper.BuiltInLanguage
                    .valueOf(installedLanguageName);
            SpotCharacterWrapper characterWrapper = new SpotCharacterWrapper(pContext, language);
            // The archive name is stored before the language key is removed, so an interruption
            // leaves the old key present and the migration runs again.
            setInstalledArchiveBaseName(pContext, characterWrapper.getArchiveBaseName());
            removeInstalledLanguageName(pContext);
        }

        // A builtin installed character is cached as fallback archive base name.
        SpotCharacterWrapper installedCharacter = getInstalledSpotCharacterWrapper(pContext);
        // Only builtin archives are cached as fallback; a plug-in archive never overwrites it.
        if (installedCharacter != null && installedCharacter.isBuiltInLanguage(null)) {
            setFallbackArchiveBaseName(pContext, installedCharacter.getArchiveBaseName());
        }
    }
}
