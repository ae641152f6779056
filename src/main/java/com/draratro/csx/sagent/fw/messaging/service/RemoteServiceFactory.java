/*
 * Builds dynamic proxies for service interfaces, and each call on a proxy is sent as a method
 * invocation message through a message agent. A return message yields the return value, and an
 * exception message rethrows the carried throwable. Any other response type, or a transport
 * failure from the agent, reaches the caller as an unchecked remote exception that holds the error
 * code. The agent must be set before getService is called, and each proxy keeps the agent it was
 * created with.
 */
package com.draratro.csx.sagent.fw.messaging.service;

import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.messaging.MessageAgent;
import com.draratro.csx.sagent.fw.messaging.SAgentMessage;
import com.draratro.csx.sagent.fw.messaging.SAgentMessageException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link #getService(Class)} creates a proxy instance to transfer request/response via {@link MessageAgent}.
 *
 */
public class RemoteServiceFactory implements SAgentServiceFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteServiceFactory.class);

    /**
     * Volatile, so an agent set on one thread is seen by getService on another.
     */
    private volatile MessageAgent messageAgent;

    /**
     *
     * @param agent
     *            transporting the invocation request.
     * @param method
     *            remote method.
     * @param args
     *            arguments of the invocation request.
     * @return result of remote method invocation.
     * @throws Throwable
     *             exception thrown by remote method.
     */
    private static Object invokeRemote(MessageAgent agent, Method method, Object[] args) throws Throwable {
        // Proxy handlers receive null arguments for no-argument methods, so an empty array is
        // passed instead to keep the message's data list empty.
        SAgentMessage response = agent.dispatch(new MethodInvocationMessage(method, args == null ? new Object[0] : args));
        if (response instanceof MethodReturnMessage) {
            return ((MethodReturnMessage) response).getReturn();
        } else if (response instanceof MethodExceptionMessage) {
            throw ((MethodExceptionMessage) response).getThrown();
        } else {
            // Thrown as a message exception, so the proxy handler below converts it the same way
            // it converts an agent failure.
            throw new SAgentMessageException(SAgentMessageException.ErrorType.NOT_ACCEPTABLE_MESSAGE_TYPE, response);
        }
    }

    @Override
    public <S extends SAgentService> S getService(Class<S> serviceType) {
        // Read once into a local, so the null check and the new proxy use the same agent even if
        // another agent is set later.
        final MessageAgent agent = messageAgent;
        if (agent == null) {
            throw new IllegalStateException("Set\u3000MessageAgent\u3000before call getService()");
        }
        Preconditions.checkNotNull(serviceType, "serviceType");

        // The proxy class is defined in the current thread's context class loader.
        return serviceType.cast(Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[] { serviceType }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return invokeRemote(agent, method, args);
                } catch (SAgentMessageException e) {
                    LOGGER.info("Transporting MethodInvocationMessage was failed", e);
                    // The error code becomes the message, for example DISPATCH_FAILED. Other
                    // exceptions, including a throwable rethrown from a response, leave the
                    // handler unchanged.
                    throw new SAgentServiceRemoteException(e.getCode(), e);
                }
            }
        }));
    }

    public void setMessageAgent(MessageAgent agent) {
        messageAgent = Preconditions.checkNotNull(agent, "agent");
    }
}
