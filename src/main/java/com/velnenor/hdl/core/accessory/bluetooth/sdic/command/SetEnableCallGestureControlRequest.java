/*
 * Turns call gesture control on or off: the constructor records the flag and callback under the
 * SET_ENABLE_CALL_GESTURE_CONTROL_REQUEST tag, and execute hands both to the wrapper's
 * enableCallGestureControl.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SetEnableCallGestureControlRequest extends SdicCommand {

    /**
     * Final, so one instance sends the same setting however often it is executed.
     */
    private final boolean mIsEnabled;
    private final SdicGenericRequestCallback mCallback;

    public SetEnableCallGestureControlRequest(boolean isEnabled,
            SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.SET_ENABLE_CALL_GESTURE_CONTROL_REQUEST;
        mIsEnabled = isEnabled;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.enableCallGestureControl(mIsEnabled, mCallback);
    }
}
