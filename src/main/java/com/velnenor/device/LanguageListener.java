/*
 * Callback that delivers a result code and a Language.
 */
package com.velnenor.device;

public interface LanguageListener {

    void onGetLanguage(ResultCode pResultCode, Language pLanguage);
}
