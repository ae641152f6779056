/*
 * Asks the link for its last crash log as a custom command with subtype
 * GET_LAST_CRASH_LOG_REQUEST, which SdicProtocol executes; the callback given at construction is
 * passed to the link on each execute.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGetLastCrashLogRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class GetLastCrashLogRequest extends SdicCommand {
    private final SdicGetLastCrashLogRequestCallback mCallback;

    public GetLastCrashLogRequest(SdicGetLastCrashLogRequestCallback callback) {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.GET_LAST_CRASH_LOG_REQUEST;
        this.mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        link.getLastCrashLog(mCallback);
    }
}
