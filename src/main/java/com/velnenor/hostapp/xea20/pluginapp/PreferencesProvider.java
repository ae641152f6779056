package com.velnenor.hostapp.xea20.pluginapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements the response of the requests to the plugin app.
 *
 * This provider is used to query the preferences, specially for retrieving the progress
 * of the assistant service setup, being the only preference forwarded to the plugin app
 * for the moment.
 */
public class PreferencesProvider extends ContentProvider {

    /*
     * key and value definition, they become columns names of the cursor.
     */
    private static final String COLUMN_NAME_KEY = "key";
    private static final String COLUMN_NAME_VALUE = "value";

    /**
     * Only keys in this list are ever returned. The list is filled in onCreate.
     */
    ArrayList<String> mWhiteList = new ArrayList<String>();

    /**
     * creates and fills the cursor with the requested key and its value, if the value was found.
     */
    private Cursor createCursor(Uri uri, String selection) {
        MatrixCursor resultCursor = new MatrixCursor(new String[]{COLUMN_NAME_KEY,COLUMN_NAME_VALUE});
        if (selection != null) {
            // The selection must start with "key". A null selection yields an empty cursor.
            if(!selection.startsWith(COLUMN_NAME_KEY)) {
                return resultCursor;
            }

            // Example: "key = 'abc'" gives abc.
            String key = getKeyFromSelection(selection);
            if(key == null) {
                return resultCursor;
            }

            if(!mWhiteList.contains(key)) {
                return resultCursor;
            }

            SharedPreferences preferences = PreferenceManager.
                    getDefaultSharedPreferences(getContext());
            Object value = getPreferenceValue(preferences, key);
            if (value == null) {
                return resultCursor;
            }
            MatrixCursor.RowBuilder row = resultCursor.newRow();
            row.add(COLUMN_NAME_KEY, key);
            // A match yields at most one row. Every miss returns an empty cursor, not null.
            row.add(COLUMN_NAME_VALUE, value);
        }
        return resultCursor;
    }

    /**
     * return null if the selection was not of an expected format, e.g.
     *  key='value'  or  key = 'value'
     */
    private String getKeyFromSelection(String selection) {
        // Any second '=' gives more than two parts, so the selection is rejected.
        String[] keyValueSplit = selection.split("=");
        if(keyValueSplit.length != 2) {
            return null;
        }
        if (!keyValueSplit[0].trim().equals(COLUMN_NAME_KEY)) {
            return null;
        }

        // Only one leading and one trailing quote, with surrounding spaces, are stripped. Without
        // quotes, the text is used as-is, including any spaces.
        String key = keyValueSplit[1].replaceAll("^[ ]*'", "");
        key = key.replaceAll("'[ ]*$", "");
        return key;
    }

    /**
     * Returns the value for the specified key in the SharedPreferences.
     * getAll is used because getString etc. throw if the value doesn't have the expected type.
     *
     * @param sharedPrefs Preferences object to search through.
     * @param key The key representing the value of interest.
     * @return typed preference value
     */
    private Object getPreferenceValue(SharedPreferences sharedPrefs, String key) {
        Map<String, ?> allPrefs = sharedPrefs.getAll();
        Object preferenceValue = null;
        boolean keyIsMissing = !allPrefs.containsKey(key);
        if (keyIsMissing) {
            return preferenceValue;
        }

        preferenceValue = allPrefs.get(key);

        // A key stored with a null value makes getClass throw here.
        if (preferenceValue.getClass().equals(String.class)) {
            return sharedPrefs.getString(key, null);
        } else if (preferenceValue.getClass().equals(Integer.class)) {
            return sharedPrefs.getInt(key, 0);
        } else if (preferenceValue.getClass().equals(Long.class)) {
            return sharedPrefs.getLong(key, 0);
        } else if(preferenceValue.getClass().equals(Float.class)) {
            return sharedPrefs.getFloat(key, 0);
        } else if (preferenceValue.getClass().equals(Boolean.class)) {
            // Booleans are returned as "true" or "false" text. Other types keep their own type.
            return String.valueOf(sharedPrefs.getBoolean(key, false));
        }

        // Types not matched above, such as string sets, are returned as read from getAll.
        return preferenceValue;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        mWhiteList.add(getContext().getString(R.string.voice_assistant_setup_progress_preference_key));
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor myCursor = createCursor(uri, selection);
        return myCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
