/*
 * Registers an activity recognition listener later rather than now: the constructor only stores
 * the listener and a tag, and nothing reaches the link until execute is called with a wrapper,
 * which then receives this same listener.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicActivityRecognitionListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

@Deprecated
public class RegisterActivityRecognitionListenerRequest extends SdicCommand {

    private final SdicActivityRecognitionListener mListener;

    public RegisterActivityRecognitionListenerRequest(SdicActivityRecognitionListener listener) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.REGISTER_ACTIVITY_RECOGNITION_LISTENER;
        mListener = listener;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.registerActivityRecognitionListener(mListener);
    }
}
