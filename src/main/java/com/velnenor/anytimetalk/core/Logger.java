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
}
