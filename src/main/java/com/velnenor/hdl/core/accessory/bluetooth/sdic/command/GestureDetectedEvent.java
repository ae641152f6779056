/*
 * Holds a detected gesture type as a custom SDIC command with subtype GESTURE_DETECTED_EVENT;
 * execute is empty, and SdicProtocol logs this subtype as unknown.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.GestureType;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class GestureDetectedEvent extends SdicCommand {
    public final GestureType type;

    public GestureDetectedEvent(GestureType type) {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.GESTURE_DETECTED_EVENT;
        this.type = type;
    }

    @Override
    public void execute(SdicLinkWrapper link) {

    }
}
