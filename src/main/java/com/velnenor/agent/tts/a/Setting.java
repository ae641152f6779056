package com.velnenor.agent.tts.a;

/**
 * ToshibaSynthesizer throws IllegalArgumentException for any value that fails isValid.
 */
public interface Setting<T> {
    /**
     * Retrieves default value.
     */
    T getDefault();

    /**
     * If the value can be applied, it returns true.
     */
    boolean isValid(T val);
}
