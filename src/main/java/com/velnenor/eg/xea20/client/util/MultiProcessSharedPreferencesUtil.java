/*
 * Static helpers that read and write single preference values through the multi-process provider's
 * content URI. Each helper passes the key either as the query or delete selection or as the insert
 * ContentValues key. Reads fall back to the caller's default when the resolver returns no cursor
 * or an empty one. resetAllLocationInfo writes zeros and empty addresses under the home and office
 * keys. Observers registered on the provider URI hear per-key change notifications.
 */
package com.velnenor.eg.xea20.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.velnenor.eg.xea20.R;
import com.velnenor.eg.xea20.module.util.EgfwLog;

public class MultiProcessSharedPreferencesUtil {
    /**
     * Values written by resetAllLocationInfo to clear stored addresses and coordinates.
     */
    public static final String EMPTY_ADDRESS = "";
    public static final long DEFAULT_LATITUDE_ZERO = 0;
    public static final long DEFAULT_LONGITUDE_ZERO = 0;

    /**
     * Column positions that match the provider's cursor layout of key first, then value.
     */
    private static final int INDEX_KEY = 0;
    private static final int INDEX_VALUE = 1;
    private static final Class TAG = MultiProcessSharedPreferencesUtil.class;

    private MultiProcessSharedPreferencesUtil() {
    }

    /**
     * True only when the provider returned a row for the key; a null cursor counts as absent.
     */
    public static boolean contains(Context context, String key) {
        Cursor cursor = context.getContentResolver().query(MultiProcessSharedPreferencesProvider.CONTENT_URI, null, key, null, null, null);
        boolean ret = cursor != null && cursor.getCount() != 0;
        if (cursor != null) {
            cursor.close();
        }
        EgfwLog.d(TAG, "contains " + key + ": " + ret);
        return ret;
    }

    public static long getLong(Context context, String key, long defValue) {
        long value = defValue;
        Cursor cursor = context.getContentResolver().query(MultiProcessSharedPreferencesProvider.CONTENT_URI, null, key, null, null, null);
        if (cursor == null) {
            return defValue;
        }
        // Only the value column of the first row is read; with no row the default is kept and
        // logged.
        if (cursor.moveToFirst()) {
            value = cursor.getLong(INDEX_VALUE);
        }
        cursor.close();
        EgfwLog.d(TAG, "getLong " + key + ": " + value);
        return value;
    }

    public static String getString(Context context, String key, String defValue) {
        String value = defValue;
        Cursor cursor = context.getContentResolver().query(MultiProcessSharedPreferencesProvider.CONTENT_URI, null, key, null, null, null);
        if (cursor == null) {
            return defValue;
        }
        if (cursor.moveToFirst()) {
            value = cursor.getString(INDEX_VALUE);
        }
        cursor.close();
        EgfwLog.d(TAG, "getString " + key + ": " + value);
        return value;
    }

    public static void putLong(Context context, String key, long value) {
        ContentValues contentValues = new ContentValues();
        // ContentValues keeps the long as a Long, so the provider stores it with putLong.
        contentValues.put(key, value);
        context.getContentResolver().insert(MultiProcessSharedPreferencesProvider.CONTENT_URI, contentValues);
        EgfwLog.d(TAG, "putLong " + key + ": " + value);
    }

    public static void putString(Context context, String key, String value) {
        ContentValues contentValues = new ContentValues();
        // The value is kept as a String, so the provider stores it with putString.
        contentValues.put(key, value);
        context.getContentResolver().insert(MultiProcessSharedPreferencesProvider.CONTENT_URI, contentValues);
        EgfwLog.d(TAG, "putString " + key + ": " + value);
    }

    public static void remove(Context context, String key) {
        // The key goes in the selection argument, which is where the provider's delete reads it.
        context.getContentResolver().delete(MultiProcessSharedPreferencesProvider.CONTENT_URI, key, null);
        EgfwLog.d(TAG, "remove " + key);
    }

    /**
     * Each of the six writes is a separate insert, so observers receive one notification per key
     * and the reset is not a single atomic write.
     */
    public static void resetAllLocationInfo(Context context) {
        MultiProcessSharedPreferencesUtil.putLong(
                context,
                context.getString(R.string.pref_key_home_lat),
                DEFAULT_LATITUDE_ZERO);
        MultiProcessSharedPreferencesUtil.putLong(
                context,
                context.getString(R.string.pref_key_home_lng),
                DEFAULT_LONGITUDE_ZERO);
        MultiProcessSharedPreferencesUtil.putString(
                context,
                context.getString(R.string.pref_key_home_address),
                EMPTY_ADDRESS);

        MultiProcessSharedPreferencesUtil.putLong(
                context,
                context.getString(R.string.pref_key_office_lat),
                DEFAULT_LATITUDE_ZERO);
        MultiProcessSharedPreferencesUtil.putLong(
                context,
                context.getString(R.string.pref_key_office_lng),
                DEFAULT_LONGITUDE_ZERO);
        MultiProcessSharedPreferencesUtil.putString(
                context,
                context.getString(R.string.pref_key_office_address),
                EMPTY_ADDRESS);
    }

    public static void registerObserver(Context context, ContentObserver o) {
        // notifyForDescendants is true so that the per-key URIs the provider notifies, the content
        // URI plus "/" and the key, reach this observer.
        context.getContentResolver().registerContentObserver(MultiProcessSharedPreferencesProvider.CONTENT_URI, true, o);
    }

    public static void unregisterObserver(Context context, ContentObserver o) {
        context.getContentResolver().unregisterContentObserver(o);
    }
}
