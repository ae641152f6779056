/*
 * Enables or disables music gesture control by calling the wrapper's enableMusicGestureControl
 * with the stored flag and callback; construction only records them and sets the
 * SET_ENABLE_MUSIC_GESTURE_CONTROL_REQUEST tag that toString shows.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SetEnableMusicGestureControlRequest extends SdicCommand {

    private final boolean mIsEnabled;
    private final SdicGenericRequestCallback mCallback;

    public SetEnableMusicGestureControlRequest(boolean isEnabled,
            SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.SET_ENABLE_MUSIC_GESTURE_CONTROL_REQUEST;
        mIsEnabled = isEnabled;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.enableMusicGestureControl(mIsEnabled, mCallback);
    }
}
