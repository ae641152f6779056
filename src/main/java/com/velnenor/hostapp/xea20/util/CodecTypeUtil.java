package com.velnenor.hostapp.xea20.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.device.AudioCodec;
import com.velnenor.hostapp.xea20.R;

/**
 * Contains codec type utility methods.
 */
public class CodecTypeUtil {

    private CodecTypeUtil() {
        // Nothing to do.
    }

    /**
     * Convert the string codec type to an numeric UI position code.
     *
     * @param codecTypeAsString The string for a codec type.
     * @return The numeric code that can be used in UI views.
     */
    public static int convertCodecTypeToPosition(String codecTypeAsString) {
        int position;
        // Any value other than the Sbc name, including an unknown string, maps to position 1; a
        // null argument throws NullPointerException.
        if (codecTypeAsString.equals(AudioCodec.Sbc.name())) {
            position = 0;
        } else { // AudioCodec.Aac.name()
            position = 1;
        }

        return position;
    }

    /**
     * Convert an UI position code to a string codec type value.
     *
     * @param position The UI position code.
     * @return The string for the corresponding codec type.
     */
    public static String convertPositionToCodecType(int position) {
        String typeAsString;
        // Any position other than 0, including negative or out-of-range values, maps to Aac.
        // Example: 0 gives the Sbc name, while 1 and 2 both give the Aac name.
        if (position == 0) {
            typeAsString = AudioCodec.Sbc.name();
        } else { // AudioCodec.Aac.name()
            typeAsString = AudioCodec.Aac.name();
        }

        return typeAsString;
    }

    /**
     * Get the shared preference key that is used for the codec type setting.
     *
     * @param context The context to use.
     * @return The preference key that is used.
     */
    public static String getCodecTypePrefKey(Context context) {
        return context.getResources().getString(R.string.preference_key_codec_type);
    }

    /**
     * Get the currently set codec type setting.
     *
     * @param context The context to use.
     * @return The currently selected codec type as a string.
     */
    public static String getCodecTypeSetting(Context context) {
        // Used only when the key has never been stored; a stored string is returned as it is,
        // without checking it against the known codecs.
        String defaultCodecType = context.getResources().getString(
                R.string.default_codec_type);
        return getPreferences(context).getString(
                getCodecTypePrefKey(context), defaultCodecType);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Set the currently selected codec type setting.
     *
     * @param context        The context to use.
     * @param codecTypeValue The new codec type.
     */
    public static void putCodecTypeSetting(Context context, String codecTypeValue) {
        // Written with apply(), so the new value can be read at once while the disk write happens
        // in the background.
        getPreferencesEditor(context).putString(getCodecTypePrefKey(context), codecTypeValue).apply();
    }
}
