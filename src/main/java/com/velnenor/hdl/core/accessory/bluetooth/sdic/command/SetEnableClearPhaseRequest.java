/*
 * Carries an on/off flag for clear phase plus a callback, and forwards both to the wrapper's
 * setEnableClearPhase when execute runs; nothing is checked or sent before then.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SetEnableClearPhaseRequest extends SdicCommand {

    private final boolean mIsEnable;
    private final SdicGenericRequestCallback mCallback;

    public SetEnableClearPhaseRequest(boolean isEnable,
            SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        // Assigned after super() so it replaces the UNKNOWN_COMMAND tag set by the base class.
        mCustomCommandType = SdicCommandType.SET_ENABLE_CLEAR_PHASE_REQUEST;
        mIsEnable = isEnable;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.setEnableClearPhase(mIsEnable, mCallback);
    }
}
