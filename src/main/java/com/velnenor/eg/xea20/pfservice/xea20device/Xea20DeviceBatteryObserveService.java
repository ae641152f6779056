package com.velnenor.eg.xea20.pfservice.xea20device;

/**
 * Battery observe service I/F
 */
public interface Xea20DeviceBatteryObserveService {

    /**
     * Interface for request handling from the service side
     */
    interface RequestHandler {

        /**
         * Get current battery level
         *
         * @return battery level
         */
        int getBatteryLevel();

        /**
         * Register listener for low battery
         *
         * @param listener listener
         */
        void registerListener(LowBatteryListener listener);

        /**
         * Unregister listener for low battery
         *
         * @param listener listener
         */
        void unregisterListener(LowBatteryListener listener);
    }

    /**
     * Interface for listening to change of low battery
     */
    interface LowBatteryListener {

        /**
         * Battery alert change event
         *
         * @param level Battery level.
         */
        void onLowBattery(int level);
    }

    /**
     * Upper end of the battery percentage range, 0 to 100.
     */
    int BATTERY_LEVEL_MAX = 100;
    int BATTERY_LEVEL_ZERO = 0;
    /**
     * Sentinel for a level that cannot be read. It lies outside 0 to 100, so callers must test for
     * it before treating the value as a percentage.
     */
    int BATTERY_LEVEL_UNKNOWN = -1;

    /**
     * Set request handler
     *
     * @param requestHandler requestHandler
     */
    void setRequestHandler(RequestHandler requestHandler);

    /**
     * get battery level
     *
     * @return battery level (percentage = 0 to 100)
     */
    int getBatteryLevel();

    /**
     * Register low battery event listener
     *
     * @param listener listener
     */
    void registerListener(LowBatteryListener listener);

    /**
     * Unregister low battery event listener
     *
     * @param listener listener
     */
    void unregisterListener(LowBatteryListener listener);
}
