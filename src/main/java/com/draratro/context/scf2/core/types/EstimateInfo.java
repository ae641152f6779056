package com.draratro.context.scf2.core.types;

/**
 * Result of an estimate: whether the model could estimate anything.
 */
public class EstimateInfo {

    private final boolean mEstimated;

    public EstimateInfo(boolean estimated) {
        mEstimated = estimated;
    }

    public boolean isEstimated() {
        return mEstimated;
    }

    @Override
    public String toString() {
        return "{estimated:" + mEstimated + "}";
    }
}
