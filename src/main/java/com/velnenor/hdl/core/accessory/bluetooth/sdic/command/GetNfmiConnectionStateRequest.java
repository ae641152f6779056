/*
 * Stores the link's isNfmiConnected() result in mSyncResponse; it runs as a custom command with
 * subtype GET_NFMI_CONNECTION_STATE_REQUEST, which SdicProtocol executes.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class GetNfmiConnectionStateRequest extends SdicCommand {
    public GetNfmiConnectionStateRequest() {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.GET_NFMI_CONNECTION_STATE_REQUEST;
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        mSyncResponse = link.isNfmiConnected();
    }
}
