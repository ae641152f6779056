/*
 * State while the device reboots: it fixes the type to FOTA_REBOOTING and adds no data beyond the
 * base class.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateRebooting extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStateRebooting> LOG_TAG = FotaStateRebooting.class;
    public FotaStateRebooting(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_REBOOTING, parameterBundle);
    }
}
