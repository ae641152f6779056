/*
 * Unchecked FrameworkRuntimeException for plugin failures that callers are not forced to handle,
 * such as a failed remote call while sending an event; it may carry a message, a cause, both or
 * neither.
 */
package com.velnenor.agent.egfw.plugin;

import com.velnenor.agent.egfw.FrameworkRuntimeException;

/**
 * Runtime exception from a plugin.
 */
public class PluginRuntimeException extends FrameworkRuntimeException
{
    /**
     * Constructor.
     */
    public PluginRuntimeException()
    {
        super();
    }
    
    /**
     * Constructor.
     * 
     * @param message A detail message.
     */
    public PluginRuntimeException( final String message )
    {
        super( message );
    }
    
    /**
     * Constructor.
     * 
     * @param message A detail message.
     * @param cause An exception that caused this exception.
     */
    public PluginRuntimeException( final String message, final Throwable cause )
    {
        super( message, cause );
    }
    
    /**
     * Constructor.
     * 
     * @param cause An exception that caused this exception.
     */
    public PluginRuntimeException( final Throwable cause )
    {
        // sendEvent uses this cause-only form to wrap a RemoteException.
        super( cause );
    }
}
