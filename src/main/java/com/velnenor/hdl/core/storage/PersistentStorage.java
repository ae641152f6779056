package com.velnenor.hdl.core.storage;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Interface for persistent storage of KV-type.
 */
public interface PersistentStorage {
    /**
     * Removes a value from the storage.
     *
     * @param key Key of the value to remove.
     */
    void clear(String key);

    /**
     * Checks if a key exists in persistent storage
     *
     * @param key The name of the preference to check.
     *
     * @return True if the storage contains a preference with the given name.
     */
    boolean contains(String key);

    /**
     * Retrieve a boolean value from persistent storage.
     *
     * @param key Key for the requested value.
     * @param defaultValue Value to use if the provided key does not exist in the persistent
     *                     storage.
     *
     * @return the persistent value associated with key, or defValue if no mapping of the desired
     * type exists
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Retrieve an int value from persistent storage.
     *
     * @param key Key for the requested value.
     * @param defaultValue Value to use if the provided key does not exist in the persistent
     *                     storage.
     *
     * @return the persistent value associated with key, or defValue if no mapping of the desired
     * type exists
     */
    int getInt(String key, int defaultValue);

    /**
     * Retrieve an int value from persistent storage.
     *
     * @param key Key for the requested value.
     * @param resId The resource identifier of the default value to use, from the application's
     *              package.
     *
     * @return the persistent value associated with key, or defValue if no mapping of the desired
     * type exists
     */
    int getIntWithResourceDefault(String key, int resId);

    /**
     * Retrieve a long value from persistent storage.
     *
     * @param key Key for the requested value.
     * @param defaultValue Value to use if the provided key does not exist in the persistent
     *                     storage.
     *
     * @return the persistent value associated with key, or defValue if no mapping of the desired
     * type exists
     */
    long getLong(String key, long defaultValue);

    /**
     * Retrieve a String value from persistent storage.
     *
     * @param key Key for the requested value.
     * @param resId The resource identifier of the default value to use, from the application's
     *              package.
     *
     * @return the persistent value associated with key, or defValue if no mapping of the desired
     * type exists
     */
    String getString(String key, int resId);

    /**
     * Retrieve a String value from persistent storage.
     *
     * @param key Key for the requested value.
     * @param defaultValue Value to use if the provided key does not exist in the persistent
     *                     storage.
     *
     * @return the persistent value associated with key, or defValue if no mapping of the desired
     * type exists
     */
    String getString(String key, String defaultValue);

    /**
     * Retrieve a set of String values from the preferences. Note that you <em>must not</em> modify
     * the set instance returned by this call. The consistency of the stored data is not guaranteed
     * if you do, nor is your ability to modify the instance at all.
     *
     * @param key Key for the requested value.
     * @param defaultValues Value to use if the provided key does not exist in the persistent
     *                      storage.
     *
     * @return the persistent value associated with key, or defValue if no mapping of the desired
     * type exists
     */
    Set<String> getStringSet(String key, Set<String> defaultValues);

    /**
     * Saves a boolean value to persistent storage.
     *
     * @param key Key for the value to store in persistent storage.
     * @param value The new value for the preference.
     */
    void putBoolean(String key, boolean value);

    /**
     * Saves a int value to persistent storage.
     *
     * @param key Key for the value to store in persistent storage.
     * @param value The new value for the preference.
     */
    void putInt(String key, int value);

    /**
     * Saves a long value to persistent storage.
     *
     * @param key Key for the value to store in persistent storage.
     * @param value The new value for the preference.
     */
    void putLong(String key, long value);

    /**
     * Saves a String value to persistent storage.
     *
     * @param key Key for the value to store in persistent storage.
     * @param value The new value for the preference.
     */
    void putString(String key, String value);

    /**
     * Saves a Set if String values to persistent storage.
     *
     * @param key Key for the value to store in persistent storage.
     * @param value The new value for the preference.
     */
    void putStringSet(String key, Set<String> value);

    /**
     * Registers a callback to be invoked when a key in the storage have been changed.
     *
     * @param listener The listener that should be notified.
     */
    void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    /**
     * Unregisters a callback to be invoked when a key in the storage have been changed.
     *
     * @param listener The listener that should be notified.
     */
    void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
}
