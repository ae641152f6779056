/*
 * Wraps an optional ILogWriter: error calls are forwarded when a writer is set and dropped when it
 * is null, while debug calls are discarded.
 */
package com.draratro.context.scf2.core.utils;

public class Logger {

    private String tag;

    private ILogWriter logWriter;

    public Logger(ILogWriter logWriter, String tag) {

        this.logWriter = logWriter;

        this.tag = tag;
    }

    public void d(String message) {

    }

    public void e(String message) {
        if (logWriter != null) {
            logWriter.e(message);
        }
    }

    public void e(String message, Throwable t) {
        if (logWriter != null) {
            logWriter.e(message, t);
        }
    }
}
