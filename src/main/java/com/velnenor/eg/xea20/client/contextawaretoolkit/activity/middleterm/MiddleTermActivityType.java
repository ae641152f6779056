/*
 * Coarse activity categories without the tentative variants used by short-term states.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.activity.middleterm;

public enum MiddleTermActivityType {
    Unknown,
    Stay,
    Moving,
    Bus,
    Train,
    Car,
    Bicycle,
    Walk,
    Run
}
