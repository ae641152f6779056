package com.velnenor.anytimetalk.voice.util;

import android.content.Context;

import com.velnenor.anytimetalk.core.AppContextHolder;

/**
 * The log utility class.
 */
public class Log {

    private static final String LOG_TAG = "AudioComm";

    public static void d(String tag, String message) {
        // Every message goes under the one shared tag, with the caller's tag put in front of the
        // text, for example "signIn: onPeerSignedIn: ...".
        AppContextHolder.d(LOG_TAG, tag + ": " + message);
    }

    public static void e(String tag, String message) {
        AppContextHolder.e(LOG_TAG, tag + ": " + message);
    }

    public static void e(String tag, String message, Throwable tr) {
        AppContextHolder.e(LOG_TAG, tag + ": " + message, tr);
    }

    public static void i(String tag, String message) {
        AppContextHolder.i(LOG_TAG, tag + ": " + message);
    }

    /**
     * Only the application context is passed on, so a short-lived Activity handed in here is not
     * kept alive.
     */
    public static void initialize(Context context) {
        AppContextHolder.initialize(context.getApplicationContext());
    }

    public static void v(String tag, String message) {
        AppContextHolder.v(LOG_TAG, tag + ": " + message);
    }

    public static void w(String tag, String message) {
        AppContextHolder.w(LOG_TAG, tag + ": " + message);
    }

    public static void w(String tag, String message, Throwable tr) {
        AppContextHolder.w(LOG_TAG, tag + ": " + message, tr);
    }
}
