package com.velnenor.agent.egfw.util;

/**
 * Utility class for casts.
 */
public final class Casts {

    /**
     * Casts the given object of type Object to the declared generic type.
     * This is safe only if the caller knows that the cast will succeed.
     *
     * @param object The reference to be cast.
     * @param <T> The object will be cast to the generic type.
     * @return The cast object.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        // The cast is unchecked and cannot fail here. A wrong type surfaces as ClassCastException
        // only where the caller uses the result as T.
        return (T) object;
    }
}
