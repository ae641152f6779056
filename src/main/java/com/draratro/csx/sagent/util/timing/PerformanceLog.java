/*
 * Collects timing markers in a static trace log and can append the whole log to a per-day file on
 * external storage. init sets the threshold, recordTime adds markers, getTimeListText reads them
 * without clearing, and outputTimeListLog writes them only when the threshold is 1 or more. When
 * outputTimeListLog returns normally, the log has been replaced by an empty one, whether or not
 * anything was written.
 */
package com.draratro.csx.sagent.util.timing;

import android.os.Environment;

import com.draratro.csx.sagent.util.common.TraceMarker;
import com.draratro.csx.sagent.util.common.TraceLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 性能ログ出力ユーティリティクラス 外部ストレージにログ出力する
 */
public final class PerformanceLog {
    /**
     * パフォーマンスログ記録の閾値
     * 
     * 記録値の考え方 1未満 : パフォーマンスログ機能OFF　1から :
     * パフォーマンスログ機能ON、ファイル書き出し
     */
    private static int logThreshold;

    /**
     * TimeListオブジェクト
     */
    private static TraceLog timeList = new TraceLog();

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(PerformanceLog.class);

    /**
     * コンストラクタ private
     */
    private PerformanceLog() {
    }

    /**
     * TimeListログを初期化する
     */
    public static void resetTimeList() {
        // Markers recorded before this call are discarded by swapping in a new log.
        timeList = new TraceLog();
    }

    /**
     * イベントを記録
     * 
     * @param marker 記録するイベント
     */
    public static void recordTime(TraceMarker marker) {
        addTime(marker);
    }

    /**
     * TimeListログを取り出す
     * 
     * @return TimeListログの文字列
     */
    public static String getTimeListText(boolean isCondensed) {
        // Leaves the markers in place; isCondensed is passed straight to the log's filtered build.
        StringBuilder tmpLog = timeList.buildFilteredLog(isCondensed);
        return tmpLog.toString();
    }

    /**
     * TimeListにイベントを追加する
     * 
     * @param marker 追加するイベント
     */
    private static void addTime(TraceMarker marker) {
        timeList.add(marker);
    }

    /**
     * 機能初期化メソッド
     * 
     * @param threshold パフォーマンスログ記録の閾値
     */
    public static void init(int threshold) {
        // Only 1 or more enables writing; the default of 0 keeps writing off until init is called
        // with such a value.
        logThreshold = threshold;
    }

    /**
     * ファイル名を生成する
     * 
     * @param externalStorage 外部ストレージファイルオブジェクト
     * @return ログファイル名
     */
    private static String buildLogFilePath(File externalStorage) {
        // ___ログファイル名 "アンダースコア + 日付"
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                "_yyyyMMdd", Locale.getDefault());
        // 現在時刻を取得
        Calendar cal1 = Calendar.getInstance();
        Date date = cal1.getTime();
        // The name is performanceLog, an underscore, the local year, month and day as eight
        // digits, then .log, so every write on the same day goes to one file.
        String logFileName = "/performanceLog" + sdf.format(date);
        logFileName += ".log";
        String filePath = externalStorage.getAbsolutePath() + logFileName;
        return filePath;
    }

    /**
     * TimeListログをファイルに出力する
     * 
     * @see TraceLog
     */
    public static void outputTimeListLog() {
        // 性能ログ機能OFFの時 (設定値 1未満) は処理しない
        if (logThreshold < 1) {
            // Markers are dropped even when logging is off, so the log does not keep growing
            // between calls.
            resetTimeList();
            return;
        }
        // The text is built before the storage check, so it is thrown away if storage is missing
        // or read-only.
        StringBuilder tmp = timeList.buildLog();
        // __ 外部ストレージ取得
        File externalStrage = Environment.getExternalStorageDirectory();
        // __ ファイル保存
        FileOutputStream fout = null;
        BufferedWriter writer = null;
        // Without existing, writable external storage nothing is written and no error is raised;
        // the log is still reset below.
        if (externalStrage.exists() && externalStrage.canWrite()) {
            // ログ追記モードでオープン
            String filePath = buildLogFilePath(externalStrage);
            try {
                // Opening in append mode adds one block to the day's file per call instead of
                // overwriting it.
                fout = new FileOutputStream(filePath, true);
                writer = new BufferedWriter(new OutputStreamWriter(fout,
                        "UTF-8"));
                // Each block starts on a new line with a time-of-day stamp ending in a bar,
                // followed directly by the log text.
                writer.newLine();
                java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat(
                        "HH:mm:ss:SSS|", Locale.getDefault());
                Calendar cal2 = Calendar.getInstance();
                Date date2 = cal2.getTime();
                writer.write(sdf1.format(date2));
                writer.write(tmp.toString());
                // Closing the writer flushes the buffered text to the file; the finally block then
                // closes both streams again.
                writer.close();
            } catch (IOException ie) {
                logger.error("Cannot write log");
                // A write failure is rethrown unchecked, so resetTimeList below is skipped and the
                // markers are kept.
                throw new RuntimeException(ie);
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        logger.error("Cannot write log");
                        throw new RuntimeException(e);
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        logger.error("Cannot write log");
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        // __ 次の計測に備え、TimeListをクリアする
        resetTimeList();
    }
}
