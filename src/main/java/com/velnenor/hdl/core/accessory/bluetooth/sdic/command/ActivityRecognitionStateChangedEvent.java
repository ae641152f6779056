/*
 * Holds a new activity recognition state as a custom SDIC command with subtype
 * ACTIVITY_RECOGNITION_STATE_CHANGED_EVENT. Its execute is empty and SdicProtocol treats the
 * subtype as unknown, so the command only carries the state field.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.RecognitionState;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class ActivityRecognitionStateChangedEvent extends SdicCommand {

    public final RecognitionState state;

    public ActivityRecognitionStateChangedEvent(RecognitionState state) {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.ACTIVITY_RECOGNITION_STATE_CHANGED_EVENT;
        this.state = state;
    }

    @Override
    public void execute(SdicLinkWrapper link) {

    }
}
