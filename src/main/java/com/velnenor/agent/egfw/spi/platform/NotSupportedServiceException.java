/*
 * A platform exception that records which service class could not be provided. Both constructors
 * reject a null class with a NullPointerException, so toString can always read the class name.
 */
package com.velnenor.agent.egfw.spi.platform;

/**
 * Thrown if a requested service is not supported by the platform.
 * 
 */
public class NotSupportedServiceException extends PlatformException {

    public NotSupportedServiceException(Class serviceClass) {
        mServiceClass = PlatformException.checkNotNull(serviceClass);
    }

    public NotSupportedServiceException(Class serviceClass, String detailMessage) {
        super(detailMessage);
        mServiceClass = PlatformException.checkNotNull(serviceClass);
    }

    public String toString() {
        return "NotSupportedServiceException{" + "mServiceClass=" + mServiceClass.getName()
                + ", super=" + super.toString() + "}";
    }

    private final Class mServiceClass;
}
