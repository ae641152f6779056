/*
 * Activity kinds reported to ActivityListener, from staying still to riding vehicles.
 */
package com.velnenor.device;

public enum ActivityType {

    Unknown,
    Stay,
    Walk,
    Run,
    Upstairs,
    Downstairs,
    EscUp,
    EscDown,
    ElevUp,
    ElevDown,
    Train,
    Bus,
    Car,
    Bicycle;
}
