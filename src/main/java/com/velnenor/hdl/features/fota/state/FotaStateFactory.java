/*
 * Maps a FotaStateType to a new instance of the matching state class, handing on the Context given
 * at construction and an optional parameter bundle. Both create overloads lead to createInternal,
 * which logs the type, switches over it and returns null for any type without a case.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

import com.velnenor.hdl.core.utils.HostAppLog;

public class FotaStateFactory {
    private final static Class<FotaStateFactory> LOG_TAG = FotaStateFactory.class;

    protected final Context mContext;

    public FotaStateFactory(Context context) {
        mContext = context;
    }

    public FotaState create(FotaStateType type) {
        // A null bundle makes states with values use their defaults, such as reason
        // FAILED_REASON_UNKNOWN or progress 0.
        return createInternal(type, null);
    }

    public FotaState create(FotaStateType type, Bundle parameterBundle) {
        return createInternal(type, parameterBundle);
    }

    /**
     * A subclass can override this; each call builds a new object, so two results for one type are
     * different instances that can still be isEqual.
     */
    protected FotaState createInternal(FotaStateType type, Bundle parameterBundle) {
        FotaState state = null;
        // type.name() runs before the switch, so type must not be null.
        HostAppLog.d(LOG_TAG, "createInternal: " + type.name());

        switch (type) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                state = new FotaStateAvailable(mContext, parameterBundle);
                break;
            case FOTA_PREPARING_TO_TRANSFER:
                state = new FotaStatePreparing(mContext, parameterBundle);
                break;
            case FOTA_TRANSFERRING:
                state = new FotaStateTransferring(mContext, parameterBundle);
                break;
            case FOTA_VALIDATING_IMAGE:
                state = new FotaStateValidating(mContext, parameterBundle);
                break;
            case FOTA_TRANSFER_COMPLETE:
                state = new FotaStateTransferComplete(mContext, parameterBundle);
                break;
            case FOTA_REBOOTING:
                state = new FotaStateRebooting(mContext, parameterBundle);
                break;
            case FOTA_COMPLETE:
                state = new FotaStateComplete(mContext, parameterBundle);
                break;
            case FOTA_FAILED:
                state = new FotaStateFailed(mContext, parameterBundle);
                break;
            case FOTA_NOT_RUNNING:
                state = new FotaStateNotRunning(mContext, parameterBundle);
                break;
            // FOTA_EXTRA_STATE lands here, giving a warning and a null result that callers must
            // check.
            default:
                HostAppLog.w(LOG_TAG, "createInternal: unknown type requested.");
                break;
        }
        return state;
    }
}
