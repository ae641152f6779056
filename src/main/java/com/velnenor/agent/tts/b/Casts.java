package com.velnenor.agent.tts.b;

public final class Casts {

    /**
     * Casts an object to a class or interface.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        // Unchecked. A wrong T does not fail here, but later with ClassCastException where the
        // result is used as T.
        return (T) object;
    }
}
