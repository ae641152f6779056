/*
 * Callback through which a request to turn on Bluetooth is passed on.
 */
package com.velnenor.hostapp.xea20.connection;

public interface BluetoothEnableProvider {
    void requestBluetoothEnable();
}
