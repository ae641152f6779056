/*
 * State while the image is validated: it fixes the type to FOTA_VALIDATING_IMAGE and adds no data
 * beyond the base class.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateValidating extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStateValidating> LOG_TAG = FotaStateValidating.class;

    public FotaStateValidating(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_VALIDATING_IMAGE, parameterBundle);
    }
}
