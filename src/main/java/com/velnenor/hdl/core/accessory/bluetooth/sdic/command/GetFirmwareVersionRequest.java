/*
 * Requests the firmware version from the link under the APPLICATION_VERSION_REQUEST type, which
 * SdicProtocol.request executes directly; the supplied callback is handed to the link, and nothing
 * is stored in mSyncResponse.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicFirmwareVersionRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class GetFirmwareVersionRequest extends SdicCommand {

    private final SdicFirmwareVersionRequestCallback mCallback;

    public GetFirmwareVersionRequest(SdicFirmwareVersionRequestCallback callback) {
        super(Command.Type.APPLICATION_VERSION_REQUEST);
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        link.getFirmwareVersion(mCallback);
    }
}
