/*
 * Creates a new BatteryController, starting at the default level, on each call.
 */
package com.velnenor.hdl.features.battery;

public class BatteryControllerFactory {

    public static BatteryController createInstance() {
        return new BatteryController();
    }
}
