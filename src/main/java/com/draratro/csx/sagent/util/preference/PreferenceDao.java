/*
 * Reads and writes single typed values in one SharedPreferences file, opened in private mode under
 * the given name. Every call fetches the SharedPreferences from the Context anew, and all getters
 * and setters are synchronized on the DAO. With a null Context, getters return the caller's
 * default and setters store nothing.
 */
package com.draratro.csx.sagent.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceDao {
    private String mName;

    private Context mContext;

    public PreferenceDao(final String name, final Context context) {
        mName = name;
        mContext = context;
    }

    /**
     * Returns null when no Context was given, and callers treat that as having no stored data.
     */
    private SharedPreferences readPreferences() {
        if (mContext != null) {
            return mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Opens the same file as readPreferences. Writes go through its Editor.
     */
    private SharedPreferences writePreferences() {
        if (mContext != null) {
            return mContext.getSharedPreferences(mName, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Returns the stored value, or defaultValue when the key is absent or no Context exists.
     * Example: getBoolean("k", true) on an empty file gives true.
     */
    public synchronized boolean getBoolean(final String key, final boolean defaultValue) {
        final SharedPreferences pref = readPreferences();
        if (pref == null) {
            return defaultValue;
        }
        return pref.getBoolean(key, defaultValue);
    }

    public synchronized float getFloat(final String key, final float defaultValue) {
        final SharedPreferences pref = readPreferences();
        if (pref == null) {
            return defaultValue;
        }
        return pref.getFloat(key, defaultValue);
    }

    public synchronized int getInt(final String key, final int defaultValue) {
        final SharedPreferences pref = readPreferences();
        if (pref == null) {
            return defaultValue;
        }
        return pref.getInt(key, defaultValue);
    }

    public synchronized long getLong(final String key, final long defaultValue) {
        final SharedPreferences pref = readPreferences();
        if (pref == null) {
            return defaultValue;
        }
        return pref.getLong(key, defaultValue);
    }

    public synchronized String getString(final String key, final String defaultValue) {
        final SharedPreferences pref = readPreferences();
        if (pref == null) {
            return defaultValue;
        }
        return pref.getString(key, defaultValue);
    }

    public synchronized void setBoolean(final String key, final boolean value) {
        final SharedPreferences pref = writePreferences();
        if (pref == null) {
            return;
        }
        // Each setter opens its own Editor and commits exactly one key.
        final SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, so a setter called on the main thread
        // blocks it for the disk write.
        editor.commit();
    }

    public synchronized void setFloat(final String key, final float value) {
        final SharedPreferences pref = writePreferences();
        if (pref == null) {
            return;
        }
        final SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public synchronized void setInt(final String key, final int value) {
        final SharedPreferences pref = writePreferences();
        if (pref == null) {
            return;
        }
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public synchronized void setLong(final String key, final long value) {
        final SharedPreferences pref = writePreferences();
        if (pref == null) {
            return;
        }
        final SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * SharedPreferences treats putString with a null value as removing the key, so a later
     * getString returns the caller's default.
     */
    public synchronized void setString(final String key, final String value) {
        final SharedPreferences pref = writePreferences();
        if (pref == null) {
            return;
        }
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
