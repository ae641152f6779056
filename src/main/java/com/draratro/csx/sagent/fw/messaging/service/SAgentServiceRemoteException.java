package com.draratro.csx.sagent.fw.messaging.service;

/**
 * Exception to tell the client that some exception is happened at the server side.
 * Error code is needs to investigate the reason of this exception.
 *
 */
public class SAgentServiceRemoteException extends RuntimeException {
    public SAgentServiceRemoteException(String message, Throwable e) {
        // RemoteServiceFactory passes the error code as the message.
        super(message, e);
    }
}
