/*
 * Keeps a rolling history of durations per key. recordDuration loads a key's history from a static
 * in-memory cache or, on a miss, from the provider's "_work" row. It then appends the sample,
 * trims to ten, and writes back both the serialized history and the truncated average.
 * saveToProvider writes by update first, then inserts when no row matched. resetAll clears nine
 * fixed keys and empties the cache. All state is static, and the cache is created lazily.
 */
package jp.co.draratro.agent.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A helper class for recording and processing simple serializable time data for stats.
 *
 * <p>
 * The recorded samples are stored in the preferences provider under the key with a "_work" suffix.
 * Their average is stored under the key itself.
 */
public final class TimingRecorder {
    /**
     * Maps a key to its serialized history. It stays null until the first recordDuration and is
     * emptied by resetAll.
     */
    private static Map<String, String> cache = null;

    private static String serialize(TimingHistory timingHistory) {
        // Uses the same SIMPLEJSON_1 format that deserialize reads, so stored histories
        // round-trip.
        SerializationFormat mFormat = SerializationFormat.SIMPLEJSON_1;
        StreamSerializer streamSerializer = (StreamSerializer) SAgentSerializers.createSerializer(mFormat);
        return streamSerializer.serializeToString(timingHistory);
    }

    public static void recordDuration(Context context, String key, long dt) {
        if (cache == null) {
            cache = new HashMap<String, String>();
        }

        String rawData;
        // Load or generate stored history
        if (cache.containsKey(key)) {
            rawData = cache.get(key);
        } else {
            // A cache miss costs one provider query and yields "" when no "_work" row exists.
            rawData = loadWorkValue(context, key);
        }
        TimingHistory sh = deserialize(rawData);

        // Save history point, keeping the last 10 samples
        sh.samples.addLast(dt);
        // Only one sample is added per call, so at most one is dropped. The 11th sample pushes out
        // the oldest, leaving 10.
        if (sh.samples.size() > 10) {
            sh.samples.remove(0);
        }

        // Calculate average value
        double sum = 0d;
        for (int i = 0; i < sh.samples.size(); i++) {
            sum += sh.samples.get(i);
        }
        // The list holds at least the sample just added, so the divisor is never zero.
        sum /= sh.samples.size();

        rawData = serialize(sh);
        // The (long) cast truncates the average, so samples 100 and 101 give 100.5, stored as 100.
        saveToProvider(context, key, rawData, (long) sum);
        // Cached after the provider write, so the next call for this key skips the query.
        cache.put(key, rawData);
    }

    private static void saveToProvider(Context context, String key, String data, long dt) {
        final Uri pref = SmartEarUris.PreferencesUriFactory.getPreferencesUri(context);
        // If provider entry with given key_work not present, insert new one
        String[] selectionArgs = new String[] { key + "_work" };
        ContentValues values = new ContentValues();
        values.put("value", data);
        // The update sets only value. When no row matches, the same ContentValues gains key and an
        // empty initval and is inserted.
        if (context.getContentResolver().update(pref, values, "key = ?", selectionArgs) == 0) {
            values.put("key", key + "_work");
            values.put("initval", "");
            context.getContentResolver().insert(pref, values);
        }

        // If provider entry with given key is not present, insert new one
        values = new ContentValues();
        selectionArgs = new String[] { key };
        values.put("value", Long.toString(dt));
        if (context.getContentResolver().update(pref, values, "key = ?", selectionArgs) == 0) {
            values.put("key", key);
            // The average row gets initval 0, while the "_work" row above gets "".
            values.put("initval", 0);
            context.getContentResolver().insert(pref, values);
        }
    }


    /**
     * These are the same nine timing keys that ContractDbHelper.insertDefaults seeds. Each gets an
     * empty history and an average of 0.
     */
    public static void resetAll(Context context) {
        String items[] = {
                "time_end_of_speech2resut",
                "time_client_req2return",
                "time_server_req2return",
                "time_get_weather_info",
                "time_get_news_info",
                "time_get_train_info",
                "time_get_contact_info",
                "time_get_music_info",
                "time_get_schedule_info"
        };
        for (String item :
                items) {
            saveToProvider(context, item, "", 0l);
        }
        // Clearing the cache makes the next recordDuration reload the now-empty "_work" row
        // instead of an old cached history.
        if (cache != null) {
            cache.clear();
        }
    }

    private static TimingHistory deserialize(String timingHistory) {
        TimingHistory timingHistoryObj =
                SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1).deserialize(timingHistory, TimingHistory.class);
        // If the serializer yields null, recording starts from an empty history.
        if (timingHistoryObj != null) {
            return timingHistoryObj;
        } else {
            return new TimingHistory();
        }
    }

    private static String loadWorkValue(Context context, String key) {
        String projection[] = { "value" };
        Uri pref = SmartEarUris.PreferencesUriFactory.getPreferencesUri(context);
        String selection = "key = ?";
        String[] selectionArgs = { key + "_work" };
        Cursor cur = context.getContentResolver().query(pref, projection, selection, selectionArgs, null);
        String value = "";
        // If several rows match, the last one read wins. With none, the result is "".
        while (cur.moveToNext()) {
            value = cur.getString(0 /* column 0 */);
        }
        cur.close();
        return value;
    }

    /**
     * Holds the samples oldest first, and is the object serialized into the "_work" row.
     */
    private static class TimingHistory {
        private LinkedList<Long> samples = new LinkedList<>();

        TimingHistory() {}
    }
}
