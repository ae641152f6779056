package com.velnenor.eg.xea20.module.util;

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
 * Logging class used for logging debug, info, warning, error, and verbose
 * messages. The logging system also supports logging directly to a file.
 */
public final class EgfwLog {

    private static final String SEVERITY_DEBUG = "D";

    private static final String SEVERITY_ERROR = "E";

    private static final String SEVERITY_INFO = "I";

    private static final String SEVERITY_VERBOSE = "V";

    private static final String SEVERITY_WARNING = "W";

    private static final String DEFAULT_LOG_TAG = "com.velnenor.eg.xea20.module_";

    /**
     * Reused for every timestamp instead of allocating one per line; only the executor thread
     * touches it.
     */
    private static final Date LOG_DATE = new Date();

    private static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.UK);

    private static boolean sIsEnabled;

    private static String sLogTag;

    private static File sLogDir;

    private static File sLogFile;

    /**
     * A single thread keeps file writes in order and makes the shared date objects safe to use.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    private static String sLogZipFileName;

    static {
        // Gives a usable tag from class load onward, with logging disabled until initLog is called
        // with true.
        initLog(DEFAULT_LOG_TAG);
    }

    /**
     * Disables logging and sets the tag. Any file set earlier is kept, because the directory and
     * name are null.
     */
    public static synchronized void initLog(final String logTag) {
        initLog(false, logTag, null, null);
    }

    /**
     * Updates this logging system with new values from the argument list.
     * 
     * @param isEnabled
     *            : the value to set for enabling/disabling logging.
     * @param logTag
     *            : the tag to print out alongside the log message.
     * @param logDir
     *            : for writing messages to SD-card.
     * @param logFileName
     *            : for writing messages to SD-card.
     */
    public static synchronized void initLog(final boolean isEnabled, final String logTag, final File logDir,
            final String logFileName) {
        sIsEnabled = isEnabled;
        sLogTag = logTag;
        sLogDir = logDir;

        // The file and zip name change only when both arguments are non-null. Otherwise the
        // earlier values stay, so a call that only disables logging or changes the tag keeps file
        // output pointed at the old file.
        if (logDir != null && logFileName != null) {
            sLogFile = new File(logDir, logFileName);
            sLogZipFileName = logFileName + ".log.zip";
        }
    }

    /**
     * Returns the current log file, or null if none is set.
     */
    public static File getLogFile() {
        // Not synchronized, so a thread may see a stale value right after initLog.
        return sLogFile;
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void v(final Class<?> aClass, final String msg) {
        if (sIsEnabled) {
            // When sIsEnabled is false nothing is formatted or written, so disabled calls cost
            // almost nothing. Each message is prefixed with the caller's simple class name.
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.v(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_VERBOSE);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void v(final Class<?> aClass, final String msg, final Object... args) {
        if (sIsEnabled) {
            // A format string that does not fit its arguments throws IllegalFormatException to the
            // caller.
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.v(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_VERBOSE);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void v(final Class<?> aClass, final String msg, final Throwable t) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.v(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_VERBOSE, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void v(final Class<?> aClass, final Throwable t, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.v(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_VERBOSE, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void d(final Class<?> aClass, final String msg) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.d(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_DEBUG);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void d(final Class<?> aClass, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.d(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_DEBUG);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void d(final Class<?> aClass, final String msg, final Throwable t) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.d(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_DEBUG, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void d(final Class<?> aClass, final Throwable t, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.d(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_DEBUG, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void i(final Class<?> aClass, final String msg) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.i(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_INFO);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void i(final Class<?> aClass, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.i(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_INFO);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void i(final Class<?> aClass, final String msg, final Throwable t) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.i(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_INFO, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void i(final Class<?> aClass, final Throwable t, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.i(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_INFO, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void w(final Class<?> aClass, final String msg) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.w(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_WARNING);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void w(final Class<?> aClass, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.w(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_WARNING);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void w(final Class<?> aClass, final String msg, final Throwable t) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.w(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_WARNING, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void w(final Class<?> aClass, final Throwable t, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.w(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_WARNING, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void e(final Class<?> aClass, final String msg) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.e(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_ERROR);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     */
    public static synchronized void e(final Class<?> aClass, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.e(sLogTag, logMessage);
            writeToSDCard(logMessage, SEVERITY_ERROR);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void e(final Class<?> aClass, final String msg, final Throwable t) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + msg;
            Log.e(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_ERROR, t);
        }
    }

    /**
     * @param aClass
     *            class from which the msg are generated.
     * @param msg
     *            : to log.
     * @param t
     *            : throwable to log.
     */
    public static synchronized void e(final Class<?> aClass, final Throwable t, final String msg, final Object... args) {
        if (sIsEnabled) {
            final String logMessage = aClass.getSimpleName() + ": " + String.format(msg, args);
            Log.e(sLogTag, logMessage, t);
            writeToSDCard(logMessage, SEVERITY_ERROR, t);
        }
    }

    /**
     * Starts a task to compress the log file and send the log files as an
     * attachment in an email to the appropriate recipients. The sending user
     * will be able to fill in the message and interact further with the
     * resulting email activity.
     * 
     * @param context
     *            : for starting an email intent.
     * @param recipients
     *            : addressed in the email.
     */
    public static synchronized void shareSdCardLog(final Context context, final String[] recipients) {
        // Sharing is allowed only while logging is enabled and a log file has been set through the
        // four-argument initLog.
        if (!sIsEnabled || sLogFile == null) {
            return;
        }

        final ShareLogAsyncTask task = new ShareLogAsyncTask(context, recipients);
        // AsyncTask.execute must be called on the main thread, and onPostExecute starts the
        // activity there.
        task.execute();
    }

    /**
     * Writes a logging message to the log file on the SD-card.
     * 
     * @param msg
     *            : the message to print out.
     * @param severity
     *            : the severity level of the message.
     */
    private static synchronized void writeToSDCard(final String msg, final String severity) {
        if (sLogFile == null) {
            return;
        }

        // File I/O runs on a single background thread so callers holding the class lock never
        // block on disk. Writes keep the order in which they were queued.
        sExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // The field is read again because this task runs later on the executor thread. A
                // SecurityException in an earlier task, or a later initLog call, may have changed
                // it since the caller checked.
                if (sLogFile == null) {
                    return;
                }

                BufferedWriter out = null;
                try {
                    // Returns without writing when the log directory is missing and cannot be
                    // created; the message is lost and nothing is reported.
                    if (sLogDir != null && !sLogDir.exists() && !sLogDir.mkdirs()) {
                        return;
                    }

                    // Opens in append mode and closes again for every message, so each line is on
                    // disk before the next task starts.
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sLogFile, true),
                            "UTF-8"));

                    // LOG_DATE and LOG_DATE_FORMAT are shared mutable objects. They are touched
                    // only here, and the single-thread executor runs one task at a time, so only
                    // one thread ever uses them.
                    LOG_DATE.setTime(System.currentTimeMillis());
                    // One line per message, for example "03-14 09:05:07.123: (W) Foo: bar". %n
                    // gives the platform line separator.
                    out.write(String.format("%s: (%s) %s%n", LOG_DATE_FORMAT.format(LOG_DATE), severity, msg));
                    out.flush();
                } catch (final FileNotFoundException fnfe) {
                    // The lock is taken only to read sLogTag consistently with initLog, which
                    // writes it under the same class lock.
                    synchronized (EgfwLog.class) {
                        Log.e(sLogTag, "Unable to find log file", fnfe);
                    }
                } catch (final SecurityException se) {
                    // A SecurityException turns file logging off for good by clearing the file.
                    // Every later writeToSDCard call then returns at its first check until initLog
                    // sets a file again.
                    sLogFile = null;
                } catch (final IOException ex) {
                    synchronized (EgfwLog.class) {
                        Log.e(sLogTag, "Error while writing to log file", ex);
                    }
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        // A NOP
                    }
                }
            }
        });
    }

    /**
     * The stack trace is rendered on the calling thread while the Throwable is in hand, then
     * passed as plain text to the single-argument overload. The trace begins on the same line as
     * the message, after a space.
     */
    private static synchronized void writeToSDCard(final String msg, final String severity, final Throwable t) {
        final StringWriter strWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(strWriter);
        // A null Throwable throws NullPointerException here, after Log.x has already logged.
        t.printStackTrace(printWriter);
        printWriter.flush();
        printWriter.close();

        final StringBuilder newMsg = new StringBuilder();
        newMsg.append(msg).append(" ").append(strWriter.toString());

        writeToSDCard(newMsg.toString(), severity);
    }

    private static class ShareLogAsyncTask extends AsyncTask<Void, Void, File> {

        private final String[] mAddresses;

        private final Context mContext;

        /**
         * Creates a log sharing functionality.
         * 
         * @param context
         *            is used to open an email activity.
         * @param addresses
         *            are added as recipients in the email.
         */
        public ShareLogAsyncTask(final Context context, final String[] addresses) {
            mContext = context;
            mAddresses = addresses;
        }

        private static final int BUFFER = 2048;

        private boolean mWritten;

        private void writeFile(final ZipOutputStream out, final File path) {
            BufferedInputStream buffInputStream = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(path);
                final byte[] data = new byte[BUFFER];

                buffInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                int count;
                // The entry is named after the log file alone, without directories.
                out.putNextEntry(new ZipEntry(path.getName()));
                while ((count = buffInputStream.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                out.closeEntry();
                mWritten = true;
            } catch (final IOException ioe) {
                synchronized (EgfwLog.class) {
                    Log.e(sLogTag, "Error while writing to email attachment file", ioe);
                }
            } finally {
                try {
                    if (buffInputStream != null) {
                        // Closing the buffered stream also closes the FileInputStream under it. If
                        // the buffered stream was never built, the FileInputStream is left open.
                        buffInputStream.close();
                    }
                } catch (final IOException ioe) {
                    Log.e(sLogTag, "Error closing stream", ioe);
                }
            }
        }

        @Override
        protected File doInBackground(final Void... nothing) {
            ZipOutputStream zipOutputStream = null;
            // The archive is written to the external storage root, not to sLogDir. It is named
            // after the log file with ".log.zip" added, for example "app" becomes "app.log.zip".
            final File file = new File(Environment.getExternalStorageDirectory(), sLogZipFileName);
            try {
                zipOutputStream = new ZipOutputStream(new FileOutputStream(file));
                writeFile(zipOutputStream, sLogFile);
            } catch (final FileNotFoundException fnfe) {
                Log.e(sLogTag, "Unable to create email attachment file", fnfe);
            } catch (final SecurityException se) {
                // The log file is left as it is here.
            } finally {
                try {
                    if (zipOutputStream != null) {
                        zipOutputStream.close();
                    }
                } catch (IOException e) {
                    mWritten = false;
                    Log.e(sLogTag, "Error closing email attachment file", e);
                }
                // The source log is deleted only if zipping succeeded, so logging starts a fresh file
                // afterwards. It runs outside the class lock, so it can race with a pending write
                // task.
                if (mWritten && !sLogFile.delete()) {
                    synchronized (EgfwLog.class) {
                        Log.w(sLogTag, "Failed to delete " + sLogFile.getAbsolutePath());
                    }
                }
            }
            // The file is returned even after a failure, so the email may point at an empty or
            // missing attachment.
            return file;
        }

        @Override
        protected void onPostExecute(final File file) {
            final Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, mAddresses);
            synchronized (EgfwLog.class) {
                // The subject uses whatever tag is current when the task finishes, not the tag at
                // the time it started.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log for " + sLogTag);
            }
            // The receiving app gets a content Uri from the app's file provider and may read it.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                    mContext.getPackageName() + ".fileprovider", file));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Please explain the issue: ");
            emailIntent.setType("application/zip");

            // A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity,
            // and that flag is not set here.
            mContext.startActivity(emailIntent);
        }
    }
}
