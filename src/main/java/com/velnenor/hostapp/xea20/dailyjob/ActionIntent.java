/*
 * Lists the broadcast actions the daily job code works with, each tied to its action string: one
 * host-specific action fired by the alarm, and three system broadcasts for time, timezone and date
 * changes.
 */
package com.velnenor.hostapp.xea20.dailyjob;

/**
 * Intent actions for scheduling.
 */
public enum ActionIntent {
    /* Host application specific intents. */
    DAILY_JOB("com.velnenor.hostapp.xea20.intent.action.DAILY_JOB"),

    /* Android system intents. */
    ANDROID_ACTION_TIME_CHANGED("android.intent.action.TIME_SET"),
    ANDROID_ACTION_TIMEZONE_CHANGED("android.intent.action.TIMEZONE_CHANGED"),
    ANDROID_ACTION_DATE_CHANGED("android.intent.action.DATE_CHANGED");

    private final String mAction;

    ActionIntent(final String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }
}
