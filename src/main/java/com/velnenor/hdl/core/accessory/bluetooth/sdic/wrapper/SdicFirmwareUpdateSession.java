package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import android.content.Context;

import com.velnenor.device.FotaManager;
import com.velnenor.device.FotaPhase;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Wraps an accessory firmware update session and logs each call made to it.
 */
public class SdicFirmwareUpdateSession {

    /**
     * Tag for the log line written before each call to the wrapped session.
     */
    private static final Class<SdicFirmwareUpdateSession> LOG_TAG = SdicFirmwareUpdateSession.class;

    /**
     * Every public method calls through to this session, so it must not be null.
     */
    private final FotaManager mSession;

    /*package*/ SdicFirmwareUpdateSession(FotaManager session) {
        mSession = session;
    }

    /**
     * Aborts a firmware update in progress.
     */
    public void abort() {
        HostAppLog.d(LOG_TAG, "abort");
        mSession.abort();
    }

    /**
     * Downloads a firmware image from a raw resource.
     *
     * @param rawResourceId raw resource id of the firmware image.
     */
    public void download(Context context, int rawResourceId) {
        // Logs the resource id before delegating; the context is passed through unchanged.
        HostAppLog.d(LOG_TAG, "download: rawResId=" + rawResourceId);
        mSession.download(context, rawResourceId);
    }

    /**
     * Downloads a firmware image from a local file.
     *
     * @param pathToImage string that contains the local path to the firmware.
     */
    public void download(String pathToImage) {
        HostAppLog.d(LOG_TAG, "download: pathToImage=" + pathToImage);
        mSession.download(pathToImage);
    }

    /**
     * Logged before and after the call so the phase returned can be seen in the log.
     */
    public FotaPhase getPhase() {
        HostAppLog.d(LOG_TAG, "getPhase");
        FotaPhase value = mSession.getPhase();
        HostAppLog.d(LOG_TAG, "getPhase: phase=" + value);

        return value;
    }

    /**
     * Sets the listener for firmware update events. A null listener is only logged.
     *
     * @param listener to receive firmware update events.
     */
    public void init(SdicFirmwareUpdateEventListener listener) {
        HostAppLog.d(LOG_TAG, "init");

        // A null listener is skipped rather than passed on, leaving any earlier listener on the
        // session unchanged.
        if (listener != null) {
            // The inner forwarding listener is set, not the wrapper object itself, so events are
            // logged before reaching it.
            mSession.setListener(listener.sdicListener);
        } else {
            HostAppLog.w(LOG_TAG, "init: listener is null.");
        }
    }

    /**
     * Only logs and delegates; any order between init, download and start is left to the session.
     */
    public void start() {
        HostAppLog.d(LOG_TAG, "start");

        mSession.start();
    }

    public void update() {
        HostAppLog.d(LOG_TAG, "update");
        mSession.update();
    }
}
