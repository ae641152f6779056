/*
 * Receives the accessory's configured language with a result code. The inner callback logs both
 * and forwards them to onGetLanguage, which a concrete subclass must implement.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.Language;
import com.velnenor.device.LanguageListener;
import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Listener for receiving the language currently configured for the accessory.
 */
public abstract class SdicLanguageRequestCallback implements LanguageListener {

    private static final Class<SdicLanguageRequestCallback> LOG_TAG = SdicLanguageRequestCallback.class;

    final LanguageListener sdicCallback = new LanguageListener() {

        @Override
        public void onGetLanguage(ResultCode result, Language language) {
            // The Language value is logged through its string form under the label langId.
            HostAppLog.d(LOG_TAG, "onGetLanguage: result=" + result + ", langId=" + language);

            SdicLanguageRequestCallback.this.onGetLanguage(result, language);
        }
    };
}
