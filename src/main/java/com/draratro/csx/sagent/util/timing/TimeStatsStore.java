/*
 * Keeps a rolling history of up to ten request durations and publishes their average through a
 * content provider. setConfig must run first; until a content URI is set, recordDuration does
 * nothing. For each duration the history comes from an in-memory cache or, on first use of a key,
 * from the provider, is updated, then written back as two rows: the serialized history under the
 * key with a _work suffix and the average under the plain key.
 */
package com.draratro.csx.sagent.util.timing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public final class TimeStatsStore {
	private static Context context;
	private static String requestKey = "time_client_req2return";
	private static Uri contentUri;
	/**
	 * Last serialized history per key, created on the first recording; it spares a provider query
	 * on later calls.
	 */
	private static Map<String, String> timeHistories;

	public static void setConfig(Context context, Uri contentUri, String requestKey) {
		TimeStatsStore.context = context;
		TimeStatsStore.contentUri = contentUri;
		TimeStatsStore.requestKey = requestKey;
	}

	public static void recordDuration(long durationMilliSec) {
		if (contentUri == null)
			return;
		if (timeHistories == null) {
			timeHistories = new HashMap<String, String>();
		}

		DurationHistory durationHistory;
		if (timeHistories.containsKey(requestKey)) {
			durationHistory = deserializeHistory(timeHistories.get(requestKey));
		} else {
			String json = queryStoredValue(context, requestKey);
			durationHistory = deserializeHistory(json);
		}
		durationHistory.durations.addLast(durationMilliSec);
		// Once more than ten are held the oldest is removed, so an eleventh duration drops the
		// first and ten remain.
		if (durationHistory.durations.size() > 10) {
			durationHistory.durations.remove(0);
		}
		double sum = 0;
		for (int i = 0; i < durationHistory.durations.size(); ++i) {
			sum += durationHistory.durations.get(i);
		}
		// The list always holds the value just added, so the divisor is at least 1; the mean is
		// truncated, e.g. 100 and 101 give 100.5, stored as 100.
		long aveDurationMilliSec = (long) (sum / durationHistory.durations.size());

		String newValue = serializeHistory(durationHistory);
		upsertValues(context, requestKey, newValue, aveDurationMilliSec);
		// The cache is updated only after both provider writes have been issued.
		timeHistories.put(requestKey, newValue);
	}

	private static DurationHistory deserializeHistory(String json) {
		DurationHistory durationHistory = SAgentSerializers.createCharacterBasedSerializer(
				SerializationFormat.SIMPLEJSON_1).deserialize(json, DurationHistory.class);
		// A null result from the serializer becomes an empty history, so the caller can always
		// append.
		if (durationHistory == null) {
			durationHistory = new DurationHistory();
		}
		return durationHistory;
	}

	private static String serializeHistory(DurationHistory durationHistory) {
		return SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1)
				.serializeToString(durationHistory);
	}

	/**
	 * Each row is written update-first: when no row matches the key, the same values plus key and
	 * initval are inserted.
	 */
	private static void upsertValues(Context context, String key, String values, long aveDurationMilliSec) {

		String[] whereArgs;
		String where;

		int rows;
		ContentValues cv;

		where = "key = ?";
		whereArgs = new String[] { key + "_work" };
		cv = new ContentValues();
		cv.put("value", values);
		rows = context.getContentResolver().update(contentUri, cv, where, whereArgs);
		if (rows == 0) {
			// 更新件数０件の場合には、新規に登録する
			cv.put("key", key + "_work");
			cv.put("initval", "");
			context.getContentResolver().insert(contentUri, cv);
		}
		cv = new ContentValues();
		whereArgs = new String[] { key };
		cv.put("value", Long.toString(aveDurationMilliSec));
		rows = context.getContentResolver().update(contentUri, cv, where, whereArgs);
		if (rows == 0) {
			// 更新件数０件の場合には、新規に登録する
			cv.put("key", key);
			// The average row gets a numeric initval of 0, while the history row gets an empty
			// string.
			cv.put("initval", 0);
			context.getContentResolver().insert(contentUri, cv);
		}
	}

	private static String queryStoredValue(Context context, String key) {
		String json = "";
		String[] whereArgs = null;
		String where;
		String[] columns = null;
		columns = new String[] { "value" };
		where = "key = ?";
		whereArgs = new String[] { key + "_work" };
		Cursor cursor = context.getContentResolver().query(contentUri, columns, where, whereArgs, null);
		// If several rows match, the last one read is kept; with no match the initial empty string
		// is returned.
		while (cursor.moveToNext()) {
			json = cursor.getString(0);
		}
		cursor.close();
		return json;
	}

	private static class DurationHistory {
		private LinkedList<Long> durations;

		DurationHistory() {
			durations = new LinkedList<Long>();
		}
	}
}
