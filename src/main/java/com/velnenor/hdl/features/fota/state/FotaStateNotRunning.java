/*
 * State meaning no update is running: it fixes the type to FOTA_NOT_RUNNING and adds no data
 * beyond the base class.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateNotRunning extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStateNotRunning> LOG_TAG = FotaStateNotRunning.class;
    public FotaStateNotRunning(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_NOT_RUNNING, parameterBundle);
    }
}
