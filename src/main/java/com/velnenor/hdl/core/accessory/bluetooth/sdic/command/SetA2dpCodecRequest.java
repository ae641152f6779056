/*
 * Asks the link wrapper to switch the A2DP codec to the AudioCodec given at construction,
 * forwarding the caller's callback; the request holds both values until execute is called and can
 * run against any wrapper.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.AudioCodec;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SetA2dpCodecRequest extends SdicCommand {

    private final AudioCodec mCodecType;
    private final SdicGenericRequestCallback mCallback;

    public SetA2dpCodecRequest(AudioCodec codecType,
            SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.SET_A2DP_CODEC_REQUEST;
        mCodecType = codecType;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.setA2dpCodec(mCodecType, mCallback);
    }
}
