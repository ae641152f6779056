/*
 * Starts gesture detection with the chosen GestureMode by calling the wrapper's
 * startGestureDetection. Unlike the custom requests, it is built with
 * Type.START_MOTION_SENSING_REQUEST and sets no tag, so the base UNKNOWN_COMMAND remains and
 * toString prints only the type text.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.GestureMode;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class StartGestureDetectionRequest extends SdicCommand {

    private final GestureMode mEngineType;
    private final SdicGenericRequestCallback mCallback;

    public StartGestureDetectionRequest(GestureMode engineType,
            SdicGenericRequestCallback callback) {
        super(Type.START_MOTION_SENSING_REQUEST);
        mEngineType = engineType;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.startGestureDetection(mEngineType, mCallback);
    }
}
