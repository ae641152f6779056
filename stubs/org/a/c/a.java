package org.a.c;

import org.a.Logger;

/**
 * Stands in for the shrunk SLF4J name {@code org.a.c.a}, the logger adapter base class (slf4j
 * {@code MarkerIgnoringBase} kind) that subclasses extend with a name; every shrunk method hands
 * on to the {@link org.slf4j.Logger} of that name.
 */
public class a implements Logger {

    private final org.slf4j.Logger mDelegate;

    /**
     * Creates the adapter for the slf4j logger of the given name.
     *
     * @param name the logger name (a tag or a class name)
     */
    public a(String name) {
        mDelegate = org.slf4j.LoggerFactory.getLogger(name);
    }

    /**
     * Tells whether TRACE is enabled, as {@link org.slf4j.Logger#isTraceEnabled()}.
     *
     * @return true if TRACE messages are logged
     */
    public boolean isTraceEnabled() {
        return mDelegate.isTraceEnabled();
    }

    /**
     * Tells whether DEBUG is enabled, as {@link org.slf4j.Logger#isDebugEnabled()}.
     *
     * @return true if DEBUG messages are logged
     */
    public boolean isDebugEnabled() {
        return mDelegate.isDebugEnabled();
    }

    /**
     * Tells whether INFO is enabled, as {@link org.slf4j.Logger#isInfoEnabled()}.
     *
     * @return true if INFO messages are logged
     */
    public boolean isInfoEnabled() {
        return mDelegate.isInfoEnabled();
    }

    /**
     * Tells whether WARN is enabled, as {@link org.slf4j.Logger#isWarnEnabled()}.
     *
     * @return true if WARN messages are logged
     */
    public boolean isWarnEnabled() {
        return mDelegate.isWarnEnabled();
    }

    /**
     * Tells whether ERROR is enabled, as {@link org.slf4j.Logger#isErrorEnabled()}.
     *
     * @return true if ERROR messages are logged
     */
    public boolean isErrorEnabled() {
        return mDelegate.isErrorEnabled();
    }

    @Override
    public void eR(String msg) {
        mDelegate.trace(msg);
    }

    @Override
    public void eS(String msg) {
        mDelegate.debug(msg);
    }

    @Override
    public void info(String msg) {
        mDelegate.info(msg);
    }

    @Override
    public void eT(String msg) {
        mDelegate.warn(msg);
    }

    @Override
    public void eU(String msg) {
        mDelegate.error(msg);
    }

    @Override
    public void eC(String msg) {
        mDelegate.debug(msg);
    }

    @Override
    public void k(String format, Object arg) {
        mDelegate.trace(format, arg);
    }

    @Override
    public void l(String format, Object arg) {
        mDelegate.debug(format, arg);
    }

    @Override
    public void m(String format, Object arg) {
        mDelegate.info(format, arg);
    }

    @Override
    public void n(String format, Object arg) {
        mDelegate.warn(format, arg);
    }

    @Override
    public void o(String format, Object arg) {
        mDelegate.error(format, arg);
    }

    @Override
    public void b(String format, Object arg1, Object arg2) {
        mDelegate.trace(format, arg1, arg2);
    }

    @Override
    public void c(String format, Object arg1, Object arg2) {
        mDelegate.debug(format, arg1, arg2);
    }

    @Override
    public void d(String format, Object arg1, Object arg2) {
        mDelegate.info(format, arg1, arg2);
    }

    @Override
    public void e(String format, Object arg1, Object arg2) {
        mDelegate.warn(format, arg1, arg2);
    }

    @Override
    public void f(String format, Object arg1, Object arg2) {
        mDelegate.error(format, arg1, arg2);
    }

    @Override
    public void f(String format, Object... arguments) {
        mDelegate.trace(format, arguments);
    }

    @Override
    public void g(String format, Object... arguments) {
        mDelegate.debug(format, arguments);
    }

    @Override
    public void h(String format, Object... arguments) {
        mDelegate.info(format, arguments);
    }

    @Override
    public void i(String format, Object... arguments) {
        mDelegate.warn(format, arguments);
    }

    @Override
    public void f(String msg, Throwable t) {
        mDelegate.trace(msg, t);
    }

    @Override
    public void g(String msg, Throwable t) {
        mDelegate.debug(msg, t);
    }

    @Override
    public void h(String msg, Throwable t) {
        mDelegate.info(msg, t);
    }

    @Override
    public void i(String msg, Throwable t) {
        mDelegate.warn(msg, t);
    }

    @Override
    public void j(String msg, Throwable t) {
        mDelegate.error(msg, t);
    }
}
