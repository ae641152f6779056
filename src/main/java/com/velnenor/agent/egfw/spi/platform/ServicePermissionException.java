/*
 * A platform exception that holds the denied permissions. Each constructor first passes its
 * message or cause up, then requires a non-null array and throws NullPointerException otherwise.
 */
package com.velnenor.agent.egfw.spi.platform;

import java.util.Arrays;

/**
 * Thrown if a requested service permission is not granted.
 * The method {@link #getPermissions()} will return the denied permissions.
 * 
 */
public class ServicePermissionException extends PlatformException {

    public ServicePermissionException(String message, Throwable cause, ServicePermission[] serviceClass) {
        super(message, cause);
        // Only a null array is rejected. Null elements are accepted, and toString prints them as
        // "null".
        mPermissions = PlatformException.checkNotNull(serviceClass);
    }

    public ServicePermissionException(String message, ServicePermission[] serviceClass) {
        super(message);
        mPermissions = PlatformException.checkNotNull(serviceClass);
    }

    public ServicePermissionException(Throwable cause, ServicePermission[] serviceClass) {
        super(cause);
        mPermissions = PlatformException.checkNotNull(serviceClass);
    }

    public ServicePermissionException(ServicePermission[] serviceClass) {
        super();
        mPermissions = PlatformException.checkNotNull(serviceClass);
    }

    public ServicePermission[] getPermissions() {
        // Each call returns a new copy, so callers can change the result without touching the
        // stored array, and an empty array gives an empty copy.
        return Arrays.copyOf(mPermissions, mPermissions.length);
    }

    public String toString() {
        return "PermissionException{" + "mPermission=" + Arrays.toString(mPermissions) + ", super=" + super.toString() + "}";
    }

    private final ServicePermission[] mPermissions;
}
