/*
 * Gives each history entry a coarse type and a flag for whether a location transition fired it.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit.location;

/**
 * Location event interface.
 */
public interface LocationEvent {
    public enum Type {
        StayAtHome,
        StayAtWorkplace,
        MovingFromHomeToWorkplace,
        MovingFromWorkplaceToHome,
        Other
    }

    boolean isFiredByLocationTransition();

    Type getLocationEventType();
}
