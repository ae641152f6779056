/*
 * Stores one access id string per work room path in a private preferences file. Writes use
 * apply(), and every accessor is synchronized on the instance.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.SharedPreferences;

class LocalAccessStore {

    private static final String LOG_TAG = "an";

    private final SharedPreferences mSharedPreferences;

    LocalAccessStore(Context context) {
        mSharedPreferences = context.getSharedPreferences("com.velnenor.anytimetalk.core_my_access_id", Context.MODE_PRIVATE);
    }

    /**
     * Returns the path unchanged; all four accessors route through it, so they agree on the key.
     */
    private static String normalizeKey(String workRoomPath) {
        return workRoomPath;
    }

    synchronized void clearAll() {
        mSharedPreferences.edit().clear().apply();
    }

    synchronized void setAccessId(String workRoomPath, String accessId) {
        mSharedPreferences.edit().putString(normalizeKey(workRoomPath), accessId).apply();
    }

    synchronized String getAccessId(String workRoomPath) {
        // Null when no access id has been stored for this path.
        return mSharedPreferences.getString(normalizeKey(workRoomPath), null);
    }

    synchronized void removeAccessId(String workRoomPath) {
        mSharedPreferences.edit().remove(normalizeKey(workRoomPath)).apply();
    }

}
