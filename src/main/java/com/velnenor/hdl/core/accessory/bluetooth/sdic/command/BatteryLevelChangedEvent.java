/*
 * Holds left and right battery levels as a custom SDIC command with subtype
 * BATTERY_LEVEL_CHANGED_EVENT; execute does nothing on the link.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class BatteryLevelChangedEvent extends SdicCommand {
    public final int leftLevel;
    public final int rightLevel;

    /**
     * The left level comes first here and the right second.
     */
    public BatteryLevelChangedEvent(int leftChargeLevel, int rightChargeLevel) {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.BATTERY_LEVEL_CHANGED_EVENT;

        this.leftLevel = leftChargeLevel;
        this.rightLevel = rightChargeLevel;
    }

    @Override
    public void execute(SdicLinkWrapper link) {

    }
}
