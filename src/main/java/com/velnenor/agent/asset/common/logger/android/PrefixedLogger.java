/*
 * Logger that prefixes each message or format string with a class name and a colon, and gates
 * every level by a mode fixed at construction. Each logging overload first asks its own overridden
 * isXxxEnabled check. Only then does it pass the prefixed text, with arguments and throwables
 * unchanged, to the superclass. The checks combine the mode with the superclass's own answer.
 */
package com.velnenor.agent.asset.common.logger.android;

class PrefixedLogger extends org.a.c.a {

    private final String mClassName;

    private final boolean forceAll;
    private final boolean silenced;

    /**
     * Constructor.
     *
     * @param tag the tag of logger.
     * @param className the name of class logged by this logger.
     * @param mode
     *     1 : ログレベル無視
     *     2 : ログ出力しない
     *     それ以外 : 普通の挙動
     */
    PrefixedLogger(String tag, String className, int mode) {
        super(tag);
        // The colon is added once here, so className "Foo" and message "started" log as
        // "Foo:started".
        mClassName = className + ":";
        // Only the values 1 and 2 are special. Mode 0, for example, leaves both flags false. The
        // two flags can never both be true.
        forceAll = (1 == mode);
        silenced = (2 == mode);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        // Checking before concatenating avoids building the prefixed string for a disabled level,
        // and makes the mode apply before anything reaches the superclass.
        if (isTraceEnabled()) {
            super.trace(mClassName + format, arg1, arg2);
        }
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        if (isDebugEnabled()) {
            super.debug(mClassName + format, arg1, arg2);
        }
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        if (isInfoEnabled()) {
            super.info(mClassName + format, arg1, arg2);
        }
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        if (isWarnEnabled()) {
            super.warn(mClassName + format, arg1, arg2);
        }
    }

    @Override
    public void trace(String message) {
        if (isTraceEnabled()) {
            super.trace(mClassName + message);
        }
    }

    @Override
    public void debug(String message) {
        if (isDebugEnabled()) {
            super.debug(mClassName + message);
        }
    }

    @Override
    public void warn(String message) {
        if (isWarnEnabled()) {
            super.warn(mClassName + message);
        }
    }

    @Override
    public void error(String message) {
        if (isErrorEnabled()) {
            super.error(mClassName + message);
        }
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        if (isErrorEnabled()) {
            super.error(mClassName + format, arg1, arg2);
        }
    }

    /**
     * Throwable overloads prefix only the message; the throwable is passed on as is.
     */
    @Override
    public void trace(String msg, Throwable t) {
        if (isTraceEnabled()) {
            super.trace(mClassName + msg, t);
        }
    }

    /**
     * The varargs array is handed over unchanged, so only the format string gains the prefix.
     */
    @Override
    public void trace(String format, Object... arguments) {
        if (isTraceEnabled()) {
            super.trace(mClassName + format, arguments);
        }
    }

    @Override
    public void debug(String msg, Throwable t) {
        if (isDebugEnabled()) {
            super.debug(mClassName + msg, t);
        }
    }

    @Override
    public void debug(String format, Object... arguments) {
        if (isDebugEnabled()) {
            super.debug(mClassName + format, arguments);
        }
    }

    @Override
    public void info(String msg, Throwable t) {
        if (isInfoEnabled()) {
            super.info(mClassName + msg, t);
        }
    }

    @Override
    public void info(String format, Object... arguments) {
        if (isInfoEnabled()) {
            super.info(mClassName + format, arguments);
        }
    }

    @Override
    public void warn(String msg, Throwable t) {
        if (isWarnEnabled()) {
            super.warn(mClassName + msg, t);
        }
    }

    @Override
    public void warn(String format, Object... arguments) {
        if (isErrorEnabled()) {
            super.warn(mClassName + format, arguments);
        }
    }

    @Override
    public void info(String message) {
        if (isInfoEnabled()) {
            super.info(mClassName + message);
        }
    }

    /**
     * With mode 2 this is false and with mode 1 it is true, in both cases without asking the
     * superclass. For any other mode the superclass decides.
     */
    @Override
    public boolean isDebugEnabled() {
        return !silenced && (forceAll || super.isDebugEnabled());
    }

    /**
     * Same rule as isDebugEnabled, applied to the error level, which gates every error overload.
     */
    @Override
    public boolean isErrorEnabled() {
        return !silenced && (forceAll || super.isErrorEnabled());
    }

    @Override
    public boolean isInfoEnabled() {
        return !silenced && (forceAll || super.isInfoEnabled());
    }

    /**
     * Same rule again. With mode 1 trace output passes this gate even where the superclass would
     * report trace as off.
     */
    @Override
    public boolean isTraceEnabled() {
        return !silenced && (forceAll || super.isTraceEnabled());
    }

    @Override
    public boolean isWarnEnabled() {
        return !silenced && (forceAll || super.isWarnEnabled());
    }

    @Override
    public void error(String msg, Throwable t) {
        if (isErrorEnabled()) {
            super.error(mClassName + msg, t);
        }
    }

    /**
     * Single-argument overloads follow the same check-then-prefix pattern as the two-argument
     * ones.
     */
    @Override
    public void trace(String message, Object object) {
        if (isTraceEnabled()) {
            super.trace(mClassName + message, object);
        }
    }

    @Override
    public void debug(String message, Object object) {
        if (isDebugEnabled()) {
            super.debug(mClassName + message, object);
        }
    }

    @Override
    public void info(String message, Object object) {
        if (isInfoEnabled()) {
            super.info(mClassName + message, object);
        }
    }

    @Override
    public void warn(String message, Object object) {
        if (isWarnEnabled()) {
            super.warn(mClassName + message, object);
        }
    }

    /**
     * As with every error overload, this is gated by isErrorEnabled, so mode 2 suppresses it too.
     */
    @Override
    public void error(String message, Object object) {
        if (isErrorEnabled()) {
            super.error(mClassName + message, object);
        }
    }

}
