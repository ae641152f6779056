/*
 * Reads and writes talk-timing values in the app's default shared preferences. It stores the start
 * time of the current talk and a running total of relay talk time.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class RelayTimeTracker {

    private final SharedPreferences mSharedPreferences;

    RelayTimeTracker(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 会話開始時刻を保存する。
     */
    static synchronized void setTalkStartTime(long startTime, Context context) {
        // Static, so it can be called without an instance; it writes to the same default
        // preferences file that the instance getter reads.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("key_anytime_talk_my_talking_start_time", startTime).apply();
    }

    /**
     * 会話開始時刻を取得する。
     * @return 未保存の場合は0
     */
    synchronized long getTalkStartTime() {
        return mSharedPreferences.getLong("key_anytime_talk_my_talking_start_time", 0L);
    }

    /**
     * Relayでの当日の累計通話時間を取得する。
     *
     * @return 未保存の場合は0
     */
    synchronized long getDailyRelayTalkTime() {
        return mSharedPreferences.getLong("key_daily_anytime_talk_my_talk_time_in_relay", 0L);
    }

    /**
     * Relayでの当日の累計通話時間に加算する。
     *
     * @param duration 加算する通話時間
     */
    synchronized void addDailyRelayTalkTime(long duration) {
        // Read-add-write happens under the instance lock; for example, 1000 stored plus 500 stores
        // 1500. Nothing in this class resets the total.
        long daily = getDailyRelayTalkTime() + duration;
        mSharedPreferences.edit().putLong("key_daily_anytime_talk_my_talk_time_in_relay", daily).apply();
    }
}
