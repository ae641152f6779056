package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.raw;

/**
 * RawActivityType provides types of the contents for raw activity.
 */
public enum RawActivityType {
    /**
     * Order of constants is significant only if ordinals are stored or compared elsewhere.
     */
    UNKNOWN,
    STILL,
    WALK,
    RUN,
    BICYCLE,
    CAR,
    BUS,
    TRAIN,
    ELEVATOR_UP,
    ELEVATOR_DOWN,
    STAIR_UP,
    STAIR_DOWN,
    ESCALATOR_UP,
    ESCALATOR_DOWN
}
