/*
 * Gates all logging on the app's BuildConfig.DEBUG flag, which initialize() reads once. While the
 * flag is true, each level method writes to logcat and also forwards a one-letter level code to a
 * FileLogger. That FileLogger runs on its own thread and writes under the app's external files
 * directory. Until initialize() has run, debugEnabled is null, so every call is dropped, including
 * error and warn.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

/**
 * デバッグ有効時にlogcatとログファイルへログを出力する。
 */
public class AppContextHolder {

    /**
     * Null means initialize() has not run yet. Once it is set, even to false, later initialize()
     * calls return at once and the flag never changes again.
     */
    private static Boolean debugEnabled;
    private static FileLogger logWriter;
    private static Thread logThread;

    public static boolean isDebugEnabled() {
        return debugEnabled != null && debugEnabled;
    }

    /**
     * Passes a line to the file writer only when initialize() created both the writer and its
     * thread and that thread is still alive; otherwise the line goes to logcat alone.
     */
    private static void forward(String level, String tag, String message, Throwable tr) {
        if (logWriter == null || logThread == null) {
            return;
        }

        if (!logThread.isAlive()) {
            return;
        }

        logWriter.log(level, tag, message, tr);
    }

    /**
     * アプリのBuildConfig.DEBUGをリフレクションで取得します
     */
    private static boolean readDebugFlag(Context context) {
        String packageName = context.getPackageName();
        boolean value;
        try {
            // The class name is built from the runtime package name, so if no BuildConfig class
            // exists under that package, the lookup fails and logging stays off.
            Class<?> buildConfig = Class.forName(packageName + ".BuildConfig");
            Field field = buildConfig.getField("DEBUG");
            field.setAccessible(true);
            value = field.getBoolean(null);
        } catch (ClassNotFoundException | RuntimeException | IllegalAccessException | NoSuchFieldException e) {
            // Logs through Log directly because the debug flag is not known yet; any failure to
            // read the field counts as false.
            Log.e("AnytimeTalkLogUtils", "Failed to get BuildConfig.DEBUG from "
                    + packageName + " : " + e.toString());
            value = false;
        }

        return value;
    }

    public static void debug(String tag, String message) {
        if (isDebugEnabled()) {
            Log.d(tag, message);
            forward("D", tag, message, null);
        }
    }

    public static void error(String tag, String message) {
        if (isDebugEnabled()) {
            Log.e(tag, message);
            forward("E", tag, message, null);
        }
    }

    public static void error(String tag, String message, Throwable tr) {
        if (isDebugEnabled()) {
            Log.e(tag, message, tr);
            forward("E", tag, message, tr);
        }
    }

    public static void info(String tag, String message) {
        if (isDebugEnabled()) {
            Log.i(tag, message);
            forward("I", tag, message, null);
        }
    }

    public static synchronized void initialize(Context context) {
        if (debugEnabled != null) {
            return;
        }

        debugEnabled = readDebugFlag(context);

        if (!debugEnabled) {
            return;  // ログファイル出力はデバッグ時のみ
        }

        // getExternalFilesDir can return null; then debug output still reaches logcat but no file
        // writer or thread is created, so forward() drops everything.
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            String name = FileLogger.buildLogFileName("com.velnenor.anytimetalk");
            File file = new File(dir, name);

            Log.d("AnytimeTalkLogUtils", "log file path: " + file.getAbsolutePath());

            logWriter = new FileLogger(context, file, "AnytimeTalkLogUtils");
            // The writer runs as the Runnable of a dedicated named thread; forward() checks that
            // this thread is alive before each hand-off.
            logThread = new Thread(logWriter, "AnytimeTalkLogUtils-Log");
            logThread.start();
        } else {
            Log.w("AnytimeTalkLogUtils", "Failed to get log file path");
        }
    }

    public static void verbose(String tag, String message) {
        if (isDebugEnabled()) {
            Log.v(tag, message);
            forward("V", tag, message, null);
        }
    }

    public static void warn(String tag, String message) {
        if (isDebugEnabled()) {
            Log.w(tag, message);
            forward("W", tag, message, null);
        }
    }

    public static void warn(String tag, String message, Throwable tr) {
        if (isDebugEnabled()) {
            Log.w(tag, message, tr);
            forward("W", tag, message, tr);
        }
    }
}
