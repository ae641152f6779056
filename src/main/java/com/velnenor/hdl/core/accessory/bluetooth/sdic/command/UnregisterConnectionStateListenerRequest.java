package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicConnectionStateListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

/**
 * Command that removes a listener from the accessory.
 * <p/>
 * <p/>
 * Use {@link SdicLinkWrapper} to execute this command.
 */
@Deprecated
public class UnregisterConnectionStateListenerRequest extends SdicCommand {

    /**
     * The same listener instance that was registered must be passed here, since removal is handed
     * this exact object.
     */
    private final SdicConnectionStateListener mListener;

    /**
     * Creates a new command for unregistering a connection state listener with the supplied
     * listener.
     *
     * @param listener directly associated with the command to ease the actual communication with
     *                 the accessory.
     */
    public UnregisterConnectionStateListenerRequest(
        SdicConnectionStateListener listener) {
        super(Command.Type.CUSTOM_COMMAND);

        // Identifies the command among custom commands; assigned after super() so the base type is
        // already set.
        mCustomCommandType = SdicCommandType.UNREGISTER_CONNECTION_LISTENER;

        mListener = listener;
    }

    /**
     * Performs the removal on the supplied wrapper; the command itself holds no link.
     */
    @Override
    public void execute(SdicLinkWrapper linkWrapper) {
        linkWrapper.unregisterSdicConnectionStateListener(mListener);
    }
}
