/*
 * Defines a sink for debug messages and error messages with optional throwables.
 */
package com.draratro.context.scf2.core.utils;

public interface ILogWriter {

    void d(String message);

    void e(String message);

    void e(String message, Throwable t);
}
