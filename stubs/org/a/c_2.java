package org.a;

/**
 * Stands in for the shrunk SLF4J name {@code org.a.c_2}, which is {@link org.slf4j.LoggerFactory};
 * the loggers it returns hand on to slf4j.
 */
public final class c_2 {

    private c_2() {
    }

    /**
     * Returns the logger named after the class, as {@link org.slf4j.LoggerFactory#getLogger(Class)}.
     *
     * @param clazz the class whose name the logger takes
     * @return the logger
     */
    public static b_2 ag(Class<?> clazz) {
        return new org.a.c.a(clazz.getName());
    }

    /**
     * Returns the logger of the given name, as {@link org.slf4j.LoggerFactory#getLogger(String)}.
     *
     * @param name the logger name
     * @return the logger
     */
    public static b_2 eW(String name) {
        return new org.a.c.a(name);
    }

    /**
     * Returns the logger named after the class, as {@link org.slf4j.LoggerFactory#getLogger(Class)}
     * (the name another shrunk build gave it).
     *
     * @param clazz the class whose name the logger takes
     * @return the logger
     */
    public static b_2 O(Class<?> clazz) {
        return ag(clazz);
    }

    /**
     * Returns the logger of the given name, as {@link org.slf4j.LoggerFactory#getLogger(String)}
     * (the name another shrunk build gave it).
     *
     * @param name the logger name
     * @return the logger
     */
    public static b_2 eG(String name) {
        return eW(name);
    }
}
