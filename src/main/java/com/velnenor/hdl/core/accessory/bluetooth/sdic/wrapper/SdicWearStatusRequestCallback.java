/*
 * Relays one wear status reply to a subclass. SdicLinkWrapper hands the manager the
 * package-private sdicCallback, which logs the result code and both ear flags. It then passes them
 * unchanged to this object's abstract onGetWearStatus.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.ResultCode;
import com.velnenor.device.WearStatusListener;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A class that encapsulates the Host Device Link SDIC WearStatusListener interface.
 */
public abstract class SdicWearStatusRequestCallback implements WearStatusListener {

    private static final Class<SdicWearStatusRequestCallback> LOG_TAG =
            SdicWearStatusRequestCallback.class;

    final WearStatusListener sdicCallback = new WearStatusListener() {
        /**
         * @see WearStatusListener#onGetWearStatus(ResultCode, boolean, boolean)
         */
        @Override
        public void onGetWearStatus(ResultCode result, boolean isLeftWearing,
                boolean isRightWearing) {
            HostAppLog.d(LOG_TAG, "onGetWearStatus: result=" + result + ", isLeftWearing="
                    + isLeftWearing + ", isRightWearing=" + isRightWearing);

            // The qualified this targets the subclass implementation; an unqualified call would
            // re-enter this anonymous method and recurse without end.
            SdicWearStatusRequestCallback.this.onGetWearStatus(result, isLeftWearing, isRightWearing);
        }
    };
}
