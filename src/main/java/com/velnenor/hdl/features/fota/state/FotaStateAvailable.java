/*
 * State for newly available firmware: it fixes the type to FOTA_NEW_FIRMWARE_AVAILABLE and adds no
 * data, keeping the base equality and text.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateAvailable extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStateAvailable> LOG_TAG = FotaStateAvailable.class;

    public FotaStateAvailable(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_NEW_FIRMWARE_AVAILABLE, parameterBundle);
    }

}
