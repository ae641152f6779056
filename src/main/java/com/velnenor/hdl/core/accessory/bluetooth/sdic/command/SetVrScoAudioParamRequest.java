/*
 * Passes an AudioSource2 value as the VR SCO audio parameter to the link wrapper's
 * setVrScoAudioParam, together with the caller's callback; both are captured when the request is
 * built and read only by execute.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.AudioSource2;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SetVrScoAudioParamRequest extends SdicCommand {

    private final AudioSource2 mVrScoAudioParam;
    private final SdicGenericRequestCallback mCallback;

    public SetVrScoAudioParamRequest(AudioSource2 audioSource,
            SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.SET_VR_SCO_AUDIO_PARAM_REQUEST;
        mVrScoAudioParam = audioSource;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.setVrScoAudioParam(mVrScoAudioParam, mCallback);
    }
}
