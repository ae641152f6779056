/*
 * Carries one detected touch action as a command of type USER_ACTION_EVENT, holding data only.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.TouchAction;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

/**
 * Event carrying a user action detected on the accessory.
 */
public class UserActionDetectedEvent extends SdicCommand {

    public final TouchAction type;

    public UserActionDetectedEvent(TouchAction type) {
        super(Command.Type.USER_ACTION_EVENT);
        this.type = type;
    }

    /**
     * Empty because the event only transports its action, so running it against a link wrapper
     * changes nothing.
     */
    @Override
    public void execute(SdicLinkWrapper linkWrapper) {
        // No implementation.
    }
}
