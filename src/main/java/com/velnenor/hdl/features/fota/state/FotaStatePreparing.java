/*
 * State for preparing a transfer: it fixes the type to FOTA_PREPARING_TO_TRANSFER and adds no data
 * beyond the base class.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStatePreparing extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStatePreparing> LOG_TAG = FotaStatePreparing.class;
    public FotaStatePreparing(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_PREPARING_TO_TRANSFER, parameterBundle);
    }
}
