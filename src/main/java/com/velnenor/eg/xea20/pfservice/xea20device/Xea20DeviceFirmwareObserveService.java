package com.velnenor.eg.xea20.pfservice.xea20device;

/**
 * new firmware observe service I/F
 */
public interface Xea20DeviceFirmwareObserveService {

    /**
     * Interface for request handling from the service side
     */
    interface RequestHandler {

        /**
         * Delegate request to check if new firmware is available
         *
         * @return true if new firmware is available
         */
        boolean isNewFirmwareAvailable();
    }

    /**
     * Set request handler
     *
     * @param requestHandler requestHandler
     */
    void setRequestHandler(RequestHandler requestHandler);

    /**
     * Check if new firmware is available
     *
     * @return true if new firmware is available
     */
    boolean isNewFirmwareAvailable();
}
