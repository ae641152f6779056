/*
 * Stops gesture detection through the wrapper's stopGestureDetection; like its start counterpart,
 * it uses a dedicated Type, STOP_MOTION_SENSING_REQUEST, with no custom tag, so toString shows
 * only the type.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class StopGestureDetectionRequest extends SdicCommand {

    private final SdicGenericRequestCallback mCallback;

    public StopGestureDetectionRequest(SdicGenericRequestCallback callback) {
        super(Type.STOP_MOTION_SENSING_REQUEST);
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.stopGestureDetection(mCallback);
    }
}
