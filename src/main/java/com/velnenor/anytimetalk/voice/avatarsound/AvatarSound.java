package com.velnenor.anytimetalk.voice.avatarsound;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velnenor.anytimetalk.voice.R;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;

/**
 * This class provides the avatar sound.
 */
public class AvatarSound {

    private static final String LOG_TAG = AvatarSound.class.getSimpleName();

    /** the format of the preset sound file. */
    public static final String PRESET_SOUND_FILE_FORMAT = "ogg";

    /** the format of the custom sound file. */
    public static final String CUSTOM_SOUND_FILE_FORMAT = "3gp";

    /** Kind of the avatar sound setting. */
    @Deprecated
    public enum Setting {
        /** PRESET indicates preset sound is used. */
        PRESET,
        /** CUSTOM indicates custom sound is used. */
        CUSTOM,
        ;
    }

    /**
     * Type of the sound.
     */
    public enum Type {
        /** Hello */
        HELLO,
        /** Bye */
        BYE,
        /** Good */
        GOOD,
        /** Bad */
        BAD,
        /** Online*/
        ONLINE,
        ;
    }

    /*
     * The maximum size of a custom sound file.
     */
    public static final int CUSTOM_SOUND_MAX_SIZE = 100 * 1024;

    /**
     * The maximum duration of a custom sound file.
     */
    public static final int CUSTOM_SOUND_MAX_DURATION = 60 * 1000;

    /**
     * Setting Ex.
     * This is an immutable class.
     */
    public static class SettingEx {

        /** none. */
        private static final String NONE = "NONE";

        /** none instance. */
        private static final SettingEx sNone = new SettingEx();

        /** custom instance. */
        private static final SettingEx sCustom = new SettingEx(Setting.CUSTOM);

        /** Setting. */
        private final Setting mSetting;
        /** preset index. */
        private final int mPresetIndex;

        /**
         * Constructor.
         */
        private SettingEx() {
            // A null setting is what marks the none instance; isNone() and name() rely on it.
            mSetting = null;
            // -1 means "any" preset index, kept for instances that are not preset.
            mPresetIndex = -1;
        }

        /**
         * Constructor.
         * @param setting setting.
         */
        private SettingEx(final Setting setting) {
            // Non-preset settings always carry index -1, which equals() and hashCode() ignore.
            this(setting, -1);
        }

        /**
         * Constructor.
         * @param setting setting.
         * @param presetIndex preset index.
         */
        private SettingEx(final Setting setting, final int presetIndex) {
            mSetting = setting;
            mPresetIndex = presetIndex;
        }

        /**
         * Get custom instance.
         * @return custom instance.
         */
        public static SettingEx custom() {
            return sCustom;
        }

        /**
         * Check whether or not the name indicates custom.
         * @param name SettingEx.name()
         * @return whether or not the name indicates custom.
         */
        public static boolean isCustom(final String name) {
            // Exact match, so "CUSTOM" with any suffix is not custom.
            return name.equals(Setting.CUSTOM.name());
        }

        /**
         * Check whether or not the name indicates none.
         * @param name SettingEx.name()
         * @return whether or not the name indicates none.
         */
        public static boolean isNone(final String name) {
            return name.equals(NONE);
        }

        /**
         * Check whether or not the name indicates preset.
         * @param name SettingEx.name()
         * @return whether or not the name indicates preset.
         */
        public static boolean isPreset(final String name) {
            // Prefix match, because stored preset names carry the index after "PRESET", e.g.
            // "PRESET2".
            return name.startsWith(Setting.PRESET.name());
        }

        /**
         * Get none instance.
         * @return none instance.
         */
        public static SettingEx none() {
            return sNone;
        }

        /**
         * Parse preset index from name.
         * @param name SettingEx.name()
         * @return preset index(from 0).  -1 means error.
         * @exception IllegalArgumentException name does not indicate preset.
         */
        public static int parsePresetIndex(final String name) {
            // The stored form is "PRESET" followed by the index, e.g. "PRESET3" parses to 3.
            final String prefix = Setting.PRESET.name();
            if (name.startsWith(prefix)) {
                int index = -1;
                try {
                    // A bare "PRESET" gives an empty suffix, which fails to parse and yields -1.
                    index = Integer.parseInt(name.substring(prefix.length()));
                } catch (NumberFormatException e) {
                    Log.w(LOG_TAG, "invalid preset index");
                }
                // A negative index such as "PRESET-1" parses and is returned as is, so callers
                // must check for values below 0.
                return index;
            } else {
                // Callers must check isPreset(name) first; the prefix test here is the same one.
                throw new IllegalArgumentException("not preset");
            }
        }

        /**
         * Get preset instance.
         * @param presetIndex preset index.
         * @return preset instance.
         */
        public static SettingEx preset(final int presetIndex) {
            // A new instance each call, so comparisons must use equals(), not ==.
            return new SettingEx(Setting.PRESET, presetIndex);
        }

        /**
         * Break down to elements and compare them.
         */
        @Override
        public boolean equals(final Object other) {

            if (this == other) {
                return true;
            }

            if (other instanceof SettingEx) {
                final SettingEx o = (SettingEx) other;
                // Both null counts as equal, so every none instance equals sNone.
                if (mSetting == o.mSetting) {
                    if (mSetting == Setting.PRESET) {
                        // Only preset settings compare the index; custom and none ignore it.
                        return mPresetIndex == o.mPresetIndex;
                    } else {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Get preset index, if this object is set as preset.  -1 means "any".
         * @return preset index.
         */
        public int getPresetIndex() {
            return mPresetIndex;
        }

        /**
         * Returns a hash code value for this object.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            // Kept consistent with equals(): none hashes to 0 and only preset mixes in the index.
            int result = 0;
            if (mSetting != null) {
                result = mSetting.hashCode();
                if (mSetting == Setting.PRESET) {
                    result = prime * result + mPresetIndex;
                }
            }
            return result;
        }

        /**
         * Check whether or not instance is set as custom.
         * @return whether set as custom.
         */
        public boolean isCustom() {
            return mSetting == Setting.CUSTOM;
        }

        /**
         * Check whether or not instance is set as none.
         * @return whether set as none.
         */
        public boolean isNone() {
            return mSetting == null;
        }

        /**
         * Check whether or not instance is set as preset.
         * @return whether set as preset.
         */
        public boolean isPreset() {
            return mSetting == Setting.PRESET;
        }

        /**
         * Get name.  This is not for real preferences name.
         * @return name.
         */
        public String name() {
            // Preset index is left out, so two presets share one name; toString() and setSetting()
            // add it.
            return (mSetting != null) ? mSetting.name() : NONE;
        }

        /**
         * Get string representation of this object.
         */
        @Override
        public String toString() {
            String name = name();
            if (mSetting == Setting.PRESET) {
                // This matches the stored preference form, e.g. "PRESET1".
                name += mPresetIndex;
            }
            return name;
        }
    }

    /**
     * Delete all custom sound files.
     * @param context context
     */
    public static void deleteAllCustomSoundFile(final Context context) {
        // Each type is deleted independently; a failure for one does not stop the rest.
        deleteCustomSoundFile(context, AvatarSound.Type.HELLO);
        deleteCustomSoundFile(context, AvatarSound.Type.BYE);
        deleteCustomSoundFile(context, AvatarSound.Type.GOOD);
        deleteCustomSoundFile(context, AvatarSound.Type.BAD);
        deleteCustomSoundFile(context, AvatarSound.Type.ONLINE);
    }

    /**
     * Delete custom sound file.
     * @param context context
     * @param type type of the sound
     * @return succeeded
     */
    public static boolean deleteCustomSoundFile(final Context context, final AvatarSound.Type type) {

        final String path = getCustomSoundPath(context, type);

        if (path == null) {
            Log.w(LOG_TAG, "deleteCustomSoundFile: path is null.");
            return false;
        }

        final File file = new File(path);
        // Removing the file falls the setting back to the default preset so it never points at a
        // missing custom file.
        if (file.exists()) {
            // preset
            boolean result = file.delete();
            // Both the delete and the preference write must succeed for true.
            result &= setSetting(context, type, SettingEx.preset(getAvatarSoundDefaultPresetIndex(context)));
            return result;
        } else {
            Log.d(LOG_TAG, "deleteCustomSoundFile: " + path + " does not exist.");
            // A missing file returns false and leaves the setting unchanged.
            return false;
        }
    }

    /**
     * Check whether or not the file exists.
     * @param context context
     * @param type type of the sound
     * @return whether or not the file exists
     */
    public static boolean customSoundFileExist(final Context context, final Type type) {
        final String path = getCustomSoundPath(context, type);
        if (path == null) {
            Log.w(LOG_TAG, "customSoundFileExist: path is null.");
            return false;
        }

        if (new File(path).exists()) {
            return true;
        }
        Log.w(LOG_TAG, "customSoundFileExist: " + path + " does not exist.");
        return false;
    }

    /**
     * Get duration of the custom sound.
     * @param context context
     * @param type type of the sound
     * @return sound info.  return null, if the custom sound file does not exist or with error.
     */
    public static SoundInfo getCustomSoundInfo(final Context context, final AvatarSound.Type type) {

        // Resolves the path twice; both calls yield the same path for the same type.
        if (!customSoundFileExist(context, type)) {
            return null;
        }

        final Uri uri = Uri.parse(getCustomSoundPath(context, type));
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Exceptions from an unreadable file are not caught here and reach the caller.
        retriever.setDataSource(context, uri);
        final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        if (duration == null) {
            Log.w(LOG_TAG, "getCustomSoundInfo: failed to get meta data(duration).");
            return null;
        }

        try {
            // Duration is in milliseconds, as reported by the retriever.
            return new SoundInfo(Integer.parseInt(duration));
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "getCustomSoundInfo: duration format error(" + duration + ").");
            return null;
        }
    }

    /**
     * Get custom sound path.
     * @param context context
     * @param type type of the sound
     * @return path
     */
    public static String getCustomSoundPath(final Context context, final AvatarSound.Type type) {
        int resourceId;
        switch (type) {
        case HELLO:
            resourceId = R.string.custom_avatar_sound_hello;
            break;
        case BYE:
            resourceId = R.string.custom_avatar_sound_bye;
            break;
        case GOOD:
            resourceId = R.string.custom_avatar_sound_good;
            break;
        case BAD:
            resourceId = R.string.custom_avatar_sound_bad;
            break;
        case ONLINE:
            resourceId = R.string.custom_avatar_sound_online;
            break;
        default:
            // 0 marks the unknown case because no valid resource id is 0.
            resourceId = 0;
            Log.w(LOG_TAG, "getCustomSoundPath: unknown type");
            break;
        }

        String path = null;

        if (resourceId != 0) {
            final String file = context.getString(resourceId);
            // The file lives in the app's private files directory under a name from string
            // resources.
            path = new File(context.getFilesDir(), file).getPath();
        }

        return path;
    }

    /**
     * Get custom sound file uri.
     * @param context context
     * @param type type of the sound
     * @return Uri
     */
    private static Uri getCustomSoundUri(final Context context, final AvatarSound.Type type) {
        final String path = getCustomSoundPath(context, type);
        if (path != null) {
            final File file = new File(path);
            if (file.exists()) {
                // Null is returned when no custom file has been saved yet.
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    /**
     * Get avatar sound default preset index from the default shared preferences.
     * @param context context
     * @return preset index
     */
    public static int getAvatarSoundDefaultPresetIndex(final Context context) {
        return getAvatarSoundDefaultPresetIndex(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Get avatar sound default preset index.
     * @param context context
     * @param prefs default shared preferences
     * @return preset index
     */
    public static int getAvatarSoundDefaultPresetIndex(final Context context,
            final SharedPreferences prefs) {
        // Falls back to preset 0 when no default has been stored.
        return prefs.getInt(context.getString(R.string.pref_avatar_sound_preset_index), 0);
    }

    /**
     * Get extension of the sound file.
     * @param context context
     * @param type Type
     * @return extension.
     */
    public static String getFileExtension(final Context context, final AvatarSound.Type type) {
        final SettingEx setting = getSetting(context, type);
        if (setting != null) {
            if (setting.isPreset()) {
                return AvatarSound.PRESET_SOUND_FILE_FORMAT;
            } else if (setting.isCustom()) {
                return AvatarSound.CUSTOM_SOUND_FILE_FORMAT;
            }
        }
        // Null for none, for an unreadable stored value, and for an unknown type.
        return null;
    }

    /**
     * Get Preset Sound Uri.
     * @param context
     * @param type Type
     * @param presetIndex preset index
     * @return sound Uri
     */
    /* default */ static Uri getPresetSoundUri(final Context context, final Type type, final int presetIndex) {
        int resourceId;
        switch (type) {
        case HELLO:
            resourceId = R.array.avatar_sound_array_hello;
            break;
        case BYE:
            resourceId = R.array.avatar_sound_array_bye;
            break;
        case GOOD:
            resourceId = R.array.avatar_sound_array_good;
            break;
        case BAD:
            resourceId = R.array.avatar_sound_array_bad;
            break;
        case ONLINE:
            resourceId = R.array.avatar_sound_array_online;
            break;
        default:
            resourceId = -1;
            Log.w(LOG_TAG, "getPresetSoundUri: unknown type");
            break;
        }

        if (resourceId == -1) {
            return null;
        }

        final String[] array = context.getResources().getStringArray(resourceId);

        // Rejects negative indexes, including the -1 "any" value, and indexes past the array end.
        if (presetIndex < 0 || array.length <= presetIndex) {
            Log.w(LOG_TAG, "getPresetSoundUri: out of index(" + presetIndex + ")");
            return null;
        }

        final String resourceName = array[presetIndex];
        // Array entries are raw resource names; 0 means the name has no matching raw resource.
        final int resId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());

        if (resId == 0) {
            return null;
        }

        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/" + resId);
    }

    /**
     * Get Avatar Sound Setting.
     * A missing setting is returned as none.
     * @param context
     * @param type Type
     * @return setting
     */
    public static SettingEx getSetting(final Context context, final Type type) {
        final String key = getSettingPrefKey(context, type);

        if (key == null) {
            return null;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String name = prefs.getString(key, null);

        // A missing preference reads the same as an explicit none.
        if (name == null || SettingEx.isNone(name)) {
            return SettingEx.none();
        }

        if (SettingEx.isPreset(name)) {
            int presetIndex = SettingEx.parsePresetIndex(name);
            if (presetIndex < 0) {
                // An unparsable index falls back to the default preset rather than failing.
                presetIndex = getAvatarSoundDefaultPresetIndex(context, prefs);
            }
            return SettingEx.preset(presetIndex);
        } else if (SettingEx.isCustom(name)) {
            return SettingEx.custom();
        }

        Log.w(LOG_TAG, "getSetting: unknown type is registered.(" + name + ")");
        // Null, not none, so callers can tell an unrecognised stored value apart.
        return null;
    }

    /**
     * Get Setting SharedPreferences Key.
     * @param context
     * @param type Type
     * @return key
     */
    private static String getSettingPrefKey(final Context context, final AvatarSound.Type type) {
        int resourceId;
        switch (type) {
        case HELLO:
            resourceId = R.string.pref_avatar_sound_hello_setting;
            break;
        case BYE:
            resourceId = R.string.pref_avatar_sound_bye_setting;
            break;
        case GOOD:
            resourceId = R.string.pref_avatar_sound_good_setting;
            break;
        case BAD:
            resourceId = R.string.pref_avatar_sound_bad_setting;
            break;
        case ONLINE:
            resourceId = R.string.pref_avatar_sound_online_setting;
            break;
        default:
            resourceId = 0;
            Log.w(LOG_TAG, "getSettingPrefKey: unknown type");
            break;
        }

        if (resourceId == 0) {
            return null;
        }

        return context.getString(resourceId);
    }

    /**
     * Get Sound Uri.
     * @param context
     * @param type Type
     * @param setting prefetched setting
     * @return sound Uri
     */
    public static Uri getSoundUri(final Context context, final Type type, final SettingEx setting) {
        // A null setting means the stored setting is read from preferences.
        final SettingEx usedSetting = (setting == null) ? (getSetting(context, type)) : setting;
        if (usedSetting == null) {
            return null;
        }

        if (usedSetting.isPreset()) {
            return getPresetSoundUri(context, type, usedSetting.getPresetIndex());
        } else if (usedSetting.isCustom()) {
            return getCustomSoundUri(context, type);
        } else if (usedSetting.isNone()) {
            return null;
        }

        Log.w(LOG_TAG, "getSoundUri: unknown type");
        return null;
    }

    /**
     * Set Avatar Sound Setting.
     * @param context
     * @param type Type
     * @param setting setting
     * @return true if success.
     */
    public static boolean setSetting(final Context context, final Type type, final SettingEx setting) {
        final String key = getSettingPrefKey(context, type);

        if (key == null) {
            return false;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        // Preset is stored with its index appended so getSetting() can parse it back.
        editor.putString(key, setting.isPreset() ? setting.name() + setting.getPresetIndex() : setting.name());
        // apply() writes asynchronously; true means queued, not persisted.
        editor.apply();
        return true;
    }
}
