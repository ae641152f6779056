/*
 * Writes log lines to a file on a separate thread. log() stamps each message with the time and
 * calling thread and queues it, while run() takes entries off the queue and appends them in
 * batches. Each batch opens the file in append mode and writes entries until the queue has been
 * idle for 500 ms, flushing whenever it empties. It then closes the file and asks the media
 * scanner to index it. Interrupting the thread running run() ends the loop.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FileLogger implements Runnable {
    private final File logFile;
    private final Context mContext;
    private final String tag;
    private final LinkedBlockingQueue<LogEntry> logQueue = new LinkedBlockingQueue<>();
    /**
     * The formatter and the reusable Date are not thread-safe; only writeEntry touches them, and
     * only run() calls writeEntry.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private final Date timestamp = new Date();

    public FileLogger(Context context, File file, String tag) {

        mContext = context.getApplicationContext();
        this.logFile = file;
        this.tag = tag;
    }

    /**
     * Writes the time, the thread id right-aligned in five columns, the source in parentheses,
     * then the tag and message. Thread 42 prints as three spaces followed by 42.
     */
    private void writeEntry(Writer out, LogEntry entry) throws IOException {
        timestamp.setTime(entry.time);

        out.append(mDateFormat.format(timestamp))
                .append(": ")
                .append(String.format(Locale.US, "%5d", entry.threadId))
                .append(" (")
                .append(entry.source)
                .append(") ")
                .append(entry.tag)
                .append(": ")
                .append(entry.message)
                .append('\n');

    }

    /**
     * The timestamp is taken at call time, so name "app" yields app_ followed by a yyMMdd_HHmmss
     * stamp and .log.
     */
    public static String buildLogFileName(String name) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss", Locale.US);
        String timeStamp = sdf.format(new java.util.Date());
        return name + "_" + timeStamp + ".log";
    }


    /**
     * Callable from any thread; a throwable's stack trace is appended to the message. If
     * interrupted, the entry is dropped and the interrupt flag is restored.
     */
    public void log(String source, String tag, String message, Throwable throwable) {
        long time = System.currentTimeMillis();
        long tid = android.os.Process.myTid();
        if (throwable != null) {
            message += "\n" + Log.getStackTraceString(throwable);
        }
        try {
            logQueue.put(new LogEntry(source, tag, message, tid, time));
        } catch (InterruptedException e) {
            android.util.Log.w(this.tag, "Interrupted while log is put to file");
            Thread.currentThread().interrupt();
        }
    }


    @Override
    public void run() {

        try {
            Thread current = Thread.currentThread();

            // take() or the timed poll throwing InterruptedException also ends the loop, and
            // entries still queued then are never written.
            while (!current.isInterrupted()) {
                LogEntry entry = logQueue.take();
                BufferedWriter writer = null;
                FileOutputStream out = null;
                try {

                    // The file is reopened for each batch and closed between batches, so every
                    // idle gap leaves complete contents on disk.
                    out = new FileOutputStream(logFile, true);
                    writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
                    // The writer now owns the stream and closes it
                    out = null;
                    while (entry != null) {
                        writeEntry(writer, entry);
                        entry = logQueue.poll();  // Grab a new record if available
                        if (entry == null) {
                            // We flush only if there are no more entries to print.
                            writer.flush();
                            // Block for 500ms waiting for a new entry
                            entry = logQueue.poll(500, TimeUnit.MILLISECONDS);
                        }
                    }
                    // Reached only after a 500 ms poll comes back empty, so the scan runs once per
                    // batch.
                    writer.close();
                    writer = null;

                    String[] paths = {logFile.getAbsolutePath()};
                    String[] mimeTypes = {"text/plain"};
                    MediaScannerConnection.scanFile(mContext, paths, mimeTypes, null);
                } catch (FileNotFoundException e) {
                    android.util.Log.w(tag, "Failed to open log file", e);
                } catch (IOException e) {
                    android.util.Log.w(tag, "Failed to write log file", e);

                } finally {
                    // Closes only what an exception left open; out is still non-null only if
                    // wrapping it in the writer failed.
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (IOException e) {
                        android.util.Log.w(tag, "Failed to close log file", e);
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        android.util.Log.w(tag, "Failed to close log file", e);
                    }
                }
            }
        } catch (InterruptedException ignored) {
        }
        android.util.Log.d(tag, "WriteLogFileTask end");
    }

    private static class LogEntry {
        final String source;
        final String tag;
        final String message;
        final long threadId;
        final long time;

        LogEntry(String source, String tag, String message, long threadId, long time) {
            this.source = source;
            this.tag = tag;
            this.message = message;
            this.threadId = threadId;
            this.time = time;
        }
    }
}
