/*
 * Holds a battery state listener until execute runs, then registers it on whichever link wrapper
 * the caller supplies; the command keeps no link of its own, so it can be executed against any
 * wrapper instance.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicBatteryStateListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

@Deprecated
public class RegisterBatteryLevelListenerRequest extends SdicCommand {

    private final SdicBatteryStateListener mListener;

    public RegisterBatteryLevelListenerRequest(SdicBatteryStateListener listener) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.REGISTER_BATTERY_LEVEL_LISTENER;
        mListener = listener;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.registerBatteryStateListener(mListener);
    }
}
