/*
 * Stores a user action listener and registers it on the supplied link wrapper when execute is
 * invoked; because the class is marked deprecated, compilers warn wherever this request is built.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicUserActionListener;

@Deprecated
public class RegisterUserActionListenerRequest extends SdicCommand {

    private final SdicUserActionListener mListener;

    public RegisterUserActionListenerRequest(SdicUserActionListener listener) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.REGISTER_USER_ACTION_LISTENER;
        mListener = listener;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.registerSdicUserActionListener(mListener);
    }
}
