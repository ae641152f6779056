/*
 * Callback that delivers a result code and the last crash log text.
 */
package com.velnenor.device;

public interface CrashLogListener {

    void onGetLastCrashLog(ResultCode pResultCode, String pCrashInfo);
}
