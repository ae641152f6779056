package com.draratro.context.scf2.core.types;

/**
 * Result of a model update: when the model changed, or 0 when it did not.
 */
public class UpdateInfo {

    private final long mUpdateDate;

    public UpdateInfo(long updateDate) {
        mUpdateDate = updateDate;
    }

    public long getUpdateDate() {
        return mUpdateDate;
    }

    @Override
    public String toString() {
        return "{updateDate:" + mUpdateDate + "}";
    }
}
