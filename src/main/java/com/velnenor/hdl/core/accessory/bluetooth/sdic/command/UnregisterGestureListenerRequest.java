package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGestureListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

/**
 * Command that removes a gesture listener from the accessory.
 * <p/>
 * <p/>
 * Use {@link SdicLinkWrapper} to execute this command.
 */
@Deprecated
public class UnregisterGestureListenerRequest extends SdicCommand {

    /**
     * Must be the instance that was registered earlier, because the wrapper removes the object it
     * receives.
     */
    private final SdicGestureListener mListener;

    /**
     * Creates a new command for unregistering a gesture listener with the supplied listener.
     *
     * @param listener directly associated with the command to ease the actual communication with
     *                 the accessory.
     */
    public UnregisterGestureListenerRequest(SdicGestureListener listener) {
        super(Command.Type.CUSTOM_COMMAND);

        // The command type is named for motion detection although the listener handles gestures;
        // keep this pairing unless the wrapper side changes too.
        mCustomCommandType = SdicCommandType.UNREGISTER_MOTION_DETECT_LISTENER;

        mListener = listener;
    }

    @Override
    public void execute(SdicLinkWrapper linkWrapper) {
        linkWrapper.unregisterGestureListener(mListener);
    }
}
