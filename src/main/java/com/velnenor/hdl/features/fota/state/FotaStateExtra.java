/*
 * State of type FOTA_EXTRA_STATE with no data; FotaStateFactory has no case for this type and
 * returns null for it.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateExtra extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStateExtra> LOG_TAG = FotaStateExtra.class;

    public FotaStateExtra(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_EXTRA_STATE, parameterBundle);
    }
}
