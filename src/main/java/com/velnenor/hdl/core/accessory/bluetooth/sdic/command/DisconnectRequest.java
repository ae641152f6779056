/*
 * Disconnects the SDIC link; its DISCONNECT_REQUEST type is executed directly by
 * SdicProtocol.request, without going through the custom-command switch.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class DisconnectRequest extends SdicCommand {
    public DisconnectRequest() {
        super(Command.Type.DISCONNECT_REQUEST);
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        link.disconnect();
    }
}
