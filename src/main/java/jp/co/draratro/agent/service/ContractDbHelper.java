/*
 * Manages the key/value rows of the "contract" table, where each row holds a key, a value and an
 * initial value, all stored as text. insertDefaults seeds a fresh table with every key for a given
 * version. upgrade moves an existing table forward: it rewrites api_version, then inserts the rows
 * for keys that later versions introduced. Both methods build their rows through intValues or
 * stringValues, so integers are stored as decimal strings alongside plain strings.
 */
package jp.co.draratro.agent.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Preconditions;

public final class ContractDbHelper {

    /**
     * Returns the row count from the last update it ran. For old 1 and new 4, the count comes from
     * api_version, and the steps insert reply_after_read_mode, new_version_available,
     * plugin_archive_name and must_download_language_data. For old 3 and new 4, the count comes
     * from resetting new_version_available, and the 3→4 rows are still inserted. For equal
     * versions, only api_version is rewritten.
     */
    public static int upgrade(SQLiteDatabase dbOut, int oldVersion, int newVersion) {
        Preconditions.checkNotNull(dbOut);

        // Update api version in all cases
        int rowsUpdated = updateValue(dbOut, "api_version", newVersion, newVersion);

        // API version 1 -> 2
        if(oldVersion == 1 && newVersion >= 2) {
            // Insert new R&R value
            dbOut.insert("contract", null, intValues("reply_after_read_mode", 1, 0));
        }
        // API version 2 -> 3
        if(oldVersion <= 2 && newVersion >= 3) {
            // The regular-update reset runs only when this 2→3 insert did not, so
            // new_version_available ends at 0 on both paths.
            dbOut.insert("contract", null, intValues("new_version_available", 0, 0));
        } else if (oldVersion < newVersion) { // Regular update
            // Reset new version flag
            rowsUpdated = updateValue(dbOut, "new_version_available", 0, 0);
        }
        // API version 3 -> 4
        if(oldVersion <= 3 && newVersion >= 4) {
            dbOut.insert("contract", null, stringValues("plugin_archive_name", "", ""));
            // An upgrade sets this flag to 1, while insertDefaults seeds it as 0.
            dbOut.insert("contract", null, intValues("must_download_language_data", 1, 0));
        }

        return rowsUpdated;
    }

    /**
     * Rewrites value and initval for an existing key and returns the number of rows matched. A
     * missing key gives 0 and nothing is inserted.
     */
    private static int updateValue(SQLiteDatabase database, String key, int value, int initValue) {
        ContentValues values = intValues(key, value, initValue);
        return database.update("contract", values, "key = ?", new String[] { key });
    }

    /**
     * Inserts one row per key and does not look for existing rows. Each timing key comes as a
     * pair: an integer average under the key, and a string sample history under the same key plus
     * "_work", the layout TimingRecorder reads and writes.
     */
    public static void insertDefaults(SQLiteDatabase dbOut,
                                      int version) {
        Preconditions.checkNotNull(dbOut);
        // Insert default values
        dbOut.insert("contract", null, intValues("api_version", version, version));
        dbOut.insert("contract", null, stringValues("language", "", ""));
        dbOut.insert("contract", null, stringValues("plugin_archive_name", "", ""));
        dbOut.insert("contract", null, intValues("must_download_language_data", 0, 0));
        dbOut.insert("contract", null, stringValues("user_name", "", ""));
        dbOut.insert("contract", null, intValues("greeting_message_all", 1, 1));
        dbOut.insert("contract", null, intValues("voice_notification_all", 1, 1));
        // Stored as the decimal text of Integer.MAX_VALUE, which has every bit but the sign bit
        // set.
        dbOut.insert("contract", null, intValues("greeting_message_flags", Integer.MAX_VALUE, Integer.MAX_VALUE));
        dbOut.insert("contract", null, stringValues("notification_app", "", ""));
        dbOut.insert("contract", null, intValues("quick_mode", 0, 0));
        dbOut.insert("contract", null, intValues("reply_after_read_mode", 0, 0));
        dbOut.insert("contract", null, intValues("new_version_available", 0, 0));

        dbOut.insert("contract", null, intValues("time_end_of_speech2resut", 0, 0));
        dbOut.insert("contract", null, stringValues("time_end_of_speech2resut_work", "", ""));
        dbOut.insert("contract", null, intValues("time_client_req2return", 0, 0));
        dbOut.insert("contract", null, stringValues("time_client_req2return_work", "", ""));
        dbOut.insert("contract", null, intValues("time_server_req2return", 0, 0));
        dbOut.insert("contract", null, stringValues("time_server_req2return_work", "", ""));

        dbOut.insert("contract", null, intValues("time_get_weather_info", 0, 0));
        dbOut.insert("contract", null, stringValues("time_get_weather_info_work", "", ""));
        dbOut.insert("contract", null, intValues("time_get_news_info", 0, 0));
        dbOut.insert("contract", null, stringValues("time_get_news_info_work", "", ""));
        dbOut.insert("contract", null, intValues("time_get_train_info", 0, 0));
        dbOut.insert("contract", null, stringValues("time_get_train_info_work", "", ""));
        dbOut.insert("contract", null, intValues("time_get_contact_info", 0, 0));
        dbOut.insert("contract", null, stringValues("time_get_contact_info_work", "", ""));
        dbOut.insert("contract", null, intValues("time_get_music_info", 0, 0));
        dbOut.insert("contract", null, stringValues("time_get_music_info_work", "", ""));
        dbOut.insert("contract", null, intValues("time_get_schedule_info", 0, 0));
        dbOut.insert("contract", null, stringValues("time_get_schedule_info_work", "", ""));
    }

    /**
     * Integers become decimal strings, for example 1 becomes "1", so they share the text columns
     * with stringValues rows.
     */
    private static ContentValues intValues(String key, int value, int initValue) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", Integer.toString(value));
        values.put("initval", Integer.toString(initValue));
        return values;
    }

    private static ContentValues stringValues(String key, String value, String initValue) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("initval", initValue);
        return values;
    }
}
