/*
 * Runs Android method tracing as one global session. start begins tracing into a file with a
 * timestamp in its name and records that path. stop ends tracing and asks the media scanner to
 * index the file. Both methods are synchronized on the class and share the tracing flag. A second
 * start while a session runs is ignored, and stop without a running session does nothing.
 */
package com.draratro.csx.sagent.common.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 開発・デバッグ時に使用するメソッドトレース出力のサポートクラス。
 */
public final class DebugTraces {
    /* トレース中か否かの状態管理 */
    private static boolean tracing;

    /* 出力されたトレースファイルのパス */
    private static String tracePath;

    /**
     * メソッドトレースを停止し、出力ファイルをスキャンさせる。
     *
     * @param context コンテキスト
     */
    public static synchronized void stop(Context context) {
        if (tracing) {
            Log.w("DebugTraces", "DebugTraces is enable! stopMethodTracing");
            Debug.stopMethodTracing();
            tracing = false;
            // The scan runs after tracing stops, so the trace file is complete before it is
            // indexed.
            scanTraceFile(context, tracePath);
        }
    }

    /**
     * メソッドトレースを開始。
     *
     * @param prefixPath ファイルのPREFIX文字列
     * @param enable  true:有効、false:無効
     */
    public static synchronized void start(String prefixPath, boolean enable) {
        // Returning early keeps the first session's path; otherwise a second start would overwrite
        // tracePath before stop could scan it.
        if (tracing) {
            return;
        }
        if (enable) {
            Log.w("DebugTraces", "DebugTraces is enable! startMethodTracing");

            StringBuilder sbFileName = new StringBuilder();
            sbFileName.append(prefixPath);
            // The stamp follows the pattern yyyyMMdd_HHmmss, so each session's name differs by at
            // least one second, and prefix "t_" becomes "t_" followed by 15 stamp characters.
            sbFileName.append(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
            String fileName = sbFileName.toString();

            // トレースバッファサイズに100MBを指定する。
            Debug.startMethodTracing(fileName, 100 * 1024 * 1024);

            // startMethodTracing adds ".trace" itself when the name lacks it. Appending it here
            // makes the recorded path match the file that is written.
            sbFileName.append(".");
            sbFileName.append("trace");
            tracePath = sbFileName.toString();
            tracing = true;
        }
    }

    /**
     * 出力されたTraceファイルをデバイスに認識させる。
     *
     * @param context コンテキスト
     * @param path ファイル場所
     */
    private static void scanTraceFile(Context context, String path) {
        if (StringUtils.isNotBlank(path) && context != null) {
            StringBuilder sb = new StringBuilder();
            // The recorded path is joined to the external storage root, so the scan targets root +
            // "/" + prefix + stamp + ".trace".
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append("/");
            sb.append(path);
            String[] scanFiles = new String[]{sb.toString()};
            String[] mimeTypes = new String[] { "text/plain" };

            // The callback is null, so the result of the scan is never observed.
            MediaScannerConnection.scanFile(context, scanFiles, mimeTypes, null);
        }
    }
}
