package jp.co.draratro.agent.kizi.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.util.LanguageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to store and read the manually set areas.
 */
public final class AreaPreferences {
    /**
     * Instantiates a new area preferences.
     */
    private AreaPreferences() {

    }

    /**
     * En : Store preferences value that is the location information of the area set manually.
     *
     * @param context the context
     * @param location the location to put in front of the stored list
     */
    public static void saveAreaManual(final Context context, final String location) {
        sLogger.info("setAreaManual location = " + location);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String pref = sp.getString("prefkey_area_manual", "");
        StringBuilder ptStr = new StringBuilder();

        if (pref != null && !pref.isEmpty()) {
            ptStr.append(pref);
            // Removing the location first, then collapsing ";;" into ";", keeps the stored list
            // free of duplicates so the new entry appears once. The replace is a plain substring
            // match, so a stored entry that contains the new location as part of its text is cut
            // down too.
            ptStr = new StringBuilder(ptStr.toString()
                                                   .replace(location, "")
                                                   .replace(";" + ";", ";"));

            // After the removal a leading or trailing separator can remain. Stripping it here
            // keeps the count below from treating an empty entry as real.
            if (ptStr.toString()
                     .startsWith(";")) {
                ptStr = new StringBuilder(ptStr.toString()
                                                       .substring(";".length()));
            }

            if (ptStr.toString()
                     .endsWith(";")) {
                ptStr = new StringBuilder(ptStr.substring(0, ptStr.length()
                        - ";".length()));
            }

            // The loop looks for the fourth ";" in the old list. When it is found, everything from
            // it on is dropped, so four old entries remain; together with the new one that makes
            // at most five.
            int stXP = -1;

            // Keep at most four of the previous entries.
            for (int i = 0; i < 4; i++) {
                stXP = ptStr.indexOf(";", stXP + 1);

                if (stXP == -1) {
                    break;
                }
            }

            // A stXP of -1 means fewer than four separators exist, so the whole old list is kept.
            // For example, with "a;b;c;d;e" the fourth ";" is at index 7 and "a;b;c;d" is kept.
            ptStr = new StringBuilder(stXP > 0 ? ptStr.substring(0, stXP) : ptStr.toString());
            // The separator is added only when old entries exist, so the first save stores just
            // the location with no ";".
            ptStr.insert(0, ";");
        }

        // The newest location always goes first, and getAreaManualFields reads only the first
        // entry.
        ptStr.insert(0, location);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("prefkey_area_manual", ptStr.toString());
        // commit() writes synchronously and blocks the calling thread until the preference file is
        // written.
        editor.commit();
    }

    /**
     * Load area manual list.
     *
     * @param context the context
     * @return the area manual list
     */
    public static String[] loadAreaManualList(final Context context) {
        String[] areaManualList = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // If nothing has been saved yet, the localized default string is returned instead of an
        // empty list, so the result is null only when the stored or default value is empty.
        String pref = sp.getString("prefkey_area_manual",
                LanguageUtils.getLocalizedString(context,
                        AppResource.StringRes.sagent_setting_loc_default
                )
        );
        sLogger.info("getAreaManual ret=" + pref);

        // Entries are separated by ";". String.split drops trailing empty strings, so a trailing
        // ";" adds no empty entry.
        if (!pref.isEmpty()) {
            areaManualList = pref.split(";");
        }

        return areaManualList;
    }

    /**
     * En : Gets the spanning information of select area.
     * Ja : 選択済みの地域の連結情報を取得する
     *
     * @param context the context
     * @return the area manual
     */
    static String[] getAreaManualFields(final Context context) {
        String[] fields = null;
        String[] arr = loadAreaManualList(context);

        if (arr != null && arr.length > 0) {
            String at0 = arr[0];
            // The first (newest) entry holds a name and a detail joined by the literal text
            // "[KEY]". The brackets are escaped so split matches them literally and not as a regex
            // class.
            fields = at0.split("\\[KEY]");
        }

        return fields;
    }

    /**
     * En : Gets the Name of area that is , selected in the shared preferences .
     * Ja : 共有プリファレンスの、選択済み地域の名前を取得する。
     *
     * @param context the context
     * @return the area name
     */
    public static String getAreaName(final Context context) {
        String ret = null;
        String[] fields = getAreaManualFields(context);

        // An entry without "[KEY]" still yields one field, so the name is the whole entry. The
        // no-info string is used only when nothing is stored.
        if (fields != null && fields.length > 0) {
            ret = fields[0];
        } else {
            ret = context.getString(AppResource.StringRes.sagent_setting_no_info);
        }

        return ret;
    }

    /**
     * En : Gets the detail of area that is , selected in the shared preferences .
     * Ja : 共有プリファレンスの、選択済み地域の詳細情報を取得する
     *
     * @param context the context
     * @return the String detail of area
     */
    public static String getAreaDetail(final Context context) {
        String ret = "";
        String[] fields = getAreaManualFields(context);

        // The detail is empty when the entry has no "[KEY]" part.
        if (fields != null && fields.length > 1) {
            ret = fields[1];
        }

        return ret;
    }

    /** sLogger. */
    private static final Logger sLogger = LoggerFactory.getLogger(AreaPreferences.class);
}
