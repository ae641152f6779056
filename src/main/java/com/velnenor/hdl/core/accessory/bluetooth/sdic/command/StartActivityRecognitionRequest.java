/*
 * Starts activity recognition on the link using the TramModel chosen at construction; execute
 * forwards that model and the callback to startActivityRecognition.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.TramModel;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class StartActivityRecognitionRequest extends SdicCommand {

    /**
     * Passed to startActivityRecognition exactly as supplied, null included.
     */
    private final TramModel mEngineType;
    private final SdicGenericRequestCallback mCallback;

    public StartActivityRecognitionRequest(TramModel engineType,
            SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.START_ACTIVITY_RECOGNITION_REQUEST;
        mEngineType = engineType;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.startActivityRecognition(mEngineType, mCallback);
    }
}
