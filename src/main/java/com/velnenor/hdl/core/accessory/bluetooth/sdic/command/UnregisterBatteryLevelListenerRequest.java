package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicBatteryStateListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

/**
 * Command that removes a battery level listener from the accessory.
 * <p/>
 * <p/>
 * Use {@link SdicLinkWrapper} to execute this command.
 */
@Deprecated
public class UnregisterBatteryLevelListenerRequest extends SdicCommand {

    /**
     * Kept for the lifetime of the command so execute() passes the same instance that was
     * registered; the wrapper can only remove what it is handed.
     */
    private final SdicBatteryStateListener mListener;

    /**
     * Creates a new command for unregistering a battery level listener with the supplied listener.
     *
     * @param listener directly associated with the command to ease the actual communication with
     *                 the accessory.
     */
    public UnregisterBatteryLevelListenerRequest(SdicBatteryStateListener listener) {
        super(Command.Type.CUSTOM_COMMAND);

        // Set after super() so this command is identified as a battery level unregister among
        // custom commands.
        mCustomCommandType = SdicCommandType.UNREGISTER_BATTERY_LEVEL_LISTENER;

        mListener = listener;
    }

    /**
     * Runs only when a link wrapper executes the command.
     */
    @Override
    public void execute(SdicLinkWrapper linkWrapper) {
        linkWrapper.unregisterBatteryStateListener(mListener);
    }
}
