package org.a;

/**
 * Stands in for the shrunk SLF4J name {@code org.a.b_2}, which is {@link org.slf4j.Logger}; each
 * shrunk method names one slf4j logging method, and {@link org.a.c.a} hands them on to slf4j.
 */
public interface b_2 {

    /**
     * Logs at TRACE level, as {@link org.slf4j.Logger#trace(String)}.
     *
     * @param msg the message
     */
    void eR(String msg);

    /**
     * Logs at DEBUG level, as {@link org.slf4j.Logger#debug(String)}.
     *
     * @param msg the message
     */
    void eS(String msg);

    /**
     * Logs at INFO level, as {@link org.slf4j.Logger#info(String)}.
     *
     * @param msg the message
     */
    void info(String msg);

    /**
     * Logs at WARN level, as {@link org.slf4j.Logger#warn(String)}.
     *
     * @param msg the message
     */
    void eT(String msg);

    /**
     * Logs at ERROR level, as {@link org.slf4j.Logger#error(String)}.
     *
     * @param msg the message
     */
    void eU(String msg);

    /**
     * Logs at DEBUG level, as {@link org.slf4j.Logger#debug(String)} (the name another shrunk build gave it).
     *
     * @param msg the message
     */
    void eC(String msg);

    /**
     * Logs at TRACE level, as {@link org.slf4j.Logger#trace(String, Object)}.
     *
     * @param format the format string
     * @param arg the argument
     */
    void k(String format, Object arg);

    /**
     * Logs at DEBUG level, as {@link org.slf4j.Logger#debug(String, Object)}.
     *
     * @param format the format string
     * @param arg the argument
     */
    void l(String format, Object arg);

    /**
     * Logs at INFO level, as {@link org.slf4j.Logger#info(String, Object)}.
     *
     * @param format the format string
     * @param arg the argument
     */
    void m(String format, Object arg);

    /**
     * Logs at WARN level, as {@link org.slf4j.Logger#warn(String, Object)}.
     *
     * @param format the format string
     * @param arg the argument
     */
    void n(String format, Object arg);

    /**
     * Logs at ERROR level, as {@link org.slf4j.Logger#error(String, Object)}.
     *
     * @param format the format string
     * @param arg the argument
     */
    void o(String format, Object arg);

    /**
     * Logs at TRACE level, as {@link org.slf4j.Logger#trace(String, Object, Object)}.
     *
     * @param format the format string
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void b(String format, Object arg1, Object arg2);

    /**
     * Logs at DEBUG level, as {@link org.slf4j.Logger#debug(String, Object, Object)}.
     *
     * @param format the format string
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void c(String format, Object arg1, Object arg2);

    /**
     * Logs at INFO level, as {@link org.slf4j.Logger#info(String, Object, Object)}.
     *
     * @param format the format string
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void d(String format, Object arg1, Object arg2);

    /**
     * Logs at WARN level, as {@link org.slf4j.Logger#warn(String, Object, Object)}.
     *
     * @param format the format string
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void e(String format, Object arg1, Object arg2);

    /**
     * Logs at ERROR level, as {@link org.slf4j.Logger#error(String, Object, Object)}.
     *
     * @param format the format string
     * @param arg1 the first argument
     * @param arg2 the second argument
     */
    void f(String format, Object arg1, Object arg2);

    /**
     * Logs at TRACE level, as {@link org.slf4j.Logger#trace(String, Object...)}.
     *
     * @param format the format string
     * @param arguments the arguments
     */
    void f(String format, Object... arguments);

    /**
     * Logs at DEBUG level, as {@link org.slf4j.Logger#debug(String, Object...)}.
     *
     * @param format the format string
     * @param arguments the arguments
     */
    void g(String format, Object... arguments);

    /**
     * Logs at INFO level, as {@link org.slf4j.Logger#info(String, Object...)}.
     *
     * @param format the format string
     * @param arguments the arguments
     */
    void h(String format, Object... arguments);

    /**
     * Logs at WARN level, as {@link org.slf4j.Logger#warn(String, Object...)}.
     *
     * @param format the format string
     * @param arguments the arguments
     */
    void i(String format, Object... arguments);

    /**
     * Logs at TRACE level, as {@link org.slf4j.Logger#trace(String, Throwable)}.
     *
     * @param msg the message
     * @param t the exception to log
     */
    void f(String msg, Throwable t);

    /**
     * Logs at DEBUG level, as {@link org.slf4j.Logger#debug(String, Throwable)}.
     *
     * @param msg the message
     * @param t the exception to log
     */
    void g(String msg, Throwable t);

    /**
     * Logs at INFO level, as {@link org.slf4j.Logger#info(String, Throwable)}.
     *
     * @param msg the message
     * @param t the exception to log
     */
    void h(String msg, Throwable t);

    /**
     * Logs at WARN level, as {@link org.slf4j.Logger#warn(String, Throwable)}.
     *
     * @param msg the message
     * @param t the exception to log
     */
    void i(String msg, Throwable t);

    /**
     * Logs at ERROR level, as {@link org.slf4j.Logger#error(String, Throwable)}.
     *
     * @param msg the message
     * @param t the exception to log
     */
    void j(String msg, Throwable t);
}
