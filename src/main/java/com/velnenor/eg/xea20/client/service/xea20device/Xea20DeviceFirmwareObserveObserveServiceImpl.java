/*
 * Answers whether newer firmware is available by asking the request handler set through
 * setRequestHandler.
 */
package com.velnenor.eg.xea20.client.service.xea20device;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceFirmwareObserveService;

public class Xea20DeviceFirmwareObserveObserveServiceImpl implements
        Xea20DeviceFirmwareObserveService {
    private static final Class<?> CLASS_TAG
            = Xea20DeviceFirmwareObserveObserveServiceImpl.class;

    private RequestHandler mRequestHandler = null;

    @Override
    public boolean isNewFirmwareAvailable() {
        // With no handler the answer is false and a warning is logged, so callers cannot tell this
        // apart from a real no-update answer.
        if (mRequestHandler != null) {
            return this.mRequestHandler.isNewFirmwareAvailable();
        }
        EgfwLog.w(CLASS_TAG, "isNewFirmwareAvailable: mRequestHandler is null.");
        return false;
    }

    @Override
    public void setRequestHandler(final RequestHandler requestHandler) {
        this.mRequestHandler = requestHandler;
    }
}
