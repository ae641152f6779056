package com.velnenor.agent.egfw.spi.platform;

/**
 * Abstraction for functionality provided by the framework.
 * 
 */
public interface Platform {
    <T> T findService(Class<T> serviceClass) throws NotSupportedServiceException;

    <T> void findServiceAsync(Class<T> serviceClass, ServiceFoundCallback<T> callback)
            throws NotSupportedServiceException;

    <T> boolean hasPermission(Class<T> serviceClass) throws NotSupportedServiceException;

    <T> void requestPermissionOf(Class<T> serviceClass, PermissionRequestCallback callback)
            throws NotSupportedServiceException;

    /**
     * Implemented by callback objects used in conjunction with
     * {@link Platform#requestPermissionOf(Class, PermissionRequestCallback)}.
     */
    public static interface PermissionRequestCallback {
        /**
         * Called when a permission request is finished.
         * 
         * @param permissionGranted Is the permission granted?
         */
        void permissionRequestFinish(boolean permissionGranted);
    }

    /**
     * Implemented by callback objects used in conjunction with
     * {@link Platform#findServiceAsync(Class, ServiceFoundCallback)}.
     */
    public static interface ServiceFoundCallback<T> {
        /**
         * Called with the service found by findServiceAsync.
         */
        void serviceFound(T service);
    }

}
