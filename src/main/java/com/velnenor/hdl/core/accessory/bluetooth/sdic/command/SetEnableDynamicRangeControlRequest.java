/*
 * Forwards a dynamic range control on/off flag and a callback to the link wrapper's
 * setEnableDynamicRangeControl once execute is called. The values are fixed at construction, so a
 * different flag needs a new instance.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SetEnableDynamicRangeControlRequest extends SdicCommand {

    private final boolean mIsEnable;
    private final SdicGenericRequestCallback mCallback;

    public SetEnableDynamicRangeControlRequest(boolean isEnable,
            SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.SET_ENABLE_DYNAMIC_RANGE_CONTROL_REQUEST;
        mIsEnable = isEnable;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.setEnableDynamicRangeControl(mIsEnable, mCallback);
    }
}
