package com.velnenor.anytimetalk.core;

/**
 * 「AnytimeTalkCore」タグでログを出力するファサード。
 * debug()はデバッグ有効時のみ出力する。
 */
public class Logger {

    public static boolean isDebugEnabled() {
        return AppContextHolder.isDebugEnabled();
    }

    /**
     * The flag is checked here as well, so the "tag#message" string is only built when debug is
     * on.
     */
    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            AppContextHolder.debug("AnytimeTalkCore", tag + "#" + message);
        }
    }

    /**
     * error and warn always pass the call on, but AppContextHolder drops it too unless debug is
     * on.
     */
    public static void error(String tag, String message) {
        AppContextHolder.error("AnytimeTalkCore", tag + "#" + message);
    }

    public static void error(String tag, String message, Throwable tr) {
        AppContextHolder.error("AnytimeTalkCore", tag + "#" + message, tr);
    }

    public static void warn(String tag, String message) {
        AppContextHolder.warn("AnytimeTalkCore", tag + "#" + message);
    }

    public static void warn(String tag, String message, Throwable tr) {
        AppContextHolder.warn("AnytimeTalkCore", tag + "#" + message, tr);
    }
    /** Short name of {@link #debug(String, String)} used by the session classes. */
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    /** Short name of {@link #error(String, String)}. */
    public static void e(String tag, String message) {
        error(tag, message);
    }

    /** Short name of {@link #error(String, String, Throwable)}. */
    public static void e(String tag, String message, Throwable tr) {
        error(tag, message, tr);
    }

    /** Short name of {@link #warn(String, String)}. */
    public static void w(String tag, String message) {
        warn(tag, message);
    }

    /** Short name of {@link #warn(String, String, Throwable)}. */
    public static void w(String tag, String message, Throwable tr) {
        warn(tag, message, tr);
    }

    /** Long name of {@link #warn(String, String, Throwable)}. */
    public static void warning(String tag, String message, Throwable tr) {
        warn(tag, message, tr);
    }

    /** Other name of {@link #isDebugEnabled()}. */
    public static boolean isLoggable() {
        return isDebugEnabled();
    }
}
