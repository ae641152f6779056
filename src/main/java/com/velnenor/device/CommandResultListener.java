/*
 * Callback that reports only whether a command ended in Success or Error.
 */
package com.velnenor.device;

public interface CommandResultListener {

    void onResult(ResultCode pResultCode);
}
