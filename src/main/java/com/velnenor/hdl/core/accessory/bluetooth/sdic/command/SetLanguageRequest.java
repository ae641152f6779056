/*
 * Sets the device language by passing the Language value and callback stored at construction to
 * the wrapper's setLanguage when execute runs.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.device.Language;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;

public class SetLanguageRequest extends SdicCommand {

    /**
     * The Language object, forwarded as given with no lookup or validation.
     */
    private final Language mLanguageId;
    private final SdicGenericRequestCallback mCallback;

    public SetLanguageRequest(Language languageId, SdicGenericRequestCallback callback) {
        super(Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.SET_LANGUAGE_REQUEST;
        mLanguageId = languageId;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper sdicInstance) {
        sdicInstance.setLanguage(mLanguageId, mCallback);
    }
}
