/*
 * Persists error reports as one JSON file per report in a directory, and later reads them all back
 * in a single drain. logException and logReport fill in the user ID and developer flag and write
 * the file, logging rather than throwing on I/O failure. readAllReports parses every file in the
 * directory, deletes each one, and returns only the reports that parsed. Writing and reading both
 * use the SIMPLEJSON_1 serializer format, which the stored files depend on.
 */
package com.draratro.csx.sagent.logging.exception;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 例外ログをファイルに保存し, 読み出すクラス.
 * 
 */
public class FileExceptionLogger implements ExceptionLogger {

    /**
     * コンストラクタ.
     *
     * @param logDirectory 例外ログのファイル保存先ディレクトリ
     * @param userId ユーザID
     * @param isDeveloper 開発者向けかどうか
     */
    public FileExceptionLogger(final File logDirectory, final String userId, final boolean isDeveloper) {
        this.logDirectory = Preconditions.checkNotNull(logDirectory);
        this.mUserId = Preconditions.checkNotNull(userId);
        this.mIsDeveloper = isDeveloper;
    }

    private void writeReport(final SAgentClientErrorReport report) throws IOException {
        // The result of mkdirs is ignored; if the directory still does not exist, opening the
        // writer fails with an IOException that logReport catches.
        this.logDirectory.mkdirs();
        // The file name is the thread name followed directly by the millisecond string, e.g.
        // thread main at 12345 gives main12345.
        File logFile = new File(this.logDirectory, report.getExceptionLog().getThreadName() + report.getExceptionLog().getTimeMillis());
        StreamSerializer serializer = (StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1);
        BufferedWriter writer = null;
        boolean error = true;
        try {
            writer = Files.newWriter(logFile, Charsets.UTF_8);
            serializer.serialize(report, writer);
            error = false;
        } finally {
            // error is still true only when opening or serializing threw, and then a close failure
            // is swallowed so the first exception propagates; after a successful write a failing
            // close is thrown instead.
            Closeables.close(writer, error);
        }
    }

    private SAgentClientErrorReport readAndDeleteReport(final File logFile) {
        SAgentClientErrorReport report;
        try {
            report = readReport(logFile);
        } catch (IOException e) {
            this.mLogger.error("FileExceptionLogger.sendOneLog() : ", e);
            report = null;
        }
        // The file is deleted whether reading succeeded, failed with IOException, or produced
        // null, so an unreadable file is dropped instead of being retried on the next drain.
        logFile.delete();
        return report;

    }

    private SAgentClientErrorReport readReport(final File logFile) throws IOException {
        StreamSerializer serializer = (StreamSerializer) SAgentSerializers.createSerializer(SerializationFormat.SIMPLEJSON_1);
        BufferedReader reader = null;
        SAgentClientErrorReport report;
        boolean error = true;
        try {
            reader = Files.newReader(logFile, Charsets.UTF_8);
            report = serializer.deserialize(reader, SAgentClientErrorReport.class);
            error = false;
        } catch (SAgentSerializationParseException e) {
            report = null;
        } finally {
            Closeables.close(reader, error);
        }
        return report;
    }

    /**
     * 例外ログを全て取るためのメソッド. ファイルは消去される.
     * 
     * @return 取得したログ
     */
    public SAgentClientErrorReport[] readAllReports() {
        File[] logFiles = this.logDirectory.listFiles();
        List<SAgentClientErrorReport> result = new ArrayList<SAgentClientErrorReport>();
        // listFiles returns null when the directory does not exist or cannot be listed, for
        // instance before any report has been written.
        if (logFiles == null) {
            return new SAgentClientErrorReport[0];
        }
        for (File logFile : logFiles) {
            SAgentClientErrorReport report = readAndDeleteReport(logFile);
            if (report != null) {
                result.add(report);
            }
        }
        return result.toArray(new SAgentClientErrorReport[result.size()]);
    }

    /**
     * 例外ログをファイルに記録する.<br>
     * 保存に失敗した場合, 例外はthrowせずにロギングのみ行う.
     * 
     * @param thread 例外発生スレッド
     * @param exception 例外情報
     */
    @Override
    public void logException(final Thread thread, final Throwable exception) {
        ExceptionLog log = new ExceptionLog(thread, exception);
        SAgentClientErrorReport report = new SAgentClientErrorReport(log);
        logReport(report);
    }

    /**
     * ユーザIDと開発者フラグを設定してエラーレポートをファイルに記録する.
     * 
     * @param report エラーレポート
     */
    public void logReport(SAgentClientErrorReport report) {
        // The passed report is changed in place: these two setters overwrite whatever user ID and
        // developer flag it already carried.
        report.setIsDeveloper(this.mIsDeveloper);
        report.setUserId(this.mUserId);
        try {
            writeReport(report);
        } catch (IOException e) {
            this.mLogger.error("FileExceptionLogger.logging() : ", e);
        }
    }

    private final boolean mIsDeveloper;
    private final File logDirectory;
    private final transient Logger mLogger = LoggerFactory.getLogger(FileExceptionLogger.class);
    private final String mUserId;
}
