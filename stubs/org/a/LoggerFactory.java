package org.a;

/**
 * Stands in for the shrunk SLF4J name {@code org.a.LoggerFactory}, which is
 * {@link org.slf4j.LoggerFactory} (kept under both its own and its shrunk method names); the
 * loggers it returns hand on to slf4j.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    /**
     * Returns the logger named after the class, as {@link org.slf4j.LoggerFactory#getLogger(Class)}.
     *
     * @param clazz the class whose name the logger takes
     * @return the logger
     */
    public static Logger getLogger(Class<?> clazz) {
        return new org.a.c.a(clazz.getName());
    }

    /**
     * Returns the logger of the given name, as {@link org.slf4j.LoggerFactory#getLogger(String)}.
     *
     * @param name the logger name
     * @return the logger
     */
    public static Logger getLogger(String name) {
        return new org.a.c.a(name);
    }

    /**
     * Shrunk name of {@link #getLogger(Class)}.
     *
     * @param clazz the class whose name the logger takes
     * @return the logger
     */
    public static Logger ag(Class<?> clazz) {
        return getLogger(clazz);
    }

    /**
     * Shrunk name of {@link #getLogger(String)}.
     *
     * @param name the logger name
     * @return the logger
     */
    public static Logger eW(String name) {
        return getLogger(name);
    }
}
