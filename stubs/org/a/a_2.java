package org.a;

/**
 * Stands in for the shrunk SLF4J name {@code org.a.a_2}, which is
 * {@link org.slf4j.ILoggerFactory}; loggers made through it hand on to slf4j.
 */
public interface a_2 {

    /**
     * Returns the logger of the given name, as {@link org.slf4j.ILoggerFactory#getLogger(String)}.
     *
     * @param name the logger name
     * @return the logger
     */
    b_2 eW(String name);
}
