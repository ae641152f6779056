/*
 * Requests battery levels from the link; BATTERY_LEVEL_REQUEST is executed directly by
 * SdicProtocol.request, and the callback given at construction is handed to the link, with nothing
 * stored in mSyncResponse.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicBatteryLevelsRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class GetBatteryLevelRequest extends SdicCommand {

    private final SdicBatteryLevelsRequestCallback mCallback;

    public GetBatteryLevelRequest(SdicBatteryLevelsRequestCallback callback) {
        super(Command.Type.BATTERY_LEVEL_REQUEST);
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        link.getBatteryLevel(mCallback);
    }
}
