/*
 * Asks the link to create a firmware update session as a custom command that SdicProtocol does
 * execute; the link's return value is stored in mSyncResponse rather than passed to a callback.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class CreateFirmwareUpdateSessionRequest extends SdicCommand {

    public CreateFirmwareUpdateSessionRequest() {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.CREATE_FIRMWARE_UPDATE_SESSION;
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        mSyncResponse = link.createFirmwareUpdateSession();
    }
}
