/*
 * Says whether a block's entries run in parallel or serially.
 */
package com.velnenor.agent.egfw.engine;

public enum ExecutionOrder implements ESerializable {

    PARALLEL,
    SERIAL;

    /**
     * Parses text case-insensitively, and null gives SERIAL; for example "parallel" gives
     * PARALLEL, while any other text throws IllegalArgumentException.
     */
    public static ExecutionOrder of(String text) {
        if (text == null) {
            return SERIAL;
        } else if ("PARALLEL".equalsIgnoreCase(text)) {
            return PARALLEL;
        } else if ("SERIAL".equalsIgnoreCase(text)) {
            return SERIAL;
        } else {
            throw new IllegalArgumentException();
        }
    }

}
