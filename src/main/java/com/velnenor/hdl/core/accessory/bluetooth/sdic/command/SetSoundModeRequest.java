/*
 * Holds a UserMode and a callback and, on execute, asks the link wrapper to apply that mode
 * through setSoundMode; the SET_SOUND_MODE_REQUEST tag makes the request identifiable in toString
 * output.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.UserMode;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SetSoundModeRequest extends SdicCommand {

    private final UserMode mMode;
    private final SdicGenericRequestCallback mCallback;

    public SetSoundModeRequest(UserMode mode, SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.SET_SOUND_MODE_REQUEST;
        mMode = mode;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.setSoundMode(mMode, mCallback);
    }
}
