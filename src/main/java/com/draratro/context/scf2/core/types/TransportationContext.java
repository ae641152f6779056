package com.draratro.context.scf2.core.types;

import com.draratro.context.scf2.core.enums.TransportationType;

/**
 * Result holder of a transportation estimate; {@link TransportationType#Other} until set.
 */
public class TransportationContext {

    private TransportationType mTransportationType = TransportationType.Other;

    public TransportationType getTransportationType() {
        return mTransportationType;
    }

    public void setTransportationType(TransportationType transportationType) {
        mTransportationType = transportationType;
    }

    @Override
    public String toString() {
        return "{transportationType:" + mTransportationType + "}";
    }
}
