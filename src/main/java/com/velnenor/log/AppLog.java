package com.velnenor.log;

/**
 *  Strip logging.
 */
public class AppLog {

    /**
     * Debug log stub.
     * This method does NOT output anything
     * @param tagNo log tag
     * @param msg message to print
     */
    public static int d(String tagNo, String msg) {
        // Do nothing
        return 0;
    }

    /**
     * Error log stub.
     * This method does NOT output anything
     * @param tagNo log tag
     * @param msg message to print
     * @param e throwable (exception)
     */
    public static int e(String tagNo, String msg, Throwable e) {
        // Do nothing
        return 0;
    }

    /**
     * Verbose log stub.
     * This method does NOT output anything
     * @param tagNo log tag
     * @param msg message to print
     */
    public static int v(String tagNo, String msg) {
        // Do nothing
        return 0;
    }

}
