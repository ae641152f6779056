/*
 * Reports only the result code of a request. The inner callback logs it at debug level and hands
 * it to onResult, the single method a concrete subclass must implement.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.CommandResultListener;
import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Listener for receiving the result code of a request sent to the accessory.
 */
public abstract class SdicGenericRequestCallback implements CommandResultListener {

    private static final Class<SdicGenericRequestCallback> LOG_TAG = SdicGenericRequestCallback.class;

    final CommandResultListener sdicCallback = new CommandResultListener() {

        @Override
        public void onResult(ResultCode result) {
            HostAppLog.d(LOG_TAG, "onResult: result=" + result);

            SdicGenericRequestCallback.this.onResult(result);
        }
    };
}
