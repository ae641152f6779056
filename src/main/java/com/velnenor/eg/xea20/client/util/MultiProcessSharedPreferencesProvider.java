/*
 * Content provider that shares one SharedPreferences file with other processes through key-based
 * insert, query and delete. For query and delete the key travels in the selection argument; for
 * insert the ContentValues keys are the preference keys. Each change notifies an observer URI made
 * from the request URI plus "/" and the key. The preferences handle is opened in onCreate and used
 * by every operation. update changes nothing and returns 0, and getType returns null.
 */
package com.velnenor.eg.xea20.client.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

/**
 * Provide SharedPreferences which is usage among multi processing application.
 */
public class MultiProcessSharedPreferencesProvider extends ContentProvider {

    private static final String PREFS_NAME = "com.velnenor.eg.xea20.multiprocess_prefs";
    private static final String COLUMN_NAME_KEY = "key";
    private static final String COLUMN_NAME_VALUE = "value";
    public static final String AUTORITY = "com.velnenor.eg.xea20.client.util"
            + ".MultiProcessSharedPreferencesProvider";

    /**
     * Caller of this provider, you could use this content uri when call insert, delete, and query.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTORITY);

    /**
     * Opened once in onCreate; every read and write goes through this handle.
     */
    private SharedPreferences mSharedPrefs;

    /**
     * Query a SharedPreferences value.
     *
     * @param sharedPref  to query.
     * @param key         of the preference value to query.
     * @return String, int, long...etc types correspond to the underlying stored data in preference.
     */
    private Object getPreferenceValue(SharedPreferences sharedPref, String key) {
        // Returns null when the key is absent, which makes query return an empty cursor. The
        // stored value's class selects the matching typed getter. Boolean values come back as the
        // strings "true" or "false". A type not listed here, such as a string set, is returned as
        // getAll produced it.
        Object value = null;
        Map<String, ?> prefs = sharedPref.getAll();
        if (prefs.containsKey(key)) {
            value = prefs.get(key);
            if (value.getClass().equals(String.class)) {
                value = sharedPref.getString(key, null);
            } else if (value.getClass().equals(Integer.class)) {
                value = sharedPref.getInt(key, 0);
            } else if (value.getClass().equals(Long.class)) {
                value = sharedPref.getLong(key, 0);
            } else if (value.getClass().equals(Float.class)) {
                value = sharedPref.getFloat(key, 0);
            } else if (value.getClass().equals(Boolean.class)) {
                value = String.valueOf(sharedPref.getBoolean(key, false));
            }
        }
        return value;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        // The selection holds the key to remove. apply changes the in-memory preferences at once
        // and writes to disk asynchronously.
        editor.remove(selection);
        editor.apply();
        // For a key k, observers see the request URI followed by "/k", which reaches observers
        // registered for descendants of CONTENT_URI.
        getContext().getContentResolver().notifyChange(Uri.parse(uri + "/" + selection), null);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        // Only String, Integer, Long, Float and Boolean values are stored. A value of any other
        // type is skipped without error, yet its key still gets a change notification below.
        for (Map.Entry<String, Object> entry: values.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value.getClass().equals(String.class)) {
                editor.putString(key, (String)value);
            } else if (value.getClass().equals(Integer.class)) {
                editor.putInt(key, (Integer) value);
            } else if (value.getClass().equals(Long.class)) {
                editor.putLong(key, (Long) value);
            } else if (value.getClass().equals(Float.class)) {
                editor.putFloat(key, (Float) value);
            } else if (value.getClass().equals(Boolean.class)) {
                editor.putBoolean(key, (Boolean) value);
            }
        }
        editor.apply();
        // Notifications are sent after apply, so an observer that re-queries through this provider
        // reads the new in-memory values.
        for (Map.Entry<String, Object> entry: values.valueSet()) {
            getContext().getContentResolver().notifyChange(Uri.parse(uri + "/" + entry.getKey()), null);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        mSharedPrefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The prefs are opened with MODE_PRIVATE, so this provider mediates all cross-process
        // access.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The cursor always has key and value columns. It holds one row when the key exists and no
        // rows otherwise.
        MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_NAME_KEY, COLUMN_NAME_VALUE});
        Object value = getPreferenceValue(mSharedPrefs, selection);
        if (value == null) {
            return cursor;
        }

        MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
        rowBuilder.add(COLUMN_NAME_KEY, selection);
        rowBuilder.add(COLUMN_NAME_VALUE, value);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
