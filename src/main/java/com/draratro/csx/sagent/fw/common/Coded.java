package com.draratro.csx.sagent.fw.common;

/**
 * String code to mark the entity.
 *
 */
public interface Coded {
    /**
     * Returns the code.
     *
     * @return the code
     */
    String getCode();
}
