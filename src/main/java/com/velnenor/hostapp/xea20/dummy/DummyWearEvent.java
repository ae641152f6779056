package com.velnenor.hostapp.xea20.dummy;

public enum DummyWearEvent {
    /**
     * Wear and detach events from each earpiece unit.
     */
    LEFT_WEAR,      //< WEAR complete from Left unit
    LEFT_DETACH,    //< DETACH from Left unit
    RIGHT_WEAR,     //< WEAR complete from Right unit
    RIGHT_DETACH,   //< DETACH from Right unit
}
