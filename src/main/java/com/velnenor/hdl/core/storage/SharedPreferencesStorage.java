/*
 * Implements the key-value storage contract on the context's default SharedPreferences. Reads go
 * straight to the preferences. Every write and removal opens its own editor and calls apply().
 * Defaults given as resource ids are looked up through the context's Resources before the
 * preference lookup. Listener registration is forwarded to the same preferences object.
 */
package com.velnenor.hdl.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * PersistentStorage implementation that uses SharedPreferences as a storage backend.
 */
public class SharedPreferencesStorage implements PersistentStorage {
    //Members
    private final Resources mRes;
    private final SharedPreferences mPrefs;

    /**
     * Constructs a SharedPreferencesStorage instance
     *
     * @param context Application context the preferences belong to
     */
    public SharedPreferencesStorage(Context context) {
        mRes = context.getResources();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
    @Override
    public void clear(String key) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following contains() already returns false, but a failed disk write is not
        // reported.
        mPrefs.edit().remove(key).apply();
    }

    @Override
    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    @Override
    public int getIntWithResourceDefault(String key, int resId) {
        // The resource is looked up on every call, even when the key is stored, so an invalid
        // resId throws Resources.NotFoundException either way.
        int value = mRes.getInteger(resId);
        return mPrefs.getInt(key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, int resId) {
        // As with the int variant, the default string is loaded from resources before the key is
        // checked.
        String value = mRes.getString(resId);
        return mPrefs.getString(key, value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        Set<String> prefs = mPrefs.getStringSet(key, defaultValues);

        // Copies the returned set, so callers may modify the result without touching the instance
        // held by SharedPreferences. A missing key with a null default gives null.
        return prefs == null ? null : new HashSet<>(prefs);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        // Each put uses a separate editor, so two consecutive puts are applied as two independent
        // commits, not one atomic change.
        mPrefs.edit().putStringSet(key, value).apply();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
