/*
 * Removes an activity recognition listener: the request holds the listener and, on execute, passes
 * it to the wrapper's unregisterActivityRecognitionListener. It mirrors
 * RegisterActivityRecognitionListenerRequest but carries the
 * UNREGISTER_ACTIVITY_RECOGNITION_LISTENER tag instead.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicActivityRecognitionListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

@Deprecated
public class UnregisterActivityRecognitionListenerRequest extends SdicCommand {

    private final SdicActivityRecognitionListener mListener;

    public UnregisterActivityRecognitionListenerRequest(SdicActivityRecognitionListener listener) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.UNREGISTER_ACTIVITY_RECOGNITION_LISTENER;
        mListener = listener;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.unregisterActivityRecognitionListener(mListener);
    }
}
