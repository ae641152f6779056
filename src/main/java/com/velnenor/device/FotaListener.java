/*
 * Receives FotaManager's phase changes with a percent, and its update errors.
 */
package com.velnenor.device;

public interface FotaListener {

    void onProgressUpdated(FotaPhase pPhase, int pPercent);

    void onError(FotaError pError);
}
