/*
 * Integer codes, zero through five, one for each kind of display event, kept in a class that is
 * never instantiated.
 */
package com.velnenor.eg.xea20.pfservice.sample;

/**
 * Numbers used to distinguish various display events.
 */
public class DisplayEventNumbers {
    /**
     * Private, so the class serves only as a holder of its static constants.
     */
    private DisplayEventNumbers() {}

    public static final int DISPLAY_EVENT_SPEAK = 0;
    public static final int DISPLAY_EVENT_SCENARIO_START = 1;
    public static final int DISPLAY_EVENT_SCENARIO_END = 2;
    public static final int DISPLAY_EVENT_RANDOM_SPEAK = 3;
    public static final int DISPLAY_EVENT_ERROR = 4;
    public static final int DISPLAY_EVENT_CANCEL = 5;
}
