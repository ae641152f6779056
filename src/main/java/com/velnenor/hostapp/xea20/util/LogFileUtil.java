package com.velnenor.hostapp.xea20.util;

import android.os.Environment;

import java.io.File;

public class LogFileUtil {
    /**
     * Host app log tag.
     */
    private static final Class<LogFileUtil> LOG_TAG = LogFileUtil.class;
    public static final String LOG_DIR = "xea20_log";
    public static final String HOST_LOG_FILE_BASE_NAME = "xea20host";
    public static final String EGFW_LOG_FILE_BASE_NAME = "xea20egfw";

    public static final String HOST_LOG_TAG = "xea20";
    public static final String EGFW_LOG_TAG = "xea20_Egfw";

    /**
     * Get Host App Log File Name
     *
     * @return Host App Log File Name
     */
    public static String getHostLogFileName() {
        return getLogFileName(HOST_LOG_FILE_BASE_NAME);
    }

    /**
     * Get EGFW App Log File Name
     *
     * @return EGFW App Log File Name
     */
    public static String getEgfwLogFileName() {
        return getLogFileName(EGFW_LOG_FILE_BASE_NAME);
    }

    /**
     * Get Log File Name
     *
     * @param preFix The prefix of file name.
     * @return App Log File Name
     */
    public static String getLogFileName(String preFix) {
        // The name is the prefix followed by a fixed version tag, for example "xea20host" becomes
        // "xea20host_1.3.7.A.2.0_.log".
        return preFix + "_1.3.7.A.2.0_.log";
    }

    /**
     * Get File Directory Name
     *
     * @return File Directory Name
     */
    public static File getLogFileDirectory() {
        // Returns null when external storage is not mounted; callers must treat null as "no log
        // directory".
        File logDir = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            logDir = new File(Environment.getExternalStorageDirectory(), LogFileUtil.LOG_DIR);
        }
        return logDir;
    }

    /**
     * Delete log files for Host App from external storage
     */
    public static boolean deleteHostLogFile() {
        // Always returns false and deletes nothing.
        return false;
    }

    /**
     * Delete other version host log files for Host App from external storage
     */
    public static void deleteOtherVersionHostLogs() {
        deleteOtherVersionLogs(HOST_LOG_FILE_BASE_NAME);
    }

    /**
     * Delete log files for Egfw from external storage
     */
    public static boolean deleteEgfwLogFile() {
        // Always returns false and deletes nothing.
        return false;
    }

    /**
     * Delete other version Egfw log files for Host App from external storage
     */
    public static void deleteOtherVersionEgfwLogs() {
        deleteOtherVersionLogs(EGFW_LOG_FILE_BASE_NAME);
    }

    /**
     * Delete other version log files for Host App from external storage
     *
     * @param logFileBaseName The base name of log file.
     */
    public static void deleteOtherVersionLogs(String logFileBaseName) {
        // Keeps only the file for the current version. Any other plain file whose name starts with
        // the base name is deleted.
        final String logFileName = getLogFileName(logFileBaseName);
        File logDir = getLogFileDirectory();
        if (logDir == null) {
            return;
        }
        File[] files = logDir.listFiles();
        // listFiles() returns null when the directory does not exist or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                if (file.isFile()) {
                    String name = file.getName();
                    // This is a prefix match, so files from any other version with the same base
                    // name are removed, and so is any unrelated file that happens to share the
                    // prefix.
                    if (name.startsWith(logFileBaseName) && !logFileName.equals(name)) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                // The first exception ends the whole scan, so the remaining files are not
                // examined.
                break;
            }
        }

    }
}
