package com.velnenor.agent.egfw.engine.log;

import com.velnenor.agent.egfw.util.Strings;
import com.velnenor.agent.egfw.util.ThreadNames;

import java.io.PrintStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A facade for logging.
 */
public final class Log {

    /**
     * Shared by both printers so stdout lines and stack traces are not interleaved between
     * threads.
     */
    private static final Object lock = new Object();

    private static LogListener listener = new ConsoleLogListener();

    public static final Level defaultLevel;

    public static final Level errorLevel = Level.ERROR;

    private static Level level;

    static {
        defaultLevel = Level.INFORM;
        // The level comes from the system property "<Log class name>.level"; a missing or unknown
        // value falls back to INFORM.
        level = Level.parse(System.getProperty(Log.class.getName() + ".level"), defaultLevel);
    }

    /**
     * Sets a handler that delivers log to outside of this package.
     * @param listener A handler.
     */
    public static synchronized void setListener(LogListener listener) {
        Log.listener = listener;
    }

    /**
     * Returns whether the logger is loggable for the specified level.
     *
     * @param level The level to test, or <code>null</code> for the log level setting.
     */
    public static synchronized boolean isLoggable(Level level) {
        // NONE disables everything, even FATAL, though FATAL would otherwise pass the ordinal
        // comparison.
        if (Log.level == Level.NONE) {
            return false;
        }
        if (level != null) {
            // Levels compare by declaration order, ALL lowest and NONE highest; e.g. with level
            // WARN, DEBUG is refused and ERROR passes.
            if (level.compareTo(Log.level) < 0) {
                return false;
            }
        } else {
            if (defaultLevel.compareTo(Log.level) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the specified log level.
     *
     * @param level Desired log level, <code>null</code> is for default level.
     */
    public static synchronized void setLevel(Level level) {
        Log.level = (level == null ? defaultLevel : level);
    }

    /**
     * Logs a message.
     *
     * @param message The message to log.
     */
    public static void warn(Object message) {
        log(level, Level.WARN, null, message);
    }

    /**
     * Logs a message if its level reaches the threshold.
     */
    private static synchronized void log(Level threshold, Level level, String category,
            Object message) {
        // Unlike isLoggable, this does not special-case NONE; only ordinal order and a non-null
        // listener decide.
        if (level.compareTo(threshold) >= 0 && listener != null) {
            listener.onLog(new LogEvent(queryCaller(), level, category, message));
        }
    }

    /**
     * Logs an error message.
     *
     * @param error The error to report.
     */
    public static void error(Throwable error) {
        log(level, errorLevel, null, error);
    }

    /**
     * Returns the caller from the current thread stack trace.
     *
     * @return The caller.
     */
    private static CallerInfo queryCaller() {
        // The fixed index 4 holds only when the caller goes through exactly one public method that
        // calls log directly; adding another wrapper layer would record the wrong caller.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // index
        // 0     getStackTrace()
        // 1     queryCaller()
        // 2     log()
        // 3     the public logging method
        // 4     the caller
        return new CallerInfo(stack[4]);
    }

    public static void debugCategory(String category, Object message) {
        log(level, Level.DEBUG, category, message);
    }

    public static void traceCategory(String category, Object message) {
        log(level, Level.TRACE, category, message);
    }

    public static void errorCategory(String category, Throwable error) {
        log(level, errorLevel, category, error);
    }

    public static void warnCategory(String category, Object message) {
        log(level, Level.WARN, category, message);
    }

    /**
     * Returns whether the logger is loggable for <code>debug</code> message.
     */
    public static boolean isDebugEnabled() {
        return isLoggable(Level.DEBUG);
    }

    /**
     * Logs a debug message.
     *
     * @param message The debug message log.
     */
    public static void debug(Object message) {
        log(level, Level.DEBUG, null, message);
    }

    /**
     * This class represents a default console log listener.
     */
    public static class ConsoleLogListener implements LogListener {

        @Override
        public void onLog(LogEvent event) {
            String category = event.getCategory();
            if (Strings.nullIfEmpty(category) == null) {
                category = "-";
            }
            // A new formatter per event because SimpleDateFormat is not thread-safe; Locale.ROOT
            // keeps digits locale-independent.
            final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
            StdoutPrinter.println(fmt.format(event.getTimestamp())
                    + " [" + event.getLevel() + "]"
                    + " " + category
                    + " <" + ThreadNames.getThreadPath(event.getThread()) + ">"
                    + " " + event.getCaller().getName() + ":"
                    + " " + event.getMessage());
            // The message line shows only the throwable's toString; the stack trace follows
            // separately on stderr.
            if (event.getMessage() instanceof Throwable) {
                ErrorPrinter.printStackTrace((Throwable) event.getMessage());
            }
        }
    }

    /**
     * Prints a throwable.
     */
    public static final class ErrorPrinter {
        private static final PrintStream STDERR = System.err;

        private static PrintStream stream = STDERR;

        public static void printStackTrace(Throwable e) {
            if (e == null) {
                return;
            }
            synchronized (lock) {
                e.printStackTrace(stream);
            }
        }
    }

    /**
     * Prints a string to stdout.
     */
    public static final class StdoutPrinter {
        private static final PrintStream STDOUT = System.out;

        private static PrintStream stream = STDOUT;

        public static void println(String s) {
            synchronized (lock) {
                stream.println(s);
            }
        }
    }

    private Log() {
    }

    /** An enumeration of all supported log levels. */
    public static enum Level {
        ALL, TRACE, DEBUG, INFORM, WARN, ERROR, FATAL, NONE;

        public static Level parse(String level, Level defaultValue) {
            if (level != null) {
                // Matching ignores case, so "debug" and "DEBUG" parse alike.
                level = level.toUpperCase(Locale.ROOT);
                if ("ALL".equals(level)) {
                    return Level.ALL;
                }
                if ("TRACE".equals(level)) {
                    return Level.TRACE;
                }
                if ("DEBUG".equals(level)) {
                    return Level.DEBUG;
                }
                if ("INFORM".equals(level)) {
                    return Level.INFORM;
                }
                if ("WARN".equals(level)) {
                    return Level.WARN;
                }
                if ("ERROR".equals(level)) {
                    return Level.ERROR;
                }
                if ("FATAL".equals(level)) {
                    return Level.FATAL;
                }
                if ("NONE".equals(level)) {
                    return Level.NONE;
                }
            }
            return defaultValue;
        }
    }

    /**
     * An information about where a log message is logged.
     */
    public static class CallerInfo implements Serializable {

        private final String mClassName;
        private final String methodName;

        /**
         * Creates a new caller info with the specified stack trace
         * element.
         *
         * @param element Which stack trace element containing the caller's information.
         */
        CallerInfo(StackTraceElement element) {
            this.mClassName = element.getClassName();
            this.methodName = element.getMethodName();
        }

        /**
         * Returns the caller id.
         *
         * @return The caller id. <code>null</code> if the caller is not available.
         */
        public String getName() {
            // An empty or null part is omitted: "Cls#m", "Cls", "#m", or null when both are
            // missing.
            if (Strings.nullIfEmpty(mClassName) != null) {
                if (Strings.nullIfEmpty(methodName) == null) {
                    return mClassName;
                }
                return mClassName + "#" + methodName;
            } else {
                if (Strings.nullIfEmpty(methodName) == null) {
                    return null;
                }
                return "#" + methodName;
            }
        }
    }
}
