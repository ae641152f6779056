/*
 * Routes every log call through AppContextHolder under the single tag "AudioComm" and folds the
 * caller's tag into the message text. initialize hands the application context to
 * AppContextHolder.
 */
package com.velnenor.anytimetalk.voice.util;

import android.content.Context;

import com.velnenor.anytimetalk.core.AppContextHolder;

/**
 * The log utility class.
 */
public class Log {

    private static final String LOG_TAG = "AudioComm";

    public static void d(String tag, String message) {
        // For example, d("SignInRequestProxy", "signIn") logs "SignInRequestProxy: signIn" at
        // debug level under AudioComm.
        AppContextHolder.debug(LOG_TAG, tag + ": " + message);
    }

    public static void e(String tag, String message) {
        AppContextHolder.error(LOG_TAG, tag + ": " + message);
    }

    public static void e(String tag, String message, Throwable tr) {
        AppContextHolder.error(LOG_TAG, tag + ": " + message, tr);
    }

    public static void i(String tag, String message) {
        AppContextHolder.info(LOG_TAG, tag + ": " + message);
    }

    public static void initialize(Context context) {
        // The holder gets the application context derived from the given one, not the caller's
        // context itself.
        AppContextHolder.initialize(context.getApplicationContext());
    }

    public static void v(String tag, String message) {
        AppContextHolder.verbose(LOG_TAG, tag + ": " + message);
    }

    public static void w(String tag, String message) {
        AppContextHolder.warn(LOG_TAG, tag + ": " + message);
    }

    public static void w(String tag, String message, Throwable tr) {
        AppContextHolder.warn(LOG_TAG, tag + ": " + message, tr);
    }
}
