/*
 * Forwards firmware update events to subclasses. SdicFirmwareUpdateSession.init registers the
 * inner listener through the session's setListener, so errors and phase progress arrive here, are
 * logged, and then reach the subclass.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.FotaError;
import com.velnenor.device.FotaListener;
import com.velnenor.device.FotaPhase;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A listener used to receive accessory firmware update progress events.
 */
public abstract class SdicFirmwareUpdateEventListener implements FotaListener {

    private static final Class<SdicFirmwareUpdateEventListener> LOG_TAG = SdicFirmwareUpdateEventListener.class;

    final FotaListener sdicListener = new FotaListener() {

        @Override
        public void onError(FotaError errorCode) {
            // errorCode must be non-null, because the explicit toString call would otherwise throw
            // NullPointerException before the subclass is reached.
            HostAppLog.d(LOG_TAG, "onError: errorCode=" + errorCode.toString());

            SdicFirmwareUpdateEventListener.this.onError(errorCode);
        }

        @Override
        public void onProgressUpdated(FotaPhase phase, int progress) {
            HostAppLog.d(LOG_TAG, "onProgressUpdated: phase=" + phase +
                    ", progress=" + progress);

            SdicFirmwareUpdateEventListener.this.onProgressUpdated(phase, progress);
        }
    };
}
