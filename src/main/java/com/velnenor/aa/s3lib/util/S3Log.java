package com.velnenor.aa.s3lib.util;

import android.util.Log;

/**
 * Logcat output of the S3 library; used where the library's own log files are not available
 * or fail.
 */
public final class S3Log {

    private S3Log() {
    }

    /**
     * Writes a debug message.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Writes a debug message with its cause.
     */
    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    /**
     * Writes an info message.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Writes an info message with its cause.
     */
    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    /**
     * Writes an error message with its cause.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
