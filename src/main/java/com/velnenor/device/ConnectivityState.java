/*
 * Three connection states: Disconnected, Connecting and Connected.
 */
package com.velnenor.device;

public enum ConnectivityState {

    Disconnected,
    Connecting,
    Connected;
}
