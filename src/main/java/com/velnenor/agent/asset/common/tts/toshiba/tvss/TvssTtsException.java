/*
 * Checked exception for a failed synthesis call; the constructor maps the native code to
 * TvssTtsError.
 */
package com.velnenor.agent.asset.common.tts.toshiba.tvss;

public final class TvssTtsException extends Exception {

    private final TvssTtsError errorCode;

    public TvssTtsException(int errorCode) {
        this.errorCode = TvssTtsError.fromCode(errorCode);
    }

}
