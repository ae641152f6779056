/*
 * Enables volume sync on the link with a given sync mode, as a custom command that SdicProtocol
 * executes; the supplied generic callback is handed to the link along with the mode.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.SyncMode;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class EnableVolumeSyncRequest extends SdicCommand {
    private final SyncMode mRule;
    private final SdicGenericRequestCallback mCallback;

    public EnableVolumeSyncRequest(SyncMode rule, SdicGenericRequestCallback callback) {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.ENABLE_VOLUME_SYNC_REQUEST;
        mRule = rule;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        // Rule and callback are passed through unchanged, and this class keeps no result of its
        // own, leaving mSyncResponse untouched.
        link.enableVolumeSync(mRule, mCallback);
    }
}
