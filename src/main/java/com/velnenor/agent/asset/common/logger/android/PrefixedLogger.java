package com.velnenor.agent.asset.common.logger.android;

/**
 * Prepends the class name to every message and applies a mode that can force or suppress all
 * levels.
 */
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
        // The colon separates the class name from the message, as in "Foo:started".
        mClassName = className + ":";
        forceAll = (1 == mode);
        // Mode 2 wins over mode 1 in the checks below, but both cannot hold at once since they
        // compare the same value.
        silenced = (2 == mode);
    }

    /**
     * Each override checks its level before building the prefixed string, so disabled levels cost
     * no concatenation.
     */
    @Override
    public void b(String format, Object arg1, Object arg2) {
        if (isTraceEnabled()) {
            super.b(mClassName + format, arg1, arg2);
        }
    }

    @Override
    public void c(String format, Object arg1, Object arg2) {
        if (isDebugEnabled()) {
            super.c(mClassName + format, arg1, arg2);
        }
    }

    @Override
    public void d(String format, Object arg1, Object arg2) {
        if (isInfoEnabled()) {
            super.d(mClassName + format, arg1, arg2);
        }
    }

    @Override
    public void e(String format, Object arg1, Object arg2) {
        if (isWarnEnabled()) {
            super.e(mClassName + format, arg1, arg2);
        }
    }

    @Override
    public void eR(String message) {
        if (isTraceEnabled()) {
            super.eR(mClassName + message);
        }
    }

    @Override
    public void eS(String message) {
        if (isDebugEnabled()) {
            super.eS(mClassName + message);
        }
    }

    @Override
    public void eT(String message) {
        if (isWarnEnabled()) {
            super.eT(mClassName + message);
        }
    }

    @Override
    public void eU(String message) {
        if (isErrorEnabled()) {
            super.eU(mClassName + message);
        }
    }

    @Override
    public void f(String format, Object arg1, Object arg2) {
        if (isErrorEnabled()) {
            super.f(mClassName + format, arg1, arg2);
        }
    }

    /**
     * This overload is gated on trace level, unlike f(String, Object, Object) which is gated on
     * error level.
     */
    @Override
    public void f(String msg, Throwable t) {
        if (isTraceEnabled()) {
            super.f(mClassName + msg, t);
        }
    }

    @Override
    public void f(String format, Object... arguments) {
        if (isTraceEnabled()) {
            super.f(mClassName + format, arguments);
        }
    }

    @Override
    public void g(String msg, Throwable t) {
        if (isDebugEnabled()) {
            super.g(mClassName + msg, t);
        }
    }

    @Override
    public void g(String format, Object... arguments) {
        if (isDebugEnabled()) {
            super.g(mClassName + format, arguments);
        }
    }

    @Override
    public void h(String msg, Throwable t) {
        if (isInfoEnabled()) {
            super.h(mClassName + msg, t);
        }
    }

    @Override
    public void h(String format, Object... arguments) {
        if (isInfoEnabled()) {
            super.h(mClassName + format, arguments);
        }
    }

    @Override
    public void i(String msg, Throwable t) {
        if (isWarnEnabled()) {
            super.i(mClassName + msg, t);
        }
    }

    /**
     * This overload is gated on error level while i(String, Throwable) is gated on warn level.
     */
    @Override
    public void i(String format, Object... arguments) {
        if (isErrorEnabled()) {
            super.i(mClassName + format, arguments);
        }
    }

    @Override
    public void info(String message) {
        if (isInfoEnabled()) {
            super.info(mClassName + message);
        }
    }

    @Override
    public boolean isDebugEnabled() {
        // Silenced turns off every level; forceAll turns on every level regardless of the base
        // logger's setting.
        return !silenced && (forceAll || super.isDebugEnabled());
    }

    @Override
    public boolean isErrorEnabled() {
        return !silenced && (forceAll || super.isErrorEnabled());
    }

    @Override
    public boolean isInfoEnabled() {
        return !silenced && (forceAll || super.isInfoEnabled());
    }

    @Override
    public boolean isTraceEnabled() {
        return !silenced && (forceAll || super.isTraceEnabled());
    }

    @Override
    public boolean isWarnEnabled() {
        return !silenced && (forceAll || super.isWarnEnabled());
    }

    @Override
    public void j(String msg, Throwable t) {
        if (isErrorEnabled()) {
            super.j(mClassName + msg, t);
        }
    }

    @Override
    public void k(String message, Object object) {
        if (isTraceEnabled()) {
            super.k(mClassName + message, object);
        }
    }

    @Override
    public void l(String message, Object object) {
        if (isDebugEnabled()) {
            super.l(mClassName + message, object);
        }
    }

    @Override
    public void m(String message, Object object) {
        if (isInfoEnabled()) {
            super.m(mClassName + message, object);
        }
    }

    @Override
    public void n(String message, Object object) {
        if (isWarnEnabled()) {
            super.n(mClassName + message, object);
        }
    }

    @Override
    public void o(String message, Object object) {
        if (isErrorEnabled()) {
            super.o(mClassName + message, object);
        }
    }

}
