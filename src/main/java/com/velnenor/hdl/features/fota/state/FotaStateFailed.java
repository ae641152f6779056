/*
 * Failure state carrying an integer reason read from its bundle under REASON; equality and text
 * both include that reason.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateFailed extends FotaState {
    @SuppressWarnings("unused")
    private final static Class<FotaStateFailed> LOG_TAG = FotaStateFailed.class;

    /**
     * Bundle key. Type Integer.
     */
    public final static String REASON = "reason";
    public final static int FAILED_REASON_UNKNOWN = 0;

    protected final int mReason;

    public FotaStateFailed(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_FAILED, parameterBundle);

        // No bundle gives FAILED_REASON_UNKNOWN; a bundle without the key also gives 0 through
        // getInt's default.
        mReason = parameterBundle != null ? parameterBundle.getInt(REASON) : FAILED_REASON_UNKNOWN;
    }

    public static Bundle createArgs(int reason) {
        Bundle args = new Bundle();
        args.putInt(REASON, reason);
        return args;
    }

    /**
     * The cast only runs after super.isEqual has matched the class; e.g. FOTA_FAILED(3) and
     * FOTA_FAILED(4) are not equal.
     */
    @Override
    public boolean isEqual(FotaState newState) {
        return super.isEqual(newState)
                && this.mReason == ((FotaStateFailed) newState).mReason;
    }

    @Override
    public String toString() {
        return getType().toString() + "(" + mReason + ")";
    }
}
