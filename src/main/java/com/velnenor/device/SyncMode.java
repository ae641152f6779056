/*
 * Sync mode: disabled, or synced to A2dp or to Hfp.
 */
package com.velnenor.device;

public enum SyncMode {
    Disable,
    SyncToA2dp,
    SyncToHfp;
}
