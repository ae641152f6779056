package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.hostapp.xea20.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * This class provides caller name readout text.
 */
public class ReadoutCallerNameStrings {

    public enum Pattern {
        MSG_CALLER_NAME_TALK,
        MSG_NO_CALLER_NAME_TALK,
    }

    /**
     * The map is keyed by language code only, such as "ja", "en" or "zh", so every country variant
     * of a language shares one entry.
     */
    private static HashMap<String, HashMap<Pattern, Integer>> mMap = new HashMap<String, HashMap<Pattern, Integer>>();

    static {
        {
            HashMap<Pattern, Integer> map = new HashMap<Pattern, Integer>();
            map.put(Pattern.MSG_CALLER_NAME_TALK, R.string.mlc_strings_caller_name_ja_txt);
            map.put(Pattern.MSG_NO_CALLER_NAME_TALK, R.string.mlc_strings_caller_name_not_reg_ja_txt);
            mMap.put(Locale.JAPANESE.getLanguage(), map);
        }
        {
            HashMap<Pattern, Integer> map = new HashMap<Pattern, Integer>();
            map.put(Pattern.MSG_CALLER_NAME_TALK, R.string.mlc_strings_caller_name_en_txt);
            map.put(Pattern.MSG_NO_CALLER_NAME_TALK, R.string.mlc_strings_caller_name_not_reg_en_txt);
            mMap.put(Locale.ENGLISH.getLanguage(), map);
        }
        {
            HashMap<Pattern, Integer> map = new HashMap<Pattern, Integer>();
            map.put(Pattern.MSG_CALLER_NAME_TALK, R.string.mlc_strings_caller_name_zh_txt);
            map.put(Pattern.MSG_NO_CALLER_NAME_TALK, R.string.mlc_strings_caller_name_not_reg_zh_txt);
            mMap.put(Locale.CHINESE.getLanguage(), map);
        }
    }

    /**
     * Returns text for caller name readout.
     * @param context the context
     * @param locale the locale
     * @param name caller name
     * @return text of caller name readout
     */
    public static String getReadoutText(Context context, Locale locale, String name) {
        // Only the language of the locale is compared, so zh_TW and zh_CN both get the Chinese
        // strings.
        HashMap<Pattern, Integer> map = mMap.get(locale.getLanguage());
        if (map == null) {
            // Any language that is not mapped falls back to English, so map is never null past
            // this point.
            map = mMap.get(Locale.ENGLISH.getLanguage());
        }
        // The named pattern must contain the literal "{NAME}" token; a null or empty name uses the
        // no-name string instead.
        return isValid(name)
                ? context.getString(map.get(Pattern.MSG_CALLER_NAME_TALK)).replace("{NAME}", name)
                : context.getString(map.get(Pattern.MSG_NO_CALLER_NAME_TALK));
    }

    /**
     * Returns true if specified String is not null nor empty.
     * @param name string to verify
     * @return true if given string is valid (not null nor empty)
     */
    private static boolean isValid(String name) {
        return name != null && name.isEmpty() == false;
    }
}
