/*
 * Captures a connection state listener at construction and registers it on the given link wrapper
 * when execute runs.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicConnectionStateListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

@Deprecated
public class RegisterConnectionStateListenerRequest extends SdicCommand {

    private final SdicConnectionStateListener mListener;

    public RegisterConnectionStateListenerRequest(SdicConnectionStateListener listener) {
        super(Type.CUSTOM_COMMAND);
        // Runs after super(), so it replaces the UNKNOWN_COMMAND tag the base constructor set and
        // toString shows this command's kind.
        mCustomCommandType = SdicCommandType.REGISTER_CONNECTION_LISTENER;
        mListener = listener;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.registerSdicConnectionStateListener(mListener);
    }
}
