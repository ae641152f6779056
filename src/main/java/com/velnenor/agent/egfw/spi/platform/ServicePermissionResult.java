package com.velnenor.agent.egfw.spi.platform;

/**
 * The result of a permission request.
 */
public enum ServicePermissionResult {
    PERMISSION_GRANTED,
    PERMISSION_DENIED
}
