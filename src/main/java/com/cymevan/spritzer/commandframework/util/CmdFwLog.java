package com.cymevan.spritzer.commandframework.util;

import android.util.Log;

/**
 * Log helper of the command framework; hands each message on to logcat.
 */
public final class CmdFwLog {

    private CmdFwLog() {
    }

    /**
     * Writes a debug message.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Writes a verbose message.
     */
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * Writes an error message with its cause.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
