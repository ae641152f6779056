package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicUserActionListener;
import com.velnenor.hdl.core.accessory.command.Command;

/**
 * Command that removes a user action listener from the accessory.
 * <p/>
 * <p/>
 * Use {@link SdicLinkWrapper} to execute this command.
 */
@Deprecated
public class UnregisterUserActionListenerRequest extends SdicCommand {

    /**
     * Holds the listener to remove; it must be the registered instance for unregistering to match.
     */
    private final SdicUserActionListener mListener;

    /**
     * Creates a new command for unregistering a user action listener with the supplied listener.
     *
     * @param listener directly associated with the command to ease the actual communication with
     *                 the accessory.
     */
    public UnregisterUserActionListenerRequest(SdicUserActionListener listener) {
        super(Command.Type.CUSTOM_COMMAND);

        // Marks the command as a user action unregister among custom commands, set after the base
        // constructor runs.
        mCustomCommandType = SdicCommandType.UNREGISTER_USER_ACTION_LISTENER;

        mListener = listener;
    }

    /**
     * Delegates the removal to the wrapper passed in at execution time.
     */
    @Override
    public void execute(SdicLinkWrapper linkWrapper) {
        linkWrapper.unregisterSdicUserActionListener(mListener);
    }
}
