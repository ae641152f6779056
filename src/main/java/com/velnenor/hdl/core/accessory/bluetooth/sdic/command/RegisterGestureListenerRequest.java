/*
 * Registers a gesture listener later rather than now: the constructor records it under the
 * REGISTER_MOTION_DETECT_LISTENER tag, and execute forwards it to the wrapper's gesture
 * registration.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGestureListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

@Deprecated
public class RegisterGestureListenerRequest extends SdicCommand {

    /**
     * Kept without any check, so a null listener would be forwarded as is.
     */
    private final SdicGestureListener mListener;

    public RegisterGestureListenerRequest(SdicGestureListener listener) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.REGISTER_MOTION_DETECT_LISTENER;
        mListener = listener;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.registerGestureListener(mListener);
    }
}
