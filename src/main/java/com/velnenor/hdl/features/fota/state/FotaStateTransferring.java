/*
 * Transfer state carrying a progress value, read from its bundle under PROGRESS and packed into
 * one by createArgs.
 */
package com.velnenor.hdl.features.fota.state;

import android.content.Context;
import android.os.Bundle;

public class FotaStateTransferring extends FotaState {
    private final static Class<FotaStateTransferring> LOG_TAG = FotaStateTransferring.class;

    /**
     * Bundle key. Type Integer.
     */
    public final static String PROGRESS = "progress";

    private final int mPercentProgress;

    public FotaStateTransferring(Context context, Bundle parameterBundle) {
        super(context, FotaStateType.FOTA_TRANSFERRING, parameterBundle);

        // No bundle, or no PROGRESS key, gives 0; the value is not clamped, so whatever the caller
        // stored is kept.
        mPercentProgress = parameterBundle != null ? parameterBundle.getInt(PROGRESS) : 0;
    }

    public static Bundle createArgs(int progress) {
        Bundle args = new Bundle();
        args.putInt(PROGRESS, progress);
        return args;
    }

    public int getProgress() {
        return mPercentProgress;
    }

    /**
     * Progress is part of equality, so 40 and 41 count as different states; the cast only runs
     * after super.isEqual has matched the class.
     */
    @Override
    public boolean isEqual(FotaState newState) {
        return super.isEqual(newState)
                && this.mPercentProgress == ((FotaStateTransferring) newState).getProgress();
    }

    @Override
    public String toString() {
        return getType().toString() + "(" + mPercentProgress + ")";
    }

}
