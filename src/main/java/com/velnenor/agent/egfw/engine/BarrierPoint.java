/*
 * Lists where a barrier applies in a block: nowhere, at its start, at its end, or at both.
 */
package com.velnenor.agent.egfw.engine;

public enum BarrierPoint implements ESerializable {

    NONE,
    BEGIN,
    END,
    BOTH;

    /**
     * Parses text case-insensitively, and null yields BOTH; for example "end" gives END, while
     * unknown text such as "middle" throws IllegalArgumentException.
     */
    public static BarrierPoint of(String text) {
        if (text == null) {
            return BOTH;
        } else if ("BEGIN".equalsIgnoreCase(text)) {
            return BEGIN;
        } else if ("END".equalsIgnoreCase(text)) {
            return END;
        } else if ("BOTH".equalsIgnoreCase(text)) {
            return BOTH;
        } else if ("NONE".equalsIgnoreCase(text)) {
            return NONE;
        } else {
            throw new IllegalArgumentException();
        }
    }

}
