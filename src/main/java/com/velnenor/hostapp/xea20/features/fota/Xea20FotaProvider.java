/*
 * Contract behind every provider-backed call of Xea20FotaController. An implementation runs the
 * actual update and reports its library phase to registered phase listeners. Blocked starts go
 * back through the BlockedListener handed to startFota.
 */
package com.velnenor.hostapp.xea20.features.fota;

import com.velnenor.device.FotaPhase;
import com.velnenor.hdl.features.fota.FotaBatteryStatus;
import com.velnenor.hostapp.xea20.features.fota.state.Xea20FotaStateFailed;

public interface Xea20FotaProvider {

    interface BlockedListener {
        void onBlocked(Xea20FotaController.FotaStartBlockedReason reason);
    }

    boolean abort(Xea20FotaStateFailed.FotaFailedReason reason);

    int getBatteryThreshold();

    FotaPhase getSdicLibPhase();

    boolean prepare();

    void registerLibPhaseChangeListener(FotaLibPhaseChangeListener listener);

    FotaBatteryStatus requestFotaBatteryCheck();

    /**
     * The controller passes itself as the listener, so blocked reasons reach its onBlocked.
     */
    boolean startFota(int rawResId, BlockedListener listener);

    boolean startFota(String imagePath, BlockedListener listener);

    void unregisterLibPhaseChangeListener(FotaLibPhaseChangeListener listener);
}
