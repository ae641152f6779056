package com.velnenor.anytimetalk.core;

/**
 * Kind of network a peer is on, as stored in the database by name.
 */
public enum NetworkType {
    UNKNOWN,
    ETHERNET,
    WIFI,
    MOBILE_4G,
    MOBILE_3G,
    MOBILE_2G,
    BLUETOOTH,
    NONE
}
