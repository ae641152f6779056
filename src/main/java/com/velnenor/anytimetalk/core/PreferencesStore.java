/*
 * Stores long values in a private SharedPreferences file under keys of the form prefix + ":" +
 * key, so a group of entries sharing a prefix can be removed together. Each method is synchronized
 * on the instance. Writes use apply(), which updates the in-memory values at once and writes to
 * disk in the background.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.SharedPreferences;

class PreferencesStore {

    protected final SharedPreferences mSharedPreferences;

    PreferencesStore(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String buildKey(String prefix, String key) {
        return prefixKey(prefix) + key;
    }

    private static String prefixKey(String prefix) {
        return prefix + ":";
    }

    synchronized void clearAll() {
        // Clears the whole file, including keys not written through this class.
        mSharedPreferences.edit().clear().apply();
    }

    synchronized long getLong(String prefix, String key) {
        // A missing key reads as 0, so a stored 0 and an absent entry look alike.
        return mSharedPreferences.getLong(buildKey(prefix, key), 0);
    }

    synchronized void remove(String prefix, String key) {
        mSharedPreferences.edit().remove(buildKey(prefix, key)).apply();
    }

    synchronized void putLong(String prefix, String key, long value) {
        mSharedPreferences.edit().putLong(buildKey(prefix, key), value).apply();
    }

    synchronized void removeWithPrefix(String prefix) {
        // Matching includes the colon, so prefix "a" removes "a:x" but leaves "ab:x".
        String prefixWithColon = prefixKey(prefix);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : mSharedPreferences.getAll().keySet()) {
            if (key.startsWith(prefixWithColon)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
