/*
 * State after the image transfer finishes: it fixes the type to FOTA_TRANSFER_COMPLETE and adds no
 * data beyond the base class.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateTransferComplete extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStateTransferComplete> LOG_TAG = FotaStateTransferComplete.class;
    public FotaStateTransferComplete(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_TRANSFER_COMPLETE, parameterBundle);
    }
}
