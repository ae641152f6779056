/*
 * Passes sound-mode and volume-sync calls straight through to a request handler set by
 * setRequestHandler. Each call checks for the handler first. Without one it logs a warning and
 * does nothing, and getSoundMode returns null.
 */
package com.velnenor.eg.xea20.client.service.xea20device;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceSettingsObserveService;

public class Xea20DeviceSettingsObserveServiceImpl implements Xea20DeviceSettingsObserveService {

    private static final Class<?> CLASS_TAG = Xea20DeviceSettingsObserveServiceImpl.class;

    /**
     * Has no initial value, so it is null until setRequestHandler runs.
     */
    private RequestHandler mRequestHandler;


    @Override
    public void enableVolumeSync(final String dispositionType) {
        if (mRequestHandler != null) {
            mRequestHandler.enableVolumeSync(dispositionType);
        } else {
            EgfwLog.w(CLASS_TAG, "enableVolumeSync: mRequestHandler is null.");
        }
    }

    @Override
    public String getSoundMode() {
        if (mRequestHandler != null) {
            return mRequestHandler.getSoundMode();
        } else {
            EgfwLog.w(CLASS_TAG, "getSoundMode: mRequestHandler is null.");
            // Callers must handle null, which is returned here whenever no handler is set.
            return null;
        }
    }

    @Override
    public void setRequestHandler(final RequestHandler requestHandler) {
        EgfwLog.d(CLASS_TAG, "setRequestHandler");
        mRequestHandler = requestHandler;
    }

    @Override
    public void setSoundMode(final String soundMode) {
        if (mRequestHandler != null) {
            mRequestHandler.setSoundMode(soundMode);
        } else {
            EgfwLog.w(CLASS_TAG, "setSoundMode: mRequestHandler is null.");
        }
    }
}
