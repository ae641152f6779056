/*
 * Listens to FOTA state changes and pushes two timings to the analytics controller. The
 * "startTime" timing is the delay from new firmware becoming available to the first transfer being
 * prepared. The "duration" timing runs from that start to completion or failure, labelled
 * "complete" or "failed". Timestamps live in two fields where 0 means nothing is being measured;
 * each is cleared once its timing is pushed. The FotaController is read only to tell the first
 * upload of a batch from later ones.
 */
package com.velnenor.hdl.features.fota;

import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateChangeListener;

import java.util.Calendar;

/**
 * Handles Google Analytics for Fota.
 */
public class FotaAnalytics implements FotaStateChangeListener {
    private final static String GA_TIMING_CATEGORY_FOTA = "fota";
    private final static String GA_TIMING_VAR_FOTA_DURATION = "duration";
    private final static String GA_TIMING_VAR_START_TIME = "startTime";
    private final static String GA_TIMING_LABEL_COMPLETE = "complete";
    private final static String GA_TIMING_LABEL_FAILED = "failed";

    private final AnalyticsController mAnalyticsController;
    private final FotaController mFotaController;
    /**
     * Set on the first transfer preparation and cleared after a complete or failed timing is
     * pushed.
     */
    private long mFotaStartTime = 0;
    /**
     * Set when new firmware is announced and cleared once the start delay has been pushed.
     */
    private long mFotaAvailableTime = 0;

    public FotaAnalytics(AnalyticsController analyticsController, FotaController fotaController) {
        mAnalyticsController = analyticsController;
        mFotaController = fotaController;
    }

    /**
     * Handle fota completed.
     */
    private void handleFotaComplete() {
        // Skips reporting when no start was recorded, such as a completion with no prior first
        // transfer, or a second completion after the first was already reported.
        if (mAnalyticsController != null && mFotaStartTime != 0) {
            // Example: start at 1000 ms and completion at 61000 ms give a duration of 60000 ms.
            long duration = Calendar.getInstance().getTimeInMillis() - mFotaStartTime;
            mAnalyticsController
                    .pushTiming(GA_TIMING_CATEGORY_FOTA, duration,
                            GA_TIMING_VAR_FOTA_DURATION, GA_TIMING_LABEL_COMPLETE);
            // Reset so a repeated terminal state does not push a second timing.
            mFotaStartTime = 0;
        }
    }

    /**
     * Handle fota failed.
     */
    private void handleFotaFailed() {
        if (mAnalyticsController != null && mFotaStartTime != 0) {
            long duration = Calendar.getInstance().getTimeInMillis() - mFotaStartTime;
            mAnalyticsController
                    .pushTiming(GA_TIMING_CATEGORY_FOTA, duration,
                            GA_TIMING_VAR_FOTA_DURATION, GA_TIMING_LABEL_FAILED);
            mFotaStartTime = 0;
        }
    }

    /**
     * Handle fota started.
     */
    private void handleFotaStart() {
        // The start time is recorded even when no analytics controller exists or no availability
        // time is known; only the start-delay push depends on those.
        mFotaStartTime = Calendar.getInstance().getTimeInMillis();
        if (mAnalyticsController != null && mFotaAvailableTime != 0) {
            // Example: availability at 5000 ms and first transfer at 8000 ms push 3000 ms with an
            // empty label.
            long duration = mFotaStartTime - mFotaAvailableTime;
            mAnalyticsController.pushTiming(GA_TIMING_CATEGORY_FOTA, duration,
                    GA_TIMING_VAR_START_TIME, "");
            mFotaAvailableTime = 0;
        }
    }

    /**
     * Handle new firmware available.
     */
    private void handleNewFirmwareAvailable() {
        mFotaAvailableTime = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onChange(FotaState state) {
        switch (state.getType()) {
            case FOTA_NEW_FIRMWARE_AVAILABLE:
                handleNewFirmwareAvailable();
                break;
            case FOTA_COMPLETE:
                handleFotaComplete();
                break;
            case FOTA_FAILED:
                handleFotaFailed();
                break;
            case FOTA_PREPARING_TO_TRANSFER:
                // Log only the first update.
                if (mFotaController.getPendingFotaUpload() == 1) {
                    handleFotaStart();
                }
                break;
            // All other state types are ignored.
            default:
                break;
        }
    }
}
