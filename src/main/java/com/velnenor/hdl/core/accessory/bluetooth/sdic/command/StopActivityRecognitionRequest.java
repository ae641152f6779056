/*
 * Stops activity recognition: it stores only a callback, since the stop call takes no other input,
 * and on execute passes that callback to the wrapper's stopActivityRecognition.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class StopActivityRecognitionRequest extends SdicCommand {

    private final SdicGenericRequestCallback mCallback;

    public StopActivityRecognitionRequest(SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.STOP_ACTIVITY_RECOGNITION_REQUEST;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.stopActivityRecognition(mCallback);
    }
}
