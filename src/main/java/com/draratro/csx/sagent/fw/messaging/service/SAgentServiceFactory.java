package com.draratro.csx.sagent.fw.messaging.service;

/**
 * Helper to acquire services of SAgent.
 *
 */
public interface SAgentServiceFactory {

    /**
     * Acquirer the instance of the Service.
     *
     * @param serviceType
     *            interface extending {@link SAgentService}
     * @param <S>
     *            type of service.
     * @return instance of {@code serviceType}.
     */
    <S extends SAgentService> S getService(Class<S> serviceType);

    /**
     * Unchecked failure type carrying no fields of its own.
     */
    class AcquireingFailedException extends RuntimeException{
    }
}
