/*
 * Base for firmware-update state objects: each holds a Context and a fixed FotaStateType, compares
 * by type and concrete class by default, and prints as its type name.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public abstract class FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaState> LOG_TAG = FotaState.class;

    protected final Context mContext;
    private final FotaStateType mType;

    /**
     * The bundle is not read here; subclasses that carry values read it in their own constructors.
     */
    protected FotaState (Context context, FotaStateType type, Bundle parameterBundle) {
        mContext = context;
        mType = type;
    }

    public FotaStateType getType() {
        return mType;
    }

    public boolean isEqual(FotaState newState) {
        return mType == newState.getType()
                && this.getClass() == newState.getClass();
    }

    public void leave() {
    }

    @Override
    public String toString() {
        return mType.toString();
    }

}
