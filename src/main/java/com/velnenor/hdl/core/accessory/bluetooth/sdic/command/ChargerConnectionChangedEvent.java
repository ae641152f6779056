/*
 * Holds whether a charger is connected, typed directly as CHARGER_CONNECTION_EVENT rather than as
 * a custom command; SdicProtocol.request has no case for that type, and execute is empty.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class ChargerConnectionChangedEvent extends SdicCommand {
    public final boolean isConnected;

    public ChargerConnectionChangedEvent(boolean isConnected) {
        super(Command.Type.CHARGER_CONNECTION_EVENT);
        this.isConnected = isConnected;
    }

    @Override
    public void execute(SdicLinkWrapper link) {

    }
}
