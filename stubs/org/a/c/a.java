package org.a.c;

import org.slf4j.helpers.MarkerIgnoringBase;

/**
 * Stands in for the logger adapter base class that the code names by its shrunk name
 * {@code org.a.c.a} (a tag-named slf4j logger, of the {@link MarkerIgnoringBase} kind, that
 * {@code PrefixedLogger} extends; SLF4J's own adapters of that kind are not public): every method
 * hands on to the {@link org.slf4j.Logger} of that name.
 */
public class a extends MarkerIgnoringBase {

    private final org.slf4j.Logger mDelegate;

    /**
     * Creates the adapter for the slf4j logger of the given name.
     *
     * @param name the logger name (a tag or a class name)
     */
    public a(String name) {
        this.name = name;
        mDelegate = org.slf4j.LoggerFactory.getLogger(name);
    }

    @Override
    public boolean isTraceEnabled() {
        return mDelegate.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return mDelegate.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return mDelegate.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return mDelegate.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return mDelegate.isErrorEnabled();
    }

    @Override
    public void trace(String msg) {
        mDelegate.trace(msg);
    }

    @Override
    public void trace(String format, Object arg) {
        mDelegate.trace(format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        mDelegate.trace(format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        mDelegate.trace(format, arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        mDelegate.trace(msg, t);
    }

    @Override
    public void debug(String msg) {
        mDelegate.debug(msg);
    }

    @Override
    public void debug(String format, Object arg) {
        mDelegate.debug(format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        mDelegate.debug(format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        mDelegate.debug(format, arguments);
    }

    @Override
    public void debug(String msg, Throwable t) {
        mDelegate.debug(msg, t);
    }

    @Override
    public void info(String msg) {
        mDelegate.info(msg);
    }

    @Override
    public void info(String format, Object arg) {
        mDelegate.info(format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        mDelegate.info(format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        mDelegate.info(format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        mDelegate.info(msg, t);
    }

    @Override
    public void warn(String msg) {
        mDelegate.warn(msg);
    }

    @Override
    public void warn(String format, Object arg) {
        mDelegate.warn(format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        mDelegate.warn(format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object... arguments) {
        mDelegate.warn(format, arguments);
    }

    @Override
    public void warn(String msg, Throwable t) {
        mDelegate.warn(msg, t);
    }

    @Override
    public void error(String msg) {
        mDelegate.error(msg);
    }

    @Override
    public void error(String format, Object arg) {
        mDelegate.error(format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        mDelegate.error(format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        mDelegate.error(format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        mDelegate.error(msg, t);
    }
}
