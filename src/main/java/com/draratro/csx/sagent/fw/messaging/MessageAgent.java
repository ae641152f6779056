package com.draratro.csx.sagent.fw.messaging;

/**
 * Components of transport messages and how transport overall system.
 * {@link #dispatch(SAgentMessage)} is as same as remote method invocations so that
 * an argument is request message and return type is response message.
 *
 */
public interface MessageAgent {
    /**
     * Dispatches the message.
     *
     * @param request message to dispatch.
     * @return response message of the request.
     */
    SAgentMessage dispatch(SAgentMessage request) throws SAgentMessageException;
}
