/*
 * State for a finished update: it sets the type to FOTA_COMPLETE and adds no data, so equality is
 * by type and class.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateComplete extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStateComplete> LOG_TAG = FotaStateComplete.class;
    public FotaStateComplete(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_COMPLETE, parameterBundle);

    }
}
