/*
 * Asks the link for the current language as a custom command with subtype GET_LANGUAGE_REQUEST,
 * one of the subtypes SdicProtocol executes; the supplied callback is handed to the link, and
 * mSyncResponse stays untouched.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.command;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLanguageRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.command.Command;

public class GetLanguageRequest extends SdicCommand {

    private final SdicLanguageRequestCallback mCallback;

    public GetLanguageRequest(SdicLanguageRequestCallback callback) {
        super(Command.Type.CUSTOM_COMMAND);
        mCustomCommandType = SdicCommandType.GET_LANGUAGE_REQUEST;
        mCallback = callback;
    }

    @Override
    public void execute(SdicLinkWrapper link) {
        link.getLanguage(mCallback);
    }
}
