/*
 * Requests wear status from the link under GET_WEARING_STATUS_REQUEST, a type SdicProtocol.request
 * executes directly; the callback given at construction is passed to the link, and nothing is kept
 * in mSyncResponse.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicWearStatusRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;

public class GetWearStatusRequest extends SdicCommand {
    private final SdicWearStatusRequestCallback mCallback;

    public GetWearStatusRequest(SdicWearStatusRequestCallback callback) {
        super(Command.Type.GET_WEARING_STATUS_REQUEST);
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        link.getWearStatus(mCallback);
    }
}
