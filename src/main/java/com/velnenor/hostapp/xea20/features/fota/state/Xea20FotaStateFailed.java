/*
 * Failed update state whose toString appends a readable failure reason. The reason is mapped from
 * the integer mReason held by the base class. FotaFailedReason ties each named reason to its
 * integer code.
 */
package com.velnenor.hostapp.xea20.features.fota.state;

import android.content.Context;
import android.os.Bundle;

import com.velnenor.hdl.features.fota.state.FotaStateFailed;

public class Xea20FotaStateFailed extends FotaStateFailed {

    private static final Class<Xea20FotaStateFailed> LOG_TAG =
            Xea20FotaStateFailed.class;

    /**
     * Integer codes carried by the named failure reasons; UNKNOWN uses 0.
     */
    private static int FAILED_REASON_ABORTED = 100;
    private static int FAILED_REASON_TIMEOUT = 110;
    private static int FAILED_REASON_USER_ABORT = 500;

    public Xea20FotaStateFailed(Context context, Bundle argument) {
        super(context, argument);
    }

    @Override
    public String toString() {
        // mReason comes from the base class. A code of 110 appends (TIMEOUT), while a code with no
        // matching constant, such as 7, appends (UNKNOWN).
        return getType().toString() + "(" + FotaFailedReason.get(mReason) + ")";
    }

    public enum FotaFailedReason {

        /**
         * Abort requested without more specific reason.
         */
        UNKNOWN(0),

        /**
         * Controller is abort firmware update automatically.
         */
        ABORTED(FAILED_REASON_ABORTED),

        /**
         * Firmware update aborted because timeout.
         */
        TIMEOUT(FAILED_REASON_TIMEOUT),

        /**
         * Firmware update aborted by user action.
         */
        BY_USER(FAILED_REASON_USER_ABORT);

        private final int value;

        FotaFailedReason(int value) {
            this.value = value;
        }

        /**
         * Scans the constants in order, and the first with an equal value wins; any unmatched
         * value maps to UNKNOWN.
         */
        public static FotaFailedReason get(int value) {
            for (FotaFailedReason r : FotaFailedReason.values()) {
                if (r.getValue() == value) {
                    return r;
                }
            }
            return UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }
}
