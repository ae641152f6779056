/*
 * Sends a caller name readout file through the link wrapper and passes the given callback along
 * with it. The file name and callback are captured at construction and used unchanged when execute
 * runs.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SendCallerNameReadoutFileRequest extends SdicCommand {

    private final String mOpusReadoutFileName;
    private final SdicGenericRequestCallback mCallback;

    public SendCallerNameReadoutFileRequest(String fileName, SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.SEND_CALLER_NAME_READOUT_FILE;
        mOpusReadoutFileName = fileName;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.sendCallerNameReadoutFile(mOpusReadoutFileName, mCallback);
    }
}
