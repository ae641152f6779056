package com.velnenor.hdl.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class is provided as a convenience to the host application to enable simple logging.
 * The log messages can be persisted to a log file for later inspection.
 */
public class HostAppLog {
    /**
     * Used when logging through this class before any other tag is set; the static block installs
     * it with logging disabled.
     */
    private static final String DEFAULT_LOG_TAG = "com.velnenor.hdl_1.0";
    private static final String SEVERITY_DEBUG = "D";
    private static final String SEVERITY_ERROR = "E";
    private static final String SEVERITY_INFO = "I";
    private static final String SEVERITY_WARNING = "W";
    /**
     * One shared Date and formatter for all file writes; they are touched only by the single
     * executor thread, so reusing them needs no extra locking.
     */
    private static final Date LOG_DATE = new Date();
    /**
     * Locale.UK keeps the timestamp text the same whatever the device locale, e.g. "03-14
     * 09:05:07.123".
     */
    private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss"
            + ".SSS", Locale.UK);

    /**
     * False until initLog is called with shouldLog true; every public log method checks it first
     * and does nothing otherwise.
     */
    private static boolean sIsEnabled;

    /**
     * One worker thread, so file appends run one at a time in the order the log calls queued them.
     */
    private static Executor sExecutor = Executors.newSingleThreadExecutor();

    /**
     * Null until initLog gets both a directory and a file name; while null, nothing is written to
     * file and sharing does nothing.
     */
    private static File sLogFile;
    private static String sLogTag;

    private static File sLogDir;

    /**
     * Set together with sLogFile, so it is non-null whenever sLogFile is non-null; e.g. "app"
     * gives "app.log.zip".
     */
    private static String sLogZipFileName;

    static {
        // Ensure a valid log tag always exists
        initLog(DEFAULT_LOG_TAG);
    }

    /**
     * Logs debug message. This method omits tag.
     *
     * @param clazz The class name of the class where this log message resides. Will be prepended
     *              to the log message for easier identification.
     * @param msg message to log out
     * @param t Throwable object what will be logged to the logcat and log file.
     */
    public synchronized static void d(Class<?> clazz, String msg, Throwable t) {
        // Logging off means neither logcat nor the file gets the message.
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            // Class simple name goes first so both logcat and file lines read "ClassName:
            // message".
            msg = sb.append(clazz.getSimpleName()).append(": ").append(msg).toString();
            Log.d(sLogTag, msg, t);
            writeToSDCard(msg, SEVERITY_DEBUG, t);
        }
    }

    /*
    * <p>Same as {@link #d(Class, String, Throwable)} but just takes a string message.</p>
    */
    public synchronized static void d(Class<?> clazz, String msg) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            msg = sb.append(clazz.getSimpleName()).append(": ").append(msg).toString();
            Log.d(sLogTag, msg);
            writeToSDCard(msg, SEVERITY_DEBUG);
        }
    }

    /*
     * <p>Same as {@link #d(Class, String, Throwable)} but takes a format string and a array of
     * objects. The format this method is similar to {@link String#format(String, Object...)}</p>
     */
    public synchronized static void d(Class<?> clazz, String format, Object... args) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            // String.format runs only when logging is on, so disabled logging costs no formatting;
            // a bad format string throws here.
            format = sb.append(clazz.getSimpleName())
                    .append(": ").append(String.format(format, args)).toString();
            Log.d(sLogTag, format);
            writeToSDCard(format, SEVERITY_DEBUG);
        }
    }

    /*
     * <p>Same as {@link #d(Class, String, Object...)} but also takes a throwable to log.</p>
     */
    public synchronized static void d(Class<?> clazz, Throwable t, String format, Object... args) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            format = sb.append(clazz.getSimpleName())
                    .append(": ").append(String.format(format, args)).toString();
            Log.d(sLogTag, format, t);
            writeToSDCard(format, SEVERITY_DEBUG, t);
        }
    }

    /**
     * <p>Logs error message. This method omits tag.</p>
     *
     * @param clazz The class name of the class where this log message resides. Will be prepended
     *              to the log message for easier identification.
     * @param msg message to log out
     * @param t Throwable object what will be logged to the logcat and log file.
     */
    public synchronized static void e(Class<?> clazz, String msg, Throwable t) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            msg = sb.append(clazz.getSimpleName()).append(": ").append(msg).toString();
            Log.e(sLogTag, msg, t);
            writeToSDCard(msg, SEVERITY_ERROR, t);
        }
    }

    public synchronized static void e(Class<?> clazz, String msg) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            msg = sb.append(clazz.getSimpleName()).append(": ").append(msg).toString();
            Log.e(sLogTag, msg);
            writeToSDCard(msg, SEVERITY_ERROR);
        }
    }

    /*
     * <p>Same as {@link #e(Class, String, Throwable)} but takes a format string and a array of
     * objects.</p>
     *
     * <p>The Format string this method expects is similar to
     * {@link String#format(String, Object...)}</p>
     */
    public synchronized static void e(Class<?> clazz, String format, Object... args) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            format = sb.append(clazz.getSimpleName()).append(": ").append(String.format(format,
                    args)).toString();
            Log.e(sLogTag, format);
            writeToSDCard(format, SEVERITY_ERROR);
        }
    }

    /*
     * <p>Same as {@link #e(Class, String, Object...)} but also takes a throwable to log.</p>
     */
    public synchronized static void e(Class<?> clazz, Throwable t, String format,
                                      Object... args) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            format = sb.append(clazz.getSimpleName()).append(": ").append(String.format(format,
                    args)).toString();
            Log.e(sLogTag, format, t);
            writeToSDCard(format, SEVERITY_ERROR, t);
        }
    }

    /**
     * <p>Returns the log file. May be {@code null} if no log file has been set.</p>
     * @see #initLog(boolean, String, File, String)
     * @return The log file or {@code null} if no log file has been set.
     */
    public static File getLogFile() {
        return sLogFile;
    }

    /*
     * <p>Logs info message. This method omits tag.</p>
     *
     * @param clazz The class name of the class where this log message resides. Will be prepended
     *              to the log message for easier identification.
     * @param msg message to log out
     * @param t Throwable object what will be logged to the logcat and log file.
     */
    public synchronized static void i(Class<?> clazz, String msg, Throwable t) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            msg = sb.append(clazz.getSimpleName()).append(": ").append(msg).toString();
            Log.i(sLogTag, msg, t);
            writeToSDCard(msg, SEVERITY_INFO, t);
        }
    }

    public synchronized static void i(Class<?> clazz, String msg) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            msg = sb.append(clazz.getSimpleName()).append(": ").append(msg).toString();
            Log.i(sLogTag, msg);
            writeToSDCard(msg, SEVERITY_INFO);
        }
    }

    /*
     * <p>Same as {@link #i(Class, String, Throwable)} but takes a format string and a array of
     * objects.</p>
     *
     * <p>The Format string this method expects is similar to
     * {@link String#format(String, Object...)}</p>
     */
    public synchronized static void i(Class<?> clazz, String format, Object... args) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            format = sb.append(clazz.getSimpleName()).append(": ").append(String.format(format,
                    args)).toString();
            Log.i(sLogTag, format);
            writeToSDCard(format, SEVERITY_INFO);
        }
    }

    /*
     * <p>Same as {@link #i(Class, String, Object...)} but also takes a throwable to log.</p>
     */
    public synchronized static void i(Class<?> clazz, Throwable t, String format,
                                      Object... args) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            format = sb.append(clazz.getSimpleName()).append(": ").append(String.format(format,
                    args)).toString();
            Log.i(sLogTag, format, t);
            writeToSDCard(format, SEVERITY_INFO, t);
        }
    }

    /**
     * <p>Sets the default log tag to the provided value. The default log tag is used when logging
     * via the log methods in this class.</p>
     *
     * <p>Logging will NOT be enabled by this method but can be enabled via one of the following
     * methods:
     *  <ul>
     *   <li>{@link #initLog(boolean, String, File, String)}</li>
     *  </ul>
     * </p>
     * @param tag The log tag to use when logging through this class.
     */
    public synchronized static void initLog(String tag) {
        // Passing null directory and name keeps the existing log file, but this call always turns
        // logging off.
        initLog(false, tag, null, null);
    }

    /**
     * <p>Initialize logging functionality.</p>
     *
     * <p>Logging to the SDCard will require {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE}
     * permission to be set by the host application.</p>
     *
     * <p>Calling this method without setting the shouldLog parameter to {@code true} will disable
     * all logging from the other log methods in this class.</p>
     *
     * <p>Calling this method without the {@code logDir} and {@code logFileName} parameters being
     * set leaves the current log file unchanged.</p>
     *
     * <p>Note that log messages will be appended to the given log file. The file will not be
     * re-created if it already exists.</p>
     *
     * @param shouldLog Whether logging should be enabled or not.
     * @param logTag The log tag to use.
     * @param logDir Directory where the log file will be written.
     * @param logFileName The name of the log file.
     */
    public synchronized static void initLog(boolean shouldLog, String logTag, File logDir,
                                            String logFileName) {
        // Enabled state and tag are replaced on every call, even when the file settings are kept.
        sIsEnabled = shouldLog;
        sLogTag = logTag;

        sLogDir = logDir;
        // Both values are needed to change the file; with either one null the previous sLogFile
        // and zip name stay as they were.
        if (sLogDir != null && logFileName != null) {
            sLogFile = new File(sLogDir, logFileName);
            sLogZipFileName = logFileName + ".log.zip";
        }
    }

    /**
     * <p>Makes the log file shareable with other applications.</p>
     *
     * @param context The host application context.
     * @param emails The email addresses which the log file will be sent to.
     */
    public synchronized static void shareSdCardLog(Context context, String[] emails) {
        // The share task reads and then deletes sLogFile, so it runs only when a file is set.
        if (sIsEnabled && sLogFile != null) {
            new ShareLogAsyncTask(context, emails).execute();
        }
    }

    /*
     * <p>Logs warning message. This method omits tag.</p>
     *
     * @param clazz The class name of the class where this log message resides. Will be prepended
     *              to the log message for easier identification.
     * @param msg message to log out
     * @param t Throwable object what will be logged to the logcat and log file.
     */
    public synchronized static void w(Class<?> clazz, String msg, Throwable t) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            msg = sb.append(clazz.getSimpleName()).append(": ").append(msg).toString();
            Log.w(sLogTag, msg, t);
            writeToSDCard(msg, SEVERITY_WARNING, t);
        }
    }

    public synchronized static void w(Class<?> clazz, String msg) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            msg = sb.append(clazz.getSimpleName()).append(": ").append(msg).toString();
            Log.w(sLogTag, msg);
            writeToSDCard(msg, SEVERITY_WARNING);
        }
    }

    /*
     * <p>Same as {@link #w(Class, String, Throwable)} but takes a format string and a array of
     * objects.</p>
     *
     * <p>The Format string this method expects is similar to
     * {@link String#format(String, Object...)}</p>
     */
    public synchronized static void w(Class<?> clazz, String format, Object... args) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            format = sb.append(clazz.getSimpleName()).append(": ").append(String.format(format,
                    args)).toString();
            Log.w(sLogTag, format);
            writeToSDCard(format, SEVERITY_WARNING);
        }
    }

    /*
     * <p>Same as {@link #w(Class, String, Object...)} but also takes a throwable to log.</p>
     */
    public synchronized static void w(Class<?> clazz, Throwable t, String format,
                                      Object... args) {
        if (sIsEnabled) {
            StringBuilder sb = new StringBuilder();
            format = sb.append(clazz.getSimpleName()).append(": ").append(String.format(format,
                    args)).toString();
            Log.w(sLogTag, format, t);
            writeToSDCard(format, SEVERITY_WARNING, t);
        }
    }

    /**
     * Synchronized with the log methods, so sLogFile is read while the class lock is held; the
     * write itself happens later on the executor thread.
     */
    private synchronized static void writeToSDCard(final String msg, final String severity) {
        if (sLogFile == null) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker because sLogFile may have been cleared between
                // queuing and running.
                if (sLogFile == null) {
                    return;
                }
                BufferedWriter bufferedWriter = null;
                try {
                    // The directory is created on demand; if it cannot be made, the line is
                    // dropped without any report.
                    if (sLogDir != null && !sLogDir.exists()) {
                        if (!sLogDir.mkdirs()) {
                            return;
                        }
                    }
                    // Opened in append mode, so earlier runs' content stays; UTF-8 keeps the bytes
                    // the same on every device.
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(sLogFile, true), "UTF-8"));
                    // Setting the time here stamps each line with when it is written, not when it
                    // was logged.
                    LOG_DATE.setTime(System.currentTimeMillis());
                    bufferedWriter.write(String.format("%s: (%s) %s%n",
                            LOG_DATE_FORMAT.format(LOG_DATE),
                            severity,
                            msg));
                    bufferedWriter.flush();
                } catch (FileNotFoundException e) {
                    // Logcat writes from the worker take the class lock so they read sLogTag in
                    // step with initLog.
                    synchronized (HostAppLog.class) {
                        Log.e(sLogTag, "Unable to find log file", e);
                    }
                } catch (IOException e) {
                    synchronized (HostAppLog.class) {
                        Log.e(sLogTag, "Error while writing to log file", e);
                    }
                } catch (SecurityException e) {
                    // Without permission every later write would fail too, so file logging stops
                    // until initLog sets a file again.
                    sLogFile = null;
                } finally {
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (IOException ex) {
                            // Ignore
                        }
                    }
                }
            }
        });
    }

    private synchronized static void writeToSDCard(final String msg,
                                                   final String severity,
                                                   final Throwable t) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The stack trace text is added after the message, giving one entry that may span many
        // lines.
        t.printStackTrace(pw);
        pw.flush();
        pw.close();

        writeToSDCard(String.format("%s %s", msg, sw.toString()), severity);
    }

    private static class ShareLogAsyncTask extends AsyncTask<Void, Void, File> {
        /**
         * Size of the read buffer, in bytes, used to copy the log into the zip.
         */
        private static final int BUFFER = 2048;

        private final Context mContext;
        private final String[] mAddresses;
        private boolean mZipFailed;

        public ShareLogAsyncTask(Context context, String[] emails) {
            mContext = context;
            mAddresses = emails;
        }

        private void writeFile(final ZipOutputStream zipOutputStream,
                               final File file) {
            BufferedInputStream origin = null;
            try {
                FileInputStream fi = new FileInputStream(file);
                byte data[] = new byte[BUFFER];
                origin = new BufferedInputStream(fi, BUFFER);

                // The entry is named after the log file, so the unzipped file keeps its original
                // name.
                ZipEntry entry = new ZipEntry(file.getName());
                zipOutputStream.putNextEntry(entry);
                int count;

                // read returns -1 at end of file; only count bytes of each chunk are written, so a
                // short last chunk is copied correctly.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    zipOutputStream.write(data, 0, count);
                }
                zipOutputStream.closeEntry();

            } catch (IOException e) {
                mZipFailed = true;
                synchronized (HostAppLog.class) {
                    Log.e(sLogTag, "Error while writing to email attachment file", e);
                }
            } finally {
                if (origin != null) {
                    try {
                        origin.close();
                    } catch (IOException e) {
                        Log.e(sLogTag, "Error closing stream", e);
                    }
                }
            }
        }

        @Override
        protected File doInBackground(Void... params) {
            // The zip goes to the shared external storage root, not the log directory; the app's
            // file provider serves it from there to the chosen mail app.
            File zipFile = new File(Environment.getExternalStorageDirectory(),
                    sLogZipFileName);
            ZipOutputStream out = null;
            boolean zipped = false;

            try {
                out = new ZipOutputStream(new FileOutputStream(zipFile));
                writeFile(out, sLogFile);
                zipped = !mZipFailed;

            } catch (FileNotFoundException e) {
                Log.e(sLogTag, "Unable to create email attachment file", e);

            } catch (SecurityException e) {
                // No access to the attachment file; the zip file is returned as it is
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(sLogTag, "Error closing email attachment file", e);
                        zipped = false;
                    }
                }
                // The log file is deleted only when zipping succeeded; logging after this begins
                // a new file.
                if (zipped && !sLogFile.delete()) {
                    synchronized (HostAppLog.class) {
                        Log.w(sLogTag, "Failed to delete " + sLogFile.getAbsolutePath());
                    }
                }
            }
            // Returned even when creating the zip failed, so onPostExecute still starts the share
            // with that path.
            return zipFile;
        }

        @Override
        protected void onPostExecute(File zipFile) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, mAddresses);
            synchronized (HostAppLog.class) {
                i.putExtra(Intent.EXTRA_SUBJECT, "Log for " + sLogTag);
            }
            // The receiving app gets a content Uri from the app's file provider and may read it.
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                    mContext.getPackageName() + ".fileprovider", zipFile));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_TEXT, "Please explain the issue: ");
            i.setType("application/zip");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(i);
        }

    }
}
