/*
 * Holds a detected activity type as a custom SDIC command with subtype ACTIVITY_DETECTED_EVENT;
 * execute does nothing, and SdicProtocol logs this subtype as unknown rather than running it.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.ActivityType;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class ActivityDetectedEvent extends SdicCommand {
    public final ActivityType type;

    public ActivityDetectedEvent(ActivityType type) {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.ACTIVITY_DETECTED_EVENT;
        this.type = type;
    }

    @Override
    public void execute(SdicLinkWrapper link) {

    }
}
