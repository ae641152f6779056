package org.a;

/**
 * Stands in for the shrunk SLF4J name {@code org.a.Logger}, the same {@link org.slf4j.Logger}
 * as {@link b_2} under its kept class name; it carries the shrunk method names of {@link b_2}
 * and hands on to slf4j through them.
 */
public interface Logger extends b_2 {

    /**
     * Tells whether DEBUG is enabled, as {@link org.slf4j.Logger#isDebugEnabled()}.
     *
     * @return true if DEBUG messages are logged
     */
    boolean isDebugEnabled();
}
