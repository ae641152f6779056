/*
 * Keeps a per-room mapping from user id to a small integer guest id in a private preferences file.
 * Keys are the room key, a colon, and the user id. Ids are handed out from 1 up to one below
 * maxGuestId, and the lowest unused id comes first. Every public method is synchronized, so each
 * lookup and the write that follows it happen under the same lock.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GuestIdRegistry {

    private static final String LOG_TAG = "ac";

    private final SharedPreferences mSharedPreferences;

    /**
     * Exclusive upper bound, so with the default of 5 only ids 1 through 4 can be assigned.
     */
    private int maxGuestId = 5;

    GuestIdRegistry(Context context) {
        mSharedPreferences = context.getSharedPreferences("com.velnenor.anytimetalk.core_guest_id", Context.MODE_PRIVATE);
    }

    private static String buildKey(String roomKey, String userId) {
        return prefixFor(roomKey) + userId;
    }

    /**
     * Collects the ids of every key with this room's prefix; the cast relies on this file holding
     * only int values written by this class.
     */
    private List<Integer> findAssignedIds(String roomKey) {
        List<Integer> assigned = new ArrayList<>();

        String prefix = prefixFor(roomKey);
        for (Map.Entry<String, ?> pref : mSharedPreferences.getAll().entrySet()) {
            if (pref.getKey().startsWith(prefix)) {
                assigned.add((Integer)pref.getValue());
            }
        }

        return assigned;
    }

    private int findFreeId(String roomKey) {
        List<Integer> assigned = findAssignedIds(roomKey);

        // Finds the lowest free id. For example, with ids 1 and 2 taken it returns 3; with 1
        // through 4 taken and the default limit it returns -1.
        for (int id = 1; id < maxGuestId; ++id) {
            if (!assigned.contains(id)) {
                return id;
            }
        }

        return -1;
    }

    private static String prefixFor(String roomKey) {
        return roomKey + ":";
    }

    synchronized void clearAll() {
        mSharedPreferences.edit().clear().apply();
    }

    synchronized int getGuestId(String roomKey, String userId) {
        return mSharedPreferences.getInt(buildKey(roomKey, userId), -1);
    }

    /**
     * An existing id is returned unchanged; otherwise the lowest free id is stored. When none is
     * left, -1 is returned and nothing is written.
     */
    synchronized int getOrAssignGuestId(String roomKey, String userId) {
        String key = buildKey(roomKey, userId);
        int assigned = mSharedPreferences.getInt(key, -1);
        if (assigned == -1) {
            assigned = findFreeId(roomKey);
            if (assigned == -1) {
                return -1;
            }

            mSharedPreferences.edit().putInt(key, assigned).apply();
        }

        return assigned;
    }

    /**
     * guestIdの割り当てを解除します。
     * 未割り当て時に呼び出された場合はログ出力なしで無視されます。
     */
    synchronized void removeGuestId(String roomKey, String userId) {
        mSharedPreferences.edit().remove(buildKey(roomKey, userId)).apply();
    }

    /**
     * Unlike getOrAssignGuestId, this takes the id from the caller. If the user already has an id,
     * that id is kept and returned. If another user in the room holds the requested id, -1 is
     * returned. The requested id is not checked against maxGuestId.
     */
    synchronized int assignGuestId(String roomKey, String userId, int id) {
        String key = buildKey(roomKey, userId);
        int assigned = mSharedPreferences.getInt(key, -1);
        if (assigned != -1) {
            Logger.warn(LOG_TAG, "Illegal sequence: guest id (" + assigned + ") has been assigned to " + userId);
            return assigned;
        }

        List<Integer> assignedIds = findAssignedIds(roomKey);
        if (assignedIds.contains(id)) {
            Logger.warn(LOG_TAG, "Illegal sequence: requested guest id (" + id + ") has been used");
            return -1;
        }

        mSharedPreferences.edit().putInt(key, id).apply();

        return id;
    }

    /**
     * guestIdの上限（この値未満が割り当て対象）を設定する。
     * 既定値は「5」。
     */
    synchronized void setMaxGuestId(int max) {
        maxGuestId = max;
    }

    /**
     * 引数のuserIdsにマッチしないアクセスが削除されます。
     * 引数が空リストの場合は、roomKeyのguestId全てが削除されます。
     *
     * @param roomKey 対象roomKey
     * @param userIdsOfGuest guestIdを残すuserIdのリスト
     */
    synchronized void removeGuestIdsExcept(String roomKey, List<String> userIdsOfGuest) {
        String prefix = prefixFor(roomKey);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Iterates over a snapshot of the keys while the removals collect in a single editor,
        // which is applied once at the end.
        for (String key : mSharedPreferences.getAll().keySet()) {
            if (!key.startsWith(prefix)) {
                continue;
            }

            // The user id is everything after the room prefix, so it is compared exactly against
            // the entries of userIdsOfGuest.
            String id = key.substring(prefix.length());
            if (!userIdsOfGuest.contains(id)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * roomKeyに対応する保持されている情報をすべて削除します。
     */
    synchronized void removeGuestIdsFor(String roomKey) {
        // Unlike clearAll, this removes only the keys of the given room.
        String prefix = prefixFor(roomKey);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : mSharedPreferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }

        editor.apply();
    }
}
