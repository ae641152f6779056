/*
 * Platform singleton that offers no services. Both lookups, sync and async, throw
 * NotSupportedServiceException, hasPermission answers false, and requestPermissionOf does nothing.
 * In every method the arguments first go through Preconditions.checkNotNull.
 */
package com.velnenor.agent.egfw.platform;

import com.velnenor.agent.egfw.spi.platform.NotSupportedServiceException;
import com.velnenor.agent.egfw.spi.platform.Platform;
import com.velnenor.agent.egfw.util.Preconditions;

public final class EmptyPlatform
implements Platform {
    public static final EmptyPlatform EMPTY = new EmptyPlatform();

    /**
     * Private, so EMPTY is the only instance.
     */
    private EmptyPlatform() {
    }

    @Override
    public <T> T findService(Class<T> serviceInterfaceClazz) throws NotSupportedServiceException {
        Preconditions.checkNotNull(serviceInterfaceClazz);
        throw new NotSupportedServiceException(serviceInterfaceClazz, "This is EmptyPlatform. Not support all services.");
    }

    @Override
    public <T> void findServiceAsync(Class<T> serviceInterfaceClazz, Platform.ServiceFoundCallback<T> callback) throws NotSupportedServiceException {
        Preconditions.checkNotNull(serviceInterfaceClazz);
        Preconditions.checkNotNull(callback);
        // Throws before the callback could be used, so the callback is never invoked.
        throw new NotSupportedServiceException(serviceInterfaceClazz, "This is EmptyPlatform. Not support all services.");
    }

    @Override
    public <T> boolean hasPermission(Class<T> serviceInterfaceClazz) {
        Preconditions.checkNotNull(serviceInterfaceClazz);
        return false;
    }

    @Override
    public <T> void requestPermissionOf(Class<T> serviceInterfaceClazz2, Platform.PermissionRequestCallback callback) {
        Preconditions.checkNotNull(serviceInterfaceClazz2);
        // Only checks its arguments; the callback is never invoked, so a caller waiting on it gets
        // no answer.
        Preconditions.checkNotNull(callback);
    }
}
