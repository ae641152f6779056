/*
 * Extends the base state factory so that FOTA_FAILED yields the Xea20 failed state, whose toString
 * names the failure reason; every other type falls through to the base factory.
 */
package com.velnenor.hostapp.xea20.features.fota.state;

import android.content.Context;
import android.os.Bundle;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateFactory;
import com.velnenor.hdl.features.fota.state.FotaStateType;

public class Xea20FotaStateFactory extends FotaStateFactory {

    private static final Class<Xea20FotaStateFactory> LOG_TAG =
            Xea20FotaStateFactory.class;

    public Xea20FotaStateFactory(Context context) {
        super(context);
    }

    @Override
    protected FotaState createInternal(FotaStateType state, Bundle argument) {
        HostAppLog.d(LOG_TAG, "create: " + state.name());

        // Only FOTA_FAILED is overridden, and the Bundle is handed unchanged to the failed state's
        // constructor.
        switch (state) {
            case FOTA_FAILED:
                return new Xea20FotaStateFailed(mContext, argument);
            default:
                return super.createInternal(state, argument);
        }
    }
}
