/*
 * Receives the accessory's last crash log with a result code; the inner callback logs both and
 * passes them to the subclass's onGetLastCrashLog.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.CrashLogListener;
import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Listener for receiving the last crash log of the accessory.
 */
public abstract class SdicGetLastCrashLogRequestCallback implements CrashLogListener {

    private static final Class<SdicGetLastCrashLogRequestCallback> LOG_TAG = SdicGetLastCrashLogRequestCallback.class;

    final CrashLogListener sdicCallback = new CrashLogListener() {

        @Override
        public void onGetLastCrashLog(ResultCode result, String crashLog) {
            // The whole crash log text is written to the debug log, so a long log produces a long
            // log line.
            HostAppLog.d(LOG_TAG, "onGetLastCrashLog: result=" + result + ", log=" + crashLog);

            SdicGetLastCrashLogRequestCallback.this.onGetLastCrashLog(result, crashLog);
        }
    };
}
