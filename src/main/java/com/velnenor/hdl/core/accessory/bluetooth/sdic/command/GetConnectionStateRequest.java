/*
 * Reads the SDIC connection state from the link and keeps it in mSyncResponse; SdicProtocol runs
 * it directly under CONNECTION_STATUS_REQUEST.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class GetConnectionStateRequest extends SdicCommand {

    public GetConnectionStateRequest() {
        super(Command.Type.CONNECTION_STATUS_REQUEST);
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        mSyncResponse = link.getSdicConnectionState();
    }
}
